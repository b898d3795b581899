/*
 * Stand-in for the TY mpos SDK's found-device record (com.cylalix.bluetooth.manage.util
 * .BluetoothStruct), which cannot be had: name, address and the device.
 */
package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothDevice;

public class BluetoothStruct {
    private final String name;
    private final String mac;
    private final BluetoothDevice device;

    public BluetoothStruct(String name, String mac, BluetoothDevice device) {
        this.name = name;
        this.mac = mac;
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
