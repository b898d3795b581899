/*
 * Binds a list of trade records to list rows, one inflated item layout per record. The list view
 * asks getCount for the row total, then calls getView for each visible position. getView reuses a
 * recycled row through the holder stored in its tag, so the child-view lookups run only once per
 * row. Each bind fills in the amount, payment time and fee, and turns the trade status string into
 * a label and a colour. The adapter reads the caller's list directly and never changes it, so the
 * caller must notify the adapter after editing that list.
 */
package com.hf.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hf.pay.R;
import com.hf.pay.data.AlipayTradeData;

import java.util.ArrayList;

public class AlipayTradeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing list shared with the caller. Only the two-argument constructor sets it, and every
     * count, item and view lookup reads it.
     */
    private ArrayList<AlipayTradeData> trades;

    public AlipayTradeAdapter(Context context) {
        this.context = context;
    }

    public AlipayTradeAdapter(Context context,
            ArrayList<AlipayTradeData> trades) {
        super();
        this.context = context;
        this.trades = trades;
    }

    @Override
    public int getCount() {
        return trades.size();
    }

    @Override
    public Object getItem(int index) {
        return trades.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so an item's id changes whenever records before it are
        // inserted or removed.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        AlipayTradeHolder holder = null;
        if (convertView == null) {
            holder = new AlipayTradeHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.third_water_item_layout, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView);
            holder.amountText = (TextView) convertView
                    .findViewById(R.id.amount_tv);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.trade_time_tv);
            holder.stateText = (TextView) convertView
                    .findViewById(R.id.trade_state_tv);
            holder.feeText = (TextView) convertView
                    .findViewById(R.id.counter_fee_tv);
            // Storing the holder on the row lets the else branch recover its child views when the
            // list hands this row back as convertView.
            convertView.setTag(holder);
        } else {
            holder = (AlipayTradeHolder) convertView.getTag();
        }

        AlipayTradeData trade = trades.get(index);
        holder.icon.setImageResource(R.drawable.zhifubao);
        holder.amountText.setText(String.format("金额：%s",
                trade.getTotal_amount()));
        holder.timeText.setText(trade.getGmt_payment());
        holder.feeText.setText(String
                .format("手续费：%s", trade.getHand_fee()));
        String state = trade.getTrade_status();
        // Only the exact strings TRADE_SUCCESS and TRADE_CLOSED get their own labels. Any other
        // status, including an empty one, falls to the failed label with the same grey colour as
        // closed. Each branch sets both text and colour, so a recycled row never keeps the
        // previous record's colour.
        if (state.equals("TRADE_SUCCESS")) {
            holder.stateText.setText("交易成功");
            holder.stateText
                    .setTextColor(context.getResources().getColor(R.color.green));
        } else if (state.equals("TRADE_CLOSED")) {
            holder.stateText.setText("交易已关闭");
            holder.stateText.setTextColor(context.getResources().getColor(
                    R.color.content_tag_txt_color));
        } else {
            holder.stateText.setText("交易失败");
            holder.stateText.setTextColor(context.getResources().getColor(
                    R.color.content_tag_txt_color));
        }
        return convertView;
    }

    /**
     * Caches one row's child views so getView can refill a recycled row without searching its
     * hierarchy again.
     */
    private class AlipayTradeHolder {
        private ImageView icon;
        private TextView amountText;
        private TextView timeText;
        private TextView stateText;
        private TextView feeText;
    }
}
