/*
 * Handles Bluetooth broadcasts. It logs every extra of each intent, records newly found devices in
 * a static list shared by all instances, and posts a Handler message for each discovery (97,
 * carrying the device) and for each ACL disconnect (100). Building a new receiver replaces the
 * shared list with an empty one.
 */
package com.hf.pay.TYMpos.utils;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cylalix.bluetooth.manage.util.BluetoothStruct;

import java.util.ArrayList;

public class BlueToothDeviceReceiver extends BroadcastReceiver {
    private String logTag = BlueToothDeviceReceiver.class.getSimpleName();
    private Handler handler;
    public static ArrayList<BluetoothStruct> bluetoothDevices;
    public BlueToothDeviceReceiver(Handler handler){
        this.handler = handler;
        bluetoothDevices = new ArrayList<BluetoothStruct>();
    }

    /**
     * Linear search by MAC address; returns the first matching index, or -1 when no entry matches.
     */
    private int findDeviceIndex(String mac, ArrayList<BluetoothStruct> bluetoothDevices1) {
        for (int i = 0; i < bluetoothDevices1.size(); i++) {
            BluetoothStruct bluetoothStruct = bluetoothDevices1.get(i);
            if (bluetoothStruct.getMac().equals(mac)){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle b = intent.getExtras();
        Object[] lstName = b.keySet().toArray();

        // 显示所有收到的消息及其细节
        for (int i = 0; i < lstName.length; i++) {
            String keyName = lstName[i].toString();
            Log.d(keyName, String.valueOf(b.get(keyName)));
        }

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {

            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            String name = device.getName();
            String mac = device.getAddress();
            // Adds a device only once per MAC, yet message 97 below is still sent for every
            // discovery broadcast, including repeats.
            if(findDeviceIndex(mac, bluetoothDevices)<0){
                BluetoothStruct bluetooth = new BluetoothStruct(name, mac,
                        device);
                bluetoothDevices.add(bluetooth);
            }
            handler.obtainMessage(97, device).sendToTarget();
        }
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            Log.e(logTag, "收到连接蓝牙的广播");
        }

        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            Log.e(logTag, "收到蓝牙连接断开的广播");

            // The message carries no device, so the handler cannot tell which link dropped.
            handler.obtainMessage(100).sendToTarget();
        }
    }
}
