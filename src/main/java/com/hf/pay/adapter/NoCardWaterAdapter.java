/*
 * Renders no-card payment records as rows showing fee, amount, order time and a status label.
 * getView builds or recovers a holder from the row tag, fills the two labelled amounts and the
 * time, then turns the record's result code into a label and colour. Rows are inflated with the
 * application context, while colours are resolved through the adapter's own context, so both must
 * be available before any row is bound. Records live in the caller's list and are read in place.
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
import com.hf.pay.data.NoCardData;

import java.util.ArrayList;

public class NoCardWaterAdapter extends BaseAdapter {

    private Context context;
    /**
     * Set only by the two-argument constructor. All four adapter methods read it.
     */
    private ArrayList<NoCardData> records;

    public NoCardWaterAdapter(Context context) {
        super();
        this.context = context;
    }

    public NoCardWaterAdapter(Context context, ArrayList<NoCardData> records) {
        super();
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int index) {
        return records.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        NoCardWaterHolder holder = null;
        if (convertView == null) {
            // Rows are inflated through CustomApplication.getAppContext() rather than this adapter's context.
            // The colours below still come from the adapter's context.
            convertView = LayoutInflater.from(CustomApplication.getAppContext()).inflate(
                R.layout.water_bill_item_layout, null);
            holder = new NoCardWaterHolder(convertView);
            // The holder goes on the tag so the else branch can reuse this row's four text views.
            convertView.setTag(holder);
        } else {
            holder = (NoCardWaterHolder) convertView.getTag();
        }

        NoCardData record = records.get(index);
        // Both labels format with %s. A fee of 0.6 shows as 手续费：0.6, and an amount of 100 shows as
        // 金额：100.
        holder.feeText.setText(String.format("手续费：%s", record.getPayfee_comm()));
        holder.amountText.setText(String.format("金额：%s", record.getPayfee()));
        holder.timeText.setText(record.getOrderTime());
        String resultCode = record.getResultCode();
        // Only two exact codes are recognised. 支付成功 displays as 交易成功 in green, 未支付 displays
        // unchanged in grey, and every other code displays as 交易失败 in grey. The code must be
        // non-null for equals to be called on it.
        if (resultCode.equals("支付成功")) {
            holder.stateText.setText("交易成功");
            holder.stateText
                .setTextColor(context.getResources().getColor(R.color.green));
        } else if (resultCode.equals("未支付")) {
            holder.stateText.setText("未支付");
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
     * Public holder whose constructor does all four lookups. root keeps the row it was built from.
     */
    public class NoCardWaterHolder {

        public final View root;
        public final TextView feeText;
        public final TextView amountText;
        public final TextView timeText;
        public final TextView stateText;

        public NoCardWaterHolder(View root) {
            amountText =
                (TextView) root.findViewById(R.id.trade_cash_tv);
            feeText =
                (TextView) root.findViewById(R.id.counter_fee_tv);
            timeText =
                (TextView) root.findViewById(R.id.trade_time_tv);
            stateText =
                (TextView) root.findViewById(R.id.trade_state_tv);
            this.root = root;
        }
    }
}
