/*
 * Drives ordering at a table end to end under Robolectric: a QR code is drawn into a fake camera
 * preview frame, the capture screen decodes it and opens that table's menu, and the cart, confirm,
 * login, payment, finish and failure screens follow. The helpers open and back act as the activity
 * stack. open takes the intent the previous screen started last, stops that screen, builds the new
 * one, and records its controller in shown and its intent in asked. back hands a finished screen's
 * result to the one below it and resumes that screen. Payment outcomes are read from the backend's
 * store while holding its lock. paid makes the billing class report success only for the step it
 * wraps.
 */
package com.rentavan.meishikuaidian;

import static com.rentavan.meishikuaidian.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jauker.widget.BadgeView;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.dialogs.PaypassDialog;
import com.rentavan.meishikuaidian.qrcode.ui.MipcaActivityCapture;
import com.rentavan.meishikuaidian.simpledata.FoodDataCache;
import com.rentavan.meishikuaidian.ui.LoginActivity;
import com.rentavan.meishikuaidian.ui.order.*;
import com.rentavan.meishikuaidian.ui.user.UpdatePaymentPassActivity;
import com.rentavan.meishikuaidian.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import meishiappserver.Store;

/** Ordering at the table from the scan button; a screen stops while another is on top, as on a device. */
public class OrderingTest extends AppTestCase {

    /**
     * The table code in JSON form for restaurant 101, seat 10102. The scanner test shows that a
     * link carrying the same fields is also accepted.
     */
    static final String TABLE = "{\"type\":1,\"business_id\":101,\"seat_id\":10102}";
    /**
     * Phone number that the tests log in with, using abc123. Orders placed with it carry user id
     * 1.
     */
    static final String ME = "13800000001";

    /**
     * Controllers keyed by their screen, so a later step can pause, stop, restart or destroy a
     * screen that it holds only as an Activity. Only screens built through open are in here; the
     * MainActivity from startApp is not, so it is never stopped.
     */
    final Map<Activity, ActivityController<?>> shown = new HashMap<>();
    /**
     * The intent each screen was started with. back passes it to receiveResult so that the screen
     * below can match the result to its own request.
     */
    final Map<Activity, Intent> asked = new HashMap<>();
    /**
     * Set by confirmOneDish, so a test can check at its end that the menu screen closed too.
     */
    OrderFoodActivity menu;

