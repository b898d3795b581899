/*
 * Shows a list of bank names, each paired with an icon chosen from a fixed table of ten names.
 * getView first recovers or builds the row's holder, then matches the name against ten string
 * cases to pick a drawable. Names with no match get an empty icon. The name text is set for every
 * row either way.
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

import java.util.List;

public class CreditAdapter extends BaseAdapter {
    private Context context;
    /**
     * Caller-supplied names, read in place. Only the two-argument constructor assigns it.
     */
    private List<String> bankNames;

    public CreditAdapter(Context context) {
        super();
        this.context = context;
    }

    public CreditAdapter(Context context, List<String> names) {
        super();
        this.context = context;
        this.bankNames = names;
    }

    @Override
    public int getCount() {
        return bankNames.size();
    }

    @Override
    public Object getItem(int index) {
        return bankNames.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        CreditHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                R.layout.credit_item_layout, null);
            holder = new CreditHolder();
            holder.icon =
                (ImageView) convertView.findViewById(R.id.bank_icon_flag_iv);
            holder.nameText =
                (TextView) convertView.findViewById(R.id.bank_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (CreditHolder) convertView.getTag();
        }

        String bankName = bankNames.get(index);
        // A switch on a String compares with equals, so only an exact match, including any spaces,
        // selects an icon. Each name must be non-null, because a switch on a null string throws
        // NullPointerException.
        switch (bankName) {
            case "建设银行":
                holder.icon.setImageResource(R.drawable.bulid);
                break;
            case "招商银行":
                holder.icon.setImageResource(R.drawable.zhousahng);
                break;
            case "工商银行":
                holder.icon.setImageResource(R.drawable.business_circles);
                break;
            case "邮政银行":
                holder.icon.setImageResource(R.drawable.post_office);
                break;
            case "民生银行":
                holder.icon.setImageResource(R.drawable.minsheng);
                break;
            case "中信银行":
                holder.icon.setImageResource(R.drawable.citic);
                break;
            case "兴业银行":
                holder.icon.setImageResource(R.drawable.industrial_bank);
                break;
            case "交通银行":
                holder.icon.setImageResource(R.drawable.traffic);
                break;
            case "农业银行":
                holder.icon.setImageResource(R.drawable.agricultural_bank);
                break;
            case "中国银行":
                holder.icon.setImageResource(R.drawable.china);
                break;
            default:
                // Clearing the drawable matters for recycled rows: without it, a row that showed a
                // known bank would keep that icon for an unknown name.
                holder.icon.setImageDrawable(null);
                break;
        }
        // The name is displayed as given, whether or not an icon matched.
        holder.nameText.setText(bankName);
        return convertView;
    }

    private class CreditHolder {
        private ImageView icon;
        private TextView nameText;
    }
}
