/*
 * Stand-in for the itron audio reader SDK's callback (com.itron.cswiper4
 * .CSwiperStateChangedListener), which cannot be had.
 */
package com.itron.cswiper4;

public interface CSwiperStateChangedListener {
    void EmvOperationWaitiing();

    void onCardSwipeDetected();

    void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
            int track2Length, int track3Length, String randomNumber, String maskedPAN, String pan,
            String expiryDate, String cardHolderName, String mac, int cardType, byte[] cardSeriNo,
            byte[] IC55Data);

    void onDecodeError(DecodeResult decodeResult);

    void onDecodingStart();

    void onDevicePlugged();

    void onDeviceUnplugged();

    void onError(int errorState, String message);

    void onICResponse(int resultIC, byte[] resuiltScriptIC, byte[] data);

    void onInterrupted();

    void onNoDeviceDetected();

    void onTimeout();

    void onWaitingForCardSwipe();

    void onWaitingForDevice();
}
