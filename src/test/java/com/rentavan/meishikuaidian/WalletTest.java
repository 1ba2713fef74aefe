package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.dialogs.WithdrawalsBymsDialog;
import com.rentavan.meishikuaidian.model.UserInfo;
import com.rentavan.meishikuaidian.ui.user.BalanceActivity;
import com.rentavan.meishikuaidian.ui.user.RechargeActivity;
import com.rentavan.meishikuaidian.ui.user.SelectBankActivity;
import com.rentavan.meishikuaidian.ui.user.UpdatePaymentPassActivity;
import com.rentavan.meishikuaidian.ui.user.UserInfoSetActivity;
import com.rentavan.meishikuaidian.ui.user.WithdrawalsActivity;
import com.rentavan.meishikuaidian.utils.CardLuhn;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import meishiappserver.Store;

/** The wallet: the balance, a recharge by Alipay or WeChat, a withdrawal to a bank card, and their rules. */
public class WalletTest extends AppTestCase {

    private static final int[] KEYS = {R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two,
            R.id.pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex,
            R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine};

    private static Store.User user(String id) {
        synchronized (backend.store()) {
            return backend.store().userById(id);
        }
    }

    private static double balance(String id) {
        synchronized (backend.store()) {
            return user(id).accountBalance;
        }
    }

    private static BalanceActivity openBalance(String phone) {
        MainActivity main = startAppAs(phone, "abc123");
        click(main, R.id.layout_user_balance);
        BalanceActivity balance = next(main, BalanceActivity.class);
        return balance;
    }

    /** Types a payment password on the pad of the latest dialog. */
    private static void typePassword(String digits) {
        Dialog pad = ShadowDialog.getLatestDialog();
        for (char c : digits.toCharArray()) {
            pad.findViewById(KEYS[c - '0']).performClick();
        }
    }

    @Test
    public void theBalanceIsAskedOnEveryResumeAndWithdrawIsOfferedOnlyAboveZero() {
        MainActivity main = startAppAs("13800000001", "abc123");
        user("1").accountBalance = 88.8;
        click(main, R.id.layout_user_balance);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<BalanceActivity> c = Robolectric.buildActivity(BalanceActivity.class, intent).setup();
        BalanceActivity balance = c.get();
        waitFor(() -> text(balance, R.id.tv_balance).equals("￥88.80"));
        assertTrue(balance.findViewById(R.id.btn_withdrawals).isClickable());
        assertEquals("https", backend.scheme("UserAccountInfoServer/getMyAccountBalanceByAppId"));

        user("1").accountBalance = 0;
        c.pause().resume();
        waitFor(() -> text(balance, R.id.tv_balance).equals("￥0.00"));
        assertFalse(balance.findViewById(R.id.btn_withdrawals).isClickable());

        // the account settings lead there too
        click(main, R.id.layout_user);
        UserInfoSetActivity settings = next(main, UserInfoSetActivity.class);
        click(settings, R.id.me_account_balance);
        next(settings, BalanceActivity.class);
    }

    @Test
    public void aRechargeByAlipayIsCreditedOnceWhenPaid() throws Exception {
        BalanceActivity balance = openBalance("13800000001");
        click(balance, R.id.btn_recharge);
        RechargeActivity recharge = next(balance, RechargeActivity.class);
        setText(recharge, R.id.et_money, "50");
        click(recharge, R.id.btn_ok);
        waitFor(() -> "取消充值".equals(toast()));
        assertEquals(100.0, balance("1"), 0.001);

        setPaid(PayTask.class, true);
        click(recharge, R.id.btn_ok);
        waitFor(() -> "充值成功".equals(toast()));
        assertTrue(recharge.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());
        assertEquals(150.0, balance("1"), 0.001);
        synchronized (backend.store()) {
            assertEquals(2, backend.store().topUps.size());
            assertFalse(backend.store().topUps.get(0).credited);
            assertTrue(backend.store().topUps.get(1).credited);
        }
    }

    @Test
    public void aRechargeByWeChatIsCreditedWhenPaidAndReportedOnceAfterACancelledTry() throws Exception {
        BalanceActivity balance = openBalance("13800000003");
        click(balance, R.id.btn_recharge);
        ActivityController<RechargeActivity> screen =
                Robolectric.buildActivity(RechargeActivity.class, shadowOf(balance).getNextStartedActivity()).setup();
        RechargeActivity recharge = screen.get();
        click(recharge, R.id.layout_weixin);
        setText(recharge, R.id.et_money, "30");
        for (boolean paid : new boolean[] {false, true}) { // WeChat is shown over the screen, then closes
            setPaid(WXAPIFactory.class, paid);
            click(recharge, R.id.btn_ok);
            waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
            screen.pause().stop();
            next(recharge, WXPayEntryActivity.class);
            screen.restart().resume();
        }
        waitFor(() -> "充值成功".equals(toast()) && balance("3") == 50.0);
        finishRequests();
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(recharge.isFinishing());
        synchronized (backend.store()) {
            assertEquals("2", backend.store().topUps.get(0).operationType);
        }
    }

    @Test
    public void aRechargeWithoutAPaymentPasswordOffersToSetOne() {
        BalanceActivity balance = openBalance("13800000002");
        click(balance, R.id.btn_recharge);
        RechargeActivity recharge = next(balance, RechargeActivity.class);
        setText(recharge, R.id.et_money, "10");
        click(recharge, R.id.btn_ok);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您尚未设置支付密码，不能完成充值~", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        dialog.findViewById(R.id.btn_pos).performClick();
        next(recharge, UpdatePaymentPassActivity.class);
        synchronized (backend.store()) {
            assertTrue(backend.store().topUps.isEmpty());
        }
    }

