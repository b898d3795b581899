/*
 * Carries the result of a payment order as six strings across Android components: nonce, result
 * code, merchant order number, device info, completion time and message. The Parcel constructor
 * and writeToParcel share one fixed order (nonce_str, out_trade_no, device_info, resultCode,
 * time_end, message), which differs from the declaration order. CREATOR ties the two together for
 * the platform.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MakeCollData implements Parcelable {
    public static final Creator<MakeCollData> CREATOR = new Creator<MakeCollData>() {
        @Override
        public MakeCollData createFromParcel(Parcel in) {
            return new MakeCollData(in);
        }

        @Override
        public MakeCollData[] newArray(int size) {
            return new MakeCollData[size];
        }
    };
    private String nonce_str;//随机字符串
    private String resultCode;//返回状态码
    private String out_trade_no;//商户订单号
    private String device_info;//设备号
    private String time_end;//支付完成时间
    private String message;//提示信息

    public MakeCollData() {
    }

    /**
     * Reads resultCode fourth, after device_info, to match writeToParcel rather than the field
     * declarations, so both sides must change together.
     */
    protected MakeCollData(Parcel in) {
        nonce_str = in.readString();
        out_trade_no = in.readString();
        device_info = in.readString();
        resultCode = in.readString();
        time_end = in.readString();
        message = in.readString();
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getDevice_info() {
        return device_info;
    }

    public void setDevice_info(String device_info) {
        this.device_info = device_info;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nonce_str);
        dest.writeString(out_trade_no);
        dest.writeString(device_info);
        dest.writeString(resultCode);
        dest.writeString(time_end);
        dest.writeString(message);
    }
}
