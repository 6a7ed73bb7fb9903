package com.calledor.mentaldoctor.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.login.ui.LoginActivity;

import java.time.Duration;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: the login screen from the side menu, typing, and what the app told the user. */
public abstract class AccountTest extends AppTest {

    /** Opens the side menu of a drawer screen and taps its login/logout entry, which closes the menu. */
    protected void tapSideLogIn(Activity screen) {
        openMenu(screen);
        click(screen, R.id.sideLogIn);
        slide(screen);
    }

    protected void openMenu(Activity screen) {
        click(screen, R.id.menuBtn);
        slide(screen);
    }

    /** Lets the drawer slide in or out: Robolectric draws no frames, so they are stepped here. */
    private void slide(Activity screen) {
        View drawer = screen.findViewById(R.id.drawerLayout);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        settle();
    }

    protected LoginActivity loginScreen() {
        tapSideLogIn(launch());
        LoginActivity login = next(LoginActivity.class);
        wait(1000);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the home screen's Bluetooth prompt, not answered here
        }
        return login;
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void check(Activity screen, int id) {
        ((CheckBox) screen.findViewById(id)).setChecked(true);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the alert shown last, which the user then closes with OK. */
    protected String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return message;
    }

    protected String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
