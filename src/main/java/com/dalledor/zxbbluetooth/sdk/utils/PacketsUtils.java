package com.dalledor.zxbbluetooth.sdk.utils;

import cn.com.fmsh.util.FM_Bytes;

/**
 * 数据包格式 (n = L + 12 bytes):
 * [0..1] 包头 | [2..4] 包序号 | [5] 类型 ('Q' 请求, 'A' 有效应答, 'E' 错误应答, 'K' 确认包) | [6] 保留 |
 * [7..8] L = 2 + 数据长度 (big-endian) | [9..10] 指令 | [11..n-4] 数据 | [n-3] 字节 [2..n-4] 的异或 | [n-2..n-1] 包尾
 * A 确认包 is the same frame with L = 0 (12 bytes).
 */
public class PacketsUtils {
    public static final byte[] HEAD = {(byte) 0xA5, 0x5A};
    public static final byte[] TAIL = {0x0D, 0x0A};
    public static final byte TYPE_REQUEST = 'Q';
    public static final byte TYPE_ACK = 'K';
    private static final int OVERHEAD = 12;

    private static int sPacketIndex = 0;

    public static synchronized void clearPacketIndex() {
        sPacketIndex = 0;
    }

    public static byte calculateXor(byte[] data, int offset, int length) {
        byte xor = 0;
        for (int i = offset; i < offset + length; i++) {
            xor ^= data[i];
        }
        return xor;
    }

    /** A request frame for the instruct and its data (null = none), under the next packet index. */
    public static synchronized byte[] encapsulatePackets(byte[] instruct, byte[] data) {
        int dataLength = data == null ? 0 : data.length;
        byte[] packet = new byte[OVERHEAD + 2 + dataLength];
        System.arraycopy(HEAD, 0, packet, 0, 2);
        sPacketIndex = (sPacketIndex + 1) & 0xFFFFFF;
        System.arraycopy(FM_Bytes.intToBytes(sPacketIndex, 3), 0, packet, 2, 3);
        packet[5] = TYPE_REQUEST;
        System.arraycopy(FM_Bytes.intToBytes(2 + dataLength, 2), 0, packet, 7, 2);
        System.arraycopy(instruct, 0, packet, 9, 2);
        if (dataLength > 0) {
            System.arraycopy(data, 0, packet, 11, dataLength);
        }
        packet[packet.length - 3] = calculateXor(packet, 2, packet.length - 5);
        System.arraycopy(TAIL, 0, packet, packet.length - 2, 2);
        return packet;
    }

    /** True when buf is exactly one 确认包. */
    public static boolean checkAckPackets(byte[] buf) {
        return buf.length == OVERHEAD && buf[0] == HEAD[0] && buf[1] == HEAD[1] && buf[5] == TYPE_ACK
                && dataFieldLength(buf) == 0 && buf[OVERHEAD - 3] == calculateXor(buf, 2, OVERHEAD - 5);
    }

    /** True once buf holds a whole frame, as long as its length field says. */
    public static boolean checkPacketsLength(byte[] buf) {
        return buf.length >= 9 && buf.length >= dataFieldLength(buf) + OVERHEAD;
    }

    private static int dataFieldLength(byte[] buf) {
        return FM_Bytes.bytesToInt(new byte[]{buf[7], buf[8]});
    }
}
