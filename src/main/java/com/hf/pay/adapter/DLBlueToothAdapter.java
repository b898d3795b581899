/*
 * Lists DeviceInfo entries as rows of name and identifier in the shared bluetooth item layout. The
 * list is supplied by the caller through the two-argument constructor and read in place on every
 * count, item and view call. Rows are reused through a holder stored in each view's tag.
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

public class DLBlueToothAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Only the two-argument constructor assigns this list. The caller keeps ownership and must
     * notify the adapter after adding devices.
     */
    private ArrayList<DeviceInfo> devices;

    /**
     * 初始化布局
     */
    public DLBlueToothAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * 数据适配
     */
    public DLBlueToothAdapter(Context context, ArrayList<DeviceInfo> devices) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.devices = devices;
    }

    /**
     * 获取列表数量
     */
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
        // Position is returned as id, so ids follow list order rather than the device.
        return index;
    }

    /**
     * 创建列表View
     */
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        DLBlueToothHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.blue_tooth_item_layout,
                    null);
            holder = new DLBlueToothHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.device_name_tv);
            holder.macText = (TextView) convertView
                    .findViewById(R.id.device_mac_tv);
            // Attaching the holder here is what lets the else branch cast the tag back on reuse.
            convertView.setTag(holder);
        } else {
            holder = (DLBlueToothHolder) convertView.getTag();
        }

        DeviceInfo device = devices.get(index);
        // name and identifier are public fields of DeviceInfo, read without getters.
        holder.nameText.setText(device.name);
        holder.macText.setText(device.identifier);
        return convertView;
    }

    /**
     * 创建ViewHolder
     */
    private class DLBlueToothHolder {
        TextView nameText;
        TextView macText;
    }
}