    @Test
    public void aWithdrawalToABankCardDrawsOnTheBalance() {
        BalanceActivity balance = openBalance("13800000001");
        click(balance, R.id.btn_withdrawals);
        WithdrawalsActivity withdraw = next(balance, WithdrawalsActivity.class);
        setText(withdraw, R.id.et_money, "30");
        setText(withdraw, R.id.et_bank_num, "6222021234567894");
        setText(withdraw, R.id.et_name, "张三");
        click(withdraw, R.id.tv_bank);
        Intent pick = shadowOf(withdraw).peekNextStartedActivity();
        SelectBankActivity banks = next(withdraw, SelectBankActivity.class);
        clickRow((ListView) banks.findViewById(R.id.lv_bank), 2);
        assertTrue(banks.isFinishing());
        shadowOf(withdraw).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        assertEquals("中国工商银行", text(withdraw, R.id.tv_bank));

        click(withdraw, R.id.btn_ok);
        typePassword("654321");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_again) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_again).performClick();
        typePassword("123456");
        waitFor(() -> "提现成功".equals(toast()));
        assertTrue(withdraw.isFinishing());
        assertEquals(70.0, balance("1"), 0.001);
        assertEquals("https", backend.scheme("AccountBalanceServer/insertWithdrawCash"));
        synchronized (backend.store()) {
            Store.Withdrawal w = backend.store().withdrawals.get(0);
            assertEquals("张三 中国工商银行 6222021234567894 30.0", w.actualName + " " + w.bankName + " " + w.cardNumber + " " + w.amount);
        }
    }
    @Test
    public void aWithdrawalReportsItsSuccessAlone() throws Exception {
        startAppAs("13800000001", "abc123");
        WithdrawalsActivity withdraw = Robolectric.buildActivity(WithdrawalsActivity.class).setup().get();
        WithdrawalsBymsDialog dialog = new WithdrawalsBymsDialog(withdraw, "30", "张三", "6222021234567894", "中国工商银行");
        List<Integer> results = new ArrayList<>();
        dialog.setOnPayMeishiResultListener(results::add);
        dialog.show();
        typePassword("123456");
        waitFor(() -> "提现成功".equals(toast()));
        finishRequests();
        assertEquals(List.of(WithdrawalsBymsDialog.PAY_SUCCESS), results);
    }

    @Test
    public void theWithdrawFormRefusesAnEmptyNameNoBankABadCardAndMoreThanTheBalance() {
        BalanceActivity balance = openBalance("13800000001");
        click(balance, R.id.btn_withdrawals);
        WithdrawalsActivity withdraw = next(balance, WithdrawalsActivity.class);
        setText(withdraw, R.id.et_money, "300");
        setText(withdraw, R.id.et_bank_num, "6222021234567890");
        assertEquals("6222 0212 3456 7890", text(withdraw, R.id.et_bank_num));
        assertFalse(withdraw.findViewById(R.id.btn_ok).isClickable());
        setText(withdraw, R.id.et_name, "张三");
        assertTrue(withdraw.findViewById(R.id.btn_ok).isClickable());
        click(withdraw, R.id.btn_ok);
        assertEquals("请选择您的开户银行", toast());

        Intent chosen = new Intent().putExtra("bank", DataUtil.getBanks().get(0));
        click(withdraw, R.id.tv_bank);
        shadowOf(withdraw).receiveResult(shadowOf(withdraw).getNextStartedActivity(), Activity.RESULT_OK, chosen);
        click(withdraw, R.id.btn_ok);
        assertEquals("银行卡号不合法", toast());

        setText(withdraw, R.id.et_bank_num, "6222021234567894");
        click(withdraw, R.id.btn_ok);
        typePassword("123456");
        waitFor(() -> "账户余额不足".equals(toast()));
        assertFalse(withdraw.isFinishing());
        assertEquals(100.0, balance("1"), 0.001);
    }

    @Test
    public void cardNumbersPassTheLuhnCheckOnlyWhenTheirDigitsSumUp() {
        assertTrue(new CardLuhn("79927398713").check());
        assertTrue(new CardLuhn("6228480402564890018").check());
        assertFalse(new CardLuhn("79927398710").check());
        assertFalse(new CardLuhn("6222 0212 3456 7894").check());
        assertFalse(new CardLuhn("0").check());
        assertFalse(new CardLuhn("").check());
        assertFalse(new CardLuhn(null).check());
    }

    @Test
    public void amountsKeepTwoDecimalsARechargeStopsAtAMillionAndOnlyAPositiveAmountGoesOn() {
        MyAppData.userInfo = new UserInfo();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        setText(recharge, R.id.et_money, "12.345");
        assertEquals("12.34", text(recharge, R.id.et_money));
        setText(recharge, R.id.et_money, "1000001");
        assertEquals("100000", text(recharge, R.id.et_money));
        setText(recharge, R.id.et_money, "1000000");
        assertEquals("1000000", text(recharge, R.id.et_money));
        assertTrue(recharge.findViewById(R.id.btn_ok).isClickable());
        for (String none : new String[] {"0", ".", "0.00"}) {
            setText(recharge, R.id.et_money, none);
            assertFalse(none, recharge.findViewById(R.id.btn_ok).isClickable());
        }

        WithdrawalsActivity withdraw = Robolectric.buildActivity(WithdrawalsActivity.class).setup().get();
        setText(withdraw, R.id.et_name, "张三");
        setText(withdraw, R.id.et_bank_num, "6222021234567894");
        setText(withdraw, R.id.et_money, "0.005");
        assertEquals("0.00", text(withdraw, R.id.et_money));
        assertFalse(withdraw.findViewById(R.id.btn_ok).isClickable());
        setText(withdraw, R.id.et_money, "5.5");
        assertTrue(withdraw.findViewById(R.id.btn_ok).isClickable());
    }
}
