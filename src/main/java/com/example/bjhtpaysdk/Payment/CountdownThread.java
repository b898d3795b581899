/*
 * Background ticker that posts message 1 to the activity's messageHandler about once a second
 * while countdownSeconds is non-negative. The decrement happens in CountdownHandler, so this loop
 * ends once that handler drives the count below zero.
 */
package com.example.bjhtpaysdk.Payment;

/**
 * 倒数计时器
 */
class CountdownThread extends Thread {

    final YoufPayActivity activity;

    CountdownThread(YoufPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (interrupted()) {
            return;
        }

        while (activity.countdownSeconds >= 0) {
            try {
                activity.messageHandler.sendEmptyMessage(1);
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
