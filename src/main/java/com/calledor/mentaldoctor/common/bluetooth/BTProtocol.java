/*
 * Models one five-byte frame exchanged with the device, converting between named fields and the
 * packed layout given in the block comment. The byte-array constructor unpacks a received frame,
 * getBytes packs the fields back, and copy chains the two. Values are plain ints with no range
 * checks, so callers must keep focus within 0..31, bright and key within 0..7, and speed within
 * 0..15.
 */
package com.calledor.mentaldoctor.common.bluetooth;

import android.util.Log;

public class BTProtocol {
    public static final int KEY_NO_PRESS = 0x0;
    public static final int KEY_PLAY = 0x1;
    public static final int KEY_MENU_LONG = 0x2;
    public static final int KEY_VOL_UP = 0x3;
    public static final int KEY_VOL_DOWN = 0x4;
    public static final int KEY_MENU = 0x5;
    public static final int KEY_NEXT = 0x6;
    public static final int KEY_PREV = 0x7;

    public static final int DIRECTION_FROM_DEVICE = 0x5A;
    public static final int DIRECTION_FROM_APP = 0xA5;

    public static final String TAG = "BTProtocol";

    private int direction = 0x00;
    private boolean echo = false;
    private boolean reqInfo = false;
    private boolean setup = false;
    private boolean exit = false;
    private int focus = 0;
    private int bright = 0;
    private int speed = 0;
    private boolean scan = false;
    private int key = KEY_NO_PRESS;

    /*
    byte[0]
        - 0x5A      : device -> app
        - 0xA5      : app -> device
    byte[1]
        - 0x03      : sub command
    byte[2]
        bit 0       : Echo
        bit 1       : Req Info
        bit 2       : Setup
        bit 3       : Exit
    byte[3]
        bit 0~2     : LED Bright Level
        bit 3~7     : LED Focus Level
    byte[4]
        bit 0~2     : Key
        bit 3       : LED Scan ON/Off
        bit 4~7     : LED Speed
     */

    public BTProtocol(int direction, boolean echo, boolean reqInfo, boolean setup, boolean exit, int focus, int bright, int speed, boolean scan, int key) {
        this.direction = direction;
        this.echo = echo;
        this.reqInfo = reqInfo;
        this.setup = setup;
        this.exit = exit;
        this.focus = focus;
        this.bright = bright;
        this.speed = speed;
        this.scan = scan;
        this.key = key;
    }

    public BTProtocol(int direction, boolean echo, boolean reqInfo, boolean setup, int focus, int bright, int speed, boolean scan, int key) {
        this(direction, echo, reqInfo, setup, false, focus, bright, speed, scan, key);
    }

    public BTProtocol(byte[] bytes) {
        // byte[0] is stored unmasked, so it keeps Java's signed byte value: 0x5A reads back as 90,
        // equal to DIRECTION_FROM_DEVICE, while 0xA5 reads as -91. byte[1], the sub command, is
        // not read.
        direction = bytes[0];

        // Each byte is masked to 0..255 first; without this a set bit 7 would sign-extend and b3
        // >> 3 or b4 >> 4 would come out negative.
        int b2 = bytes[2] & 0x000000FF;
        echo = (b2 & 0x1) == 0x01;
        reqInfo = (b2 & 0x2) == 0x02;
        setup = (b2 & 0x4) == 0x04;
        exit = (b2 & 0x8) == 0x08;

        int b3 = bytes[3] & 0x000000FF;
        // Example: 0x5B (0101 1011) gives focus 11 and bright 3.
        focus = b3 >> 3;
        bright = b3 & 7;

        int b4 = bytes[4] & 0x000000FF;
        // Example: 0x50 (0101 0000) gives speed 5, scan off and key 0; b4 % 8 equals the low three
        // bits because b4 is non-negative.
        speed = b4 >> 4;
        scan = ((b4 >> 3) & 0x1) == 0x01;
        key = b4 % 8;
    }

