package com.hf.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hf.pay.data.ProvinceData;

import java.util.List;

/**
 * Province rows for the province picker: one line with the province name. Keeps the caller's list,
 * so notifyDataSetChanged shows its changes; row i is item i.
 */
public class ProvinceAdapter extends ArrayAdapter<ProvinceData> {

	public ProvinceAdapter(Context context, List<ProvinceData> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getProvince_name());
		return row;
	}
}
