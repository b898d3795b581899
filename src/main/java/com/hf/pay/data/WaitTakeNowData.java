/*
 * Carries eight string fields on top of ResponseResult and parcels them. TypeName, tradeTime, Amt,
 * comm and order share their names with TradeInfoEntity, while cash_status, cashtime and reason
 * are extra. The two classes share no code, so a change to one is not reflected in the other.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WaitTakeNowData extends ResponseResult implements Parcelable {
    /**
     * TypeName and Amt begin with a capital letter, so their setters assign without this. and
     * depend on the parameter's lower-case name.
     */
    private String TypeName;
    private String tradeTime;
    private String Amt;
    private String comm;
    private String order;
    private String cash_status;
    private String cashtime;
    private String reason;

    public WaitTakeNowData() {
    }

    /**
     * Parent data comes first, then the eight strings in the order writeToParcel writes them. All
     * are strings, so a mismatch shifts values without any error.
     */
    protected WaitTakeNowData(Parcel in) {
        super(in);
        TypeName = in.readString();
        tradeTime = in.readString();
        Amt = in.readString();
        comm = in.readString();
        order = in.readString();
        cash_status = in.readString();
        cashtime = in.readString();
        reason = in.readString();
    }

    public static final Creator<WaitTakeNowData> CREATOR = new Creator<WaitTakeNowData>() {
        @Override
        public WaitTakeNowData createFromParcel(Parcel in) {
            return new WaitTakeNowData(in);
        }

        @Override
        public WaitTakeNowData[] newArray(int size) {
            return new WaitTakeNowData[size];
        }
    };

    public String getAmt() {
        return Amt;
    }

    public String getCash_status() {
        return cash_status;
    }

    public String getCashtime() {
        return cashtime;
    }

    public String getComm() {
        return comm;
    }

    public String getOrder() {
        return order;
    }

    public String getReason() {
        return reason;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setAmt(String amt) {
        Amt = amt;
    }

    public void setCash_status(String cash_status) {
        this.cash_status = cash_status;
    }

    public void setCashtime(String cashtime) {
        this.cashtime = cashtime;
    }

    public void setComm(String comm) {
        this.comm = comm;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(TypeName);
        dest.writeString(tradeTime);
        dest.writeString(Amt);
        dest.writeString(comm);
        dest.writeString(order);
        dest.writeString(cash_status);
        dest.writeString(cashtime);
        dest.writeString(reason);
    }
}
