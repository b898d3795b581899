/*
 * Receives reader outcomes; AudioCardReader sends CardResult objects, a plain string to onMessage
 * and nothing to onTimeout.
 */
package com.hf.pay.cardreader.device;

public interface ReaderListener {
    public <T> void onDetect(T value);

    public <T> void onConnect(T value);

    public <T> void onSerial(T value);
    public <T> void onResult(T value);
    public void onTimeout();
    public <T> void onMessage(T value);
}
