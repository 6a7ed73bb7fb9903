/*
 * Shows the current monthly plan or voucher status and sends the purchase button either to a
 * notice about the plan in use or to a billing screen. init applies the same user-info fields and
 * display rules as the free-use screen. It also stores the status text in currentVoucherType and
 * sets isNeedAlert when a plan or free period is active. onResume calls init again, so the status
 * is rebuilt whenever the screen returns to the foreground. The click handler reads the two fields
 * that init leaves behind.
 */
package com.calledor.mentaldoctor.my.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.center.ui.CenterInquireMainActivity;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class MyPurchaseMonthPayActivity extends BaseSlideActivity {
    private int isPayment;
    private boolean isVoucher;

    @FindId(R.id.containerTime) private LinearLayout containerTime;
    @FindId(R.id.txtRemain) private TextView txtRemain;
    @FindId(R.id.txtVoucher) private TextView txtVoucher;
    @FindId(R.id.txtRemainDate) private TextView txtRemainDate;
    @FindId(R.id.txtVoucherStart) private TextView txtVoucherStart;
    @FindId(R.id.txtVoucherEnd) private TextView txtVoucherEnd;

    private boolean isNeedAlert = false;
    /**
     * Holds the status message built in init, which is reused as the argument of the now-in-use
     * alert. It stays null until a branch sets it.
     */
    private String currentVoucherType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purchase_month_pay);
        init();
    }

    @Override
    protected void onResume() {
        // Re-reading user info here lets changes made elsewhere, such as on a billing screen, show
        // on return. On first launch, init runs once from onCreate and once from here.
        super.onResume();
        init();
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        setTitle(getString(R.string.my_purchase_month_pay_title));
        String validThru = null;
        String validType = null;
        Date dEnd = null;

        if (app.getUserManager().isLogin()) {
            isPayment = Json.Obj.getInt(app.getUserManager().getUserInfo(), "isPayment");
            isVoucher = Utils.isAvailablePlay(app.getUserManager());
            validThru = Json.Obj.getString(app.getUserManager().getUserInfo(), "validThru");
            validType = Json.Obj.getString(app.getUserManager().getUserInfo(), "validType");
            dEnd = Utils.parseDate(Json.Obj.getString(app.getUserManager().getUserInfo(), "edate"));
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy. MM.. dd...");

        // A non-empty validThru and validType mean a granted free period, which also counts as a
        // plan in use for the button.
        if(!TextUtils.isEmpty(validThru) && !TextUtils.isEmpty(validType)) {
            containerTime.setVisibility(View.VISIBLE);
            txtRemain.setVisibility(View.GONE);

            String message = "";
            // An unrecognised type leaves message empty, so currentVoucherType becomes an empty
            // string and the alert's slot is filled with nothing.
            switch (validType) {
                case "d":
                    message += validThru + getString(R.string.day);
                    message += " " + getString(R.string.free);
                    break;
                case "m":
                    message += validThru + getString(R.string.months);
                    message += " " + getString(R.string.free);
                    break;
                case "f":
                    message += getString(R.string.free);
                    break;
            }

            txtVoucher.setText(Html.fromHtml(String.format(getString(R.string.side_menu_voucher_using), message)));
            isNeedAlert = true;
            currentVoucherType = message;
        } else {
            // This is the only branch that does not set isNeedAlert, which lets the button go to
            // billing.
            if (isPayment == 0 && !isVoucher) {
                containerTime.setVisibility(View.GONE);
                txtRemain.setText(R.string.side_menu_voucher_non);
            } else {
                containerTime.setVisibility(View.VISIBLE);
                // Plan users get their month count from the user info's month field, and the same
                // text is kept for the alert.
                int month = Json.Obj.getInt(app.getUserManager().getUserInfo(), "month");
                txtRemain.setVisibility(View.GONE);
                String message = String.valueOf(month) + getString(R.string.months);
                txtVoucher.setText(Html.fromHtml(String.format(getString(R.string.side_menu_voucher_using), message)));
                isNeedAlert = true;
                currentVoucherType = message;
            }
        }

        if (isVoucher) {
            Date dStart = Utils.parseDate(Json.Obj.getString(app.getUserManager().getUserInfo(), "sdate"));

            String start = df.format(dStart.getTime());
            String end = df.format(dEnd.getTime());
            // the dot runs mark the day, month and year positions and are swapped for localized units
            start = start.replace("...", getString(R.string.day)).replace("..", getString(R.string.month)).replace(".", getString(R.string.year));
            end = end.replace("...", getString(R.string.day)).replace("..", getString(R.string.month)).replace(".", getString(R.string.year));

            // Midnight truncation makes the day count start from today rather than from the
            // current time.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            // diffDays is already whole days after integer division, so the ceil does not round.
            // For an end five days after today's midnight, the remaining count shown is 6.
            long diffDays = (dEnd.getTime() - today.getTime().getTime()) / (24 * 60 * 60 * 1000);
            long ceil = (long) (Math.ceil(diffDays) + 1);

            txtVoucherStart.setText(String.format(getString(R.string.my_purchase_free_start), start));
            txtVoucherEnd.setText(String.format(getString(R.string.my_purchase_free_end), end));
            txtRemainDate.setText(Html.fromHtml(String.format(getString(R.string.my_purchase_free_remain), String.valueOf(ceil))));
        }

        txtRemainDate.setVisibility(isVoucher ? View.VISIBLE : View.GONE);
        txtVoucherStart.setVisibility(isVoucher ? View.VISIBLE : View.GONE);
        txtVoucherEnd.setVisibility(isVoucher ? View.VISIBLE : View.GONE);
    }

    @Click(R.id.btnBeVoucher)
    private void clickBeVoucher(View v) {
        // When a plan or free period is already active, a non-cancelable notice names it, and its
        // only button just dismisses the dialog.
        if (isNeedAlert) {
            String message = String.format(getString(R.string.my_purchase_month_pay_now_use), currentVoucherType);
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
        } else {
            // Both sides compare equal literals, so MyPurchaseBillingActivity is the screen
            // started.
            if ("GOOGLE_PLAY".equals("GOOGLE_PLAY")) {
                startActivity(MyPurchaseBillingActivity.class);
            } else if ("GOOGLE_PLAY".equals("ONE_STORE")) {
                startActivity(MyPurchaseBillingOneStoreActivity.class);
            }
        }
    }

    @Click(R.id.btnOnebyOne)
    private void clickOnebyOne(View v) {
        // The inquiry screen opens only after the session check passes.
        if (Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
            startActivity(CenterInquireMainActivity.class);
        }
    }
}
