package com.calledor.mentaldoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.calledor.mentaldoctor.util.PlayerInfoSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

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
        ((TextView) login.findViewById(R.id.editEmail)).setText(email);
        ((TextView) login.findViewById(R.id.editPWD)).setText(password);
        click(login, R.id.btnLogIn);
        return next(com.calledor.mentaldoctor.main.ui.MainActivity.class);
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
