/*
 * Drives audio playback of a list of main contents, each of which the server expands into a list
 * of sections that play one after another on a single MediaPlayer. play() asks the server to start
 * the current main contents; its response fills subPlayList and calls startPlay(), which downloads
 * a section's file on a work queue and hands the descriptor to the player. onCompletion moves on
 * to the next section, and after the last section it picks the next main contents according to the
 * mode in playerShuffle. mainPos, playerState and toggledStartPlay are shared by all these paths.
 * Changes are reported to the app by broadcasts and MediaService actions, and a one-second handler
 * loop reports progress.
 */
package com.calledor.mentaldoctor.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.BaseApplication;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.common.bluetooth.BTSppManager;
import com.calledor.mentaldoctor.common.service.MediaConstants;
import com.calledor.mentaldoctor.common.service.MediaService;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.DownloadUtil;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.work.queue.Operation;
import ra.genius.work.queue.OperationQueue;

/**
 * Registers itself as every listener of its MediaPlayer in create(), so player events come back
 * into the methods below.
 */
public class MediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {
	private static final String TAG = "MediaManager";

    /**
     * One shared instance, made by getInstance on first use and keeping the Context it was first
     * given.
     */
    @SuppressLint("StaticFieldLeak")
    private static MediaManager mediaManager = null;

	/**
	 * Period of the progress loop in postTimerHandle, in milliseconds.
	 */
	private static final long TIMER_DELAY = 1000L;

	private BaseApplication app;
	private Context context;

	/**
	 * Main contents in play order; mainPos indexes into it. Other code can reach the list through
	 * getPlayList or replace it through replacePlayList.
	 */
	private ArrayList<JSONObject> playList = null;
 	/**
 	 * Bookmark flag per key: 1 when bookmarked, 0 when not; a missing key counts as not
 	 * bookmarked.
 	 */
 	private ConcurrentHashMap<String, Integer> playBookmarkMap;

	/**
	 * The main contents being played or chosen; release() sets it to null.
	 */
	private JSONObject currentContents = null;
	/**
	 * The section of currentContents being played, taken from subPlayList; releaseForSub() sets it
	 * to null.
	 */
	private JSONObject currentSubContents = null;

	private MediaPlayer mediaPlayer;
	
	/**
	 * Runs the progress loop; built with no Looper argument, so it posts to the looper of the
	 * thread that built this manager.
	 */
	private Handler handler;

	// 0: stopped, 1: start requested, 2: playing, 3: paused
	private int playerState = MediaConstants.STATE.NONE;
	// cycles 0 -> 1 -> 2 -> 0
	private int playerShuffle = MediaConstants.SHUFFLE.NONE;

    /**
     * Set from outside through setMenu; while true, isAvailablePlay() refuses playback.
     */
    private boolean isMenu = false;

	/**
	 * Playback position in milliseconds, refreshed by the progress loop and by seekTo.
	 */
	private int currentPosition = 0;
	/**
	 * Index into playList: the chosen item's own index right after a playContents or playContent
	 * call, then one past it once the server's start response arrives. getNextContents reads the
	 * item at mainPos, and getPreviousContents reads the one two places before it.
	 */
	private int mainPos = 0;

	/**
	 * Length of the current section in milliseconds; 0 after either release method.
	 */
	private int totalDuration = 0;

    /**
     * Downloads section files off the calling thread; its callback loads the file into the player.
     */
    private OperationQueue downloadQueue;

    /**
     * Sections of currentContents, rebuilt from the start response's "entity" array each time
     * play() reaches the server.
     */
    private ArrayList<JSONObject> subPlayList;

    /**
     * Set true when a section start is issued by a skip or by completion, and cleared when
     * startPlay's download finishes or the start is refused.
     */
    private boolean toggledStartPlay = false;

	/**
	 * Keeps both the given Context and its application; the application is used for user and
	 * preference lookups and for Toasts.
	 */
	public MediaManager(Context c) {
        app = (BaseApplication) c.getApplicationContext();
		context = c;
		playList = new ArrayList<>();

		playBookmarkMap = new ConcurrentHashMap<>();

		handler = new Handler();
        this.downloadQueue = OperationQueue.createQueue("download mp3");
	}

