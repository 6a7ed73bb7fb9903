package com.calledor.mentaldoctor.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Helpers shared by the my-library, profile and purchase tests (issues 12 and 13). */
public abstract class MyTestBase extends AppTest {

    /** Sends one command to the backend replacement, as the user's earlier use of the app would have. */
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
        return new JSONObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8));
    }

    /** The demo user (1) as the backend holds it. */
    protected JSONObject demoUser() throws Exception {
        return api("ApiUser.getUserInfo", "userNumber", "1").getJSONObject("entity");
    }

    protected static byte[] read(InputStream in) throws Exception {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            i.transferTo(out);
            return out.toByteArray();
        }
    }

    protected void assertStarted(Class<? extends Activity> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    protected String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Presses a button of the alert on screen. */
    protected void answerAlert(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The app's own dialog on screen (album, voucher, picture source). */
    protected Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof AlertDialog) ? dialog : null;
    }

    protected void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        settle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The rows a screen's list shows, laid out as on a phone screen. */
    protected RecyclerView rows(Activity activity) {
        return layout(activity.findViewById(R.id.recyclerView));
    }

    protected static <V extends View> V layout(V list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** Taps a view inside row i of a list (the row itself for id 0). */
    protected void tapRow(android.view.ViewGroup list, int i, int id) {
        View row = layout(list).getChildAt(i);
        (id == 0 ? row : row.findViewById(id)).performClick();
        settle();
    }

    protected String text(Activity activity) {
        return String.join("|", texts(activity.getWindow().getDecorView()));
    }
}
