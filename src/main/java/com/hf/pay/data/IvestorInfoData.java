/*
 * Holds a set of investor account figures as strings and moves them between Android components as
 * a Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which reads the five
 * strings in the same order writeToParcel writes them; describeContents reports no special
 * contents.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class IvestorInfoData implements Parcelable {
    /**
     * The platform uses this to unmarshal instances; newArray only allocates an array of nulls of
     * the given size.
     */
    public static final Creator<IvestorInfoData> CREATOR = new Creator<IvestorInfoData>() {
        @Override
        public IvestorInfoData createFromParcel(Parcel in) {
            return new IvestorInfoData(in);
        }

        @Override
        public IvestorInfoData[] newArray(int size) {
            return new IvestorInfoData[size];
        }
    };
    private String investedMoney;//Y 20000.00 已投资总金额
    private String saruBelonggroup;//S 00000000000 member 所属投资商会
    private String investingMoney;//Y 40000.00  可投金额
    private String investingProfit;//Y 54232.00供 年化收益
    private String investedProfit;//Y 234000.32  投资总收益

    public IvestorInfoData() {
    }

    /**
     * Reads the fields in exactly the order of writeToParcel; reordering either side shifts every
     * value into the wrong field.
     */
    protected IvestorInfoData(Parcel in) {
        investedMoney = in.readString();
        saruBelonggroup = in.readString();
        investingMoney = in.readString();
        investingProfit = in.readString();
        investedProfit = in.readString();
    }

    public String getInvestedMoney() {
        return investedMoney;
    }

    public void setInvestedMoney(String investedMoney) {
        this.investedMoney = investedMoney;
    }

    public String getSaruBelonggroup() {
        return saruBelonggroup;
    }

    public void setSaruBelonggroup(String saruBelonggroup) {
        this.saruBelonggroup = saruBelonggroup;
    }

    public String getInvestingMoney() {
        return investingMoney;
    }

    public void setInvestingMoney(String investingMoney) {
        this.investingMoney = investingMoney;
    }

    public String getInvestingProfit() {
        return investingProfit;
    }

    public void setInvestingProfit(String investingProfit) {
        this.investingProfit = investingProfit;
    }

    public String getInvestedProfit() {
        return investedProfit;
    }

    public void setInvestedProfit(String investedProfit) {
        this.investedProfit = investedProfit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(investedMoney);
        dest.writeString(saruBelonggroup);
        dest.writeString(investingMoney);
        dest.writeString(investingProfit);
        dest.writeString(investedProfit);
    }
}
