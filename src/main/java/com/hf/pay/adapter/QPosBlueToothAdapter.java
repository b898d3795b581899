/*
 * Lists DeviceBean entries as rows of device name and address in the shared bluetooth item layout.
 * The caller passes its list through the two-argument constructor, and the adapter reads that list
 * in place for counts, items and views. Each row is inflated once and carries a holder in its tag,
 * so later binds only reset the two texts.
 */
package com.hf.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hf.pay.R;

import zenmeza.qpos.PosBlueTooth.DeviceBean;

import java.util.ArrayList;

public class QPosBlueToothAdapter extends BaseAdapter {

    private Context context;
    /**
     * Created in each constructor from the given context and reused for every row inflation.
     */
    private LayoutInflater inflater;
    /**
     * Caller-owned list, assigned only by the two-argument constructor.
     */
    private ArrayList<DeviceBean> devices;

    public QPosBlueToothAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public QPosBlueToothAdapter(Context context,
            ArrayList<DeviceBean> devices) {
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
        QPosBlueToothHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.blue_tooth_item_layout,
                    null);
            holder = new QPosBlueToothHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.device_name_tv);
            holder.macText = (TextView) convertView
                    .findViewById(R.id.device_mac_tv);
            // Attaches the holder so a recycled row can be refilled without new lookups.
            convertView.setTag(holder);
        } else {
            holder = (QPosBlueToothHolder) convertView.getTag();
        }

        DeviceBean device = devices.get(index);
        // Uses DeviceBean's getName and getAddress and shows both unchanged.
        holder.nameText.setText(device.getName());
        holder.macText.setText(device.getAddress());
        return convertView;
    }

    private class QPosBlueToothHolder {
        TextView nameText;
        TextView macText;
    }
}
