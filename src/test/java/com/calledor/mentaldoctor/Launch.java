package com.calledor.mentaldoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calledor.mentaldoctor.intro.ui.IntroActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the backend replacement, launches IntroActivity in Robolectric, follows the
 * app to MainActivity and prints what each screen shows.
 */
public class Launch extends AppTest {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Request.runner(new RobolectricTestRunner(Launch.class)));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // A first start: the stored language is empty, so the app relaunches itself once before the home screen.
        app.getPrefManager().setLastLocale("");
        Activity screen = start(IntroActivity.class);
        print(screen);
        while (!(screen instanceof MainActivity)) {
            wait(1000);
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) throw new AssertionError("the app stopped at " + screen.getClass().getSimpleName());
            boolean intro = IntroActivity.class.getName().equals(intent.getComponent().getClassName());
            screen = intro ? start(IntroActivity.class, intent) : start(MainActivity.class, intent);
            print(screen);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
