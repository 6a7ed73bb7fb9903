/*
 * Streams a queue of JSON-described audio items from the server through one Android MediaPlayer
 * and reports progress to the rest of the app. Items are appended to playList and deduplicated by
 * their contentsNumber through playIdMap, and currentContents marks the item the player is loaded
 * with. Each track change runs release, create, set currentContents, then play. release clears the
 * current item and stops the timer, create builds a fresh player and restarts the one-second
 * progress timer, and play starts asynchronous preparation whose onPrepared callback begins
 * output. State changes go out as broadcasts carrying contentsNumber, duration and position, plus
 * actions sent to MediaService for its notification.
 */
package com.calledor.mentaldoctor.manager;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.calledor.mentaldoctor.base.BaseApplication;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.common.bluetooth.BTSppManager;
import com.calledor.mentaldoctor.common.service.MediaConstants;
import com.calledor.mentaldoctor.common.service.MediaService;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.util.Json;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import ra.genius.net.GExecutor;

@Deprecated
public class BackupMediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {

    private final static String TAG = "MediaManager";

    /**
     * Shared instance handed out by getInstance; it is created lazily there, not by this class's
     * constructor.
     */
    private static MediaManager mediaManager = null;
    /**
     * Interval in milliseconds between progress polls in postTimerHandle.
     */
    private final static long TIMER_DELAY = 1000l;

    private Context context;
    private BaseApplication app;
    /**
     * Play order; the next, previous and completion lookups all work by index into this list.
     */
    private ArrayList<JSONObject> playList;
    /**
     * Keyed by contentsNumber; addContents checks it so each contentsNumber enters playList once,
     * and removal uses it to find the JSON object to drop from playList.
     */
    private ConcurrentHashMap<String, JSONObject> playIdMap;
    /**
     * Bookmark flag per contentsNumber, stored as 1 or 0; neither release nor skipToClear touches
     * it.
     */
    private ConcurrentHashMap<String, Integer> playBookmarkMap;

    private MediaPlayer mediaPlayer;
    /**
     * Created in the constructor, so it posts to the Looper of the thread that built this object;
     * the progress timer runs on it and release cancels it.
     */
    private Handler handler;
    /**
     * Item the player is bound to; release sets it back to null, so callers assign it only after
     * calling release.
     */
    private JSONObject currentContents = null;

    // 0: idle, 1: preparing, 2: playing, 3: paused
    private int playerState = MediaConstants.STATE.NONE;
    private int playerShuffle = MediaConstants.SHUFFLE.NONE;
    /**
     * Milliseconds, refreshed by the timer while playing and reset to 0 by release.
     */
    private int currentPosition = 0;
    private int totalDuration = 0;

    /**
     * The first caller's context is kept by the created instance for the life of the process.
     */
    public static MediaManager getInstance(Context context) {
        if (mediaManager == null) {
            mediaManager = new MediaManager(context);
        }
        return mediaManager;
    }

    /**
     * The application context must be a BaseApplication, since it is cast here and later used for
     * the user number in callbackStartPlay.
     */
    public BackupMediaManager(Context context) {
        this.app = (BaseApplication) context.getApplicationContext();
        this.context = context;
        this.playList = new ArrayList<>();
        this.playIdMap = new ConcurrentHashMap<>();
        this.playBookmarkMap = new ConcurrentHashMap<>();
        this.handler = new Handler();
    }

    public JSONObject getCurrentContents() {
        return currentContents;
    }
    public int getPlayerState() {return  playerState;}
    public int getCurrentPosition() {
        return currentPosition;
    }
    public int getTotalDuration() {
        return totalDuration;
    }

    /**
     * An item whose contentsNumber is already queued is ignored, so re-adding it keeps its
     * original position.
     */
    public void addContents(JSONObject contents) {
        String id = Json.Obj.getString(contents, "contentsNumber");
        if(!playIdMap.containsKey(id)) {
            playList.add(contents);
            playIdMap.put(id, contents);
        }
    }
    public void addContents(ArrayList<JSONObject> contentsList) {
        for(JSONObject contents : contentsList) {
            addContents(contents);
        }
    }

