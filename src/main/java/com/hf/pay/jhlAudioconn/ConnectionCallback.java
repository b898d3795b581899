/*
 * Declares callbacks a connection reports: status, transfer progress, info map, received data and
 * closure.
 */
package com.hf.pay.jhlAudioconn;

import java.util.Map;

public interface ConnectionCallback {
    void onStatus(int state);

    void onProgress(int progress, int totalframes);

    void onInfo(Map info);

    void onData(byte[] data);

    void onClosed();
}
