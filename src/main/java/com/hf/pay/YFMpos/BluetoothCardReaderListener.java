/*
 * Turns card-reader SDK callbacks into messages on an Android Handler, each marked by a negative
 * `what` code: -1 device found, -2 connected, -3 serial number, -4 error code, -5 work key
 * updated, -6 IC/PBOC card data, -7 swipe result, -8 PIN cipher, -9 magnetic track data. The other
 * callbacks only log. Card data for -6 and -9 is packed into a fresh BluetoothCardReaderData, also
 * kept in a field. The receiver tells the payloads apart only by `what` and must cast `obj` to the
 * type each callback sends. The Handler must be supplied through the one-argument constructor
 * before any forwarding callback fires.
 */
package com.hf.pay.YFMpos;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.velvovik.library.util.Logger2;
import com.hf.pay.data.BluetoothCardReaderData;
import com.dalledor.zxbbluetooth.api.ZxbListener;

/**
 * 蓝牙读卡器回调监听器
 *
 */
public class BluetoothCardReaderListener implements ZxbListener {

    /**
     * Holds the data of the latest read. onGetPbocTradeData and onReadTrackData each fill a new
     * instance and send it as the message object, so a receiver's object is not overwritten.
     */
    BluetoothCardReaderData cardReaderData;

    /**
     * Target of every forwarded message. Messages are handled on this Handler's looper thread, not
     * on the thread that calls the SDK callback.
     */
    private Handler handler;

	/**
	 * Leaves handler null, so any callback that forwards a message would throw
	 * NullPointerException. Only the logging-only callbacks work with an instance built this way.
	 */
	public BluetoothCardReaderListener(){

	}

	public BluetoothCardReaderListener(Handler handler){
		this.handler =handler;
	}
    /**
     * 发现蓝牙设备，将设备发送给 Handler
     *
     * @param device
     * @param rssi
     */
    @Override
    public void onDeviceFound(BluetoothDevice device, short rssi) {
        Logger2.log("onDeviceFound");
        Logger2.log(device.getName());

        // The BluetoothDevice itself travels as msg.obj with what -1. The rssi value is not passed
        // on.
        handler.obtainMessage(-1,device).sendToTarget();


    }

    @Override
    public void onStateChanged(int state) {
        Logger2.log("onStateChanged");

    }

    @Override
    public void onBondStateChanged(BluetoothDevice device, int state) {
        Logger2.log("onStateChanged");

    }

    @Override
    public void onDiscoveryStarted() {
        Logger2.log("onDiscoveryStarted");

    }

    @Override
    public void onDiscoveryFinished() {
        Logger2.log("onStateChanged");

    }

    /**
     * 连接状态改变
     *
     * @param state 状态值
     *              0	未连接
     *              1	连接中
     *              2	已连接
     */
    @Override
    public void onConnectStateChanged(BluetoothDevice device, int state) {
        Logger2.log("onConnectStateChanged");
        // Only state 2 produces a message. States 0 and 1 are logged only, and any other value is
        // ignored.
        switch (state) {
            case 0:
                Logger2.log("连接状态:未连接");

                break;
            case 1:
                Logger2.log("连接状态:正在连接...");

                break;
            case 2:
                Logger2.log("连接状态:已连接");

                // what -2 carries no object, so the receiver cannot tell from the message which
                // device connected.
                handler.obtainMessage(-2).sendToTarget();

                break;
            default:
                break;
        }
    }

    /**
     * 刷卡器错误回调，将错误码发送给 Handler
     *
     * @param resultcode 错误码
     */
    @Override
    public void onError(int resultcode) {
        Logger2.log("掌芯宝返回错误码：" + resultcode);

   		// The int error code is boxed into an Integer as msg.obj, so the receiver must cast to
   		// Integer, not String.
   		handler.obtainMessage(-4,resultcode).sendToTarget();

    }

    @Override
    public void onTestCommunicate() {
        Logger2.log("onTestCommunicate");


    }

    /**
     * 调用openCradReader后，返回具体的刷卡动作
     *
     * @param resultcode 返回值
     *                   00 刷卡成功
     *                   01 刷卡成功，但有IC
     *                   02 刷卡失败
     *                   03 刷卡超时
     *                   04 IC卡已插入，但读卡失败
     *                   05 IC卡已插入
     */
    @Override
    public void onOpenCardReader(final String resultcode) {
        Logger2.log("onOpenCardReader");

        // The comparisons are exact string matches, so "0" or " 00" logs nothing here but is still
        // forwarded below.
        if (resultcode.equals("00")) {
            Logger2.log("00：刷卡成功");
        } else if (resultcode.equals("01")) {
            Logger2.log("01：刷卡成功，但有IC");
        } else if (resultcode.equals("02")) {
            Logger2.log("02：刷卡失败");
        } else if (resultcode.equals("03")) {
            Logger2.log("03：刷卡超时");
        } else if (resultcode.equals("04")) {
            Logger2.log("04：IC卡已插入，但读卡失败");
        } else if (resultcode.equals("05")) {
            Logger2.log("05：IC卡已插入");
        }

        // Every result code, including ones outside 00–05, is forwarded unchanged as a String with
        // what -7. The receiver decides what each code means.
        handler.obtainMessage(-7,resultcode).sendToTarget();




    }

    /**
     * 读取卡号回调
     *
     * @param checkcode 随机数
     * @param CardNo    加密卡号
     */

    @Override
    public void onReadCardNumber(String checkcode, String CardNo) {
        // Only the random number is logged. The encrypted card number is neither logged nor
        // forwarded.
        Logger2.log("随机数 = " + checkcode);
    }

