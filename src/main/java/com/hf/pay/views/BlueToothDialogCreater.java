package com.hf.pay.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Builds the dialog that lists the Bluetooth card readers found by a search. A tap on a row goes
 * to the item click listener with the row's position.
 */
public class BlueToothDialogCreater {
	private final Dialog dialog;
	private final ListView listView;

	public BlueToothDialogCreater(Context context) {
		listView = new ListView(context);
		dialog = new Dialog(context);
		dialog.setTitle("选择刷卡器");
		dialog.setContentView(listView);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public Dialog getDialog() {
		return dialog;
	}
}
