/*
 * Drives the app against a paired LED device simulated by LedDeviceStandIn, which reads the frames
 * the app writes into the Robolectric socket's output sink and answers through the socket's input
 * feeder. Before each test, pairDevice sets up two bonded devices, an A2DP proxy that lists the
 * LED device as connected, and the RFCOMM socket for the SPP UUID. After each test, unpair drops
 * the BTSppManager link, so no test inherits a connection. Each test launches the main screen,
 * starts the MediaService the screens asked for, and then checks the frames sent, the stored LED
 * settings, the playback state and the toasts.
 */
package com.calledor.mentaldoctor.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.provider.Settings;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.bluetooth.BTSppManager;
import com.calledor.mentaldoctor.common.service.MediaService;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.manager.MediaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import device.LedDeviceStandIn;

/**
 * Job 56 and L4: the paired "Mental Dr" device over its serial link (the LED device stand-in on Robolectric's socket
 * streams): connecting, echo-acknowledged frames, its LED settings and keys, the LED scan and the disconnect.
 */
public class BluetoothDeviceTest extends AppTest {

    /**
     * The default adapter; its shadow is given the bonded devices, the profile proxy and, per
     * test, the enabled state.
     */
    private BluetoothAdapter adapter;
    /**
     * Built with focus 20, brightness 5 and speed 9, the same values the app must store in its
     * preferences and send back later.
     */
    private LedDeviceStandIn led;
    /**
     * Its shadow's two streams join the app to led; the play-key test also writes into the input
     * feeder directly.
     */
    private BluetoothSocket socket;

