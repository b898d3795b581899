/*
 * Receives status callbacks from the QPos controller, logs each one, and forwards only three kinds
 * of event to the Handler given at construction. Each remote Bluetooth device reported becomes a
 * message with what -1 carrying that device. Status 8192 becomes what -2 and status 8195 becomes
 * what -3, both without a payload. Every other callback only writes to the log. The forwarding
 * paths dereference the handler, so they need an instance built with the Handler constructor.
 */
package com.hf.pay.QPos;

import android.os.Handler;
import android.os.Message;

import com.velvovik.library.util.Logger2;

import zenmeza.qpos.Controller.StatusListener;
import zenmeza.qpos.PosBlueTooth.DeviceBean;

import java.util.ArrayList;

public class QPosStatusListener implements StatusListener {
    /**
     * Target for every forwarded event; stays null when the no-argument constructor is used.
     */
    private Handler handler;

    public QPosStatusListener(){}

    public QPosStatusListener(Handler handler){
        this.handler = handler;
    }

    @Override
    public void LocalBTNameChanged(String newName) {
        Logger2.log("LocalBTNameChanged");
    }

    @Override
    public void RemoteBTDevice(DeviceBean newRmtDevice) {
        Logger2.log("RemoteBTDevice");
        // Wraps the single device in a one-element list, so the loop below runs exactly once per
        // callback.
        ArrayList<DeviceBean> list=new ArrayList<DeviceBean>();
        list.add(newRmtDevice);
        for (DeviceBean bean : list) {
            Logger2.log("onDeviceListRefresh"+bean.getName());
            Message msg = new Message ();
            // -1 marks a discovered device, which the receiver can tell apart from the connection
            // states sent as -2 and -3 in onStatus.
            msg.what =-1 ;
            msg.obj = bean;
            handler.sendMessage(msg);
        }

    }


    @Override
    public void onCommTimeConsuming(long arg0) {
        Logger2.log("onCommTimeConsuming");
    }
    @Override
    public void onConnTimeConsuming(long arg0) {
        Logger2.log("onConnTimeConsuming");
    }
    @Override
    public void onPlug(boolean arg0) {
        Logger2.log("onPlug");
    }
    @Override
    public void onReceiveData(String arg0) {
        Logger2.log("onReceiveData");
        // Logs only the length of the payload, and counts a null payload as 0.
        Logger2.log("length:" + (arg0 == null ? 0 : arg0.length()));
    }
    @Override
    public void onSendData(String arg0) {
        Logger2.log("onSendData");
    }


    @Override
    public void onStatus(int status) {
        Logger2.log("onStatus");
        // Codes from 7936 to 7944 are Bluetooth adapter and scan states and are only logged. Among
        // the terminal codes from 8192 to 8196, only 8192 and 8195 reach the handler.
        switch (status) {
            case 7682:
                Logger2.log("未知原因的错误，请重试！");
                break;
            /***********************蓝牙对应的可显示的状态码***********************/
            case 7936:
                Logger2.log("蓝牙正在打开");
                break;
            case 7937:
                Logger2.log("蓝牙已打开");
                break;
            case 7938:
                Logger2.log("蓝牙正在关闭");
                break;
            case 7939:
                Logger2.log("蓝牙已关闭");
                break;
            case 7940:
                Logger2.log("正在搜索，一般情况大约12秒结束！");
                break;
            case 7941:
                Logger2.log("蓝牙搜索结束");
                break;
            case 7943:
                Logger2.log("蓝牙正在绑定");
                break;
            case 7944:
                Logger2.log("蓝牙已绑定");
                break;
            case 7942:
                Logger2.log("没有保存终端配对的记录");
                break;
            /***********************终端对应的可显示的状态码***********************/
            case 8192:
                Logger2.log("未连接");
                // The message has what -2 and no obj.
                Message msg = handler.obtainMessage(-2);
                handler.sendMessage(msg);
                break;
            case 8193:
                Logger2.log("等待连接");
                break;
            case 8194:
                Logger2.log("正在连接");
                break;
            case 8195:
                Logger2.log("已连接");
                Message msg2 = handler.obtainMessage(-3);
                handler.sendMessage(msg2);
                break;
            case 8196:
                Logger2.log("断开连接");
                break;
            // Any code not listed above, for example 7683, is logged as an unknown status and not
            // forwarded.
            default:
                Logger2.log("未知状态");
        }
    }
}
