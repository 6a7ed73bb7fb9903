/*
 * Shows the signed-in user's free-use or voucher status and lets them register a voucher. init
 * reads fields from the user-info JSON held by the app's user manager and picks one of three
 * status messages. When Utils.isAvailablePlay returns true, it also fills in start, end and
 * remaining-day rows. Tapping the voucher button opens AddVoucherDialog. A successful registration
 * sends a user-info request whose response replaces the stored user info, and then the activity
 * restarts itself so init runs again on the fresh data.
 */
package com.calledor.mentaldoctor.my.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.dialog.ui.AddVoucherDialog;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class MyPurchaseFreeActivity extends BaseSlideActivity {

    /**
     * isPayment is the raw integer from the user info, and only the value 0 is tested below.
     */
    private int isPayment;
    /**
     * isVoucher caches Utils.isAvailablePlay for init. It keeps its default false when the user is
     * not logged in, which also keeps the date block, and its use of dEnd, from running.
     */
    private boolean isVoucher;

    @FindId(R.id.containerTime) private LinearLayout containerTime;
    @FindId(R.id.txtRemain) private TextView txtRemain;
    @FindId(R.id.txtVoucher) private TextView txtVoucher;
    @FindId(R.id.txtRemainDate) private TextView txtRemainDate;
    @FindId(R.id.txtVoucherStart) private TextView txtVoucherStart;
    @FindId(R.id.txtVoucherEnd) private TextView txtVoucherEnd;

    private boolean isNeedAlert = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purchase_free);
        init();
    }

    private void init() {
        setTitle(getString(R.string.my_purchase_free_title));
        // These stay null when logged out, so the first branch is skipped and the payment check
        // sees isPayment as 0.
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

        // The format uses the default locale and time zone, and its dotted placeholders are turned
        // into unit words further down.
        SimpleDateFormat df = new SimpleDateFormat("yyyy. MM.. dd...");

        // Both fields must be non-empty to report a granted free period. Otherwise the month count
        // or the plain free notice is shown.
        if(!TextUtils.isEmpty(validThru) && !TextUtils.isEmpty(validType)) {
            containerTime.setVisibility(View.VISIBLE);
            txtRemain.setVisibility(View.GONE);

            String message = "";
            // validType selects the wording: validThru "3" with type "d" gives 3, the day unit, a
            // space, then the free word. An unrecognised type leaves the message empty, so the
            // template gets an empty argument.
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

            // The formatted template goes through Html.fromHtml, so it may carry markup around its
            // %s slot.
            txtVoucher.setText(Html.fromHtml(String.format(getString(R.string.side_menu_voucher_using), message)));
            isNeedAlert = true;
        } else {
            // With no valid period, a zero isPayment and no playable voucher mean plain free use,
            // and the time container is hidden.
            if (isPayment == 0 && !isVoucher) {
                containerTime.setVisibility(View.GONE);
                txtRemain.setText(R.string.voucher_info_free);
            } else {
                containerTime.setVisibility(View.VISIBLE);
                // Paid or voucher users see the count from the user info's month field instead.
                int month = Json.Obj.getInt(app.getUserManager().getUserInfo(), "month");
                txtRemain.setVisibility(View.GONE);
                String message = String.valueOf(month) + getString(R.string.months);
                txtVoucher.setText(Html.fromHtml(String.format(getString(R.string.side_menu_voucher_using), message)));
                isNeedAlert = true;
            }
        }

        if (isVoucher) {
            Date dStart = Utils.parseDate(Json.Obj.getString(app.getUserManager().getUserInfo(), "sdate"));

            String start = df.format(dStart.getTime());
            String end = df.format(dEnd.getTime());
            // the dot runs mark the day, month and year positions and are swapped for localized units
            start = start.replace("...", getString(R.string.day)).replace("..", getString(R.string.month)).replace(".", getString(R.string.year));
            end = end.replace("...", getString(R.string.day)).replace("..", getString(R.string.month)).replace(".", getString(R.string.year));

            // Today is truncated to local midnight so the difference counts from the start of the
            // current day.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            // Integer division drops any partial day, so Math.ceil of the already whole value
            // leaves it unchanged, and the +1 counts today itself. For example, an end exactly two
            // days after today's midnight gives 2, which is shown as 3.
            long diffDays = (dEnd.getTime() - today.getTime().getTime()) / (24 * 60 * 60 * 1000);
            long ceil = (long) (Math.ceil(diffDays) + 1);

            txtVoucherStart.setText(String.format(getString(R.string.my_purchase_free_start), start));
            txtVoucherEnd.setText(String.format(getString(R.string.my_purchase_free_end), end));
            txtRemainDate.setText(Html.fromHtml(String.format(getString(R.string.my_purchase_free_remain), String.valueOf(ceil))));
        }

        // Visibility is set outside the block so the three rows are hidden whenever isVoucher is
        // false.
        txtRemainDate.setVisibility(isVoucher ? View.VISIBLE : View.GONE);
        txtVoucherStart.setVisibility(isVoucher ? View.VISIBLE : View.GONE);
        txtVoucherEnd.setVisibility(isVoucher ? View.VISIBLE : View.GONE);
    }

    @Click(R.id.btnBeVoucher)
    private void clickBeVoucher(View v) {
        // The whole handler is gated on the boolean result of the session check.
        if (Utils.isSessionCheckAndMoveLoginPage(this, 72, true)) {
            // A user who can already play is told so instead of being offered another voucher.
            if (!Utils.isAvailablePlay(app.getUserManager())) {
                AddVoucherDialog dialog = new AddVoucherDialog(MyPurchaseFreeActivity.this);
                dialog.setOnResultListener(new AddVoucherDialog.OnResultListener() {
                    @Override
                    public void onResult(int returnCode, JSONObject entity) {
                        // returnCode 1 from the dialog is the only success path, and any other
                        // code shows the not-available alert.
                        if (returnCode == 1) {
                            GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
                                @Override
                                public GBean fail(GBean bean, String errorMessage) {
                                    return null;
                                }

                                @Override
                                public GBean result(GBean bean, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {
                                    if (returnCode == 1) {
                                        // The fresh user info and the response's cookies replace
                                        // what the user manager holds, so the next init sees the
                                        // new voucher.
                                        app.getUserManager().setUserInfo(entity, (Cookie[]) bean.get("cookies"));

                                        AlertUtils.showAlert(MyPurchaseFreeActivity.this, getString(R.string.my_purchase_free_usages), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Relaunching with the same intent reruns onCreate
                                                // and init. This screen has no onResume refresh, so
                                                // the relaunch is how it picks up the new data.
                                                Intent intent = getIntent();
                                                finish();
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                    return null;
                                }
                            };

                            // Requests user info for the current user number, and the handler
                            // above receives the response.
                            GHClient client = Api.getUserInfo(MyPurchaseFreeActivity.this, app.getUserManager().getUserNumber(), handler);
                            client.addProgress();
                            // addProgress is called before the client is handed to the shared
                            // GExecutor.
                            GExecutor.getInstance().execute(client);

                        } else {
                            AlertUtils.showAlert(MyPurchaseFreeActivity.this, getString(R.string.my_purchase_free_not_available), null);
                        }
                    }
                });
                dialog.show();

            } else {
                AlertUtils.showAlert(MyPurchaseFreeActivity.this, getString(R.string.my_purchase_free_already), null);
            }

        }
    }
}
