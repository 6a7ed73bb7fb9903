/*
 * Builds a side drawer menu as a LinearLayout inflated from menu_view, with GQuery binding its
 * @FindId views and @Click handlers. Each time it becomes visible it shows the cached login and
 * voucher state, requests fresh user info and binds again when that succeeds. Most menu handlers
 * start an activity and then ask the registered OnCloseListener to close the drawer. In a
 * BaseSlideActivity host, every drawer close saves a PNG snapshot of the host's capture layout to
 * external storage and then notifies the OnCaptureDoneListener. Logging out clears the media
 * manager, refreshes the media service notification and opens the login screen.
 */
package com.calledor.mentaldoctor.main.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.BaseApplication;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.center.ui.CenterNoticeActivity;
import com.calledor.mentaldoctor.center.ui.CenterPostActivity;
import com.calledor.mentaldoctor.center.ui.CustomCenterActivity;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.common.service.MediaConstants;
import com.calledor.mentaldoctor.common.service.MediaService;
import com.calledor.mentaldoctor.info.ui.MDInfoActivity;
import com.calledor.mentaldoctor.info.ui.UseInfoActivity;
import com.calledor.mentaldoctor.login.ui.LoginActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.my.ui.MyPageActivity;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.player.ui.CategoryActivity;
import com.calledor.mentaldoctor.setting.ui.SettingActivity;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class MenuView extends LinearLayout {

    private Context context;
    private BaseApplication app;
    private GQuery GQ = new GQuery();

    private boolean isMain = false;
    private OnCloseListener closeListener;
    private OnCaptureListener captureListener;
    private OnCaptureDoneListener captureDoneListener;

    @FindId(R.id.sideLogIn)     private Button sideLogIn;
    @FindId(R.id.sideNickname)  private TextView sideNickname;
    @FindId(R.id.txtVoucherDate) private TextView txtVoucherDate;

    /**
     * Debounce state for the share item: a tap less than 1000 ms after the last accepted one is
     * ignored.
     */
    private long mLastClickTime = 0;
    private long mLastAdvise = 1000;

    /**
     * Both shorter constructors chain to the three-argument one with defStyleAttr 0, so init runs
     * once for every kind of creation.
     */
    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Attaches the menu_view children to this layout, so GQ.apply on the next line can find
        // the ids.
        inflate(context, R.layout.menu_view, this);
        GQ.apply(context, this, this);

        app = (BaseApplication) context.getApplicationContext();

        // Only a BaseSlideActivity host gets the capture-on-close listener; with any other host, a
        // drawer close does nothing here.
        if (context instanceof BaseSlideActivity) {
            BaseSlideActivity activity = (BaseSlideActivity) context;
            activity.setDrawerCloseListener(new BaseSlideActivity.OnDrawerCloseListener() {
                @Override
                public void onDrawerClosed(View drawerView) {
                    ((BaseSlideActivity)context).getCaptureLayout().setDrawingCacheEnabled(true);
                    beginSave(Bitmap.createBitmap(((BaseSlideActivity)context).getCaptureLayout().getDrawingCache()));
                    ((BaseSlideActivity)context).getCaptureLayout().setDrawingCacheEnabled(false);
                    if (captureDoneListener != null) {
                        captureDoneListener.onCaptureDone();
                    }
                }
            });
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Fires on every change to VISIBLE. bindData fills the views from cached info at once;
        // open then fetches fresh info, which binds again when it arrives.
        if (visibility == View.VISIBLE) {
            open();
            bindData();
        }

        super.onVisibilityChanged(changedView, visibility);
    }

    public void open() {
        // Failures are ignored so the cached text stays. Success stores the entity with its
        // cookies and binds again; any exception from bindData is swallowed.
        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean fail(GBean param, String msg) {
                return null;
            }

            @Override
            public GBean result(GBean param, JSONObject entity, int returnCode, String returnMessage, JSONObject body) {
                if (returnCode == Constants.RETURN_SUCCESS) {
                    app.getUserManager().setUserInfo(entity, (Cookie[]) param.get("cookies"));
                    try {
                        bindData();
                    } catch (Exception e) {
                    }
                }

                return null;
            }
        };
        // Asks for the current user number whether or not the user is logged in.
        GHClient client = Api.getUserInfo(context, app.getUserManager().getUserNumber(), handler);
        GExecutor.getInstance().execute(client);
    }

    private void bindData() {
        String nickname;
        String logBtnText;
        // Logged in with a name gives the formatted welcome; logged in without one gives the plain
        // login welcome; logged out gives the not-logged text with the login label.
        if (app.getUserManager().isLogin()) {
            if (!app.getUserManager().getUserName().isEmpty()) {
                nickname = String.format(
                        getContext().getString(R.string.nickname_welcome),
                        app.getUserManager().getUserName());
            } else {
                nickname = getContext().getString(R.string.nickname_welcome_login);
            }
            logBtnText = getContext().getString(R.string.logout);
        } else {
            nickname = getContext().getString(R.string.welcome_not_logged);
            logBtnText = getContext().getString(R.string.login_side);
        }

        sideNickname.setText(nickname);
        sideLogIn.setText(logBtnText);

        int isPayment = Json.Obj.getInt(app.getUserManager().getUserInfo(),"isPayment");
        boolean isVoucher = Utils.isAvailablePlay(app.getUserManager());
        String validThru = Json.Obj.getString(app.getUserManager().getUserInfo(), "validThru");
        String validType = Json.Obj.getString(app.getUserManager().getUserInfo(), "validType");

        // Voucher text priority: validThru with validType first, then a payment or playable
        // voucher, then plain login state.
        if(!TextUtils.isEmpty(validThru) && !TextUtils.isEmpty(validType)){
            String message = "";

            // Example: validThru "7" with validType "d" gives "7" + day + " " + free, inserted
            // into side_menu_voucher_using and parsed as HTML. "f" gives just free; an unknown
            // type leaves the message empty.
            switch (validType){
                case "d":
                    message += validThru + context.getString(R.string.day) + " " + context.getString(R.string.free);
                    break;
                case "m":
                    message += validThru + context.getString(R.string.months) + " " + context.getString(R.string.free);
                    break;
                case "f":
                    message += context.getString(R.string.free);
                    break;
            }
            txtVoucherDate.setText(Html.fromHtml(
                            String.format(
                                    context.getString(R.string.side_menu_voucher_using), message)));
        } else {
            if (isPayment == 0 /*앱결제 아닐경우*/ && !isVoucher) {
                // Neither paid nor holding a voucher: the text depends only on login state.
                if (app.getUserManager().isLogin()){
                    txtVoucherDate.setText(R.string.side_menu_voucher_non);
                } else {
                    txtVoucherDate.setText(R.string.side_menu_voucher_non_2);
                }
            } else {
                int month = Json.Obj.getInt(app.getUserManager().getUserInfo(), "month");

                String message;
                // Example: month 3 gives "3" + months. Month 0 gives free, and the formatted text
                // is then replaced by message_voucher_using_free.
                if (month == 0) {
                    message = getContext().getString(R.string.free);
                } else {
                    message = String.valueOf(month) + getContext().getString(R.string.months);
                }

                txtVoucherDate
                        .setText(Html.fromHtml(
                                String.format(
                                        context.getString(R.string.side_menu_voucher_using),
                                        message)));

                if (month == 0) {
                    txtVoucherDate.setText(R.string.message_voucher_using_free);
                }
            }
        }
    }

    private void closeDrawer() {
        if (closeListener != null) {
            closeListener.close();
        }
    }

    public interface OnCloseListener {
        public void close();
    }

    public interface OnCaptureListener {
        public void capture();
    }
    public interface OnCaptureDoneListener {
        public void onCaptureDone();
    }

    /**
     * Passes data as intent extras, starts the activity and then asks the listener to close the
     * drawer.
     */
    public void startActivity(Class<?> cls, Bundle data) {
        Intent intent = new Intent(context, cls);
        intent.putExtras(data);
        context.startActivity(intent);

        closeDrawer();
    }

    public void setMain() {
        this.isMain = true;
    }

    /**
     * Same as the public overload, but without extras.
     */
    private void startActivity(Class cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);

        closeDrawer();
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setOnCaptureListener(OnCaptureListener listener) {
        this.captureListener = listener;
    }

    public void setOnCaptureDoneListener(OnCaptureDoneListener listener) {
        this.captureDoneListener = listener;
    }

    @Click(R.id.sideLogIn)
    private void sideLogIn(View v) {
        // Logout order: end the session, clear the media manager's bookmarks and contents, release
        // it, close the drawer, tell MediaService to update its notification, then open login with
        // "menuview" true. A logged-out tap only opens login and leaves the drawer open.
        if (app.getUserManager().isLogin()) {
            app.getUserManager().logOut();

            MediaManager mgr = MediaManager.getInstance(context);

            mgr.clearBookmarkMap();
            mgr.clearContents();
            mgr.release();


            closeDrawer();

            Intent intent = new Intent(context, MediaService.class);
            intent.setAction(MediaConstants.ACTION.UPDATE_NOTIFICATION_ACTION);
            context.startService(intent);

            intent = new Intent(context, LoginActivity.class);
            intent.putExtra("menuview",true);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("menuview",true);
            context.startActivity(intent);
        }
    }

    @Click(R.id.smenuMain)
    private void menuGoHome(View v) {
        // Inside MainActivity it only closes the drawer. Elsewhere, CLEAR_TOP with SINGLE_TOP
        // brings an existing MainActivity forward and removes the activities above it.
        if (context instanceof MainActivity) {
            closeDrawer();
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);

            closeDrawer();
        }
    }
    @Click(R.id.smenuBtnSet)
    private void menuGoSetting(View v) {
        startActivity(SettingActivity.class);
    }

    @Click(R.id.smenuMy)
    private void menuGoMyPage(View v) {
        // Opens My Page only when the session check returns true. This needs the context to be an
        // Activity for the cast.
        if (Utils.isSessionCheckAndMoveLoginPage((Activity)context, 31)) {
            startActivity(MyPageActivity.class);
        }
    }

    @Click(R.id.smenuCategory)
    private void menuGoCategory(View v) {
        startActivity(CategoryActivity.class);
    }

    @Click(R.id.smenuIntroduction)
    private void menuGoIntroduction(View v) {
        startActivity(MDInfoActivity.class);
    }

    @Click(R.id.smenuSearch)
    private void menuGoSearch(View v) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("searchView", true);
        startActivity(CategoryActivity.class, bundle);
    }

    @Click(R.id.smenuMypage)
    private void menuGoMyPageForSidemenu(View v){ menuGoMyPage(v); }
    @Click(R.id.smenuSetting)
    private void menuGoSettingForSidemenu(View v){ menuGoSetting(v); }

    @Click(R.id.smenuUsage)
    private void menuGoUsage(View v){
        // Unlike the startActivity helpers, this does not close the drawer.
        Intent intent = new Intent(context, UseInfoActivity.class);
        context.startActivity(intent);
    }
    @Click(R.id.smenuNotice)
    private void menuGoNotice(View v){ startActivity(CenterNoticeActivity.class); }
    @Click(R.id.smenuCS)
    private void menuGoCS(View v){ startActivity(CustomCenterActivity.class); }

    @Click(R.id.smenuMobile)
    private void menuGoMobile(View v){
        Utils.gotoUrl(context,"http://www.service-home.example");
    }

    // 공유하기
    @Click(R.id.smenuSNS)
    private void menuGoSNS(View v){

        // Example: after an accepted tap at 2000 ms, a tap at 2500 is ignored and a tap at 3100
        // shares again.
        if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        Utils.shareApp(context);
    }

    @Click(R.id.smenuPost)
    private void smenuPost(View v){ startActivity(CenterPostActivity.class); }

    @Click(R.id.smenuLatestEvent)
    private void menuGoEvent(View v){
        // The event address comes from a string resource.
        Utils.gotoUrl(context,context.getString(R.string.menu_event_url));
    }

    @Click(R.id.menuCapture)
    private void menuCapture(View v){
        // Capture is handed to the host; nothing happens when no listener is set.
        if (captureListener != null) {
            captureListener.capture();
        }
    }


    private void beginSave(Bitmap bitmap) {


        Date nowDate = new Date();
        // Locale.US keeps the digits of the file name in ASCII whatever the device locale.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);

        String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        directoryPath+= "/MentalDoctor";


        File externalDir = new File(directoryPath);
        // Creates the folder and any missing parents on first use.
        if (!externalDir.exists()) {
            externalDir.mkdirs();
        }


        // The name includes the time down to the second, so two captures in the same second
        // produce the same name.
        final File file = new File(externalDir, "MentalDoctor-"+simpleDateFormat.format(nowDate) + ".png");

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value 85 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
            fos.flush();
            fos.close();

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast and the media scan are posted to the host activity's UI thread;
                    // the scan receives the new file's path.
                    AlertUtils.toastShort(context, getContext().getString(R.string.saved_now_capture));
                    Utils.requestMediaScanner(context,file.getAbsolutePath());
                }
            });
        } catch (Exception e) {
            // Failures are only logged, so the user gets no toast and no scan.
            e.printStackTrace();
        }
    }
}
