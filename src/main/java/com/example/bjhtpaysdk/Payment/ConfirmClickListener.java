/*
 * Click listener that calls the owning YoufPayActivity's toggleHelp on any click, whichever view
 * fired it.
 */
package com.example.bjhtpaysdk.Payment;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final YoufPayActivity activity;

    ConfirmClickListener(YoufPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleHelp();
    }
}
