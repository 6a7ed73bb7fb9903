package com.calledor.mentaldoctor.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.dialog.ui.AddVoucherDialog;
import com.calledor.mentaldoctor.login.ui.LoginActivity;
import com.calledor.mentaldoctor.my.ui.MyPurchaseActivity;
import com.calledor.mentaldoctor.my.ui.MyPurchaseFreeActivity;
import com.calledor.mentaldoctor.player.ui.CategoryContentsDetailActivity;
import com.calledor.mentaldoctor.player.ui.PlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The login gate and the paid-content gate (Utils) as a content's Play button meets them. */
public class GateTest extends AppTest {

    @Test
    public void loggedOutPlayOfAPaidContentOpensTheLogin() {
        Activity detail = detail(102);
        click(detail, R.id.txtPlay);
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(72, login.requestCode);
    }

    @Test
    public void unpaidUserIsRefusedAPaidContentAllowedAFreeOneAndAVoucherAllowsThePaidOne() {
        login("demo@example.com", "demo1234");
        click(detail(102), R.id.txtPlay);
        assertEquals(MyPurchaseActivity.class, nextStarted());
        click(detail(101), R.id.txtPlay);
        assertEquals(PlayerActivity.class, nextStarted());

        click(start(MyPurchaseFreeActivity.class), R.id.btnBeVoucher);
        Dialog voucher = ShadowDialog.getLatestDialog();
        assertEquals(AddVoucherDialog.class, voucher.getClass());
        ((TextView) voucher.findViewById(R.id.edtAlbumName)).setText("MD7DAYFREE");
        voucher.findViewById(R.id.btnConfirm).performClick();
        settle();
        click(detail(102), R.id.txtPlay);
        assertEquals(PlayerActivity.class, nextStarted());
    }

    private Activity detail(int contentsNumber) {
        Intent intent = new Intent(app, CategoryContentsDetailActivity.class).putExtra("contentsNumber", contentsNumber);
        return start(CategoryContentsDetailActivity.class, intent);
    }

    private Class<?> nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
