/*
 * Holds the two-byte instruct codes a request frame carries. Codes that share a first byte sit
 * together: 0x01 for five codes, 0x02 for six and 0x03 for five, sixteen in all.
 */
package com.dalledor.zxbbluetooth.api;

/**
 * 指令码: two bytes at [9..10] of a frame; the reader answers under the same code.
 */
public final class Instruct {
    public static final byte[] GET_DEVICE_INFO = {0x01, 0x01};
    public static final byte[] TEST_COMMUNICATE = {0x01, 0x02};
    public static final byte[] WRITE_DEVICE_ID = {0x01, 0x03};
    public static final byte[] CHANGE_TO_UPGRADE_MODE = {0x01, 0x04};
    public static final byte[] UPGRADE_FIRMWARE = {0x01, 0x05};
    public static final byte[] UPDATE_KEY = {0x02, 0x01};
    public static final byte[] WRITE_MAIN_KEY = {0x02, 0x02};
    public static final byte[] SET_FACTOR = {0x02, 0x03};
    public static final byte[] GET_CHECKCODE = {0x02, 0x04};
    public static final byte[] ENCRYPT_PIN = {0x02, 0x05};
    public static final byte[] CALCULATE_MAC = {0x02, 0x06};
    public static final byte[] OPEN_CARD_READER = {0x03, 0x01};
    public static final byte[] CLOSE_CARD_READER = {0x03, 0x02};
    public static final byte[] READ_CARD_NUMBER = {0x03, 0x03};
    public static final byte[] READ_TRACK_DATA = {0x03, 0x04};
    public static final byte[] EXECUTE_PBOC_PROCESS = {0x03, 0x05};

    /**
     * The private constructor is never called here, so the class serves only as a holder of
     * constants.
     */
    private Instruct() {
    }
}
