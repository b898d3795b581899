/*
 * Carries a query result and moves it across Android components as a Parcel. The result is a state
 * string, an int result code, a state description and a message. writeToParcel and the Parcel
 * constructor use the same four-slot order of string, int, string, string. Adding a field means
 * inserting it at the same place in both.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderQueryData implements Parcelable {

    private String trade_state;
    private int resultCode;
    private String trade_state_desc;
    private String message;

    public OrderQueryData() {
    }

    protected OrderQueryData(Parcel in) {
        trade_state = in.readString();
        // Read with readInt because writeToParcel used writeInt. An unset code arrives as 0, since
        // the field is a primitive int.
        resultCode = in.readInt();
        trade_state_desc = in.readString();
        message = in.readString();
    }

    /**
     * Must stay a public static field named CREATOR for Android to rebuild the object from a
     * Parcel.
     */
    public static final Creator<OrderQueryData> CREATOR = new Creator<OrderQueryData>() {
        @Override
        public OrderQueryData createFromParcel(Parcel in) {
            return new OrderQueryData(in);
        }

        @Override
        public OrderQueryData[] newArray(int size) {
            return new OrderQueryData[size];
        }
    };

    public String getMessage() {
        return message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getTrade_state() {
        return trade_state;
    }

    public String getTrade_state_desc() {
        return trade_state_desc;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setTrade_state(String trade_state) {
        this.trade_state = trade_state;
    }

    public void setTrade_state_desc(String trade_state_desc) {
        this.trade_state_desc = trade_state_desc;
    }

    @Override
    public int describeContents() {
        // Zero, because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trade_state);
        dest.writeInt(resultCode);
        dest.writeString(trade_state_desc);
        dest.writeString(message);
    }
}
