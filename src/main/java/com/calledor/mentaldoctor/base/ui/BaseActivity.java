/*
 * Shared base activity that sets up the application, media and Bluetooth singletons at creation.
 * Each time content is set, it binds annotated views through GQ and refreshes a play bar that
 * shows the current item or else the first queued one. While resumed, it listens for media-service
 * and connectivity broadcasts and starts MediaService. It also logs the user out and relaunches
 * the app when the device language has changed since the last check. Media broadcasts are turned
 * into calls on protected hooks that subclasses override, and the play bar's tag decides whether a
 * tap opens the player or the category list.
 */
package com.calledor.mentaldoctor.base.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.BaseApplication;
import com.calledor.mentaldoctor.common.bluetooth.BTSppManager;
import com.calledor.mentaldoctor.common.service.MediaConstants;
import com.calledor.mentaldoctor.common.service.MediaService;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.manager.SharedPreferenceManager;
import com.calledor.mentaldoctor.player.ui.CategoryActivity;
import com.calledor.mentaldoctor.player.ui.PlayerActivity;
import com.calledor.mentaldoctor.receiver.ConnectivityChangeReceiver;
import com.calledor.mentaldoctor.util.Json;

import java.util.Locale;

import org.json.JSONObject;

import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class BaseActivity extends AppCompatActivity {
    /**
     * View lookup helper: onContentChanged hands it the current content root, and the find, view
     * and click wrappers below delegate to it.
     */
    protected GQuery GQ = new GQuery();
    protected BaseApplication app;
    /**
     * Both managers come from getInstance in onCreate, so they are null before then.
     */
    protected MediaManager mediaManager;
    protected BTSppManager btSppManager;

    @FindId(R.id.titleText)
    protected TextView titleText;

    @FindId(R.id.titleBack)
    protected ImageButton titleBack;

    @FindId(R.id.titleRightItemContainer)
    protected View titleRightItemContainer;

    @FindId(R.id.titleClose)
    protected ImageButton titleClose;

    @FindId(R.id.containerPlayBar)
    protected FrameLayout containerPlayBar;

    @FindId(R.id.txtPlayBar)
    protected TextView txtPlayBar;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so broadcasts only
     * reach the activity while it is in the foreground.
     */
    private MediaReceiver mediaReceiver;
    private ConnectivityChangeReceiver connectivityChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resource ids turn off the animation for the transition into this activity.
        overridePendingTransition(0,0);
        app         = (BaseApplication) getApplication();
        mediaReceiver   = new MediaReceiver();
        mediaManager    = MediaManager.getInstance(this);
        btSppManager    = BTSppManager.getInstance(this);
        // Receivers are only created here; registering them waits for onResume.
        connectivityChangeReceiver  = new ConnectivityChangeReceiver();

        Log.v("BaseActivity","============== Create Activity ==============");
        Log.v("BaseActivity",getLocalClassName());
        Log.v("BaseActivity","=============================================");
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The framework calls this after each setContentView, so bindings are applied to the new
        // content root before invalidatePlayBar reads txtPlayBar.
        GQ.apply(this, this, findViewById(android.R.id.content));
        invalidatePlayBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These ten player, device and alert actions are the ones MediaReceiver dispatches; an
        // action left out of this filter never reaches its hook.
        IntentFilter itf = new IntentFilter();
        itf.addAction(MediaConstants.PLAYER.PLAYING_ACTION);
        itf.addAction(MediaConstants.PLAYER.PAUSE_ACTION);
        itf.addAction(MediaConstants.PLAYER.COMPLETE_ACTION);
        itf.addAction(MediaConstants.PLAYER.CHANGE_CONTENTS_ACTION);
        itf.addAction(MediaConstants.PLAYER.CHANGE_PROGRESS_ACTION);
        itf.addAction(MediaConstants.DEVICE.REQUEST_PRESS_PLAY);
        itf.addAction(MediaConstants.PLAYER.CHANGE_MAIN_CONTENTS_ACTION);
        itf.addAction(MediaConstants.DEVICE.CHECK_MENU_STATE);
        itf.addAction(MediaConstants.PLAYER.EXIT_ACTION);
        itf.addAction(MediaConstants.ACTION.NEED_ALERT);

        // Network and Wi-Fi supplicant changes go to ConnectivityChangeReceiver rather than
        // MediaReceiver.
        IntentFilter itf2 = new IntentFilter();
        itf2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        itf2.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);

        registerReceiver(mediaReceiver,itf);
        registerReceiver(connectivityChangeReceiver,itf2);

        invalidatePlayBar();
        // The service is started on every resume, before the locale check, so a detected language
        // change stops the service that was just started.
        startMediaService();

        // 언어 변경 확인
        checkLocaleChanged();
    }

    /**
     * Compares the language saved at the last check with Locale.getDefault().getLanguage(). For
     * example, a saved "ko" and a current "en" differ, so the new value is saved, the user is
     * logged out, media state is cleared, MediaService is stopped and the launcher activity is
     * relaunched.
     */
    private void checkLocaleChanged(){
        SharedPreferenceManager pref = new SharedPreferenceManager(this);

        String localePref = pref.getLastLocale();
        String localeCurrent = Locale.getDefault().getLanguage();
        if(!localePref.equals(localeCurrent)){
            // The new language is saved before anything else, so the relaunched activity's
            // onResume sees a match and does not repeat the restart.
            pref.setLastLocale(localeCurrent);

            // User Logout
            BaseApplication app = (BaseApplication)getApplicationContext();
            app.getUserManager().logOut();
            // 로그아웃될 경우 플레이 리스트 비우기
            MediaManager mediaManager = MediaManager.getInstance(this);
            // Bookmarks, queued contents and the player are cleared and released before
            // MediaService is stopped below.
            mediaManager.clearBookmarkMap();
            mediaManager.clearContents();
            mediaManager.release();
            // 연결된 미디어서비스 종료
            Intent serviceIntent = new Intent(this,MediaService.class);
            stopService(serviceIntent);

            // Activity 재시작
            Intent intent = getPackageManager().getLaunchIntentForPackage( getPackageName() );
            // CLEAR_TASK together with NEW_TASK discards the whole current task, including this
            // activity, so the launcher activity starts alone in a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mediaReceiver is assigned in onCreate, so in a normal lifecycle this test passes and
        // both receivers registered in onResume are unregistered together.
        if(mediaReceiver != null){
            unregisterReceiver(mediaReceiver);
            unregisterReceiver(connectivityChangeReceiver);
        }
    }

    /**
     * 상태바 색상 변경
     */
    public void setStatusBarColor(){
        setStatusBarColor(getWindow(),R.color.statusBar);
    }

    public void setStatusBarColor(Window w){
        setStatusBarColor(w,R.color.statusBar);
    }

    /**
     * Does nothing below API 21. From 21 on, system bar backgrounds must be drawn and translucent
     * status cleared for setStatusBarColor to take effect; the color argument is a resource id
     * resolved through ContextCompat.
     */
    public void setStatusBarColor(Window w,@ColorRes int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(ContextCompat.getColor(this,color));
        }
    }

    protected Context getContext() {
        return this;
    }

    /**
     * Shows the current contents, or else the first playlist item, as the name followed by "
     * (category) " when the category is non-empty. For example, name "A", category "B" and isFree
     * "Y" give "A (B) " with tag 2, while any other isFree value gives tag 1; clickPlayBar reads
     * this tag later.
     */
    @SuppressLint("SetTextI18n")
    private void invalidatePlayBar(){
        // This layout has no play bar, so there is nothing to refresh.
        if(txtPlayBar == null) return;
        JSONObject currentJsonObject = mediaManager.getCurrentContents();
        if(currentJsonObject != null){
            String category = Json.Obj.getString(currentJsonObject,"categoryName");
            boolean isFree  = Json.Obj.getString(currentJsonObject,"isFree").equals("Y");
            if(!category.isEmpty()) category = " (" + category + ") ";

            txtPlayBar.setText(Json.Obj.getString(currentJsonObject,"contentsName") + category);
            txtPlayBar.setTag(isFree ? 2 : 1);
        }
        else {
            // The placeholder text is set first and overwritten if the playlist has a first item;
            // this branch does not touch the tag, so it keeps whatever an earlier call set.
            txtPlayBar.setText(R.string.base_activity_not_available_content);
            if(!mediaManager.getPlayList().isEmpty()){
                JSONObject playListJsonObject = mediaManager.getPlayList().get(0);
                if(playListJsonObject != null){
                    String category = Json.Obj.getString(playListJsonObject,"categoryName");
                    boolean isFree  = Json.Obj.getString(playListJsonObject,"isFree").equals("Y");
                    if(!category.isEmpty()) category = " (" + category + ") ";

                    txtPlayBar.setText(Json.Obj.getString(playListJsonObject,"contentsName") + category);
                    txtPlayBar.setTag(isFree ? 2 : 1);
                }
                else txtPlayBar.setText(R.string.base_activity_not_available_content);
            }
            else txtPlayBar.setText(R.string.base_activity_not_available_content);
        }
    }

    protected void movePlayerActivity(Context context){
        Intent intentPlay = new Intent(context,PlayerActivity.class);
        startActivity(intentPlay);
    }

    protected void setTitle(String text){
        if(titleText != null && !titleText.getText().equals(text))
            titleText.setText(text);
    }

    protected void setTitleSelected(boolean flag){
        if(titleText != null && titleText.isSelected() != flag)
            titleText.setSelected(flag);
    }

    /**
     * true shows back and the right-side items and hides close; false does the reverse. INVISIBLE
     * keeps the hidden views' space in the header.
     */
    protected void toggleTitleBack(boolean keepBackButton){
        titleBack.setVisibility(keepBackButton ? View.VISIBLE : View.INVISIBLE);
        titleClose.setVisibility(keepBackButton ? View.INVISIBLE : View.VISIBLE);
        titleRightItemContainer.setVisibility(keepBackButton ? View.VISIBLE : View.INVISIBLE);
    }

    protected void togglePlayBarVisiblity(boolean isVisibled){
        if(containerPlayBar != null){
            // GONE rather than INVISIBLE, so a hidden play bar takes up no space.
            containerPlayBar.setVisibility(isVisibled ? View.VISIBLE : View.GONE);
        }
    }

    private void showPressPlayButton(){
        Toast.makeText(app.getApplicationContext(), R.string.base_activity_press_play_button, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back and close both route to clickClose, so a subclass changes both by overriding that one
     * method.
     */
    @Click(R.id.titleBack)
    private void titleBack(android.view.View view) {
        clickClose();
    }

    @Click(R.id.titleClose)
    private void titleClose(android.view.View view){
        clickClose();
    }

    /**
     * Default header close help
     */
    protected void clickClose(){
        // Defaults to the system back behaviour.
        onBackPressed();
    }

    /**
     * Uses the tag set by invalidatePlayBar: 2 means free, and 1 or 2 means an item is shown.
     * Placeholder text, no tag while stopped, or paid content while logged out opens the category
     * list; otherwise the player opens.
     */
    @Click(R.id.containerPlayBar)
    private void clickPlayBar(android.view.View view) {
        if(txtPlayBar == null) return;

        // This class only sets the tag to Integer 1 or 2, so the int cast holds; a null tag means
        // no item has been shown yet.
        boolean isFree = txtPlayBar.getTag() != null && ((int)txtPlayBar.getTag()) == 2;
        boolean isPlayOrPause = (txtPlayBar.getTag() != null && (((int)txtPlayBar.getTag()) == 1 || ((int)txtPlayBar.getTag()) == 2));

        if(txtPlayBar.getText().toString().equals(getString(R.string.base_activity_not_available_content)))
            goToCategoryActivity();
        else if(!mediaManager.isPlaying() && !isPlayOrPause) goToCategoryActivity();             // 완전정지 되었으면 카테고리로
        else if(!app.getUserManager().isLogin() && !isFree) goToCategoryActivity();         // 유료컨텐츠이면서 비로그인 상태시 카테고리로
        else if (!mediaManager.isPlaying() && !isPlayOrPause) {
            if(!mediaManager.getPlayList().isEmpty()) {
                mediaManager.playContents();
                movePlayerActivity(this);
            }
            else goToCategoryActivity();
        }      // 리스트 없으면 카테고리로
        else {
            // When nothing is playing and the position is still 0, playContents(false) runs before
            // the player screen opens; at a later position the player opens without starting
            // playback.
            if(!mediaManager.isPlaying() && mediaManager.getCurrentPosition() == 0) mediaManager.playContents(false);
            movePlayerActivity(this);
        }
    }

    private void goToCategoryActivity(){
        Intent intentCategory = new Intent(this,CategoryActivity.class);
        // SINGLE_TOP reuses a CategoryActivity already at the top of the task instead of stacking
        // another one.
        intentCategory.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intentCategory);
    }

    /**
     * The lookup is forwarded to GQ; T is inferred from the assignment, so a wrong target type
     * fails with ClassCastException at the caller.
     */
    protected <T> T find(int id) {
        return GQ.find(id);
    }

    protected <T> T find(int id, View v) {
        return GQ.find(id, v);
    }

    protected View view(int id) {
        return GQ.view(id);
    }

    protected View view(int id, View v) {
        return GQ.view(id, v);
    }

    protected void click(int... ids) {
        GQ.click(ids);
    }

    protected void click(int id, String handlerName) {
        GQ.click(id, handlerName);
    }

    protected void makePicture(String name){

    }

    public void startActivity(Class<?> cls) {
        Intent i = new Intent(this, cls);
        startActivity(i);
    }

    /**
     * Builds an explicit intent to cls and copies the bundle's entries into its extras.
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent i = new Intent(this, cls);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * The result arrives in onActivityResult with the given requestCode.
     */
    public void startActivityForResult(Class<?> cls, int requestCode) {
        Intent i = new Intent(this, cls);
        startActivityForResult(i, requestCode);
    }

    public void startActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
        Intent i = new Intent(this, cls);
        i.putExtras(bundle);
        startActivityForResult(i, requestCode);
    }

    /**
     * MediaService start. 기본적으로 서비스의 동작과 상호작용을 원하는경우 반드시 서비스를 실행해야함
     */
    protected void startMediaService(){
        startMediaService(MediaConstants.ACTION.NONE_ACTION);
    }

    /**
     * Sets the action on the intent that MediaService receives. On API 26 and later it must be
     * started as a foreground service, which obliges the service to call startForeground soon
     * after.
     */
    protected void startMediaService(String action){
        Intent intent = new Intent(this, MediaService.class);
        intent.setAction(action);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(intent);
        else startService(intent);
    }

    /**
     * Hooks for subclasses; MediaReceiver calls them with the broadcast's extras while the
     * activity is resumed.
     */
    protected void onNeedAlert(String message){}
    protected void onMediaPlayingAction(String contentsNumber,int duration,int position){}
    protected void onMediaPauseAction(String contentsNumber,int duration,int position){}
    protected void onMediaChangeProgressAction(String contentsNumber,int duration,int position){}
    protected void onMediaCompleteAction(String contentsNumber,int duration,int position){}
    /**
     * The only hook with a default body: it refreshes the play bar, so an override should call
     * super to keep the bar current.
     */
    protected void onMediaChangeContentsAction(String contentsNumber,int duration,int position){
        invalidatePlayBar();
    }
    protected void onMediaMainContentsChangeAction(String contentsNumber,int duration,int position){}
    protected void onMediaExitAction(){}
    protected void onDeviceMenuState (){}

    /**
     * Unpacks the extras, turning missing ints into 0 and a null or empty message into an empty
     * string, then calls the hook matching the action; unmatched actions are ignored.
     */
    private class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            String action            = intent.getAction();
            String contentsNumber    = intent.getStringExtra("contentsNumber");
            int duration             = intent.getIntExtra("duration",0);
            String message           = intent.getStringExtra("message");
            if(TextUtils.isEmpty(message)) message = "";
            int position             = intent.getIntExtra("position",0);

            if(MediaConstants.PLAYER.PLAYING_ACTION.equals(action)){
                onMediaPlayingAction(contentsNumber,duration,position);
            }
            else if (MediaConstants.PLAYER.PAUSE_ACTION.equals(action)) {
                onMediaPauseAction(contentsNumber, duration, position);
            }
            else if (MediaConstants.PLAYER.CHANGE_PROGRESS_ACTION.equals(action)) {
                onMediaChangeProgressAction(contentsNumber, duration, position);
            }
            else if (MediaConstants.PLAYER.COMPLETE_ACTION.equals(action)) {
                onMediaCompleteAction(contentsNumber, duration, position);
            }
            else if (MediaConstants.PLAYER.CHANGE_CONTENTS_ACTION.equals(action)) {
                onMediaChangeContentsAction(contentsNumber, duration, position);
            }
            else if(MediaConstants.DEVICE.REQUEST_PRESS_PLAY.equals(action)) {
                // Press play button
                showPressPlayButton();
                // Resets the service's static request flag once the toast is shown, so the request
                // counts as handled.
                MediaService.isRequestPressPlayButton = false;
            }
            else if(MediaConstants.PLAYER.EXIT_ACTION.equals(action)){
                onMediaExitAction();
            }
            else if(MediaConstants.PLAYER.CHANGE_MAIN_CONTENTS_ACTION.equals(action)){
                onMediaMainContentsChangeAction(contentsNumber, duration, position);
            }
            else if(MediaConstants.DEVICE.CHECK_MENU_STATE.equals(action)){
                onDeviceMenuState();
            }
            else if(MediaConstants.ACTION.NEED_ALERT.equals(action)){
                onNeedAlert(message);
            }
        }
    }
}