    /**
     * The old player is torn down before currentContents is set, because release would otherwise
     * clear it; a null argument does nothing.
     */
    public void addAndPlayContents(JSONObject contents) {
        if(contents!=null) {
            this.addContents(contents);

            release();
            create();
            currentContents = contents;
            play();
        }
    }
    /**
     * Playback starts with the first element of the given list even if that item was already
     * queued elsewhere; an empty list does nothing.
     */
    public void addAndPlayContents(ArrayList<JSONObject> contentsList) {
        if(contentsList.size()>0) {
            this.addContents(contentsList);

            release();
            create();
            currentContents = contentsList.get(0);
            play();
        }
    }

    public ArrayList<JSONObject> getPlayList() {
        return playList;
    }

    /**
     * Linear search by contentsNumber; returns -1 when the list is empty, nothing is current, or
     * the current item is no longer in playList.
     */
    public int getCurrentPlayIndex() {
        int currentPlayIndex = -1;
        if(playList.size()==0 || currentContents==null) return currentPlayIndex;

        String currentPlayingContentsNumber = Json.Obj.getString(currentContents, "contentsNumber");
        for(int n=0; n<playList.size(); n++) {
            String contentsNumber = Json.Obj.getString(playList.get(n), "contentsNumber");
            if(currentPlayingContentsNumber.equals(contentsNumber)) {
                currentPlayIndex = n;
                break;
            }
        }
        return currentPlayIndex;
    }

    public int getCurrentPlayerShuffle(){
        return playerShuffle;
    }
    /**
     * Cycles NONE to ALL to ONE and back to NONE; any other stored value yields NONE. The result
     * takes effect only once it is passed to setPlayerShuffle.
     */
    public int getNextPlayerShuffle() {
        int nextShuffle = MediaConstants.SHUFFLE.NONE;
        switch (playerShuffle) {
            case MediaConstants.SHUFFLE.NONE:
                nextShuffle = MediaConstants.SHUFFLE.ALL;
                break;
            case MediaConstants.SHUFFLE.ALL:
                nextShuffle = MediaConstants.SHUFFLE.ONE;
                break;
            case MediaConstants.SHUFFLE.ONE:
                nextShuffle = MediaConstants.SHUFFLE.NONE;
                break;
            default:
                break;
        }
        return nextShuffle;
    }
    public void setPlayerShuffle(int shuffle) {
        this.playerShuffle = shuffle;
    }

