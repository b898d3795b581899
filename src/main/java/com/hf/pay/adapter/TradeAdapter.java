/*
 * Lists trade records as rows of fee, amount, status and time, using the same row layout as the
 * withdrawal list. Every row is marked successful in green whatever the record holds, and the
 * optional time view is filled or cleared depending on whether the record has a time.
 */
package com.hf.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvovik.library.CustomApplication;
import com.hf.pay.R;
import com.hf.pay.data.TradeInfoEntity;

import java.util.ArrayList;

public class TradeAdapter extends BaseAdapter {
	
	private ArrayList<TradeInfoEntity> trades;
	private Context context;
	/**
	 * Chooses between the two time branches in getView, and both of them write the trade time
	 * unchanged.
	 */
	private int type;

	/**
	 * Keeps only the context; with this constructor the trade list stays null.
	 */
	public TradeAdapter(Context context) {
		this.context = context;
	}
	
	public TradeAdapter(ArrayList<TradeInfoEntity> tradeList, int type, Context context) {
		this.trades = tradeList;
		this.type = type;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.trades.size();
	}

	@Override
	public Object getItem(int position) {
		return this.trades.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TradeViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(CustomApplication.getAppContext()).inflate(R.layout.water_bill_item_layout, null); 
			holder = new TradeViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TradeViewHolder)convertView.getTag();
		}
		
		TradeInfoEntity trade = this.trades.get(position);
		// Fee and amount go in through %s, so each shows in its own string form.
		holder.feeView.setText(String.format("手续费：%s", trade.getComm()));
		holder.cashView.setText(String.format("金额：%s", trade.getAmt()));
		holder.stateView.setText("交易成功");
		holder.stateView.setTextColor(this.context.getResources().getColor(R.color.green));
		// The time is written when the view exists in the layout and the record has a
		// non-empty time; otherwise an existing view is cleared.
		if(holder.timeView != null && TextUtils.isEmpty(trade.getTradeTime())) {
			// Clearing matters because a recycled row would otherwise still show the previous
			// record's time.
			holder.timeView.setText("");
		}
		if(holder.timeView != null && !TextUtils.isEmpty(trade.getTradeTime())) {
			if(type == 2) {
				holder.timeView.setText(trade.getTradeTime());
			}
			else {
				holder.timeView.setText(trade.getTradeTime());
			}
			
		}
		
		return convertView;
	}
	
	/**
	 * timeView is null when the inflated layout has no trade_time_tv, which is why getView checks
	 * it.
	 */
	public class TradeViewHolder {
		public final TextView stateView;
		public final TextView cashView;
		public final TextView feeView;
		public final TextView timeView;
		public final View itemView;
		
		public TradeViewHolder(View itemView) {
			this.stateView = (TextView)itemView.findViewById(R.id.trade_state_tv);
			this.cashView = (TextView)itemView.findViewById(R.id.trade_cash_tv);
			this.feeView = (TextView)itemView.findViewById(R.id.counter_fee_tv);
			this.timeView = (TextView)itemView.findViewById(R.id.trade_time_tv);
			this.itemView = itemView;
		}
	}

}
