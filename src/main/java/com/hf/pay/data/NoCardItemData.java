/*
 * Holds one transaction record as eleven plain fields and lets Android pass it between components
 * through a Parcel. Four fields are doubles, six are strings and finalstatus is an int. No getter
 * or setter checks or converts anything. writeToParcel flattens the fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. The two
 * lists must therefore always change together.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NoCardItemData implements Parcelable {
    private double amount;
    private String orderid;
    private double amountSettle;
    private double ageProfit;
    private String cardtype;
    private double handfee;
    private String sarulruid;
    private String cardno;
    private String status;
    private String tradetime1;
    private int finalstatus;

    /**
     * Leaves every number at 0 and every string null until the setters fill them in.
     */
    public NoCardItemData() {

    }

    /**
     * A Parcel carries no field names, so each read must match the type and position of the
     * matching write in writeToParcel. Reading a double where a string was written would shift
     * every later value.
     */
    protected NoCardItemData(Parcel in) {
        amount = in.readDouble();
        orderid = in.readString();
        amountSettle = in.readDouble();
        ageProfit = in.readDouble();
        cardtype = in.readString();
        handfee = in.readDouble();
        sarulruid = in.readString();
        cardno = in.readString();
        status = in.readString();
        tradetime1 = in.readString();
        finalstatus = in.readInt();
    }

    /**
     * Android looks this field up by the exact name CREATOR when unparcelling, so it must stay
     * public, static and named this way.
     */
    public static final Creator<NoCardItemData> CREATOR = new Creator<NoCardItemData>() {
        @Override
        public NoCardItemData createFromParcel(Parcel in) {
            return new NoCardItemData(in);
        }

        // Used for typed array reads; the returned array starts filled with nulls.
        @Override
        public NoCardItemData[] newArray(int size) {
            return new NoCardItemData[size];
        }
    };

    public double getAgeProfit() {
        return ageProfit;
    }

    public double getAmount() {
        return amount;
    }

    public double getAmountSettle() {
        return amountSettle;
    }

    public String getCardno() {
        return cardno;
    }

    public String getCardtype() {
        return cardtype;
    }

    public int getFinalstatus() {
        return finalstatus;
    }

    public double getHandfee() {
        return handfee;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getSarulruid() {
        return sarulruid;
    }

    public String getStatus() {
        return status;
    }

    public String getTradetime1() {
        return tradetime1;
    }

    public void setAgeProfit(double ageProfit) {
        this.ageProfit = ageProfit;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAmountSettle(double amountSettle) {
        this.amountSettle = amountSettle;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public void setCardtype(String cardtype) {
        this.cardtype = cardtype;
    }

    public void setFinalstatus(int finalstatus) {
        this.finalstatus = finalstatus;
    }

    public void setHandfee(double handfee) {
        this.handfee = handfee;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setSarulruid(String sarulruid) {
        this.sarulruid = sarulruid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTradetime1(String tradetime1) {
        this.tradetime1 = tradetime1;
    }

    @Override
    public int describeContents() {
        // Zero says that none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the layout that the Parcel constructor reads back.
        dest.writeDouble(amount);
        dest.writeString(orderid);
        dest.writeDouble(amountSettle);
        dest.writeDouble(ageProfit);
        dest.writeString(cardtype);
        dest.writeDouble(handfee);
        dest.writeString(sarulruid);
        dest.writeString(cardno);
        dest.writeString(status);
        dest.writeString(tradetime1);
        dest.writeInt(finalstatus);
    }
}
