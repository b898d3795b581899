/*
 * Builds a grid of function tiles from a string-array resource of titles and a parallel array of
 * eight icon ids. The number of tiles equals the number of titles. Positions 0 to 7 take the icon
 * at the same index. Position 8 gets no icon; instead its layout is resized to the width and
 * height captured from position 0. Those two size fields are state shared across getView calls, so
 * the resize at position 8 depends on position 0 having been bound earlier by this same adapter.
 */
package com.hf.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hf.pay.R;

public class FunctionBlockAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private String[] titles;
    private int[] iconIds;

    /**
     * Filled only when position 0 is bound. Until then both hold 0.
     */
    private int itemWidth;
    private int itemHeight;

    public FunctionBlockAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Eight entries, indices 0 to 7, all pointing to the same drawable. No case below reads
        // past index 7.
        this.iconIds =
            new int[] {R.drawable.ic_launcher, R.drawable.ic_launcher,
                R.drawable.ic_launcher, R.drawable.ic_launcher,
                R.drawable.ic_launcher, R.drawable.ic_launcher,
                R.drawable.ic_launcher, R.drawable.ic_launcher};
        // Titles come from a resource array, so adding an entry there adds a tile without any code
        // change.
        this.titles = context.getResources().getStringArray(
            R.array.function_txts);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int index) {
        return titles[index];
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        FunctionBlockHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.function_block_item_layout,
					null);
			holder = new FunctionBlockHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FunctionBlockHolder) convertView.getTag();
		}
		holder.titleText.setText(titles[index]);
		switch (index) {
		case 0:
			holder.icon.setImageResource(iconIds[index]);
			// Reads the size requested in the tile's layout params, not its measured size on
			// screen.
			itemWidth = holder.layout.getLayoutParams().width;
			itemHeight = holder.layout.getLayoutParams().height;
			break;
		case 1:
			holder.icon.setImageResource(iconIds[index]);
			break;
		case 2:
			holder.icon.setImageResource(iconIds[index]);
			break;
		case 3:
			holder.icon.setImageResource(iconIds[index]);
			break;
		case 4:
			holder.icon.setImageResource(iconIds[index]);
			break;
		case 5:
			holder.icon.setImageResource(iconIds[index]);
			break;
		case 6:
			holder.icon.setImageResource(iconIds[index]);
			break;
		case 7:
			holder.icon.setImageResource(iconIds[index]);
			break;
		case 8:
			// Replaces the tile's layout params with a fresh LinearLayout.LayoutParams of the
			// captured size. If position 0 has not been bound yet, this is 0 by 0.
			holder.layout.setLayoutParams(new LinearLayout.LayoutParams(
					itemWidth, itemHeight));
			break;
		}
		return convertView;
	}

    /**
     * Public holder that does its own lookups in the constructor. root keeps a reference to the
     * row it was built from.
     */
    public class FunctionBlockHolder {

        public final View root;
        public final TextView titleText;
        public final ImageView icon;
        public final LinearLayout layout;

        public FunctionBlockHolder(View root) {
            icon =
                (ImageView) root.findViewById(R.id.function_block_item_iv);
            titleText =
                (TextView) root.findViewById(R.id.function_block_item_txt);
            layout =
                (LinearLayout) root.findViewById(R.id.function_block_item_ll);
            this.root = root;
        }
    }
}
