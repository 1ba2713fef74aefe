/*
 * Tests rules behind the order list and detail screens without going through ordering. They cover
 * how list rows show an order's state, an unpaid order whose time is up, the balance pay sheet's
 * errors, an empty waiting-for-review list, and the four-dish limit when reviewing. Orders and
 * users are built from short JSON with Gson. Each screen is built directly with Robolectric and
 * then talks to the backend. A test first edits the backend's store, while holding its lock, so
 * that the screen finds that state.
 */
package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rentavan.meishikuaidian.adapter.OrderAdapter;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.UserInfo;
import com.rentavan.meishikuaidian.model.UserOrderModel;
import com.rentavan.meishikuaidian.ui.JudgeActivity;
import com.rentavan.meishikuaidian.ui.OrderInfoActivity;
import com.rentavan.meishikuaidian.ui.WaitJudgeActivity;
import com.rentavan.meishikuaidian.ui.order.PayContinueFinishActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import meishiappserver.Store;

/** The rules under the order screens: a row by its state, an order out of time, the pay errors, the empty waiting list, the four-dish limit. */
public class OrdersRulesTest extends AppTestCase {

    private static UserOrderModel order(String json) {
        // Gson's fromJson reads leniently, so the unquoted keys and single-quoted values used in
        // these tests parse.
        return new Gson().fromJson(json, UserOrderModel.class);
    }

    private static String shown(View v, int id) {
        TextView t = (TextView) v.findViewById(id);
        // Gives the text when VISIBLE, "-" when GONE, and "" when INVISIBLE. The one string can
        // then tell a hidden field from a blank one.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : t.getVisibility() == View.GONE ? "-" : "";
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnOrdersState() {
        // A hosted fragment is needed only because OrderAdapter is built from a fragment.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        List<UserOrderModel> rows = new ArrayList<>();
        // Each state is payStatus then evaluateFlag, read below with charAt(0) and charAt(2).
        String[] states = {"0 0", "1 0", "1 1", "2 0", "3 0"};
        for (String s : states) {
            rows.add(order("{orderTime:'2015-06-01 12:30:00',payStatus:'" + s.charAt(0) + "',evaluateFlag:'" + s.charAt(2) + "'}"));
        }
        OrderAdapter adapter = new OrderAdapter(fragment, rows);
        // An unpaid order shows its status and 去付款. A paid, unreviewed order hides the status and
        // shows 去评价. A cancelled (2) or abnormal (3) order shows its status with an empty second
        // part.
        String[] expected = {"未付款订单 去付款", "- 去评价", "- ", "已取消订单 ", "异常订单 "};
        for (int from = 0; from < rows.size(); from++) {
            for (int to = 0; to < rows.size(); to++) {
                // Every row is drawn into a view first made for another state, across all 5 × 5
                // pairs. A field that one state sets and another fails to reset would show up in
                // the assertion.
                View row = adapter.getView(to, adapter.getView(from, null, null), null);
                assertEquals(states[from] + " -> " + states[to], expected[to],
                        shown(row, R.id.tv_order_status) + " " + shown(row, R.id.to_order_evaluate));
            }
        }
    }

    @Test
    public void anUnpaidOrderWithNoTimeLeftOnTheServerShowsCancelledAtOnce() {
        synchronized (backend.store()) {
            backend.store().orderById("9012").orderTime = "2015-06-01 12:30:00";
        }
        // The server's time has run out, so the detail screen switches to cancelled even though
        // the model passed in still says unpaid. Going back returns the model with status "2".
        OrderInfoActivity expired = detail("{id:'9012',payStatus:'0',evaluateFlag:'0',orderTime:'2015-06-01 12:30:00'}");
        waitFor(() -> text(expired, R.id.tv_order_status).equals("点单已取消"));
        assertEquals("重新下单", text(expired, R.id.btn_order));
        expired.onBackPressed();
        assertEquals("2", ((UserOrderModel) shadowOf(expired).getResultIntent().getSerializableExtra("orderModel")).getPayStatus());
    }

    /**
     * Key ids in digit order, so KEYS[d] is the key for digit d.
     */
    private static final int[] KEYS = {R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two,
            R.id.pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex,
            R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine};

    /** Pays from the balance on the sheet with that pay password and waits for the answer. */
    private static void payFromBalance(Dialog sheet, String password) {
        // Expects the password pad to be the latest dialog as soon as pay is clicked. After the
        // last digit, the latest dialog is the spinner, and the method waits for it to close.
        sheet.findViewById(R.id.btn_pay).performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        for (char c : password.toCharArray()) {
            pad.findViewById(KEYS[c - '0']).performClick();
        }
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitFor(() -> !spinner.isShowing());
    }

    @Test
    public void closingTheSheetCancelsALowBalanceIsToldAndAWrongPayPasswordIsTriedAgain() {
        MyAppData.userInfo = new Gson().fromJson("{id:'1'}", UserInfo.class);
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, new Intent(app(), OrderInfoActivity.class)
                .putExtra("orderInfo", order("{id:'9012',orderNum:'201500000009012',totalMoney:40,payStatus:'0',orderTime:'2015-06-01 12:30'}"))
                .putExtra("type", 1)).setup().get();
        // The pay sheet is already showing once setup returns. Closing it reports 取消支付.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_cancel).performClick();
        assertEquals("取消支付", toast());
        click(info, R.id.btn_order);
        Dialog sheet = ShadowDialog.getLatestDialog();
        synchronized (backend.store()) {
            // 39.99 is below the order's 40 total, so paying from the balance is refused.
            backend.store().userById("1").accountBalance = 39.99;
        }
        payFromBalance(sheet, "123456");
        assertEquals("账户余额不足", toast());
        synchronized (backend.store()) {
            backend.store().userById("1").accountBalance = 40;
        }
        // A wrong password starts no screen. tv_again reopens the pad with its boxes empty.
        payFromBalance(sheet, "654321");
        assertNull(shadowOf(info).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_again).performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        assertEquals("", ((TextView) pad.findViewById(R.id.pay_box1)).getText().toString());
        for (int key : new int[] {1, 2, 3, 4, 5, 6}) {
            pad.findViewById(KEYS[key]).performClick();
        }
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals(PayContinueFinishActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        synchronized (backend.store()) {
            // 40 − 40 leaves a zero balance once the correct password pays.
            assertEquals(0, backend.store().userById("1").accountBalance, 0.001);
        }
    }

    @Test
    public void noOrderWaitingForAReviewShowsTheEmptyView() {
        MyAppData.userInfo = new Gson().fromJson("{id:'2'}", UserInfo.class);
        WaitJudgeActivity waiting = Robolectric.buildActivity(WaitJudgeActivity.class).setup().get();
        // User 2 has nothing waiting for a review. Once loading hides, the empty view shows.
        waitFor(() -> waiting.findViewById(R.id.layout_load).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.tv_data_empty).getVisibility());
    }

