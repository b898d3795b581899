/*
 * Stand-in for the itron reader SDK's progress callback (com.itron.protol.android
 * .CommunicationListener), which cannot be had.
 */
package com.itron.protol.android;

public interface CommunicationListener {
    void onError(int code, String content);

    void onICWaitingOper();

    void onShowMessage(String message);

    void onTimeout();

    void onWaitingOper();

    void onWaitingPin();

    void onWaitingcard();
}
