/*
 * Adds one expected-profit amount, for an investment query, to the ResponseResult status fields.
 * writeToParcel calls the parent's version first and appends the double. The Parcel constructor
 * mirrors this with super(in) and then readDouble, so both sides stay aligned.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 根据投资金额查询预期收益数据
 */

public class ExpectProfitData extends ResponseResult {
    /**
     * This is a primitive double, so it is 0.0 until set and never null, and a decimal amount such
     * as 0.1 is stored only approximately.
     */
    private double investPreProfit;//预期收益金额

    public ExpectProfitData() {
    }

    protected ExpectProfitData(Parcel in) {
        super(in);
        investPreProfit = in.readDouble();
    }

    public static final Parcelable.Creator<ExpectProfitData> CREATOR = new Parcelable.Creator<ExpectProfitData>() {
        @Override
        public ExpectProfitData createFromParcel(Parcel in) {
            return new ExpectProfitData(in);
        }

        @Override
        public ExpectProfitData[] newArray(int size) {
            return new ExpectProfitData[size];
        }
    };

    public double getInvestPreProfit() {
        return investPreProfit;
    }

    public void setInvestPreProfit(double investPreProfit) {
        this.investPreProfit = investPreProfit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent's fields, matching the readDouble that follows super(in) in the
        // constructor.
        dest.writeDouble(investPreProfit);
    }
}
