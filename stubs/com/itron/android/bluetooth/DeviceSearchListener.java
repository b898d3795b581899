/*
 * Stand-in for the itron SDK's reader-search callback (com.itron.android.bluetooth
 * .DeviceSearchListener), which cannot be had.
 */
package com.itron.android.bluetooth;

public interface DeviceSearchListener {
    void disConnected();

    void discoverComplete();

    void discoverOneDevice(DeviceInfo device);
}
