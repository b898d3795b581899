/*
 * Per-row click listener that forwards the click, with the row view, to the adapter's
 * itemClickListener, and does nothing when that listener is null.
 */
package com.example.bjhtpaysdk.Payment;

import android.view.View;

class PayTypeItemClickListener implements View.OnClickListener {

    final PayTypeAdapter adapter;

    PayTypeItemClickListener(PayTypeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onClick(v);
        }
    }
}
