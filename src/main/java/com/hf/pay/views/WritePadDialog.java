/*
 * Builds its layout in code: a PaintView a third of the screen tall, above a row of two
 * equal-width buttons. Clear wipes the pad. Confirm passes getCachebBitmap to the listener, which
 * is null until something has been drawn. Confirming does not dismiss the dialog.
 */
package com.hf.pay.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Signature dialog: a PaintView with a clear and a confirm button. Confirming hands the drawn
 * bitmap to the SignatureListener.
 */
public class WritePadDialog extends Dialog {

	public WritePadDialog(Context context, final SignatureListener listener) {
		super(context);
		setTitle("请签名");
		final PaintView paintView = new PaintView(context);
		// A third of the screen height in pixels, for example 1920 / 3 = 640.
		int padHeight = context.getResources().getDisplayMetrics().heightPixels / 3;

		Button clearButton = new Button(context);
		clearButton.setText("重写");
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paintView.clear();
			}
		});
		Button okButton = new Button(context);
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSigned(paintView.getCachebBitmap());
			}
		});

		LinearLayout buttons = new LinearLayout(context);
		// A width of 0 with weight 1 gives each of the two buttons half of the row.
		buttons.addView(clearButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(paintView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padHeight));
		root.addView(buttons);
		setContentView(root);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
