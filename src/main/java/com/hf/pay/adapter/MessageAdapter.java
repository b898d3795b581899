/*
 * Binds message records to rows of icon, name, content and time. getView inflates a row once and
 * caches its four child views in a holder on the tag. Later binds only replace text. Messages are
 * held in the caller's list, passed through the two-argument constructor and read in place.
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
import com.hf.pay.data.MessageData;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Only the two-argument constructor sets this list. Each adapter method indexes into it by
     * position.
     */
    private ArrayList<MessageData> messages;

    public MessageAdapter(Context context) {
        super();
        this.context = context;
    }

    public MessageAdapter(Context context, ArrayList<MessageData> messages) {
        super();
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int index) {
        return messages.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        MessageHolder holder = null;
        if (convertView == null) {
            holder = new MessageHolder();
            convertView =
                LayoutInflater.from(context).inflate(R.layout.message_item_layout, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView);
            holder.nameText =
                (TextView) convertView.findViewById(R.id.msg_name_tv);
            holder.contentText =
                (TextView) convertView.findViewById(R.id.msg_content_tv);
            holder.timeText =
                (TextView) convertView.findViewById(R.id.msg_time_tv);
            // Keeps the looked-up views with the row for reuse as convertView.
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }

        MessageData message = messages.get(index);
        // Every row gets the same drawable, set on each bind regardless of the message.
        holder.icon.setImageResource(R.drawable.zhifubao);
        // Name, content and time are copied as the record returns them, without formatting.
        holder.nameText.setText(message.getMsName());
        holder.contentText.setText(message.getMsContent());
        holder.timeText.setText(message.getMsTime());
        return convertView;
    }

    /**
     * Caches the icon and the three text views of one message row.
     */
    private class MessageHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView contentText;
        private TextView timeText;
    }
}
