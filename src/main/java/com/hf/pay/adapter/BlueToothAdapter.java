/*
 * Lists DeviceInfo entries by their name and identifier fields in the shared bluetooth row layout,
 * reusing rows through a tagged holder. Unlike the neighbouring device adapters, this one owns its
 * list and creates it empty along with the adapter. getCount therefore starts at 0 instead of
 * depending on a list from the caller.
 */
package com.hf.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hf.pay.R;
import com.itron.android.bluetooth.DeviceInfo;

import java.util.ArrayList;

public class BlueToothAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Created at field initialisation, so it is non-null before any constructor body runs and
     * getCount, getItem and getView can read it at once.
     */
    private ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    public BlueToothAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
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
        BlueToothHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.blue_tooth_item_layout,
                    null);
            holder = new BlueToothHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.device_name_tv);
            holder.macText = (TextView) convertView
                    .findViewById(R.id.device_mac_tv);
            convertView.setTag(holder);
        } else {
            holder = (BlueToothHolder) convertView.getTag();
        }

        DeviceInfo device = devices.get(index);
        // Reads the public fields of DeviceInfo directly instead of calling getters; identifier
        // fills the second text view.
        holder.nameText.setText(device.name);
        holder.macText.setText(device.identifier);
        return convertView;
    }

    /**
     * Holds the name and identifier text views for one row.
     */
    private class BlueToothHolder {
        TextView nameText;
        TextView macText;
    }
}
