/*
 * Stand-in for the itron SDK's found-reader record (com.itron.android.bluetooth.DeviceInfo), which
 * cannot be had: a reader's name and its identifier (Bluetooth address).
 */
package com.itron.android.bluetooth;

public class DeviceInfo {
    public String name;
    public String identifier;
}
