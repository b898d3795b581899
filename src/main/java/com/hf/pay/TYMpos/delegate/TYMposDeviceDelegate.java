/*
 * Turns the TYMpos SDK delegate callbacks into Handler messages, using the what code to mark the
 * kind of event. 27 carries the raw connection result and 31 carries status text for the user (in
 * two paths it carries false instead). 28 and 29 carry card data for IC and magnetic-stripe cards,
 * and 22 carries a read error. 24 and 25 report reads whose card type was not recognised, and 30
 * reports whether the working keys were updated. Each message is posted with sendToTarget, so the
 * handler's thread receives them in the order they are sent.
 */
package com.hf.pay.TYMpos.delegate;

import android.os.Handler;

import com.velvovik.library.util.Logger2;
import com.cylalix.bluetoothsdk.util.Utils;
import com.cylalix.tymposapi.IDeviceDelegate;

import java.util.HashMap;

public class TYMposDeviceDelegate implements IDeviceDelegate {

    private Handler handler;

    public TYMposDeviceDelegate(Handler handler){
        this.handler = handler;
    }

    @Override
    public void onConnectedDevice(boolean b) {
        // The raw boolean is queued before the matching text, so the handler sees 27 and then 31.
        handler.obtainMessage(27, b).sendToTarget();
        if(b){
            handler.obtainMessage(31, "连接设备成功！").sendToTarget();
        }else{
            handler.obtainMessage(31, "连接设备失败！").sendToTarget();
        }
    }

    @Override
    public void onDisconnectedDevice(boolean b) {

        if(b){
            handler.obtainMessage(31, "设备断开成功！").sendToTarget();
        }else{
            handler.obtainMessage(31, "设备断开失败！").sendToTarget();
        }
    }

    @Override
    public void onGetMacWithMKIndex(byte[] bytes) {
        if (bytes != null) {
            // The second argument is the byte count given to the hex converter; for example, a
            // 10-byte result converts only the first 8 bytes. A result shorter than 2 bytes gives
            // a negative count.
            handler.obtainMessage(31,
                    Utils.bytesToHexString(bytes, bytes.length - 2)).sendToTarget(); // 最后2字节去掉
        }else{
            handler.obtainMessage(31, "终端加密失败！").sendToTarget();
        }
    }

    @Override
    public void onReadCard(HashMap cardData) {
        if (null!=cardData) {
            // String.valueOf turns a missing key into the text "null". That value matches no case
            // in the error switch, so no message is sent.
            String errorCode = String.valueOf(cardData.get("errorCode"));
            if (errorCode.equals("9000")) {
                Logger2.log("刷卡返回数据："+cardData.keySet().toString());

                // 读卡成功，检查卡类型
                String cardType = String.valueOf(cardData.get("cardType"));

                // A missing cardType also becomes "null" and ends up in the final else branch.
                if (cardType.equals("01")){ // IC卡
                    // 返回刷卡数据
                    handler.obtainMessage(28, cardData).sendToTarget();
                } else if (cardType.equals("00")){ // 磁条卡
                    // 返回刷卡数据
                    handler.obtainMessage(29, cardData).sendToTarget();
                } else {
                    // Checks only that the key exists, so a pan entry whose value is null still
                    // sends 25. Both 24 and 25 carry an empty string.
                    if (cardData.containsKey("pan")){
                        handler.obtainMessage(25, "").sendToTarget();

                    } else {
                        // 卡号为空
                        handler.obtainMessage(24, "").sendToTarget();
                    }
                }
            } else {
                // 返回错误信息
                switch (errorCode) {
                    // Only the codes listed here send a 22 message; any other non-9000 code is
                    // dropped without a message or a log entry.
                    case "0011":
                        handler.obtainMessage(22, "指令超时").sendToTarget();
                        break;
                    case "0012":
                        handler.obtainMessage(22,
                                "未知异常").sendToTarget();
                        break;
                    case "0013":
                        handler.obtainMessage(22,
                                "用户取消了操作").sendToTarget();
                        break;

                    case "8025":
                        handler.obtainMessage(22,
                                "SAM 通讯失败").sendToTarget();
                        break;
                    case "8027":
                        handler.obtainMessage(22,
                                "没有磁道信息").sendToTarget();
                        break;
                    case "8028":
                        handler.obtainMessage(22,
                                "PICC 通讯失败").sendToTarget();
                        break;
                    case "9005":
                        handler.obtainMessage(22,
                                "数据校验错误").sendToTarget();
                        break;
                    case "8004":
                        // 8004 and 8005 send the same text.
                        handler.obtainMessage(22,
                                "用户取消操作").sendToTarget();
                        break;
                    case "8005":
                        handler.obtainMessage(22,
                                "用户取消操作").sendToTarget();
                        break;
                    case "6A86":
                        handler.obtainMessage(22,
                                "P1/P2 错误").sendToTarget();
                        break;
                    case "6700":
                        handler.obtainMessage(22,
                                "数据长度错误").sendToTarget();
                        break;
                    case "6F00":
                        handler.obtainMessage(22,
                                "数据无效").sendToTarget();
                        break;
                    case "6D00":
                        handler.obtainMessage(22,
                                "不支持的指令").sendToTarget();
                        break;
                    case "8002":
                        handler.obtainMessage(22,
                                "卡片通讯超时").sendToTarget();
                        break;
                    case "6985":
                        handler.obtainMessage(22,
                                "使用条件不满足（未打开透传通道）").sendToTarget();
                        break;
                }
            }
        } else { // 返回结果为空
            Logger2.log("获取卡数据失败!");
            // A null result is reported the same way as a read with no pan, as 24 with an empty
            // string.
            handler.obtainMessage(24,
                    "").sendToTarget();
        }
    }

    @Override
    public void onUpdateWorkingKey(boolean[] isSuccess) {
        // isSuccess: 0 磁道密钥；1 PIN 密钥；2 MAC 密钥
        if (isSuccess!=null) {
            // The non-short-circuit & still yields true only when both the track key and the PIN
            // key succeeded; the MAC result does not affect 30. For example, {true, true, false}
            // sends 30 true and then the summary. {true, false, true} sends 30 false, 31 false and
            // then the summary.
            if (isSuccess[0]&isSuccess[1]){
                handler.obtainMessage(30, true).sendToTarget();
            }else{
                handler.obtainMessage(30, false).sendToTarget();
                handler.obtainMessage(31, false).sendToTarget();
            }
            // Reads index 2, so the array must hold at least three entries.
            handler.obtainMessage(31, "更新磁道密钥："+ isSuccess[0] +"\n" +
                    "更新PIN密钥："+ isSuccess[1] +"\n" +
                    "更新MAC密钥："+ isSuccess[2]).sendToTarget();
        } else {
            // A null array is handled as a total failure: 30 false, 31 false, and then the error
            // text.
            handler.obtainMessage(30, false).sendToTarget();
            handler.obtainMessage(31, false).sendToTarget();
            handler.obtainMessage(31, "终端加密失败！").sendToTarget();
        }
    }
}
