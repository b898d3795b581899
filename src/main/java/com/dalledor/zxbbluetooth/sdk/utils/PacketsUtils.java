package com.dalledor.zxbbluetooth.sdk.utils;

/**
 * Frames between the app and the reader:
 * [0..1] head AA 55 | [2] packet index | [3..4] 00 00 | [5] type: 'Q' request, 'A' answer,
 * 'E' error answer, 'K' acknowledgement | [6] 00 | [7..8] L, big-endian = 2 + data length
 * (0 for an acknowledgement) | [9..10] instruction | [11..) data | [n-3] XOR of bytes [2..n-3) |
 * [n-2..n-1] tail 0D 0A. A frame is L + 12 bytes long; an acknowledgement is 12 bytes.
 */
public class PacketsUtils {
    private static final byte[] HEAD = {(byte) 0xAA, 0x55};
    private static final byte[] TAIL = {0x0D, 0x0A};
    private static final int EMPTY_LENGTH = 12;

    private static int sPacketIndex = 0;

    public static synchronized void clearPacketIndex() {
        sPacketIndex = 0;
    }

    private static synchronized int nextPacketIndex() {
        int index = sPacketIndex;
        sPacketIndex = (sPacketIndex + 1) & 0xFF;
        return index;
    }

    public static byte calculateXor(byte[] data, int offset, int length) {
        byte xor = 0;
        for (int i = offset; i < offset + length; i++) {
            xor ^= data[i];
        }
        return xor;
    }

    public static byte[] encapsulatePackets(byte[] instruct, byte[] data) {
        int dataLength = data == null ? 0 : data.length;
        int l = 2 + dataLength;
        byte[] packet = new byte[l + EMPTY_LENGTH];
        packet[0] = HEAD[0];
        packet[1] = HEAD[1];
        packet[2] = (byte) nextPacketIndex();
        packet[5] = 'Q';
        packet[7] = (byte) (l >> 8);
        packet[8] = (byte) l;
        packet[9] = instruct[0];
        packet[10] = instruct[1];
        if (dataLength > 0) {
            System.arraycopy(data, 0, packet, 11, dataLength);
        }
        int n = packet.length;
        packet[n - 3] = calculateXor(packet, 2, n - 5);
        packet[n - 2] = TAIL[0];
        packet[n - 1] = TAIL[1];
        return packet;
    }

    private static boolean hasHead(byte[] buf) {
        return buf.length >= 9 && buf[0] == HEAD[0] && buf[1] == HEAD[1];
    }

    private static int frameLength(byte[] buf) {
        return (((buf[7] & 0xFF) << 8) | (buf[8] & 0xFF)) + EMPTY_LENGTH;
    }

    /** True when buf is exactly one acknowledgement frame from the reader. */
    public static boolean checkAckPackets(byte[] buf) {
        int n = buf.length;
        return n == EMPTY_LENGTH && hasHead(buf) && buf[5] == 'K' && frameLength(buf) == n
                && buf[n - 3] == calculateXor(buf, 2, n - 5)
                && buf[n - 2] == TAIL[0] && buf[n - 1] == TAIL[1];
    }

    /** True once buf holds a whole frame (the length its header gives). */
    public static boolean checkPacketsLength(byte[] buf) {
        return hasHead(buf) && buf.length >= frameLength(buf);
    }
}
