/*
 * Holds one saved bank card entry as five strings and makes it parcelable. writeToParcel writes
 * englishName, cardNum, bankPicSrc, bankName and creditName in that order, and the Parcel
 * constructor reads them back in the same order. Since every slot is a string, swapping two of
 * them raises no error and moves values into the wrong fields.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedBanksData implements Parcelable {
    private String englishName;
    private String cardNum;
    private String bankPicSrc;
    private String bankName;
    private String creditName;

    /**
     * All five strings start null.
     */
    public SavedBanksData() {

    }

    protected SavedBanksData(Parcel in) {
        englishName = in.readString();
        cardNum = in.readString();
        bankPicSrc = in.readString();
        bankName = in.readString();
        creditName = in.readString();
    }

    /**
     * Android finds this by the name CREATOR when unparcelling, so it must stay a public static
     * field with that exact name.
     */
    public static final Creator<SavedBanksData> CREATOR = new Creator<SavedBanksData>() {
        @Override
        public SavedBanksData createFromParcel(Parcel in) {
            return new SavedBanksData(in);
        }

        @Override
        public SavedBanksData[] newArray(int size) {
            return new SavedBanksData[size];
        }
    };

    public String getBankName() {
        return bankName;
    }

    public String getBankPicSrc() {
        return bankPicSrc;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getCreditName() {
        return creditName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankPicSrc(String bankPicSrc) {
        this.bankPicSrc = bankPicSrc;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setCreditName(String creditName) {
        this.creditName = creditName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    @Override
    public int describeContents() {
        // Zero, because none of the five fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(englishName);
        dest.writeString(cardNum);
        dest.writeString(bankPicSrc);
        dest.writeString(bankName);
        dest.writeString(creditName);
    }

    @Override
    public String toString() {
        return "SavedBanksData{" +
                "englishName='" + englishName + '\'' +
                ", cardNum='" + cardNum + '\'' +
                ", bankPicSrc='" + bankPicSrc + '\'' +
                ", bankName='" + bankName + '\'' +
                ", creditName='" + creditName + '\'' +
                '}';
    }
}
