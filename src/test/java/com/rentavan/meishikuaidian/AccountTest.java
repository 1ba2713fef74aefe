/*
 * End-to-end Robolectric tests of the account screens against the backend in the test. Helpers
 * open the login or settings screen from MainActivity, request a texted code the way a user would,
 * obtain a code that a later one has replaced, and pass an activity result from one screen to
 * another through the shadows. Tests check toasts and view texts, user_data preferences, the
 * backend's stored users and request schemes, and push-account broadcasts. Third-party sign-in is
 * driven through static deviceAccount fields, which are cleared after each test.
 */
package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.ui.AboutActivity;
import com.rentavan.meishikuaidian.ui.LoginActivity;
import com.rentavan.meishikuaidian.ui.OpenLoginActivity;
import com.rentavan.meishikuaidian.ui.user.ForgotPasswordActivity;
import com.rentavan.meishikuaidian.ui.user.ForgotPasswordActivity2;
import com.rentavan.meishikuaidian.ui.user.SignUpAvtivity;
import com.rentavan.meishikuaidian.ui.user.UpdateNickNameActivity;
import com.rentavan.meishikuaidian.ui.user.UpdatePass2Activity;
import com.rentavan.meishikuaidian.ui.user.UpdatePassActivity;
import com.rentavan.meishikuaidian.ui.user.UpdatePaymentPassActivity;
import com.rentavan.meishikuaidian.ui.user.UpdatePaymentPassActivity2;
import com.rentavan.meishikuaidian.ui.user.UpdateTelActivity;
import com.rentavan.meishikuaidian.ui.user.UpdateTelActivity2;
import com.rentavan.meishikuaidian.ui.user.UserInfoSetActivity;
import com.rentavan.meishikuaidian.utils.MD5Util;
import com.rentavan.meishikuaidian.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import meishiappserver.Store;

/** The account jobs: log in (by phone or a third party), sign up, passwords, phone, nickname, settings, logout. */
public class AccountTest extends AppTestCase {

    @After
    public void signOutOfTheDevice() {
        // Clears any third-party accounts a test set, so the next test starts with none signed in
        // on the device.
        Tencent.deviceAccount = null;
        WXAPIFactory.deviceAccount = null;
        SsoHandler.deviceAccount = null;
    }

    static LoginActivity openLogin() {
        // Tapping the user area while logged out leads to LoginActivity.
        MainActivity main = startApp();
        click(main, R.id.layout_user);
        return next(main, LoginActivity.class);
    }

    static UserInfoSetActivity openSettings(String phone) {
        // Logs in first with the phone and abc123, so the same tap leads to the settings screen
        // instead.
        MainActivity main = startAppAs(phone, "abc123");
        click(main, R.id.layout_user);
        return next(main, UserInfoSetActivity.class);
    }

    /** Taps the get-code link and reads the code that reached the phone, as its owner would. */
    static String requestCode(Activity screen, int link, String phone) {
        // Counts the earlier texts, so a code left from a previous request is not taken as the new
        // one.
        int sent = backend.sms(phone).size();
        click(screen, link);
        // Waits for both the new text and a countdown label ending in 秒, so the screen has started
        // its countdown before the code is used.
        waitFor(() -> backend.sms(phone).size() > sent && text(screen, link).endsWith("秒"));
        List<String> codes = backend.sms(phone);
        return codes.get(codes.size() - 1);
    }

    /** Asks for a code, then, after the countdown, for another one, and gives back the earlier one. */
    static String earlierCode(Activity screen, int link, String phone) {
        String earlier = requestCode(screen, link, phone);
        do {
            // Waits out the 60-second countdown and asks again until the server texts a different
            // code, so the returned code is no longer the latest.
            idleFor(60000);
        } while (requestCode(screen, link, phone).equals(earlier));
        return earlier;
    }

    /** Taps the button and waits for the screen's wrong-code message. */
    static void refused(Activity screen, int button, String message) {
        // Reset so a stale toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        click(screen, button);
        waitFor(() -> message.equals(toast()));
        // A refused code leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    /** Hands the result a finished screen set to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        // Delivers the finished screen's result code and intent to the screen that started it.
        // Callers then check that the receiving screen finishes in response.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static Store.User user(String phone) {
        // Reads under the store's lock, the same lock the other tests take before touching the
        // store.
        synchronized (backend.store()) {
            return backend.store().user(phone);
        }
    }