	/**
	 * Later calls return the existing instance and ignore their argument.
	 */
	public static MediaManager getInstance(Context c) {
		if(mediaManager == null) {
			mediaManager = new MediaManager(c);
		}
		return mediaManager;
	}

	public JSONObject getCurrentContents() {
		return currentContents;
	}

    public JSONObject getCurrentSubContents() {
        return currentSubContents;
    }

    public int getCurrentPosition() {
		return currentPosition;
	}
	
	public int getTotalDuration() {
		return totalDuration;
	}
    /**
     * Returns the live list, so a caller that reorders it changes this manager's play order.
     */
    public ArrayList<JSONObject> getPlayList() {
        return playList;
    }
    public ArrayList<JSONObject> getSubPlayList() {
        return subPlayList;
    }

	/**
	 * Appends without a duplicate check.
	 */
	public void addContents(JSONObject object) { playList.add(object); }

    public void clearContents() {
        playList.clear();
    }

    /**
     * Example: with the playing item at 2 and mainPos 3, swap(2, 5) moves it to 5 and sets mainPos
     * to 6. A swap that does not touch the playing item leaves mainPos as it is.
     */
    public void swap(int beforePos, int newPos) {
        Collections.swap(playList, beforePos, newPos);
        // mainPos sits one past the playing item, so it moves with it.
        int playing = playList.indexOf(currentContents);
        if (playing == beforePos || playing == newPos) mainPos = playing + 1;
    }

    public void replacePlayList(ArrayList<JSONObject> list) {
        this.playList = list;
        // The new list holds new objects, so the current contents is found in it by its queue
        // number ("no") and mainPos sits one past it; -1 when it is not there. The list is kept as
        // given, not copied.
        this.mainPos = -1;
        for (int i = 0; i < list.size(); i++) {
            // With duplicate numbers the last match wins. With no match, currentContents stays the
            // old object and mainPos stays -1, which getCurrentPlayMainIndex later turns into 0.
            if (Json.Obj.getString(list.get(i), "no").equals(Json.Obj.getString(currentContents, "no"))) {
                currentContents = list.get(i);
                mainPos = i + 1;
            }
        }
    }

    /**
     * Makes the item at mainPos current without starting playback, and falls back to the first
     * item when mainPos is past the end; playList must not be empty here.
     */
    public void completionNoneAction() {
        currentContents = getNextContents();
        if(currentContents == null){
            currentContents = playList.get(0);
        }
    }
	/**
	 * release() comes before create(), so a new player is built and the progress loop restarts.
	 */
	public void playContentsLast() {
		release();
		create();
		currentContents = playList.get(playList.size() - 1);
		// Like playContent(position): mainPos points at the chosen item until it starts.
		mainPos = playList.size() - 1;
		play();
	}

    public void playContents() {
        playContents(false);
    }

	/**
	 * Resets to the first item; with isPlay false the player is only rebuilt and nothing is
	 * requested from the server.
	 */
	public void playContents(boolean isPlay) {
		release();
		create();
		currentContents = playList.get(0);
		mainPos = 0;
		if(isPlay){
			play();
		}
	}

	/**
	 * Moves newContents to the end of playList, first removing an entry equal to it, then starts
	 * it; a null argument does nothing.
	 */
	public void playContents(JSONObject newContents) {
	    if(playList.contains(newContents))
            playList.remove(newContents);

		if(newContents != null){
			addContents(newContents);
			release();
			create();
			currentContents = newContents;
			mainPos = playList.size() - 1;
			play();
		}
	}

	/**
	 * Starts the item at position and wraps any index past the end to 0; -1 is ignored. The item
	 * becomes current even when the user may not play it; play() is then skipped and mainPos stays
	 * at the item.
	 */
	public void playContent(int position) {
		if(position == -1) return;

		mainPos = position;

		if(position >= playList.size())
			mainPos = 0;

		release();
		create();
		currentContents = playList.get(mainPos);

		// An item counts as free when its "isFree" is "Y"; Utils.isAvailablePlay decides from that
		// and the user manager.
		boolean isFreeContents = Json.Obj.getString(currentContents, "isFree").equals("Y");


		if(Utils.isAvailablePlay(app.getUserManager(), isFreeContents)){
			play();
		}
	}

