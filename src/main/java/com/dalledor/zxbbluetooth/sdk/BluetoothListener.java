/*
 * Callbacks for the Bluetooth side of the link: adapter state, discovery start and end, each
 * device found with its signal strength, bonding, connection state, and errors as int codes.
 */
package com.dalledor.zxbbluetooth.sdk;

import android.bluetooth.BluetoothDevice;

public interface BluetoothListener {
    void onStateChanged(int state);

    void onDeviceFound(BluetoothDevice device, short rssi);

    void onDiscoveryStarted();

    void onDiscoveryFinished();

    void onBondStateChanged(BluetoothDevice device, int state);

    /**
     * @param state 0 未连接, 1 连接中, 2 已连接
     */
    void onConnectStateChanged(BluetoothDevice device, int state);

    void onError(int code);
}
