/*
 * Carries six string values on top of the ResponseResult fields and parcels them. The Parcel
 * constructor reads parent data first, then trans_id, cashDate, t0TradeStatus, saru_lruid,
 * t0CashMoney and t0CashCommoney, the same order writeToParcel uses. t0TradeStatus and t0CashMoney
 * are Strings here, unlike the int and double fields of the same names in T0TakeNowData, so values
 * move between the two only by parsing.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class T0WaterData extends ResponseResult implements Parcelable {
    private String trans_id;
    private String cashDate;
    private String t0TradeStatus;
    private String saru_lruid;
    private String t0CashMoney;
    private String t0CashCommoney;

    /**
     * All six fields start null.
     */
    public T0WaterData() {
    }

    /**
     * readString returns null where writeString wrote null, so unset fields survive the round
     * trip. Because every field is a String, reordering a line here without the matching line in
     * writeToParcel swaps values silently instead of failing.
     */
    protected T0WaterData(Parcel in) {
        super(in);
        trans_id = in.readString();
        cashDate = in.readString();
        t0TradeStatus = in.readString();
        saru_lruid = in.readString();
        t0CashMoney = in.readString();
        t0CashCommoney = in.readString();
    }

    public static final Creator<T0WaterData> CREATOR = new Creator<T0WaterData>() {
        @Override
        public T0WaterData createFromParcel(Parcel in) {
            return new T0WaterData(in);
        }

        @Override
        public T0WaterData[] newArray(int size) {
            return new T0WaterData[size];
        }
    };

    public String getCashDate() {
        return cashDate;
    }

    public String getSaru_lruid() {
        return saru_lruid;
    }

    public String getT0CashCommoney() {
        return t0CashCommoney;
    }

    public String getT0CashMoney() {
        return t0CashMoney;
    }

    public String getT0TradeStatus() {
        return t0TradeStatus;
    }

    public String getTrans_id() {
        return trans_id;
    }

    public void setCashDate(String cashDate) {
        this.cashDate = cashDate;
    }

    public void setSaru_lruid(String saru_lruid) {
        this.saru_lruid = saru_lruid;
    }

    public void setT0CashCommoney(String t0CashCommoney) {
        this.t0CashCommoney = t0CashCommoney;
    }

    public void setT0CashMoney(String t0CashMoney) {
        this.t0CashMoney = t0CashMoney;
    }

    public void setT0TradeStatus(String t0TradeStatus) {
        this.t0TradeStatus = t0TradeStatus;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(trans_id);
        dest.writeString(cashDate);
        dest.writeString(t0TradeStatus);
        dest.writeString(saru_lruid);
        dest.writeString(t0CashMoney);
        dest.writeString(t0CashCommoney);
    }
}