    /**
     * Stops output, releases the player and empties the queue and its id map; bookmarks in
     * playBookmarkMap are kept.
     */
    public void skipToClear() {
        if(mediaPlayer!=null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        this.release();
        this.playList.clear();
        this.playIdMap.clear();
    }

    public void clearByContentsNumberList(ArrayList<String> contentsNumberList) {
        this.isPlaying();
        //notify removed to play list or not
        boolean isRemovedContents = false;
        //playing contents
        JSONObject playingContents = null;
        //remove job
        for(int i=0; i<contentsNumberList.size(); i++) {
            // Unknown contentsNumbers are skipped. If the current item is among the removed ones,
            // the player is released and, when items remain, another one is started; otherwise
            // playback continues untouched.
            String removeContentsNumber = contentsNumberList.get(i);
            JSONObject filtered = this.playIdMap.get(removeContentsNumber);
            if(filtered!=null) {
                playList.remove(filtered);
                playIdMap.remove(removeContentsNumber);
            } else {
                continue;
            }

            // Only removing the item that is currently loaded triggers a restart below.
            if(removeContentsNumber.equals(Json.Obj.getString(currentContents, "contentsNumber"))) {
                playingContents = currentContents;
                isRemovedContents = true;
            }
        }
        //playing contents is removed
        JSONObject nextContents = null;
        //get next contents to play
        if(isRemovedContents && playingContents!=null) {
            // The current item is already gone from playList, so getCurrentPlayIndex returns -1
            // here and the index becomes 0. This selects the first remaining item, or null if the
            // list is now empty.
            nextContents = getNextContentsForRemoved();
        }
        //init player
        if(isRemovedContents) {
            // Release happens even when nothing is left to play, which stops output and broadcasts
            // COMPLETE_ACTION.
            release();
            if(nextContents!=null) {
                create();
                currentContents = nextContents;
                play();
            }
        }
    }

    public void skipToPlayNextContents() {
        // The next item is chosen before release, because release nulls currentContents, which
        // getNextContents reads.
        JSONObject nextContents = getNextContents();

        if(mediaPlayer!=null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        release();
        currentContents = nextContents;
        create();
        play();
    }

    public void skipToPlayPreviousContents() {
        // Chosen before release for the same reason as in skipToPlayNextContents.
        JSONObject previousContents = getPreviousContents();

        if(mediaPlayer!=null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        release();
        currentContents = previousContents;
        create();
        play();
    }

    /**
     * Wraps around. With 3 items and the current one at index 2, index 3 is out of range and
     * becomes 0. An empty list gives null.
     */
    public JSONObject getNextContents() {
        JSONObject nextContents = null;
        if(this.playList.size()==0) {
            nextContents = null;
        } else if(currentContents==null) {
            nextContents = playList.get(0);
        } else {
            int nextPlayIndex = this.getCurrentPlayIndex()+1;
            if(playList.size()<=nextPlayIndex) nextPlayIndex = 0;
            nextContents = playList.get(nextPlayIndex);
        }
        return nextContents;
    }

    /**
     * Used when a track ends. SHUFFLE.ONE replays the same item, ALL wraps to index 0 after the
     * last item, and NONE returns null at the end so onCompletion stops. With 3 items and the
     * current one at index 2 under NONE, index 3 is out of range and null is returned.
     */
    public JSONObject getNextContentsForCompletion() {
        JSONObject completionContents = null;
        if(playList.size()==0) {
            completionContents = null;
        } else if(currentContents==null) {
            completionContents = playList.get(0);
        } else if(playerShuffle==MediaConstants.SHUFFLE.ONE) {
            completionContents = currentContents;
        } else {
            int nextPlayIndex = this.getCurrentPlayIndex()+1;
            if(playList.size()<=nextPlayIndex) {
                if(playerShuffle==MediaConstants.SHUFFLE.NONE) return null;
                nextPlayIndex = 0;
            }
            completionContents = playList.get(nextPlayIndex);
        }
        return completionContents;
    }

    /**
     * Unlike getNextContents this never wraps; past the end of the list it returns null.
     */
    public JSONObject getNextContentsForRemoved() {
        JSONObject nextContents = null;
        //current contents removed from play list
        if(this.playList.size()==0) {
            nextContents = null;
        } else if(currentContents==null) {
            nextContents = playList.get(0);
        } else {
            int nextPlayIndex = this.getCurrentPlayIndex()+1;
            if(playList.size()>nextPlayIndex) {
                nextContents = playList.get(nextPlayIndex);
            }
        }
        return nextContents;
    }

    /**
     * Wraps backwards: from index 0 the index -1 becomes size-1, for example 2 in a 3-item list.
     */
    public JSONObject getPreviousContents() {
        JSONObject previousContents = null;
        if(this.playList.size() == 0) {
            previousContents = null;
        } else if(currentContents==null) {
            previousContents = playList.get(0);
        } else {
            int previousPlayIndex = this.getCurrentPlayIndex()-1;
            if(previousPlayIndex<0) previousPlayIndex = playList.size()-1;
            previousContents = playList.get(previousPlayIndex);
        }
        return previousContents;
    }

    /**
     * Only PLAYING counts; PREPARING and PAUSE return false.
     */
    public boolean isPlaying() {
        Log.v("mentaldoctor", "current state : " + playerState);
        return playerState==MediaConstants.STATE.PLAYING;
    }

    /**
     * Starts or stops MediaService's foreground mode through startServiceWithAction.
     */
    public void toggleStatusNotification(boolean isShow) {
        String action = "";
        if(isShow) {
            action = MediaConstants.ACTION.STARTFOREGROUND_ACTION;
        } else {
            action = MediaConstants.ACTION.STOPFOREGROUND_ACTION;
        }
        startServiceWithAction(action);
    }

    /**
     * An empty action is ignored. On Android O and later the service is started as a foreground
     * service, which must then call startForeground promptly.
     */
    private void startServiceWithAction(final String action) {
        if("".equals(action)) return;
        Intent mediaService = new Intent(context, MediaService.class);
        mediaService.setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(mediaService);
        } else {
            context.startService(mediaService);
        }
    }

    /**
     * Sent as an implicit broadcast identified only by its action. Listeners read contentsNumber,
     * with an empty string passed as the default when nothing is current, plus duration and
     * position in milliseconds.
     */
    private void sendPlayerActionBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("contentsNumber", Json.Obj.getString(currentContents, "contentsNumber", ""));
        intent.putExtra("duration", totalDuration);
        intent.putExtra("position", currentPosition);
        context.sendBroadcast(intent);
    }

    /**
     * A contentsNumber never passed to updateBookmark counts as not bookmarked.
     */
    public boolean isBookmarkContents(String contentsNumber) {
        boolean isBookmark = false;
        if(playBookmarkMap.containsKey(contentsNumber)) {
            isBookmark = (playBookmarkMap.get(contentsNumber)==1);
        }
        return isBookmark;
    }

    /**
     * A null id is ignored; otherwise CHANGE_CONTENTS_ACTION is broadcast so listeners can re-read
     * the flag.
     */
    public void updateBookmark(String updateContentsNumber, boolean isBookmark) {
        if(updateContentsNumber!=null) {
            int bookmark = (isBookmark ? 1 : 0);
            playBookmarkMap.put(updateContentsNumber, bookmark);
            //send broadcast
            sendPlayerActionBroadcast(MediaConstants.PLAYER.CHANGE_CONTENTS_ACTION);
        }
    }

    /**
     * Does nothing if a player already exists, so the timer is restarted only for a new player.
     * The state starts at NONE so that the next play() loads a data source instead of resuming.
     */
    public void create() {
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            playerState = MediaConstants.STATE.NONE;
            postTimerHandle();
        }
    }

