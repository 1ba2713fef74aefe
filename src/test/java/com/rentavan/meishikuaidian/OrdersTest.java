/*
 * Drives the app's order and review screens under Robolectric against the test backend's store,
 * and checks what the rows and detail screens show and how paying, deleting and reviewing change
 * both the screens and the stored orders. Each list helper converts data indexes to list
 * positions: rows counts only the wrapped adapter's items, while order, state and rowClick add
 * getHeaderViewsCount, so index 0 is the first data row. open records the intent that started the
 * next screen in the shared field opened, and returnTo replays that intent with the child's
 * result. Every returnTo must therefore follow the open of the same child, or opened must be set
 * back first, as the waiting-list test does. Store reads and writes hold the store's monitor.
 */
package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rentavan.meishikuaidian.model.UserOrderModel;
import com.rentavan.meishikuaidian.qrcode.ui.MipcaActivityCapture;
import com.rentavan.meishikuaidian.ui.JudgeActivity;
import com.rentavan.meishikuaidian.ui.OrderInfoActivity;
import com.rentavan.meishikuaidian.ui.UserOrderActivity;
import com.rentavan.meishikuaidian.ui.WaitJudeInfoActivity;
import com.rentavan.meishikuaidian.ui.WaitJudgeActivity;
import com.rentavan.meishikuaidian.ui.order.PayContinueFinishActivity;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;

import com.alipay.sdk.app.PayTask;
import com.rentavan.meishikuaidian.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import meishiappserver.Store;

/** Orders and reviews: the order tab, order detail, continue paying, delete, review, waiting for a review. */
public class OrdersTest extends AppTestCase {

    /** The intent that opened the screen last built by open(). */
    private Intent opened;

    /**
     * Peeking leaves the intent queued so next can still take it, and keeps a copy for returnTo.
     */
    private <T extends Activity> T open(Activity from, Class<T> cls) {
        opened = shadowOf(from).peekNextStartedActivity();
        return next(from, cls);
    }

