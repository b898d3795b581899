/*
 * Shows saved bank cards as rows with bank name, card label and number, a bank logo loaded by
 * Picasso, and a delete button wired to a listener the caller supplies. The listener finds its row
 * through the position stored in the button's tag, and getBank maps that position back to the
 * record.
 */
package com.hf.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.AppUtils;
import com.hf.pay.R;
import com.hf.pay.data.SavedBanksData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SavedBanksAdapter extends BaseAdapter {

	private ArrayList<SavedBanksData> banks;
	private Context context;
	private View.OnClickListener clickListener;

	/**
	 * Keeps only the context; with this constructor the bank list stays null.
	 */
	public SavedBanksAdapter(Context context) {
		this.context = context;
	}
	
	public SavedBanksAdapter(Context context, ArrayList<SavedBanksData> saved_banks, View.OnClickListener clickListener) {
		this.banks = saved_banks;
		this.context = context;
		this.clickListener = clickListener;
	}
	
	/**
	 * Typed access to the record at a position, used by getItem.
	 */
	public SavedBanksData getBank(int position) {
		return this.banks.get(position);
	}
	
	public int getCount() {
		return this.banks.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getBank(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SavedBankViewHolder holder = null;
		if(convertView == null){
			// Rows are inflated with the application context, while image loading uses the context
			// passed in.
			convertView = LayoutInflater.from(CustomApplication.getAppContext()).inflate(R.layout.saved_bank_item_layout, null);
			holder = new SavedBankViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (SavedBankViewHolder)convertView.getTag();
		}
		
		final SavedBanksData bank = banks.get(position);
		holder.bankNameView.setText(bank.getBankName());
		holder.cardNameView.setText(bank.getCreditName()+":"+bank.getCardNum());
		// The delete listener reads the row index back from the button's tag.
		holder.deleteButton.setTag(position);
		holder.deleteButton.setOnClickListener(clickListener);
		
		// The logo is scaled to fit inside a 30 dp square, and the default picture shows while it
		// loads and again if loading fails.
		Picasso.with(context).load(bank.getBankPicSrc())
		.placeholder(R.drawable.show_default_pic)
		.error(R.drawable.show_default_pic)
		.resize(AppUtils.dipToPx(context, 30.0F), AppUtils.dipToPx(context, 30.0F))
		.centerInside()
		.into(holder.bankImageView);
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so a recycled row skips the lookups.
	 */
	public class SavedBankViewHolder {
		public final TextView bankNameView;
		public final TextView cardNameView;
		public final ImageView bankImageView;
		public final Button deleteButton;
		public final View itemView;
		
		public SavedBankViewHolder(View itemView) {
			this.bankNameView = (TextView)itemView.findViewById(R.id.bank_name_tv);
			this.cardNameView = (TextView)itemView.findViewById(R.id.card_name_num);
			this.bankImageView = (ImageView)itemView.findViewById(R.id.bank_img_iv);
			this.deleteButton = (Button)itemView.findViewById(R.id.delete_button);
			this.itemView = itemView;
		}
	}

}
