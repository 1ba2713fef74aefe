/*
 * Robolectric tests of the account input rules: password validity through DataUtil, phone format
 * and registration through the forgot-password screen, and the sign-up checks and code countdown
 * through the sign-up screen. The screens run against the backend from AppTestCase, whose store
 * and texted codes the tests read directly. The tests rely on the store's accounts: 13800000001 is
 * registered, while 13900000001 and 13900000002 are not.
 */
package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentavan.meishikuaidian.ui.user.ForgotPasswordActivity;
import com.rentavan.meishikuaidian.ui.user.SignUpAvtivity;
import com.rentavan.meishikuaidian.utils.DataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules the account screens rest on: the password classes, the phone pattern, the checks and the code countdown. */
public class AccountRulesTest extends AppTestCase {

    @Test
    public void aPasswordHas6To20PrintableCharactersOfAtLeastTwoClasses() {
        // Each of these has 6 to 20 characters from two classes. "abc de" passes, so a space
        // counts as a symbol.
        for (String good : new String[] {"a12345", "A12345", "!12345", "abcDEF", "abc de", "  ab12cd  ",
                "a1234567890123456789"}) {
            assertTrue(good, DataUtil.isValidPassword(good));
        }
        // These fail on length (5 or 21 characters), on having a single class, or on non-ASCII
        // characters, even where two classes are present.
        for (String bad : new String[] {"a1234", "123456", "abcdef", "ABCDEF", "!@#$%^", "a12345678901234567890",
                "密码abc123", "abcdé1"}) {
            assertFalse(bad, DataUtil.isValidPassword(bad));
        }
    }

    @Test
    public void aPhoneIs13x15xOr18xWithout154And181To184() {
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Each is refused on format: prefixes 147, 154, 170 and 182, ten digits, a 12 prefix, and
        // a trailing letter.
        for (String phone : new String[] {"14712345678", "15412345678", "17012345678", "18212345678",
                "1381234567", "12345678901", "1381234567a"}) {
            setText(screen, R.id.tv_tel, phone);
            click(screen, R.id.tv_random);
            assertEquals(phone, "手机号码格式不正确", toast());
        }
        for (String phone : new String[] {"13012345678", "13912345678", "15012345678", "15912345678",
                "18012345678", "18512345678", "18912345678"}) {
            // Reset so an earlier toast cannot satisfy the wait.
            ShadowToast.reset();
            setText(screen, R.id.tv_tel, phone);
            click(screen, R.id.tv_random);
            // The server's not-registered reply shows that the number passed the format check and
            // reached the server.
            waitFor(() -> "该手机号码还未注册".equals(toast()));
        }
    }

    @Test
    public void signUpRefusesEachBadInputAndSendsACodeAgainAfterTheCountdown() {
        SignUpAvtivity signUp = Robolectric.buildActivity(SignUpAvtivity.class).setup().get();
        setText(signUp, R.id.input_phone, "13800000001");
        click(signUp, R.id.btn_get_sc);
        // A phone that already has an account is refused when asking for a code.
        waitFor(() -> "用户已经存在".equals(toast()));

        setText(signUp, R.id.input_phone, "13900000001");
        String first = AccountTest.requestCode(signUp, R.id.btn_get_sc, "13900000001");
        assertFalse(signUp.findViewById(R.id.btn_get_sc).isClickable());
        // After 60 seconds of idle time the button turns clickable again with its retry label, so
        // a code can go to a different phone.
        idleFor(60000);
        assertEquals("重新获取", text(signUp, R.id.btn_get_sc));
        assertTrue(signUp.findViewById(R.id.btn_get_sc).isClickable());
        setText(signUp, R.id.input_phone, "13900000002");
        String second = AccountTest.requestCode(signUp, R.id.btn_get_sc, "13900000002");

        // The first row pairs the first phone with its own code, yet it is refused because the
        // latest code went to 13900000002. The other rows use the second phone and its code, so
        // only their password checks fail.
        String[][] cases = {
            // phone, code, password, again, message
            {"13900000001", first, "abc123", "abc123", "手机号码不对"},
            {"13900000002", second, "abc12", "abc12", "密码长度最少6位"},
            {"13900000002", second, "abcdef", "abcdef", "密码必须包含大写、小写、数字、符号中的2种"},
            {"13900000002", second, "abc123", "abc124", "两次密码不一样"},
        };
        for (String[] c : cases) {
            setText(signUp, R.id.input_phone, c[0]);
            setText(signUp, R.id.input_secur_code, c[1]);
            setText(signUp, R.id.input_psw, c[2]);
            setText(signUp, R.id.input_psw_review, c[3]);
            click(signUp, R.id.btn_sign_up);
            assertEquals(c[4], toast());
        }
        synchronized (backend.store()) {
            // No row created an account, so the store holds only the users it started with.
            assertEquals(3, backend.store().users.size());
        }
    }
}
