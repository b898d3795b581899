/*
 * Collects what a card swipe on the reader returns, including track, PIN, IC field-55 and expiry
 * data, card type and number, all as Strings set through plain setters. It implements Parcelable.
 * writeToParcel writes snNum through cardexpiryDate in a fixed order, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in that order. toString reports every
 * field for inspection.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 刷卡器刷卡返回信息
 */

public class CardReadData implements Parcelable{
    private String snNum;//SN码
    private String trackData;//磁道信息
    private String passinfo;//密码信息
    private String ic55Data;//IC卡的 55域数据（IC卡）
    private String random;//随机数
    /**
     * The amount is kept as text as received; no numeric conversion or rounding happens in this
     * class.
     */
    private String tradeMoney;//交易金额
    private String cardSerial;//IC卡序列号（IC卡）
    private String cardexpiryDate;//IC卡有效期（IC卡）
    private String CardType;//卡片类型
    private String CardNo;//卡号

    /**
     * Leaves every field null until the setters are called.
     */
    public CardReadData() {
    }

    /**
     * Reads the eight values in the order writeToParcel writes them. The two methods must change
     * together, or values land in the wrong fields. It is protected, so a subclass can chain to
     * it.
     */
    protected CardReadData(Parcel in) {
        snNum = in.readString();
        trackData = in.readString();
        passinfo = in.readString();
        ic55Data = in.readString();
        random = in.readString();
        tradeMoney = in.readString();
        cardSerial = in.readString();
        cardexpiryDate = in.readString();
    }


    public String getCardNo() {
        return CardNo;
    }

    public String getCardSerial() {
        return cardSerial;
    }

    public String getCardType() {
        return CardType;
    }

    public String getCardexpiryDate() {
        return cardexpiryDate;
    }

    public String getIc55Data() {
        return ic55Data;
    }

    public String getPassinfo() {
        return passinfo;
    }

    public String getRandom() {
        return random;
    }

    public String getSnNum() {
        return snNum;
    }

    public String getTrackData() {
        return trackData;
    }

    public String getTradeMoney() {
        return tradeMoney;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public void setCardSerial(String cardSerial) {
        this.cardSerial = cardSerial;
    }

    public void setCardType(String cardType) {
        CardType = cardType;
    }

    public void setCardexpiryDate(String cardexpiryDate) {
        this.cardexpiryDate = cardexpiryDate;
    }

    public void setIc55Data(String ic55Data) {
        this.ic55Data = ic55Data;
    }

    public void setPassinfo(String passinfo) {
        this.passinfo = passinfo;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public void setSnNum(String snNum) {
        this.snNum = snNum;
    }

    public void setTrackData(String trackData) {
        this.trackData = trackData;
    }

    public void setTradeMoney(String tradeMoney) {
        this.tradeMoney = tradeMoney;
    }

    /**
     * Prints all ten fields, each wrapped in single quotes, so an unset one shows as 'null'.
     */
    @Override
    public String toString() {
        return "CardReadData{" +
                "snNum='" + snNum + '\'' +
                ", trackData='" + trackData + '\'' +
                ", passinfo='" + passinfo + '\'' +
                ", ic55Data='" + ic55Data + '\'' +
                ", random='" + random + '\'' +
                ", tradeMoney='" + tradeMoney + '\'' +
                ", cardSerial='" + cardSerial + '\'' +
                ", cardexpiryDate='" + cardexpiryDate + '\'' +
                ", CardType='" + CardType + '\'' +
                ", CardNo='" + CardNo + '\'' +
                '}';
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling, and it routes to the
     * protected Parcel constructor.
     */
    public static final Creator<CardReadData> CREATOR = new Creator<CardReadData>() {
        @Override
        public CardReadData createFromParcel(Parcel in) {
            return new CardReadData(in);
        }

        @Override
        public CardReadData[] newArray(int size) {
            return new CardReadData[size];
        }
    };

    /**
     * Returns 0 because only Strings are parcelled and none is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is unused; each value goes through writeString, which accepts null and
     * restores it as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(snNum);
        dest.writeString(trackData);
        dest.writeString(passinfo);
        dest.writeString(ic55Data);
        dest.writeString(random);
        dest.writeString(tradeMoney);
        dest.writeString(cardSerial);
        dest.writeString(cardexpiryDate);
    }
}
