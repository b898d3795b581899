/*
 * Shows BluetoothDevice objects as rows of device name and hardware address, using the shared
 * bluetooth row layout and a holder kept in each row's tag. The device list comes only from the
 * two-argument constructor and is read in place. A caller that adds discovered devices to it must
 * then notify the adapter for new rows to appear.
 */
package com.hf.pay.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hf.pay.R;

import java.util.ArrayList;

public class BlueDeviceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Built once in each constructor from the given context, so getView does not fetch an inflater
     * per row.
     */
    private LayoutInflater inflater;
    private ArrayList<BluetoothDevice> devices;

    public BlueDeviceAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public BlueDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int index) {
        return devices.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        BlueDeviceHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.blue_tooth_item_layout,
                    null);
            holder = new BlueDeviceHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.device_name_tv);
            holder.macText = (TextView) convertView
                    .findViewById(R.id.device_mac_tv);
            // Keeps the two text views with the row so that recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (BlueDeviceHolder) convertView.getTag();
        }

        BluetoothDevice device = devices.get(index);
        // BluetoothDevice.getName can return null when the name is not yet known; setText then
        // leaves the title empty while the address still shows.
        holder.nameText.setText(device.getName());
        holder.macText.setText(device.getAddress());
        return convertView;
    }

    private class BlueDeviceHolder {
        TextView nameText;
        TextView macText;
    }
}