	/**
	 * Removes every playList item whose "no" appears in the comma-separated seqs and keeps mainPos
	 * one past the current item. Example: [a,b,c,d] playing a playable c (index 2, mainPos 3) with
	 * seqs "b,c": b lowers mainPos to 2, c is the current item, kept is [a,d], mainPos drops to 1,
	 * and d plays next.
	 */
	public void removeContents(String seqs) {
		String[] values = seqs.split(",");
		ArrayList<String> removedNumbers = new ArrayList<>();
		Collections.addAll(removedNumbers, values);

		String currentContentsNumber = Json.Obj.getString(currentContents, "no");
		// Taken before the list is rebuilt, so the comparisons below use the old positions.
		int current = playList.indexOf(currentContents);
		boolean isPlaying = false;
		ArrayList<JSONObject> kept = new ArrayList<>();
		for (int i = 0; i < playList.size(); i++) {
			JSONObject obj = mediaManager.getPlayList().get(i);
			String contentsNumber = Json.Obj.getString(obj, "no");
			if (!removedNumbers.contains(contentsNumber)) {
				kept.add(obj);
			} else {
				if (currentContentsNumber.equals(contentsNumber))
					isPlaying = true;
				// Each removal before the current item moves it, and mainPos, one place back.
				else if (i < current)
					mainPos--;
			}
		}
		// Cleared and refilled in place, so callers holding the list from getPlayList see the
		// change.
		playList.clear();
		playList.addAll(kept);
		// The removed current item no longer takes a slot, so one more step back makes mainPos the
		// index of the item that followed it, which skipToPlayNextContents then plays.
		if (isPlaying) {
			mainPos--;
			skipToPlayNextContents();
		}
	}

    /**
     * Blocked while MediaService reports a pending play-button request or while the menu flag is
     * set; the log shows only the menu part.
     */
    public boolean isAvailablePlay() {
        Log.d("MediaService", "Available to Play: " + !isMenu);
        return !MediaService.isRequestPressPlayButton && !isMenu;
    }

    public void setMenu(boolean isMenu) {
        this.isMenu = isMenu;
    }

    private int getCurrentPlayMainIndex() {
        return getCurrentPlayMainIndex(false);
    }

	/**
	 * Normalises mainPos and stores the result back: -1 for an empty list or no current contents,
	 * 0 when it is more than one past the end, and for a negative value 0 or, with wrapToLast, the
	 * last index. A value equal to the size is left alone, so the caller's get() fails and reads
	 * as no further item.
	 */
	private int getCurrentPlayMainIndex(boolean wrapToLast) {

	    if( playList.size() == 0 )
	        mainPos = -1;

	    if ( currentContents == null ) {
	        mainPos = -1;
        }
        if(mainPos > playList.size())
            mainPos = 0;

        if(mainPos < 0)
            mainPos = wrapToLast ? playList.size() - 1 : 0;
        return mainPos;
    }

	public int getCurrentPlayIndex() {
		// -1 when no section is current, none is loaded yet or the current one is not in the list;
		// sections match on "fileNumber".
		if ( subPlayList == null || subPlayList.size() == 0 || currentSubContents == null )
			return -1;

		int ret = -1;
		String currentContentsNumber = Json.Obj.getString(currentSubContents, "fileNumber");
		for (int i = 0; i < subPlayList.size(); i++) {
			JSONObject sub = subPlayList.get(i);
			String fileNumber = Json.Obj.getString(sub, "fileNumber");
			if (currentContentsNumber.equals(fileNumber))
				return i;
		}
		return ret;
	}

    /**
     * Expects a current section with another one before it. The target is read before
     * releaseForSub, because that call clears currentSubContents and getCurrentPlayIndex would
     * then return -1.
     */
    public void skipToPlayPrevSection() {
        int prev = getCurrentPlayIndex() - 1;
        JSONObject prevSection = subPlayList.get(prev);
        releaseForSub();

        toggledStartPlay = true;
        create();
        currentSubContents = prevSection;
        startPlay();
    }

