/*
 * Lists WeChat trade records with amount, fee, time and a coloured status label, recycling rows
 * through a holder in the view tag. The amount arrives as a count of cents and is converted to
 * units before display, and the trade state string picks one of three labels.
 */
package com.hf.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hf.pay.R;
import com.hf.pay.data.WeChatTradeData;

import java.util.ArrayList;

public class WechatTradeAdapter extends BaseAdapter {
	
	private ArrayList<WeChatTradeData> trades;
	private Context context;

	/**
	 * Keeps only the context; with this constructor the trade list stays null.
	 */
	public WechatTradeAdapter(Context context) {
		this.context = context;
	}
	
	public WechatTradeAdapter(Context context, ArrayList<WeChatTradeData> wechatTrades) {
		this.context = context;
		this.trades = wechatTrades;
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
		WechatViewHolder holder = null;
		if(convertView == null) {
			holder = new WechatViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.third_water_item_layout, null);
			holder.amountView = (TextView)convertView.findViewById(R.id.amount_tv);
			holder.feeView = (TextView)convertView.findViewById(R.id.counter_fee_tv);
			holder.timeView = (TextView)convertView.findViewById(R.id.trade_time_tv);
			holder.stateView = (TextView)convertView.findViewById(R.id.trade_state_tv);
			convertView.setTag(holder);
		}
		else {
			holder = (WechatViewHolder)convertView.getTag();
		}
		
		WeChatTradeData trade = this.trades.get(position);
		// total fee is given in cents
		double totalFee = Double.valueOf(trade.getTotal_fee()) / 100.0;
		// The double goes through %s without fixed decimals, so a fee of 1250 shows as 12.5 and
		// 1000 shows as 10.0.
		holder.amountView.setText(String.format("金额：%s", totalFee));
		holder.feeView.setText(String.format("手续费：%s", trade.getHand_fee()));
		holder.timeView.setText(trade.getTrade_time());
		String state = trade.getTrade_state();
		// Only SUCCESS shows in green. CLOSED gets its own closed label, and every other state,
		// unknown ones included, shows as failed; both of these use the content tag colour.
		if(state.equals("SUCCESS")) {
			holder.stateView.setText("交易成功");
			holder.stateView.setTextColor(this.context.getResources().getColor(R.color.green));
		}
		else if(state.equals("CLOSED")) {
			holder.stateView.setText("交易已关闭");
			holder.stateView.setTextColor(this.context.getResources().getColor(R.color.content_tag_txt_color));
		}
		else {
			holder.stateView.setText("交易失败");
			holder.stateView.setTextColor(this.context.getResources().getColor(R.color.content_tag_txt_color));
		}
		
		return convertView;
	}
	
	/**
	 * Its fields are filled once, when getView inflates a new row.
	 */
	private class WechatViewHolder {
		private TextView amountView;
		private TextView feeView;
		private TextView timeView;
		private TextView stateView;
	}
	
}