    @Test
    public void logInWithPhoneAndPassword() {
        LoginActivity login = openLogin();
        click(login, R.id.btn_login);
        // An empty phone is refused right away, before any request; so is an empty password next.
        assertEquals("请输入手机号", toast());
        setText(login, R.id.input_phone, "13800000001");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", toast());
        setText(login, R.id.input_psw, "abc124");
        click(login, R.id.btn_login);
        // A wrong password goes to the server, and the refusal comes back asynchronously.
        waitFor(() -> "手机号或密码错误".equals(toast()));
        setText(login, R.id.input_psw, "abc123");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("登录成功", toast());
        assertEquals("小明", MyAppData.userInfo.getNickname());
        // The phone and password are kept under user_data, so the next start can log in again.
        assertEquals("13800000001", SPUtils.get(app(), "user_data", "phone", ""));
        assertEquals("abc123", SPUtils.get(app(), "user_data", "password", ""));
        assertEquals("https", backend.scheme("UserAccountInfoServer/Login"));
        // One broadcast carries the user id 1 as the push account.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "1".equals(i.getStringExtra(XGPushBaseReceiver.EXTRA_ACCOUNT))));
    }

    @Test
    public void thirdPartySignInLogsInABoundAccountElseBindsAPhone() throws Exception {
        WXAPIFactory.deviceAccount = "wx-openid-2";
        LoginActivity login = openLogin();
        // A global broadcast with the login action opens no screen. Only the local broadcast from
        // WXEntryActivity leads on.
        app().sendBroadcast(new Intent(WXEntryActivity.ACTION_WX_LOGIN).putExtra("openId", "wx-openid-2")); // as another app would
        finishRequests();
        assertNull(shadowOf(app()).peekNextStartedActivity());
        click(login, R.id.head_wx);
        // With an openId that no account has bound, the login then opens the bind screen.
        next(login, WXEntryActivity.class);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        OpenLoginActivity bind = next(login, OpenLoginActivity.class);
        setText(bind, R.id.tv_tel, "13800000002");
        setText(bind, R.id.et_random, requestCode(bind, R.id.tv_random, "13800000002"));
        click(bind, R.id.btn_next);
        waitFor(bind::isFinishing);
        // The login screen finishes once the bind screen's result reaches it.
        returnResult(bind, login);
        assertTrue(login.isFinishing());
        assertEquals("2", MyAppData.userInfo.getId());
        assertEquals("wx-openid-2", user("13800000002").openIds.get(0).openId);
        assertEquals(LoginActivity.TYPE_WX, SPUtils.get(app(), "user_data", "loginType", ""));

        // the next start logs the bound account in again
        MyAppData.userInfo = null;
        // The saved login type and openId let the next start log in through LoginOpen.
        startApp();
        waitFor(() -> MyAppData.userInfo != null);
        assertEquals("2", MyAppData.userInfo.getId());
        assertEquals("https", backend.scheme("UserAccountInfoServer/LoginOpen"));

        // a QQ account bound already logs in at once
        SPUtils.clear(app(), "user_data");
        MyAppData.userInfo = null;
        Tencent.deviceAccount = "qq-openid-3";
        LoginActivity qq = openLogin();
        click(qq, R.id.head_qq);
        waitFor(qq::isFinishing);
        assertEquals("3", MyAppData.userInfo.getId());
        assertEquals("qq-openid-3", SPUtils.get(app(), "user_data", "openId", ""));
    }

