/*
 * Lists withdrawal records as rows of amount, fee, date and status, reusing recycled rows through
 * a holder kept in the view tag. Status code 1 is shown as success in green, and any other code is
 * shown as failure in the content tag colour.
 */
package com.hf.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvovik.library.CustomApplication;
import com.hf.pay.R;
import com.hf.pay.data.T0WaterData;

import java.util.ArrayList;

public class T0StreamAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<T0WaterData> records;

	/**
	 * Keeps only the context; with this constructor the record list stays null.
	 */
	public T0StreamAdapter(Context context) {
		this.context = context;
	}
	
	public T0StreamAdapter(Context context, ArrayList<T0WaterData> t0WaterList) {
		this.records = t0WaterList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WaterViewHolder holder = null;
		if (convertView == null) {	
			// Every row uses water_bill_item_layout, the same layout that TradeAdapter binds.
			convertView = LayoutInflater.from(CustomApplication.getAppContext()).inflate(R.layout.water_bill_item_layout, null);
			holder = new WaterViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (WaterViewHolder) convertView.getTag();
		}
		
		T0WaterData waterData = this.records.get(position);
		
		// Amount and fee go in through %s, so each appears in the record's own string form.
		holder.cashView.setText(String.format("金额：%s", waterData.getT0CashMoney()));
		holder.feeView.setText(String.format("手续费：%s", waterData.getT0CashCommoney()));
		holder.timeView.setText(waterData.getCashDate());
		holder.statusView.setText(waterData.getT0TradeStatus());
		// Only the exact string 1 counts as success, and every other value, the empty string
		// included, takes the failure branch.
		if(waterData.getT0TradeStatus().equals("1")) {
			holder.statusView.setText("交易成功");
			holder.statusView.setTextColor(this.context.getResources().getColor(R.color.green));
		}else{
			holder.statusView.setText("交易失败");
			holder.statusView.setTextColor(this.context.getResources().getColor(R.color.content_tag_txt_color));
		}
		
		return convertView;
	}
	
	/**
	 * Holds the four text views, looked up once for each inflated row.
	 */
	public class WaterViewHolder {
		public final TextView cashView;
		public final TextView feeView;
		public final TextView timeView;
		public final TextView statusView;
		public final View itemView;
		
		public WaterViewHolder(View itemView) {
			this.cashView = (TextView)itemView.findViewById(R.id.trade_cash_tv);
			this.feeView = (TextView)itemView.findViewById(R.id.counter_fee_tv);
			this.timeView = (TextView)itemView.findViewById(R.id.trade_time_tv);
			this.statusView = (TextView)itemView.findViewById(R.id.trade_state_tv);
			this.itemView = itemView;
		}
	}

}
