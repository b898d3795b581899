/*
 * Shows investment purchase records as rows of product name, income, invested amount and two
 * dates. Rows are inflated once and cached through a holder on the view tag, and recycled rows
 * only receive new text. The holder constructor performs all five lookups, so getView just builds
 * it and attaches it. The record list is the caller's, read in place.
 */
package com.hf.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hf.pay.R;
import com.hf.pay.data.ManMoneyBuiedWater;

import java.util.ArrayList;

public class ManMoneyBuiedAdapter extends BaseAdapter {

    private Context context;
    /**
     * Assigned only by the two-argument constructor. getCount, getItem and getView all read it by
     * position.
     */
    private ArrayList<ManMoneyBuiedWater> waters;

    public ManMoneyBuiedAdapter(Context context) {
        super();
        this.context = context;
    }

    public ManMoneyBuiedAdapter(Context context,
            ArrayList<ManMoneyBuiedWater> waters) {
        super();
        this.context = context;
        this.waters = waters;
    }

    @Override
    public int getCount() {
        return waters.size();
    }

    @Override
    public Object getItem(int index) {
        return waters.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ManMoneyBuiedHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.man_money_buied_item_layout, null);
            holder = new ManMoneyBuiedHolder(convertView);
            // The tag is the only link from a recycled row back to its holder.
            convertView.setTag(holder);
        } else {
            holder = (ManMoneyBuiedHolder) convertView.getTag();
        }

        ManMoneyBuiedWater water = waters.get(index);
        holder.nameText.setText(water.getPro_name());
        // Income and invested amount share the %s元 format. An income of 12.5 shows as 12.5元, and a
        // null value shows as null元.
        holder.profitText
                .setText(String.format("%s元", water.getInv_income()));
        holder.buiedText.setText(String.format("%s元", water.getInv_money()));
        // The two dates come from the record's getInvDate2 and getBalDate2 and are shown
        // unformatted.
        holder.buiedTimeText.setText(water.getInvDate2());
        holder.balanceTimeText.setText(water.getBalDate2());
        return convertView;
    }

    private class ManMoneyBuiedHolder {
        private TextView nameText;
        private TextView profitText;
        private TextView buiedText;
        private TextView buiedTimeText;
        private TextView balanceTimeText;

        /**
         * Looks up all five text views once when the row is first inflated.
         */
        public ManMoneyBuiedHolder(View root) {
            nameText = (TextView) root.findViewById(R.id.name_tv);
            profitText = (TextView) root.findViewById(R.id.amount_profit_tv);
            buiedText = (TextView) root.findViewById(R.id.amount_buied_tv);
            buiedTimeText = (TextView) root.findViewById(R.id.time_buied_tv);
            balanceTimeText = (TextView) root.findViewById(R.id.time_balance_tv);
        }
    }
}
