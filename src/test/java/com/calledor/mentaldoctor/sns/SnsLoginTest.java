/*
 * Drives social login through the five provider buttons on the login screen. The `stub.sns.id` and
 * `stub.sns.name` system properties choose the account each provider's sign-in returns; the
 * server's `naverProfile` reads the same properties. They are cleared after each test, so a test
 * that sets none gets failed sign-ins. Kakao's session callbacks left by earlier tests are emptied
 * before each test. Facebook, LINE and Google open a screen for a result, which `answer` returns.
 */
package com.calledor.mentaldoctor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.login.AccountTest;
import com.calledor.mentaldoctor.login.ui.LoginActivity;
import com.calledor.mentaldoctor.login.ui.SignUpActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.kakao.auth.Session;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 3: log in with Kakao, Naver, Facebook, LINE and Google through the sign-in stand-ins. */
public class SnsLoginTest extends AccountTest {

    @Before
    public void dropEarlierKakaoCallbacks() throws ReflectiveOperationException {
        // Robolectric keeps static state and never pauses earlier tests' screens: drop their Kakao callbacks.
        Field callbacks = Session.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(Session.getCurrentSession())).clear();
    }

    @After
    public void signOut() {
        System.clearProperty("stub.sns.id");
        System.clearProperty("stub.sns.name");
    }

    @Test
    public void kakaoSignsUpANewAccountThenLogsItIn() {
        System.setProperty("stub.sns.id", "kakao-7");
        System.setProperty("stub.sns.name", "카카오");
        LoginActivity login = loginScreen();
        click(login, R.id.btnKakaoLogin);
        SignUpActivity signUp = next(SignUpActivity.class);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);

        // A social sign-up hides the general container of the sign-up form.
        assertEquals(View.GONE, signUp.findViewById(R.id.containerGeneral).getVisibility());
        check(signUp, R.id.checkTerm);
        click(signUp, R.id.btnSignUp);
        assertEquals("회원가입이 완료되었습니다.", alert());
        MainActivity main = next(MainActivity.class);
        JSONObject user = app.getUserManager().getUserInfo();
        assertEquals("kakao-7", user.optString("userID"));
        // The server keeps the `regType` sent with the sign-up and uses "G" only when none is
        // sent.
        assertEquals("K", user.optString("regType"));

        // Logged out and back in with Kakao, the account is known: straight home.
        tapSideLogIn(main);
        LoginActivity again = next(LoginActivity.class);
        wait(1000);
        click(again, R.id.btnKakaoLogin);
        next(MainActivity.class);
        // The same userNumber as at sign-up shows that the second Kakao login found the stored
        // account rather than creating one.
        assertEquals(user.optInt("userNumber"), app.getUserManager().getUserNumber());
    }

    @Test
    public void everyOtherProviderTakesANewAccountToSignUp() {
        System.setProperty("stub.sns.id", "sns-5");
        LoginActivity login = loginScreen();

        // The sign-up is never finished, so each provider finds no account for "sns-5" and opens
        // `SignUpActivity` with its own type letter.
        click(login, R.id.btnNaverLogin);
        assertSignUp("N");
        wait(1000);
        click(login, R.id.btnFacebookLogin);
        answer(login);
        assertSignUp("F");
        wait(1000);
        click(login, R.id.btnLineLogin);
        answer(login);
        assertSignUp("L");
        wait(1000);
        click(login, R.id.btnGoogleLogin);
        answer(login);
        assertSignUp("O");
    }

    @Test
    public void failedSignInsLeaveTheUserOnTheLoginScreen() {
        LoginActivity login = loginScreen();
        // No account property is set, so every provider's sign-in fails; those that open a screen
        // for a result are still answered.
        for (int id : new int[] {R.id.btnKakaoLogin, R.id.btnNaverLogin, R.id.btnFacebookLogin, R.id.btnLineLogin, R.id.btnGoogleLogin}) {
            click(login, id);
            if (id == R.id.btnFacebookLogin || id == R.id.btnLineLogin || id == R.id.btnGoogleLogin) answer(login);
            assertNull(shadowOf(app).getNextStartedActivity());
            wait(1000);
        }
        assertFalse(login.isFinishing());
        assertFalse(app.getUserManager().isLogin());
    }

    /** Answers the sign-in screen the stand-in started for a result, with what it carries. */
    private void answer(Activity login) {
        // `getNextStartedActivity` consumes the matching plain start, so later checks in the test
        // see only the starts that follow it.
        Intent screen = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(screen, shadowOf(app).getNextStartedActivity());
        // The started intent is returned as the result data with `RESULT_OK`.
        shadowOf(login).receiveResult(screen, Activity.RESULT_OK, screen);
        settle();
    }

    private void assertSignUp(String regType) {
        // Consuming the next start here also removes it from the queue before the next provider is
        // tried.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(regType, intent.getStringExtra("userType"));
        assertEquals("sns-5", intent.getStringExtra("userId"));
    }
}
