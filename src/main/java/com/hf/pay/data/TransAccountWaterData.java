/*
 * Holds one transfer record of six strings on top of ResponseResult and moves it through a Parcel.
 * TransferData keeps a list of these and writes it with writeTypedList, which calls this class's
 * writeToParcel for each element. It reads them back through CREATOR.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TransAccountWaterData extends ResponseResult implements Parcelable {
    private String transferOrder; //划入订单号
    /**
     * Rate and amount are kept as text, so any arithmetic needs parsing by the caller.
     */
    private String transferRate; //划入费率
    private String transferMoney; //划入金额
    private String transferTime; //划入时间
    private String bankCardNo; //银行卡号
    private String name;

    public TransAccountWaterData() {
    }

    /**
     * Reads the parent's data first, then the six strings in the order writeToParcel writes them;
     * a swap between two of them goes unnoticed because all are Strings.
     */
    protected TransAccountWaterData(Parcel in) {
        super(in);
        transferOrder = in.readString();
        transferRate = in.readString();
        transferMoney = in.readString();
        transferTime = in.readString();
        bankCardNo = in.readString();
        name = in.readString();
    }

    public static final Creator<TransAccountWaterData> CREATOR = new Creator<TransAccountWaterData>() {
        @Override
        public TransAccountWaterData createFromParcel(Parcel in) {
            return new TransAccountWaterData(in);
        }

        @Override
        public TransAccountWaterData[] newArray(int size) {
            return new TransAccountWaterData[size];
        }
    };

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getName() {
        return name;
    }

    public String getTransferMoney() {
        return transferMoney;
    }

    public String getTransferOrder() {
        return transferOrder;
    }

    public String getTransferRate() {
        return transferRate;
    }

    public String getTransferTime() {
        return transferTime;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTransferMoney(String transferMoney) {
        this.transferMoney = transferMoney;
    }

    public void setTransferOrder(String transferOrder) {
        this.transferOrder = transferOrder;
    }

    public void setTransferRate(String transferRate) {
        this.transferRate = transferRate;
    }

    public void setTransferTime(String transferTime) {
        this.transferTime = transferTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(transferOrder);
        dest.writeString(transferRate);
        dest.writeString(transferMoney);
        dest.writeString(transferTime);
        dest.writeString(bankCardNo);
        dest.writeString(name);
    }


}