    /**
     * Same steps as skipToPlayPrevSection, one section forward; expects a section after the
     * current one.
     */
    public void skipToPlayFollowSection() {
        int follow = getCurrentPlayIndex() + 1;
        JSONObject followSection = subPlayList.get(follow);
        releaseForSub();

        toggledStartPlay = true;
        create();
        currentSubContents = followSection;
        startPlay();
    }

	/**
	 * The next item is chosen before release(), because release() clears currentContents and
	 * getNextContents would then return the first item. When the current item may not be played,
	 * no start response moved mainPos one past it, so it is advanced here.
	 */
	public void skipToPlayNextContents() {
	    boolean isFreeContents = Json.Obj.getString(currentContents, "isFree").equals("Y");
        if(!Utils.isAvailablePlay(app.getUserManager(), isFreeContents)){
            mainPos++;
        }
        JSONObject next = getNextContents();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		release();
		currentContents = next;
		create();
		play();
	}

	/**
	 * The previous item is chosen before release() for the same reason as in
	 * skipToPlayNextContents.
	 */
	public void skipToPlayPreviousContents() {
        boolean isFreeContents = Json.Obj.getString(currentContents, "isFree").equals("Y");
        if(!Utils.isAvailablePlay(app.getUserManager(), isFreeContents)){
            mainPos--;
        }
        JSONObject prev = getPreviousContents();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		release();
		currentContents = prev;
		create();
		play();
	}


    /**
     * Returns the item at the normalised mainPos and makes it current. It returns the first item
     * when nothing is current, and null for an empty list or when mainPos equals the size.
     * Example: size 3 and mainPos 3 make get(3) throw, so null comes back.
     */
    private JSONObject getNextContents() {
        JSONObject contents = null;

        if( playList.size() == 0 )
            return contents;

        if ( currentContents == null ) {
            contents = playList.get(0);
        } else {
            int current = getCurrentPlayMainIndex();
            try {
                contents = playList.get(current);
                currentContents = contents;
            } catch (ArrayIndexOutOfBoundsException e) {
                // past the end of the list: no next contents
            } catch (IndexOutOfBoundsException e){
                // past the end of the list: no next contents
            }
        }
        return contents;
    }

    /**
     * Steps mainPos back two, from one past the current item to the item before it, and wraps to
     * the last item below 0. Example: current at 3 with mainPos 4 gives index 2; current at 0 with
     * mainPos 1 gives -1, so the last item.
     */
    private JSONObject getPreviousContents() {
        JSONObject contents = null;

        if( playList.size() == 0 )
            return contents;

        if ( currentContents == null ) {
            contents = playList.get(0);
        } else {
            mainPos = mainPos - 2;
            int current = getCurrentPlayMainIndex(true);
            try {
                contents = playList.get(current);
                currentContents = contents;
            } catch (ArrayIndexOutOfBoundsException e) {
                // past the end of the list: no previous contents
            } catch (IndexOutOfBoundsException e){
                // past the end of the list: no previous contents
            }
        }
        return contents;
    }

    /**
     * Picks the section after the current one when a section ends; with no current section it
     * returns playList.get(0). Past the last section it wraps to section 0 only in modes other
     * than NONE and ALL; otherwise it returns null, and onCompletion moves on in the main list.
     * Example: with 3 sections and current index 2, index 3 is past the end.
     */
    private JSONObject getNextContentsForCompletion() {

        JSONObject result = null;
        if(subPlayList.size() == 0 ) return result;

        if ( currentSubContents == null ) {
            result = playList.get(0);
        } else {
            int currentPlayIndex = getCurrentPlayIndex();
            int index = currentPlayIndex + 1;
            if(subPlayList.size() <= index){
                if(playerShuffle != MediaConstants.SHUFFLE.NONE && playerShuffle != MediaConstants.SHUFFLE.ALL){
                    index = 0;
                    result = subPlayList.get(index);
                }
            }
            else
                result = subPlayList.get(index);
        }

        return result;
    }

    public int getCurrentPlayerShuffle() {
        return playerShuffle;
    }

