/*
 * Runs an LE scan on the default adapter and adds each new device, keyed by MAC, to
 * BlueToothDeviceReceiver's static list. It then offers that list in one dialog kept in
 * BlueToothUtil.mDialog. Both the list and the dialog are static, so every helper instance reads
 * and adds to the same devices. For a stop to match a start, scan must get the same callback
 * object both times.
 */
package com.hf.pay.TYMpos.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.ArrayAdapter;

import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.bluetooth.manage.util.BluetoothStruct;

/**
 * Scans for readers and lets the user pick one from the devices BlueToothDeviceReceiver collected.
 * Posts to the handler: 97 for a device found by the LE scan, 99 with the chosen BluetoothDevice,
 * 95 when the list is closed without a choice and 98 when there is nothing to choose.
 */
public class BluetoothScanHelper {
    private final Handler handler;
    private ArrayAdapter<String> listAdapter;

    public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A device whose address matches a stored MAC is skipped, so each address is added and
            // announced once, however often it advertises.
            for (BluetoothStruct known : BlueToothDeviceReceiver.bluetoothDevices) {
                if (known.getMac().equals(device.getAddress())) {
                    return;
                }
            }
            BlueToothDeviceReceiver.bluetoothDevices.add(new BluetoothStruct(device.getName(), device.getAddress(), device));
            // The message carries the BluetoothDevice itself as obj.
            handler.obtainMessage(97, device).sendToTarget();
        }
    };

    public BluetoothScanHelper(Handler handler) {
        this.handler = handler;
    }

    public void scan(BluetoothAdapter.LeScanCallback callback, boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter, both start and stop do nothing.
        if (adapter == null) {
            return;
        }
        if (enable) {
            adapter.startLeScan(callback);
        } else {
            // stopLeScan stops only a scan that was started with this same callback object.
            adapter.stopLeScan(callback);
        }
    }

    public void showDeviceList(Activity activity) {
        // A null or empty list sends 98 and shows nothing.
        if (BlueToothDeviceReceiver.bluetoothDevices == null || BlueToothDeviceReceiver.bluetoothDevices.isEmpty()) {
            handler.sendEmptyMessage(98);
            return;
        }
        // The dialog is built once and reused. It is rebuilt when the shared dialog is missing or
        // this helper has no adapter yet, for example a new helper instance, so the dialog always
        // shows this helper's rows.
        if (BlueToothUtil.mDialog == null || listAdapter == null) {
            listAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
            // The dialog stays tied to the activity passed in the call that built it.
            BlueToothUtil.mDialog = new AlertDialog.Builder(activity)
                    .setTitle("选择设备")
                    .setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // which is the tapped row. Rows are refilled in list order below, so
                            // row i maps to bluetoothDevices.get(i) as long as the list has not
                            // changed since it was shown.
                            handler.obtainMessage(99, BlueToothDeviceReceiver.bluetoothDevices.get(which).getDevice()).sendToTarget();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling, for example with back, sends 95. A row tap dismisses
                            // instead, and dismissing does not call onCancel.
                            handler.sendEmptyMessage(95);
                        }
                    })
                    .create();
        }
        // The rows are refilled on every call, so devices found since the last showing appear. A
        // named device shows its name and MAC on two lines, and an unnamed one shows only its MAC.
        listAdapter.clear();
        for (BluetoothStruct device : BlueToothDeviceReceiver.bluetoothDevices) {
            listAdapter.add(device.getName() != null ? device.getName() + "\n" + device.getMac() : device.getMac());
        }
        // show is skipped while the dialog is already visible, so a repeated call only refreshes
        // the rows.
        if (!BlueToothUtil.mDialog.isShowing()) {
            BlueToothUtil.mDialog.show();
        }
    }
}
