package com.dalledor.zxbbluetooth.sdk;

public interface ResponseListener {
    /** One whole answer frame from the reader. */
    void onResponse(byte[] response);
}
