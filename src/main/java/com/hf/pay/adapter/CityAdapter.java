package com.hf.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hf.pay.data.CityData;

import java.util.List;

/**
 * City rows for the city picker: one line with the city name. Keeps the caller's list, so
 * notifyDataSetChanged shows its changes; row i is item i.
 */
public class CityAdapter extends ArrayAdapter<CityData> {

	public CityAdapter(Context context, List<CityData> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getCity_name());
		return row;
	}
}
