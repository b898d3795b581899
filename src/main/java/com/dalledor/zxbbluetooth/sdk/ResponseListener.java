package com.dalledor.zxbbluetooth.sdk;

/** Receives each whole answer frame the reader sent (on the main thread). */
public interface ResponseListener {
    void onResponse(byte[] response);
}
