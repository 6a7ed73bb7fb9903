/*
 * Keeps playback, run by MediaManager, in step with a bonded Bluetooth device reached over two
 * links: the A2DP audio profile and an SPP link handled by BTSppManager that carries key messages.
 * The A2DP proxy callback and A2DP connection broadcasts both lead to connectToBT, which picks the
 * device and opens SPP. SPP callbacks then drive playback and the menu flag from device keys.
 * Notification buttons return as start commands that onStartCommand maps to player calls plus
 * matching key messages. Every start command and each SPP connect or disconnect ends in
 * showNotification, which rebuilds the foreground notification.
 */
package com.calledor.mentaldoctor.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.bluetooth.BTProtocol;
import com.calledor.mentaldoctor.common.bluetooth.BTSppManager;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.player.ui.PlayerActivity;
import com.calledor.mentaldoctor.util.Json;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MediaService extends Service implements BTSppManager.BTSppManagerListener {

    private static final String TAG = "MediaService";
    /**
     * Set true on every start command; only STOPFOREGROUND_ACTION sets it back to false.
     */
    public static boolean IS_SERVICE_RUNNING = false;
    private MediaManager mediaManager;
    private BTSppManager btSppManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothA2dp btA2dp;
    private A2DPServiceListener a2DPServiceListener;
    private A2DPConnectReceiver a2DPConnectReceiver;
    /**
     * True while the device reports menu mode. While it is set, notification play presses are
     * ignored and each received key broadcasts a pause.
     */
    private boolean isMenu = false;
    /**
     * Raised when the device says it is in menu state, cleared when the device next sends
     * KEY_PLAY.
     */
    public static boolean isRequestPressPlayButton = false;
    /**
     * Chosen by connectToBT and never reset, so a later search that finds nothing keeps the
     * earlier device.
     */
    BluetoothDevice bluetoothDevice = null;

    /**
     * True only between an SPP connect and the next disconnect callback, so the "disconnected"
     * toast appears only after a real connection.
     */
    private boolean disconnectLock = false;

    /**
     * Set when connectToBT picks a device, cleared when the A2DP proxy goes away; gates the
     * "connected" toast in onBTSppConnected.
     */
    private boolean isConnectA2Dp = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "MediaService  started!");

        mediaManager = MediaManager.getInstance(this);
        mediaManager.create();

        btSppManager = BTSppManager.getInstance(this);
        // The service registers itself to receive all SPP events.
        btSppManager.setBTSppManagerListener(this);

        a2DPServiceListener = new A2DPServiceListener();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        a2DPConnectReceiver = new A2DPConnectReceiver();
        IntentFilter a2DPFilter = new IntentFilter();
        a2DPFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroy, so both run once per service instance.
        registerReceiver(a2DPConnectReceiver, a2DPFilter);
        // The proxy arrives later in A2DPServiceListener. If this call throws, the exception is
        // swallowed, btA2dp stays null and the A2DP checks that test for null are skipped.
        try {
            bluetoothAdapter.getProfileProxy(this, a2DPServiceListener, BluetoothProfile.A2DP);
        }catch(Exception e){};
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. A restart then
        // delivers a null intent, which returns START_NOT_STICKY so the service is not recreated
        // again.
        int res = Service.START_STICKY;
        // Runs before the action is read, so every start command refreshes the notification and
        // keeps the service in the foreground.
        showNotification();
        IS_SERVICE_RUNNING = true;
        if (intent == null) {
            res = Service.START_NOT_STICKY;
        } else {
            String action = intent.getAction();
            Log.d(TAG, "Update Requested! " + action);

            if (MediaConstants.ACTION.STARTFOREGROUND_ACTION.equals(action)) {
                showNotification();
                IS_SERVICE_RUNNING = true;
            } else if (MediaConstants.ACTION.PLAY_ACTION.equals(action)) {
                // Play from the notification is dropped while the device is in menu mode; device
                // KEY_PLAY messages are not filtered this way.
                boolean isActionAvailable = !isMenu;
                Log.d(TAG, "MediaService - Available to Play: " + isActionAvailable);
                if (isActionAvailable) {
                    mediaManager.togglePlay();
                    // The device gets the same key the user pressed, so its own state follows the
                    // phone.
                    btSppManager.key(BTProtocol.KEY_PLAY);
                    showNotification();
                }
            } else if (MediaConstants.ACTION.PREV_ACTION.equals(action)) {
                mediaManager.skipToPlayPreviousContents();
                btSppManager.key(BTProtocol.KEY_PREV);
            } else if (MediaConstants.ACTION.NEXT_ACTION.equals(action)) {
                mediaManager.skipToPlayNextContents();
                btSppManager.key(BTProtocol.KEY_NEXT);
            } else if (MediaConstants.ACTION.STOPFOREGROUND_ACTION.equals(action)) {
                IS_SERVICE_RUNNING = false;
                // The notification shown at the top of this call is removed again here.
                stopForeground(true);
            } else if (MediaConstants.ACTION.UPDATE_NOTIFICATION_ACTION.equals(action)) {
                Log.d(TAG, "Update Requested! UPDATE_NOTIFICATION_ACTION");
                showNotification();
            }

        }

        return res;
    }

    /**
     * Rebuilds and posts the foreground notification from the current player state, current
     * content and link state. Calling it again only replaces the notification.
     */
    private void showNotification() {

        // Pushes the menu flag to the player on each refresh.
        mediaManager.setMenu(isMenu);
        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction(MediaConstants.ACTION.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Intent previousIntent = new Intent(this, MediaService.class);
        previousIntent.setAction(MediaConstants.ACTION.PREV_ACTION);
        // All three service PendingIntents share request code 0 but differ by action, so the
        // system keeps them apart instead of merging them.
        PendingIntent pPreviousIntent = PendingIntent.getService(this, 0, previousIntent, 0);

        Intent playIntent = new Intent(this, MediaService.class);
        playIntent.setAction(MediaConstants.ACTION.PLAY_ACTION);
        PendingIntent pPlayIntent = PendingIntent.getService(this, 0, playIntent, 0);

        Intent nextIntent = new Intent(this, MediaService.class);
        nextIntent.setAction(MediaConstants.ACTION.NEXT_ACTION);
        PendingIntent pNextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        boolean isPlaying = mediaManager.isPlaying();
        // While playing, the middle button shows pause and the stop label; otherwise it shows
        // play.
        int playResource = isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        String buttonText = mediaManager.isPlaying() ? getString(R.string.stop) : getString(R.string.play);
        JSONObject contents = mediaManager.getCurrentContents();
        // The content name is placed directly in front of the connection text in the title, with
        // no separator.
        String contentName = Json.Obj.getString(contents, "contentsName");
        String isConnect = getString(R.string.not_connected);
        // "Connected" needs the A2DP link up (or still disconnecting) and the SPP link connected.
        // bluetoothDevice is set only by connectToBT, which an A2DP broadcast may run before the
        // proxy arrives.
        if (bluetoothDevice != null && btA2dp != null) {
            int connectionState = btA2dp.getConnectionState(bluetoothDevice);
            if ((connectionState == BluetoothProfile.STATE_CONNECTED
                    || connectionState == BluetoothProfile.STATE_DISCONNECTING)
                    && btSppManager.isConnected()
                    ) {
                isConnect = getString(R.string.connected);
            }
        }
        final String CHANNEL_ID = "MentalDoctor-Media";
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. Creating a channel whose id already
        // exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            mChannel.setDescription(channelName);
            manager.createNotificationChannel(mChannel);
        }

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(contentName + isConnect)
                .setTicker(contentName)
                .setContentText(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_LOW)
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.prev), pPreviousIntent)
                .addAction(playResource, buttonText, pPlayIntent)
                .addAction(android.R.drawable.ic_media_next, getString(R.string.next), pNextIntent)
                .build();

        startForeground(MediaConstants.NOTIFICATION_ID.FOREGROUND_SERVICE,
                notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the menu flag and drops both links, and closes the A2DP proxy only if it was
        // received.
        isMenu = false;
        mediaManager.release();
        btSppManager.disconnect();
        unregisterReceiver(a2DPConnectReceiver);
        if (btA2dp != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, btA2dp);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Picks the first bonded device whose name contains "Mental Dr" and opens SPP to it. If SPP is
     * already up, it only confirms the A2DP state and refreshes the notification. Runs from the
     * A2DP proxy callback and from each A2DP connected broadcast.
     */
    private void connectToBT() {

        // A connect state of DISCONNECTED or below counts as not connected; anything above skips
        // the search.
        if (btSppManager.getConnectState() <= BTSppManager.DISCONNECTED) {
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                Log.v("MediaService", "device : " + device.getAddress() + "(" + device.getName() + ") << " + device.getBondState());

                // Bonded-device names can be null, so the name is checked for null before
                // matching.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    continue;
                }

                boolean isFound = false;
                if (device.getName() != null && device.getName().contains("Mental Dr")) {
                    isFound = true;
                }

                if (isFound) {
                    bluetoothDevice = device;
                    break;
                }
            }
            // Because bluetoothDevice is never cleared, a device from an earlier search is
            // reconnected here even when nothing matched this time.
            if (bluetoothDevice != null) {
                isConnectA2Dp = true;
                btSppManager.connect(bluetoothDevice);
            }
        } else {
            Log.v("MediaService", "Already connected to bluetooth");
            if (bluetoothDevice != null) {
                // Already connected over SPP, so the toast also needs the A2DP link up or still
                // disconnecting.
                int connectionState = btA2dp.getConnectionState(bluetoothDevice);
                if (connectionState == BluetoothProfile.STATE_CONNECTED
                        || connectionState == BluetoothProfile.STATE_DISCONNECTING) {
                    Toast.makeText(MediaService.this, R.string.connected_mentaldoctor_device, Toast.LENGTH_SHORT).show();
                }
                showNotification();
            }
        }
    }

    /**
     * Receives the A2DP proxy requested in onCreate. Storing it makes A2DP state checks possible,
     * and a device search then starts.
     */
    private class A2DPServiceListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {

            btA2dp = (BluetoothA2dp) bluetoothProfile;
            Log.d(TAG, "receive intent for action : onServiceConnected");
            Log.v("MediaService", "Service Connected");
            List<BluetoothDevice> connectedDevices = bluetoothProfile.getConnectedDevices();
            for (BluetoothDevice device : connectedDevices) {
                Log.v("MediaService", "device : " + device.getAddress());
            }
            // The search starts only once the proxy is set, so the A2DP checks in connectToBT can
            // use it.
            connectToBT();
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Log.d(TAG, "receive intent for action : onServiceDisconnected");
            Log.v("MediaService", "Service Disconnected");
            // When the A2DP profile goes away, playback pauses and the SPP link is dropped too.
            isConnectA2Dp = false;
            mediaManager.pause();
            btSppManager.disconnect();
        }
    }

    @Override
    public void onBTSppDisconnected(BTSppManager sppManager, BluetoothDevice device) {
        if (disconnectLock) {
            Toast.makeText(MediaService.this, R.string.disconnect_mentaldoctor_device, Toast.LENGTH_SHORT).show();
        }
        // Menu mode ends with the link, and the notification is redrawn to show not connected.
        isMenu = false;
        mediaManager.setMenu(isMenu);
        showNotification();
        Log.v("MediaService", "onBTSppDisconnected");
        disconnectLock = false;
    }

    @Override
    public void onBTSppConnected(BTSppManager sppManager, BluetoothDevice device) {
        // Arms the disconnect toast for the next onBTSppDisconnected.
        disconnectLock = true;
        if (isConnectA2Dp && btA2dp != null) {
            int connectionState = btA2dp.getConnectionState(device);
            if (connectionState == BluetoothProfile.STATE_CONNECTED
                    || connectionState == BluetoothProfile.STATE_DISCONNECTING) {
                Toast.makeText(MediaService.this, R.string.connected_mentaldoctor_device, Toast.LENGTH_SHORT).show();
            }
        }
        Log.v("MediaService", "onBTSppConnected");
        // Playback pauses on each new SPP connection, then device info is requested.
        mediaManager.pause();
        sppManager.reqInfo();
        showNotification();
    }

    @Override
    public void onBTSppSent(BTSppManager sppManager, BluetoothDevice device, BTProtocol data) {

    }

    /**
     * Maps device keys to player actions. Each key may change isMenu from the message's setup
     * flag. KEY_NEXT, KEY_PREV and other keys leave it as it was.
     */
    @Override
    public void onBTSppReceived(BTSppManager sppManager, BluetoothDevice device, BTProtocol data) {
        Log.d(TAG, data.toString());
        switch (data.getKey()) {
            case BTProtocol.KEY_PLAY:
                Log.d(TAG, "KEY_PLAY Detected! " + data.isSetup());
                isRequestPressPlayButton = false;
                isMenu = data.isSetup();
                mediaManager.setMenu(isMenu);
                // The toggle runs even when the same message turns menu mode on; the pause
                // broadcast below follows in that case.
                mediaManager.togglePlay();
                break;
            case BTProtocol.KEY_NEXT:
                mediaManager.skipToPlayNextContents();
                break;
            case BTProtocol.KEY_PREV:
                mediaManager.skipToPlayPreviousContents();
                break;
            case BTProtocol.KEY_MENU:
                isMenu = data.isSetup();
                Log.d(TAG, "KEY_MENU Detected! " + data.isSetup());
                mediaManager.setMenu(isMenu);
                break;
            case BTProtocol.KEY_MENU_LONG:
                isMenu = data.isSetup();
                Log.d(TAG, "KEY_MENU_LONG Detected! " + data.isSetup());
                mediaManager.setMenu(isMenu);
                mediaManager.pause();
                break;
            default:
                break;
        }
        // Runs for every key, including ones the switch ignores. If menu mode is on after the key,
        // for example KEY_MENU with setup true, or KEY_NEXT while already in menu, PAUSE_ACTION is
        // broadcast.
        mediaManager.setMenu(isMenu);
        if (isMenu) {
            Intent br = new Intent();
            br.setAction(MediaConstants.PLAYER.PAUSE_ACTION);
            sendBroadcast(br);
        }
    }

    @Override
    public void onBTSppInMenuState(BTSppManager sppManager, BluetoothDevice device) {
        Log.e(TAG, "onBTSppInMenuState");
        // The device reports menu mode without a key, so the flag is set here and the app is asked
        // to prompt for a play press.
        isMenu = true;
        mediaManager.setMenu(isMenu);
        isRequestPressPlayButton = true;
        Intent br = new Intent();
        br.setAction(MediaConstants.DEVICE.REQUEST_PRESS_PLAY);
        sendBroadcast(br);
    }

    private class A2DPConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receive intent for action : " + action);
            if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                // A missing state extra defaults to disconnected, so such a broadcast pauses and
                // drops SPP. Connecting and disconnecting states are ignored.
                int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);
                if (state == BluetoothA2dp.STATE_CONNECTED) {
                    Log.d(TAG, "receive intent fo action =  state_connected");
                    // Each A2DP connect starts a device search, which opens SPP if it is not
                    // already up.
                    connectToBT();
                } else if (state == BluetoothA2dp.STATE_DISCONNECTED) {
                    Log.d(TAG, "receive intent fo action =  STATE_DISCONNECTED");
                    mediaManager.pause();
                    btSppManager.disconnect();
                }
            }
        }
    }
}
