/*
 * Starts the intro against the backend and checks what it stores and which screen follows. For the
 * update cases, the installed versionName is changed through the package manager's shadow so that
 * it is older than the server version 1.0.0. For the result-code cases, answerIntro starts a
 * loopback HttpServer for each call and points the app at it through the mentaldoctor.server
 * system property. Every server is stopped after each test.
 */
package com.calledor.mentaldoctor.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.intro.ui.IntroActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the intro asks the backend for its version check, stores what it answers and opens the home screen. */
public class IntroTest extends AppTest {

    /**
     * Servers started by answerIntro, kept here so that stopFixtures can stop each one.
     */
    private final List<HttpServer> fixtures = new ArrayList<>();

    @Test
    public void introStoresVersionAndPopupsThenOpensHome() {
        MainActivity main = launch();

        assertEquals("1.0.0", app.getPrefManager().getServerVersion());
        // One popup must be stored, and the home text must contain both category names and "1/2".
        assertEquals(1, app.getPrefManager().getPopupJson().length());
        String shown = text(main);
        assertTrue(shown, shown.contains("불안") && shown.contains("수면") && shown.contains("1/2"));
    }

    @Test
    public void requiredUpdateKeepsHomeClosed() {
        setVersion("0.8.0");
        IntroActivity intro = start(IntroActivity.class);
        // One second for the version check to answer before anything is asserted.
        wait(1000);

        // Nothing opens before the required-update alert; the next start after it is an
        // ACTION_VIEW intent, and the intro must be finishing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("필수 업데이트가 있습니다. 업데이트 후 이용해 주세요.", alert());
        assertEquals("android.intent.action.VIEW", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void optionalUpdateCanBeSkipped() {
        setVersion("0.9.5");
        start(IntroActivity.class);
        wait(1000);

        // The negative button skips the optional update, so the home screen opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        next(MainActivity.class);
    }

    @Test
    public void continueCodeOpensHomeAndOtherCodesCloseTheApp() throws IOException {
        // The backend replacement answers 1, -10 and -20 only: a server giving the other codes stands in here.
        login("demo@example.com", "demo1234");
        // Code 1000 with an empty message leads home, clears the stored popups and keeps the login
        // made above.
        answerIntro(1000, "");
        start(IntroActivity.class);
        wait(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getPrefManager().getPopupJson());
        assertTrue(app.getUserManager().isLogin());

        // The message sent with code -30 is shown as a toast; the intro finishes and nothing else
        // opens.
        answerIntro(-30, "서버 점검 중입니다.");
        IntroActivity intro = start(IntroActivity.class);
        wait(1000);
        assertEquals("서버 점검 중입니다.", toast());
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void autoLoginKeepsOnlyAChosenLogin() {
        login("demo@example.com", "demo1234");
        launch();
        // Without auto-login ticked, a new launch drops the earlier login.
        assertFalse(app.getUserManager().isLogin());

        // Ticked on the login screen (LoginTest), auto-login keeps the user at the next start.
        login("demo@example.com", "demo1234");
        app.getPrefManager().setAutoLogin(true);
        launch();
        assertTrue(app.getUserManager().isLogin());
        assertEquals("마음이", app.getUserManager().getUserName());
    }

    /** Points the app at a loopback server that answers every request with this code. */
    private void answerIntro(int code, String message) throws IOException {
        // Port 0 picks any free loopback port, and a backlog of 0 uses the system default.
        HttpServer fixture = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The message is placed into the JSON as it is, so it must contain no quote or backslash.
        byte[] body = ("{\"returnCode\":" + code + ",\"returnMessage\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
        fixture.createContext("/", exchange -> {
            // The request body is read in full before the answer is sent.
            exchange.getRequestBody().readAllBytes();
            // Status 200 with the exact body length, so the response has a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixture.start();
        fixtures.add(fixture);
        // The property holds only the newest server's port; the earlier servers keep running until
        // stopFixtures.
        System.setProperty("mentaldoctor.server", "http://127.0.0.1:" + fixture.getAddress().getPort());
    }

    @After
    public void stopFixtures() {
        for (HttpServer fixture : fixtures) fixture.stop(0);
    }

    private void setVersion(String version) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Changing versionName in the mutable package info makes the app see this version on the
        // next intro.
        info.versionName = version;
    }
}
