/*
 * Pairs a province id with its name and makes the pair parcelable. writeToParcel puts the int id
 * before the name, and the Parcel constructor reads them back in that order.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ProvinceData implements Parcelable {
    private int province_id;
    private String province_name;

    /**
     * The id stays 0 and the name null until the setters are called.
     */
    public ProvinceData() {
    }

    protected ProvinceData(Parcel in) {
        province_id = in.readInt();
        province_name = in.readString();
    }

    /**
     * Android locates this by the name CREATOR when rebuilding a ProvinceData, so it must keep
     * that name and stay public static.
     */
    public static final Creator<ProvinceData> CREATOR = new Creator<ProvinceData>() {
        @Override
        public ProvinceData createFromParcel(Parcel in) {
            return new ProvinceData(in);
        }

        @Override
        public ProvinceData[] newArray(int size) {
            return new ProvinceData[size];
        }
    };

    public int getProvince_id() {
        return province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(province_id);
        dest.writeString(province_name);
    }
}
