/*
 * Lists Bluetooth devices by name and hardware address, inflating rows through a LayoutInflater
 * created once from the given context and reusing rows through a holder stored in the view tag.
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

public class YFBlueToothAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<BluetoothDevice> devices;
	
	/**
	 * Keeps only the context and inflater; with this constructor the device list stays null.
	 */
	public YFBlueToothAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the caller's list object itself, so later changes to that list show once the adapter
	 * is notified.
	 */
	public YFBlueToothAdapter(Context context, ArrayList<BluetoothDevice> deviceList) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.devices = deviceList;
	}
	
	@Override
	public int getCount() {
		return this.devices.size();
	}

	@Override
	public Object getItem(int position) {
		return this.devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder = null;
		if(convertView == null) {
			convertView = this.inflater.inflate(R.layout.blue_tooth_item_layout, null);
			holder = new DeviceViewHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.device_name_tv);
			holder.macView = (TextView)convertView.findViewById(R.id.device_mac_tv);
			convertView.setTag(holder);
		}
		else {
			holder = (DeviceViewHolder)convertView.getTag();
		}
		
		BluetoothDevice device = this.devices.get(position);
		// Name and address are read from the device object each time the row is bound.
		holder.nameView.setText(device.getName());
		holder.macView.setText(device.getAddress());
		return convertView;
	}
	
	/**
	 * Both views are looked up once, when a row is first inflated.
	 */
	private class DeviceViewHolder {
		TextView nameView, macView;
	}

}
