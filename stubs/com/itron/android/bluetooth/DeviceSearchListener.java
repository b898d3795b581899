/*
 * Stand-in for the itron card-reader SDK (not served by any registry): callbacks of a device
 * search.
 */
package com.itron.android.bluetooth;

public interface DeviceSearchListener {
    void disConnected();

    void discoverComplete();

    void discoverOneDevice(DeviceInfo deviceInfo);
}
