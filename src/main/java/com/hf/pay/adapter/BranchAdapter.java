package com.hf.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hf.pay.data.BranchData;

import java.util.List;

/**
 * Branch rows for the branch search: one line with the branch name. Keeps the caller's list, so
 * notifyDataSetChanged shows its changes; row i is item i.
 */
public class BranchAdapter extends ArrayAdapter<BranchData> {

	public BranchAdapter(Context context, List<BranchData> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getBankBranchName());
		return row;
	}
}
