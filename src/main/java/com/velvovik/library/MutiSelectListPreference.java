/*
 * ListPreference that stores several picks as one string of entry values joined by ':', such as
 * "a:c". checkedItems runs parallel to the entries. Before the dialog opens,
 * onPrepareDialogBuilder checks the arrays and rebuilds checkedItems from the stored value. Clicks
 * then update the array, and a positive close joins the checked values and saves them.
 */
package com.velvovik.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;

public class MutiSelectListPreference extends ListPreference {
	private boolean[] checkedItems;

	public MutiSelectListPreference(Context context) {
		this(context, null);
	}

	public MutiSelectListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// With no entries from attributes, checkedItems stays null until setEntries gives it a
		// size.
		if (getEntries() != null) {
			checkedItems = new boolean[getEntries().length];
		}
	}

	/**
	 * Example with entry values a, b, c and stored value "a: x :c": the pieces are trimmed, a and
	 * c match and x is dropped. That gives "a:c:", which is trimmed to "a:c" and saved. The built
	 * string always ends with ':' when anything matched, so it then differs from the stored value
	 * and setValue runs.
	 */
	private void syncCheckedItems() {
		CharSequence[] entryValues = getEntryValues();

		String[] values = splitValues(getValue());

		StringBuffer sb = new StringBuffer();

		// 清除上次未保存的勾选状态
		if (checkedItems != null) {
			Arrays.fill(checkedItems, false);
		}

		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				String va = values[i].trim();
				for (int j = 0; j < entryValues.length; j++) {
					if (entryValues[j].equals(va)) {
						checkedItems[j] = true;
						sb.append(entryValues[j]).append(":");
						break;
					}
				}
			}

			if (!sb.toString().equals(getValue())) {
				String value = sb.toString();
				value = value.length() > 0 ? value.substring(0,
						value.length() - ":".length()) : value;
				setValue(value);
			}
		}

	}

	/**
	 * Returns null for null or "", so no boxes get checked. Otherwise it splits on ':', turning
	 * "a:b" into ["a", "b"].
	 */
	public static String[] splitValues(CharSequence values) {
		String[] splitValue = null;
		if (values != null && !"".equals(values)) {
			splitValue = values.toString().split(":");
		}
		return splitValue;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		CharSequence[] entryValues = getEntryValues();
		if (positiveResult && entryValues != null) {
			StringBuffer value = new StringBuffer();
			for (int i = 0; i < entryValues.length; i++) {
				if (checkedItems[i]) {
					value.append(entryValues[i]).append(":");
				}
			}

			// The change listener gets the buffer with its trailing ':', while the saved value has
			// it removed. With nothing checked, "" is saved.
			if (callChangeListener(value)) {
				String v = value.toString();
				
				v = v.length() > 0 ? v.substring(0, v.length()
						- ":".length()) : v;
				
				setValue(v);
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();

		if (entries == null || entryValues == null
				|| entries.length != entryValues.length) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues array which are both the same length");
		}

		syncCheckedItems();

		builder.setMultiChoiceItems(entries, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// Unsaved until a positive close; syncCheckedItems resets these from the
						// stored value on the next open.
						checkedItems[which] = isChecked;
					}
				});
	}

	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		// Resizing to the new entries also clears any previous checks.
		checkedItems = new boolean[entries.length];
	}

}
