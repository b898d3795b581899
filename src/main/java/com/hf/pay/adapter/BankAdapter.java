package com.hf.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hf.pay.data.BankEntity;

import java.util.List;

/**
 * Head-office bank rows for lists, the bank picker dialog and the bank spinner: one line with the
 * bank name. Keeps the caller's list, so notifyDataSetChanged shows its changes; row i is item i.
 */
public class BankAdapter extends ArrayAdapter<BankEntity> {

	public BankAdapter(Context context, List<BankEntity> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getBankHeadOfficeName());
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
