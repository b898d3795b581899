/*
 * Empty implementations of ReaderObserver, so a reader such as AudioCardReader overrides only what
 * it handles; connect returns 0.
 */
package com.hf.pay.cardreader.device;

public abstract class ReaderObserverAdapter implements ReaderObserver {
    public  int connect(){return 0;}
    public <T> void onStart(T value){};
    public <T> void onEnable(T value){};
    public <T> void onData(T value){};
    public <T> void onNumber(T value){};
    public <T> void onStop(T value){};
}
