/*
 * List adapter that draws each PayTypeModel as a clickable row with a logo. Each row's container
 * carries the model's payUseChnname as its tag and forwards clicks through
 * PayTypeItemClickListener to the listener given at construction. Resources are found by name
 * through ResourceUtil. The bool resource isLayoutLand chooses between one single-row background
 * and top, middle and bottom backgrounds picked by the row's position.
 */
package com.example.bjhtpaysdk.Payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.bjhtpaysdk.Entity.PayTypeModel;
import com.example.bjhtpaysdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式的Adapter
 */
public class PayTypeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Raw list whose items are cast to PayTypeModel in getView; it starts empty, so getCount
     * returns 0 before setPayTypes is called.
     */
    private List payTypes = new ArrayList();
    View.OnClickListener itemClickListener;

    public PayTypeAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.itemClickListener = clickListener;
    }

    /**
     * A null list is ignored and the previous list is kept. The list is stored by reference, and
     * this method does not call notifyDataSetChanged itself.
     */
    public void setPayTypes(List payTypes) {
        if (payTypes != null) {
            this.payTypes = payTypes;
        }
    }

    @Override
    public int getCount() {
        return payTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return payTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;
        // A new holder and view are made for every row; convertView is not reused, so each call
        // inflates the layout again.
        PayTypeViewHolder holder = new PayTypeViewHolder(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "htpay_item_pay_type"), parent, false);

        holder.layout = (RelativeLayout) contentView.findViewById(ResourceUtil.getResourceId(context, "id", "item_pay_type_layout"));
        holder.layout.setTag(((PayTypeModel) payTypes.get(position)).payUseChnname);
        holder.layout.setOnClickListener(new PayTypeItemClickListener(this));
        // 设置logo
        holder.logo = (ImageView) contentView.findViewById(ResourceUtil.getResourceId(context, "id", "iv_item_paylogo"));
        int layoutid = ResourceUtil.getResourceId(context, "bool", "isLayoutLand");
        // In portrait with three rows, position 0 gets the top background, 1 the middle and 2 the
        // bottom; a single row gets the single background.
        if (context.getResources().getBoolean(layoutid)) {
            //横屏
            holder.layout.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "htpay_bg_item_single_selector"));
        } else {
            //竖屏
            if (getCount() > 1) {
                //多个item
                if (position == 0) {
                    holder.layout.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "htpay_bg_item_top_selector"));
                } else if (position == getCount() - 1) {
                    holder.layout.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
                            "htpay_bg_item_bottom_selector"));
                } else {
                    holder.layout.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
                            "htpay_bg_item_middle_selector"));
                }
            } else {
                //只有一个item
                holder.layout.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "htpay_bg_item_single_selector"));
            }
        }
        // payLogo is a drawable name that is resolved to an id each time the row is drawn.
        holder.logo.setImageResource(ResourceUtil.getResourceId(context, "drawable", ((PayTypeModel) payTypes.get(position)).payLogo));

        return contentView;
    }

}
