/*
 * Commands sent to a reader: connect, start and stop detection, enable the link, and pass it data
 * or a number.
 */
package com.hf.pay.cardreader.device;

public interface ReaderObserver {
    public  int connect();
    public <T> void onStart(T value);
    public <T> void onEnable(T value);
    public <T> void onData(T value);
    public <T> void onNumber(T value);
    public <T> void onStop(T value);
}
