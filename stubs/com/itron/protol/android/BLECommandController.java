/*
 * Stand-in for the itron Bluetooth card reader SDK (com.itron.protol.android.BLECommandController),
 * which cannot be had. The reader is a device and is not rebuilt: the search reports the paired
 * Bluetooth devices, and a card read returns the card a test or a person gives with setCard (no
 * card given: the read times out). Only the members the app calls.
 */
package com.itron.protol.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.itron.android.bluetooth.DeviceInfo;
import com.itron.android.bluetooth.DeviceSearchListener;

public class BLECommandController {
    /** Serial number (KSN) and PSAM number of this reader. */
    private static final byte[] KSN = {(byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, 0, 2, 0, 0};
    private static String cardPan;
    private static String cardTrack2;

    private final CommunicationListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String openedDevice;
    private boolean keysLoaded;

    /** The card the next read returns: its number and its track 2 ("PAN=YYMM..."). */
    public static void setCard(String pan, String track2) {
        cardPan = pan;
        cardTrack2 = track2;
    }

    private BLECommandController(CommunicationListener listener) {
        this.listener = listener;
    }

    public static BLECommandController GetInstance(Context context, CommunicationListener listener) {
        return new BLECommandController(listener);
    }

    public CommunicationListener getlistener() {
        return listener;
    }

    public boolean isConnected() {
        return openedDevice != null;
    }

    public void searchDevices(final DeviceSearchListener searchListener) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    for (BluetoothDevice device : adapter.getBondedDevices()) {
                        DeviceInfo info = new DeviceInfo();
                        info.name = device.getName() == null ? device.getAddress() : device.getName();
                        info.identifier = device.getAddress();
                        searchListener.discoverOneDevice(info);
                    }
                }
                searchListener.discoverComplete();
            }
        });
    }

    public void stopSearchDevices() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** 0 when the reader at that address is open. */
    public int openDevice(String identifier) {
        if (identifier == null || !BluetoothAdapter.checkBluetoothAddress(identifier)) {
            return -1;
        }
        openedDevice = identifier;
        return 0;
    }

    public CommandReturn getKsnI21() {
        CommandReturn result = answer();
        if (result.Return_Result == 0) {
            result.ksn = KSN.clone();
        }
        return result;
    }

    public CommandReturn Get_RenewKey(byte[] pinKey, byte[] macKey, byte[] trackKey) {
        CommandReturn result = answer();
        if (result.Return_Result == 0 && (pinKey == null || macKey == null || trackKey == null)) {
            result.Return_Result = (byte) 0xFC;
        }
        keysLoaded = result.Return_Result == 0;
        return result;
    }

    public CommandReturn statEmvSwiper(int a, int b, int c, int d, byte[] protocol, String qPBOCAmount,
            String amountFen, String display, int timeoutSec, TransactionInfo info) {
        CommandReturn result = answer();
        if (result.Return_Result != 0) {
            return result;
        }
        if (!keysLoaded) {
            result.Return_Result = 0x0C;
            return result;
        }
        listener.onWaitingOper();
        if (cardPan == null || cardTrack2 == null) {
            listener.onTimeout();
            result.Return_Result = 0x01;
            return result;
        }
        String expiry = cardTrack2.substring(cardPan.length() + 1, cardPan.length() + 5);
        result.CardType = 0;
        result.Return_ENCCardNo = cardPan.getBytes();
        result.Return_PSAMTrack = cardTrack2.getBytes();
        result.Return_PSAMNo = KSN.clone();
        result.cardexpiryDate = new byte[]{(byte) Integer.parseInt(expiry.substring(0, 2), 16),
                (byte) Integer.parseInt(expiry.substring(2), 16)};
        result.Return_Cash = amountFen.getBytes();
        return result;
    }

    public void release() {
        keysLoaded = false;
    }

    public void closeDevice() {
        openedDevice = null;
    }

    public void comm_reset() {
    }

    public CommandReturn Get_CommExit() {
        return new CommandReturn();
    }

    public void BLEunregisterReceiver() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** An empty answer: result 0 while a reader is open, else 0x01 (no answer: timeout). */
    private CommandReturn answer() {
        CommandReturn result = new CommandReturn();
        if (openedDevice == null) {
            result.Return_Result = 0x01;
        }
        return result;
    }
}
