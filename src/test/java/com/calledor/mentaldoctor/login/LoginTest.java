/*
 * Drives the login, password-reset and logout screens with typed input and checks the toasts and
 * alerts shown and the session state left in UserManager and PrefManager. loginScreen and
 * tapSideLogIn, inherited from AccountTest, reach the login screen through the home screen's side
 * menu, so every login here starts the way a user's would.
 */
package com.calledor.mentaldoctor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.login.ui.FindPWDActivity;
import com.calledor.mentaldoctor.login.ui.LoginActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;

import org.junit.Test;

/** Jobs 2, 5 and 6: log in by e-mail from the side menu, reset the password, log out. */
public class LoginTest extends AccountTest {

    @Test
    public void loginFromTheSideMenuKeepsTheUserAndTheChoice() {
        LoginActivity login = loginScreen();
        type(login, R.id.editEmail, "demo@example.com");
        type(login, R.id.editPWD, "demo1234");
        // The ticked auto-login choice must be saved in PrefManager, as asserted below.
        check(login, R.id.checkAutoLogin);
        click(login, R.id.btnLogIn);

        MainActivity main = next(MainActivity.class);
        assertTrue(app.getUserManager().isLogin());
        assertTrue(app.getPrefManager().isAutoLogin());
        openDrawer(main);
        // Once logged in, the side menu greets the user by name and its entry reads 로그아웃.
        assertEquals("마음이님, 환영합니다.", text(main, R.id.sideNickname));
        assertEquals("로그아웃", text(main, R.id.sideLogIn));
    }

    @Test
    public void loginStopsAtEachCheckAndShowsTheServersAnswer() {
        LoginActivity login = loginScreen();
        // With an empty form, the e-mail check comes first and is shown as a toast.
        click(login, R.id.btnLogIn);
        assertEquals("아이디(이메일)를 입력해 주세요.", toast());

        type(login, R.id.editEmail, "demo@example.com");
        wait(1000);
        click(login, R.id.btnLogIn);
        // With only the e-mail filled in, the password check follows, also as a toast.
        assertEquals("비밀번호를 입력해 주세요.", toast());

        type(login, R.id.editPWD, "wrong12");
        wait(1000);
        click(login, R.id.btnLogIn);
        // A wrong password comes back as an alert rather than a toast.
        assertEquals("비밀번호가 일치하지 않습니다.", alert());

        // This account gets the not-yet-verified answer; the user must stay logged out and no
        // screen may open.
        type(login, R.id.editEmail, "wait@example.com");
        type(login, R.id.editPWD, "wait1234");
        wait(1000);
        click(login, R.id.btnLogIn);
        assertEquals("인증이 완료되지 않은 계정입니다. 이메일을 확인해 주세요.", alert());
        assertFalse(app.getUserManager().isLogin());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Back from the login screen the side menu opened goes home.
        login.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordResetAnswersForTheAddress() {
        click(loginScreen(), R.id.btnForgetPWD);
        FindPWDActivity find = next(FindPWDActivity.class);

        type(find, R.id.editMail, "demo@example.com");
        click(find, R.id.btnFindPWD);
        assertEquals("임시 비밀번호를 이메일로 보내드렸습니다.", alert());
    }

    @Test
    public void passwordResetChecksTheAddress() {
        FindPWDActivity find = start(FindPWDActivity.class);
        click(find, R.id.btnFindPWD);
        assertEquals("아이디(이메일)를 입력해 주세요.", alert());

        // An address without a domain suffix must produce no alert at all.
        type(find, R.id.editMail, "demo@example");
        click(find, R.id.btnFindPWD);
        assertNull(alert());

        // A well-formed address that is not registered gets the not-found alert.
        type(find, R.id.editMail, "nobody@example.com");
        click(find, R.id.btnFindPWD);
        assertEquals("가입된 이메일을 찾을 수 없습니다. 다시 확인해 주세요.", alert());
    }

    @Test
    public void logoutFromTheSideMenuClearsTheSession() {
        // The same side-menu entry that opens the login screen logs a logged-in user out and then
        // opens the login screen.
        MainActivity main = login("demo@example.com", "demo1234");
        tapSideLogIn(main);

        next(LoginActivity.class);
        assertFalse(app.getUserManager().isLogin());
        // After logout the session value is an empty string, while the cookie is null.
        assertEquals("", app.getPrefManager().getSessionValue());
        assertNull(app.getUserManager().getCookie());
        openDrawer(main);
        // The side menu returns to its logged-out text and entry.
        assertEquals("로그인해 주세요.", text(main, R.id.sideNickname));
        assertEquals("로그인", text(main, R.id.sideLogIn));
    }
}
