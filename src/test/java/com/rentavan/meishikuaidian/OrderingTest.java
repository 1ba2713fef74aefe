package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jauker.widget.BadgeView;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.dialogs.PaypassDialog;
import com.rentavan.meishikuaidian.simpledata.FoodDataCache;
import com.rentavan.meishikuaidian.ui.user.UpdatePaymentPassActivity;
import com.rentavan.meishikuaidian.qrcode.ui.MipcaActivityCapture;
import com.rentavan.meishikuaidian.ui.LoginActivity;
import com.rentavan.meishikuaidian.ui.order.FoodInfoActivity;
import com.rentavan.meishikuaidian.ui.order.FoodSerachActivity;
import com.rentavan.meishikuaidian.ui.order.OrderConfirmActivity;
import com.rentavan.meishikuaidian.ui.order.OrderFinishActivity;
import com.rentavan.meishikuaidian.ui.order.OrderFinishFailureActivity;
import com.rentavan.meishikuaidian.ui.order.OrderFoodActivity;
import com.rentavan.meishikuaidian.ui.order.OrderRemarksActivity;
import com.rentavan.meishikuaidian.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meishiappserver.Store;

/** Ordering at the table: scan the code, pick dishes, confirm, pay, and the screens after paying. */
public class OrderingTest extends AppTestCase {

    static final String TABLE = "{\"type\":1,\"business_id\":101,\"seat_id\":10102}";

    private final Map<Activity, ActivityController<?>> shown = new HashMap<>();
    private final Map<Activity, Intent> asked = new HashMap<>();

