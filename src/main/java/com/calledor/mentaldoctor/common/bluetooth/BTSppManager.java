/*
 * Keeps one RFCOMM link to a device and runs BTProtocol frames over it one at a time. connect
 * creates the socket and starts a thread that connects, making up to three attempts, then hands
 * the socket to a reader thread that holds the streams. Outgoing frames wait in a queue whose head
 * is written, and written again every SEND_TIMEOUT, until the device echoes it; frames the device
 * sends on its own are echoed back at once. Listener callbacks are posted to the Handler made at
 * construction, and focus, bright and speed are cached from shared preferences and saved again
 * when the device reports them.
 */
package com.calledor.mentaldoctor.common.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.calledor.mentaldoctor.manager.SharedPreferenceManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class BTSppManager {
    private final String TAG = "BTSppManager";
    public static final String UUID_STRING_WELL_KNOWN_SPP = "00001101-0000-1000-8000-00805F9B34FB";


    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private static BTSppManager instance = null;
    private BluetoothSocket bluetoothSocket = null;
    private BluetoothDevice bluetoothDevice = null;

    private ThreadConnectBTDevice threadConnectBTDevice;
    private ThreadConnected threadConnected;

    /**
     * Milliseconds a queued frame waits for its echo before checkAndSend writes it again.
     */
    private final long SEND_TIMEOUT = 3 * 1000;

    /**
     * Read and set from the caller, the connect thread and the reader thread; later setup steps
     * check it to see whether an earlier failure already disconnected.
     */
    private AtomicInteger connectState = new AtomicInteger(DISCONNECTED);

    /**
     * Bound to the constructing thread's Looper; listener callbacks, connect retries and
     * lastProtocol updates run there.
     */
    private Handler handler = new Handler();
    private AtomicInteger connectRetryCount = new AtomicInteger(0);
    private AtomicInteger sendingRetryCount = new AtomicInteger(0);

    private BTProtocol lastProtocol;
    private BTProtocol lastSendProtocol;
    /**
     * The head is the frame in flight and stays queued until its echo arrives, when the reader
     * polls it.
     */
    private ConcurrentLinkedQueue<BTProtocol> protocols;
    /**
     * Holds at most one pending resend timer for the queue head, as checkAndSend clears it before
     * each post.
     */
    private Handler sendProtocolHandler;

    private SharedPreferenceManager sharedPreferenceManager;

    /**
     * Cached settings put into every outgoing command frame; the constructor replaces these
     * defaults with the stored values.
     */
    private int _focus = 11;
    private int _bright = 3;
    private int _speed = 5;
    private boolean _scan = false;

    private BTSppManagerListener listener = null;
    private Context context = null;

    public interface BTSppManagerListener {
        void onBTSppConnected(BTSppManager btSppManager, BluetoothDevice device);

        void onBTSppDisconnected(BTSppManager btSppManager, BluetoothDevice device);

        void onBTSppInMenuState(BTSppManager btSppManager, BluetoothDevice device);

        void onBTSppReceived(BTSppManager btSppManager, BluetoothDevice device, BTProtocol protocol);

        void onBTSppSent(BTSppManager btSppManager, BluetoothDevice device, BTProtocol protocol);
    }

    public BTSppManager(Context context) {
        this.context = context;
        protocols = new ConcurrentLinkedQueue<>();
        sendProtocolHandler = new Handler();
        sharedPreferenceManager = new SharedPreferenceManager(this.context);

        _focus = sharedPreferenceManager.getBtSettingFocus();
        _bright = sharedPreferenceManager.getBtSettingBright();
        _speed = sharedPreferenceManager.getBtSettingSpeed();
    }

    /**
     * Creates the instance on first use; the context from that first call is kept and later
     * contexts are ignored.
     */
    public static BTSppManager getInstance(Context context) {
        if (instance == null) {
            instance = new BTSppManager(context);
        }
        return instance;
    }

    public int getConnectState() {
        return connectState.get();
    }

    public void reload() {
        sharedPreferenceManager = new SharedPreferenceManager(this.context);
        _focus = sharedPreferenceManager.getBtSettingFocus();
        _bright = sharedPreferenceManager.getBtSettingBright();
        _speed = sharedPreferenceManager.getBtSettingSpeed();
    }

    /**
     * Like reload, but then sends the stored focus, bright and speed to the device as a KEY_MENU
     * frame.
     */
    public void setSyncSetting() {
        sharedPreferenceManager = new SharedPreferenceManager(this.context);
        _focus = sharedPreferenceManager.getBtSettingFocus();
        _bright = sharedPreferenceManager.getBtSettingBright();
        _speed = sharedPreferenceManager.getBtSettingSpeed();

        setup(_focus, _bright, _speed);
    }

    public int getSettingFocus() {
        return _focus;
    }

    public int getSettingBright() {
        return _bright;
    }

    public int getSettingSpeed() {
        return _speed;
    }

    public BTProtocol getLastProtocol() {
        return lastProtocol;
    }

    /**
     * Acts only from DISCONNECTED, so a call while connecting or connected does nothing; the state
     * becomes CONNECTING before the thread is made so a second call cannot start another.
     */
    public void connect(BluetoothDevice device) {
        Log.v(TAG, "try connect : " + device.getAddress() + " << " + connectState.get());
        if (device != null && connectState.get() == DISCONNECTED) {
            connectState.set(CONNECTING);

            threadConnectBTDevice = new ThreadConnectBTDevice(device);
            // A socket that could not be created has already set the state back to DISCONNECTED.
            if (connectState.get() == CONNECTING) {
                threadConnectBTDevice.start();
            }
        }
    }

    /**
     * Closing the socket makes the reader's blocking read throw, which interrupt alone would not.
     * The resend timer and queue are cleared and onBTSppDisconnected is posted on every call, even
     * when already disconnected.
     */
    public void disconnect() {
        if (connectState.get() != DISCONNECTED) {
            try {
                bluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connectState.set(DISCONNECTED);
            if (threadConnectBTDevice != null) {
                threadConnectBTDevice.interrupt();
                threadConnectBTDevice = null;
            }

            if (threadConnected != null) {
                threadConnected.interrupt();
                threadConnected = null;
            }
        }
        sendProtocolHandler.removeCallbacksAndMessages(null);
        protocols.clear();
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBTSppDisconnected(BTSppManager.this, bluetoothDevice);
                }
            });
        }
    }

    public boolean isConnected() {
        return connectState.get() == CONNECTED;
    }

    private synchronized void send(final BTProtocol protocol) {
        protocols.add(protocol);

        // Only an empty queue starts sending. Otherwise the echo for the current head triggers the
        // next send; the reader takes the head and sends the next one under the same lock.
        if (protocols.size() == 1) {
            checkAndSend();
        }
    }

    /**
     * Writes the queue head without removing it and arms a timer that calls this method again
     * after SEND_TIMEOUT, so an unechoed frame is rewritten every 3 s until its echo arrives or
     * the queue is cleared.
     */
    private synchronized void checkAndSend() {
        Log.v(TAG, "checkAndSend : " + protocols.size());
        if (threadConnected != null) {
            if (protocols.size() > 0) {
                BTProtocol protocol = protocols.peek();
                if (protocol != null) {
                    sendProtocolHandler.removeCallbacksAndMessages(null);
                    sendProtocolHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkAndSend();
                        }
                    }, SEND_TIMEOUT);
                    threadConnected.write(protocol);
                }
            }
        } else if (connectState.get() == DISCONNECTED) {
            // With no reader thread and no link, disconnect clears the queue and notifies the
            // listener.
            disconnect();
        } else {
            // The link is still being made: the frame is dropped, as disconnect would drop it,
            // and the connection goes on.
            protocols.clear();
        }
    }

    /**
     * Asks the device to report its settings; the reply goes through
     * processReceiveDataForInternal, which stores them.
     */
    public void reqInfo() {
        send(new BTProtocol(BTProtocol.DIRECTION_FROM_APP, false, true, false, _focus, _bright, _speed, _scan, BTProtocol.KEY_NO_PRESS));
    }

    /**
     * Sets the Setup bit with KEY_MENU_LONG and scan forced off.
     */
    public void entrySetupMode() {
        send(new BTProtocol(BTProtocol.DIRECTION_FROM_APP, false, false, true, _focus, _bright, _speed, false, BTProtocol.KEY_MENU_LONG));
    }

    /**
     * Sends the new values with KEY_MENU but leaves the cache unchanged; the cache and stored
     * preferences follow only when a received frame carries KEY_MENU or the Req Info bit.
     */
    public void setup(int focus, int bright, int speed) {
        send(new BTProtocol(BTProtocol.DIRECTION_FROM_APP, false, false, false, focus, bright, speed, _scan, BTProtocol.KEY_MENU));
    }

    /**
     * Uses the ten-argument constructor and is the only command method here that sets the Exit
     * bit.
     */
    public void exit() {
        send(new BTProtocol(BTProtocol.DIRECTION_FROM_APP, false, false, false, true, _focus, _bright, _speed, false, BTProtocol.KEY_NO_PRESS));
    }

    /**
     * Stores the flag first so later key and reqInfo frames keep the same scan state.
     */
    public void scan(boolean scan) {
        _scan = scan;

        send(new BTProtocol(BTProtocol.DIRECTION_FROM_APP, false, false, false, _focus, _bright, _speed, _scan, BTProtocol.KEY_NO_PRESS));
    }

    /**
     * Uses the cached scan flag; key(int, boolean) sends another value for one frame without
     * storing it.
     */
    public void key(int key) {
        key(key, _scan);
    }

    public void key(int key, boolean isScan) {
        send(new BTProtocol(BTProtocol.DIRECTION_FROM_APP, false, false, false, _focus, _bright, _speed, isScan, key));
    }

    /**
     * Runs on the reader thread for every frame, echo or not: Req Info set or key KEY_MENU
     * overwrites the cached focus, bright and speed and saves them.
     */
    private void processReceiveDataForInternal(final BTProtocol protocol) {
        if (protocol.isReqInfo() || protocol.getKey() == BTProtocol.KEY_MENU) {
            _focus = protocol.getFocus();
            _bright = protocol.getBright();
            _speed = protocol.getSpeed();

            sharedPreferenceManager.setBtSetting(_focus, _bright, _speed);
        }
    }

    /**
     * Constructed on the caller's thread; it records the device and socket in the manager's
     * fields, which retries, callbacks and disconnect use later.
     */
    private class ThreadConnectBTDevice extends Thread {
        private ThreadConnectBTDevice(BluetoothDevice device) {
            bluetoothDevice = device;

            try {
                bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.fromString(UUID_STRING_WELL_KNOWN_SPP));
            } catch (IOException e) {
                connectState.set(DISCONNECTED);
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            boolean success = false;

            try {
                bluetoothSocket.connect();
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
                connectState.set(DISCONNECTED);

                try {
                    bluetoothSocket.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }

                // The count holds failures in a row: the first and second post another connect
                // after 16 * 128 = 2048 ms, and the third resets it and stops. The retry passes
                // connect's DISCONNECTED check because the state was reset above.
                if (connectRetryCount.incrementAndGet() < 3) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connect(bluetoothDevice);
                        }
                    }, 16 * 128);
                } else {
                    connectRetryCount.set(0);
                }
            }

            if (success) {
                // 연결되었을 경우 작업 처리
                connectRetryCount.set(0);
                // CONNECTED must be set before startThreadConnected, which keeps the reader only
                // if the state is still CONNECTED after opening the streams.
                connectState.set(CONNECTED);
                startThreadConnected(bluetoothSocket);

                // Streams that could not be had have already disconnected.
                if (listener != null && isConnected()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBTSppConnected(BTSppManager.this, bluetoothDevice);
                        }
                    });
                }
            }
        }

        public void cancel() {
            disconnect();
        }
    }

    private void startThreadConnected(BluetoothSocket socket) {
        ThreadConnected thread = new ThreadConnected(socket);
        // A failure to get the streams has already disconnected, so that thread is neither kept
        // nor started.
        if (isConnected()) {
            threadConnected = thread;
            thread.start();
        }
    }

    private class ThreadConnected extends Thread {
        /**
         * Null when the streams could not be had; startThreadConnected then discards this
         * instance.
         */
        private final InputStream connectedInputStream;
        private final OutputStream connectedOutputStream;

        public ThreadConnected(BluetoothSocket socket) {
            bluetoothSocket = socket;
            InputStream in = null;
            OutputStream out = null;

            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                // Closes whatever streams exist and disconnects, setting the DISCONNECTED that
                // startThreadConnected checks.
                cancel();
                e.printStackTrace();
            }

            connectedInputStream = in;
            connectedOutputStream = out;
        }

        @Override
        public void run() {
            // BTProtocol reads its fields out of the buffer when built, so one buffer serves every
            // frame.
            byte[] buffer = new byte[5];
            for (; !Thread.currentThread().isInterrupted(); ) {
                try {
                    // A frame may arrive over several reads; the end of the stream throws.
                    new DataInputStream(connectedInputStream).readFully(buffer);
                    final BTProtocol protocol = new BTProtocol(buffer);
                    protocol.print();

                    // An echo confirms the queue head: it is removed and the next frame written
                    // under the same lock that send and checkAndSend hold.
                    if (protocol.isEcho()) {
                        synchronized (BTSppManager.this) {
                            protocols.poll();
                            checkAndSend();
                        }
                        if (listener != null) {
                            // 메뉴 state 처리
                            if (protocol.isEcho() && protocol.isReqInfo() && protocol.isSetup()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onBTSppInMenuState(BTSppManager.this, bluetoothDevice);
                                    }
                                });
                            }
                        }
                    } else {
                        if (listener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // lastProtocol is set on the handler thread, and only when a
                                    // listener is registered.
                                    lastProtocol = protocol;
                                    listener.onBTSppReceived(BTSppManager.this, bluetoothDevice, protocol);
                                }
                            });
                        }
                        // A frame the device starts is answered with a copy marked as from the app
                        // with the echo bit set; it is written directly, not queued, so it neither
                        // waits for nor arms the resend timer.
                        BTProtocol echoProtocol = protocol.copy();
                        echoProtocol.setDirection(BTProtocol.DIRECTION_FROM_APP);
                        echoProtocol.setEcho(true);
                        write(echoProtocol);
                    }

                    processReceiveDataForInternal(protocol);
                } catch (IOException e) {
                    e.printStackTrace();

                    // A read failure or end of stream tears the link down and ends the loop; the
                    // null check is needed because disconnect may already have cleared
                    // threadConnected.
                    if (threadConnected != null) {
                        threadConnected.cancel();
                    }
                    break;
                }
            }
        }

        /**
         * Called from the checkAndSend caller's thread or the reader; onBTSppSent is posted for
         * each write, resends and echoes included, and a write failure disconnects.
         */
        public void write(final BTProtocol protocol) {
            try {
                connectedOutputStream.write(protocol.getBytes());
                protocol.print();
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBTSppSent(BTSppManager.this, bluetoothDevice, protocol);
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
                cancel();
            }
        }

        /**
         * Close failures, including null streams from a failed constructor, are swallowed so the
         * disconnect below always runs.
         */
        public void cancel() {
            try {
                connectedInputStream.close();
            } catch (Exception e) {

            }
            try {
                connectedOutputStream.close();
            } catch (Exception e) {

            }

            BTSppManager.this.disconnect();
        }
    }

    public void setBTSppManagerListener(BTSppManagerListener listener) {
        this.listener = listener;
    }
}
