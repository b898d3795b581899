/*
 * Carries a bank branch's name and code alongside the response status fields inherited from
 * ResponseResult, and makes it parcelable. It does not call the parent's Parcel constructor or
 * writeToParcel. It writes its own two Strings first and then the inherited resultCode, message,
 * cankaohao and error, and its private constructor reads them back in that same order.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BranchData extends ResponseResult implements Parcelable {
    private String bankBranchName;//支行名称
    private String bankBranchNum;//支行代码
    public BranchData() {
    }

    public String getBankBranchName() {
        return bankBranchName;
    }

    public String getBankBranchNum() {
        return bankBranchNum;
    }

    public void setBankBranchName(String bankBranchName) {
        this.bankBranchName = bankBranchName;
    }

    public void setBankBranchNum(String bankBranchNum) {
        this.bankBranchNum = bankBranchNum;
    }

    @Override
    public String toString() {
        return "BranchData{" +
                "bankBranchName='" + bankBranchName + '\'' +
                ", bankBranchNum='" + bankBranchNum + '\'' +
                '}';
    }

    private BranchData(Parcel in) {
        bankBranchName = in.readString();
        bankBranchNum = in.readString();
        // writeValue stores a type tag before the value, so readValue returns a boxed Integer for
        // the cast. Changing only one side to writeInt or readInt would misread every field after
        // it.
        resultCode = (Integer) in.readValue(Integer.class.getClassLoader());
        message = in.readString();
        cankaohao = in.readString();
        error = in.readString();
    }


    public static final Creator<BranchData> CREATOR = new Creator<BranchData>() {

        @Override
        public BranchData createFromParcel(Parcel in) {
            return new BranchData(in);
        }

        @Override
        public BranchData[] newArray(int size) {
            return new BranchData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankBranchName);
        dest.writeString(bankBranchNum);
        dest.writeValue(resultCode);
        dest.writeString(message);
        dest.writeString(cankaohao);
        dest.writeString(error);
    }
}
