/*
 * Extends ResponseResult with two floats and a double and parcels them after the base values. The
 * layout is resultCode, message, cankaohao and error, then zz as float, useMoney as double and t0
 * as float. The Parcel constructor reads the same sequence after super(in).
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class T0BalanceRateData extends ResponseResult implements Parcelable {

    private float zz;
    private double useMoney;
    private float t0;

    public T0BalanceRateData() {

    }

    protected T0BalanceRateData(Parcel in) {
        super(in);
        zz = in.readFloat();
        useMoney = in.readDouble();
        t0 = in.readFloat();
    }

    /**
     * Redeclared so that unparcelling through this class builds a T0BalanceRateData instead of the
     * inherited ResponseResult type.
     */
    public static final Creator<T0BalanceRateData> CREATOR = new Creator<T0BalanceRateData>() {
        @Override
        public T0BalanceRateData createFromParcel(Parcel in) {
            return new T0BalanceRateData(in);
        }

        @Override
        public T0BalanceRateData[] newArray(int size) {
            return new T0BalanceRateData[size];
        }
    };

    public float getT0() {
        return t0;
    }

    public double getUseMoney() {
        return useMoney;
    }

    public float getZz() {
        return zz;
    }

    public void setT0(float t0) {
        this.t0 = t0;
    }

    public void setUseMoney(double useMoney) {
        this.useMoney = useMoney;
    }

    public void setZz(float zz) {
        this.zz = zz;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Float, double, float here must match readFloat, readDouble, readFloat in the Parcel
        // constructor, or the later values shift.
        dest.writeFloat(zz);
        dest.writeDouble(useMoney);
        dest.writeFloat(t0);
    }

    @Override
    public String toString() {
        return "T0BalanceRateData{" +
                "zz=" + zz +
                ", useMoney='" + useMoney + '\'' +
                ", t0=" + t0 +
                '}';
    }
}
