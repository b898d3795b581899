/*
 * Describes one product entry in eleven fields and makes it parcelable. writeToParcel writes
 * string, int, string, string, int, string, double, int, string, string, string. The Parcel
 * constructor reads exactly that sequence, so a misordered change shifts every later value. The
 * types are mixed: pro_money, butRatio and sracMoney are strings, ann_rate is a double and
 * min_inv_money is an int. Any arithmetic on the string fields needs parsing by the caller.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductData implements Parcelable {

    private String balDate2;
    private int pro_id;
    private String pro_money;
    private String butRatio;
    private int pro_duration;
    private String saruBelonggroup;
    private double ann_rate;
    private int min_inv_money;
    private String sracMoney;
    private String pro_desc;
    private String pro_name;

    /**
     * Leaves the int fields and ann_rate at 0 and every string null.
     */
    public ProductData() {

    }

    /**
     * Each read mirrors the write at the same position in writeToParcel. For example, the third
     * read is readString because pro_money was written third with writeString.
     */
    protected ProductData(Parcel in) {
        balDate2 = in.readString();
        pro_id = in.readInt();
        pro_money = in.readString();
        butRatio = in.readString();
        pro_duration = in.readInt();
        saruBelonggroup = in.readString();
        ann_rate = in.readDouble();
        min_inv_money = in.readInt();
        sracMoney = in.readString();
        pro_desc = in.readString();
        pro_name = in.readString();
    }

    /**
     * Android finds this by the exact name CREATOR, so it must stay public, static and unrenamed.
     */
    public static final Creator<ProductData> CREATOR = new Creator<ProductData>() {
        @Override
        public ProductData createFromParcel(Parcel in) {
            return new ProductData(in);
        }

        @Override
        public ProductData[] newArray(int size) {
            return new ProductData[size];
        }
    };

    public double getAnn_rate() {
        return ann_rate;
    }

    public String getBalDate2() {
        return balDate2;
    }

    public String getButRatio() {
        return butRatio;
    }

    public int getMin_inv_money() {
        return min_inv_money;
    }

    public String getPro_desc() {
        return pro_desc;
    }

    public int getPro_duration() {
        return pro_duration;
    }

    public int getPro_id() {
        return pro_id;
    }

    public String getPro_money() {
        return pro_money;
    }

    public String getPro_name() {
        return pro_name;
    }

    public String getSaruBelonggroup() {
        return saruBelonggroup;
    }

    public String getSracMoney() {
        return sracMoney;
    }

    public void setAnn_rate(double ann_rate) {
        this.ann_rate = ann_rate;
    }

    public void setBalDate2(String balDate2) {
        this.balDate2 = balDate2;
    }

    public void setButRatio(String butRatio) {
        this.butRatio = butRatio;
    }

    public void setMin_inv_money(int min_inv_money) {
        this.min_inv_money = min_inv_money;
    }

    public void setPro_desc(String pro_desc) {
        this.pro_desc = pro_desc;
    }

    public void setPro_duration(int pro_duration) {
        this.pro_duration = pro_duration;
    }

    public void setPro_id(int pro_id) {
        this.pro_id = pro_id;
    }

    public void setPro_money(String pro_money) {
        this.pro_money = pro_money;
    }

    public void setPro_name(String pro_name) {
        this.pro_name = pro_name;
    }

    public void setSaruBelonggroup(String saruBelonggroup) {
        this.saruBelonggroup = saruBelonggroup;
    }

    public void setSracMoney(String sracMoney) {
        this.sracMoney = sracMoney;
    }

    @Override
    public int describeContents() {
        // Zero, because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // balDate2 is written first here, so it must also be the first value the Parcel
        // constructor reads.
        dest.writeString(balDate2);
        dest.writeInt(pro_id);
        dest.writeString(pro_money);
        dest.writeString(butRatio);
        dest.writeInt(pro_duration);
        dest.writeString(saruBelonggroup);
        dest.writeDouble(ann_rate);
        dest.writeInt(min_inv_money);
        dest.writeString(sracMoney);
        dest.writeString(pro_desc);
        dest.writeString(pro_name);
    }
}
