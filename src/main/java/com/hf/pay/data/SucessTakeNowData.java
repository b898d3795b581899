/*
 * Extends ResponseResult with eight string fields and adds its own parcelling on top of the base
 * class. The Parcel layout is the four ResponseResult values first, then saru_lruid through
 * reason. The Parcel constructor calls super(in) before its own reads, and writeToParcel calls
 * super.writeToParcel before its own writes, which keeps the two sides aligned. Its own CREATOR
 * means unparcelling through this class yields a SucessTakeNowData rather than a plain
 * ResponseResult.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SucessTakeNowData extends ResponseResult implements Parcelable {

    private String saru_lruid;
    private String bccon_ordernum;
    private String pan;
    private String cash_amount;
    private String cash_fee;
    private String create_time;
    private String cash_status;
    private String reason;

    /**
     * The implicit super() runs the ResponseResult field initialiser, so resultCode starts at 0
     * and the eight strings start null.
     */
    public SucessTakeNowData() {

    }

    protected SucessTakeNowData(Parcel in) {
        // Must come first: the base writeToParcel writes resultCode, message, cankaohao and error
        // ahead of this class's fields. Reading them later would misalign all eight strings.
        super(in);
        saru_lruid = in.readString();
        bccon_ordernum = in.readString();
        pan = in.readString();
        cash_amount = in.readString();
        cash_fee = in.readString();
        create_time = in.readString();
        cash_status = in.readString();
        reason = in.readString();
    }

    /**
     * Static fields are not overridden. Without this declaration, Android's reflective lookup of
     * CREATOR on this class would find the inherited ResponseResult one and build the base type.
     */
    public static final Creator<SucessTakeNowData> CREATOR = new Creator<SucessTakeNowData>() {
        @Override
        public SucessTakeNowData createFromParcel(Parcel in) {
            return new SucessTakeNowData(in);
        }

        @Override
        public SucessTakeNowData[] newArray(int size) {
            return new SucessTakeNowData[size];
        }
    };

    public String getBccon_ordernum() {
        return bccon_ordernum;
    }

    public String getCash_amount() {
        return cash_amount;
    }

    public String getCash_fee() {
        return cash_fee;
    }

    public String getCash_status() {
        return cash_status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getPan() {
        return pan;
    }

    public String getReason() {
        return reason;
    }

    public String getSaru_lruid() {
        return saru_lruid;
    }

    public void setBccon_ordernum(String bccon_ordernum) {
        this.bccon_ordernum = bccon_ordernum;
    }

    public void setCash_amount(String cash_amount) {
        this.cash_amount = cash_amount;
    }

    public void setCash_fee(String cash_fee) {
        this.cash_fee = cash_fee;
    }

    public void setCash_status(String cash_status) {
        this.cash_status = cash_status;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSaru_lruid(String saru_lruid) {
        this.saru_lruid = saru_lruid;
    }

    @Override
    public String toString() {
        return "SucessTakeNowData{" +
                "saru_lruid='" + saru_lruid + '\'' +
                ", bccon_ordernum='" + bccon_ordernum + '\'' +
                ", pan='" + pan + '\'' +
                ", cash_amount='" + cash_amount + '\'' +
                ", cash_fee='" + cash_fee + '\'' +
                ", create_time='" + create_time + '\'' +
                ", cash_status='" + cash_status + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero, because neither the base fields nor these strings include a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base values are written first to match the super(in) call at the start of the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(saru_lruid);
        dest.writeString(bccon_ordernum);
        dest.writeString(pan);
        dest.writeString(cash_amount);
        dest.writeString(cash_fee);
        dest.writeString(create_time);
        dest.writeString(cash_status);
        dest.writeString(reason);
    }
}