    /**
     * 获取设备信息回调
     * 返回设备信息
     *
     * @param DeviceVersion         设备版本号
     * @param DeviceFirmwareVersion 固件版本号
     * @param DeviceSN              设备序列号
     * @param DevicePower           电量
     */
    @Override
    public void onGetDeviceInfo(String DeviceVersion, String DeviceFirmwareVersion, String DeviceSN, int DevicePower) {
        Logger2.log("onGetDeviceInfo");
        Logger2.log("设备版本号 = " + DeviceVersion);
        Logger2.log("固件版本号 = " + DeviceFirmwareVersion);
        Logger2.log("设备序列号 = " + DeviceSN);
        Logger2.log("电量 = " + DevicePower);

        // Only the serial number is forwarded, as a String with what -3. Version, firmware and
        // battery level are only logged.
        handler.obtainMessage(-3,DeviceSN).sendToTarget();

    }

    /**
     * 设置分散因子回调
     */
    @Override
    public void onSetFactor() {

        Logger2.log("设置分散因子成功！");

    }

    /**
     * 刷卡器更新工作密钥的回调
     */
    @Override
    public void onUpdateKey() {
        Logger2.log("更新工作密钥成功！");

        // what -5 has no object. It only signals that the work key update succeeded.
        handler.obtainMessage(-5).sendToTarget();


    }

    @Override
    public void onWriteMainKey() {
        Logger2.log("写主密钥成功！");


    }

    @Override
    public void onWriteDeviceId() {
        Logger2.log("写终端号成功！");


    }

    @Override
    public void onCalculateMac(String checkcode, String Mac) {
        Logger2.log("随机数 = " + checkcode);
        Logger2.log("MAC = " + Mac);

    }

    @Override
    public void onGetPbocTradeData(String resultcode, String terminalTime, String
            checkcode, String CN, String ICSERIALNO, String cardexpiryDate, String PSAMTrack, String EmvDataInfo) {
        Logger2.log("onGetPbocTradeData");
        Logger2.log("执行结果 = " + resultcode);
        Logger2.log("终端交易时间 = " + terminalTime);
        Logger2.log("随机数 = " + checkcode);

        // EmvDataInfo is set only on this path; the object built by onReadTrackData leaves it
        // unset.
        cardReaderData = new BluetoothCardReaderData();
        cardReaderData.setCardNo(CN);
        cardReaderData.setPSAMTrack(PSAMTrack);
        cardReaderData.setCardSerial(ICSERIALNO);
        cardReaderData.setCardexpiryDate(cardexpiryDate);
        cardReaderData.setEmvDataInfo(EmvDataInfo);

        // resultcode, terminalTime and checkcode are logged but left out of the object. The
        // receiver of -6 sees only card number, PSAM track, IC serial, expiry date and EMV data.
        handler.obtainMessage(-6,cardReaderData).sendToTarget();



    }

    /**
     * 刷卡器执行pboc第二次授权
     */
    @Override
    public void onExecutePbocSecondAuth(String resultcode, String terminalTime, String Custom_Field, String
            EncryptedCustomField1, String EncryptedCustomField2) {
        Logger2.log("onExecutePbocSecondAuth");
    }

    @Override
    public void onGetCheckcode(String checkcode) {
        Logger2.log("Checkcode = " + checkcode);

    }

    /**
     * 读取磁道信息回调
     *
     * @param cardNo        主账号
     * @param checkcode     随机数
     * @param track2        二磁道信息（密）
     * @param trackThree    三磁道（密）
     * @param cardexpiry    有效期
     * @param cardserviceee 服务码
     */
    @Override
    public void onReadTrackData(String cardNo, String checkcode, String track2, String trackThree, String cardexpiry, String cardserviceee) {
        Logger2.log("onReadTrackData");
        Logger2.log("随机数 = " + checkcode);

        // Reuses the same holder as the IC path, but with different contents. The encrypted track
        // 2 goes into the PSAMTrack slot, the service code into the cardSerial slot, and track 3
        // is dropped. A -9 receiver must read those fields with this mapping in mind.
        cardReaderData = new BluetoothCardReaderData();
        cardReaderData.setCardNo(cardNo);
        cardReaderData.setPSAMTrack(track2);
        cardReaderData.setCardSerial(cardserviceee);
        cardReaderData.setCardexpiryDate(cardexpiry);
        // what -9 separates magnetic-stripe data from the -6 IC data, even though both carry a
        // BluetoothCardReaderData.
        handler.obtainMessage(-9, cardReaderData).sendToTarget();

    }

    /**
     * PIN加密回调
     *
     * @param checkcode  随机数
     * @param PINCipher  PIN密文数据
     */

    @Override
    public void onEncryptPin(String checkcode, String PINCipher) {
        Logger2.log("随机数 = " + checkcode);


        // Only the PIN ciphertext String is forwarded with what -8. The random number that came
        // with it stays in the log.
        handler.obtainMessage(-8, PINCipher).sendToTarget();


    }

    @Override
    public void onChangeToUpgradeMode() {
        Logger2.log("切换至升级模式成功！");
    }

    /**
     * 升级固件回调
     *
     * @param success
     * @param value
     */
    @Override
    public void onUpgradeFirmware(boolean success, String value) {
        Logger2.log("onUpgradeFirmware");
    }

    @Override
    public void onUpgradeProgress(int value) {
        Logger2.log("onUpgradeProgress");
    }

    /**
     * 关闭读卡器成功
     */
    @Override
    public void onCloseCardReader() {
        Logger2.log("关闭读卡器成功！");
    }

}