    @Test
    public void signUpCreatesTheAccountAndOpensItsSettings() {
        LoginActivity login = openLogin();
        click(login, R.id.btn_ab_right);
        SignUpAvtivity signUp = next(login, SignUpAvtivity.class);
        click(signUp, R.id.btn_watch_list);
        // The terms link opens AboutActivity with the agreement page bundled in the app's assets.
        WebView terms = (WebView) next(signUp, AboutActivity.class).findViewById(R.id.web_about);
        assertEquals("file:///android_asset/agreement.html", shadowOf(terms).getLastLoadedUrl());

        setText(signUp, R.id.input_phone, "13900000009");
        setText(signUp, R.id.input_secur_code, requestCode(signUp, R.id.btn_get_sc, "13900000009"));
        setText(signUp, R.id.input_psw, "a12345");
        setText(signUp, R.id.input_psw_review, "a12345");
        click(signUp, R.id.btn_sign_up);
        waitFor(() -> "注册成功".equals(toast()));
        UserInfoSetActivity settings = next(signUp, UserInfoSetActivity.class);
        assertEquals("13900000009", text(settings, R.id.tv_username));
        // The server stores the MD5 of the password, not the password itself.
        assertEquals(MD5Util.MD5("a12345"), user("13900000009").passWord);
        assertEquals("https", backend.scheme("UserAccountInfoServer/RegUserAccount"));
        assertEquals("13900000009", SPUtils.get(app(), "user_data", "phone", ""));
        String id = MyAppData.userInfo.getId();
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> id.equals(i.getStringExtra(XGPushBaseReceiver.EXTRA_ACCOUNT))));
        // Closing settings returns to sign-up, which then finishes as well.
        settings.finish();
        returnResult(settings, signUp);
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void aForgottenPasswordIsResetByACodeToTheRegisteredPhone() {
        LoginActivity login = openLogin();
        click(login, R.id.btn_forget);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        setText(forgot, R.id.tv_tel, "13900000009");
        // An unregistered phone is refused before any code is sent.
        click(forgot, R.id.tv_random);
        waitFor(() -> "该手机号码还未注册".equals(toast()));
        setText(forgot, R.id.tv_tel, "13800000002");
        setText(forgot, R.id.et_random, requestCode(forgot, R.id.tv_random, "13800000002"));
        click(forgot, R.id.btn_next);
        ForgotPasswordActivity2 reset = next(forgot, ForgotPasswordActivity2.class);
        setText(reset, R.id.tv_pass, "New123");
        setText(reset, R.id.tv_pass2, "New123");
        click(reset, R.id.btn_ok);
        waitFor(reset::isFinishing);
        returnResult(reset, forgot);
        assertTrue(forgot.isFinishing());
        assertEquals(MD5Util.MD5("New123"), user("13800000002").passWord);
        assertEquals("https", backend.scheme("UserAccountInfoServer/updatePassWord"));

        // The login screen, still open underneath, accepts the new password.
        setText(login, R.id.input_phone, "13800000002");
        setText(login, R.id.input_psw, "New123");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertEquals("2", MyAppData.userInfo.getId());
    }

    @Test
    public void changingThePasswordLogsOutAndAsksToLogInAgain() {
        UserInfoSetActivity settings = openSettings("13800000002");
        click(settings, R.id.me_account_change_sec);
        UpdatePassActivity step1 = next(settings, UpdatePassActivity.class);
        assertEquals("13800000002", text(step1, R.id.tv_tel));
        setText(step1, R.id.et_random, requestCode(step1, R.id.tv_random, "13800000002"));
        click(step1, R.id.btn_next);
        UpdatePass2Activity step2 = next(step1, UpdatePass2Activity.class);
        setText(step2, R.id.tv_pass, "Abc1234");
        setText(step2, R.id.tv_pass2, "Abc1234");
        click(step2, R.id.btn_ok);
        // Success clears the in-memory user, then MainActivity opens and leads on to the login
        // screen.
        waitFor(() -> MyAppData.userInfo == null);
        assertEquals("密码修改成功，请使用新密码重新登录", toast());
        assertEquals(MD5Util.MD5("Abc1234"), user("13800000002").passWord);
        assertEquals("https", backend.scheme("UserAccountInfoServer/updatePassWord"));
        MainActivity main = next(step2, MainActivity.class);
        next(main, LoginActivity.class);
    }

    @Test
    public void changingThePhoneNeedsCodesToTheOldAndTheNewPhone() {
        UserInfoSetActivity settings = openSettings("13800000002");
        click(settings, R.id.me_account_change_phone);
        UpdateTelActivity step1 = next(settings, UpdateTelActivity.class);
        setText(step1, R.id.et_random, requestCode(step1, R.id.tv_random, "13800000002"));
        click(step1, R.id.btn_next);
        UpdateTelActivity2 step2 = next(step1, UpdateTelActivity2.class);
        setText(step2, R.id.tv_tel, "13800000001");
        click(step2, R.id.tv_random);
        // A phone that already has an account is refused as the new phone.
        waitFor(() -> "用户已经存在".equals(toast()));
        setText(step2, R.id.tv_tel, "13900000007");
        setText(step2, R.id.et_random, requestCode(step2, R.id.tv_random, "13900000007"));
        click(step2, R.id.btn_next);
        waitFor(step2::isFinishing);
        assertEquals("修改成功", toast());
        // The account keeps id 2 under its new phone.
        assertEquals("2", user("13900000007").id);
        assertEquals("13900000007", MyAppData.userInfo.getPhone());

        // the next start logs in with the new phone
        MyAppData.userInfo = null;
        startApp();
        waitFor(() -> MyAppData.userInfo != null);
        assertEquals("13900000007", MyAppData.userInfo.getPhone());
    }

    @Test
    public void signUpResetAndBindActOnlyOnTheLatestCodeTheServerTexted() {
        LoginActivity login = openLogin();
        click(login, R.id.btn_ab_right);
        SignUpAvtivity signUp = next(login, SignUpAvtivity.class);
        setText(signUp, R.id.input_phone, "13900000009");
        // Sign-up sends a code that a later one has replaced; the server refuses it and no account
        // is created.
        setText(signUp, R.id.input_secur_code, earlierCode(signUp, R.id.btn_get_sc, "13900000009"));
        setText(signUp, R.id.input_psw, "a12345");
        setText(signUp, R.id.input_psw_review, "a12345");
        refused(signUp, R.id.btn_sign_up, "验证码不正确");
        assertNull(user("13900000009"));

        click(login, R.id.btn_forget);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        setText(forgot, R.id.tv_tel, "13800000002");
        setText(forgot, R.id.et_random, earlierCode(forgot, R.id.tv_random, "13800000002"));
        // The first reset step accepts the stale code; the server refuses it only at the final
        // submit.
        click(forgot, R.id.btn_next);
        ForgotPasswordActivity2 reset = next(forgot, ForgotPasswordActivity2.class);
        setText(reset, R.id.tv_pass, "New123");
        setText(reset, R.id.tv_pass2, "New123");
        refused(reset, R.id.btn_ok, "验证码错误");
        assertEquals(MD5Util.MD5("abc123"), user("13800000002").passWord);

        // The bind screen is built directly with the extras it receives after a WeChat login.
        OpenLoginActivity bind = Robolectric.buildActivity(OpenLoginActivity.class, new Intent()
                .putExtra("openId", "wx-openid-2").putExtra("type", LoginActivity.TYPE_WX)).setup().get();
        setText(bind, R.id.tv_tel, "13800000002");
        setText(bind, R.id.et_random, earlierCode(bind, R.id.tv_random, "13800000002"));
        refused(bind, R.id.btn_next, "验证码错误");
        // No openId was bound to the account.
        assertTrue(user("13800000002").openIds.isEmpty());
    }

    @Test
    public void passwordsAndThePhoneChangeOnlyOnTheLatestCodesTheServerTexted() {
        UserInfoSetActivity settings = openSettings("13800000002");
        click(settings, R.id.me_account_change_sec);
        UpdatePassActivity pass = next(settings, UpdatePassActivity.class);
        setText(pass, R.id.et_random, earlierCode(pass, R.id.tv_random, "13800000002"));
        // The stale code again passes the first step and is refused only at the final submit,
        // leaving the old password in place.
        click(pass, R.id.btn_next);
        UpdatePass2Activity pass2 = next(pass, UpdatePass2Activity.class);
        setText(pass2, R.id.tv_pass, "Abc1234");
        setText(pass2, R.id.tv_pass2, "Abc1234");
        refused(pass2, R.id.btn_ok, "验证码错误");
        assertEquals(MD5Util.MD5("abc123"), user("13800000002").passWord);

        click(settings, R.id.me_account_change_pay_sec);
        UpdatePaymentPassActivity pay = next(settings, UpdatePaymentPassActivity.class);
        setText(pay, R.id.et_random, earlierCode(pay, R.id.tv_random, "13800000002"));
        click(pay, R.id.btn_next);
        UpdatePaymentPassActivity2 pay2 = next(pay, UpdatePaymentPassActivity2.class);
        setText(pay2, R.id.tv_pass, "654321");
        setText(pay2, R.id.tv_pass2, "654321");
        refused(pay2, R.id.btn_ok, "验证码错误");
        // The payment password stays unset.
        assertNull(user("13800000002").payPassWord);

        for (boolean oldPhone : new boolean[] {true, false}) { // an earlier code to the old phone, then to the new one
            click(settings, R.id.me_account_change_phone);
            UpdateTelActivity tel = next(settings, UpdateTelActivity.class);
            setText(tel, R.id.et_random, oldPhone ? earlierCode(tel, R.id.tv_random, "13800000002")
                    : requestCode(tel, R.id.tv_random, "13800000002"));
            click(tel, R.id.btn_next);
            UpdateTelActivity2 tel2 = next(tel, UpdateTelActivity2.class);
            setText(tel2, R.id.tv_tel, "13900000007");
            setText(tel2, R.id.et_random, oldPhone ? requestCode(tel2, R.id.tv_random, "13900000007")
                    : earlierCode(tel2, R.id.tv_random, "13900000007"));
            // Both codes go with the final request, so a stale code on either phone blocks the
            // change, and the new phone never gets an account.
            refused(tel2, R.id.btn_next, "验证码错误");
            assertNull(user("13900000007"));
        }
    }

    @Test
    public void theNicknameIsChangedAndCannotBeEmpty() {
        UserInfoSetActivity settings = openSettings("13800000001");
        click(settings, R.id.me_account_alias);
        UpdateNickNameActivity nick = next(settings, UpdateNickNameActivity.class);
        assertEquals("小明", text(nick, R.id.et_nick_name));
        // A single space counts as an empty nickname and is refused without a request.
        setText(nick, R.id.et_nick_name, " ");
        click(nick, R.id.tv_save);
        assertEquals("昵称不能为空", toast());
        setText(nick, R.id.et_nick_name, "大明");
        click(nick, R.id.tv_save);
        waitFor(nick::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("大明", user("13800000001").nickname);
        assertEquals("大明", MyAppData.userInfo.getNickname());
    }

    @Test
    public void thePaymentPasswordIsSetAfterACodeToThePhone() {
        UserInfoSetActivity settings = openSettings("13800000002");
        // The label offers to set the payment password because this account has none; an account
        // with one shows the change label instead.
        assertEquals("设置支付密码", text(settings, R.id.tv_paypass));
        click(settings, R.id.me_account_change_pay_sec);
        UpdatePaymentPassActivity step1 = next(settings, UpdatePaymentPassActivity.class);
        setText(step1, R.id.et_random, requestCode(step1, R.id.tv_random, "13800000002"));
        click(step1, R.id.btn_next);
        UpdatePaymentPassActivity2 step2 = next(step1, UpdatePaymentPassActivity2.class);
        setText(step2, R.id.tv_pass, "65432");
        click(step2, R.id.btn_ok);
        // Five digits are refused on the screen itself: the toast appears with no wait for the
        // server.
        assertEquals("支付密码必须设置6位数字", toast());
        setText(step2, R.id.tv_pass, "654321");
        setText(step2, R.id.tv_pass2, "654321");
        click(step2, R.id.btn_ok);
        waitFor(step2::isFinishing);
        assertEquals("密码修改成功", toast());
        assertEquals(MD5Util.MD5("654321"), user("13800000002").payPassWord);
        assertEquals("https", backend.scheme("UserAccountInfoServer/updatePayPW"));
        // The in-memory user now records that a payment password exists.
        assertFalse(MyAppData.userInfo.isPayPasswordNull());
        returnResult(step2, step1);
        assertTrue(step1.isFinishing());
    }

    @Test
    public void theSettingsShowTheAccountAndLogoutRevokesTheWeiboToken() {
        synchronized (backend.store()) {
            // Binds a Weibo uid to the first account directly in the store, so the Weibo login
            // finds it.
            backend.store().user("13800000001").openIds.add(new Store.OpenId(LoginActivity.TYPE_WB, "wb-uid-1"));
        }
        SsoHandler.deviceAccount = "wb-uid-1";
        MainActivity main = startApp();
        click(main, R.id.layout_user);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.wb_login);
        waitFor(login::isFinishing);
        String token = SPUtils.get(app(), "user_data", "accessToken", "").toString();
        // The token saved at the Weibo login is live until logout revokes it.
        assertTrue(AsyncWeiboRunner.LIVE_TOKENS.contains(token));

        click(main, R.id.layout_user);
        UserInfoSetActivity settings = next(main, UserInfoSetActivity.class);
        assertEquals("13800000001", text(settings, R.id.tv_username));
        assertEquals("小明", text(settings, R.id.tv_nickname));
        assertEquals("￥100.00", text(settings, R.id.tv_balance));
        assertEquals("修改支付密码", text(settings, R.id.tv_paypass));
        click(settings, R.id.btn_log_out);
        // Logout closes settings at once and clears both the in-memory user and the saved login
        // type.
        assertTrue(settings.isFinishing());
        assertNull(MyAppData.userInfo);
        assertEquals("", SPUtils.get(app(), "user_data", "loginType", ""));
        assertFalse(AsyncWeiboRunner.LIVE_TOKENS.contains(token));
    }
}
