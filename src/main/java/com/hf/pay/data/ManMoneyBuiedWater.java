/*
 * Holds one investment record for display and passes it between components as a Parcelable;
 * amounts, dates, product details and settlement status are all strings. The Parcel constructor
 * and writeToParcel both use the order balDate2, inv_money, invDate2, pro_money, setleteSatus,
 * saruBelonggroup, pro_fun_money, inv_income, pro_desc, pro_name, which differs from the
 * declaration order. Because values stay as strings, text such as "50000" or "0.05" is passed on
 * as received, with no parsing in this class.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 投资查询(展示产品)
 */
public class ManMoneyBuiedWater implements Parcelable {
    public static final Creator<ManMoneyBuiedWater> CREATOR = new Creator<ManMoneyBuiedWater>() {
        @Override
        public ManMoneyBuiedWater createFromParcel(Parcel in) {
            return new ManMoneyBuiedWater(in);
        }

        @Override
        public ManMoneyBuiedWater[] newArray(int size) {
            return new ManMoneyBuiedWater[size];
        }
    };
    private String inv_income;//Y 收益//"150"
    private String inv_money;//Y 投资金额//"50000"
    private String balDate2;//Y 购买时间()//"2016-08-11 15:05:30"
    private String pro_desc;//S 投资产品描述
    private String saruBelonggroup;//S 所属投资商会//"00000000000"
    private String pro_money;//Y 产品金额 // "100"
    private String pro_name;//S 产品名称 //"6期"
    private String setleteSatus;//S 结算状态
    private String pro_fun_money;//Y 产品风险金 // "0.05"
    private String invDate2;//Y 开户时间  //"2016-07-10 00:00:00"

    public ManMoneyBuiedWater() {
    }

    /**
     * Reads ten strings in the order writeToParcel writes them; a new field has to be added at the
     * same position on both sides.
     */
    protected ManMoneyBuiedWater(Parcel in) {
        balDate2 = in.readString();
        inv_money = in.readString();
        invDate2 = in.readString();
        pro_money = in.readString();
        setleteSatus = in.readString();
        saruBelonggroup = in.readString();
        pro_fun_money = in.readString();
        inv_income = in.readString();
        pro_desc = in.readString();
        pro_name = in.readString();
    }

    public String getBalDate2() {
        return balDate2;

    }

    public void setBalDate2(String balDate2) {
        this.balDate2 = balDate2;
    }

    public String getInv_money() {
        return inv_money;
    }

    public void setInv_money(String inv_money) {
        this.inv_money = inv_money;
    }

    public String getInvDate2() {
        return invDate2;
    }

    public void setInvDate2(String invDate2) {
        this.invDate2 = invDate2;
    }

    public String getPro_money() {
        return pro_money;
    }

    public void setPro_money(String pro_money) {
        this.pro_money = pro_money;
    }

    public String getSetleteSatus() {
        return setleteSatus;
    }

    public void setSetleteSatus(String setleteSatus) {
        this.setleteSatus = setleteSatus;
    }

    public String getSaruBelonggroup() {
        return saruBelonggroup;
    }

    public void setSaruBelonggroup(String saruBelonggroup) {
        this.saruBelonggroup = saruBelonggroup;
    }

    public String getPro_fun_money() {
        return pro_fun_money;
    }

    public void setPro_fun_money(String pro_fun_money) {
        this.pro_fun_money = pro_fun_money;
    }

    public String getInv_income() {
        return inv_income;
    }

    public void setInv_income(String inv_income) {
        this.inv_income = inv_income;
    }

    public String getPro_desc() {
        return pro_desc;
    }

    public void setPro_desc(String pro_desc) {
        this.pro_desc = pro_desc;
    }

    public String getPro_name() {
        return pro_name;
    }

    public void setPro_name(String pro_name) {
        this.pro_name = pro_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(balDate2);
        dest.writeString(inv_money);
        dest.writeString(invDate2);
        dest.writeString(pro_money);
        dest.writeString(setleteSatus);
        dest.writeString(saruBelonggroup);
        dest.writeString(pro_fun_money);
        dest.writeString(inv_income);
        dest.writeString(pro_desc);
        dest.writeString(pro_name);
    }

}
