/*
 * Binds product records to list rows showing name, bought percentage, annual rate, duration and
 * minimum investment, and animates each row's donut ring from zero up to the bought percentage.
 * Each holder keeps at most one Timer: rebinding a recycled row cancels the old timer and starts a
 * new one, whose ticks run on the UI thread and stop once the ring reaches the target.
 */
package com.hf.pay.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.hf.pay.R;
import com.hf.pay.data.ProductData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ProductAdapter extends BaseAdapter {
	
	private Activity activity;
	private ArrayList<ProductData> products;
	private View.OnClickListener clickListener;

	public ProductAdapter(Activity activity, ArrayList<ProductData> productList, View.OnClickListener clickListener) {
		this.activity = activity;
		this.products = productList;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return this.products.size();
	}

	@Override
	public Object getItem(int position) {
		return this.products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductViewHolder holder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.manage_money_item_layout, null);
			holder = new ProductViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ProductViewHolder)convertView.getTag();
		}
		final ProductData product = this.products.get(position);
		holder.nameView.setText(product.getPro_name());
		
		// The bought ratio is parsed from text and formatted with two decimals, so a ratio of 37.5
		// gives a label ending in 37.50%.
		float buyPercent = Float.valueOf(product.getButRatio());
		String rateBoughtStr = String.format("%.2f", buyPercent);
		holder.rateBoughtView.setText(String.format("已购买%s", rateBoughtStr) + "%");
		// BigDecimal scales the rate by 100 exactly, so a rate whose string form is 0.0585 shows
		// as 5.85%.
		holder.rateOfYearView.setText(new BigDecimal(String.valueOf(product.getAnn_rate())).movePointRight(2).doubleValue() + "%");
		// A negative duration is clamped to zero and written back into the product object, not
		// only into the label.
		if(product.getPro_duration() < 0) {
			product.setPro_duration(0);
		}
		holder.timeLimitView.setText(String.format("%s天", product.getPro_duration()));
		holder.startInvestAmountView.setText(String.format("%s", product.getMin_inv_money()));
		
		// The click listener reads the row position back from the ring's tag.
		holder.progressView.setTag(position);
		holder.progressView.setOnClickListener(clickListener);
		final ProductViewHolder holderRef = holder;
		// Cancel the timer from the row's previous binding so it stops posting updates.
		if(holder.timer != null) {
			holder.timer.cancel();
		}
		holder.progressView.setProgress(0);
		final Timer timer = new Timer();
		holder.timer = timer;
		// animate the progress ring up to the bought ratio
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A tick already queued on the UI thread may run after the row was
						// rebound, and comparing it with the holder's current timer drops those
						// stale updates.
						if(holderRef.timer != timer) {
							return;
						}
						int curProgress = holderRef.progressView.getProgress();
						// The ring steps by one per tick, so a ratio of 37.5 stops at 38: at 37
						// the test passes and sets 38, then the next tick cancels the timer.
						if(curProgress < Float.valueOf(product.getButRatio())) {
							holderRef.progressView.setProgress(curProgress + 1);
						}
						else {
							timer.cancel();
						}
					}
				});
			}
		}, 50, 30);
		
		return convertView;
	}
	
	private class ProductViewHolder {
		private TextView nameView;
		private TextView rateBoughtView;
		private TextView timeLimitView;
		private TextView rateOfYearView;
		private TextView startInvestAmountView;
		private final DonutProgress progressView;
		private Timer timer;
		
		public ProductViewHolder(View v) {
			nameView = (TextView)v.findViewById(R.id.name_tv);
			rateBoughtView = (TextView)v.findViewById(R.id.rate_buied_tv);
			timeLimitView = (TextView)v.findViewById(R.id.time_limit_tv);
			rateOfYearView = (TextView)v.findViewById(R.id.rate_of_year_tv);
			startInvestAmountView = (TextView)v.findViewById(R.id.start_invest_amount_tv);
			progressView = (DonutProgress)v.findViewById(R.id.donut_progress);
		}
	}

}
