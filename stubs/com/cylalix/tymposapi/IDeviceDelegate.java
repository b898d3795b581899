/* Stand-in for the TY mpos SDK's reader callback (com.cylalix.tymposapi.IDeviceDelegate), which cannot be had. */
package com.cylalix.tymposapi;

import java.util.HashMap;

public interface IDeviceDelegate {
    void onConnectedDevice(boolean connected);

    void onDisconnectedDevice(boolean disconnected);

    void onGetMacWithMKIndex(byte[] mac);

    void onReadCard(HashMap cardData);

    void onUpdateWorkingKey(boolean[] isSuccess);
}
