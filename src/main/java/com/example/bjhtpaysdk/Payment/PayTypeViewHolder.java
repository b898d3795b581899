/*
 * Holds the row container and logo view that PayTypeAdapter.getView looks up for one row.
 */
package com.example.bjhtpaysdk.Payment;

import android.widget.ImageView;
import android.widget.RelativeLayout;

class PayTypeViewHolder {

    final PayTypeAdapter adapter;

    PayTypeViewHolder(PayTypeAdapter adapter) {
        this.adapter = adapter;
    }

    RelativeLayout layout;
    ImageView logo;
}
