/*
 * Drives the audio player screen: it mirrors the state of the inherited media manager into the
 * seek bar, time labels, play, repeat and bookmark buttons, and turns button presses into media
 * service actions or manager calls. Media callbacks from the base class and onResume all funnel
 * into updateContents, which first redraws the page and type labels from PlayerInfoSingleton and
 * then, when sub contents exist, recomputes them and stores them back before updatePlayer
 * refreshes the playback widgets. A phrase fetched from the server appears in an extra text view
 * that a Handler hides after 60 seconds, and its shown state is kept in preferences. The volume
 * buttons live in a popup with a full-screen overlay behind it, and the two section buttons share
 * a one-second click debounce.
 */
package com.calledor.mentaldoctor.player.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.center.ui.CenterInformationActivity;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.common.service.MediaConstants;
import com.calledor.mentaldoctor.dialog.ui.PlayerSettingDialog;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.PlayerInfoSingleton;
import com.calledor.mentaldoctor.util.StackManager;
import com.calledor.mentaldoctor.util.Utils;
import com.calledor.mentaldoctor.widget.GImageView;

import java.util.Locale;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class PlayerActivity extends BaseSlideActivity {

    /**
     * Overlay made visible while the volume popup is open; clicking it, or closeOverlayItem,
     * dismisses the popup and hides it again.
     */
    @FindId(R.id.containerDummy) private FrameLayout containerDummy;

    @FindId(R.id.txtType) private TextView txtType;
    @FindId(R.id.txtPage) private TextView txtPage;

    @FindId(R.id.imgAlbum) private GImageView imgAlbum;
    @FindId(R.id.sbPlayTime) private SeekBar sbPlayTime;
    @FindId(R.id.txtAdditionalText) private TextView txtAdditionalText;
    @FindId(R.id.imgShowAdditionalText) private ImageView imgShowAdditionalText;

    @FindId(R.id.txtCurrentPlayTime) private TextView txtCurrentPlayTime;
    @FindId(R.id.txtTotalPlayTime) private TextView txtTotalPlayTime;

    @FindId(R.id.btnGoPrev) private ImageButton btnGoPrev;
    @FindId(R.id.btnTogglePlay) private ImageButton btnTogglePlay;
    @FindId(R.id.btnGoNext) private ImageButton btnGoNext;

    @FindId(R.id.btnReplay) private ImageButton btnReplay;
    @FindId(R.id.btnPlayList) private ImageButton btnPlayList;
    @FindId(R.id.btnVolume) private ImageButton btnVolume;
    @FindId(R.id.btnBookmark) private ImageButton btnBookmark;

    /**
     * Built once in initPopupMenu from onCreate, so the click handlers that use it can assume it
     * exists.
     */
    private PopupWindow popupVolumeMenu;
    private AudioManager audioManager;


    /**
     * Copies of the page and type labels, reloaded from PlayerInfoSingleton on every
     * updateContents so the labels keep their last values when no sub contents are loaded.
     */
    private String lastType = "", lastPage = "";
    private boolean lastVisiblePage = false;



    /**
     * Shared by clickPrevSection and clickFollowSection, so a press on either button blocks both
     * for mLastAdvise milliseconds.
     */
    private long mLastClickTime = 0;
    private long mLastAdvise = 1000;

    /**
     * Created when the activity is constructed, so it posts to that thread's looper; restartPhrase
     * and onPause clear all of its pending callbacks at once.
     */
    private Handler handler = new Handler();

    /**
     * Set when the media exit callback arrives and cleared by the next play press, which first
     * calls completionNoneAction.
     */
    private boolean isExitActionExposed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        StackManager stackManager = new StackManager();
        stackManager.addActivity(this);

        // Makes the hardware volume keys adjust the music stream while this screen is in front,
        // the same stream the popup buttons change.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setStatusBarColor(getWindow(), R.color.player_statusBar);

        sbPlayTime.setPadding(0, 0, 0, 0);
        sbPlayTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags by the user seek; updatePlayer calls setProgress on every refresh,
                // and without this check each redraw would send a seek back to the manager.
                if (fromUser) {
                    Log.v("mentaldoctor", "progress : " + progress);
                    mediaManager.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        initPopupMenu();

        // The phrase is requested once per creation; a failed request leaves the text view with
        // whatever it already shows.
        getPhrase();

        // onResume also calls updateContents unconditionally right after this, so this call only
        // refreshes earlier when contents are already loaded.
        if (mediaManager.getCurrentContents() != null) {
            updateContents();
        }
    }


    /**
     * 메세지 60초 뒤에 숨기는 메소드
     */
    private void restartPhrase(){
        // Drops any pending hide before posting a new one, so each call restarts the full
        // 60-second countdown rather than stacking timers.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears the saved preference as well as the views, so onResume will not reopen
                // the phrase after it timed out; any exception in the hide is swallowed.
                try {
                    app.getPrefManager().setLastStateOfAdditionalText(false);
                    imgShowAdditionalText.setSelected(false);
                    txtAdditionalText.setVisibility(View.GONE);
                } catch (Exception e) { }
            }
        } , 60000);
    }

    /**
     * 동작 멈출때 Handler 메소드 끄기
     */
    @Override
    protected void onPause() {
        super.onPause();
        // A hide still pending at pause is dropped; because the preference then stays true,
        // onResume calls showPhrase and a fresh 60-second countdown begins.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 새로운 메세지를 서버를 통해 받아오는 메소드
     */
    private void getPhrase(){

        // This local GHHandler is a network callback and is unrelated to the Handler field it
        // shadows.
        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean fail(GBean client, String error) {
                return null;
            }

            @Override
            public GBean result(GBean client, JSONObject entity, int code, String message, JSONObject body) {

                Log.d("responseData", body.toString());

                // Only a success code replaces the text; other codes and fail both return null
                // without touching the view.
                if (code == Constants.RETURN_SUCCESS){
                    String phrase = Json.Obj.getString(entity, "phrase");
                    txtAdditionalText.setText(phrase);
                }

                return null;
            }
        };

        GHClient client = Api.getPhrase(this, handler);
        GExecutor.getInstance().execute(client);

    }

    @Override
    protected void closeOverlayItem() {

        // Hook from the base activity for closing overlays; it hides the dummy overlay together
        // with the popup so no invisible layer keeps catching touches.
        if (popupVolumeMenu.isShowing()) {
            popupVolumeMenu.dismiss();
            containerDummy.setVisibility(View.GONE);
        }
    }

    //볼륨 팝업 처리
    private void initPopupMenu() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View viewVolumeControl = inflater.inflate(R.layout.dialog_player_volume_control, null);

        ImageButton btnVolumeUp = (ImageButton) viewVolumeControl.findViewById(R.id.btnVolumeUp);
        ImageButton btnVolumeDown = (ImageButton) viewVolumeControl.findViewById(R.id.btnVolumeDown);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press moves the music stream by one step, and FLAG_SHOW_UI also brings up
                // the system volume indicator.
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
            }
        });

        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI);
            }
        });

        // Popup is 52 by 113 dp, converted to pixels for this screen's density; an animation style
        // of -1 selects the platform default animation.
        popupVolumeMenu = new PopupWindow(viewVolumeControl, (int) Utils.dipToPixel(this, 52), (int) Utils.dipToPixel(this, 113));
        popupVolumeMenu.setAnimationStyle(-1);
    }

    /**
     * 메세지를 등장 시키는 메소드
     */
    private void showPhrase(){
        // Saves the shown state before updating the views so it survives into onResume, then
        // starts the 60-second auto-hide.
        app.getPrefManager().setLastStateOfAdditionalText(true);
        imgShowAdditionalText.setSelected(true);
        txtAdditionalText.setVisibility(View.VISIBLE);
        restartPhrase();
    }

    @Override
    public void onBackPressed() {
        Intent intentMain = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP an existing MainActivity in the task is reused and the
        // activities above it are finished, instead of a new copy being stacked.
        intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intentMain);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JSONObject contents = mediaManager.getCurrentContents();
        if (contents != null) {
            setTitle(Json.Obj.getString(contents, "contentsName"));
            setTitleSelected(true);
        }

        // Runs even with no current contents; updateContents then still restores the page and type
        // labels from PlayerInfoSingleton.
        updateContents();
        // Reopens the phrase only if it was showing when the screen was left, restarting its
        // timer.
        if(app.getPrefManager().getLastStateOfAdditionalText()){
            showPhrase();
        }
    }

    @Override
    protected void onDeviceMenuState() {
        super.onDeviceMenuState();
        AlertUtils.showAlert(this, getString(R.string.base_activity_press_play_button), null);
    }

    @Override
    protected void onMediaPlayingAction(String intentAction, int duration, int currentDuration) {
        // Every media state callback below hands off to the base class first and then redraws the
        // whole screen through updateContents.
        super.onMediaPlayingAction(intentAction, duration, currentDuration);
        updateContents();
    }

    @Override
    protected void onMediaPauseAction(String intentAction, int duration, int currentDuration) {
        super.onMediaPauseAction(intentAction, duration, currentDuration);
        updateContents();
    }

    @Override
    protected void onMediaChangeProgressAction(String intentAction, int duration, int currentDuration) {
        super.onMediaChangeProgressAction(intentAction, duration, currentDuration);
        updateContents();
    }

    @Override
    protected void onMediaCompleteAction(String intentAction, int duration, int currentDuration) {
        super.onMediaCompleteAction(intentAction, duration, currentDuration);
        updateContents();
    }

    @Override
    protected void onMediaExitAction() {
        super.onMediaExitAction();
        // The seek bar and elapsed time are zeroed here, but updateContents can overwrite them
        // from the manager if sub contents are still present.
        isExitActionExposed = true;
        sbPlayTime.setProgress(0);
        txtCurrentPlayTime.setText("00:00");
        updateContents();
    }

    @Override
    protected void onMediaChangeContentsAction(String intentAction, int duration, int currentDuration) {
        super.onMediaChangeContentsAction(intentAction, duration, currentDuration);

        // updateContents reads the sub play list size whenever sub contents are present, so this
        // refresh waits until a list is loaded.
        if (mediaManager.getSubPlayList() != null) {
            updateContents();
        }
    }

    @Override
    protected void onMediaMainContentsChangeAction(String intentAction, int duration, int currentDuration) {
        super.onMediaMainContentsChangeAction(intentAction, duration, currentDuration);
        JSONObject contents = mediaManager.getCurrentContents();
        if (contents != null) {
            setTitle(Json.Obj.getString(contents, "contentsName"));
            setTitleSelected(true);
        }
        updateContents();
    }

    @Override
    protected void onNeedAlert(String message) {
        super.onNeedAlert(message);
        AlertUtils.showAlert(this, message, null);
        if (mediaManager.getCurrentContents() != null) {
            updateContents();
        }
    }

    @Click(R.id.btnPrevSection)
    private void clickPrevSection(View view) {

        // Debounce: presses within 1000 ms of the last accepted press on either section button are
        // ignored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Converts the zero-based play index to a 1-based position, clamped to at least 1; an
        // index of 0 or -1 both give 1, which shows the first-section toast instead of skipping
        // back.
        int index = Math.max(mediaManager.getCurrentPlayIndex()+1, 1);
        if (index == 1) {
            Toast.makeText(this, R.string.prev_section_block, Toast.LENGTH_SHORT).show();
        } else {
            mediaManager.skipToPlayPrevSection();
        }
    }

    @Click(R.id.btnFollowSection)
    private void clickFollowSection(View view) {

        if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Uses the same 1-based position as clickPrevSection. Going forward is blocked when the
        // position reaches the sub play list size, e.g. index 4 of 5 gives 5 and shows the toast;
        // no list is loaded until the server answers the first start request, and that counts as 0.
        int index = Math.max(mediaManager.getCurrentPlayIndex()+1, 1);
        int size = mediaManager.getSubPlayList() == null ? 0 : mediaManager.getSubPlayList().size();

        if (index >= size) {
            Toast.makeText(this, R.string.next_section_block, Toast.LENGTH_SHORT).show();
        } else {
            mediaManager.skipToPlayFollowSection();
        }

    }

    @Click(R.id.containerDummy)
    private void containerDummy(View view) {
        if (popupVolumeMenu.isShowing()) {
            popupVolumeMenu.dismiss();
            containerDummy.setVisibility(View.GONE);
        }
    }

    @Click(R.id.btnBookmark)
    private void toggleBookmark(View view) {
        if (app.getUserManager().isLogin()) {
            final JSONObject contents = mediaManager.getCurrentContents();
            // The bookmark state logged here is the local one held by the manager, read before the
            // server request.
            final String contentsNumber = Json.Obj.getString(contents, "contentsNumber");
            Log.d("toggleBookmark", "now status: "+ mediaManager.isBookmarkContents(contentsNumber));
            if (contents != null) {

                GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {

                    @Override
                    public GBean fail(GBean client, String error) {
                        return null;
                    }

                    @Override
                    public GBean result(GBean client, JSONObject entity, int code, String message, JSONObject body) {
                        // A response code of 1 means the content is now bookmarked; every other
                        // code is treated as removed, and that result is written to the manager
                        // before the button icon is redrawn.
                        final boolean status = (code == 1);
                        if (status) {
                            Toast.makeText(PlayerActivity.this, R.string.added_bookmark_list, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PlayerActivity.this, R.string.removed_bookmark_list, Toast.LENGTH_SHORT).show();
                        }


                        mediaManager.updateBookmark(contentsNumber, status);
                        updateContents();
                        Log.d("toggleBookmark", "changed status: "+ mediaManager.isBookmarkContents(contentsNumber));
                        return null;
                    }
                };

                GHClient client = Api.setBookmark(getContext(), contentsNumber, app.getUserManager().getUserNumber(), handler);
                client.addProgress();
                GExecutor.getInstance().execute(client);
            }
        }
    }

    @Click(R.id.btnPlayerComment)
    private void goComment(View view) {
        // Proceeds only when the session check passes; the contents number is passed so the
        // comment list opens for the current contents.
        if (Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
            final JSONObject contents = mediaManager.getCurrentContents();
            if (contents != null) {
                final String contentsNumber = Json.Obj.getString(contents, "contentsNumber");
                final Bundle bundle = new Bundle();
                bundle.putString("contentsNumber", contentsNumber);
                startActivity(PlayerCommentListActivity.class, bundle);
            }
        }
    }

    @Click(R.id.imgShowAdditionalText)
    private void clickShowAdditionalText(View view){
        // Flips the selected state, saves it and matches visibility; only a show restarts the hide
        // timer, while a pending timer after a hide would just hide it again.
        view.setSelected(!view.isSelected());
        app.getPrefManager().setLastStateOfAdditionalText(view.isSelected());
        txtAdditionalText.setVisibility(((view.isSelected()) ? View.VISIBLE : View.GONE));
        if(view.isSelected()){
            restartPhrase();
        }
    }

    @Click(R.id.btnPlayerSetting)
    private void goSetting(View view) {
        final PlayerSettingDialog dialog = new PlayerSettingDialog(this);
        dialog.show();
    }

    @Click(R.id.btnPlayerInformation)
    private void goInformation(View view) {
        startActivity(CenterInformationActivity.class);
    }

    @Click(R.id.btnReplay)
    private void doReplay(View view) {
        if (app.getUserManager().isLogin()) {
            // Moves to the next repeat mode chosen by the manager and redraws only the repeat
            // icon; users who are not logged in cannot change it.
            mediaManager.setPlayerShuffle(mediaManager.getNextPlayerShuffle());
            updatePlayerShuffle();
        }
    }

    @Click(R.id.btnPlayList)
    private void goPlayList(View view) {
        startActivity(PlayerPlayListActivity.class);
    }

    @Click(R.id.btnGoPrev)
    private void playPrevious(View view) {
        if (app.getUserManager().isLogin()) {
            // The phrase is shown on every press by a logged-in user, even when isAvailablePlay is
            // false and no action reaches the media service.
            showPhrase();
            if (mediaManager.isAvailablePlay()) {
                startMediaService(MediaConstants.ACTION.PREV_ACTION);
            }
        }
    }

    @Click(R.id.btnGoNext)
    private void playNext(View view) {
        if (app.getUserManager().isLogin()) {
            showPhrase();
            if (mediaManager.isAvailablePlay()) {
                startMediaService(MediaConstants.ACTION.NEXT_ACTION);
            }
        }
    }

    @Click(R.id.btnTogglePlay)
    private void togglePlay(View view) {
        // After an exit event, the manager's completionNoneAction runs once before the play
        // request is handled.
        if(isExitActionExposed){
            isExitActionExposed = false;
            mediaManager.completionNoneAction();
        }

        if (mediaManager.getCurrentContents() != null) {
            // Contents count as free only when isFree is exactly "Y"; Utils.isAvailablePlay
            // combines that with the user's state, and failing it gives the paid-content alert
            // rather than the press-play alert.
            boolean isFreeContents = Json.Obj.getString(mediaManager.getCurrentContents(), "isFree").equals("Y");
            boolean available = Utils.isAvailablePlay(app.getUserManager(), isFreeContents);
            if (available) {
                if (mediaManager.isAvailablePlay()) {
                    startMediaService(MediaConstants.ACTION.PLAY_ACTION);
                } else {
                    AlertUtils.showAlert(this, getString(R.string.base_activity_press_play_button), null);
                }
            } else {
                AlertUtils.showAlert(this, getString(R.string.media_manager_not_available_paid), null);
            }
        }
    }

    @Click(R.id.btnVolume)
    private void adjustVolume(View view) {
        // Opening shows the overlay first so taps outside the popup land on containerDummy; the
        // popup hangs under the volume button, lifted by 5 dp.
        if (popupVolumeMenu != null) {
            if (popupVolumeMenu.isShowing()) {
                popupVolumeMenu.dismiss();
            } else {
                containerDummy.setVisibility(View.VISIBLE);
                popupVolumeMenu.showAsDropDown(btnVolume, 0, (int) Utils.dipToPixel(PlayerActivity.this, -5));
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateContents() {
        // Sub contents drive the page, type and playback widgets, and the main contents drive
        // bookmark, album art and title; either one alone is enough to refresh.
        JSONObject content = mediaManager.getCurrentSubContents();
        JSONObject objContents = mediaManager.getCurrentContents();

        lastPage = PlayerInfoSingleton.getInstance().getLastPage();
        lastVisiblePage = PlayerInfoSingleton.getInstance().isLastVisiblePage();
        lastType = PlayerInfoSingleton.getInstance().getLastType();
        txtPage.setText(lastPage);
        txtPage.setVisibility(lastVisiblePage ? View.VISIBLE : View.INVISIBLE);
        txtType.setText(lastType);

        if (content != null || objContents != null) {
            if (content != null) {
                int size = mediaManager.getSubPlayList().size();
                // For example, play index 2 in a list of 5 gives the label "(3/5)"; the page label
                // stays invisible when the list is empty.
                int index = Math.max(mediaManager.getCurrentPlayIndex()+1, 1);
                final int playType = Json.Obj.getInt(content, "playType");

                lastPage = "("+index+"/"+size+")";
                lastVisiblePage = (size > 0);
                // A playType of 2 picks the player_eye label; any other value picks player_nar.
                lastType = (playType == 2) ? getString(R.string.player_eye) : getString(R.string.player_nar);

                txtPage.setText(lastPage);
                txtPage.setVisibility(lastVisiblePage ? View.VISIBLE : View.INVISIBLE);
                txtType.setText(lastType);

                // Saving the computed labels lets later calls, and screens with no sub contents,
                // restore the same text from PlayerInfoSingleton.
                PlayerInfoSingleton.getInstance().setData(lastType, lastVisiblePage, lastPage);
            }

            if (objContents != null) {
                final String contentsNumber = Json.Obj.getString(objContents, "contentsNumber");
                final boolean bookmark = mediaManager.isBookmarkContents(contentsNumber);
                // The icon reflects the manager's local bookmark state, which toggleBookmark
                // updates after each server reply.
                btnBookmark.setImageResource((bookmark) ? R.drawable.ic_bookmark_blue : R.drawable.ic_bookmark_off);

                String contentsImg = Json.Obj.getString(objContents, "contentsImg");
                imgAlbum.setImageURL(ServerConstants.getServerFilePath(contentsImg));

                setTitle(Json.Obj.getString(objContents, "contentsName"));
                setTitleSelected(true);
            }
            updatePlayer();
        }
    }

    private void updatePlayer() {
        JSONObject contents = mediaManager.getCurrentSubContents();
        if (contents != null) {
            // Max and progress come straight from the manager, so the seek bar works in the same
            // units that seekTo receives.
            sbPlayTime.setMax(mediaManager.getTotalDuration());
            sbPlayTime.setProgress(mediaManager.getCurrentPosition());
            btnTogglePlay.setSelected(mediaManager.isPlaying());
            txtCurrentPlayTime.setText(stringFromSeconds(mediaManager.getCurrentPosition()));
            txtTotalPlayTime.setText(stringFromSeconds(mediaManager.getTotalDuration()));
        } else {
            // With no sub contents the play button always shows the not-playing state, while the
            // repeat icon is still refreshed below.
            btnTogglePlay.setSelected(false);
        }

        updatePlayerShuffle();
    }

    private void updatePlayerShuffle() {
        int playerShuffle = mediaManager.getCurrentPlayerShuffle();
        // Each of the three repeat modes has its own icon; any other value leaves the current icon
        // unchanged.
        switch (playerShuffle) {
            case MediaConstants.SHUFFLE.NONE:
                btnReplay.setImageResource(R.drawable.ic_play_none);
                break;
            case MediaConstants.SHUFFLE.ALL:
                btnReplay.setImageResource(R.drawable.ic_all_play);
                break;
            case MediaConstants.SHUFFLE.ONE:
                btnReplay.setImageResource(R.drawable.ic_one_play);
                break;
        }
    }

    private String stringFromSeconds(int totalTime) {
        // Input is treated as milliseconds and whole seconds are kept, so 125000 gives 125 seconds
        // and the text "02:05"; minutes are not wrapped into hours, so 3723000 gives "62:03".
        totalTime /= 1000;

        final int minute = totalTime / 60;
        final int second = totalTime % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

}
