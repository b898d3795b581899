/*
 * Carries the data for a QR-code payment: a random string, order and device numbers, the code
 * link, notify address, prepay id and a result code with its message. It does not extend
 * ResponseResult, so it keeps its own resultCode and message. Parcelling uses a fixed order that
 * differs from declaration order, with resultCode right after code_url and before message. The
 * protected Parcel constructor reads in that parcel order.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 扫码支付需要的数据
 */

public class FacePayData implements Parcelable {
    private String nonce_str;//随机字符串
    private String out_trade_no;//商户订单号
    private String device_info;//终端设备号
    private String code_url;//二维码链接
    private String message;//错误信息描述
    /**
     * This is a primitive int, so it is 0 until set; an unset code cannot be told apart from a
     * returned 0.
     */
    private int resultCode;//结果码
    private String notify_url;
    private String prepay_id;
    /**
     * Leaves every String null and resultCode at 0.
     */
    public FacePayData() {
    }

    /**
     * Follows writeToParcel's order, not the order the fields are declared in. Reading message
     * before resultCode here would pair an int with a String and shift every value after it.
     */
    protected FacePayData(Parcel in) {
        nonce_str = in.readString();
        out_trade_no = in.readString();
        device_info = in.readString();
        code_url = in.readString();
        resultCode = in.readInt();
        message = in.readString();
        notify_url = in.readString();
        prepay_id = in.readString();
    }

    public String getCode_url() {
        return code_url;
    }

    public String getDevice_info() {
        return device_info;
    }

    public String getMessage() {
        return message;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setCode_url(String code_url) {
        this.code_url = code_url;
    }

    public void setDevice_info(String device_info) {
        this.device_info = device_info;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Android finds this by the name CREATOR and builds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<FacePayData> CREATOR = new Creator<FacePayData>() {
        @Override
        public FacePayData createFromParcel(Parcel in) {
            return new FacePayData(in);
        }

        @Override
        public FacePayData[] newArray(int size) {
            return new FacePayData[size];
        }
    };

    /**
     * Returns 0 because the parcel holds only Strings and one int, with no file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored; null Strings are written as null and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nonce_str);
        dest.writeString(out_trade_no);
        dest.writeString(device_info);
        dest.writeString(code_url);
        dest.writeInt(resultCode);
        dest.writeString(message);
        dest.writeString(notify_url);
        dest.writeString(prepay_id);
    }
}
