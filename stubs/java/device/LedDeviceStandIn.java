// Stand-in for the Bluetooth LED device ("Mental Dr...") the app pairs with and drives over an RFCOMM serial link. The
// device can't be had: this one speaks the link's 5-byte frames as common/bluetooth/BTProtocol lays them out (0xA5 app to
// device, 0x5A device to app; flags echo/req info/setup/exit; LED focus and bright; LED speed, scan and key) over the
// link's two streams (the tests take them from Robolectric's BluetoothSocket shadow). Every frame the app starts is
// answered with an echo carrying the device's state: its LED settings, its menu state (setup flag) and, for a request of
// info, the req info flag. A menu-key frame sets the LEDs, the scan bit turns the LED scan on or off, a setup frame
// enters the menu and an exit frame leaves it. press(key) sends one of the device's keys; the app's echo of it needs no
// answer. Nothing runs until start(), so a device switched on late leaves the app's first frames unanswered.
package device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class LedDeviceStandIn {
	public static final int KEY_PLAY = 1;
	public static final int KEY_MENU_LONG = 2;
	private static final int KEY_MENU = 5;

	private static final int FROM_APP = 0xA5, FROM_DEVICE = 0x5A;
	private static final int ECHO = 0x1, REQ_INFO = 0x2, SETUP = 0x4, EXIT = 0x8;

	private final InputStream fromApp;
	private final OutputStream toApp;
	private final List<byte[]> received = new ArrayList<>();
	private int focus, bright, speed;
	private boolean scan, menu;

	public LedDeviceStandIn(InputStream fromApp, OutputStream toApp, int focus, int bright, int speed) {
		this.fromApp = fromApp;
		this.toApp = toApp;
		this.focus = focus;
		this.bright = bright;
		this.speed = speed;
	}

	/** Switches the device on: it reads the app's frames on its own thread until the link closes. */
	public void start() {
		Thread thread = new Thread(this::run, "LedDevice");
		thread.setDaemon(true);
		thread.start();
	}

	private void run() {
		byte[] frame = new byte[5];
		try {
			while (read(frame)) {
				receive(frame.clone());
			}
		} catch (IOException e) {
			// the link is gone
		}
	}

	private boolean read(byte[] frame) throws IOException {
		for (int n = 0; n < frame.length; ) {
			int r = fromApp.read(frame, n, frame.length - n);
			if (r < 0) return false;
			n += r;
		}
		return true;
	}

	private synchronized void receive(byte[] frame) throws IOException {
		received.add(frame);
		int flags = frame[2] & 0xFF;
		if ((frame[0] & 0xFF) != FROM_APP || (flags & ECHO) != 0) return;
		int key = frame[4] & 0x7;
		if (key == KEY_MENU) {
			focus = (frame[3] & 0xFF) >> 3;
			bright = frame[3] & 0x7;
			speed = (frame[4] & 0xFF) >> 4;
		}
		if ((flags & SETUP) != 0) menu = true;
		if ((flags & EXIT) != 0) menu = false;
		scan = (frame[4] & 0x8) != 0;
		send(ECHO | (flags & REQ_INFO), key);
	}

	/** Presses one of the device's keys: a long menu press enters its menu, play leaves it. */
	public synchronized void press(int key) throws IOException {
		if (key == KEY_MENU_LONG) menu = true;
		if (key == KEY_PLAY) menu = false;
		send(0, key);
	}

	private void send(int flags, int key) throws IOException {
		toApp.write(new byte[] {(byte) FROM_DEVICE, 0x03, (byte) (flags | (menu ? SETUP : 0)),
				(byte) (focus << 3 | bright), (byte) (speed << 4 | (scan ? 0x8 : 0) | key)});
		toApp.flush();
	}

	/** Every frame the device has read from the app, oldest first. */
	public synchronized List<byte[]> frames() {
		return new ArrayList<>(received);
	}

	public synchronized boolean scanning() {
		return scan;
	}

	public synchronized int[] leds() {
		return new int[] {focus, bright, speed};
	}
}
