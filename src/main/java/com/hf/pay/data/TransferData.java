/*
 * Wraps a list of TransAccountWaterData with the response fields. The class does not declare
 * Parcelable itself; it takes the contract from ResponseResult, which is why describeContents and
 * writeToParcel carry @Override. Its Parcel form is the parent's data followed by the typed list.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TransferData extends ResponseResult {
    private ArrayList<TransAccountWaterData> transDatas = new ArrayList<>();

    public TransferData() {
    }

    protected TransferData(Parcel in) {
        super(in);
        // createTypedArrayList returns a new list, or null when a null list was written. So
        // transDatas can be null after a round trip if setTransDatas(null) was used.
        this.transDatas = in.createTypedArrayList(TransAccountWaterData.CREATOR);
    }

    public static final Parcelable.Creator<TransferData> CREATOR = new Parcelable.Creator<TransferData>() {
        @Override
        public TransferData createFromParcel(Parcel in) {
            return new TransferData(in);
        }

        @Override
        public TransferData[] newArray(int size) {
            return new TransferData[size];
        }
    };

    public ArrayList<TransAccountWaterData> getTransDatas() {
        return transDatas;
    }

    public void setTransDatas(ArrayList<TransAccountWaterData> transDatas) {
        this.transDatas = transDatas;
    }

    @Override
    public String toString() {
        // Uses ArrayList's toString for the elements and prints null if the list was set to null.
        return "TransferData{" +
                "transDatas=" + transDatas +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(transDatas);
    }
}
