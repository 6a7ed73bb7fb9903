package com.calledor.mentaldoctor.common.bluetooth;

/**
 * Debug text for BTProtocol frames.
 */
public class BTUtil {

    /**
     * Two upper-case hex digits per byte, no separator: {0x5A, 0x01} gives "5A01".
     */
    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Eight bits per byte, most significant first, bytes separated by a space.
     */
    public static String toBinary(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(' ');
            for (int bit = 7; bit >= 0; bit--) {
                sb.append((bytes[i] >> bit & 1) == 1 ? '1' : '0');
            }
        }
        return sb.toString();
    }
}
