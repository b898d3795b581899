/*
 * Adapts pay-state events to a YoufPayActivity: onStart finishes the activity, onSuccess shows its
 * progress dialog and onFailure dismisses that dialog.
 */
package com.example.bjhtpaysdk.Payment;

/**
 * 对话框回调器
 */
class ActivityDialogCallback implements PayStateListener {

    final YoufPayActivity activity;

    ActivityDialogCallback(YoufPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.finish();
    }

    @Override
    public void onSuccess() {
        activity.progressDialog.show();
    }

    @Override
    public void onFailure() {
        activity.progressDialog.dismiss();
    }
}
