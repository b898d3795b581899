/*
 * Click listener that calls the owning YoufPayActivity's toggleHelp on any click, the same as
 * ConfirmClickListener.
 */
package com.example.bjhtpaysdk.Payment;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final YoufPayActivity activity;

    RetryClickListener(YoufPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleHelp();
    }
}
