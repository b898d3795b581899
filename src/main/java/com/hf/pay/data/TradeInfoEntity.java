/*
 * One row of a trade list: seven string fields with plain accessors. TradeInfoData writes and
 * reads rows with writeTypedList and readTypedList, which call writeToParcel and CREATOR for each
 * element. The class has no response fields, so its Parcel layout is just the seven strings in
 * declaration order.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TradeInfoEntity implements Parcelable {

    private String tradeTime;
    /**
     * TypeName and Amt start with a capital letter, so setTypeName and setAmt assign them without
     * this., relying on the parameter name differing in case.
     */
    private String TypeName;
    private String myChannel;
    private String comm;
    private String Amt;
    private String type;
    private String order;

    public TradeInfoEntity() {
    }

    /**
     * Private, so only CREATOR builds instances from a Parcel. The read order must match
     * writeToParcel exactly, since swapping two strings raises no error.
     */
    private TradeInfoEntity(Parcel in) {
        tradeTime = in.readString();
        TypeName = in.readString();
        myChannel = in.readString();
        comm = in.readString();
        Amt = in.readString();
        type = in.readString();
        order = in.readString();
    }

    public static final Creator<TradeInfoEntity> CREATOR = new Creator<TradeInfoEntity>() {
        @Override
        public TradeInfoEntity createFromParcel(Parcel in) {
            return new TradeInfoEntity(in);
        }

        @Override
        public TradeInfoEntity[] newArray(int size) {
            return new TradeInfoEntity[size];
        }
    };

    public String getAmt() {
        return Amt;
    }

    public String getComm() {
        return comm;
    }

    public String getMyChannel() {
        return myChannel;
    }

    public String getOrder() {
        return order;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setAmt(String amt) {
        Amt = amt;
    }

    public void setComm(String comm) {
        this.comm = comm;
    }

    public void setMyChannel(String myChannel) {
        this.myChannel = myChannel;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    /**
     * Wraps every value in quotes, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "TradeInfoEntity{" +
                "tradeTime='" + tradeTime + '\'' +
                ", TypeName='" + TypeName + '\'' +
                ", myChannel='" + myChannel + '\'' +
                ", comm='" + comm + '\'' +
                ", Amt='" + Amt + '\'' +
                ", type='" + type + '\'' +
                ", order='" + order + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradeTime);
        dest.writeString(TypeName);
        dest.writeString(myChannel);
        dest.writeString(comm);
        dest.writeString(Amt);
        dest.writeString(type);
        dest.writeString(order);
    }
}
