/*
 * Posts listener callbacks onto the thread of the Handler given to the constructor, so the
 * Bluetooth threads never call listeners directly. Each post method captures its arguments in a
 * Runnable that invokes one listener method.
 */
package com.dalledor.zxbbluetooth.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

public class ExecutorDelivery{
    private Executor mResponsePoster;

    public ExecutorDelivery(final Handler handler){
        // Every post goes through handler.post, so callbacks run in the order they are posted.
        mResponsePoster = new Executor() {
            @Override
            public void execute(@NonNull Runnable command) {
                handler.post(command);
            }
        };
    }

    public void postConnectStateChanged(final BluetoothListener listener, final BluetoothDevice device, final int state){
        mResponsePoster.execute(new Runnable() {
            @Override
            public void run() {
                listener.onConnectStateChanged(device, state);
            }
        });
    }

    public void postError(final BluetoothListener listener, final int errorCode){
        mResponsePoster.execute(new Runnable() {
            @Override
            public void run() {
                listener.onError(errorCode);
            }
        });
    }

    /**
     * The response array is passed as-is, not copied.
     */
    public void postResponse(final ResponseListener listener, final byte[] response){
        mResponsePoster.execute(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(response);
            }
        });
    }
}
