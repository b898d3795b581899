/*
 * Result listener that finishes the owning YoufPayMainActivity whenever a result is delivered
 * through onResult.
 */
package com.example.bjhtpaysdk.Payment;

/**
 * 结束退出
 */
class MainFinishCallback implements PayResultListener {

    final YoufPayMainActivity activity;

    MainFinishCallback(YoufPayMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult() {
        activity.finish();
    }
}
