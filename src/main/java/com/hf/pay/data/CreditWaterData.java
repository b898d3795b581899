/*
 * Holds one transaction record of four Strings, covering time, name, amount and card, on top of
 * the ResponseResult status fields. Parcelling layers onto the parent. writeToParcel lets
 * ResponseResult write its fields first and then appends the four Strings. The Parcel constructor
 * calls super(in) before reading the same four in the same order. toString covers only the four
 * fields declared here.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditWaterData extends ResponseResult {
    private String trade_time;
    private String trade_in_name;
    /**
     * The amount is held as text; no numeric parsing is done in this class.
     */
    private String trade_money;
    private String trade_card_in;

    public CreditWaterData() {
    }

    protected CreditWaterData(Parcel in) {
        // The parent must consume its own fields first, because writeToParcel wrote them first;
        // reversing either side would misplace every value.
        super(in);
        trade_time = in.readString();
        trade_in_name = in.readString();
        trade_money = in.readString();
        trade_card_in = in.readString();
    }

    /**
     * Declared on this class so that unparcelling yields a CreditWaterData rather than the parent
     * type.
     */
    public static final Parcelable.Creator<CreditWaterData> CREATOR = new Parcelable.Creator<CreditWaterData>() {
        @Override
        public CreditWaterData createFromParcel(Parcel in) {
            return new CreditWaterData(in);
        }

        @Override
        public CreditWaterData[] newArray(int size) {
            return new CreditWaterData[size];
        }
    };

    public String getTrade_card_in() {
        return trade_card_in;
    }

    public String getTrade_in_name() {
        return trade_in_name;
    }

    public String getTrade_money() {
        return trade_money;
    }

    public String getTrade_time() {
        return trade_time;
    }

    public void setTrade_card_in(String trade_card_in) {
        this.trade_card_in = trade_card_in;
    }

    public void setTrade_in_name(String trade_in_name) {
        this.trade_in_name = trade_in_name;
    }

    public void setTrade_money(String trade_money) {
        this.trade_money = trade_money;
    }

    public void setTrade_time(String trade_time) {
        this.trade_time = trade_time;
    }

    @Override
    public String toString() {
        return "CreditWaterData{" +
                "trade_time='" + trade_time + '\'' +
                ", trade_in_name='" + trade_in_name + '\'' +
                ", trade_money=" + trade_money +
                ", trade_card_in='" + trade_card_in + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, and the child Strings are appended after them to match the
        // constructor's read order.
        super.writeToParcel(dest, flags);
        dest.writeString(trade_time);
        dest.writeString(trade_in_name);
        dest.writeString(trade_money);
        dest.writeString(trade_card_in);
    }
}
