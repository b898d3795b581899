/*
 * Carries the result of a quick-payment submission on top of ResponseResult: amount, order id,
 * card number and confirmation result, all as strings. It parcels the parent's part before its own
 * four fields, and toString prints only those four fields.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 提交正式快捷
 */
public class NoCardCheckData extends ResponseResult implements Parcelable {
    public static final Creator<NoCardCheckData> CREATOR = new Creator<NoCardCheckData>() {
        @Override
        public NoCardCheckData createFromParcel(Parcel in) {
            return new NoCardCheckData(in);
        }

        @Override
        public NoCardCheckData[] newArray(int size) {
            return new NoCardCheckData[size];
        }
    };
    private String amount; //交易金额
    private String orderid; //交易订单号
    private String cardno; //卡号
    private String smsconfirm; //交易结果

    public NoCardCheckData() {
    }

    /**
     * super(in) consumes the parent's data first, matching super.writeToParcel; then amount,
     * orderid, cardno and smsconfirm are read in the order they were written.
     */
    protected NoCardCheckData(Parcel in) {
        super(in);
        amount = in.readString();
        orderid = in.readString();
        cardno = in.readString();
        smsconfirm = in.readString();
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getSmsconfirm() {
        return smsconfirm;
    }

    public void setSmsconfirm(String smsconfirm) {
        this.smsconfirm = smsconfirm;
    }

    @Override
    public String toString() {
        return "NoCardCheckData{" +
                "amount='" + amount + '\'' +
                ", orderid='" + orderid + '\'' +
                ", cardno='" + cardno + '\'' +
                ", smsconfirm='" + smsconfirm + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(amount);
        dest.writeString(orderid);
        dest.writeString(cardno);
        dest.writeString(smsconfirm);
    }
}