    private static OrderInfoActivity detail(String json) {
        Intent intent = new Intent(app(), OrderInfoActivity.class).putExtra("orderInfo", order(json));
        return Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
    }

    @Test
    public void atMostFourDishesAreTickedAndNoneSuitedMeClearsThem() {
        synchronized (backend.store()) {
            // Replaces the order's lines with six dishes, ids 1 to 6. The list then holds 7 rows:
            // row 0 for none suited me, then the dishes at 1 to 6.
            Store.Order o = backend.store().orderById("9003");
            o.lines.clear();
            for (String id : new String[] {"1", "2", "3", "4", "5", "6"}) {
                Store.Line l = new Store.Line();
                l.foodId = id;
                l.count = 1;
                o.lines.add(l);
            }
        }
        MyAppData.userInfo = new Gson().fromJson("{id:'1'}", UserInfo.class);
        Intent intent = new Intent(app(), JudgeActivity.class).putExtra("orderId", "9003");
        JudgeActivity judge = Robolectric.buildActivity(JudgeActivity.class, intent).setup().get();
        ListView list = (ListView) judge.findViewById(R.id.lv_food);
        waitFor(() -> list.getCount() == 7);
        View submit = judge.findViewById(R.id.btn_judge);
        View[] dishes = new View[6];
        for (int i = 0; i < 6; i++) {
            dishes[i] = list.getAdapter().getView(i + 1, null, list);
        }
        // Five clicks: the fifth is refused with a toast and its box stays unchecked, while submit
        // stays enabled.
        for (int i = 0; i < 5; i++) {
            dishes[i].findViewById(R.id.layout_check_food).performClick();
            assertTrue(submit.isEnabled());
        }
        assertEquals("您已经选择了四样菜品", toast());
        assertFalse(box(dishes[4], 4).isChecked());

        CheckBox none = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_food_check);
        // Ticking none suited me clears every dish. Unticking it with no dish left ticked disables
        // submit.
        none.performClick();
        assertTrue(submit.isEnabled());
        for (int i = 0; i < 6; i++) {
            // Passing each row as the convertView redraws it from the adapter's current state.
            assertFalse(box(list.getAdapter().getView(i + 1, dishes[i], list), i).isChecked());
        }
        none.performClick();
        assertFalse(submit.isEnabled());

        // Ticks dishes 3 to 6, unticks 3, then ticks 2. The saved ids keep the order of ticking:
        // [4, 5, 6, 2].
        for (int i = 2; i < 6; i++) {
            dishes[i].findViewById(R.id.layout_check_food).performClick();
        }
        dishes[2].findViewById(R.id.layout_check_food).performClick();
        dishes[1].findViewById(R.id.layout_check_food).performClick();
        click(judge, R.id.btn_judge);
        waitFor(judge::isFinishing);
        synchronized (backend.store()) {
            assertEquals("[4, 5, 6, 2]", backend.store().evaluations.get(backend.store().evaluations.size() - 1).foodIds.toString());
        }
    }

    /** A dish row's check box: the adapter gives it the row's index as its id. */
    private static CheckBox box(View row, int index) {
        // Looks the check box up by the row's index used as its view id.
        return (CheckBox) row.findViewById(index);
    }
}
