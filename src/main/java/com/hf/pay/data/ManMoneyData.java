/*
 * Describes a financial product offer on top of the ResponseResult fields: annual yield, term,
 * minimum purchase, name and purchase fee rate. It is parceled by letting the parent write or read
 * its part first and then handling these five values in a fixed order. The numeric values are
 * doubles, so figures such as "6.6" or "0.02" in the field comments are held as numbers, not text.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 产品信息查看
 */
public class ManMoneyData extends ResponseResult implements Parcelable {
    public static final Creator<ManMoneyData> CREATOR = new Creator<ManMoneyData>() {
        @Override
        public ManMoneyData createFromParcel(Parcel in) {
            return new ManMoneyData(in);
        }

        @Override
        public ManMoneyData[] newArray(int size) {
            return new ManMoneyData[size];
        }
    };
    private double rateOfYear;//预期收益年华  "6.6"
    private double timeLimit;//期限()  "30"
    private double minAmount;//最低购买金额()  "1000"
    private String name;//理财名称()
    private double rateBuied;//购买费率  "0.02"

    public ManMoneyData() {
    }

    /**
     * Sets only this class's fields; the ResponseResult part comes from the parent's no-argument
     * constructor.
     */
    public ManMoneyData(double rateOfYear, double timeLimit, double minAmount, String name, double rateBuied) {
        this.rateOfYear = rateOfYear;
        this.timeLimit = timeLimit;
        this.minAmount = minAmount;
        this.name = name;
        this.rateBuied = rateBuied;
    }

    /**
     * Reads rateOfYear, timeLimit and minAmount as doubles, then name as a string, then rateBuied
     * as a double, the same sequence writeToParcel produces. A read of the wrong type at any step
     * misaligns everything after it.
     */
    protected ManMoneyData(Parcel in) {
        super(in);
        rateOfYear = in.readDouble();
        timeLimit = in.readDouble();
        minAmount = in.readDouble();
        name = in.readString();
        rateBuied = in.readDouble();
    }

    public double getRateOfYear() {
        return rateOfYear;
    }

    public void setRateOfYear(double rateOfYear) {
        this.rateOfYear = rateOfYear;
    }

    public double getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(double timeLimit) {
        this.timeLimit = timeLimit;
    }

    public double getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getRateBuied() {
        return rateBuied;
    }

    public void setRateBuied(double rateBuied) {
        this.rateBuied = rateBuied;
    }

    @Override
    public String toString() {
        return "ManMoneyData{" +
                "rateOfYear=" + rateOfYear +
                ", timeLimit=" + timeLimit +
                ", minAmount=" + minAmount +
                ", name=" + name +
                ", rateBuied=" + rateBuied +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data must go first so that super(in) in the Parcel constructor finds it at
        // the start.
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.rateOfYear);
        dest.writeDouble(this.timeLimit);
        dest.writeDouble(this.minAmount);
        dest.writeString(this.name);
        dest.writeDouble(this.rateBuied);
    }
}
