package com.dalledor.zxbbluetooth.sdk;

import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth events of BluetoothController. Connect states: 0 none, 1 connecting, 2 connected.
 * Error codes: -2 socket not created, -3 connect failed, -4 not connected, -5 busy.
 */
public interface BluetoothListener {
    void onStateChanged(int state);

    void onDeviceFound(BluetoothDevice device, short rssi);

    void onDiscoveryStarted();

    void onDiscoveryFinished();

    void onBondStateChanged(BluetoothDevice device, int state);

    void onConnectStateChanged(BluetoothDevice device, int state);

    void onError(int code);
}
