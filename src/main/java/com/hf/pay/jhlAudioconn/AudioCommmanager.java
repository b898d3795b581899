package com.hf.pay.jhlAudioconn;

import com.androidos.robert.comm.api.CommunicationManagerBase;
import com.androidos.robert.comm.api.DeviceInfo;

/**
 * Link to the JHL audio-jack reader over the comm SDK. Answers go to the ConnectionCallback given
 * to connect: onData with the reader's frame ([0] command, [1] status), onClosed when the reader
 * does not answer.
 */
public class AudioCommmanager {
    public static boolean isConnected = false;
    public static String connectedAddress = "";
    private static final int TIMEOUT_MS = 5000;
    private static CommunicationManagerBase manager;
    private static ConnectionCallback callback;

    public static synchronized boolean connect(ConnectionCallback cb) {
        callback = cb;
        DeviceInfo info = new DeviceInfo();
        info.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK);
        manager = CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK);
        isConnected = manager.openDevice(info);
        return isConnected;
    }

    /** Asks the reader for its serial number (command 64). */
    public static void requestSerialNumber() {
        send(new byte[]{64});
    }

    private static synchronized void send(byte[] request) {
        if (callback == null) {
            return;
        }
        if (!isConnected) {
            callback.onStatus(-1);
            return;
        }
        byte[] answer = manager.exchange(request, TIMEOUT_MS);
        if (answer == null) {
            isConnected = false;
            callback.onClosed();
        } else {
            callback.onData(answer);
        }
    }
}
