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

import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by the my-library, profile and purchase tests (issues 12 and 13). */
public abstract class MyTestBase extends AppTest {

    protected void assertStarted(Class<? extends Activity> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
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
}
