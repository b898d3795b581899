/*
 * Collects a title, a message or custom view or item list, up to two buttons and their listeners,
 * then builds a styled Dialog. The constructor inflates alert_dialog, wires the button click
 * handlers and creates the Dialog. The setters only record state and return this for chaining.
 * create() adds the content to the layout, sets button and title visibility and backgrounds from
 * the recorded flags, and returns the dialog.
 */
package com.velvovik.library;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.library.util.AppUtils;

public class CustomAlertDialogCreater {
	private Dialog dialog;
	private Context context;
	private LayoutInflater inflater;
	private View rootView;
	private LinearLayout contentLayout;
	private View buttonBar;
	private Button positiveButton;
	private Button negativeButton;

	private boolean hasTitle;
	private String title;
	private boolean hasList;
	private boolean hasCustomView;
	private View customView;

	private String message;
	private boolean hasPositive;
	private boolean hasNegative;

	private boolean cancelable = true;

	private DialogInterface.OnCancelListener onCancelListener;
	private DialogInterface.OnDismissListener onDismissListener;
	private DialogInterface.OnKeyListener onKeyListener;
	private ButtonClickListener positiveListener;
	private ButtonClickListener negativeListener;
	private ItemSelectedListener itemListener;

	/**
	 * Never changed in this class, so positive and item clicks always dismiss first.
	 */
	private boolean dismissOnClick = true;

	private boolean messageScrollable;
	private TextView titleView;
	private int messageTextSize;

	/**
	 * Dismisses first and then runs the listener with the dialog.
	 */
	View.OnClickListener positiveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dialog != null) {
				if (dismissOnClick) {
					dialog.dismiss();
				}
				if (positiveListener != null) {
					positiveListener.onClick(dialog);
				}

			}
		}
	};

	/**
	 * Changes the label immediately but does not set hasNegative, so the button stays hidden
	 * unless setNegativeButton is also called.
	 */
	public void setNegativeText(String negativeText) {
		negativeButton.setText(negativeText);
	}

	/**
	 * Unlike the positive button, this always dismisses regardless of dismissOnClick.
	 */
	View.OnClickListener negativeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dialog != null) {
				dialog.dismiss();
				if (negativeListener != null) {
					negativeListener.onClick(dialog);
				}
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (dialog != null) {
				if (dismissOnClick) {
					dialog.dismiss();
				}
				if (itemListener != null) {
					itemListener.onItemSelected(position);
				}
			}
		}
	};

	public CustomAlertDialogCreater(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.alert_dialog, null);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.alert_dialog_content_ll);
		buttonBar = rootView.findViewById(R.id.dialog_button_view);

		positiveButton = (Button) buttonBar.findViewById(R.id.alert_dialog_ok);
		positiveButton.setOnClickListener(this.positiveClickListener);

		negativeButton = (Button) buttonBar.findViewById(R.id.alert_dialog_cancel);
		negativeButton.setOnClickListener(this.negativeClickListener);

		titleView = (TextView) rootView.findViewById(R.id.dialog_title_tv);

		// The Dialog exists from construction, so the click handlers can dismiss it once it is
		// shown.
		dialog = new Dialog(context, R.style.AlertDialog);
	}

	public static CustomAlertDialogCreater newInstance(Context context) {
		return new CustomAlertDialogCreater(context);
	}

	/**
	 * Dialog listeners are applied here, so listeners recorded after create() have no effect.
	 */
	public Dialog create() {
		dialog.setOnDismissListener(onDismissListener);
		dialog.setOnCancelListener(onCancelListener);
		dialog.setOnKeyListener(onKeyListener);
		// A custom view replaces the message. For a list, contentLayout gets MATCH_PARENT params
		// (-1) with 20dp side margins.
		if (hasCustomView) {
			if (hasList) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
				params.setMargins(AppUtils.dipToPx(context, 20.0F), 0, AppUtils.dipToPx(context, 20.0F), 0);
				contentLayout.setLayoutParams(params);
			}
			contentLayout.addView(customView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		} else {
			// Message path: a null message leaves the text empty. The scroll and text-size options
			// apply only here.
			TextView messageView = (TextView) inflater.inflate(R.layout.alert_dialog_message, null);
			contentLayout.addView(messageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			if (messageScrollable) {
				messageView.setMovementMethod(new ScrollingMovementMethod());
				messageView.setGravity(Gravity.LEFT);
			}
			if (messageTextSize > 0) {
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
			}
			messageView.setText(message);
			
		}

		if (hasList) {
			// customView is the ListView itself, and findViewById also matches the view it is
			// called on, so the list layout's root must have id list.
			ListView listview = (ListView) customView.findViewById(R.id.list);
			listview.setOnItemClickListener(itemClickListener);
		}
		// With both buttons, the divider shows and they get left and right rounded corners. With
		// one button, it gets the fully rounded bottom. With none, the whole bar is hidden.
		buttonBar.setVisibility(hasNegative || hasPositive ? View.VISIBLE:View.GONE);

		rootView.findViewById(R.id.item_dialog_divider).setVisibility(hasNegative && hasPositive ? View.VISIBLE:View.GONE);
		positiveButton.setVisibility(hasPositive ? View.VISIBLE:View.GONE);
		negativeButton.setVisibility(hasNegative ? View.VISIBLE:View.GONE);
		if(hasNegative && hasPositive){
			positiveButton.setBackgroundResource(R.drawable.bottom_left_corner_round);
			negativeButton.setBackgroundResource(R.drawable.bottom_right_corner_round);
		}else{
			if(hasPositive){
				positiveButton.setBackgroundResource(R.drawable.bottom_corner_round);
			}else if(hasNegative){
				negativeButton.setBackgroundResource(R.drawable.bottom_corner_round);
			}
		}
		// The title view is hidden unless setTitle was called, though its text is still set.
		if(!hasTitle){
			titleView.setVisibility(View.GONE);
		}
		TextView title = (TextView) rootView.findViewById(R.id.dialog_title_tv);
		title.setText(this.title);

		dialog.setContentView(rootView);

		dialog.setCancelable(cancelable);
		return dialog;
	}

	public CustomAlertDialogCreater setCustomView(View view) {
		this.customView = view;
		this.hasCustomView = true;
		return this;
	}

	public CustomAlertDialogCreater setPositiveButton(ButtonClickListener listener) {
		this.positiveListener = listener;
		this.hasPositive = true;
		return this;
	}

	public CustomAlertDialogCreater setItemListener(ItemSelectedListener itemListener) {
		this.itemListener = itemListener;
		return this;
	}

	public CustomAlertDialogCreater setMessage(String message) {
		this.message = message;
		return this;
	}

	public CustomAlertDialogCreater setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	/**
	 * The ListView becomes the custom view even when items is null. hasList stays false then, so
	 * that list gets no margins and no item click handling.
	 */
	public CustomAlertDialogCreater setItems(String[] items) {
		ListView listview = (ListView) inflater.inflate(R.layout.alert_dialog_listview, null);
		setCustomView(listview);

		if (items != null) {
			ArrayAdapter<String> adpter = new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_1, items);
			listview.setAdapter(adpter);
			this.hasList = true;
		}

		return this;
	}

	public CustomAlertDialogCreater setNegativeButton(ButtonClickListener listener) {
		this.negativeListener = listener;
		hasNegative = true;
		return this;
	}

	public CustomAlertDialogCreater setTitle(String title) {
		this.title = title;
		this.hasTitle = true;
		return this;
	}

	public interface ButtonClickListener {
		public void onClick(Dialog dialog);
	}

	public interface ItemSelectedListener {
		public void onItemSelected(int index);
	}
}
