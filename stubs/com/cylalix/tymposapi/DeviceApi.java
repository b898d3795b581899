/*
 * Stand-in for the TY mpos Bluetooth card reader SDK (com.cylalix.tymposapi.DeviceApi), which cannot
 * be had. The reader is a device and is not rebuilt: it connects to any valid Bluetooth address and
 * a card read returns the card a test or a person gives with setCard (no card given: the read
 * reports "0011", command timeout). Results go to the delegate, as the SDK does. Only the members
 * the app calls.
 */
package com.cylalix.tymposapi;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.HashMap;

public class DeviceApi {
    /** Serial number of this reader. */
    private static final String SERIAL = "TY00000000000001";
    private static String cardPan;
    private static String cardTrack2;

    private IDeviceDelegate delegate;
    private boolean connected;
    private String lastPan;

    /** The card the next read returns: its number and its track 2 ("PAN=YYMM..."). */
    public static void setCard(String pan, String track2) {
        cardPan = pan;
        cardTrack2 = track2;
    }

    public DeviceApi(Context context) {
    }

    public void setDelegate(IDeviceDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean initDevice(String deviceType) {
        return "BlueToothDevice".equals(deviceType) && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean connectDevice(String mac) {
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        connected = true;
        delegate.onConnectedDevice(true);
        return true;
    }

    public void disconnectDevice() {
        if (connected) {
            connected = false;
            delegate.onDisconnectedDevice(true);
        }
    }

    public String getDeviceSN() {
        return connected ? SERIAL : null;
    }

    /** Each key is taken when it is hex of whole bytes. */
    public void updateWorkingKey(String trackKey, String pinKey, String macKey) {
        delegate.onUpdateWorkingKey(new boolean[]{isKey(trackKey), isKey(pinKey), isKey(macKey)});
    }

    public void readCard(String amountFen, String terminalTime, byte mode, byte timeoutSec) {
        HashMap<String, String> card = new HashMap<>();
        if (!connected || cardPan == null || cardTrack2 == null) {
            card.put("errorCode", "0011");
        } else {
            card.put("errorCode", "9000");
            card.put("cardType", "00");
            card.put("cardNumber", cardPan);
            card.put("expiryDate", cardTrack2.substring(cardPan.length() + 1, cardPan.length() + 5));
            card.put("encTrack2Ex", hex(cardTrack2.getBytes()));
            card.put("encTrack3Ex", "");
            lastPan = cardPan;
        }
        delegate.onReadCard(card);
    }

    /** ISO 9564 format 0 PIN block of the pin and the last card read, as hex. */
    public String getEncPinblock(String pin) {
        if (!connected || lastPan == null || lastPan.length() < 13 || pin == null || pin.length() < 4 || pin.length() > 12) {
            return null;
        }
        String pinField = String.format("%02d", pin.length()) + pin + "FFFFFFFFFFFFFF".substring(pin.length());
        String panField = "0000" + lastPan.substring(lastPan.length() - 13, lastPan.length() - 1);
        StringBuilder block = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            int v = Character.digit(pinField.charAt(i), 16) ^ Character.digit(panField.charAt(i), 16);
            block.append(Character.toUpperCase(Character.forDigit(v, 16)));
        }
        return block.toString();
    }

    public void cancel() {
    }

    public void confirmTransaction(String text) {
    }

    private static boolean isKey(String key) {
        return key != null && key.length() > 0 && key.length() % 2 == 0 && key.matches("[0-9a-fA-F]+");
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