    public byte[] getBytes() {
        // Packs in the reverse order of the byte-array constructor, so parsing the result gives
        // back each field that fits its bit width.
        byte bytes[] = new byte[5];
        bytes[0] = (byte) direction;    // 전송 방향
        bytes[1] = 0x03;                 // 서브 커맨드

        // byte[2]
        bytes[2] = 0;
        bytes[2] |= echo ? 0x1 : 0x0;
        bytes[2] |= reqInfo ? 0x2 : 0x0;
        bytes[2] |= setup ? 0x4 : 0x0;
        bytes[2] |= exit ? 0x8 : 0x0;

        // byte[3]
        bytes[3] = 0;
        // Focus is shifted left by three to leave bits 0..2 for bright: focus 11 and bright 3 give
        // 88 | 3 = 0x5B. The compound assignment narrows to byte, so focus bits above the fifth
        // are lost, and a bright above 7 would overlap the focus bits.
        bytes[3] |= focus;
        bytes[3] <<= 3;
        bytes[3] |= bright;

        // byte[4]
        bytes[4] = 0;
        // Speed is shifted one place for the scan bit, then three more for the key: speed 5, scan
        // off, key 0 give 0x50; speed 5, scan on, key 1 give 0x59.
        bytes[4] |= speed;
        bytes[4] <<= 1;
        bytes[4] |= scan ? 1 : 0;
        bytes[4] <<= 3;
        bytes[4] |= key;

        return bytes;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    public boolean isEcho() {
        return echo;
    }

    public boolean isReqInfo() {
        return reqInfo;
    }

    public boolean isSetup() {
        return setup;
    }

    public boolean isExit() {
        return exit;
    }

    public int getFocus() {
        return focus;
    }

    public int getBright() {
        return bright;
    }

    public int getSpeed() {
        return speed;
    }

    public boolean isScan() {
        return scan;
    }

    public int getKey() {
        return key;
    }

    /**
     * Logs the packed bytes in hex and binary, then each decoded field at verbose level; the
     * direction line shows device -> app only for DIRECTION_FROM_DEVICE.
     */
    public void print() {
        byte[] bytes = getBytes();
        Log.v(TAG, "==================================================");
        Log.v(TAG, "0x" + BTUtil.byteArrayToHex(bytes));
        Log.v(TAG, BTUtil.toBinary(bytes));
        Log.v(TAG, "--------------------------------------------------");
        Log.v(TAG, "Direction : " + (direction == DIRECTION_FROM_DEVICE ? "device -> app" : "app -> device"));
        Log.v(TAG, "Echo : " + echo);
        Log.v(TAG, "Req Info : " + reqInfo);
        Log.v(TAG, "Setup : " + setup);
        Log.v(TAG, "Exit : " + exit);
        Log.v(TAG, "LED Focus : " + focus);
        Log.v(TAG, "LED Bright : " + bright);
        Log.v(TAG, "LED Speed : " + speed);
        Log.v(TAG, "LED Scan : " + (scan ? "On" : "Off"));
        Log.v(TAG, "Key : " + key);
        Log.v(TAG, "==================================================");
    }

    public String toString() {
        byte[] bytes = getBytes();
        String str = "==================================================\n";
        str += "0x" + BTUtil.byteArrayToHex(bytes) + " - " + BTUtil.toBinary(bytes) + "\n";
        str += "Direction : " + (direction == DIRECTION_FROM_DEVICE ? "device -> app" : "app -> device") + "\n";
        str += "Echo : " + echo + "\n";
        str += "Req Info : " + reqInfo + "\n";
        str += "Setup : " + setup + "\n";
        str += "LED Focus : " + focus + "\n";
        str += "LED Bright : " + bright + "\n";
        str += "LED Speed : " + speed + "\n";
        str += "LED Scan : " + (scan ? "On" : "Off") + "\n";
        return str + "Key : " + key;
    }

    /**
     * Round-trips through getBytes and the parsing constructor, so the copy shares no state with
     * this object and any field beyond its bit width comes back truncated.
     */
    public BTProtocol copy() {
        return new BTProtocol(getBytes());
    }
}