    @Before
    public void pairDevice() throws Exception {
        adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Mental Dr LED");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // A bonded device whose name isn't known yet comes first and is passed over.
        BluetoothDevice unnamed = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(unnamed).setBondState(BluetoothDevice.BOND_BONDED);
        // LinkedHashSet keeps this order, so the unnamed device really is met before the named
        // one.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(unnamed, device)));
        // The A2DP proxy reports the LED device as connected; the disconnect test later broadcasts
        // a state change for this same profile.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // Made before the app is launched so that its shadow's streams can be handed to led.
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString(BTSppManager.UUID_STRING_WELL_KNOWN_SPP));
        led = new LedDeviceStandIn(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), 20, 5, 9);
    }

    @After
    public void unpair() {
        // Ends the link on the manager instance returned by getInstance(app), the same one the
        // tests query with isConnected.
        BTSppManager.getInstance(app).disconnect();
    }

    @Test
    public void bluetoothOffAsksToEnableItAndOpensTheSettings() {
        // The adapter is never enabled in this test, so launching must ask to turn Bluetooth on.
        MainActivity main = launch();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        // The enable request is also started for a result, with request code 16; the two results
        // below are delivered against its intent.
        assertEquals(16, ask.requestCode);

        // A cancelled answer starts nothing; only RESULT_OK goes on to the Bluetooth settings
        // screen.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void pairedDeviceConnectsGivesItsLedsScansWithPlaybackAndItsPlayKeyPauses() throws Exception {
        // With the adapter on, launching must not start the enable request, hence the null check
        // below.
        shadowOf(adapter).setEnabled(true);
        launch();
        assertNull(shadowOf(app).getNextStartedActivity());
        // get() returns the created service, which is used below to read its foreground
        // notification.
        MediaService service = startMediaService().get();
        until("the link", () -> BTSppManager.getInstance(app).isConnected());
        assertEquals(app.getString(R.string.connected_mentaldoctor_device), toast());

        // The device is switched on late: the unanswered frame (scan off) is sent again after 3 s, then the info request.
        wait(3000);
        led.start();
        // At least three frames are needed: the first frame, its resend and the info request;
        // focus 20 in the preferences shows the device's answer was stored.
        until("the device's info", () -> led.frames().size() >= 3 && app.getPrefManager().getBtSettingFocus() == 20);
        List<byte[]> frames = led.frames();
        assertArrayEquals(bytes(0xA5, 0x03, 0x00, 0x5B, 0x50), frames.get(0));
        assertArrayEquals(frames.get(0), frames.get(1));
        assertArrayEquals(bytes(0xA5, 0x03, 0x02, 0x5B, 0x50), frames.get(2));
        assertEquals(5, app.getPrefManager().getBtSettingBright());
        assertEquals(9, app.getPrefManager().getBtSettingSpeed());
        // The notification title must end with the connected string once the link and the info
        // exchange are done.
        assertTrue(shadowOf(service).getLastForegroundNotification().extras.getString("android.title").endsWith(app.getString(R.string.connected)));

        // Content 101: section 1 plays without the LED scan, section 2 (playType 2) with it.
        click(detail(101), R.id.txtPlay);
        MediaManager media = MediaManager.getInstance(app);
        until("playing", media::isPlaying);
        assertFalse(led.scanning());
        wait(1000);
        until("the LED scan", () -> media.isPlaying() && led.scanning());
        // Once scanning, led reports the settings it was sent as focus, brightness and speed.
        assertArrayEquals(new int[] {20, 5, 9}, led.leds());
        // The device's play key arrives split over two reads (the device held so that it writes nothing in between).
        byte[] play = bytes(0x5A, 0x03, 0x00, 20 << 3 | 5, 9 << 4 | 0x8 | LedDeviceStandIn.KEY_PLAY);
        OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        synchronized (led) {
            toApp.write(play, 0, 3);
            toApp.flush();
            // The 200 ms sleep lets the app read the first three bytes on their own, so it has to
            // hold that partial frame until the last two bytes arrive.
            Thread.sleep(200);
            toApp.write(play, 3, 2);
            toApp.flush();
        }
        // A single key must both pause playback and stop the scan.
        until("the pause", () -> !media.isPlaying() && !led.scanning());
        // The echo has the key frame's last two bytes but different first and third bytes;
        // anyMatch accepts it at any position among the recorded frames.
        byte[] echo = bytes(0xA5, 0x03, 0x01, 20 << 3 | 5, 9 << 4 | 0x8 | LedDeviceStandIn.KEY_PLAY);
        assertTrue(led.frames().stream().anyMatch(frame -> Arrays.equals(echo, frame)));
    }

    @Test
    public void deviceLeftInItsMenuHoldsPlayUntilItsPlayKeyAndDisconnectingPauses() throws Exception {
        shadowOf(adapter).setEnabled(true);
        // The long menu key is pressed before led starts and before the app connects, so the very
        // first exchange finds the device in its menu.
        led.press(LedDeviceStandIn.KEY_MENU_LONG);
        led.start();
        launch();
        startMediaService();
        String pressPlay = app.getString(R.string.base_activity_press_play_button);
        until("the press-play toast", () -> pressPlay.equals(toast()));

        click(detail(101), R.id.txtPlay);
        MediaManager media = MediaManager.getInstance(app);
        // While the device is in its menu, tapping play leaves playback unavailable until the
        // device's own play key arrives.
        assertFalse(media.isAvailablePlay());
        assertFalse(media.isPlaying());
        led.press(LedDeviceStandIn.KEY_PLAY);
        until("playing", media::isPlaying);

        // The broadcast carries only the state and no device extra; on this alone the app must
        // pause and drop the serial link.
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        settle();
        assertFalse(media.isPlaying());
        assertFalse(BTSppManager.getInstance(app).isConnected());
        assertEquals(app.getString(R.string.disconnect_mentaldoctor_device), toast());
    }

    /** Starts the media service the screens asked for, as the system would. */
    private ServiceController<MediaService> startMediaService() {
        // Reuses the first MediaService intent a screen started, so the service gets the same
        // extras it would get from the system.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(MediaService.class.getName())) {
                // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
                ServiceController<MediaService> service = Robolectric.buildService(MediaService.class, intent).create().startCommand(0, 1);
                settle();
                return service;
            }
        }
        // The helper never starts the service itself; if no screen asked for it, the test fails
        // here.
        throw new AssertionError("no screen started the media service");
    }

    /**
     * Each int is narrowed to a byte, so values above 0x7F, such as 0xA5, become negative bytes,
     * as they appear on the stream.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }
}
