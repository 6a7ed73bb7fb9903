package com.calledor.mentaldoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.mentaldoctor.base.BaseApplication;
import com.calledor.mentaldoctor.common.bluetooth.BTSppManager;
import com.calledor.mentaldoctor.common.service.MediaService;
import com.calledor.mentaldoctor.manager.CacheManager;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.player.ui.CategoryContentsDetailActivity;
import com.calledor.mentaldoctor.util.PlayerInfoSingleton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import ra.genius.net.GExecutor;

/**
 * Base of the app's tests: each test gets a fresh backend replacement on loopback, and the app is pointed at it
 * through the mentaldoctor.server setting. Robolectric's MediaPlayer is told that every data source plays for a
 * second (the host's part; the app still downloads the real file).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;
    protected BaseApplication app;

    @Before
    public void startBackend() {
        server = BackendServer.start(0);
        System.setProperty("mentaldoctor.server", server.baseUrl());
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        System.setProperty("naver.openapi", server.baseUrl());
        // The app's singletons outlive a test in Robolectric's sandbox; a new process starts without them.
        for (Class<?> type : new Class<?>[] {MediaManager.class, CacheManager.class, BTSppManager.class, PlayerInfoSingleton.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    try {
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        MediaService.isRequestPressPlayButton = false;
        // The app has run before in this language (the very first start relaunches itself once: job 7).
        app.getPrefManager().setLastLocale(java.util.Locale.getDefault().getLanguage());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Lets the app's requests run and hands their answers to the main thread, until nothing is left to do. */
    protected void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100; i++) {
            drainRequests();
            if (main.isIdle()) return;
            main.idle();
        }
    }

    /** Moves the clock on (delayed posts such as the intro's one second) and settles. */
    protected void wait(int millis) {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private ExecutorService executor() {
        try {
            Field field = GExecutor.class.getDeclaredField("executor");
            field.setAccessible(true);
            return (ExecutorService) field.get(GExecutor.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void drainRequests() {
        try {
            executor().submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a screen as the app would and lets it load. */
    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen that the app started last (or null), as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        return start(expected, intent);
    }

    /** The intro's version check and the one-second splash, then the home screen. */
    protected com.calledor.mentaldoctor.main.ui.MainActivity launch() {
        start(com.calledor.mentaldoctor.intro.ui.IntroActivity.class);
        wait(1000);
        return next(com.calledor.mentaldoctor.main.ui.MainActivity.class);
    }

    /** Logs in through the login screen (demo@example.com / demo1234 is the backend's demo user) and returns home. */
    protected com.calledor.mentaldoctor.main.ui.MainActivity login(String email, String password) {
        Activity login = start(com.calledor.mentaldoctor.login.ui.LoginActivity.class);
        wait(1000);
        type(login, R.id.editEmail, email);
        type(login, R.id.editPWD, password);
        click(login, R.id.btnLogIn);
        return next(com.calledor.mentaldoctor.main.ui.MainActivity.class);
    }

    /** Runs the app (requests, the main looper, worker threads) until the condition holds, for ten seconds at most. */
    protected void until(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            settle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The home screen after the intro, with the Bluetooth prompt it asked for set aside. */
    protected com.calledor.mentaldoctor.main.ui.MainActivity home() {
        com.calledor.mentaldoctor.main.ui.MainActivity main = launch();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** A content's detail page, as the home and category lists open it. */
    protected CategoryContentsDetailActivity detail(int contentsNumber) {
        return start(CategoryContentsDetailActivity.class, new Intent(app, CategoryContentsDetailActivity.class)
                .putExtra("contentsNumber", contentsNumber).putExtra("contentsName", ""));
    }

    /** Opens the side drawer of a drawer screen. */
    protected void openDrawer(Activity screen) {
        click(screen, R.id.menuBtn);
        slide(screen);
    }

    /** Lets the drawer slide in or out to its end: Robolectric draws no frames, so the host asks for the scroll step. */
    protected void slide(Activity screen) {
        wait(1000);
        screen.findViewById(R.id.drawerLayout).computeScroll();
        settle();
    }

    /** Sends one command to the backend replacement, as another device of the user (or its earlier use) would. */
    protected JSONObject api(String cmd, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder("cmd=" + cmd);
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/action_front.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The demo user (1) as the backend holds it now. */
    protected JSONObject demoUser() throws Exception {
        return api("ApiUser.getUserInfo", "userNumber", "1").getJSONObject("entity");
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the alert on screen (null if none), which the user then answers with OK. */
    protected String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return message;
    }

    /** Answers the alert on screen with OK. */
    protected void confirm() {
        if (alert() == null) throw new AssertionError("no alert on screen");
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }

    /** Every text the screen shows, joined by "|". */
    protected static String text(Activity screen) {
        return String.join("|", texts(screen.getWindow().getDecorView()));
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        view.performClick();
        settle();
    }

    /** Every text the screen shows, in tree order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
