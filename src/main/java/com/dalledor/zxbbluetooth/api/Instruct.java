package com.dalledor.zxbbluetooth.api;

/** Two-byte instruction codes of the reader's frames (00 00 is the reader's packet-error code). */
public final class Instruct {
    private Instruct() {
    }

    public static final byte[] TEST_COMMUNICATE = {0x10, 0x01};
    public static final byte[] GET_DEVICE_INFO = {0x10, 0x02};
    public static final byte[] UPDATE_KEY = {0x20, 0x01};
    public static final byte[] GET_CHECKCODE = {0x20, 0x02};
    public static final byte[] SET_FACTOR = {0x20, 0x03};
    public static final byte[] WRITE_MAIN_KEY = {0x20, 0x04};
    public static final byte[] WRITE_DEVICE_ID = {0x20, 0x05};
    public static final byte[] OPEN_CARD_READER = {0x30, 0x01};
    public static final byte[] CLOSE_CARD_READER = {0x30, 0x02};
    public static final byte[] READ_CARD_NUMBER = {0x30, 0x03};
    public static final byte[] READ_TRACK_DATA = {0x30, 0x04};
    public static final byte[] EXECUTE_PBOC_PROCESS = {0x30, 0x05};
    public static final byte[] ENCRYPT_PIN = {0x40, 0x01};
    public static final byte[] CALCULATE_MAC = {0x40, 0x02};
    public static final byte[] CHANGE_TO_UPGRADE_MODE = {0x50, 0x01};
    public static final byte[] UPGRADE_FIRMWARE = {0x50, 0x02};
}
