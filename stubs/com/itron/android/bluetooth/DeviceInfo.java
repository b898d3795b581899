/*
 * Stand-in for the itron card-reader SDK (not served by any registry): a Bluetooth device found
 * by a search, as the screens read it.
 */
package com.itron.android.bluetooth;

public class DeviceInfo {
    public String name;
    public String identifier;
}
