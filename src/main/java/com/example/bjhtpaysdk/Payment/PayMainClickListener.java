/*
 * Click listener that calls cancelPayment on the owning YoufPayMainActivity for any click,
 * whichever view fired it.
 */
package com.example.bjhtpaysdk.Payment;

import android.view.View;

class PayMainClickListener implements View.OnClickListener {

    final YoufPayMainActivity activity;

    PayMainClickListener(YoufPayMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cancelPayment();
    }
}
