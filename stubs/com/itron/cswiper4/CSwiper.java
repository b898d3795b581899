/*
 * Stand-in for the itron audio-jack card reader SDK (com.itron.cswiper4.CSwiper), which cannot be
 * had. The reader is a device and is not rebuilt: plugging is the headset-plug broadcast, and a
 * swipe reads the card a test or a person gives with setCard (no card given: the swipe times
 * out). Only the members the app calls.
 */
package com.itron.cswiper4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.ProtocolType;
import com.itron.protol.android.TransactionInfo;

public class CSwiper {
    /** Serial number (KSN) of this reader. */
    private static final String KSN = "FFFF0000000000010000";
    private static String cardPan;
    private static String cardTrack2;

    private final Context context;
    private final CSwiperStateChangedListener listener;
    private BroadcastReceiver plugReceiver;
    private byte[] trackKey;

    /** The card the next swipe reads: its number and its track 2 ("PAN=YYMM..."). */
    public static void setCard(String pan, String track2) {
        cardPan = pan;
        cardTrack2 = track2;
    }

    private CSwiper(Context context, CSwiperStateChangedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static CSwiper GetInstance(Context context, CSwiperStateChangedListener listener) {
        return new CSwiper(context, listener);
    }

    public void registerServiceReceiver() {
        if (plugReceiver != null) {
            return;
        }
        plugReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getIntExtra("state", 0) == 1) {
                    listener.onDevicePlugged();
                } else {
                    listener.onDeviceUnplugged();
                }
            }
        };
        context.registerReceiver(plugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public void unregisterServiceReceiver() {
        if (plugReceiver != null) {
            context.unregisterReceiver(plugReceiver);
            plugReceiver = null;
        }
    }

    public void deleteCSwiper() {
        unregisterServiceReceiver();
        trackKey = null;
    }

    public void stopCSwiper() {
    }

    public boolean isDevicePresent() {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
    }

    public boolean loadWorkingKey(byte[] pik, byte[] mak, byte[] trk) {
        if (pik == null || mak == null || trk == null || !isDevicePresent()) {
            return false;
        }
        trackKey = trk;
        return true;
    }

    public void statEmvSwiper(byte mode, byte[] ttq, String cashAmount, String amount, String display,
            int timeoutSec, TransactionInfo info, ProtocolType type) {
        listener.onWaitingForCardSwipe();
        if (cardPan == null || cardTrack2 == null || trackKey == null) {
            listener.onTimeout();
            return;
        }
        listener.onCardSwipeDetected();
        String masked = cardPan.substring(0, 6) + "******" + cardPan.substring(cardPan.length() - 4);
        String expiry = cardTrack2.substring(cardPan.length() + 1, cardPan.length() + 5);
        listener.onDecodeCompleted("", KSN, hex(cardTrack2.getBytes()), 0, cardTrack2.length(), 0, "",
                masked, cardPan, expiry, "", "", 0, null, null);
    }

    public void pinFormat(byte[] ksn, byte[] pinBlock) {
    }

    /** The PIN block as the reader hands it on to the host. */
    public CommandReturn transPin(byte[] ksn, byte[] pinBlock) {
        CommandReturn result = new CommandReturn();
        if (pinBlock == null || pinBlock.length != 8) {
            result.Return_Result = 0x0C;
        } else {
            result.transPin = pinBlock.clone();
        }
        return result;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
