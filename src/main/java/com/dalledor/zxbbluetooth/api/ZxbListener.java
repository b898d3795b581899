/*
 * Adds to the Bluetooth link callbacks one method per reader operation, most of them named after
 * an Instruct code. Results arrive as strings, except the battery level in the device info and the
 * upgrade progress, which are ints.
 */
package com.dalledor.zxbbluetooth.api;

import com.dalledor.zxbbluetooth.sdk.BluetoothListener;

public interface ZxbListener extends BluetoothListener {
    void onTestCommunicate();

    void onGetDeviceInfo(String hardwareVersion, String firmwareVersion, String deviceSN, int battery);

    void onUpdateKey();

    void onGetCheckcode(String checkcode);

    void onSetFactor();

    void onOpenCardReader(String resultCode);

    void onCloseCardReader();

    void onReadCardNumber(String random, String cipherCardNo);

    void onReadTrackData(String cardNo, String random, String cipherTrack2, String cipherTrack3,
                         String expireDate, String serviceCode);

    /**
     * EXECUTE_PBOC_PROCESS has no single callback here. This method and onExecutePbocSecondAuth
     * both take a result string as their first argument.
     */
    void onGetPbocTradeData(String result, String terminalTime, String random, String cardNo,
                            String icSerialNo, String expireDate, String cipherTrack2, String field55);

    void onExecutePbocSecondAuth(String result, String terminalTime, String customField,
                                 String encryptedCustomField1, String encryptedCustomField2);

    void onEncryptPin(String random, String cipherPin);

    void onCalculateMac(String random, String mac);

    void onWriteDeviceId();

    void onWriteMainKey();

    void onChangeToUpgradeMode();

    /**
     * The upgrade reports its end with a success flag and a code, while onUpgradeProgress reports
     * the steps on the way as an int.
     */
    void onUpgradeFirmware(boolean success, String code);

    void onUpgradeProgress(int progress);
}
