/*
 * Checks that a change of the system language, seen either on an activity pause/resume or through
 * an `ACTION_LOCALE_CHANGED` broadcast, logs the user out. It also restarts `IntroActivity` in a
 * cleared new task and stores the new language tag. The JVM default `Locale` is changed directly
 * and put back after each test, so later tests start in the original language.
 */
package com.calledor.mentaldoctor.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.intro.ui.IntroActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/** Job 7: a change of the system language logs the user out and starts the app afresh. */
public class LocaleChangeTest extends AppTest {

    /**
     * This is captured when JUnit creates the test instance, before any test changes the default.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLanguage() {
        Locale.setDefault(before);
    }

    @Test
    public void returningInAnotherLanguageLogsOutAndRestarts() {
        MainActivity main = login("demo@example.com", "demo1234");
        Locale.setDefault(Locale.JAPANESE);
        // No broadcast is sent here: only the pause and resume of `MainActivity` can notice the
        // new language.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        settle();

        assertRestarted();
    }

    @Test
    public void localeBroadcastLogsOutAndRestartsOncePerLanguage() {
        login("demo@example.com", "demo1234");
        Locale.setDefault(Locale.JAPANESE);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        settle();
        assertRestarted();

        // The language is still Japanese and already stored as "ja", so the second broadcast must
        // neither log out nor start anything.
        login("demo@example.com", "demo1234");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        settle();
        assertTrue(app.getUserManager().isLogin());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void assertRestarted() {
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking keeps other flags on the restart intent from failing the check.
        assertEquals(flags, restart.getFlags() & flags);
        assertFalse(app.getUserManager().isLogin());
        assertEquals("ja", app.getPrefManager().getLastLocale());
    }
}
