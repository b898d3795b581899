/*
 * Wraps a list of TradeInfoEntity rows together with the response fields and parcels them itself,
 * without the parent's Parcel constructor. The private Parcel constructor fills the list first,
 * then reads resultCode, message, cankaohao and error, matching writeToParcel's order.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TradeInfoData extends ResponseResult implements Parcelable {
    /**
     * Starts empty, and readTypedList fills it in place.
     */
    private ArrayList<TradeInfoEntity> jsonAry = new ArrayList<>();


    public TradeInfoData() {
    }

    private TradeInfoData(Parcel in) {
        in.readTypedList(jsonAry, TradeInfoEntity.CREATOR);
        // readValue pairs with writeValue, which records a type tag, so a null resultCode comes
        // back as null.
        resultCode = (Integer) in.readValue(Integer.class.getClassLoader());
        message = in.readString();
        cankaohao = in.readString();
        error = in.readString();
    }

    public static final Creator<TradeInfoData> CREATOR = new Creator<TradeInfoData>() {
        @Override
        public TradeInfoData createFromParcel(Parcel in) {
            return new TradeInfoData(in);
        }

        @Override
        public TradeInfoData[] newArray(int size) {
            return new TradeInfoData[size];
        }
    };

    public ArrayList<TradeInfoEntity> getJsonAry() {
        return jsonAry;
    }

    public void setJsonAry(ArrayList<TradeInfoEntity> jsonAry) {
        this.jsonAry = jsonAry;
    }

    /**
     * Needs jsonAry to be non-null; each row prints through TradeInfoEntity.toString.
     */
    @Override
    public String toString() {
        return "TradeInfoData{" +
                "jsonAry=" + jsonAry.toString() +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(jsonAry);
        dest.writeValue(resultCode);
        dest.writeString(message);
        dest.writeString(cankaohao);
        dest.writeString(error);
    }
}