    /** Hands the result of a finished screen to the one that opened it. */
    private void returnTo(Activity parent, Activity child) {
        // The result is delivered only from a screen that has actually closed, e.g. after
        // onBackPressed or a finished review.
        assertTrue(child.isFinishing());
        // Robolectric looks up the request code by matching this intent against the recorded
        // startActivityForResult call, so opened must be the intent that started this child.
        shadowOf(parent).receiveResult(opened, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static int rows(ListView list) {
        // The XListView wraps its adapter in a HeaderViewListAdapter, so the wrapped count leaves
        // out the header and footer rows; a list without that wrapping fails the cast.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static UserOrderModel order(ListView list, int i) {
        // Data index 0 is read at position 1 when the list has one header.
        return (UserOrderModel) list.getItemAtPosition(i + list.getHeaderViewsCount());
    }

    /** A row's status and button as shown, "" for a hidden one. */
    private static String state(ListView list, int i) {
        // A fresh row is built from the outer adapter instead of reading an on-screen child, so
        // rows scrolled out of view can be checked too; the position must include the header
        // offset.
        View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
        // Yields e.g. "未付款订单|去付款"; a bare "|" means both the status and the button are hidden.
        return shown(row, R.id.tv_order_status) + "|" + shown(row, R.id.to_order_evaluate);
    }

    private static String shown(View v, int id) {
        TextView t = (TextView) v.findViewById(id);
        // INVISIBLE and GONE both count as hidden.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static void rowClick(ListView list, int i, int id) {
        // The tap goes to a freshly built row view, which works because getView attaches the
        // listeners; idleFor(0) then lets the work the tap posted run.
        list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list).findViewById(id).performClick();
        idleFor(0);
    }

    private static void dialogClick(int id) {
        // Only the most recently shown dialog is reached, so each dialog must be handled before
        // the next opens.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idleFor(0);
    }

    private static Store.Order stored(String id) {
        // The lock keeps this read from overlapping with the backend's changes to the store.
        synchronized (backend.store()) {
            return backend.store().orderById(id);
        }
    }

    private static XListView orderTab(MainActivity main) {
        // Switching to the order tab starts loading; the first page is ten rows.
        click(main, R.id.tab_order);
        XListView list = (XListView) main.findViewById(R.id.list_main_order);
        waitFor(() -> rows(list) == 10);
        return list;
    }

    @Test
    public void myOrdersPageNewestFirstWithEachRowByItsState() {
        MainActivity main = startAppAs("13800000001", "abc123");
        XListView list = orderTab(main);
        // Rows come newest first, so order 9012 leads and the second page ends at 9001.
        assertEquals("9012", order(list, 0).getId());
        assertEquals("未付款订单|去付款", state(list, 0));
        assertEquals("|去评价", state(list, 1));
        assertEquals("|", state(list, 2));
        assertEquals("已取消订单|", state(list, 3));
        assertEquals("异常订单|", state(list, 4));
        // The footer click loads the second page, which holds the last two of the twelve orders.
        list.findViewById(R.id.xlistview_footer_content).performClick();
        waitFor(() -> rows(list) == 12);
        assertEquals("9001", order(list, 11).getId());

        // The user's own order screen lists the same orders as the tab.
        click(main, R.id.layout_user_order);
        UserOrderActivity mine = next(main, UserOrderActivity.class);
        XListView all = (XListView) mine.findViewById(R.id.xlistview);
        waitFor(() -> rows(all) == 10);
        assertEquals("未付款订单|去付款", state(all, 0));
        // clickRow takes a raw list position with the header at 0, so position 2 is the second
        // order, 9011.
        clickRow(all, 2);
        OrderInfoActivity info = next(mine, OrderInfoActivity.class);
        assertEquals("9011", ((UserOrderModel) info.getIntent().getSerializableExtra("orderInfo")).getId());
    }

    @Test
    public void anOrderShowsItsDishesItsCountdownOrOrderAgain() {
        MainActivity main = startAppAs("13800000001", "abc123");
        XListView list = orderTab(main);
        // Position 1 is the first order, 9012, which is unpaid.
        clickRow(list, 1);
        OrderInfoActivity info = open(main, OrderInfoActivity.class);
        ListView dishes = (ListView) info.findViewById(R.id.lv_order_list);
        waitFor(() -> dishes.getCount() == 3);
        assertEquals("楚香火锅 点单未付款 大厅 8号桌 201500000009012 2 40.00",
                text(info, R.id.tv_business_name) + " " + text(info, R.id.tv_order_status) + " " + text(info, R.id.tv_table_type)
                        + " " + text(info, R.id.tv_order_no) + " " + text(info, R.id.tv_order_count) + " " + text(info, R.id.tv_order_price));
        View first = dishes.getAdapter().getView(0, null, dishes);
        assertEquals("牛油红锅 ￥32/份 x1", shown(first, R.id.foodname_finish) + " " + shown(first, R.id.foodnum_finish));
        assertEquals("备注：多加香菜", text(info, R.id.tv_remarks));
        // Either minute digit is accepted because the clock keeps ticking while the test waits.
        waitFor(() -> text(info, R.id.tv_count_time).matches("请您在1[23]分\\d\\d秒内重新支付"));
        assertEquals("继续支付", text(info, R.id.btn_order));
        // Moving the clock on by the whole pay window lets the countdown run out, and the screen
        // switches to the cancelled state.
        idleFor(Store.PAY_WINDOW_SECONDS * 1000);
        assertEquals("点单已取消 重新下单", text(info, R.id.tv_order_status) + " " + text(info, R.id.btn_order));
        assertEquals(View.GONE, info.findViewById(R.id.tv_count_time).getVisibility());
        info.onBackPressed();
        // Returning the result refreshes the order tab's first row to the cancelled state.
        returnTo(main, info);
        assertEquals("已取消订单|", state(list, 0));

        // Position 4 is data index 3, an order that was already cancelled, whose button offers to
        // order again through the QR scanner.
        clickRow(list, 4);
        OrderInfoActivity cancelled = open(main, OrderInfoActivity.class);
        assertEquals("点单已取消 重新下单", text(cancelled, R.id.tv_order_status) + " " + text(cancelled, R.id.btn_order));
        click(cancelled, R.id.btn_order);
        next(cancelled, MipcaActivityCapture.class);
    }

    @Test
    public void anUnpaidOrderIsPaidFromTheBalanceAndTheFinishScreenShowsItsTable() {
        MainActivity main = startAppAs("13800000001", "abc123");
        XListView list = orderTab(main);
        // On an unpaid row this button is the pay button; the detail screen opens with the pay
        // dialog already up, showing the order's 40.00.
        rowClick(list, 0, R.id.to_order_evaluate);
        OrderInfoActivity info = open(main, OrderInfoActivity.class);
        ListView dishes = (ListView) info.findViewById(R.id.lv_order_list);
        waitFor(() -> dishes.getCount() == 3);
        assertEquals("40.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_money)).getText().toString());
        dialogClick(R.id.btn_pay);
        // The six keypad keys are the payment password; the key id for six is spelled
        // pay_keyboard_sex.
        for (int key : new int[] {R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
                R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex}) {
            dialogClick(key);
        }
        // The payment answer arrives asynchronously, so the test waits until the finish screen has
        // been started.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        PayContinueFinishActivity done = next(info, PayContinueFinishActivity.class);
        assertEquals("大厅 8号桌 201500000009012 ￥40.00 2", text(done, R.id.tv_tabname) + " " + text(done, R.id.text_finish_uid)
                + " " + text(done, R.id.text_total_price_finish) + " " + text(done, R.id.text_total_num_finish));
        assertEquals("点单已付款 去评价", text(info, R.id.tv_order_status) + " " + text(info, R.id.btn_order));
        assertEquals("1", stored("9012").payStatus);
        synchronized (backend.store()) {
            // The stored balance after the 40.00 payment is expected to be 60.0.
            assertEquals(60.0, backend.store().userById("1").accountBalance, 0.001);
        }
        // The balance refresh comes after the payment, so it is awaited; both calls must have used
        // https.
        waitFor(() -> "https".equals(backend.scheme("UserAccountInfoServer/getMyAccountBalanceByAppId")));
        assertEquals("https", backend.scheme("AccountBalanceServer/payMeshi"));
        // The order tab row turns into a review row once the list reloads.
        waitFor(() -> state(list, 0).equals("|去评价"));
    }

    @Test
    public void anUnpaidOrderIsPaidByWeChatAfterACancelledTryOrByAlipay() throws Exception {
        // Giving 9011 the current order time makes it unpaid and inside the pay window, and moves
        // it to the top of the newest-first tab, so below position 2 opens 9012 and row index 0 is
        // 9011.
        synchronized (backend.store()) {
            Store.Order o = backend.store().orderById("9011");
            o.payStatus = "0";
            o.orderTime = new java.text.SimpleDateFormat(Store.SECONDS).format(new java.util.Date());
        }
        MainActivity main = startAppAs("13800000001", "abc123");
        XListView list = orderTab(main);
        clickRow(list, 2);
        // The detail screen is built by hand so the test can stop and restart it around the WeChat
        // screen, as the lifecycle goes when another app's screen is on top.
        ActivityController<OrderInfoActivity> screen = Robolectric.buildActivity(OrderInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        OrderInfoActivity info = screen.get();
        click(info, R.id.btn_order);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The first round cancels in WeChat and must leave the order unpaid; the second round
        // pays.
        for (boolean pays : new boolean[] {false, true}) {
            setPaid(WXAPIFactory.class, pays);
            sheet.findViewById(R.id.rl_pay_wx).performClick();
            sheet.findViewById(R.id.btn_pay).performClick();
            waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
            // The detail screen stops while WeChat's result screen is on top, and resumes
            // afterwards to react to the outcome.
            screen.pause().stop();
            next(info, WXPayEntryActivity.class);
            idleFor(0);
            screen.restart().resume();
        }
        next(info, PayContinueFinishActivity.class);
        // Only the paid round leads to a finish screen; nothing else was started.
        assertNull(shadowOf(info).getNextStartedActivity());
        waitFor(() -> "1".equals(stored("9012").payStatus));
        // Pay type 3 is what the store records for WeChat; Alipay below records 2.
        assertEquals(3, stored("9012").payTypeId);
        screen.pause().stop().destroy();

        // With Alipay set to succeed, the other unpaid order, now on row 0, is paid from its row's
        // pay button.
        setPaid(PayTask.class, true);
        rowClick(list, 0, R.id.to_order_evaluate);
        OrderInfoActivity other = open(main, OrderInfoActivity.class);
        dialogClick(R.id.rl_pay_ali);
        dialogClick(R.id.btn_pay);
        waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
        next(other, PayContinueFinishActivity.class);
        assertEquals("1", stored("9011").payStatus);
        assertEquals(2, stored("9011").payTypeId);
    }

    @Test
    public void anOrderIsDeletedFromTheOrderTabAndFromTheWaitingList() throws Exception {
        MainActivity main = startAppAs("13800000001", "abc123");
        XListView list = orderTab(main);
        // Data index 2 is order 9010; the delete button asks for confirmation first.
        rowClick(list, 2, R.id.btn_order_del);
        assertEquals("确定要删除吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        dialogClick(R.id.btn_pos);
        waitFor(() -> rows(list) == 9);
        assertEquals("删除成功", toast());
        assertTrue(stored("9010").deleted);
        // The rows after the deleted one move up, so 9009 takes index 2.
        assertEquals("9009", order(list, 2).getId());

        click(main, R.id.tv_menu1);
        // The waiting-for-review list opens from the main screen's menu with five orders, 9011
        // first.
        WaitJudgeActivity waiting = next(main, WaitJudgeActivity.class);
        XListView wait = (XListView) waiting.findViewById(R.id.xlistview);
        waitFor(() -> rows(wait) == 5);
        rowClick(wait, 0, R.id.btn_order_del);
        dialogClick(R.id.btn_pos);
        waitFor(() -> rows(wait) == 4);
        assertTrue(stored("9011").deleted);
        // Deleting from the waiting list also removes 9011 from the order tab, leaving 9012 and
        // then 9009.
        assertEquals("9012", order(list, 0).getId());
        assertEquals("9009", order(list, 1).getId());
        // a second row deleted before the first one's answer is handled: each answer removes its own row
        deleteTwo(wait, 0, 1, "9006");
        waitFor(() -> rows(wait) == 2);
        assertEquals("9004", order(wait, 0).getId());
        // Here 9012 and 9009 are deleted, leaving 9008, 9007 and 9004 at the top.
        deleteTwo(list, 0, 1, "9012");
        waitFor(() -> rows(list) == 4);
        assertEquals("9008 9007 9004", order(list, 0).getId() + " " + order(list, 1).getId() + " " + order(list, 2).getId());
    }

    /** Deletes two rows; the first one's answer has come, but is handled only after the second tap. */
    private static void deleteTwo(ListView list, int first, int second, String firstId) throws Exception {
        // The first tap is idled as usual, so its request goes out.
        rowClick(list, first, R.id.btn_order_del);
        // The confirmation is clicked without idling, so the delete answer stays unhandled on the
        // main looper.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // Polls the store until the backend has carried out the first delete.
        while (!stored(firstId).deleted) {
            Thread.sleep(20);
        }
        // Real time passes with the looper still not idled, so the first answer is waiting before
        // the second tap.
        Thread.sleep(300);
        // The second row is found with the header offset, as in rowClick, but again without
        // idling; the caller's waitFor then handles both answers.
        list.getAdapter().getView(second + list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_order_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
    }

    @Test
    public void aReviewMarksTheOrderReviewedAndIsAddedToTheRestaurant() {
        MainActivity main = startAppAs("13800000001", "abc123");
        XListView list = orderTab(main);
        // Data index 6 is order 9006, which still waits for a review.
        assertEquals("9006", order(list, 6).getId());
        rowClick(list, 6, R.id.to_order_evaluate);
        JudgeActivity judge = open(main, JudgeActivity.class);
        ListView dishes = (ListView) judge.findViewById(R.id.lv_food);
        waitFor(() -> dishes.getCount() == 3);
        // Submitting stays disabled until at least one dish is picked.
        assertTrue(!judge.findViewById(R.id.btn_judge).isEnabled());
        // Picking the second dish records food id 3 in the review.
        dishes.getAdapter().getView(1, null, dishes).findViewById(R.id.layout_check_food).performClick();
        ((RatingBar) judge.findViewById(R.id.rb_judge_rate)).setRating(4);
        setText(judge, R.id.et_judge_content, "鱼很新鲜");
        // The counter counts the typed characters against a limit of 120.
        assertEquals("4/120字", text(judge, R.id.tv_judge_count));
        click(judge, R.id.btn_judge);
        waitFor(judge::isFinishing);
        assertEquals("评价成功", toast());
        returnTo(main, judge);
        // Once reviewed, the row shows neither status nor button.
        assertEquals("|", state(list, 6));
        assertEquals("1", stored("9006").evaluateFlag);
        synchronized (backend.store()) {
            Store.Evaluation e = backend.store().evaluations.get(backend.store().evaluations.size() - 1);
            assertEquals("105 9006 4.0 鱼很新鲜 [3]", e.restaurantId + " " + e.orderId + " " + e.levelId + " " + e.evaluateDesc + " " + e.foodIds);
            assertEquals(1, backend.store().evaluations.stream().filter(x -> x.restaurantId.equals("105")).count());
            // Only the store marks 9005 as reviewed, so the app still offers the review and the
            // backend rejects it.
            backend.store().orderById("9005").evaluateFlag = "1";
        }

        // Data index 7 is order 9005.
        rowClick(list, 7, R.id.to_order_evaluate);
        JudgeActivity again = open(main, JudgeActivity.class);
        ListView more = (ListView) again.findViewById(R.id.lv_food);
        waitFor(() -> more.getCount() == 3);
        more.getAdapter().getView(0, null, more).findViewById(R.id.layout_check_food).performClick();
        click(again, R.id.btn_judge);
        waitFor(() -> "该订单已经提交过评价".equals(toast()));
        // A rejected review keeps the screen open.
        assertTrue(!again.isFinishing());
    }

    @Test
    public void anOrderWaitingForAReviewIsReviewedFromItsDetailAndLeavesTheList() {
        MainActivity main = startAppAs("13800000001", "abc123");
        XListView list = orderTab(main);
        click(main, R.id.tv_menu1);
        WaitJudgeActivity waiting = next(main, WaitJudgeActivity.class);
        XListView wait = (XListView) waiting.findViewById(R.id.xlistview);
        waitFor(() -> rows(wait) == 5);
        // clickRow's position 4 below is data index 3, order 9004.
        assertEquals("9004", order(wait, 3).getId());
        clickRow(wait, 4);
        WaitJudeInfoActivity info = open(waiting, WaitJudeInfoActivity.class);
        // The next open overwrites opened, so the intent that started this detail screen is kept
        // to return to the waiting list later.
        Intent toWaiting = opened;
        ListView dishes = (ListView) info.findViewById(R.id.lv_order_list);
        waitFor(() -> dishes.getCount() == 3);
        assertEquals("点单已付款 备注：不要葱", text(info, R.id.tv_order_status) + " " + text(info, R.id.tv_remarks));
        click(info, R.id.btn_order);
        JudgeActivity judge = open(info, JudgeActivity.class);
        click(judge, R.id.layout_check_food);
        // No text is typed, so the stored review gets the app's default description, checked
        // below.
        click(judge, R.id.btn_judge);
        waitFor(judge::isFinishing);
        returnTo(info, judge);
        // After the review the detail screen hides its order button area.
        assertEquals(View.GONE, info.findViewById(R.id.layout_order).getVisibility());
        info.onBackPressed();
        // Restores the intent of the waiting list's own child before returning to it.
        opened = toWaiting;
        returnTo(waiting, info);
        assertEquals(4, rows(wait));
        assertEquals("没有一样菜对我的胃口...", backend.store().evaluations.get(backend.store().evaluations.size() - 1).evaluateDesc);
        assertEquals("1", stored("9004").evaluateFlag);
        // Order 9004 is data index 8 on the tab's first page of 9012 to 9003.
        assertEquals("|", state(list, 8));
    }
}
