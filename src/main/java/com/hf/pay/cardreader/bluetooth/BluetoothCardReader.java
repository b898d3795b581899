/*
 * Drives a Bluetooth card reader through Android broadcasts. Commands are framed and sent as
 * SEND_MSG_FROM_BT_ACTION intents, and replies come back as messages on ReaderHandler, which
 * strips the frame header and passes the bytes to onDataReceived. The CardEventAdapter hooks map
 * onto reader steps: onReady lists paired readers, onReset scans for new ones, onEvent connects to
 * an address, onNotice loads a key, and onPayload asks for a swipe with PIN for an amount. Replies
 * are dispatched on their first byte, and swipe replies are unpacked by parseCardData into the
 * static cardData map and a CardReadData for the listener. Link state lives in static fields set
 * by the handler, and sendPacket refuses to send until a state message marks the link connected.
 */
package com.hf.pay.cardreader.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.velvovik.library.util.Logger2;
import com.hf.pay.cardreader.modle.CardResult;
import com.hf.pay.cardreader.modle.HexUtils;
import com.hf.pay.cardreader.modle.ResultStatus;
import com.hf.pay.cardreader.view.NewBluetoothMakeCollActivity;
import com.hf.pay.data.CardReadData;
import com.hf.pay.jhlblueconn.BluetoothConnController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothCardReader extends CardEventAdapter {
    /**
     * Static, so it is shared by every instance; only ReaderHandler's state message sets it, and
     * sendPacket, onEvent and disconnect read it.
     */
    public static boolean connected = false;
    /**
     * Static monitor that keeps outgoing key commands and incoming reply handling from
     * overlapping, across all instances.
     */
    private static Object lock = new Object();
    /**
     * Address of the last connect request, written in onEvent before the link is up; disconnect
     * matches bonded devices against it.
     */
    public static String connectedAddress = "";
    public static int pendingCount = 0;
    /**
     * Reused during parsing: after parseCardData it holds the encrypted track 2 length, not the
     * plain one; sendAmountPassword resets it to 0 before each swipe.
     */
    public static int track2Length = 0;
    /**
     * Like track2Length, ends holding the encrypted track 3 length after a full parse.
     */
    public static int track3Length = 0;
    /**
     * Static field map filled by parseCardData and cleared at the start of each swipe request, so
     * it only holds the fields of the latest reply.
     */
    static Map<String, String> cardData = new HashMap();
    /**
     * Appended as the last byte of every keyed command; nothing in this class reassigns it, so it
     * stays 0.
     */
    private static int keyIndex = 0;
    private BluetoothConnController connController;
    private NewBluetoothMakeCollActivity activity;
    private CardEventListener listener;
    private BluetoothAdapter bluetoothAdapter;
    boolean logEnabled = true;
    private boolean deviceFound = false;
    /**
     * Handles results of the scan started by onReset and reports them through listener.onClose.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.bluetooth.device.action.FOUND".equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // Bond state 12 is BluetoothDevice.BOND_BONDED, so only devices that are not
                // already bonded and whose name equals the expected reader name are reported, each
                // as a separate onClose with the device as value.
                if (device.getBondState() != 12 && "JHLM60".equals(device.getName())) {
                    // Marks the scan as successful so the discovery-finished branch below does not
                    // also report an error.
                    BluetoothCardReader.this.deviceFound = true;
                    Log.e("hf_pay", "原来配对过的并且名字为JHLM60的蓝牙设备: 名字：" + device.getName() + device.getAddress());
                    if (BluetoothCardReader.this.listener != null) {
                        CardResult result = new CardResult();
                        result.setStatus(ResultStatus.NORMAL);
                        result.setValue(device);
                        BluetoothCardReader.this.listener.onClose(result);
                    }
                }
            } else {
                // Ignores any other action, and also a finished scan that already found a reader;
                // only a scan that ends with no match produces the error result.
                if (!"android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)
                        || BluetoothCardReader.this.deviceFound) {
                    return;
                }
                CardResult result = new CardResult();
                result.setStatus(ResultStatus.ERROR);
                result.setValue("没有搜索到任何蓝牙设备");
                BluetoothCardReader.this.listener.onClose(result);
            }
        }
    };
    private ReaderHandler handler;

    /**
     * Ties the reader to the activity that sends all broadcasts and receives callbacks through the
     * listener.
     */
    public BluetoothCardReader(NewBluetoothMakeCollActivity activity, CardEventListener listener) {
        super();
        this.activity = activity;
        this.listener = listener;
        // A no-argument Handler binds to the Looper of the constructing thread, so state and data
        // messages are delivered on that thread.
        this.handler = new ReaderHandler();
        // Asks the Bluetooth service to announce its current state.
        activity.sendBroadcast(new Intent("GET_SERIVICE_STATUS_ACTION"));
        // Keeps retrying until the connection controller exists and has been given this reader's
        // handler.
        new ConnectPollThread().start();
    }

    /**
     * Loads a key by wrapping the payload with opcode 56 (0x38) in front and keyIndex behind, so a
     * 16-byte payload becomes an 18-byte command; the reader answers with a 0x38 reply that
     * onDataReceived turns into onSuccess. Returns sendPacket's status, -1 when not connected.
     */
    public synchronized int sendKeyedCommand(int dataLen, byte[] data) {
        // 设置工作密钥
        int senStatus=-1;
        // Holds the shared lock so the command is not built and sent while a reply is being
        // handled.
        synchronized (lock) {
            byte[] command = new byte[dataLen + 1 + 1];
            command[0] = 56;
            System.arraycopy(data, 0, command, 1, dataLen);
            command[dataLen + 1] = (byte) BluetoothCardReader.keyIndex;
            senStatus = this.sendPacket(command);
        }
        return senStatus;
    }

    /**
     * 请求银行磁条and密码区卡
     */
    public synchronized int sendAmountPassword(long requestedTimeoutDuration, long timeInterval) {
        int i = 24;
        byte[] data = new byte[i];
        // Clears the results of the previous swipe so stale track lengths and fields cannot be
        // mixed into the next reply.
        BluetoothCardReader.track2Length = 0;
        track3Length = 0;
        cardData.clear();
        // Opcode 34 (0x22), echoed back as the first byte of the reply that onDataReceived routes
        // to parseCardData.
        data[0] = 34;
        data[1] = 1;
        data[2] = 1;
        data[3] = 1;
        data[4] = 2;
        data[5] = 3;
        data[6] = 0;
        data[7] = 0;
        // Bytes 8 to 19 carry the amount as 12 ASCII digits, zero-padded: 1234 becomes
        // "000000001234". A value with more than 12 digits is cut to its leading 12 characters by
        // the arraycopy.
        Formatter formatter = new Formatter();
        formatter.format("%012d", new Object[]{Long.valueOf(timeInterval)});
        System.arraycopy(formatter.toString().getBytes(), 0, data, 8, 12);
        // Bytes 20 to 22 carry today's yyMMdd string packed as three bytes, two digits per byte.
        System.arraycopy(HexUtils.hexStringToBytes(new SimpleDateFormat("yyMMdd").format(new Date(
                System.currentTimeMillis()))), 0, data, 20, 3);
        // The timeout is kept only when it is between 20 and 60 seconds inclusive; anything else
        // falls back to 60000 ms. onPayload passes 15000, which is below the range, so the reader
        // gets 60.
        long timeout = 60000;
        if (requestedTimeoutDuration >= 20000 && requestedTimeoutDuration <= timeout) {
            timeout = requestedTimeoutDuration;
        }
        // Sent in whole seconds: 30000 ms becomes 30, the default 60000 becomes 60.
        data[23] = (byte) (((int) (timeout / 1000)));
        if (this.logEnabled) {
            StringBuilder logBuilder = new StringBuilder();
            for (int i_ = 0; i_ < data.length; i_++) {
                logBuilder.append(String.format("%02x", new Object[]{Byte.valueOf(data[i_])}));
            }
            Log.e("MagnAmountPasswordCard", logBuilder.toString());
        }

        return sendPacket(data);
    }

    /**
     * Frames a command with a two-byte big-endian length ahead of it and hands it to the Bluetooth
     * service by broadcast. Returns 0 once the broadcast is sent, which does not mean the reader
     * received it, and -1 when the link is down.
     */
    public synchronized int sendPacket(byte[] command) {
        int sentLength = 0;
        int dataSize = command.length;
        byte[] sendData = new byte[dataSize + 2];
        // High then low byte of the length: a 24-byte command gets 0x00 0x18, a 300-byte one 0x01
        // 0x2C.
        sendData[0] = ((byte) (dataSize / 256));
        sendData[1] = ((byte) (dataSize % 256));
        System.arraycopy(command, 0, sendData, 2, dataSize);
        if (connected) {
            if (this.logEnabled) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < command.length; ++i) {
                    sb.append(String.format("%02x", new Object[]{Byte.valueOf(command[i])}));
                }

                Log.e("WriteCmdData", sb.toString());
            }

            Intent sendMsgIntent = new Intent("SEND_MSG_FROM_BT_ACTION");
            sendMsgIntent.putExtra("MESSAGE", sendData);
            // Mode value read by the receiving Bluetooth service; this class always sends 7.
            sendMsgIntent.putExtra("MODE", 7);
            this.activity.sendBroadcast(sendMsgIntent);
        } else {
            sentLength = -1;
        }

        return sentLength;
    }

    @Override
    public void onReady() {
        // Resets the flag that onReset's scan sets, so a result from an earlier scan does not
        // suppress the no-paired-device error.
        this.deviceFound = false;
        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (this.bluetoothAdapter != null) {
            if (!this.bluetoothAdapter.isEnabled()) {
                // enable() only starts switching Bluetooth on, so the next check usually still
                // sees it off and reports the "opening" error; the caller has to call again once
                // it is on.
                this.bluetoothAdapter.enable();
            }

            if (!this.bluetoothAdapter.isEnabled()) {
                CardResult<String> result = new CardResult<String>();
                result.setStatus(ResultStatus.ERROR);
                result.setValue("你的设备还没有打开，打开中");
                this.listener.onOpen(result);
            } else {
                List<BluetoothDevice> jhlList = new ArrayList();
                Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
                // With at least one bonded device the result is NORMAL even when none match, so
                // the listener may receive an empty list.
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        if (device.getName() != null && device.getName().length() > 5) {
                            // Matches on the first six characters, so names that only start with
                            // the reader name also count; the length check above prevents
                            // subSequence from throwing on short names.
                            if (device.getName().subSequence(0, 6).equals("JHLM60")) {
                                jhlList.add(device);
                            }
                        }
                    }

                    CardResult<List<BluetoothDevice>> result = new CardResult<List<BluetoothDevice>>();
                    result.setStatus(ResultStatus.NORMAL);
                    result.setValue(jhlList);
                    this.listener.onOpen(result);
                } else if (!this.deviceFound) {
                    CardResult<String> result = new CardResult<String>();
                    result.setStatus(ResultStatus.ERROR);
                    result.setValue("没有已经配对的蓝牙刷卡器");
                    this.listener.onOpen(result);
                }
            }
        } else {
            CardResult<String> result = new CardResult<String>();
            result.setStatus(ResultStatus.ERROR);
            result.setValue("当前设备不支持蓝牙模块！");
            this.listener.onOpen(result);
        }
    }

    @Override
    public <T> void onEvent(T e) {
        String address = e instanceof String ? String.valueOf(e) : "";
        // Covers both a non-String event and an empty string, and stops before anything is
        // initialized.
        if (TextUtils.isEmpty(address)) {
            CardResult<String> result = new CardResult<String>();
            result.setStatus(ResultStatus.ERROR);
            result.setValue("刷卡器的蓝牙地址为空，不可链接");
            this.listener.onPinRequest(result);
            Logger2.debug(result.getValue().getClass().getSimpleName());
            return;
        }

        // A new connection is requested when the link is down or when a different reader is asked
        // for; a repeat request for the current reader is answered at once.
        if (!connected || !address.equals(connectedAddress)) {
            // Re-initializes the controller with this reader's handler so its state and data
            // messages reach this instance.
            this.connController = BluetoothConnController.getInstance();
            if (this.connController != null) {
                this.connController.initialize(this.activity, this.handler);
            }

            if (this.bluetoothAdapter == null) {
                this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            if (this.bluetoothAdapter == null) {
                Logger2.debug("蓝牙没有打开");
            } else {
                if (!this.bluetoothAdapter.isEnabled()) {
                    this.bluetoothAdapter.enable();
                }

                if (!this.bluetoothAdapter.isEnabled()) {
                    CardResult<String> result = new CardResult<String>();
                    result.setStatus(ResultStatus.ERROR);
                    result.setValue("连接失败：蓝牙没有打开");
                    this.listener.onPinRequest(result);
                } else {
                    // Recorded before the connection exists so that disconnect can later find this
                    // device; the connected flag itself is set only by the handler.
                    connectedAddress = address;
                    Intent intent = new Intent("CONNECT_REQUEST_ACTION");
                    intent.putExtra("device_address", address);
                    this.activity.sendBroadcast(intent);
                }
            }
        } else if (this.listener != null) {
            // Value 1 matches the arg1 that ReaderHandler forwards when the link becomes
            // connected, so the listener sees the same code whether or not a new connection was
            // needed.
            CardResult<Integer> result = new CardResult<Integer>();
            result.setStatus(ResultStatus.NORMAL);
            result.setValue(Integer.valueOf(1));
            this.listener.onPinRequest(result);
        }
    }

    @Override
    public void onNotice(String str) {
        byte[] d = HexUtils.hexToBytes(str);
        this.sendKeyedCommand(d.length, d);
    }

    @Override
    public void onReset() {
        try {
            // Cleared so that only readers found by this scan stop the no-device error at the end.
            this.deviceFound = false;
            IntentFilter filter = new IntentFilter("android.bluetooth.device.action.FOUND");
            // Registered once per action filter; any failure to register is ignored, and
            // unregisterDiscoveryReceiver removes the receiver again.
            this.activity.registerReceiver(this.discoveryReceiver, filter);
            IntentFilter filter1 = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            this.activity.registerReceiver(this.discoveryReceiver, filter1);
        } catch (Exception ignored) {
        }

        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (!this.bluetoothAdapter.isEnabled()) {
            this.bluetoothAdapter.enable();
        }

        if (!this.bluetoothAdapter.isEnabled()) {
            CardResult<String> result = new CardResult<String>();
            result.setStatus(ResultStatus.ERROR);
            result.setValue("蓝牙没有打开，正在打开蓝牙");
            this.listener.onClose(result);
        } else {
            // Cancels a scan that is already running so that the new one starts fresh and produces
            // its own discovery-finished event.
            if (this.bluetoothAdapter.isDiscovering()) {
                this.bluetoothAdapter.cancelDiscovery();
            }

            this.bluetoothAdapter.startDiscovery();
        }
    }

    @Override
    public <T> void onPayload(T payload) {
        this.sendAmountPassword(15000L, ((Long) payload).longValue());
    }

    /**
     * Dispatches a reply from the reader by its first byte, the echoed opcode; the second byte is
     * the status, with 0 meaning success. Replies shorter than two bytes, and all replies when
     * there is no listener, are dropped.
     */
    public void onDataReceived(byte[] response_data) {
        // Swipe replies (0x22) are not dumped here because they carry card data; parseCardData
        // only logs their length.
        if (this.logEnabled && (response_data.length == 0 || response_data[0] != 0x22)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < response_data.length; ++i) {
                sb.append(String.format("%02x", Byte.valueOf(response_data[i])));
            }

            Log.e("onReceive Bluetooth", sb.toString());
        }

        // The same lock as sendKeyedCommand, so a reply is never handled while a key command is
        // being built.
        synchronized (lock) {
            if (this.listener != null && response_data.length >= 2) {
                switch (response_data[0]) {
                    case 0x20: {
                        if (response_data[1] == 0) {
                        }
                        break;
                    }
                    // 银行刷卡
                    case 0x22: {
                        // On success the whole reply goes to parseCardData, which notifies the
                        // listener itself.
                        if (response_data[1] == 0x00) {
                            this.parseCardData(response_data);
                        } else {
                            // Status 0x46 also drops the link before the error is reported.
                            if (response_data[1] == 0x46) {
                                this.disconnect();
                            }
                            CardResult<String> result = new CardResult<String>();
                            result.setStatus(ResultStatus.ERROR);
                            // The status is printed as a signed decimal: 0x46 shows as 70 and 0x9C
                            // as -100.
                            result.setValue("刷卡失败,错误代码:" + Integer.toString(response_data[1]));
                            //// 失败
                            this.listener.onCardRead(result);
                        }
                        break;
                    }

                    // 设置工作密钥
                    case 0x34:
                    case 0x35:
                    // 0x38 is the opcode sent by sendKeyedCommand; success and failure both go to
                    // onSuccess and differ only in status and value type.
                    case 0x38: {
                        if (response_data[1] == 0x00) {
                            CardResult<Boolean> result = new CardResult<Boolean>();
                            result.setStatus(ResultStatus.NORMAL);
                            result.setValue(Boolean.valueOf(true));
                            this.listener.onSuccess(result);
                        } else {
                            CardResult<String> result = new CardResult<String>();
                            result.setStatus(ResultStatus.ERROR);
                            result.setValue("工作密钥设置失败,错误代码:" + Integer.toString(response_data[1]));
                            this.listener.onSuccess(result);
                        }
                        break;
                    }

                    // 获取 sn 与版本号
                    case 0x36:
                    case 0x37:
                    case 0x40: {
                        Log.e("hf_pay", "获取(sn)版本号 回调sn:");
                        if (response_data[1] == 0x00) {
                            // A successful reply must be at least 36 bytes to hold both 16-byte
                            // fields: serial number in bytes 3 to 18, version in bytes 20 to 35.
                            if (response_data.length < 36) {
                                listener.onFailure("获取sn号失败");
                            } else {
                                String sn = "";
                                String ver = "";
                                for (int i = 3; i < 19; i++) {
                                    sn += String.format("%02x", response_data[i]);
                                }
                                // The bytes are turned into hex and then read back as UTF-8 text,
                                // giving the serial number as printable characters.
                                String snHexToString = HexUtils.hexToUtf8(sn);
                                Log.e("hf_pay", "sn:" + snHexToString);
                                // The serial number on success is delivered through onFailure, the
                                // same callback used for the failure texts in this case.
                                listener.onFailure(snHexToString);


                                for (int i = 20; i < 36; i++) {
                                    ver += String.format("%02x", response_data[i]);
                                }
                                String verHexToString = HexUtils.hexToUtf8(ver);
                                Log.e("hf_pay", "version:" + verHexToString);
                            }
                        } else {
                            Log.e("hf_pay", "获取sn失败");
                            listener.onFailure("获取sn失败");
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

            return;
        }
    }

    /**
     * Unpacks a successful swipe reply field by field into cardData and a CardReadData. Layout
     * after the opcode and status: two bytes of entry mode, then length-prefixed plain track 2,
     * encrypted track 2, plain track 3 and encrypted track 3 (one length byte each), IC data with
     * a two-byte length, PIN block, card sequence number, amount, ASCII PIN data and device
     * serial. Returns 2 when the reply ends early and 0 only when bytes remain after the serial.
     */
    public synchronized int parseCardData(byte[] response) {
        int status = 2;
        CardReadData cardReadData = new CardReadData();
        int length = response.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; ++i) {
            sb.append(String.format("%02x", Byte.valueOf(response[i])));
        }

        Log.e("StandbySALEBrushCard", "length:" + length);

        sb.setLength(0);
        // The status byte, always 0 here since onDataReceived calls this only on success.
        cardData.put("CardMODE", Integer.toString(response[1]));
        if (length < 4) {
            return status;
        } else {
            String hex = "";
            for (int i = 0; i < 2; ++i) {
                hex += String.format("%02x", Byte.valueOf(response[i + 2]));
            }
            cardData.put("SzEntryMode", hex);
            if (length < 5) {
                return status;
            } else {
                // Masked to 0 to 255; over 64, or longer than the reply, stops parsing with no
                // listener call.
                track2Length = response[4] & 0xFF;
                // Example: a track 2 length of 19 puts the track at bytes 5 to 23 and needs a
                // reply of at least 24 bytes.
                if (track2Length <= 64 && length >= track2Length + 5) {
                    hex = "";
                    for (int i = 0; i < track2Length; ++i) {
                        hex += String.format("%02x", Byte.valueOf(response[i + 5]));
                    }
                    cardData.put("Track2len", Integer.toString(track2Length));
                    cardData.put("Track2", hex);
                    Logger2.debug("Track2len:" + track2Length);
                    // Looks for the first 'd' digit, the field separator in packed track 2 data;
                    // if it is missing or first, no PAN, expiry or card type is set but parsing
                    // goes on.
                    int separator = hex.indexOf("d");
                    // Needs 7 digits after the separator: with the separator at index 16, the PAN
                    // is digits 0 to 15, expiry is 17 to 20, the service code is 21 to 23, and the
                    // hex must be at least 24 digits long.
                    if (separator > 0 && hex.length() >= separator + 8) {
                        String PAN = hex.substring(0, separator);
                        String str = hex.substring(separator + 1, separator + 5);
                        // 服务代码首位为 2 或 6 时记为卡类型 1
                        String type = hex.substring(separator + 5, separator + 8).substring(0, 1);
                        if (!type.equals("2") && !type.equals("6")) {
                            cardData.put("CardType", "0");
                            cardReadData.setCardType("0");
                        } else {
                            cardData.put("CardType", "1");
                            cardReadData.setCardType("1");
                        }

                        cardData.put("PAN", PAN);
                        cardReadData.setCardNo(PAN);
                        cardData.put("ExpireDate", str);
                        cardReadData.setCardexpiryDate(str);
                    }
                } else {
                    return status;
                }

                // One more byte is needed for the encrypted track 2 length: with a plain track 2
                // of 19 bytes that byte sits at offset 24, so the reply must be at least 25 bytes.
                if (length < track2Length + 5 + 1) {
                    return status;
                } else {
                    int offset = (track2Length + 5);
                    // track2Length is overwritten with the encrypted length, and later checks use
                    // it that way.
                    track2Length = response[offset] & 0xFF;
                    if (track2Length <= 128 && length >= track2Length + offset + 1) {
                        offset += 1;
                        hex = "";
                        for (int i = 0; i < track2Length; ++i) {
                            hex += String.format("%02x", Byte.valueOf(response[offset + i]));
                        }
                        cardData.put("Encrytrack2len", Integer.toString(track2Length));
                        cardData.put("Encrytrack2", hex);
                        cardReadData.setTrackData(hex);
                    } else {
                        return status;
                    }

                    // Checks that the plain track 3 length byte exists right after the encrypted
                    // track 2 data.
                    if (length < offset + track2Length + 1) {
                        return status;
                    } else {
                        int position = offset + track2Length;
                        track3Length = response[position] & 0xFF;
                        if (track3Length <= 128 && length >= track3Length + position + 1) {
                            position += 1;
                            hex = "";
                            for (int i = 0; i < track3Length; ++i) {
                                hex += String.format("%02x", Byte.valueOf(response[i + position]));
                            }

                            cardData.put("Track3len", Integer.toString(track3Length));
                            cardData.put("Track3", hex);
                        } else {
                            return status;
                        }

                        // Checks that the encrypted track 3 length byte exists after plain track
                        // 3.
                        if (length < position + track3Length + 1) {
                            return status;
                        } else {
                            position += track3Length;
                            track3Length = response[position] & 0xFF;
                            if (track3Length <= 128 && length >= track3Length + position + 1) {
                                position += 1;
                                hex = "";
                                for (int i = 0; i < track3Length; ++i) {
                                    hex += String.format("%02x", Byte.valueOf(response[i + position]));
                                }
                                cardData.put("Encrytrack3len", Integer.toString(track3Length));
                                cardData.put("Encrytrack3", hex);
                            } else {
                                return status;
                            }

                            // The IC data length takes two bytes, so two more bytes are required
                            // here.
                            if (length < position + track3Length + 2) {
                                return status;
                            } else {
                                position += track3Length;
                                // Big-endian: bytes 0x01 0x2C give 300. Anything over 1024, or
                                // longer than the reply, stops parsing.
                                int icLength = (0xff & response[position]) << 8 | response[position + 1] & 0xFF;
                                if (icLength <= 1024 && length >= (position + 2 + icLength)) {
                                    position += 2;
                                    hex = "";
                                    for (int i = 0; i < icLength; ++i) {
                                        hex += String.format("%02x", Byte.valueOf(response[i + position]));
                                    }

                                    cardData.put("Track55len", Integer.toString(icLength));
                                    cardData.put("Track55", hex);
                                    cardReadData.setIc55Data(hex);
                                } else {
                                    return status;
                                }

                                // Needs the PIN length byte plus its fixed 8-byte slot after the
                                // IC data before going on.
                                if (length < position + icLength + 9) {
                                    return status;
                                } else {
                                    position += icLength;
                                    // The length is a signed byte, so a value of 0x80 or more is
                                    // negative and fieldFits rejects it.
                                    byte fieldLength = response[position];
                                    if (!fieldFits(response, position, fieldLength)) {
                                        return status;
                                    }
                                    hex = "";
                                    for (int i = 0; i < fieldLength; ++i) {
                                        hex += String.format("%02x", Byte.valueOf(response[position + 1 + i]));
                                    }

                                    cardData.put("Pinblock", hex);
                                    cardReadData.setPassinfo(hex);
                                    // 密码块固定占 8 字节
                                    if (length < position + 1 + 8 + 1) {
                                        return status;
                                    } else {
                                        // Moves past the length byte and 8 bytes whatever length
                                        // was read, so the sequence number length byte is always 9
                                        // bytes after the PIN length byte.
                                        position = position + 1 + 8;
                                        fieldLength = response[position];
                                        if (!fieldFits(response, position, fieldLength)) {
                                            return status;
                                        }
                                        hex = "";
                                        for (int i = 0; i < fieldLength; ++i) {
                                            hex += String.format("%02x", Byte.valueOf(response[position + 1 + i]));
                                        }

                                        cardData.put("PanSeqNo", hex);
                                        cardReadData.setCardSerial(hex);
                                        // With no byte after the sequence number the read is
                                        // reported as complete, but the method still returns 2.
                                        if (length < position + 1 + fieldLength + 1) {
                                            if (this.listener != null) {
                                                CardResult<CardReadData> result = new CardResult<CardReadData>();
                                                result.setStatus(ResultStatus.NORMAL);
                                                result.setValue(cardReadData);
                                                this.listener.onCardRead(result);
                                            }
                                        } else {
                                            position = position + 1 + fieldLength;
                                            fieldLength = response[position];
                                            if (!fieldFits(response, position, fieldLength)) {
                                                return status;
                                            }
                                            hex = "";
                                            for (int i = 0; i < fieldLength; ++i) {
                                                hex += String.format("%02x", Byte.valueOf(response[position + 1 + i]));
                                            }

                                            // The amount comes as ASCII digits in cents:
                                            // "000000001234" becomes 1234 / 100 = 12.34. Text that
                                            // is not a number makes Float.valueOf throw
                                            // NumberFormatException.
                                            String tradeMoney = HexUtils.hexToUtf8(hex);
                                            float acMoney = Float.valueOf(tradeMoney).floatValue() / 100.0F;

                                            String acMoney_ = String.valueOf(acMoney);
                                            cardData.put("Amount", acMoney_);
                                            cardReadData.setTradeMoney(acMoney_);
                                            if (length < position + 1 + fieldLength + 1) {
                                                if (this.listener != null) {
                                                    CardResult<CardReadData> result = new CardResult<CardReadData>();
                                                    result.setStatus(ResultStatus.NORMAL);
                                                    result.setValue(cardReadData);
                                                    this.listener.onCardRead(result);
                                                }
                                            } else {
                                                position = position + 1 + fieldLength;
                                                fieldLength = response[position];
                                                if (!fieldFits(response, position, fieldLength)) {
                                                    return status;
                                                }
                                                hex = "";
                                                for (int i = 0; i < fieldLength; ++i) {
                                                    hex += String.format("%02x", Byte.valueOf(response[position + 1 + i]));
                                                }

                                                // Kept only in cardData; the CardReadData sent to
                                                // the listener does not carry it.
                                                cardData.put("AsciiPwd", hex);
                                                if (length < position + 1 + fieldLength + 1) {
                                                    if (this.listener != null) {
                                                        CardResult<CardReadData> result = new CardResult<CardReadData>();
                                                        result.setStatus(ResultStatus.NORMAL);
                                                        result.setValue(cardReadData);
                                                        this.listener.onCardRead(result);
                                                    }
                                                } else {
                                                    position = position + 1 + fieldLength;
                                                    fieldLength = response[position];
                                                    if (!fieldFits(response, position, fieldLength)) {
                                                        return status;
                                                    }
                                                    String EDCSN = "";
                                                    for (int i = 0; i < fieldLength; ++i) {
                                                        EDCSN += String.format("%02x", Byte.valueOf(response[position + 1 + i]));
                                                    }

                                                    // Turned from hex back into text, like the serial
                                                    // number in onDataReceived.
                                                    EDCSN = HexUtils.hexToUtf8(EDCSN);
                                                    cardData.put("SnData", EDCSN);
                                                    cardReadData.setSnNum(EDCSN);
                                                    // Both branches notify the listener; only the one
                                                    // with trailing bytes returns 0.
                                                    if (length < position + 1 + fieldLength + 1) {
                                                        if (this.listener != null) {
                                                            CardResult<CardReadData> result = new CardResult<CardReadData>();
                                                            result.setStatus(ResultStatus.NORMAL);
                                                            result.setValue(cardReadData);
                                                            this.listener.onCardRead(result);
                                                        }
                                                    } else {
                                                        if (this.listener != null) {
                                                            CardResult<CardReadData> result = new CardResult<CardReadData>();
                                                            result.setStatus(ResultStatus.NORMAL);
                                                            result.setValue(cardReadData);
                                                            this.listener.onCardRead(result);
                                                        }
                                                        status = 0;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return status;
    }

    /**
     * Checks that a one-byte length at position and the bytes it counts lie inside data: position
     * 40, length 3 and a 44-byte array give 44 <= 44, so it fits. A negative length, from a byte
     * of 0x80 or more, never fits.
     */
    private static boolean fieldFits(byte[] data, int position, int fieldLength) {
        return fieldLength >= 0 && position + 1 + fieldLength <= data.length;
    }

    public void cancelDiscovery() {
        if (this.bluetoothAdapter != null) {
            Logger2.debug("mBtnAdapter != null");
            if (this.bluetoothAdapter.isDiscovering()) {
                Logger2.debug("还在搜索可用蓝牙中...");
                this.bluetoothAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * Asks the Bluetooth service to drop the link to the reader at connectedAddress. Returns -1
     * when Bluetooth had to be switched on, 1 when a bonded device has exactly the reader name,
     * and 0 otherwise. When already disconnected it only reports value 2 through onPinRequest.
     */
    public int disconnect() {
        String btAddr;
        int status = 0;
        if (!connected) {
            if (this.listener != null) {
                CardResult<Integer> result = new CardResult<Integer>();
                result.setStatus(ResultStatus.NORMAL);
                result.setValue(Integer.valueOf(2));
                this.listener.onPinRequest(result);
            }
        } else {
            // Re-initializes the controller with this reader's handler so the disconnect state
            // message reaches ReaderHandler, which clears the connected flag.
            this.connController = BluetoothConnController.getInstance();
            if (this.connController != null) {
                this.connController.initialize(this.activity, this.handler);
            }

            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!this.bluetoothAdapter.isEnabled()) {
                // Only starts switching Bluetooth on and returns -1 without sending a disconnect.
                this.bluetoothAdapter.enable();
                status = -1;
            } else if (!this.bluetoothAdapter.isEnabled()) {
                status = -1;
            } else if (this.bluetoothAdapter != null) {
                Set<BluetoothDevice> bondedDevices = this.bluetoothAdapter.getBondedDevices();
                if (bondedDevices.size() <= 0) {
                    status = 0;
                } else {
                    status = 0;
                    for (BluetoothDevice device : bondedDevices) {
                        // Exact name match, unlike the prefix match in onReady; a matching device
                        // at another address still sets status 1 but gets no disconnect request.
                        if ("JHLM60".equals(device.getName())) {
                            status = 1;
                            btAddr = device.getAddress();
                            if (!btAddr.equals(connectedAddress)) {
                                continue;
                            }
                            Intent intent = new Intent("DISCONNECT_REQUEST_ACTION");
                            intent.putExtra("disconnected_device_address", btAddr);
                            this.activity.sendBroadcast(intent);
                            break;
                        }
                    }
                }
            }
        }
        return status;
    }

    /**
     * Removes the scan receiver registered in onReset; the IllegalArgumentException Android throws
     * for a receiver that is not registered is ignored, so calling this twice is harmless.
     */
    public void unregisterDiscoveryReceiver() {
        try {
            this.activity.unregisterReceiver(this.discoveryReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Returns true once a controller instance exists and has been given this reader's activity and
     * handler, false while getInstance returns null.
     */
    public Boolean tryConnect() {
        Boolean initialized = Boolean.valueOf(false);
        this.connController = BluetoothConnController.getInstance();
        if (this.connController != null) {
            this.connController.initialize(this.activity, this.handler);
            initialized = Boolean.valueOf(true);
        }
        return initialized;
    }

    /**
     * Polls tryConnect every 10 ms until it succeeds, then ends; it is started once by the
     * constructor.
     */
    class ConnectPollThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (!BluetoothCardReader.this.tryConnect().booleanValue()) {
                try {
                    sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns controller messages into reader state and listener calls: what 1 is a connection state
     * change, 2 a framed reply, and 9 a failure.
     */
    private class ReaderHandler extends Handler {
        private ReaderHandler() {
            super();
        }

        @Override
        public void handleMessage(Message message) {
            int headerLength = 2;
            int stateConnected = 1;
            byte[] response;
            switch (message.what) {
                case 1: {
                    // arg1 equal to 1 means connected; every other value marks the link down. The
                    // flag is updated even when there is no listener.
                    BluetoothCardReader.connected = false;
                    if (message.arg1 == 1) {
                        BluetoothCardReader.connected = true;
                    }

                    if (BluetoothCardReader.this.listener != null) {
                        if (message.arg1 == stateConnected) {
                            BluetoothCardReader.connected = true;
                        } else {
                            BluetoothCardReader.connected = false;
                        }

                        CardResult<Integer> result = new CardResult<Integer>();
                        result.setStatus(ResultStatus.UNKNOW);
                        result.setValue(Integer.valueOf(message.arg1));
                        // The raw state code goes to the listener with UNKNOW status; 1 here is
                        // the same code onEvent reports for an existing connection.
                        BluetoothCardReader.this.listener.onPinRequest(result);
                        return;
                    }
                    break;
                }
                case 2: {
                    // arg2 is the full frame length including the two-byte length header, and obj
                    // holds the frame bytes; a 10-byte frame gives 8 reply bytes taken from obj[2]
                    // to obj[9].
                    response = new byte[message.arg2];
                    byte[] data = new byte[message.arg2 - headerLength];
                    System.arraycopy((byte[]) message.obj, headerLength, data, 0, message.arg2 - headerLength);
                    // Only the reply bytes, starting with the opcode, reach onDataReceived.
                    BluetoothCardReader.this.onDataReceived(data);
                    return;
                }

                case 9: {
                    if (BluetoothCardReader.this.listener != null) {
                        // Passes the failure to the listener without any message text.
                        BluetoothCardReader.this.listener.onFailure("");
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }
}