    /** Opens the screen that {@code from} started last; {@code from} stops meanwhile. */
    <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue. A second open for one start
        // therefore fails the assertion below with null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares class names so that a missing start reports the expected class against null,
        // instead of failing with a NullPointerException.
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
        // A screen that finished while starting the next one is neither paused nor stopped.
        if (shown.containsKey(from) && !from.isFinishing()) {
            shown.get(from).pause().stop();
        }
        // setup runs the whole start-up lifecycle, so the returned screen is resumed, visible and
        // ready for clicks.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        shown.put(screen.get(), screen);
        asked.put(screen.get(), intent);
        return screen.get();
    }

    /** {@code top} has closed: {@code under} gets its result and comes back unless it closed too. */
    void back(Activity top, Activity under) {
        // Whatever result code and data top set before finishing are what under receives.
        assertTrue(top.isFinishing());
        // receiveResult finds the request code through the recorded intent, so under's
        // onActivityResult sees the code it used when it started top.
        shadowOf(under).receiveResult(asked.get(top), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        // A screen that finished in its own onActivityResult stays closed; this is how the home
        // button closes a whole chain of screens.
        if (!under.isFinishing()) {
            shown.get(under).restart().resume();
        }
    }

    /** The scan button, then a camera frame holding the code: the menu of its table. */
    OrderFoodActivity scan(MainActivity main, String code) throws Exception {
        // Waits for the capture screen to finish itself after decoding, then waits until the
        // category list has rows, so dish lookups never run against a menu that is still empty.
        click(main, btn_order);
        MipcaActivityCapture capture = open(main, MipcaActivityCapture.class);
        show(camera(capture), code);
        waitFor(capture::isFinishing);
        OrderFoodActivity menu = open(capture, OrderFoodActivity.class);
        waitFor(() -> ((ListView) menu.findViewById(left_listview)).getChildCount() > 0);
        return menu;
    }

    /**
     * Robolectric's fake surface holder never calls its callbacks, so surfaceCreated is fired by
     * hand to make the capture screen open its camera. The opened Camera is then read from the
     * private field camera, so renaming that field breaks every scan.
     */
    static Camera camera(MipcaActivityCapture capture) throws Exception {
        SurfaceView preview = (SurfaceView) capture.findViewById(preview_view);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        Field f = MipcaActivityCapture.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(capture);
    }

    /** The camera hands over a preview frame (NV21, grey) showing this QR code. */
    static void show(Camera camera, String code) throws Exception {
        // The frame is sized from the camera's own preview parameters so that it has exactly the
        // length the decoder expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Encoding at the full preview size maps each QR module area onto whole pixels of the
        // frame.
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width × height luminance bytes followed by half as many interleaved chroma
        // bytes. For example, 640×480 gives 307200 + 153600 = 460800 bytes. The chroma bytes are
        // left at zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Only the luminance plane is filled: i % width is the column and i / width is the row. A
        // set module becomes 0 (black) and an unset one 255 (white).
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = (byte) (m.get(i % size.width, i / size.width) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        idleFor(0);
    }

    /**
     * Searches only the list's laid-out children, not its adapter, so the wanted row must be on
     * screen. Rows without a nameId view are skipped, and a text match must be exact. If nothing
     * matches, it throws an AssertionError that names the missing row.
     */
    static View row(View list, int nameId, String name) {
        idleFor(50);
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            if (row.findViewById(nameId) != null && name.equals(((TextView) row.findViewById(nameId)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static View dish(Activity menu, String name) {
        return row(menu.findViewById(pinnedListView), order_food_list_name, name);
    }

    static void tap(View row, int id) {
        row.findViewById(id).performClick();
        idleFor(600); // the dot flying to the cart
    }

    /**
     * Collects, in child order, the text of the view id in each laid-out child of the list.
     * Children without that view, such as headers, add nothing.
     */
    static List<String> texts(Activity a, int list, int id) {
        idleFor(50);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) a.findViewById(list)).getChildCount(); i++) {
            View t = ((ViewGroup) a.findViewById(list)).getChildAt(i).findViewById(id);
            if (t != null) {
                out.add(((TextView) t).getText().toString());
            }
        }
        return out;
    }

    static String badge(Activity a) {
        // Takes the BadgeView as the second child of the cart icon's parent, so it depends on that
        // layout order.
        return ((BadgeView) ((ViewGroup) a.findViewById(order_food_ic_cart).getParent()).getChildAt(1)).getText().toString();
    }

    static String dialogText(int id) {
        // Reads from the dialog shown last anywhere in the app, not only in the current screen.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idleFor(0);
    }

    static void payPassword(String digits) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaypassDialog);
        // Key ids are listed in digit order, so keys[d] is the key for digit d. For "123456", '1'
        // - '0' = 1 picks pay_keyboard_one, and so on. A character that is not a digit indexes
        // outside the array.
        int[] keys = {pay_keyboard_zero, pay_keyboard_one, pay_keyboard_two, pay_keyboard_three, pay_keyboard_four,
                pay_keyboard_five, pay_keyboard_sex, pay_keyboard_seven, pay_keyboard_eight, pay_keyboard_nine};
        for (char c : digits.toCharArray()) {
            dialogClick(keys[c - '0']);
        }
    }

    static Store.Order lastOrder() {
        // Locks on the store itself, as every test does when it reads or edits it. The newest
        // order is the last one in the list; an empty list throws, because size() - 1 is -1.
        synchronized (backend.store()) {
            return backend.store().orders.get(backend.store().orders.size() - 1);
        }
    }

    /** Runs the step with the billing stand-in set to paid. */
    static void paid(Class<?> billing, Callable<?> step) throws Exception {
        // The finally block resets the flag even when the step throws, so a failing step cannot
        // leave later steps paid.
        setPaid(billing, true);
        try {
            step.call();
        } finally {
            setPaid(billing, false);
        }
    }

    /** WeChat answers: the app's callback screen comes and goes; the payer comes back unless it went on. */
    void weChatAnswers(Activity payer) {
        // Waits until the payer has started the callback screen, then opens it and requires that
        // it closed itself at once. If the payer started nothing further, it is restarted and
        // resumed, as on returning from WeChat. Otherwise it stays stopped so that open can take
        // the screen it started.
        waitFor(() -> shadowOf(payer).peekNextStartedActivity() != null);
        assertTrue(open(payer, WXPayEntryActivity.class).isFinishing());
        if (shadowOf(payer).peekNextStartedActivity() == null) {
            shown.get(payer).restart().resume();
        }
    }

    /** One 牛油红锅 (32.00) picked at table 10102 of restaurant 101, then the confirm screen. */
    OrderConfirmActivity confirmOneDish(MainActivity main) throws Exception {
        menu = scan(main, TABLE);
        // One tap gives a cart of a single 32.00 dish.
        tap(dish(menu, "牛油红锅"), btn_order_food_plus);
        click(menu, text_order_food_done);
        return open(menu, OrderConfirmActivity.class);
    }

    /** Paying by balance but closing the password pad: the failure screen. */
    OrderFinishFailureActivity payLater(OrderConfirmActivity confirm) {
        // No pay method has been clicked, so paying now shows the balance password pad, as in
        // payingByBalance.
        click(confirm, btn_pay_now);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaypassDialog);
        dialogClick(pay_cancel);
        // Closing the pad counts as a failed payment. The order has already been placed unpaid,
        // which is why later tests read it with lastOrder.
        assertEquals("支付失败", toast());
        return open(confirm, OrderFinishFailureActivity.class);
    }

    @Test
    public void scanningTheTableCodeOpensTheMenuOfThatTable() throws Exception {
        MainActivity main = startApp();
        click(main, btn_order);
        MipcaActivityCapture capture = open(main, MipcaActivityCapture.class);
        Camera camera = camera(capture);
        // A link that is not the app's ordering code is refused with a toast, and the capture
        // screen stays open to decode the next frame from the same camera.
        show(camera, "http://www.example.com/?type=1&business_id=101&seat_id=10102");
        assertEquals("不是美食快点的点餐二维码", toast());
        show(camera, "http://www.qrcode-host.example/order?type=1&business_id=101&seat_id=10102");
        waitFor(capture::isFinishing);
        // Reads the started intent directly, without open, so the menu screen is never built in
        // this test; only its extras are checked.
        Intent menu = shadowOf(capture).getNextStartedActivity();
        assertEquals(OrderFoodActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("101 楚香火锅 10102", menu.getStringExtra("businessid") + " " + menu.getStringExtra("businessname")
                + " " + menu.getStringExtra("seat_id"));
    }

    @Test
    public void pickingDishesFillsTheCartKeptForTheRestaurant() throws Exception {
        MainActivity main = startApp();
        OrderFoodActivity menu = scan(main, TABLE);
        assertEquals("楚香火锅", text(menu, title_order_food));
        click(menu, text_order_food_done);
        assertEquals("至少选择一样菜品", toast());
        // Counts the window's top-level views before the taps, so the check after them shows that
        // each flying dot's view was removed.
        int layers = ((ViewGroup) menu.getWindow().getDecorView()).getChildCount();
        tap(dish(menu, "牛油红锅"), btn_order_food_plus);
        tap(dish(menu, "牛油红锅"), btn_order_food_plus);
        // each flying dot's layer goes once it has landed
        assertEquals(layers, ((ViewGroup) menu.getWindow().getDecorView()).getChildCount());
        // The arrow opens the dish's list of sizes inside its row, in the view expand; the size 大锅
        // is then picked there.
        tap(dish(menu, "鸳鸯锅底"), btn_order_food_arrow);
        tap(row(dish(menu, "鸳鸯锅底").findViewById(expand), order_food_list_name, "大锅"), btn_order_food_plus);
        // 2 × 32.00 for 牛油红锅 + 58.00 for 鸳鸯锅底 大锅 = 122.00. The badge counts items (3), as does the
        // category count.
        assertEquals("122.00", text(menu, order_food_total_price));
        assertEquals("3", badge(menu));
        assertEquals("锅底(3)", texts(menu, left_listview, left_list_item).get(0));
        // the cart: what was picked, with its own +/-
        click(menu, cartContain);
        assertEquals(List.of("鸳鸯锅底 大锅", "牛油红锅"), texts(menu, order_overview, order_food_name));
        tap(row(menu.findViewById(order_overview), order_food_name, "牛油红锅"), btn_order_num_plus);
        // One more 牛油红锅 from the cart: 122.00 + 32.00 = 154.00.
        assertEquals("154.00", text(menu, order_food_total_price));
        click(menu, cartContain);
        // leaving asks first; the cart stays with the restaurant
        menu.onBackPressed();
        assertEquals("您还未完成点餐，确定要取消吗？", dialogText(txt_msg));
        dialogClick(btn_pos);
        assertTrue(menu.isFinishing());
        // main was never stopped by open, so scanning from it works again. The same restaurant
        // shows the kept cart; restaurant 102 starts at 0.00.
        assertEquals("154.00", text(scan(main, TABLE), order_food_total_price));
        assertEquals("0.00", text(scan(main, "{\"type\":1,\"business_id\":102,\"seat_id\":10201}"), order_food_total_price));
    }

    static View page(ViewPager pager) {
        // The page on show is the child whose left edge equals the pager's scroll offset. It
        // returns null when no child lines up, for example in the middle of a scroll.
        idleFor(50);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theDishPagerPicksDishesAndComesBackToTheLastOne() throws Exception {
        OrderFoodActivity menu = scan(startApp(), TABLE);
        dish(menu, "牛油红锅").findViewById(order_food_list_image).performClick();
        FoodInfoActivity info = open(menu, FoodInfoActivity.class);
        ViewPager pager = (ViewPager) info.findViewById(vp_food);
        assertEquals("牛油红锅", ((TextView) page(pager).findViewById(food_name)).getText().toString());
        click(info, text_order_food_done);
        assertEquals("至少选择一样菜品", toast());
        tap(page(pager), order_food_plus);
        assertEquals("32.00", text(info, order_food_total_price));
        // Jumps without animation, so the scroll offset already matches page 3's left edge when
        // page() looks.
        pager.setCurrentItem(3, false);
        assertEquals("鲜毛肚", ((TextView) page(pager).findViewById(food_name)).getText().toString());
        tap(page(pager), order_food_plus);
        tap(page(pager), order_food_plus);
        // 32.00 + 2 × 42.00 for 鲜毛肚 = 116.00.
        assertEquals("116.00", text(info, order_food_total_price));
        assertEquals("3", badge(info));
        info.onBackPressed();
        // back only delivers the result and resumes the menu, so the finished dish screen is
        // paused and stopped here.
        shown.get(info).pause().stop();
        back(info, menu);
        assertEquals("116.00", text(menu, order_food_total_price));
        assertEquals("2", ((TextView) dish(menu, "鲜毛肚").findViewById(order_food_num)).getText().toString());
        // the menu shows that dish first: header, 2 dishes, header, 精品肥牛, 鲜毛肚
        assertEquals(5, ((ListView) menu.findViewById(pinnedListView)).getFirstVisiblePosition());
    }

    @Test
    public void searchingDishesByNameOrPinyinAddsToTheSameCart() throws Exception {
        OrderFoodActivity menu = scan(startApp(), TABLE);
        tap(dish(menu, "牛油红锅"), btn_order_food_plus);
        click(menu, search_btn);
        FoodSerachActivity search = open(menu, FoodSerachActivity.class);
        assertEquals("32.00", text(search, order_food_total_price));
        setText(search, et_search, "zzz");
        click(search, tv_search);
        assertEquals("没有找到相关菜品", toast());
        // Upper-case pinyin still finds the dish, and the cart carries on from the menu: 32.00 +
        // 36.00 for 虾滑 = 68.00.
        setText(search, et_search, "XIAHUA");
        click(search, tv_search);
        assertEquals(List.of("虾滑"), texts(search, lv_search_food, food_name));
        tap(row(search.findViewById(lv_search_food), food_name, "虾滑"), btn_order_food_plus);
        assertEquals("68.00", text(search, order_food_total_price));
        assertEquals("2", badge(search));
        search.onBackPressed();
        shown.get(search).pause().stop();
        back(search, menu);
        assertEquals("68.00", text(menu, order_food_total_price));
        // searching again: what was picked can be ordered at once
        click(menu, search_btn);
        search = open(menu, FoodSerachActivity.class);
        // With a non-empty cart, done on the search screen goes straight to the confirm screen.
        click(search, text_order_food_done);
        open(search, OrderConfirmActivity.class);
    }

    /**
     * The tall-screen qualifier lays out more list rows, since row and texts see only laid-out
     * children.
     */
    @Test
    @Config(qualifiers = "h1500dp")
    public void confirmingPlacesTheOrderOfTheTableAfterLoggingIn() throws Exception {
        OrderFoodActivity menu = scan(startApp(), TABLE);
        tap(dish(menu, "牛油红锅"), btn_order_food_plus);
        tap(dish(menu, "鸳鸯锅底"), btn_order_food_arrow);
        tap(row(dish(menu, "鸳鸯锅底").findViewById(expand), order_food_list_name, "大锅"), btn_order_food_plus);
        click(menu, text_order_food_done);
        OrderConfirmActivity confirm = open(menu, OrderConfirmActivity.class);
        assertEquals(List.of("鸳鸯锅底 大锅", "牛油红锅"), texts(confirm, order_conf_list, order_food_name));
        // 58.00 + 32.00 = 90.00. After the plus tap the stored total is 58 + 2 × 32 = 122.0.
        assertEquals("90.00", text(confirm, text_order_total_price));
        tap(row(confirm.findViewById(order_conf_list), order_food_name, "牛油红锅"), btn_order_num_plus);
        // The remark's trailing space is dropped: the stored remark reads 少辣.
        setText(confirm, et_remarks, "少辣 ");
        click(confirm, btn_pay_now);
        assertEquals("您还未登录，请先登录", toast());
        LoginActivity login = open(confirm, LoginActivity.class);
        setText(login, input_phone, ME);
        setText(login, input_psw, "abc123");
        click(login, btn_login);
        waitFor(login::isFinishing);
        // Logging in closes the login screen, and its result returns to the confirm screen, which
        // then pays with no new tap on login.
        back(login, confirm);
        click(confirm, rl_pay_wx);
        paid(WXAPIFactory.class, () -> {
            click(confirm, btn_pay_now);
            weChatAnswers(confirm);
            return null;
        });
        Store.Order order = lastOrder();
        assertEquals("1 101 10102 大厅 8号桌 少辣 122.0", order.userId + " " + order.restaurantId + " " + order.seatId + " "
                + order.tableInfo + " " + order.orderRemarks + " " + order.totalMoney);
        assertEquals("[鸳鸯锅底 大锅 58.0x1, 牛油红锅 32.0x2]", order.lines.stream()
                .map(l -> l.foodName + " " + l.price + "x" + l.count).collect(Collectors.toList()).toString());
        OrderFinishActivity finish = open(confirm, OrderFinishActivity.class);
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertEquals(order.orderNum, text(finish, text_finish_uid));
        // Paid status is "1". The type is 3 after WeChat here, 4 after balance and 2 after Alipay
        // in the other tests.
        waitFor(() -> "1".equals(lastOrder().payStatus));
        assertEquals(3, lastOrder().payTypeId);
    }

    @Test
    public void payingByBalanceShowsTheOrderAndTheNewBalance() throws Exception {
        OrderConfirmActivity confirm = confirmOneDish(startAppAs(ME, "abc123"));
        click(confirm, btn_pay_now);
        payPassword("123456");
        waitFor(() -> "交易成功".equals(toast()));
        OrderFinishActivity finish = open(confirm, OrderFinishActivity.class);
        Store.Order order = lastOrder();
        assertEquals("1 4", order.payStatus + " " + order.payTypeId);
        assertEquals(order.orderNum, text(finish, text_finish_uid));
        assertEquals("大厅 8号桌", text(finish, tv_tabname));
        assertEquals("1 ￥32.00", text(finish, text_total_num_finish) + " " + text(finish, text_total_price_finish));
        assertEquals(List.of("牛油红锅"), texts(finish, order_finish_list, foodname_finish));
        assertEquals(List.of("￥32/份 x1"), texts(finish, order_finish_list, foodnum_finish));
        // Balance 100 − 32 = 68, checked both in the app's user data and in the store.
        waitFor(() -> MyAppData.userInfo.getAccountBalance() == 68.0);
        assertEquals(68.0, backend.store().user(ME).accountBalance, 0);
        assertEquals("https https", backend.scheme("AccountBalanceServer/payMeshi") + " "
                + backend.scheme("UserAccountInfoServer/getMyAccountBalanceByAppId"));
        click(finish, btn_pay_finish);
        open(finish, MainActivity.class);
        // Finishing from the finish screen empties the cart kept for restaurant 101.
        assertTrue(FoodDataCache.getSimpleShopOrderList(app(), "101").isEmpty());
    }

    @Test
    public void backFromWeChatAfterPayingOnlyTheFinishScreenOpens() throws Exception {
        OrderConfirmActivity confirm = confirmOneDish(startAppAs(ME, "abc123"));
        click(confirm, rl_pay_wx);
        paid(WXAPIFactory.class, () -> {
            click(confirm, btn_pay_now);
            waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
            return null;
        });
        shown.get(confirm).pause().stop();
        // Only create runs for the callback screen, so its answer reaches the app while the
        // confirm screen is stopped. After the resume, the finish screen is started once and
        // nothing else is started.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(confirm).getNextStartedActivity()).create();
        shown.get(confirm).restart().resume();
        open(confirm, OrderFinishActivity.class);
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void payingByAlipayFailsUnpaidAndSucceedsOnceAlipayPays() throws Exception {
        OrderConfirmActivity confirm = confirmOneDish(startAppAs(ME, "abc123"));
        click(confirm, rl_pay_ali);
        click(confirm, btn_pay_now);
        // Without paid, the Alipay step fails. The failure screen opens with the order still at
        // status "0".
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals("支付失败", toast());
        OrderFinishFailureActivity failure = open(confirm, OrderFinishFailureActivity.class);
        assertEquals("0", lastOrder().payStatus);
        click(failure, rl_pay_ali);
        paid(PayTask.class, () -> {
            click(failure, btn_pay_continue);
            waitFor(() -> shadowOf(failure).peekNextStartedActivity() != null);
            return null;
        });
        assertEquals("交易成功", toast());
        open(failure, OrderFinishActivity.class);
        assertEquals("1 2", lastOrder().payStatus + " " + lastOrder().payTypeId);
    }

    @Test
    @Config(qualifiers = "h1500dp")
    public void theFailureScreenCountsDownAndPaysAgainByWeChat() throws Exception {
        OrderConfirmActivity confirm = confirmOneDish(startAppAs(ME, "abc123"));
        OrderFinishFailureActivity failure = payLater(confirm);
        assertEquals(lastOrder().orderNum, text(failure, text_finish_uid));
        assertEquals("大厅 8号桌 ￥32.00", text(failure, tv_tabname) + " " + text(failure, text_total_price_finish));
        assertEquals(List.of("牛油红锅"), texts(failure, order_finish_list, foodname_finish));
        // After at least 61 s of countdown, the minutes read 13 and the seconds 50 to 59, which
        // allows for time already spent.
        idleFor(61000);
        assertTrue(text(failure, tv_pay_time).matches("13分5\\d秒内您可选择继续支付"));
        click(failure, rl_pay_wx);
        click(failure, btn_pay_continue);
        weChatAnswers(failure);
        // An unpaid WeChat answer leaves the order at status "0", and the failure screen stays.
        assertEquals("0", lastOrder().payStatus);
        // the same broadcast from another app is no payment
        app().sendBroadcast(new Intent(WXPayEntryActivity.ACTION_WX_PAY).putExtra("payStatus", 1));
        idleFor(0);
        assertNull(shadowOf(failure).peekNextStartedActivity());
        assertNull(shadowOf(confirm).peekNextStartedActivity());
        paid(WXAPIFactory.class, () -> {
            click(failure, btn_pay_continue);
            weChatAnswers(failure);
            return null;
        });
        OrderFinishActivity finish = open(failure, OrderFinishActivity.class);
        assertNull(shadowOf(failure).getNextStartedActivity());
        waitFor(() -> "1".equals(lastOrder().payStatus));
        assertEquals(3, lastOrder().payTypeId);
        // home: the ordering screens close, as after paying at once
        click(finish, btn_pay_finish);
        // Each back delivers the result downward; every screen closes in turn, ending with the
        // menu.
        back(finish, failure);
        back(failure, confirm);
        back(confirm, menu);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void orderingAgainOrCancellingCancelsTheUnpaidOrder() throws Exception {
        OrderFoodActivity menu = scan(startAppAs(ME, "abc123"), TABLE);
        tap(dish(menu, "牛油红锅"), btn_order_food_plus);
        // The first pass orders again and the second cancels. Both leave the abandoned unpaid
        // order at status "2".
        for (int cancel = 0; cancel < 2; cancel++) {
            click(menu, text_order_food_done);
            OrderConfirmActivity confirm = open(menu, OrderConfirmActivity.class);
            OrderFinishFailureActivity failure = payLater(confirm);
            Store.Order order = lastOrder();
            click(failure, cancel == 0 ? btn_order_again : order_cancel);
            back(failure, confirm);
            back(confirm, menu);
            waitFor(() -> "2".equals(order.payStatus));
            // ordering again goes back to the menu with the cart; cancelling empties it and closes the screens
            assertEquals(cancel == 1, menu.isFinishing());
            assertEquals(cancel == 1, FoodDataCache.getSimpleShopOrderList(app(), "101").isEmpty());
            // the closed failure screen's countdown is over: it no longer empties the cart
            shown.get(failure).pause().stop().destroy();
            // Advances a full 15 minutes past the destroyed failure screen's countdown.
            idleFor(15 * 60 * 1000);
            assertEquals(cancel == 1, FoodDataCache.getSimpleShopOrderList(app(), "101").isEmpty());
        }
    }

    @Test
    public void theRemarkScreenReturnsTheEditedRemark() throws Exception {
        OrderConfirmActivity confirm = confirmOneDish(startApp());
        confirm.startActivityForResult(new Intent(confirm, OrderRemarksActivity.class).putExtra("orderRemarks", "少辣"),
                OrderConfirmActivity.REQUEST_REMARK);
        OrderRemarksActivity remarks = open(confirm, OrderRemarksActivity.class);
        // The counter counts characters: 少辣 is 2 of at most 15, and 少辣，不要香菜 is 7, the comma
        // included.
        assertEquals("2/15字", text(remarks, tv_text_length));
        setText(remarks, et_order_remarks, "少辣，不要香菜");
        assertEquals("7/15字", text(remarks, tv_text_length));
        click(remarks, tv_save_remarks);
        assertEquals("备注已保存", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(remarks).getResultCode());
        assertEquals("少辣，不要香菜", shadowOf(remarks).getResultIntent().getStringExtra("orderRemarks"));
    }

    @Test
    public void ordersAndPaymentsThatAreRefused() throws Exception {
        // no payment password yet: the app offers to set one
        OrderConfirmActivity confirm = confirmOneDish(startAppAs("13800000002", "abc123"));
        click(confirm, btn_pay_now);
        assertEquals("您需要设置支付密码才能完成支付", dialogText(txt_msg));
        dialogClick(btn_pos);
        open(confirm, UpdatePaymentPassActivity.class);
        // a restaurant that is offline takes no order
        MainActivity main = startAppAs(ME, "abc123");
        // Restaurant 112 is offline. The order count taken below shows that paying adds no order.
        OrderFoodActivity menu = scan(main, "{\"type\":1,\"business_id\":112,\"seat_id\":11201}");
        tap(dish(menu, "牛油红锅"), btn_order_food_plus);
        click(menu, text_order_food_done);
        int orders = backend.store().orders.size();
        click(open(menu, OrderConfirmActivity.class), btn_pay_now);
        waitFor(() -> "当前商家离线状态，无法完成下单".equals(toast()));
        assertEquals(orders, backend.store().orders.size());
        // by balance: a wrong password may be typed again; too little money; an order no longer payable
        OrderConfirmActivity other = confirmOneDish(main);
        click(other, btn_pay_now);
        payPassword("111111");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(tv_again) != null);
        // A wrong password offers tv_again, which reopens the pad. The balance is then set to 10,
        // below the 32.00 total.
        dialogClick(tv_again);
        synchronized (backend.store()) {
            backend.store().user(ME).accountBalance = 10;
        }
        payPassword("123456");
        waitFor(() -> ShadowToast.showedToast("账户余额不足"));
        OrderFinishFailureActivity failure = open(other, OrderFinishFailureActivity.class);
        synchronized (backend.store()) {
            backend.store().user(ME).accountBalance = 100;
            // With the balance restored to 100 but the order already at status "2", paying is
            // refused and the balance stays 100.
            lastOrder().payStatus = "2";
        }
        click(failure, btn_pay_continue);
        payPassword("123456");
        waitFor(() -> "无法支付".equals(toast()));
        assertEquals(100.0, backend.store().user(ME).accountBalance, 0);
        assertEquals("https https", backend.scheme("AccountBalanceServer/payMeshi") + " "
                + backend.scheme("UserAccountInfoServer/getMyAccountBalanceByAppId"));
        assertFalse(failure.isFinishing());
        // by WeChat, out of time: told so, and the spinner goes
        synchronized (backend.store()) {
            // An order time long past makes the WeChat step report a time-out, and the spinner
            // dialog is closed rather than left showing.
            lastOrder().orderTime = "2015-06-01 12:30:00";
        }
        click(failure, rl_pay_wx);
        click(failure, btn_pay_continue);
        waitFor(() -> "订单超时".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
