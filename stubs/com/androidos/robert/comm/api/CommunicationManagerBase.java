/*
 * Stand-in for the JHL reader communication SDK (com.androidos.robert.comm.api
 * .CommunicationManagerBase), which cannot be had. The audio-jack reader is a device and is not
 * rebuilt: an opened link answers each request frame ([0] = command) the way the reader does,
 * [command, status, ...] with status 0 = ok. Command 64 (serial number) answers
 * [64, 0, 16, 16 ASCII bytes of the serial]; a command it does not know answers status 0xF1.
 */
package com.androidos.robert.comm.api;

public class CommunicationManagerBase {
    public enum DeviceCommunicationChannel {
        AUDIOJACK
    }

    private static final String SERIAL = "JHLA000000000001";
    private DeviceInfo opened;

    public static CommunicationManagerBase getInstance(DeviceCommunicationChannel channel) {
        return new CommunicationManagerBase();
    }

    public boolean openDevice(DeviceInfo info) {
        opened = info != null && info.getDevChannel() == DeviceCommunicationChannel.AUDIOJACK ? info : null;
        return opened != null;
    }

    /** The reader's answer to one request frame, or null when no reader is open. */
    public byte[] exchange(byte[] request, int timeoutMs) {
        if (opened == null || request == null || request.length == 0) {
            return null;
        }
        if (request[0] == 64) {
            byte[] answer = new byte[3 + SERIAL.length()];
            answer[0] = 64;
            answer[2] = (byte) SERIAL.length();
            System.arraycopy(SERIAL.getBytes(), 0, answer, 3, SERIAL.length());
            return answer;
        }
        return new byte[]{request[0], (byte) 0xF1};
    }
}
