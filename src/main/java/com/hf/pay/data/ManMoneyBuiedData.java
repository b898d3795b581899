/*
 * Describes one purchase of a wealth-management product (name, expected profit, amount, purchase
 * time and maturity time) on top of the ResponseResult fields, and can be passed between
 * components as a Parcelable. Parceling is layered: the parent's writeToParcel and Parcel
 * constructor run first, then this class appends and reads its own five fields in one shared
 * order. toString lists only the five fields of this class.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户购买理财产品
 */
public class ManMoneyBuiedData extends ResponseResult implements Parcelable {
    public static final Creator<ManMoneyBuiedData> CREATOR = new Creator<ManMoneyBuiedData>() {
        @Override
        public ManMoneyBuiedData createFromParcel(Parcel in) {
            return new ManMoneyBuiedData(in);
        }

        @Override
        public ManMoneyBuiedData[] newArray(int size) {
            return new ManMoneyBuiedData[size];
        }
    };
    private String name;//理财产品名字
    private double amountProfit;//预计预期收益
    private double amountBuied;//购买金额
    private String timeBuied;//购买时间
    private String timeBalance;//理财到期时间

    public ManMoneyBuiedData() {
    }

    /**
     * super(in) must consume the parent's fields before this class reads its own, because
     * writeToParcel writes the parent's part first.
     */
    protected ManMoneyBuiedData(Parcel in) {
        super(in);
        name = in.readString();
        amountProfit = in.readDouble();
        amountBuied = in.readDouble();
        timeBuied = in.readString();
        timeBalance = in.readString();
    }

    /**
     * Sets no ResponseResult fields; they keep whatever the parent's no-argument constructor,
     * called implicitly here, leaves them as.
     */
    public ManMoneyBuiedData(String name, double amountProfit, double amountBuied, String timeBuied, String timeBalance) {
        this.name = name;
        this.amountProfit = amountProfit;
        this.amountBuied = amountBuied;
        this.timeBuied = timeBuied;
        this.timeBalance = timeBalance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmountProfit() {
        return amountProfit;
    }

    public void setAmountProfit(double amountProfit) {
        this.amountProfit = amountProfit;
    }

    public double getAmountBuied() {
        return amountBuied;
    }

    public void setAmountBuied(double amountBuied) {
        this.amountBuied = amountBuied;
    }

    public String getTimeBuied() {
        return timeBuied;
    }

    public void setTimeBuied(String timeBuied) {
        this.timeBuied = timeBuied;
    }

    public String getTimeBalance() {
        return timeBalance;
    }

    public void setTimeBalance(String timeBalance) {
        this.timeBalance = timeBalance;
    }

    @Override
    public String toString() {
        return "ManMoneyBuiedData{" +
                "name='" + name + '\'' +
                ", amountProfit=" + amountProfit +
                ", amountBuied=" + amountBuied +
                ", timeBuied='" + timeBuied + '\'' +
                ", timeBalance='" + timeBalance + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeDouble(this.amountProfit);
        dest.writeDouble(this.amountBuied);
        dest.writeString(this.timeBuied);
        dest.writeString(this.timeBalance);
    }
}
