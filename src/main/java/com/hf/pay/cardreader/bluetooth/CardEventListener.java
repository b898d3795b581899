/*
 * Callbacks for a card session, from open and read through PIN request to its outcome, each with a
 * typed value.
 */
package com.hf.pay.cardreader.bluetooth;

public interface CardEventListener {
    public <T> void onOpen(T value);

    public <T> void onClose(T value);

    public <T> void onCardRead(T value);

    public <T> void onPinRequest(T value);

    public <T> void onFailure(T value);

    public <T> void onSuccess(T value);
    public <T> void onCancel(T value);
}
