package com.calledor.mentaldoctor.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.intro.ui.IntroActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the intro asks the backend for its version check, stores what it answers and opens the home screen. */
public class IntroTest extends AppTest {

    @Test
    public void introStoresVersionAndPopupsThenOpensHome() {
        MainActivity main = launch();

        assertEquals("1.0.0", app.getPrefManager().getServerVersion());
        assertEquals(1, app.getPrefManager().getPopupJson().length());
        String shown = String.join("|", texts(main.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("불안") && shown.contains("수면"));
        assertTrue(shown, shown.contains("1/2"));
    }

    @Test
    public void loginThroughTheScreenKeepsTheSession() {
        login("demo@example.com", "demo1234");
        org.junit.Assert.assertTrue(app.getUserManager().isLogin());
        assertEquals("마음이", app.getUserManager().getUserName());
    }

    @Test
    public void requiredUpdateKeepsHomeClosed() {
        setVersion("0.8.0");
        IntroActivity intro = start(IntroActivity.class);
        wait(1000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("필수 업데이트가 있습니다. 업데이트 후 이용해 주세요.", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("android.intent.action.VIEW", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void optionalUpdateCanBeSkipped() {
        setVersion("0.9.5");
        start(IntroActivity.class);
        wait(1000);

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        next(MainActivity.class);
    }

    private void setVersion(String version) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = version;
    }
}
