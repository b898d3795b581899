/*
 * Drives a card-reading device over the inherited Bluetooth link. Each public method checks its
 * arguments, builds a hex payload, wraps it with PacketsUtils.encapsulatePackets and passes it to
 * sendRequest. Replies arrive later through mResponseListener, which checks the frame's XOR byte
 * and splits normal replies from error replies. It passes the two command bytes and the payload to
 * dispatchData, which routes them to a handle method that reads fixed offsets and length-prefixed
 * fields and calls the matching ZxbListener callback. Failures reach onError either as negative
 * local codes or as the device's own error byte. A firmware upgrade is a chained exchange in which
 * each device reply triggers the next chunk read from the stored stream.
 */
package com.dalledor.zxbbluetooth.api;

import android.content.Context;

import cn.com.fmsh.util.FM_Bytes;

import com.dalledor.zxbbluetooth.sdk.BluetoothController;
import com.dalledor.zxbbluetooth.sdk.ResponseListener;
import com.dalledor.zxbbluetooth.sdk.utils.Logger;
import com.dalledor.zxbbluetooth.sdk.utils.PacketsUtils;
import com.dalledor.zxbbluetooth.sdk.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class ZxbManager extends BluetoothController {

    /**
     * Receives every result and error. Validation failures and replies call it with no null check,
     * so setZxbListener must run before any request is made.
     */
    private ZxbListener mZxbListener;
    /**
     * The single shared instance, created by getInstance and cleared by destroy.
     */
    private static ZxbManager mZxbManager;

    /**
     * Shared between upgradeFirmware, which sets it, and handleUpgradeFirmware, which reads the
     * next chunk on each reply and clears it after the final acknowledgement.
     */
    private InputStream mFirmwareInput;
    /**
     * Byte form of the stream length, taken from available() when the upgrade starts. The upgrade
     * packet layout puts it at offsets 1 to 4, so it must be exactly four bytes or it overlaps the
     * address.
     */
    private byte[] mFirmwareSize;

    /**
     * Registered with the base controller in the constructor and run once for each received frame.
     */
    private ResponseListener mResponseListener = new ResponseListener() {

        @Override
        public void onResponse(byte[] response) {

            // Frame layout used below: type byte at index 5, two-byte length at 7 and 8, two
            // command bytes at 9 and 10, payload from 11. The byte three from the end must equal
            // PacketsUtils.calculateXor over the frame from index 2. Otherwise the frame is
            // dropped and -10 is reported.
            if (response[response.length - 3] == PacketsUtils.calculateXor(response, 2, response.length - 5)) {

                // 'A' marks a normal reply and 'E' an error reply. A frame with any other type
                // byte passes the check but produces no callback.
                if (response[5] == 'A') {
                    // 有效应答
                    byte[] instruct = new byte[2];
                    System.arraycopy(response, 9, instruct, 0, instruct.length);

                    byte[] bytes1 = new byte[2];
                    System.arraycopy(response, 7, bytes1, 0, bytes1.length);
                    // The length field also counts the two command bytes, so the payload is two
                    // bytes shorter. For example, a length of 0x0005 gives a three-byte payload
                    // copied from index 11 to 13.
                    byte[] res = new byte[FM_Bytes.bytesToInt(bytes1) - 2];
                    System.arraycopy(response, 11, res, 0, res.length);

                    dispatchData(instruct, res);
                } else if (response[5] == 'E') {
                    // 错误应答
                    byte[] instruct = new byte[2];
                    System.arraycopy(response, 9, instruct, 0, instruct.length);

                    // Command 0000 in an error frame means the packet itself failed and is
                    // reported as -9. Otherwise the first payload byte is the device's error code,
                    // passed as 0 to 255 so it never collides with the negative local codes.
                    if (instruct[0] == 0x00 && instruct[1] == 0x00) {
                        Logger.e("包通讯错误！");

                        mZxbListener.onError(-9);
                    } else {
                        byte[] bytes = new byte[1];
                        System.arraycopy(response, 11, bytes, 0, bytes.length);

                        Logger.e("指令" + FM_Bytes.bytesToHexString(instruct) + "，返回错误码：" +
                                FM_Bytes.bytesToHexString(bytes));

                        mZxbListener.onError(response[11] & 0xff);
                    }
                }

            } else {
                Logger.e("CRC错误！");

                mZxbListener.onError(-10);
            }
        }
    };

    /**
     * Creates the instance on first use. The context passed on any later call is ignored until
     * destroy clears the field.
     */
    public static ZxbManager getInstance(Context context) {
        if (mZxbManager == null) {
            mZxbManager = new ZxbManager(context);
        }
        return mZxbManager;
    }

    private ZxbManager(Context context) {
        super(context);

        // Connects the reply parser to the base class so every incoming frame reaches
        // dispatchData.
        setResponseListener(mResponseListener);
    }

    /**
     * 数据分发
     *
     * @param instruct 指令
     * @param res      应答数据
     */
    private void dispatchData(byte[] instruct, byte[] res) {
        try {
            // Each branch compares both command bytes with an Instruct constant, and a command
            // that matches no branch is dropped silently. Any exception thrown in a handler, such
            // as an index out of range on a short payload, becomes onError(-7).
            if (instruct[0] == Instruct.GET_DEVICE_INFO[0] && instruct[1] == Instruct.GET_DEVICE_INFO[1])
                handleGetDeviceInfo(res);
            else if (instruct[0] == Instruct.UPDATE_KEY[0] && instruct[1] == Instruct.UPDATE_KEY[1])
                handleUpdateKey();
            else if (instruct[0] == Instruct.GET_CHECKCODE[0] && instruct[1] == Instruct.GET_CHECKCODE[1])
                handleGetCheckcode(res);
            else if (instruct[0] == Instruct.SET_FACTOR[0] && instruct[1] == Instruct.SET_FACTOR[1])
                handleSetFactor();
            else if (instruct[0] == Instruct.OPEN_CARD_READER[0] && instruct[1] == Instruct.OPEN_CARD_READER[1])
                handleOpenCardReader(res);
            else if (instruct[0] == Instruct.CLOSE_CARD_READER[0] && instruct[1] == Instruct.CLOSE_CARD_READER[1])
                handleCloseCardReader();
            else if (instruct[0] == Instruct.READ_CARD_NUMBER[0] && instruct[1] == Instruct.READ_CARD_NUMBER[1])
                handleReadCardNumber(res);
            else if (instruct[0] == Instruct.READ_TRACK_DATA[0] && instruct[1] == Instruct.READ_TRACK_DATA[1])
                handleReadTrackData(res);
            else if (instruct[0] == Instruct.EXECUTE_PBOC_PROCESS[0] && instruct[1] == Instruct.EXECUTE_PBOC_PROCESS[1])
                handleGetPbocTradeData(res);
            else if (instruct[0] == Instruct.ENCRYPT_PIN[0] && instruct[1] == Instruct.ENCRYPT_PIN[1])
                handleEncryptPin(res);
            else if (instruct[0] == Instruct.CALCULATE_MAC[0] && instruct[1] == Instruct.CALCULATE_MAC[1])
                handleCalculateMac(res);
            else if (instruct[0] == Instruct.WRITE_DEVICE_ID[0] && instruct[1] == Instruct.WRITE_DEVICE_ID[1])
                handleWriteDeviceId();
            else if (instruct[0] == Instruct.WRITE_MAIN_KEY[0] && instruct[1] == Instruct.WRITE_MAIN_KEY[1])
                handleWriteMainKey();
            else if (instruct[0] == Instruct.UPGRADE_FIRMWARE[0] && instruct[1] == Instruct.UPGRADE_FIRMWARE[1])
                handleUpgradeFirmware(res);
            else if (instruct[0] == Instruct.CHANGE_TO_UPGRADE_MODE[0] && instruct[1] == Instruct.CHANGE_TO_UPGRADE_MODE[1])
                handleChangeToUpgradeMode();
            else if (instruct[0] == Instruct.TEST_COMMUNICATE[0] && instruct[1] == Instruct.TEST_COMMUNICATE[1])
                handleTestCommunicate();
        } catch (Exception e) {
            e.printStackTrace();

            mZxbListener.onError(-7);
        }
    }

    /**
     * 加密明文PIN
     *
     * @param plainPin 明文PIN
     * @return 加密PIN
     */
    private String encryptPlainPin(String plainPin) {
        // Each PIN digit becomes one byte 0x0d, so "1234" gives "01020304". The loop below then
        // pads with "0F" up to 28 hex chars (14 bytes), which adds ten pairs for "1234". A PIN
        // longer than 14 digits gets no padding.
        StringBuilder pinBlockBuilder = new StringBuilder();
        for (int i = 0; i < plainPin.length(); i++) {
            pinBlockBuilder.append("0").append(plainPin.charAt(i));
        }

        String tempPIN = pinBlockBuilder.toString();

        for (int i = tempPIN.length(); i < 28; i = i + 2) {
            tempPIN = tempPIN + "0F";
        }

        StringBuilder sb = new StringBuilder();
        // Adds the digit count as a two-byte prefix, which makes a 16-byte block for a PIN of up
        // to 14 digits. The block is encrypted with Utils.encodeDES and returned as the hex string
        // that encryptPin sends.
        sb.append(FM_Bytes.bytesToHexString(FM_Bytes.intToBytes(plainPin.length(), 2, false)));
        sb.append(tempPIN);

        String PIN_BLOCK = sb.toString();

        byte[] testPinblock = FM_Bytes.hexStringToBytes(PIN_BLOCK);
        byte[] TDESKey = FM_Bytes.hexStringToBytes("1111111122222222");
        String encodePinBlock = Utils.encodeDES(TDESKey, testPinblock);

        Logger.d("cipherPin = " + encodePinBlock);

        return encodePinBlock;
    }

    /**
     * Walks a BER-TLV sequence and returns the offset where the element with the given tag starts,
     * or -1 if the tag is absent or the data ends partway through an element. A first byte with
     * all five low bits set starts a multi-byte tag, which continues while each following byte has
     * its high bit set, so 5F 34 reads as 0x5F34. A length byte of 0x80 or above gives the number
     * of length bytes that follow, so 81 A0 means 160. The value is then skipped to reach the next
     * tag.
     */
    private static int findTagOffset(byte[] data, int tag) {
        int i = 0;
        while (i < data.length) {
            int start = i;
            int t = data[i++] & 0xFF;
            if ((t & 0x1F) == 0x1F) {
                int b;
                do {
                    if (i >= data.length) return -1;
                    b = data[i++] & 0xFF;
                    t = (t << 8) | b;
                } while ((b & 0x80) != 0);
            }
            if (t == tag) return start;
            if (i >= data.length) return -1;
            int len = data[i++] & 0xFF;
            if ((len & 0x80) != 0) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n; k++) {
                    if (i >= data.length) return -1;
                    len = (len << 8) | (data[i++] & 0xFF);
                }
            }
            // Several long-form length bytes can shift into the sign bit. A negative length ends
            // the search rather than moving the index backwards.
            if (len < 0) return -1;
            i += len;
        }
        return -1;
    }

    /**
     * Also clears the static instance, so the next getInstance builds a fresh manager that has no
     * listener until setZxbListener is called.
     */
    @Override
    public void destroy() {
        super.destroy();

        mZxbManager = null;
        mZxbListener = null;
    }

    @Override
    public void setDebug(boolean debug) {
        super.setDebug(debug);
    }

    /**
     * The listener is registered with the base class through setBluetoothListener and also kept
     * here, typed as ZxbListener, for the command callbacks.
     */
    public void setZxbListener(ZxbListener listener) {
        super.setBluetoothListener(listener);

        mZxbListener = listener;
    }

    /**
     * 蓝牙通讯测试
     *
     * @param type 0或1
     */
    public void testCommunicate(int type) {
        // Only 0 and 1 map to a payload byte.
        String typeHex = "";
        if (type == 0x00) {
            typeHex = "00";
        } else if (type == 0x01) {
            typeHex = "01";
        }

        Logger.d("=====蓝牙通讯测试=====");
        sendRequest(PacketsUtils.encapsulatePackets(Instruct.TEST_COMMUNICATE, FM_Bytes.hexStringToBytes(typeHex)));
    }

    public void getDeviceInfo() {
        Logger.d("=====获取设备信息=====");
        sendRequest(PacketsUtils.encapsulatePackets(Instruct.GET_DEVICE_INFO, null));
    }

    /**
     * 获取checkcode
     *
     * @param data 9字节
     */
    public void getCheckcode(byte[] data) {
        // The payload must be exactly nine bytes. Anything else, including null, reports -8 and
        // sends nothing.
        if (data != null && data.length == 9) {
            Logger.d("=====获取checkcode=====");
            sendRequest(PacketsUtils.encapsulatePackets(Instruct.GET_CHECKCODE, data));
        } else {
            Logger.e("获取checkcode-输入参数长度错误");

            mZxbListener.onError(-8);
        }
    }

    /**
     * 更新工作密钥
     *
     * @param c1 密钥密文（40位HEX）或null
     * @param c2 密钥密文（40位HEX）或null
     * @param c3 密钥密文（40位HEX）或null
     */
    public void updateKey(String c1, String c2, String c3) {
        // Each key slot, in the order c1, c2, c3, is "00" when the key is null, or "10" followed
        // by 40 hex chars (20 bytes). With only c1 given, the payload is 1 + 20 + 1 + 1 = 23
        // bytes. A non-null key of any other length rejects the whole call with -8.
        if ((c1 == null || c1.length() == 40)
                && (c2 == null || c2.length() == 40)
                && (c3 == null || c3.length() == 40)) {
            StringBuilder sb = new StringBuilder();

            if (c1 == null) {
                sb.append("00");
            } else {
                sb.append("10").append(c1);
            }

            if (c2 == null) {
                sb.append("00");
            } else {
                sb.append("10").append(c2);
            }

            if (c3 == null) {
                sb.append("00");
            } else {
                sb.append("10").append(c3);
            }

            Logger.d("=====更新工作密钥=====");
            sendRequest(PacketsUtils.encapsulatePackets(Instruct.UPDATE_KEY, FM_Bytes.hexStringToBytes(sb.toString())));
        } else {
            Logger.e("更新工作密钥-输入参数长度错误");

            mZxbListener.onError(-8);
        }
    }

    /**
     * 设置分散因子
     *
     * @param factor HEX字符串
     */
    public void setFactor(String factor) {
        // Exactly 16 hex chars are accepted, giving an eight-byte factor.
        if (factor != null && factor.length() == 16) {
            Logger.d("=====设置分散因子=====");
            sendRequest(PacketsUtils.encapsulatePackets(Instruct.SET_FACTOR, FM_Bytes.hexStringToBytes(factor)));
        } else {
            Logger.e("设置分散因子-输入参数长度错误");

            mZxbListener.onError(-8);
        }
    }

    /**
     * 开启读卡器
     *
     * @param cardType 0~255
     * @param time     时间
     */
    public void openCardReader(int cardType, int time) {
        if (cardType >= 0x00 && cardType <= 0xFF) {
            // Only cardType is range-checked. time is cast to a byte and keeps only its low eight
            // bits, so 300 is sent as 44.
            byte[] data = {(byte) cardType, (byte) time};

            Logger.d("=====开启读卡器=====");
            sendRequest(PacketsUtils.encapsulatePackets(Instruct.OPEN_CARD_READER, data));
        } else {
            Logger.e("开启读卡器-输入参数长度错误");

            mZxbListener.onError(-8);
        }
    }

    public void closeCardReader() {
        Logger.d("=====关闭读卡器=====");
        sendRequest(PacketsUtils.encapsulatePackets(Instruct.CLOSE_CARD_READER, null), true);
    }

    @Deprecated
    public void readCardNumber(String pikCode, int algoId) {
        // Expects 14 hex chars (seven bytes) followed by algoId as one byte, giving an eight-byte
        // payload.
        if (pikCode.length() == 14 && algoId >= 0x00 && algoId <= 0xFF) {

            StringBuilder sb = new StringBuilder();
            sb.append(pikCode);
            sb.append(FM_Bytes.bytesToHexString(FM_Bytes.intToBytes(algoId, 1)));

            Logger.d("=====读取卡号=====");
            sendRequest(PacketsUtils.encapsulatePackets(Instruct.READ_CARD_NUMBER, FM_Bytes.hexStringToBytes(sb.toString())));
        } else {
            Logger.e("读取卡号-输入参数长度错误");

            mZxbListener.onError(-8);
        }
    }

    public void readTrackData() {
        Logger.d("=====读取磁道数据=====");
        sendRequest(PacketsUtils.encapsulatePackets(Instruct.READ_TRACK_DATA, null));
    }

    /**
     * 执行PBOC标准流程，获取PBOC交易数据
     *
     * @param amount       交易金额
     * @param terminalTime 终端交易时间，14位
     * @param serviceType  服务类型
     */
    public void getPbocTradeData(String amount, String terminalTime, int serviceType) {
        // The 14 digits of terminalTime become seven bytes, the same size the reply echoes back.
        // An amount of up to 12 chars is first passed through Utils.paddingData with width 6, and
        // serviceType follows the time as one byte.
        if (amount.length() <= 12 && terminalTime.length() == 14) {
            amount = Utils.paddingData(amount, 6, false);

            StringBuilder sb = new StringBuilder();
            sb.append(amount);
            sb.append(terminalTime);
            sb.append(FM_Bytes.bytesToHexString(FM_Bytes.intToBytes(serviceType, 1)));

            Logger.d("=====执行PBOC标准流程，获取PBOC交易数据=====");
            sendRequest(PacketsUtils.encapsulatePackets(Instruct.EXECUTE_PBOC_PROCESS, FM_Bytes.hexStringToBytes(sb.toString())));
        } else {
            mZxbListener.onError(-8);
        }
    }

    /**
     * Sends a one-byte length (half the cipher's hex length) followed by the encrypted block from
     * encryptPlainPin. The reply is parsed by handleEncryptPin.
     */
    public void encryptPin(String pin) {
        String cipherPin = encryptPlainPin(pin);

        String cipherPinLength = Utils.getHexStringLength((cipherPin.length()) / 2, 2, false); // 长度
        String hex_data = cipherPinLength + cipherPin;

        Logger.d("=====加密PIN=====");
        sendRequest(PacketsUtils.encapsulatePackets(Instruct.ENCRYPT_PIN, FM_Bytes.hexStringToBytes(hex_data)));
    }

    /**
     * 计算MAC
     *
     * @param plainMac 明文MAC
     */
    public void calculateMac(String plainMac) {
        // Unlike encryptPin, the length here is four hex chars (two bytes). For example, 16 hex
        // chars of input give a byte count of 8 in a two-byte field. plainMac must already be hex.
        String plainMacLength = Utils.getHexStringLength(plainMac.length() / 2, 4, false); // 长度
        String hex_data = plainMacLength + plainMac;

        Logger.d("=====计算MAC=====");
        sendRequest(PacketsUtils.encapsulatePackets(Instruct.CALCULATE_MAC, FM_Bytes.hexStringToBytes(hex_data)));
    }

    @Deprecated
    public void writeDeviceId(String deviceId, String deviceIdExtra) {
        // Both lengths count string characters, not bytes, and each is written as one byte. Each
        // id is converted with Utils.hexStringToASCII and placed after its length.
        String deviceIdLength = Utils.getHexStringLength(deviceId.length(), 2, false);
        String deviceIdExtraLength = Utils.getHexStringLength(deviceIdExtra.length(), 2, false);

        StringBuilder sb = new StringBuilder();
        sb.append(deviceIdLength).append(Utils.hexStringToASCII(deviceId)).
                append(deviceIdExtraLength).
                append(Utils.hexStringToASCII(deviceIdExtra)).append("00");  // 数据区设置为00

        Logger.d("=====下载终端号=====");
        sendRequest(PacketsUtils.encapsulatePackets(Instruct.WRITE_DEVICE_ID, FM_Bytes.hexStringToBytes(sb.toString())));
    }

    @Deprecated
    public void writeMainKey(String TDK, String MAC, String TPK) {
        String TDKLength = null;

        // A null key, or one whose byte length formats as "00", is sent as a zero length with an
        // empty body. MAC has no such case, so it must be non-null.
        if (TDK == null) {
            TDKLength = "00";
        } else {
            TDKLength = Utils.getHexStringLength(TDK.length() / 2, 2, false);
        }

        if (TDKLength.equals("00")) {
            TDK = "";
        }

        String MACLength = Utils.getHexStringLength(MAC.length() / 2, 2, false);

        String TPKLength = null;
        if (TPK == null) {
            TPKLength = "00";
        } else {
            TPKLength = Utils.getHexStringLength(TPK.length() / 2, 2, false);
        }

        if (TPKLength.equals("00")) {
            TPK = "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(TDKLength).
                append(TDK). // TDK密钥密文
                append(MACLength).
                append(MAC). // MAC校验密钥密文
                append(TPKLength).
                append(TPK); // TPK密钥密文

        Logger.d("=====下载主密钥=====");
        sendRequest(PacketsUtils.encapsulatePackets(Instruct.WRITE_MAIN_KEY, FM_Bytes.hexStringToBytes(sb.toString())));
    }

    @Deprecated
    public void changeToUpgradeMode() {
        Logger.d("=====切换至升级模式=====");
        sendRequest(PacketsUtils.encapsulatePackets(Instruct.CHANGE_TO_UPGRADE_MODE, null));
    }

    /**
     * 固件升级
     *
     * @param inputStream 固件 InputStream
     */
    public void upgradeFirmware(InputStream inputStream) {
        // Starts the upgrade exchange: it records the stream and its size, then sends a type 1
        // packet with a zero address and no data. Every later step is driven by replies in
        // handleUpgradeFirmware.
        mFirmwareInput = inputStream;

        try {
            // available() is taken as the total firmware size, which the progress percentage later
            // divides by.
            mFirmwareSize = Utils.getHexStringByteLength(mFirmwareInput.available(), 8, false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Logger.d("=====固件升级=====");
        Logger.e("升级开始");

        upgradeFirmware((byte) 0x01, new byte[4], 0, null);
    }

    /**
     * Builds the upgrade payload: byte 0 is the type, bytes 1 to 4 the total size, bytes 5 to 8
     * the address, bytes 9 and 10 the chunk length, followed by the chunk itself. Without data the
     * length bytes stay zero and no progress is reported, which is the form used for types 1 and
     * 3.
     */
    private void upgradeFirmware(byte type, byte[] address, int dataLength, byte[] data) {
        byte[] upgradeData = null;

        if (data == null) {
            upgradeData = new byte[11];
            upgradeData[0] = type;
            System.arraycopy(mFirmwareSize, 0, upgradeData, 1, mFirmwareSize.length);
            System.arraycopy(address, 0, upgradeData, 5, address.length);
            System.arraycopy(new byte[2], 0, upgradeData, 9, 2);
        } else {
            upgradeData = new byte[11 + data.length];
            upgradeData[0] = type;
            System.arraycopy(mFirmwareSize, 0, upgradeData, 1, mFirmwareSize.length);
            System.arraycopy(address, 0, upgradeData, 5, address.length);
            System.arraycopy(Utils.getHexStringByteLength(dataLength, 4, false), 0,
                    upgradeData, 9, 2);
            System.arraycopy(data, 0, upgradeData, 11, data.length);

            // Progress is the address as a share of the total size, so address 10240 in a
            // 40960-byte image gives 25.
            int progress = (int) (((double) FM_Bytes.bytesToInt(address)) / FM_Bytes.bytesToInt(mFirmwareSize) * 100);
            mZxbListener.onUpgradeProgress(progress);
        }

        sendRequest(PacketsUtils.encapsulatePackets(Instruct.UPGRADE_FIRMWARE, upgradeData));
    }

    /**
     * The payload holds three length-prefixed strings (hardware version, software version, device
     * id) followed by a two-byte battery value. Each offset adds the earlier lengths plus one
     * prefix byte each, so for lengths 3, 4 and 8 the battery starts at 1+3+1+4+1+8 = 18.
     */
    private void handleGetDeviceInfo(byte[] res) throws Exception {
        int versionLength = res[0] & 0xFF;
        byte[] hardwareVersion = new byte[versionLength];
        System.arraycopy(res, 1, hardwareVersion, 0, hardwareVersion.length);

        versionLength = res[1 + versionLength] & 0xFF;
        byte[] softwareVersion = new byte[versionLength];
        System.arraycopy(res, 1 + hardwareVersion.length + 1, softwareVersion, 0, softwareVersion.length);

        versionLength = res[1 + hardwareVersion.length + 1 + softwareVersion.length] & 0xFF;
        byte[] deviceId = new byte[versionLength];
        System.arraycopy(res, 1 + hardwareVersion.length + 1 + softwareVersion.length + 1, deviceId, 0, deviceId.length);

        byte[] battery = new byte[2];
        System.arraycopy(res, 1 + hardwareVersion.length + 1 + softwareVersion.length + 1 + deviceId.length,
                battery, 0, battery.length);

        Logger.d("设备版本号 = " + new String(hardwareVersion, "UTF-8"));
        Logger.d("固件版本号 = " + new String(softwareVersion, "UTF-8"));
        Logger.d("设备序列号 = " + new String(deviceId, "UTF-8"));
        Logger.d("电量 = " + FM_Bytes.bytesToInt(battery));

        mZxbListener.onGetDeviceInfo(
                new String(hardwareVersion, "UTF-8"),
                new String(softwareVersion, "UTF-8"),
                new String(deviceId, "UTF-8"),
                FM_Bytes.bytesToInt(battery)
        );
    }

    private void handleUpdateKey() throws Exception {
        Logger.d("工作密钥更新成功！");

        mZxbListener.onUpdateKey();
    }

    private void handleGetCheckcode(byte[] res) throws Exception {
        String checkcode = FM_Bytes.bytesToHexString(res);
        Logger.d("Checkcode = " + checkcode);

        mZxbListener.onGetCheckcode(checkcode);
    }

    private void handleSetFactor() throws Exception {
        Logger.d("设置分散因子成功！");

        mZxbListener.onSetFactor();
    }

    private void handleOpenCardReader(byte[] res) throws Exception {
        // The whole payload is passed on in hex as the card-reader status.
        Logger.d("读卡状态码 = " + FM_Bytes.bytesToHexString(res));

        mZxbListener.onOpenCardReader(FM_Bytes.bytesToHexString(res));
    }

    private void handleCloseCardReader() {
        Logger.d("关闭读卡器成功！");

        mZxbListener.onCloseCardReader();
    }

    @Deprecated
    private void handleReadCardNumber(byte[] res) throws Exception {
        // The payload is eight random bytes, a length byte at index 8, and that many bytes of card
        // number cipher from index 9. handleEncryptPin and handleCalculateMac read the same shape.
        byte[] random = new byte[8];
        System.arraycopy(res, 0, random, 0, random.length);

        int bytes2 = res[8] & 0xFF;
        byte[] cipherCardNumber = new byte[bytes2];
        System.arraycopy(res, 9, cipherCardNumber, 0, cipherCardNumber.length);

        Logger.d("随机数 = " + FM_Bytes.bytesToHexString(random));
        Logger.d("加密卡号 = " + FM_Bytes.bytesToHexString(cipherCardNumber));

        mZxbListener.onReadCardNumber(FM_Bytes.bytesToHexString(random), FM_Bytes.bytesToHexString(cipherCardNumber));
    }

    private void handleReadTrackData(byte[] res) throws Exception {
        // A fixed 19-byte account field is read as text and trimmed, with eight random bytes at
        // index 19. Track 2 has its length byte at 27 and data from 28. Track 3's length byte
        // follows at 28 plus the track 2 length.
        byte[] mainAccount = new byte[19];
        System.arraycopy(res, 0, mainAccount, 0, mainAccount.length);

        byte[] random = new byte[8];
        System.arraycopy(res, 19, random, 0, random.length);

        int bytes2 = res[27] & 0xFF;
        byte[] cipherTrack2 = new byte[bytes2];
        System.arraycopy(res, 28, cipherTrack2, 0, cipherTrack2.length);

        int bytes3 = res[28 + bytes2] & 0xFF;
        byte[] cipherTrack3 = new byte[bytes3];
        System.arraycopy(res, 28 + bytes2 + 1, cipherTrack3, 0, cipherTrack3.length);

        byte[] expireDate = new byte[3];
        byte[] serviceCode = new byte[1];

        String accoun = new String(mainAccount, "UTF-8").trim();
        Logger.d("主账号 = " + accoun);
        Logger.d("随机数 = " + FM_Bytes.bytesToHexString(random));
        Logger.d("二磁道数据密文 = " + FM_Bytes.bytesToHexString(cipherTrack2));
        Logger.d("三磁道数据密文 = " + FM_Bytes.bytesToHexString(cipherTrack3));
        Logger.d("卡有效期 = " + FM_Bytes.bytesToHexString(expireDate));
        Logger.d("服务代码 = " + FM_Bytes.bytesToHexString(serviceCode));

        mZxbListener.onReadTrackData(accoun,
                FM_Bytes.bytesToHexString(random),
                FM_Bytes.bytesToHexString(cipherTrack2),
                FM_Bytes.bytesToHexString(cipherTrack3),
                FM_Bytes.bytesToHexString(expireDate),
                FM_Bytes.bytesToHexString(serviceCode)
        );
    }

    /**
     * The reply starts with a one-byte result, seven bytes of terminal time and eight random
     * bytes. A result of FF or FE stops parsing and reports only the result, with the other seven
     * values null.
     */
    private void handleGetPbocTradeData(byte[] res) throws Exception {
        byte[] executeResult = new byte[1];
        System.arraycopy(res, 0, executeResult, 0, executeResult.length);

        byte[] terminalTime = new byte[7];
        System.arraycopy(res, 1, terminalTime, 0, terminalTime.length);

        byte[] random = new byte[8];
        System.arraycopy(res, 1 + terminalTime.length, random, 0, random.length);

        if (FM_Bytes.bytesToHexString(executeResult).equals("FF") || FM_Bytes.bytesToHexString(executeResult).equals("FE")) {
            Logger.e("执行结果 = " + FM_Bytes.bytesToHexString(executeResult));

            mZxbListener.onGetPbocTradeData(
                    FM_Bytes.bytesToHexString(executeResult),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
        } else {
            // 主账号
            int bytes1 = res[1 + terminalTime.length + random.length + 1] & 0xFF;
            // Each later field is a one-byte length followed by its value, with skipped bytes in
            // between: one before the account length at offset 17, two before the serial number
            // length, two before the expiry length and one before the track data length. The
            // account starts at 18, so a 10-byte account puts the serial length at 18+10+2 = 30.
            byte[] mainAccount = new byte[bytes1];
            System.arraycopy(res, 1 + terminalTime.length + random.length + 1 + 1, mainAccount, 0, mainAccount.length);

            // IC卡序列号
            int bytes2 = res[1 + terminalTime.length + random.length + 1 + 1 + mainAccount.length + 2] & 0xFF;
            byte[] serialNumber = new byte[bytes2];
            System.arraycopy(res, 1 + terminalTime.length + random.length + 1 + 1 + mainAccount.length + 2 + 1,
                    serialNumber, 0, serialNumber.length);

            // 卡有效期
            int bytes3 = res[1 + terminalTime.length + random.length + 1 + 1 + mainAccount.length + 2 + 1 +
                    serialNumber.length + 2] & 0xFF;
            byte[] expireDate = new byte[bytes3];
            System.arraycopy(res, 1 + terminalTime.length + random.length + 1 + 1 + mainAccount.length + 2 + 1 +
                    serialNumber.length + 2 + 1, expireDate, 0, expireDate.length);

            // 等效二磁数据密文
            int bytes4 = res[1 + terminalTime.length + random.length + 1 + 1 + mainAccount.length + 2 + 1 +
                    serialNumber.length + 2 + 1 + expireDate.length + 1] & 0xFF;
            byte[] cipherTrack2Data = new byte[bytes4];
            System.arraycopy(res, 1 + terminalTime.length + random.length + 1 + 1 + mainAccount.length + 2 + 1 +
                    serialNumber.length + 2 + 1 + expireDate.length + 1 + 1, cipherTrack2Data, 0, cipherTrack2Data.length);

            // 55域数据
            byte[] lengthBytes = new byte[2];
            lengthBytes[0] = res[1 + terminalTime.length + random.length + 1 + 1 + mainAccount.length + 2 + 1 +
                    serialNumber.length + 2 + 1 + expireDate.length + 1 + 1 + cipherTrack2Data.length];
            lengthBytes[1] = res[1 + terminalTime.length + random.length + 1 + 1 + mainAccount.length + 2 + 1 +
                    serialNumber.length + 2 + 1 + expireDate.length + 1 + 1 + cipherTrack2Data.length + 1];
            // Field 55 alone has a two-byte length, read as an integer from the two bytes right
            // after the track data.
            int bytes5 = FM_Bytes.bytesToInt(lengthBytes);
            byte[] bytes55 = new byte[bytes5];
            System.arraycopy(res, 1 + terminalTime.length + random.length + 1 + 1 + mainAccount.length + 2 + 1 +
                            serialNumber.length + 2 + 1 + expireDate.length + 1 + 1 + cipherTrack2Data.length + 2,
                    bytes55, 0, bytes55.length);

            String hexData = FM_Bytes.bytesToHexString(bytes55);
            // The 5F34 element and everything after it are removed. The offset counts bytes, so it
            // is doubled to cut the hex string. If the tag is absent, the data is kept whole.
            int index = findTagOffset(bytes55, 0x5F34);
            if (index != -1) {
                hexData = hexData.substring(0, index * 2);
            }

            bytes55 = FM_Bytes.hexStringToBytes(hexData);

            Logger.d("执行结果 = " + FM_Bytes.bytesToHexString(executeResult));
            Logger.d("终端交易时间 = " + FM_Bytes.bytesToHexString(terminalTime));
            Logger.d("随机数 = " + FM_Bytes.bytesToHexString(random));
            Logger.d("主账号 = " + Utils.eraseLastF(FM_Bytes.bytesToHexString(mainAccount)));
            Logger.d("IC卡序列号 = " + FM_Bytes.bytesToHexString(serialNumber));
            Logger.d("卡有效期 = " + FM_Bytes.bytesToHexString(expireDate));
            Logger.d("等效二磁数据密文 = " + FM_Bytes.bytesToHexString(cipherTrack2Data));
            Logger.d("55域数据 = " + FM_Bytes.bytesToHexString(bytes55));

            mZxbListener.onGetPbocTradeData(FM_Bytes.bytesToHexString(executeResult),
                    FM_Bytes.bytesToHexString(terminalTime),
                    FM_Bytes.bytesToHexString(random),
                    Utils.eraseLastF(FM_Bytes.bytesToHexString(mainAccount)),
                    FM_Bytes.bytesToHexString(serialNumber),
                    FM_Bytes.bytesToHexString(expireDate),
                    FM_Bytes.bytesToHexString(cipherTrack2Data),
                    FM_Bytes.bytesToHexString(bytes55)
            );
        }
    }

    private void handleEncryptPin(byte[] res) throws Exception {
        byte[] random = new byte[8];
        System.arraycopy(res, 0, random, 0, random.length);

        int bytes2 = res[8] & 0xFF;
        byte[] cipherPin = new byte[bytes2];
        System.arraycopy(res, 9, cipherPin, 0, cipherPin.length);

        Logger.d("随机数 = " + FM_Bytes.bytesToHexString(random));
        Logger.d("PIN密文数据 = " + FM_Bytes.bytesToHexString(cipherPin));

        mZxbListener.onEncryptPin(FM_Bytes.bytesToHexString(random), FM_Bytes.bytesToHexString(cipherPin));
    }

    private void handleCalculateMac(byte[] res) throws Exception {
        byte[] random = new byte[8];
        System.arraycopy(res, 0, random, 0, random.length);

        int bytes2 = res[8] & 0xFF;
        byte[] Mac = new byte[bytes2];
        System.arraycopy(res, 9, Mac, 0, Mac.length);

        Logger.d("随机数 = " + FM_Bytes.bytesToHexString(random));
        Logger.d("MAC = " + FM_Bytes.bytesToHexString(Mac));

        mZxbListener.onCalculateMac(FM_Bytes.bytesToHexString(random), FM_Bytes.bytesToHexString(Mac));
    }

    @Deprecated
    private void handleWriteDeviceId() throws Exception {
        Logger.d("写终端号成功！");

        mZxbListener.onWriteDeviceId();
    }

    @Deprecated
    private void handleWriteMainKey() throws Exception {
        Logger.d("写主密钥成功！");

        mZxbListener.onWriteMainKey();
    }

    @Deprecated
    private void handleChangeToUpgradeMode() throws Exception {
        Logger.d("切换至升级模式成功！");

        mZxbListener.onChangeToUpgradeMode();
    }

    private void handleTestCommunicate() throws Exception {
        Logger.d("蓝牙通讯测试成功！");

        mZxbListener.onTestCommunicate();
    }

    /**
     * Payload byte 0 echoes the packet type, and bytes 1 and 2 hold a status converted through
     * Utils.asciiToHexString. Status "00" moves the exchange on, while "01", "02" and "04" end it
     * with onUpgradeFirmware(false, status). Any other status produces no callback.
     */
    private void handleUpgradeFirmware(byte[] res) throws Exception {
        byte[] bytes = new byte[2];
        System.arraycopy(res, 1, bytes, 0, bytes.length);

        String arg1 = Utils.asciiToHexString(FM_Bytes.bytesToHexString(bytes));
        if (arg1.equals("00")) {
            // Each chunk is read in up to 1024 bytes. The last chunk may be shorter, and its real
            // length is what gets sent.
            byte[] firmwareData = new byte[1024];

            // After a type 1 acknowledgement the first chunk goes out with address zero. After
            // type 2 the next chunk goes out, and once the stream is exhausted a type 3 packet
            // with no data closes the exchange.
            switch (res[0] & 0xFF) {
                case 0x01: {

                    int length = mFirmwareInput.read(firmwareData);
                    if (length != -1) {
                        Logger.w("升级中");

                        byte[] writeData = new byte[length];
                        System.arraycopy(firmwareData, 0, writeData, 0, writeData.length);

                        upgradeFirmware((byte) 0x02, new byte[4], length, writeData);

                    } else {
                        Logger.w("升级结束");

                        upgradeFirmware((byte) 0x03, new byte[4], 0, null);
                    }

                    break;
                }
                case 0x02: {

                    int length = mFirmwareInput.read(firmwareData);
                    if (length != -1) {
                        Logger.w("升级中");

                        byte[] arg2 = new byte[4];
                        // The address for the next chunk comes from payload bytes 23 to 26 of the
                        // device's reply, not from a local count, and it also drives the progress
                        // figure.
                        System.arraycopy(res, 0 + 23, arg2, 0, arg2.length);

                        byte[] data = new byte[length];
                        System.arraycopy(firmwareData, 0, data, 0, data.length);

                        upgradeFirmware((byte) 0x02, arg2, length, data);

                    } else {
                        Logger.e("升级结束");

                        upgradeFirmware((byte) 0x03, new byte[4], 0, null);
                    }

                    break;
                }
                case 0x03:
                    Logger.w("升级结束---成功！");

                    // Clearing both fields leaves the manager ready for another upgradeFirmware
                    // call.
                    mFirmwareInput = null;
                    mFirmwareSize = null;

                    mZxbListener.onUpgradeFirmware(true, null);
                    break;
            }
        } else if (arg1.equals("01")) {
            Logger.e("参数错误");

            mZxbListener.onUpgradeFirmware(false, "01");
        } else if (arg1.equals("02")) {
            Logger.e("命令失败");

            mZxbListener.onUpgradeFirmware(false, "02");
        } else if (arg1.equals("04")) {
            Logger.e("非法命令序列");

            mZxbListener.onUpgradeFirmware(false, "04");
        }
    }
}
