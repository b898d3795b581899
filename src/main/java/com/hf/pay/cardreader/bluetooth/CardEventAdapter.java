/*
 * No-op base for card events; subclasses override only the callbacks they need.
 */
package com.hf.pay.cardreader.bluetooth;

public abstract class CardEventAdapter {
    public void onReady(){};
    public <T> void onEvent(T value){};
    public void onNotice(String code){};

    public void onReset(){};
    public <T> void onPayload(T value){};

}
