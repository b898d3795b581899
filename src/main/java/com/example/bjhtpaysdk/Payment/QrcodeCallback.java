/*
 * Pay-state listener for the QR-code screen: onStart finishes it, onSuccess does nothing, and
 * onFailure generates the QR code, dismisses the loading view and starts status polling.
 */
package com.example.bjhtpaysdk.Payment;

/**
 * 二维码的回调
 */
class QrcodeCallback implements PayStateListener {

    final YoufPayQrcodeActivity activity;

    QrcodeCallback(YoufPayQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.finish();
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
        activity.generateQrCode();
        activity.loading.dismiss();
        activity.requestPayStatus();
    }
}
