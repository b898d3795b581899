/*
 * Drives an audio-jack card reader and reports to a ReaderListener; every listener call except
 * onMessage and onTimeout carries a CardResult whose status tells how to read its value. onStart
 * polls on its own thread until a wired headset is present and reports through onDetect.
 * onEnable(true) calls AudioCommmanager.connect on another thread, passing this object as the
 * ConnectionCallback, and reports through onConnect. Device callbacks then come back here:
 * onStatus and onProgress get codes, onInfo a field map, and onData raw frames that the first byte
 * routes to swipe, serial, progress, card-data or text handling.
 */
package com.hf.pay.cardreader.device;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.androidos.robert.comm.api.CommunicationManagerBase;
import com.androidos.robert.comm.api.DeviceInfo;
import com.hf.pay.cardreader.modle.CardResult;
import com.hf.pay.cardreader.modle.HexUtils;
import com.hf.pay.cardreader.modle.ResultStatus;
import com.hf.pay.jhlAudioconn.AudioCommmanager;
import com.hf.pay.jhlAudioconn.ConnectionCallback;
import com.velvovik.library.util.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AudioCardReader extends ReaderObserverAdapter implements ConnectionCallback {

    private static int pollInterval = 100;
    private static com.androidos.robert.comm.api.CommunicationManagerBase commManager = null;
    private boolean connected = false;
    /**
     * Receives every result on whichever thread raised it: the detection thread, the connect
     * thread or the caller of the device callbacks.
     */
    private ReaderListener listener;
    private Context context;
    private Thread detectThread;

    public AudioCardReader(Context context, ReaderListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int connect() {
        AudioCommmanager.requestSerialNumber();
        return 0;
    }

    /**
     * Set by the detection thread once the jack is plugged in, describing the audio-jack channel
     * with no name or identifier.
     */
    private DeviceInfo deviceInfo = null;

    @Override
    public void onStatus(int i) {
        Log.d("onDeviceState --------", Integer.toString(i));
        CardResult<String> cardResult = new CardResult<String>();
        cardResult.setStatus(ResultStatus.ERROR);
        if (i == -1) {
            cardResult.setValue("未找到MPOS...");
        } else if (i == 0) {
            cardResult.setValue("连接MPOS失败...");
        } else if (i == 2) {
            cardResult.setValue("MPOS已断开,请重新连接...");
        } else if (i == 1) {//上线
            cardResult.setStatus(ResultStatus.NORMAL);
            cardResult.setValue("连接MPOS成功,正在获取SN号...");
            AudioCommmanager.requestSerialNumber();
        }
    }

    @Override
    public void onProgress(int i, int i1) {
        switch (i) {
            // set working key
            case 56:
                if (i1 == 0) {
                    CardResult<Boolean> cardResult = new CardResult<Boolean>();
                    cardResult.setStatus(ResultStatus.NORMAL);
                    cardResult.setValue(true);
                    listener.onResult(cardResult);
                } else {
                    CardResult<String> cardResult = new CardResult<String>();
                    cardResult.setStatus(ResultStatus.ERROR);
                    cardResult.setValue("工作密钥设置失败,错误代码:" + Integer.toString(i1));
                    listener.onResult(cardResult);
                }
                break;
        }
    }

    @Override
    public <T> void onStart(T value) {
        super.onStart(value);
        // Polls every 100 ms on a new thread, so onDetect runs off the calling thread: ERROR once
        // per poll while unplugged, then NORMAL once. An interrupt, as sent by onStop or the next
        // onStart, ends polling.
        if (detectThread != null) {
            detectThread.interrupt();
        }
        // If the headset is already in when polling starts, the loop body never runs and only the
        // NORMAL result is sent.
        detectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // wait until the audio reader is plugged in
                while (!(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn())) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    CardResult<String> cardResult = new CardResult<String>();
                    cardResult.setStatus(ResultStatus.ERROR);
                    cardResult.setValue("未检测到音频刷卡器");
                    listener.onDetect(cardResult);
                }
                deviceInfo = new DeviceInfo();
                deviceInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK);
                deviceInfo.setName(null);
                deviceInfo.setIdentifier(null);
                CardResult<String> cardResult = new CardResult<String>();
                cardResult.setStatus(ResultStatus.NORMAL);
                cardResult.setValue("检测到音频刷卡器");
                listener.onDetect(cardResult);
            }
        });
        detectThread.start();
    }

    @Override
    public void onInfo(Map map) {
        Set entrSet = map.entrySet();
        for (Iterator it = entrSet.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getKey().equals("PAN")) {
                // 卡号
                String s = (String) entry.getValue();
            }
            Logger2.debug(entry.getKey() + "==" + (entry.getKey().equals("PAN") ? "****" : entry.getValue()));
        }
    }

    @Override
    public void onData(byte[] bytes) {

        // Hex dump for the log; frames starting with 18 carry the card number, so those are logged
        // as the text swipe frame instead.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02x", bytes[i]));
        }
        Log.e("onReceive", bytes.length > 0 && bytes[0] == 18 ? "swipe frame" : sb.toString());


        // Byte 0 picks the handler and, except for 70, byte 1 is a result code where 0 means
        // success; Java bytes are signed, so a code of 0xFF prints as -1.
        switch (bytes[0]) {
            case 18:
                if (bytes[1] == 0) {
                    // Byte 2 gives the PAN length and that many bytes from index 3 follow; they
                    // are hex-encoded and turned back into text by hexToAscii, and only the last
                    // four characters are logged, e.g. a PAN ending in 1234 logs as ****1234.
                    int panLen = bytes[2];
                    String pan_temp = "";
                    for (int i = 0; i < panLen; i++) {
                        pan_temp += String.format("%02x", bytes[3 + i]);
                    }
                    pan_temp = HexUtils.hexToAscii(pan_temp);
                    Logger2.debug("卡号:" + (pan_temp.length() > 4 ? "****" + pan_temp.substring(pan_temp.length() - 4) : "****"));
                    Logger2.debug("刷卡成功 ===》提示输入密码");
                    // A good swipe reaches the listener through onMessage as a PIN prompt; only a
                    // failed swipe goes to onResult.
                    listener.onMessage("刷卡成功 ===》提示输入密码");

                } else {
                    CardResult<String> cardResult = new CardResult<String>();
                    cardResult.setStatus(ResultStatus.ERROR);
                    cardResult.setValue("刷卡失败,错误代码:" + Integer.toString(bytes[1]));
                    Logger2.debug("刷卡失败,错误代码:" + Integer.toString(bytes[1]));
                    listener.onResult(cardResult);
                }
                break;
            case 64:
                // Success carries the serial number as the 16 bytes at indices 3 to 18, so such a
                // frame is at least 19 bytes long; failure sends an ERROR with the code to
                // onSerial.
                if (bytes[1] == 0) {
                    String msg = "";
                    for (int i = 3; i < 19; i++) {
                        msg += String.format("%02x", bytes[i]);
                    }
                    msg = HexUtils.hexToAscii(msg);
                    CardResult<String> cardResult = new CardResult<String>();
                    cardResult.setStatus(ResultStatus.NORMAL);
                    cardResult.setValue(msg);
                    listener.onSerial(cardResult);
                } else {
                    CardResult<String> cardResult = new CardResult<String>();
                    cardResult.setStatus(ResultStatus.ERROR);
                    cardResult.setValue("SN Failure:" + Integer.toString(bytes[1]));
                    listener.onSerial(cardResult);
                }
                break;
            case 69:

                if (bytes[1] == 0) {
                    StringBuilder sb2 = new StringBuilder();
                    // Reads byte 2 unsigned: %02x formats a negative byte in two's complement, so
                    // 0xFF gives "ff" and 255, while 0x64 gives 100.
                    for (int i = 2; i < 3; i++) {
                        sb2.append(String.format("%02x", bytes[i]));
                    }
                    int percent = Integer.parseInt(sb2.toString(), 16);
                }
                break;
            case 70:
                String xml = "";
                for (int i = 0; i < bytes.length; i++) {
                    xml += String.format("%02x", bytes[i]);
                }
                // Only the frame size is logged; xml.length() / 2 equals bytes.length because each
                // byte becomes two hex digits.
                Logger2.debug("CardData :" + xml.length() / 2 + " bytes");
                break;
            case 65:
                if (bytes[1] == 0) {
                    String xmlStr = "";
                    try {
                        // Decodes the whole frame as GB2312 text and keeps it without its first
                        // and last characters.
                        xmlStr = new String(bytes, "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    xmlStr = xmlStr.substring(1, xmlStr.length() - 1);
                }
                break;
        }
    }

    @Override
    public void onClosed() {
        Logger2.debug("onTimeout");
        listener.onTimeout();
    }

    @Override
    public <T> void onEnable(T value) {
        super.onEnable(value);
        if (value instanceof Boolean && (boolean) value) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (AudioCommmanager.connect(AudioCardReader.this)) {
                        CardResult<Boolean> cardResult = new CardResult<Boolean>();
                        cardResult.setStatus(ResultStatus.NORMAL);
                        cardResult.setValue(true);
                        listener.onConnect(cardResult);
                    } else {
                        CardResult<String> cardResult = new CardResult<String>();
                        cardResult.setStatus(ResultStatus.ERROR);
                        cardResult.setValue("连接刷卡器失败");
                        listener.onConnect(cardResult);
                    }
                }
            }).start();
        }
    }

    @Override
    public <T> void onData(T value) {
        super.onData(value);
        byte[] data = HexUtils.hexToBytes((String) value);
    }

    @Override
    public <T> void onNumber(T value) {
        super.onNumber(value);
        Long number = (Long) (value);
    }

    @Override
    public <T> void onStop(T value) {
        super.onStop(value);
        if (detectThread != null) {
            detectThread.interrupt();
        }
    }



}
