/*
 * Renders credit payment records as rows showing a name, a labelled amount, a card field and a
 * time. Each row is inflated once and its four text views are cached in a holder on the row's tag,
 * so recycled rows only have their text replaced. The record list belongs to the caller and is
 * read in place.
 */
package com.hf.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hf.pay.R;
import com.hf.pay.data.CreditWaterData;

import java.util.List;

public class CreditWaterAdapter extends BaseAdapter {

    private Context context;
    /**
     * Set only by the two-argument constructor. All four adapter methods index into it by list
     * position.
     */
    private List<CreditWaterData> waters;

    public CreditWaterAdapter(Context context) {
        super();
        this.context = context;
    }

    public CreditWaterAdapter(Context context, List<CreditWaterData> waters) {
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
        CreditWaterHolder holder = null;
        if (convertView == null) {
            holder = new CreditWaterHolder();
            convertView = LayoutInflater.from(context).inflate(
                R.layout.credit_pay_water_item_layout, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
            holder.amountText =
                (TextView) convertView.findViewById(R.id.amount_tv);
            holder.cardText =
                (TextView) convertView.findViewById(R.id.card_num_tv);
            holder.timeText =
                (TextView) convertView.findViewById(R.id.trade_time_tv);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so no lookups are repeated.
            holder = (CreditWaterHolder) convertView.getTag();
        }

        CreditWaterData water = waters.get(index);
        holder.nameText.setText(water.getTrade_in_name());
        holder.amountText.setText(String.format("金　额：%s",
            water.getTrade_money()));
        // The card value is written exactly as the record holds it.
        holder.cardText.setText(water.getTrade_card_in());
        holder.timeText.setText(water.getTrade_time());
        return convertView;
    }

    private class CreditWaterHolder {
        private TextView nameText;
        private TextView amountText;
        private TextView cardText;
        private TextView timeText;
    }
}
