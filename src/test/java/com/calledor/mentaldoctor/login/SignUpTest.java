/*
 * Tests e-mail sign-up through the app screens. The first test follows the whole path: from the
 * login screen, open the terms dialog and close it, fill in and submit the form, and end logged in
 * on the main screen. The second test submits the form again and again, fixing one field at a
 * time, so each validation message is reached in turn. It ends with the account clash the server
 * reports.
 */
package com.calledor.mentaldoctor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.login.ui.LoginActivity;
import com.calledor.mentaldoctor.login.ui.SignUpActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: sign up by e-mail from the login screen, after reading the terms. */
public class SignUpTest extends AccountTest {

    @Test
    public void signUpByMailLogsTheNewUserIn() {
        LoginActivity login = loginScreen();
        click(login, R.id.btnSingUp);
        SignUpActivity signUp = next(SignUpActivity.class);

        click(signUp, R.id.txtTerm);
        Dialog terms = ShadowDialog.getLatestDialog();
        // The dialog's text view holds the full terms, so only its opening heading and first
        // article are checked.
        assertTrue(((TextView) terms.findViewById(R.id.txtTerm)).getText().toString().startsWith("이용약관\n제1조"));
        terms.findViewById(R.id.btnClose).performClick();
        assertFalse(terms.isShowing());

        fill(signUp, "new@example.com", "mind42", "mind42");
        check(signUp, R.id.checkTerm);
        click(signUp, R.id.btnSignUp);
        // Success is reported in an alert, while every failure in the next test comes back as a
        // toast.
        assertEquals("회원가입이 완료되었습니다.", alert());

        next(MainActivity.class);
        assertTrue(app.getUserManager().isLogin());
        assertEquals("new@example.com", app.getUserManager().getUserInfo().optString("userID"));
    }

    @Test
    public void signUpStopsAtEachCheckAndShowsTheServersAnswer() {
        // Starts the sign-up screen directly, because reaching it from the login screen is already
        // covered above.
        SignUpActivity signUp = start(SignUpActivity.class);
        click(signUp, R.id.btnSignUp);
        assertEquals("이메일을 입력해 주세요.", toast());

        // Each fill fixes the field that failed before and breaks the next one, so exactly one
        // check fails per click. For example, "new@example" has no dot after the @, and "mindful"
        // has no digit.
        fill(signUp, "new@example", "mind42", "mind42");
        click(signUp, R.id.btnSignUp);
        assertEquals("올바른 이메일 형식이 아닙니다.", toast());

        fill(signUp, "new@example.com", "mindful", "mindful");
        click(signUp, R.id.btnSignUp);
        assertEquals("비밀번호는 영문 소문자와 숫자를 섞어 4~12자로 입력해 주세요.", toast());

        fill(signUp, "new@example.com", "mind42", "mind43");
        click(signUp, R.id.btnSignUp);
        assertEquals("비밀번호가 일치하지 않습니다.", toast());

        fill(signUp, "new@example.com", "mind42", "mind42");
        click(signUp, R.id.btnSignUp);
        assertEquals("약관에 동의해 주세요.", toast());

        // This address is the demo account other tests log in with, so the server turns it down as
        // already registered.
        fill(signUp, "demo@example.com", "mind42", "mind42");
        check(signUp, R.id.checkTerm);
        click(signUp, R.id.btnSignUp);
        assertEquals("이미 가입된 아이디입니다.", toast());
        assertFalse(app.getUserManager().isLogin());
    }

    /**
     * Types all three fields every time, so no value from an earlier attempt is left in the form.
     */
    private static void fill(SignUpActivity signUp, String mail, String password, String again) {
        type(signUp, R.id.editMail, mail);
        type(signUp, R.id.editPassword, password);
        type(signUp, R.id.editPasswordCheck, again);
    }
}