    /** Opens the screen that {@code from} started last; {@code from} goes to the background. */
    <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
        if (shown.containsKey(from) && !from.isFinishing()) {
            shown.get(from).pause().stop();
        }
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        shown.put(screen.get(), screen);
        asked.put(screen.get(), intent);
        return screen.get();
    }

    /** {@code top} has closed: {@code under} gets its result and comes back unless it closed too. */
    void back(Activity top, Activity under) {
        assertTrue(top.isFinishing());
        if (asked.containsKey(top)) {
            shadowOf(under).receiveResult(asked.get(top), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        }
        if (!under.isFinishing()) {
            shown.get(under).restart().resume();
        }
    }

    /** The scanner's camera, its preview surface made as the device makes it. */
    static Camera camera(MipcaActivityCapture capture) throws Exception {
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        java.lang.reflect.Field f = MipcaActivityCapture.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(capture);
    }

    /** The camera hands over a preview frame (NV21) showing this QR code. */
    static void show(Camera camera, String code) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = (byte) (m.get(i % size.width, i / size.width) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the main screen's scan button to the menu of the table in the code. */
    OrderFoodActivity scan(MainActivity main, String code) throws Exception {
        click(main, R.id.btn_order);
        MipcaActivityCapture capture = open(main, MipcaActivityCapture.class);
        show(camera(capture), code);
        waitFor(capture::isFinishing);
        OrderFoodActivity menu = open(capture, OrderFoodActivity.class);
        waitFor(() -> ((ListView) menu.findViewById(R.id.left_listview)).getChildCount() > 0);
        return menu;
    }

    /** The shown row of a list whose view {@code nameId} reads {@code name}. */
    static View row(View list, int nameId, String name) {
        idleFor(50);
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = (TextView) rows.getChildAt(i).findViewById(nameId);
            if (t != null && name.equals(t.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    static View dish(Activity menu, String name) {
        return row(menu.findViewById(R.id.pinnedListView), R.id.order_food_list_name, name);
    }

    static void tap(View row, int id) {
        row.findViewById(id).performClick();
        idleFor(600);
    }

    /** The texts of view {@code id} in the shown rows of a list. */
    static List<String> texts(Activity a, int listId, int id) {
        idleFor(50);
        ViewGroup rows = (ViewGroup) a.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View t = rows.getChildAt(i).findViewById(id);
            if (t != null) {
                out.add(((TextView) t).getText().toString());
            }
        }
        return out;
    }

    static String badge(Activity a) {
        ViewGroup box = (ViewGroup) a.findViewById(R.id.order_food_ic_cart).getParent();
        return ((BadgeView) box.getChildAt(1)).getText().toString();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the payment password on the pad of the pay dialog. */
    static void payPassword(String digits) {
        int[] keys = {R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
                R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex, R.id.pay_keyboard_seven,
                R.id.pay_keyboard_eight, R.id.pay_keyboard_nine};
        Dialog pad = ShadowDialog.getLatestDialog();
        for (char c : digits.toCharArray()) {
            pad.findViewById(keys[c - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Store.Order lastOrder() {
        synchronized (backend.store()) {
            List<Store.Order> orders = backend.store().orders;
            return orders.get(orders.size() - 1);
        }
    }

    static void setPaid(Class<?> billing, boolean paid) throws Exception {
        java.lang.reflect.Field f = billing.getDeclaredField("paid");
        f.setAccessible(true);
        f.set(null, paid);
    }

    /** The menu of table 10102 of restaurant 101 with one 牛油红锅 (32.00) picked, then its confirm screen. */
    OrderConfirmActivity confirmOneDish(MainActivity main) throws Exception {
        OrderFoodActivity menu = scan(main, TABLE);
        tap(dish(menu, "牛油红锅"), R.id.btn_order_food_plus);
        click(menu, R.id.text_order_food_done);
        return open(menu, OrderConfirmActivity.class);
    }

    @Test
    public void scanningTheTableCodeOpensTheMenuOfThatTable() throws Exception {
        MainActivity main = startApp();
        click(main, R.id.btn_order);
        MipcaActivityCapture capture = open(main, MipcaActivityCapture.class);
        Camera camera = camera(capture);
        show(camera, "http://www.example.com/?type=1&business_id=101&seat_id=10102");
        assertEquals("不是美食快点的点餐二维码", toast());
        show(camera, "http://www.qrcode-host.example/order?type=1&business_id=101&seat_id=10102");
        waitFor(capture::isFinishing);
        Intent intent = shadowOf(capture).getNextStartedActivity();
        assertEquals(OrderFoodActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("businessid"));
        assertEquals("楚香火锅", intent.getStringExtra("businessname"));
        assertEquals("10102", intent.getStringExtra("seat_id"));
    }

    @Test
    public void pickingDishesFillsTheCartKeptForTheRestaurant() throws Exception {
        MainActivity main = startApp();
        OrderFoodActivity menu = scan(main, TABLE);
        assertEquals("楚香火锅", text(menu, R.id.title_order_food));
        click(menu, R.id.text_order_food_done);
        assertEquals("至少选择一样菜品", toast());
        tap(dish(menu, "牛油红锅"), R.id.btn_order_food_plus);
        tap(dish(menu, "牛油红锅"), R.id.btn_order_food_plus);
        tap(dish(menu, "鸳鸯锅底"), R.id.btn_order_food_arrow);
        tap(row(dish(menu, "鸳鸯锅底").findViewById(R.id.expand), R.id.order_food_list_name, "大锅"), R.id.btn_order_food_plus);
        assertEquals("122.00", text(menu, R.id.order_food_total_price));
        assertEquals("3", badge(menu));
        assertEquals("锅底(3)", texts(menu, R.id.left_listview, R.id.left_list_item).get(0));
        // the cart: what was picked, with its own +/-
        click(menu, R.id.cartContain);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_choice_food).getVisibility());
        assertEquals(List.of("鸳鸯锅底 大锅", "牛油红锅"), texts(menu, R.id.order_overview, R.id.order_food_name));
        tap(row(menu.findViewById(R.id.order_overview), R.id.order_food_name, "牛油红锅"), R.id.btn_order_num_plus);
        assertEquals("154.00", text(menu, R.id.order_food_total_price));
        click(menu, R.id.cartContain);
        assertEquals(View.GONE, menu.findViewById(R.id.layout_choice_food).getVisibility());
        // leaving asks first; the cart stays with the restaurant
        menu.onBackPressed();
        assertEquals("您还未完成点餐，确定要取消吗？", dialogText(R.id.txt_msg));
        dialogClick(R.id.btn_pos);
        assertTrue(menu.isFinishing());
        OrderFoodActivity again = scan(main, TABLE);
        assertEquals("154.00", text(again, R.id.order_food_total_price));
        assertEquals("4", badge(again));
        OrderFoodActivity other = scan(main, "{\"type\":1,\"business_id\":102,\"seat_id\":10201}");
        assertEquals("江滩小馆", text(other, R.id.title_order_food));
        assertEquals("0.00", text(other, R.id.order_food_total_price));
    }

    /** The page of the dish pager that is shown. */
    static View page(ViewPager pager) {
        idleFor(50);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void theDishPagerPicksDishesAndComesBackToTheLastOne() throws Exception {
        OrderFoodActivity menu = scan(startApp(), TABLE);
        dish(menu, "牛油红锅").findViewById(R.id.order_food_list_image).performClick();
        FoodInfoActivity info = open(menu, FoodInfoActivity.class);
        ViewPager pager = (ViewPager) info.findViewById(R.id.vp_food);
        assertEquals("牛油红锅", ((TextView) page(pager).findViewById(R.id.food_name)).getText().toString());
        click(info, R.id.text_order_food_done);
        assertEquals("至少选择一样菜品", toast());
        tap(page(pager), R.id.order_food_plus);
        assertEquals("32.00", text(info, R.id.order_food_total_price));
        pager.setCurrentItem(3, false);
        assertEquals("鲜毛肚", ((TextView) page(pager).findViewById(R.id.food_name)).getText().toString());
        tap(page(pager), R.id.order_food_plus);
        tap(page(pager), R.id.order_food_plus);
        assertEquals("116.00", text(info, R.id.order_food_total_price));
        assertEquals("3", badge(info));
        info.onBackPressed();
        shown.get(info).pause().stop();
        back(info, menu);
        assertEquals("116.00", text(menu, R.id.order_food_total_price));
        assertEquals("2", ((TextView) dish(menu, "鲜毛肚").findViewById(R.id.order_food_num)).getText().toString());
        // the list scrolled to that dish: section header, 2 dishes, header, 精品肥牛, 鲜毛肚
        assertEquals(5, ((ListView) menu.findViewById(R.id.pinnedListView)).getFirstVisiblePosition());
    }

    @Test
    public void searchingDishesByNameOrPinyinAddsToTheSameCart() throws Exception {
        OrderFoodActivity menu = scan(startApp(), TABLE);
        tap(dish(menu, "牛油红锅"), R.id.btn_order_food_plus);
        click(menu, R.id.search_btn);
        FoodSerachActivity search = open(menu, FoodSerachActivity.class);
        assertEquals("32.00", text(search, R.id.order_food_total_price));
        setText(search, R.id.et_search, "zzz");
        click(search, R.id.tv_search);
        assertEquals("没有找到相关菜品", toast());
        setText(search, R.id.et_search, "XIAHUA");
        click(search, R.id.tv_search);
        assertEquals(List.of("虾滑"), texts(search, R.id.lv_search_food, R.id.food_name));
        tap(row(search.findViewById(R.id.lv_search_food), R.id.food_name, "虾滑"), R.id.btn_order_food_plus);
        assertEquals("68.00", text(search, R.id.order_food_total_price));
        assertEquals("2", badge(search));
        setText(search, R.id.et_search, "锅");
        click(search, R.id.tv_search);
        assertEquals(List.of("鸳鸯锅底", "牛油红锅"), texts(search, R.id.lv_search_food, R.id.food_name));
        search.onBackPressed();
        shown.get(search).pause().stop();
        back(search, menu);
        assertEquals("68.00", text(menu, R.id.order_food_total_price));
        // searching again: what was picked can be ordered at once
        click(menu, R.id.search_btn);
        search = open(menu, FoodSerachActivity.class);
        click(search, R.id.text_order_food_done);
        open(search, OrderConfirmActivity.class);
    }

    /** The WeChat app answers: the app's WeChat callback screen comes up and closes; the payer comes back unless it went on. */
    void weChatAnswers(Activity payer) {
        waitFor(() -> shadowOf(payer).peekNextStartedActivity() != null);
        assertTrue(open(payer, WXPayEntryActivity.class).isFinishing());
        if (shadowOf(payer).peekNextStartedActivity() == null) {
            shown.get(payer).restart().resume();
        }
    }

    /** From the confirm screen, paying by balance but closing the password pad: the failure screen. */
    OrderFinishFailureActivity payLater(OrderConfirmActivity confirm) {
        click(confirm, R.id.btn_pay_now);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaypassDialog);
        dialogClick(R.id.pay_cancel);
        assertEquals("支付失败", toast());
        return open(confirm, OrderFinishFailureActivity.class);
    }

    @Test
    @Config(qualifiers = "h1500dp")
    public void confirmingPlacesTheOrderOfTheTableAfterLoggingIn() throws Exception {
        MainActivity main = startApp();
        OrderFoodActivity menu = scan(main, TABLE);
        tap(dish(menu, "牛油红锅"), R.id.btn_order_food_plus);
        tap(dish(menu, "鸳鸯锅底"), R.id.btn_order_food_arrow);
        tap(row(dish(menu, "鸳鸯锅底").findViewById(R.id.expand), R.id.order_food_list_name, "大锅"), R.id.btn_order_food_plus);
        click(menu, R.id.text_order_food_done);
        OrderConfirmActivity confirm = open(menu, OrderConfirmActivity.class);
        assertEquals(List.of("鸳鸯锅底 大锅", "牛油红锅"), texts(confirm, R.id.order_conf_list, R.id.order_food_name));
        assertEquals("90.00", text(confirm, R.id.text_order_total_price));
        tap(row(confirm.findViewById(R.id.order_conf_list), R.id.order_food_name, "牛油红锅"), R.id.btn_order_num_plus);
        setText(confirm, R.id.et_remarks, "少辣 ");
        click(confirm, R.id.btn_pay_now);
        assertEquals("您还未登录，请先登录", toast());
        LoginActivity login = open(confirm, LoginActivity.class);
        setText(login, R.id.input_phone, "13800000001");
        setText(login, R.id.input_psw, "abc123");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        back(login, confirm);
        click(confirm, R.id.rl_pay_wx);
        int orders = backend.store().orders.size();
        setPaid(com.tencent.mm.sdk.openapi.WXAPIFactory.class, true);
        try {
            click(confirm, R.id.btn_pay_now);
            weChatAnswers(confirm);
        } finally {
            setPaid(com.tencent.mm.sdk.openapi.WXAPIFactory.class, false);
        }
        Store.Order order = lastOrder();
        assertEquals(orders + 1, backend.store().orders.size());
        assertEquals("1 101 10102 大厅 8号桌 少辣 122.0", order.userId + " " + order.restaurantId + " " + order.seatId + " "
                + order.tableInfo + " " + order.orderRemarks + " " + order.totalMoney);
        assertEquals("鸳鸯锅底 大锅 58.0x1, 牛油红锅 32.0x2", order.lines.get(0).foodName + " " + order.lines.get(0).price + "x"
                + order.lines.get(0).count + ", " + order.lines.get(1).foodName + " " + order.lines.get(1).price + "x" + order.lines.get(1).count);
        OrderFinishActivity finish = open(confirm, OrderFinishActivity.class);
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertEquals(order.orderNum, text(finish, R.id.text_finish_uid));
        waitFor(() -> "1".equals(lastOrder().payStatus));
        assertEquals(3, lastOrder().payTypeId);
    }

    @Test
    public void payingByBalanceShowsTheOrderAndTheNewBalance() throws Exception {
        MainActivity main = startAppAs("13800000001", "abc123");
        OrderConfirmActivity confirm = confirmOneDish(main);
        click(confirm, R.id.btn_pay_now);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaypassDialog);
        assertEquals("支付32.0元", dialogText(R.id.pay_title));
        payPassword("123456");
        waitFor(() -> "交易成功".equals(toast()));
        OrderFinishActivity finish = open(confirm, OrderFinishActivity.class);
        Store.Order order = lastOrder();
        assertEquals("1 4", order.payStatus + " " + order.payTypeId);
        assertEquals(order.orderNum, text(finish, R.id.text_finish_uid));
        assertEquals("大厅 8号桌", text(finish, R.id.tv_tabname));
        assertEquals("1", text(finish, R.id.text_total_num_finish));
        assertEquals("￥32.00", text(finish, R.id.text_total_price_finish));
        assertEquals(List.of("牛油红锅"), texts(finish, R.id.order_finish_list, R.id.foodname_finish));
        assertEquals(List.of("￥32/份 x1"), texts(finish, R.id.order_finish_list, R.id.foodnum_finish));
        waitFor(() -> MyAppData.userInfo.getAccountBalance() == 68.0);
        assertEquals(68.0, backend.store().user("13800000001").accountBalance, 0);
        click(finish, R.id.btn_pay_finish);
        open(finish, MainActivity.class);
        assertTrue(FoodDataCache.getSimpleShopOrderList(app(), "101").isEmpty());
    }

    @Test
    public void payingByAlipayFailsUnpaidAndSucceedsOnceAlipayPays() throws Exception {
        OrderConfirmActivity confirm = confirmOneDish(startAppAs("13800000001", "abc123"));
        click(confirm, R.id.rl_pay_ali);
        click(confirm, R.id.btn_pay_now);
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals("支付失败", toast());
        OrderFinishFailureActivity failure = open(confirm, OrderFinishFailureActivity.class);
        assertEquals("0", lastOrder().payStatus);
        click(failure, R.id.rl_pay_ali);
        setPaid(com.alipay.sdk.app.PayTask.class, true);
        try {
            click(failure, R.id.btn_pay_continue);
            waitFor(() -> shadowOf(failure).peekNextStartedActivity() != null);
        } finally {
            setPaid(com.alipay.sdk.app.PayTask.class, false);
        }
        assertEquals("交易成功", toast());
        open(failure, OrderFinishActivity.class);
        assertEquals("1 2", lastOrder().payStatus + " " + lastOrder().payTypeId);
    }

    @Test
    @Config(qualifiers = "h1500dp")
    public void theFailureScreenCountsDownAndPaysAgainByWeChat() throws Exception {
        OrderConfirmActivity confirm = confirmOneDish(startAppAs("13800000001", "abc123"));
        OrderFinishFailureActivity failure = payLater(confirm);
        Store.Order order = lastOrder();
        assertEquals(order.orderNum, text(failure, R.id.text_finish_uid));
        assertEquals("大厅 8号桌", text(failure, R.id.tv_tabname));
        assertEquals("￥32.00", text(failure, R.id.text_total_price_finish));
        assertEquals(List.of("牛油红锅"), texts(failure, R.id.order_finish_list, R.id.foodname_finish));
        idleFor(61000);
        assertTrue(text(failure, R.id.tv_pay_time).matches("13分5\\d秒内您可选择继续支付"));
        click(failure, R.id.rl_pay_wx);
        click(failure, R.id.btn_pay_continue);
        weChatAnswers(failure);
        assertEquals("0", lastOrder().payStatus);
        setPaid(com.tencent.mm.sdk.openapi.WXAPIFactory.class, true);
        try {
            click(failure, R.id.btn_pay_continue);
            weChatAnswers(failure);
        } finally {
            setPaid(com.tencent.mm.sdk.openapi.WXAPIFactory.class, false);
        }
        open(failure, OrderFinishActivity.class);
        assertNull(shadowOf(failure).getNextStartedActivity());
        waitFor(() -> "1".equals(lastOrder().payStatus));
        assertEquals(3, lastOrder().payTypeId);
    }

    @Test
    public void orderingAgainOrCancellingCancelsTheUnpaidOrder() throws Exception {
        MainActivity main = startAppAs("13800000001", "abc123");
        OrderFoodActivity menu = scan(main, TABLE);
        tap(dish(menu, "牛油红锅"), R.id.btn_order_food_plus);
        click(menu, R.id.text_order_food_done);
        OrderConfirmActivity confirm = open(menu, OrderConfirmActivity.class);
        OrderFinishFailureActivity failure = payLater(confirm);
        Store.Order first = lastOrder();
        // order again: back on the menu with the same cart
        click(failure, R.id.btn_order_again);
        back(failure, confirm);
        back(confirm, menu);
        assertTrue(!menu.isFinishing());
        waitFor(() -> "2".equals(first.payStatus));
        assertEquals("32.00", text(menu, R.id.order_food_total_price));
        // cancel: the cart is emptied and the ordering screens close
        click(menu, R.id.text_order_food_done);
        confirm = open(menu, OrderConfirmActivity.class);
        failure = payLater(confirm);
        Store.Order second = lastOrder();
        click(failure, R.id.order_cancel);
        back(failure, confirm);
        back(confirm, menu);
        assertTrue(menu.isFinishing());
        waitFor(() -> "2".equals(second.payStatus));
        assertTrue(FoodDataCache.getSimpleShopOrderList(app(), "101").isEmpty());
    }

    @Test
    public void theRemarkScreenReturnsTheEditedRemark() throws Exception {
        OrderConfirmActivity confirm = confirmOneDish(startApp());
        confirm.startActivityForResult(new Intent(confirm, OrderRemarksActivity.class).putExtra("orderRemarks", "少辣"),
                OrderConfirmActivity.REQUEST_REMARK);
        OrderRemarksActivity remarks = open(confirm, OrderRemarksActivity.class);
        assertEquals("2/15字", text(remarks, R.id.tv_text_length));
        setText(remarks, R.id.et_order_remarks, "少辣，不要香菜");
        assertEquals("7/15字", text(remarks, R.id.tv_text_length));
        click(remarks, R.id.tv_save_remarks);
        assertEquals("备注已保存", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(remarks).getResultCode());
        assertEquals("少辣，不要香菜", shadowOf(remarks).getResultIntent().getStringExtra("orderRemarks"));
    }

    @Test
    public void ordersAndPaymentsThatAreRefused() throws Exception {
        // no payment password yet: the app offers to set one
        OrderConfirmActivity confirm = confirmOneDish(startAppAs("13800000002", "abc123"));
        click(confirm, R.id.btn_pay_now);
        assertEquals("您需要设置支付密码才能完成支付", dialogText(R.id.txt_msg));
        dialogClick(R.id.btn_pos);
        open(confirm, UpdatePaymentPassActivity.class);
        // a restaurant that is offline takes no order
        MainActivity main = startAppAs("13800000001", "abc123");
        OrderFoodActivity menu = scan(main, "{\"type\":1,\"business_id\":112,\"seat_id\":11201}");
        tap(dish(menu, "牛油红锅"), R.id.btn_order_food_plus);
        click(menu, R.id.text_order_food_done);
        confirm = open(menu, OrderConfirmActivity.class);
        int orders = backend.store().orders.size();
        click(confirm, R.id.btn_pay_now);
        waitFor(() -> "当前商家离线状态，无法完成下单".equals(toast()));
        assertEquals(orders, backend.store().orders.size());
        // the balance: a wrong password may be typed again; too little money; an order no longer payable
        confirm = confirmOneDish(main);
        click(confirm, R.id.btn_pay_now);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaypassDialog);
        payPassword("111111");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_again) != null);
        dialogClick(R.id.tv_again);
        synchronized (backend.store()) {
            backend.store().user("13800000001").accountBalance = 10;
        }
        payPassword("123456");
        waitFor(() -> ShadowToast.showedToast("账户余额不足"));
        OrderFinishFailureActivity failure = open(confirm, OrderFinishFailureActivity.class);
        synchronized (backend.store()) {
            backend.store().user("13800000001").accountBalance = 100;
            lastOrder().payStatus = "2";
        }
        click(failure, R.id.btn_pay_continue);
        payPassword("123456");
        waitFor(() -> "无法支付".equals(toast()));
        assertEquals(100.0, backend.store().user("13800000001").accountBalance, 0);
    }
}
