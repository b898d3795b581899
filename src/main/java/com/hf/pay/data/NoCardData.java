/*
 * Carries the first-step response of a password-free payment (fee, withdrawal principal, order
 * number, order time and result code) as strings. It is parceled in the order out_trade_no,
 * payfee, payfee_comm, orderTime, resultCode. Its only constructor reads from a Parcel and is
 * protected, so outside this package and its subclasses, instances come from CREATOR.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 免密支付 第一次
 */

public class NoCardData implements Parcelable {
    public static final Creator<NoCardData> CREATOR = new Creator<NoCardData>() {
        @Override
        public NoCardData createFromParcel(Parcel in) {
            return new NoCardData(in);
        }

        @Override
        public NoCardData[] newArray(int size) {
            return new NoCardData[size];
        }
    };
    private String payfee; // Y 支付费用
    private String payfee_comm;//取现本金
    private String out_trade_no;//订单号
    private String orderTime;//订单时间
    private String resultCode;//返回码

    /**
     * Reads out_trade_no before payfee, unlike the field declarations, to match writeToParcel.
     */
    protected NoCardData(Parcel in) {
        out_trade_no = in.readString();
        payfee = in.readString();
        payfee_comm = in.readString();
        orderTime = in.readString();
        resultCode = in.readString();
    }

    public String getPayfee() {
        return payfee;
    }

    public void setPayfee(String payfee) {
        this.payfee = payfee;
    }

    public String getPayfee_comm() {
        return payfee_comm;
    }

    public void setPayfee_comm(String payfee_comm) {
        this.payfee_comm = payfee_comm;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(out_trade_no);
        dest.writeString(payfee);
        dest.writeString(payfee_comm);
        dest.writeString(orderTime);
        dest.writeString(resultCode);
    }

}
