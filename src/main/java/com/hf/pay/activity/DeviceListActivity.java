/*
 * Lets the user pick a Bluetooth card reader and returns its MAC address to the calling activity.
 * onCreate sets a cancelled result, fills the paired list from bonded devices, and registers one
 * receiver for both the "device found" and the "discovery finished" broadcasts. The scan button
 * starts discovery, and matching found devices go into the second list. Both lists share one click
 * listener, which stops discovery, takes the address from the chosen row and finishes with
 * RESULT_OK. Each real row holds the device name and the address separated by a newline, and the
 * click listener depends on that format.
 */
package com.hf.pay.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hf.pay.R;

import java.util.Set;

/**
 * Lists paired devices and devices detected in the area after discovery,
 * limited to JHLM60 readers. When a device is chosen by the user, the MAC
 * address of the device is sent back to the parent Activity in the result
 * Intent.
 */
public class DeviceListActivity extends Activity {

    /**
     * Key of the result Intent extra that carries the chosen address as a string.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter bluetoothAdapter;

    private ArrayAdapter<String> pairedDevicesAdapter;

    private ArrayAdapter<String> newDevicesAdapter;

    /**
     * Shared by the paired list and the newly found list, so rows in both must use the
     * name-newline-address format.
     */
    private AdapterView.OnItemClickListener deviceClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // A running scan would otherwise continue after the screen closes, and it slows down
            // connecting to the chosen device.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }

            // The MAC address is the last 17 characters of the list entry
            String info = ((TextView) v).getText().toString();
            // Placeholder entries ("none found", "none paired") carry no address.
            if (info.indexOf('\n') < 0 || info.length() < 17) {
                return;
            }
            // A Bluetooth MAC address written as six colon-separated hex pairs is 17 characters
            // long, so the tail of a "name\naddress" row is exactly the address.
            String address = info.substring(info.length() - 17);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

            // Replaces the RESULT_CANCELED set in onCreate; leaving through Back keeps the
            // cancelled result.
            setResult(Activity.RESULT_OK, intent);
            finish();

        }
    };

    /**
     * Restarts the scan: any running discovery is cancelled first so that startDiscovery begins a
     * fresh pass. The title and spinner show progress until the finished broadcast resets them.
     */
    private void doDiscovery2() {
        Log.d("DeviceListActivity", "doDiscovery()");

        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);

        // Reveals the heading of the new-devices list, which stays hidden until a scan is started.
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        bluetoothAdapter.startDiscovery();
    }

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // A found device is listed only when it is not yet bonded, since bonded ones are
                // already in the paired list, and when its name is exactly JHLM60; a device that
                // reports no name fails the equals check.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If it's already paired, skip it, because it's been listed already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED &&
                        "JHLM60".equals(device.getName()))
                    newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
                    // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setProgressBarIndeterminateVisibility(false);
                setTitle(R.string.select_device);
                // Adds a "none found" row; it has no newline, so the click listener ignores it.
                if (newDevicesAdapter.getCount() == 0) {
                    String noDevices = getResources().getText(R.string.none_found).toString();
                    newDevicesAdapter.add(noDevices);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.device_list);

        // Default result, so the caller sees a cancellation unless a device row is picked.
        setResult(Activity.RESULT_CANCELED);

        // 根据布局文件，初始化UI控件
        Button scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery2();
                // The button hides itself once a scan starts, so it starts at most one scan per
                // visit to this screen.
                v.setVisibility(View.GONE);
            }
        });

        // 已配对的蓝牙设备列表适配器
        pairedDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        // 新发现的蓝牙设备列表适配器
        newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        // 将蓝牙列表配置到ListView中
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesAdapter);
        pairedListView.setOnItemClickListener(deviceClickListener);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(deviceClickListener);

        // 注册接收设备搜索到的广播
        IntentFilter filter = new IntentFilter(
                BluetoothDevice.ACTION_FOUND);
        this.registerReceiver(discoveryReceiver, filter);

        // 注册接收搜索结束的广播
        filter = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(discoveryReceiver, filter);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled() == false) {
            // enable() only asks the system to turn Bluetooth on and returns before it is on, so
            // the check below may still see the adapter disabled and leave the paired list empty.
            bluetoothAdapter.enable();
        }

        if (bluetoothAdapter.isEnabled() == true) {
            // 获取已经配对的设备，添加到列表中
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
                for (BluetoothDevice device : pairedDevices) {
                    String str = device.getName();
                    // A paired device is kept when its name starts with JHLM60, so longer names
                    // pass; discovered devices need the exact name. Paired devices with other
                    // names add no row, but the paired heading is still shown.
                    if (str != null && str.length() > 5 && str.subSequence(0, 6).equals("JHLM60"))
                        pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else {
                // Row shown when no devices are bonded at all; it has no newline and cannot be
                // selected.
                String noDevices = getResources().getText(R.string.none_paired).toString();
                pairedDevicesAdapter.add(noDevices);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();

        // Unregister broadcast listeners
        if (discoveryReceiver != null)
            this.unregisterReceiver(discoveryReceiver);

        super.onDestroy();
    }
}