    /**
     * Reports the mode after the current one in the cycle without setting it; an unknown current
     * value gives NONE.
     */
    public int getNextPlayerShuffle() {
        int result = MediaConstants.SHUFFLE.NONE;
        switch (playerShuffle) {
            case MediaConstants.SHUFFLE.NONE:
                result = MediaConstants.SHUFFLE.ALL;
                break;
            case MediaConstants.SHUFFLE.ALL:
                result = MediaConstants.SHUFFLE.ONE;
                break;
            case MediaConstants.SHUFFLE.ONE:
                result = MediaConstants.SHUFFLE.NONE;
                break;
            default:
                break;
        }
        return result;
    }

	public void setPlayerShuffle(int shuffle) {
		playerShuffle = shuffle;
	}

    public boolean isPlaying() {
        return playerState == MediaConstants.STATE.PLAYING;
    }

    /**
     * Asks MediaService to enter or leave the foreground with its playback notification.
     */
    private void toggleStatusNotification(boolean show) {
        String action;

        if( show )
            action = MediaConstants.ACTION.STARTFOREGROUND_ACTION;
        else
            action = MediaConstants.ACTION.STOPFOREGROUND_ACTION;

        startServiceWithAction(action);
    }

    /**
     * On API 26 and above the service is started as a foreground service, on older versions with
     * startService; an empty action sends nothing.
     */
    private void startServiceWithAction(String action) {
        if("".equals(action))
            return;

        Intent service = new Intent(context, MediaService.class);
        service.setAction(action);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService( service);
        } else {
            context.startService(service);
        }
    }

	/**
	 * Broadcasts the action with the main contents' "contentsNumber" (empty when absent) and the
	 * current duration and position in milliseconds, so any listener can refresh from any event.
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
	 * True only for a key stored with value 1.
	 */
	public boolean isBookmarkContents(String key) {
		return playBookmarkMap.containsKey(key) && playBookmarkMap.get(key) == 1;
	}

	/**
	 * Stores 1 or 0 for the key, replacing any earlier value, and broadcasts
	 * CHANGE_CONTENTS_ACTION; a null key does nothing.
	 */
	public void updateBookmark(String key, boolean isBookmark) {
		if(key != null) {
			int value = isBookmark == true ? 1 : 0;
			while(playBookmarkMap.containsKey(key)){
				playBookmarkMap.remove(key);
			}
			playBookmarkMap.put(key, value);
			sendPlayerActionBroadcast(MediaConstants.PLAYER.CHANGE_CONTENTS_ACTION);
		}
	}

    public void clearBookmarkMap() {
        this.playBookmarkMap.clear();
    }

	/**
	 * Builds a player only when none exists, wires all its listeners to this manager and starts
	 * the progress loop. Both release methods null the player, so the next create() after either
	 * builds a new one and restarts the loop they stopped.
	 */
	public void create() {

        {
            if (mediaPlayer == null) {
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
    }


	/**
	 * Ends the main contents: frees the player, clears currentContents, removes every pending
	 * handler message (the progress loop included), zeroes position and duration, stops the
	 * Bluetooth scan and broadcasts COMPLETE_ACTION. Callers that go on then set currentContents
	 * and call create().
	 */
	public void release() {
        {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            currentContents = null;
            playerState = MediaConstants.STATE.NONE;

            handler.removeCallbacksAndMessages(null);

            currentPosition = 0;
            totalDuration = 0;

            BTSppManager.getInstance(context).scan(false);
            sendPlayerActionBroadcast(MediaConstants.PLAYER.COMPLETE_ACTION);
        }
    }

    /**
     * Like release(), but for one section: it clears currentSubContents and keeps currentContents,
     * mainPos and subPlayList, so the next section of the same main contents can follow. It leaves
     * the Bluetooth scan as it is.
     */
    private void releaseForSub() {
        {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            currentSubContents = null;
            playerState = MediaConstants.STATE.NONE;

            handler.removeCallbacksAndMessages(null);

            currentPosition = 0;
            totalDuration = 0;

            sendPlayerActionBroadcast(MediaConstants.PLAYER.COMPLETE_ACTION);
        }
    }

	/**
	 * Pauses when playing; otherwise it goes through play(), which resumes a paused player or
	 * starts the current contents.
	 */
	public void togglePlay() {
        if(mediaPlayer == null) {
            create();
        }

        if(playerState == MediaConstants.STATE.PLAYING)
            pause();
        else
            play();
	}

	/**
	 * Returns true when playback is blocked, after broadcasting CHECK_MENU_STATE so listeners can
	 * react.
	 */
	private boolean checkMenuState() {
        boolean ret = false;
        if(!isAvailablePlay()) {
            sendPlayerActionBroadcast(MediaConstants.DEVICE.CHECK_MENU_STATE);
            ret = true;
        }

        return ret;
	}

	/**
	 * On mobile data, playback is allowed only when the streaming preference is on, and an unknown
	 * network type counts as allowed. A refusal also shows a Toast.
	 */
	private boolean checkNetworkState() {
	    boolean ret = true;
        // 0: no network, 1: mobile data, 2: wifi
        switch (Utils.checkNetwork(context)) {
            case 0:
                ret = false;
                break;
            case 1:
                ret = app.getPrefManager().isStreamingPlay();
                break;
            case 2:
                ret = true;
                break;
            default:
                ret = true;
        }

        if(!ret)
            Toast.makeText(app, R.string.lte_3g_chekc_media_managedr, Toast.LENGTH_SHORT).show();

        return ret;
    }

	/**
	 * With no usable network it only picks a current item and builds a player. A paused player is
	 * resumed. Otherwise, for contents the user may play, it asks the server to start them and the
	 * response starts section 0 through startPlay; for other contents it broadcasts NEED_ALERT
	 * with a message instead.
	 */
	public void play(){

        if( checkNetworkState() == false ) {
            if(currentContents == null) {
                currentContents = getNextContents();
            }
            create();
            return;
        }

        if(!checkMenuState()) {
            if (playerState == MediaConstants.STATE.PAUSE) {
                resume();
            } else {
                // Set while a section's file is loading; it keeps play() from sending a second
                // start request until the load ends or is refused.
                if( toggledStartPlay ) {
                    return;
                }

                try {
                    if (currentContents == null) {
                        currentContents = getNextContents();
                    }

                    Log.d("MediaService", "Req to UPDATE_NOTIFICATION_ACTION");
                    startServiceWithAction(MediaConstants.ACTION.UPDATE_NOTIFICATION_ACTION);

                    create();
                    boolean isFreeContents = Json.Obj.getString(currentContents, "isFree").equals("Y");

                    if (!Utils.isAvailablePlay(app.getUserManager(), isFreeContents)) {
                        Intent intent = new Intent();
                        intent.setAction(MediaConstants.ACTION.NEED_ALERT);
                        intent.putExtra("contentsNumber", Json.Obj.getString(currentContents, "contentsNumber", ""));

                        intent.putExtra("duration", totalDuration);
                        intent.putExtra("position", currentPosition);
                        
                        intent.putExtra("message", app.getString(R.string.media_manager_not_available_paid));
                        context.sendBroadcast(intent);
                    } else {
                        String contentsNumber = Json.Obj.getString(currentContents, "contentsNumber");

                        // The request runs on GExecutor. Its result handler rebuilds subPlayList
                        // and broadcasts CHANGE_MAIN_CONTENTS_ACTION; with no "entity" array, no
                        // section is started.
                        GHClient ghClient = Api.startPlay(context,
                                app.getUserManager().getUserNumber(),
                                contentsNumber, new GHHandler<JSONObject>(1) {
                                    @Override
                                    public GBean fail(GBean bean, String message) {
                                        playerState = MediaConstants.STATE.NONE;
                                        return null;
                                    }

                                    @Override
                                    public GBean result(GBean bean, JSONObject result, int reqCode, String logicCode, JSONObject logicMsg) {
                                        subPlayList = new ArrayList<>();
                                        JSONArray list = Json.Obj.getJSONArray(logicMsg, "entity");

                                        sendPlayerActionBroadcast(MediaConstants.PLAYER.CHANGE_MAIN_CONTENTS_ACTION);
                                        if (list != null) {
                                            for(int i = 0 ; i < list.length() ; i++) {
                                                subPlayList.add(Json.Arr.getJSONObject(list,i));
                                            }

                                            currentSubContents = subPlayList.get(0);

                                            // The first section starts now, so mainPos sits one
                                            // past this main contents, however it was started;
                                            // getNextContents then reads playList.get(mainPos)
                                            // directly as the next item.
                                            mainPos = playList.indexOf(currentContents) + 1;

                                            startPlay();
                                        }
                                        return null;
                                    }
                                });
                        GExecutor.getInstance().execute(ghClient);

                        // Set as soon as the request is sent, before any response; the fail
                        // handler puts it back to 0.
                        playerState = MediaConstants.STATE.PREPARING;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    playerState = MediaConstants.STATE.NONE;
                }
            }
        }
    }

    /**
     * Loads the file of currentSubContents: its "saveURL" is turned into a server path, the
     * download queue is cleared and one download is queued, and the callback sets the returned
     * descriptor as the player's source. When the menu or network check refuses, nothing is
     * queued.
     */
    private void startPlay() {

        // A refused start clears the loading flag, so that play() can start again later.
        if(checkMenuState() || checkNetworkState() == false) {
            toggledStartPlay = false;
            return;
        }

        try {

            String saveURL = Json.Obj.getString(currentSubContents, "saveURL");

            final String serverPath = ServerConstants.getServerContentsFilePath(saveURL);

            Log.e(TAG, String.format("serverPath -> %s", serverPath));

            if (mediaPlayer == null) {
                create();
            }

            this.downloadQueue.clearOperation();

            this.downloadQueue.addOperation(new Operation<FileDescriptor>() {
                @Override
                public FileDescriptor execute() {
                    return DownloadUtil.downloadFileDescriptor(context, serverPath);
                }

                @Override
                public void callback(FileDescriptor fileDescriptor) {

                    // A null descriptor leaves the player unprepared and playerState unchanged; the
                    // loading flag is cleared either way, so a failed load does not block play().
                    toggledStartPlay = false;
                    if (fileDescriptor != null) {
                        try {
                            // The player is prepared synchronously inside the callback;
                            // mediaPlayer.start() is called only from onPrepared.
                            mediaPlayer.setDataSource(fileDescriptor);
                            mediaPlayer.prepare();
                            MediaManager.this.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            playerState = MediaConstants.STATE.NONE;
        }
    }

	/**
	 * Restarts a paused player only; any other state, a missing player or a failed menu or network
	 * check leaves it as it is. The Bluetooth scan is turned on only for sections whose "playType"
	 * is 2.
	 */
	public void resume() {
		if (mediaPlayer != null && !checkMenuState() && checkNetworkState() == true) {
            if(playerState == MediaConstants.STATE.PAUSE){
                mediaPlayer.start();
                playerState = MediaConstants.STATE.PLAYING;

                sendPlayerActionBroadcast(MediaConstants.PLAYER.PLAYING_ACTION);

                int playType = Json.Obj.getInt(currentSubContents, "playType");

                BTSppManager.getInstance(context).setSyncSetting();
                BTSppManager.getInstance(context).scan(playType == 2);
                startServiceWithAction(MediaConstants.ACTION.UPDATE_NOTIFICATION_ACTION);
            }
		}
	}

	/**
	 * Pauses without checking playerState and turns the Bluetooth scan off; resume() turns both
	 * back on.
	 */
	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			playerState = MediaConstants.STATE.PAUSE;

            BTSppManager.getInstance(context).scan(false);

			sendPlayerActionBroadcast(MediaConstants.PLAYER.PAUSE_ACTION);
			startServiceWithAction(MediaConstants.ACTION.UPDATE_NOTIFICATION_ACTION);
		}
	}

    /**
     * The position is in milliseconds and is stored at once, so broadcasts sent before the next
     * timer tick already carry it.
     */
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
            currentPosition = position;
        }
    }

    /**
     * Starts the prepared player before prepare() sets the state to PLAYING.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.v(TAG, "onPrepared");
        mp.start();
        prepare();
    }

    /**
     * Marks the section as playing: clears the loading flag, puts MediaService in the foreground,
     * sets PLAYING and broadcasts the change, then syncs the Bluetooth device and scans only for
     * playType 2.
     */
    private void prepare() {

        toggledStartPlay = false;
        sendPlayerActionBroadcast(MediaConstants.PLAYER.CHANGE_MAIN_CONTENTS_ACTION);
        toggleStatusNotification(true);

        playerState = MediaConstants.STATE.PLAYING;
        sendPlayerActionBroadcast(MediaConstants.PLAYER.CHANGE_CONTENTS_ACTION);
        sendPlayerActionBroadcast(MediaConstants.PLAYER.PLAYING_ACTION);
        startServiceWithAction(MediaConstants.ACTION.UPDATE_NOTIFICATION_ACTION);

        int playType = Json.Obj.getInt(currentSubContents, "playType");
        BTSppManager.getInstance(context).setSyncSetting();
        BTSppManager.getInstance(context).scan(playType == 2);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {}

    /**
     * Reads the next section before releaseForSub clears the current one, and starts it at once if
     * there is one. Otherwise a logged-out user stops. With ONE, the same main contents is
     * requested again. With NONE, playback stops after this main contents, and at the end of the
     * list the player is also released. Any other mode moves to the next item and wraps to the
     * first.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        JSONObject next = getNextContentsForCompletion();

        BTSppManager.getInstance(context).scan(false);

        releaseForSub();

        if (next == null) {
            if(!app.getUserManager().isLogin()) {
                toggleStatusNotification(false);
                stopPlayer();
            } else {
                if( playerShuffle == MediaConstants.SHUFFLE.ONE ) {
                    play();
                } else {
                    if( playerShuffle == MediaConstants.SHUFFLE.NONE ) {
                        int index = getCurrentPlayMainIndex();

                        // Reached when mainPos equals the size, so the main contents that just
                        // finished was the last one.
                        if ( playList.size() <= index ) {
                            Log.d(TAG, "nothing to play");
                            toggleStatusNotification(false);
                            release();
                            stopPlayer();

                            return;
                        }
                    }

                    if( playerShuffle != MediaConstants.SHUFFLE.NONE && app.getUserManager().isLogin() ) {
                        currentContents = getNextContents();
                        // Example: with 3 items and the last one just played, mainPos is 3 and
                        // get(3) fails, so playback wraps to item 0 with mainPos 0 until the start
                        // response moves it to 1.
                        if(currentContents == null) {
                            mainPos = 0;
                            currentContents = playList.get(0);
                            play();
                        } else {
                            play();
                        }
                    } else {
                        toggleStatusNotification(false);
                        stopPlayer();
                    }
                }
            }
        } else {
            create();
            currentSubContents = next;
            toggledStartPlay = true;
            startPlay();
        }
    }

	/**
	 * Only broadcasts EXIT_ACTION; the player is not released here.
	 */
	private void stopPlayer() {
		sendPlayerActionBroadcast(MediaConstants.PLAYER.EXIT_ACTION);
	}

	/**
	 * Logs and releases the main contents; returning false tells MediaPlayer this listener did not
	 * handle the error.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.v("mentaldoctor", "onError : " + what + " / " + extra);
		release();
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.v("mentaldoctor", "onSeekComplete");
	}

    /**
     * Every TIMER_DELAY it copies position and duration from the player while PLAYING, broadcasts
     * CHANGE_PROGRESS_ACTION, then reposts itself. It stops only when release() or releaseForSub()
     * removes the handler's messages, and its first line drops any earlier loop so only one runs.
     * When the player reports duration 0, the section's "duration" in seconds is used instead, so
     * 180 becomes 180000 ms.
     */
    private void postTimerHandle() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && playerState == MediaConstants.STATE.PLAYING) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    totalDuration = mediaPlayer.getDuration();

                    if(totalDuration == 0){
                        totalDuration = Json.Obj.getInt(currentSubContents, "duration") * 1000;
                    }

                    sendPlayerActionBroadcast(MediaConstants.PLAYER.CHANGE_PROGRESS_ACTION);
                }

                postTimerHandle();
            }
        }, TIMER_DELAY);
    }   
}