    /**
     * Can be called with no player. Besides freeing the player, it clears the current item and
     * stops the progress timer by removing every handler callback. It also zeroes position and
     * duration and broadcasts COMPLETE_ACTION even when nothing was playing.
     */
    public void release() {
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentContents = null;
        playerState = MediaConstants.STATE.NONE;
        handler.removeCallbacksAndMessages(null);
        currentPosition = 0;
        totalDuration = 0;

        sendPlayerActionBroadcast(MediaConstants.PLAYER.COMPLETE_ACTION);
    }

    public void togglePlay() {
        // Creating the player here means play() sees a non-null player and keeps currentContents
        // rather than jumping to the first queued item.
        if(mediaPlayer == null) {
            create();
        }

        if(playerState == MediaConstants.STATE.PLAYING) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Without a player it creates one and starts from the first queued item. In PAUSE it resumes.
     * In NONE it maps the item's filePath to a server URL and starts async preparation, leaving
     * the state at PREPARING until onPrepared. In PREPARING or PLAYING it does nothing.
     */
    public void play() {
        if(mediaPlayer== null) {
            if(playList.size() <= 0) return;
            this.create();
            currentContents = playList.get(0);
        }
        if(playerState == MediaConstants.STATE.PAUSE) {
            resume();
        } else if(playerState == MediaConstants.STATE.NONE) {
            try {
                if(currentContents == null) {
                    currentContents = getNextContents();
                }

                String filePath = Json.Obj.getString(currentContents, "filePath");
                String serverPath = ServerConstants.getServerContentsFilePath(filePath);
                Log.v("mentaldoctor", "file path : " + filePath);
                Log.v("mentaldoctor", "server path : " + serverPath);

                this.mediaPlayer.setDataSource(serverPath);
                this.mediaPlayer.prepareAsync();
                playerState = MediaConstants.STATE.PREPARING;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while loading returns the state to NONE, so a later play() tries
                // loading again.
                playerState = MediaConstants.STATE.NONE;
            }
        }
    }

    public void resume() {
        if(mediaPlayer != null) {
            Log.v("mentaldoctor", "is playing : " + mediaPlayer.isPlaying() + ", " + mediaPlayer.getCurrentPosition());
        }
        // Only a paused player is restarted; in any other state the call just logs.
        if(mediaPlayer != null && playerState == MediaConstants.STATE.PAUSE) {
            mediaPlayer.start();
            playerState = MediaConstants.STATE.PLAYING;

            sendPlayerActionBroadcast(MediaConstants.PLAYER.PLAYING_ACTION);
            this.startServiceWithAction(MediaConstants.ACTION.UPDATE_NOTIFICATION_ACTION);
        }
    }

    public void pause() {
        if(mediaPlayer != null) {
            mediaPlayer.pause();
            // PAUSE is the state that play() and togglePlay() check to resume instead of reloading
            // the source.
            playerState = MediaConstants.STATE.PAUSE;

            sendPlayerActionBroadcast(MediaConstants.PLAYER.PAUSE_ACTION);
            this.startServiceWithAction(MediaConstants.ACTION.UPDATE_NOTIFICATION_ACTION);
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer != null)
        {
            mediaPlayer.seekTo(position);
            // Set at once so that broadcasts reflect the target before the next timer poll reads
            // the real position.
            currentPosition = position;
        }
    }

    //Media Player

    @Override
    public void onPrepared(MediaPlayer player) {
        // Playback starts, the foreground notification is requested and the state becomes PLAYING
        // before CHANGE_CONTENTS_ACTION and PLAYING_ACTION are broadcast. A Bluetooth scan is then
        // started with a flag that is true when originFileName begins with "SN_". Finally the
        // start is reported through callbackStartPlay.
        Log.v(TAG, "onPrepared");
        player.start();
        toggleStatusNotification(true);
        playerState = MediaConstants.STATE.PLAYING;

        sendPlayerActionBroadcast(MediaConstants.PLAYER.CHANGE_CONTENTS_ACTION);
        sendPlayerActionBroadcast(MediaConstants.PLAYER.PLAYING_ACTION);
        this.startServiceWithAction(MediaConstants.ACTION.UPDATE_NOTIFICATION_ACTION);

        String originFileName = Json.Obj.getString(currentContents, "originFileName");
        boolean isStart = originFileName.startsWith("SN_");
        BTSppManager.getInstance(context).scan(isStart);

        this.callbackStartPlay(Json.Obj.getString(currentContents, "contentsNumber"));
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.v("mentaldoctor", "onBufferingUpdate : " + percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v("mentaldoctor", "onCompletion");
        //auto play to next contents
        JSONObject completionContents = this.getNextContentsForCompletion();
        release();
        // A null choice means the queue is empty or ended under SHUFFLE.NONE, so the foreground
        // notification is stopped.
        if(completionContents==null) {
            //complete playlist
            toggleStatusNotification(false);
        } else {
            //next contents play
            create();
            currentContents = completionContents;
            play();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v("mentaldoctor", "onError : " + what + " / " + extra);
        // Releases the player and resets all playback state; returning false tells MediaPlayer
        // that the error was not handled here.
        release();
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.v("mentaldoctor", "onSeekComplete");
    }

    /**
     * Reschedules itself every TIMER_DELAY ms until release clears the handler. Only while PLAYING
     * does it poll the player and broadcast CHANGE_PROGRESS_ACTION; otherwise it just reschedules.
     * The initial removeCallbacksAndMessages keeps only one chain running.
     */
    private void postTimerHandle() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mediaPlayer!=null && playerState==MediaConstants.STATE.PLAYING) {
                    Log.v("mentaldoctor", "media position : " +mediaPlayer.getCurrentPosition() + " / " + mediaPlayer.getDuration());
                    currentPosition = mediaPlayer.getCurrentPosition();
                    totalDuration = mediaPlayer.getDuration();

                    sendPlayerActionBroadcast(MediaConstants.PLAYER.CHANGE_PROGRESS_ACTION);
                }
                postTimerHandle();
            }
        }, TIMER_DELAY);
    }

    /**
     * The request built by Api.startPlay from the user's number and the contentsNumber is run on
     * GExecutor with a null callback, so its result is not read here.
     */
    private void callbackStartPlay(String contentsNumber) {
        int userNumber = app.getUserManager().getUserNumber();
        GHClient api = Api.startPlay(context, userNumber, contentsNumber, null);
        GExecutor.getInstance().execute(api);
    }
}
