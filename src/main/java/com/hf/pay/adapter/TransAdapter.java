/*
 * Lists account transfer records as rows with name, card number, amount, fee and time. Rows are
 * recycled through a holder stored in the view tag, whose fields are looked up once when a row is
 * first inflated.
 */
package com.hf.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hf.pay.R;
import com.hf.pay.data.TransAccountWaterData;

import java.util.ArrayList;

public class TransAdapter extends BaseAdapter {
	
	private ArrayList<TransAccountWaterData> transfers;
	private Context context;

	/**
	 * Keeps only the context; with this constructor the transfer list stays null.
	 */
	public TransAdapter(Context context) {
		this.context = context;
	}
	
	public TransAdapter(Context context, ArrayList<TransAccountWaterData> transfers) {
		this.context = context;
		this.transfers = transfers;
	}

	@Override
	public int getCount() {
		return this.transfers.size();
	}

	@Override
	public Object getItem(int position) {
		return this.transfers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransferViewHolder holder = null;
		if(convertView == null) {
			// A new row fills its holder fields here, before the holder is stored as the tag for
			// later reuse.
			holder = new TransferViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.trans_account_water_item_layout, null);
			holder.nameView = (TextView)convertView.findViewById(R.id.name_tv);
			holder.cardNumView = (TextView)convertView.findViewById(R.id.card_num_tv);
			holder.amountView = (TextView)convertView.findViewById(R.id.amount_tv);
			holder.feeView = (TextView)convertView.findViewById(R.id.counter_fee_tv);
			holder.timeView = (TextView)convertView.findViewById(R.id.trade_time_tv);
			convertView.setTag(holder);
		}
		else {
			holder = (TransferViewHolder)convertView.getTag();
		}
		
		TransAccountWaterData transAccountWaterData = this.transfers.get(position);
		holder.nameView.setText(transAccountWaterData.getName());
		holder.cardNumView.setText(transAccountWaterData.getBankCardNo());
		// The amount caption has two characters padded with a full-width space, which makes it as
		// wide as the three-character fee caption.
		holder.amountView.setText(String.format("金　额：%s", transAccountWaterData.getTransferMoney()));
		// The fee line is written when the record has a non-empty rate, and cleared otherwise.
		if(!TextUtils.isEmpty(transAccountWaterData.getTransferRate())) {
			holder.feeView.setText(String.format("手续费：%s", transAccountWaterData.getTransferRate()));
		} else {
			// Clearing is needed because a recycled row may still hold the fee of the record it
			// showed before.
			holder.feeView.setText("");
		}
		holder.timeView.setText(transAccountWaterData.getTransferTime());
		
		return convertView;
	}
	
	/**
	 * A plain field holder that getView fills; it has no constructor of its own.
	 */
	private class TransferViewHolder {
		private TextView nameView;
		private TextView cardNumView;
		private TextView amountView;
		private TextView feeView;
		private TextView timeView;
	}
}
