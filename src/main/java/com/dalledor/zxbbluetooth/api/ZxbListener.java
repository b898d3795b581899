package com.dalledor.zxbbluetooth.api;

import com.dalledor.zxbbluetooth.sdk.BluetoothListener;

/**
 * The reader's answers, one call per instruction (ZxbManager.dispatchData). Errors arrive as
 * onError: the reader's own code, -7 unreadable answer, -8 bad input, -9 packet error,
 * -10 checksum error.
 */
public interface ZxbListener extends BluetoothListener {
    void onTestCommunicate();

    void onGetDeviceInfo(String hardwareVersion, String firmwareVersion, String sn, int battery);

    void onUpdateKey();

    void onGetCheckcode(String checkcode);

    void onSetFactor();

    void onOpenCardReader(String code);

    void onCloseCardReader();

    void onReadCardNumber(String random, String cipherCardNo);

    void onReadTrackData(String pan, String random, String encTrack2, String encTrack3,
                         String expiry, String serviceCode);

    void onGetPbocTradeData(String result, String terminalTime, String random, String pan,
                            String icSerial, String expiry, String encTrack2, String field55);

    void onExecutePbocSecondAuth(String result, String terminalTime, String customField,
                                 String encryptedCustomField1, String encryptedCustomField2);

    void onEncryptPin(String random, String cipherPin);

    void onCalculateMac(String random, String mac);

    void onWriteDeviceId();

    void onWriteMainKey();

    void onChangeToUpgradeMode();

    void onUpgradeFirmware(boolean success, String code);

    void onUpgradeProgress(int progress);
}
