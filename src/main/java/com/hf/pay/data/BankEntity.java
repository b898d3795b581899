/*
 * Pairs a bank head-office name with its number and makes the pair Parcelable. The two strings are
 * written name first, then number, and the private Parcel constructor reads them back in that
 * order.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BankEntity implements Parcelable {

  private String bankHeadOfficeName;
  private String bankHeadOfficeNum;

  public static final Parcelable.Creator<BankEntity> CREATOR = new Parcelable.Creator<BankEntity>() {

    @Override
    public BankEntity createFromParcel(Parcel in) {
      return new BankEntity(in);
    }

    @Override
    public BankEntity[] newArray(int size) {
      return new BankEntity[size];
    }
  };


  @Override
  public int describeContents() {
    return 0;
  }

  public String getBankHeadOfficeName() {
    return bankHeadOfficeName;
  }

  public String getBankHeadOfficeNum() {
    return bankHeadOfficeNum;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.bankHeadOfficeName);
    dest.writeString(this.bankHeadOfficeNum);
  }


  /**
   * Private, so only CREATOR builds instances from a Parcel; other code uses the public no-arg
   * constructor and the setters.
   */
  private BankEntity(Parcel parcel) {
    this.bankHeadOfficeName = parcel.readString();
    this.bankHeadOfficeNum = parcel.readString();
  }

  public BankEntity() {
  }

  public void setBankHeadOfficeName(String bankHeadOfficeName) {
    this.bankHeadOfficeName = bankHeadOfficeName;
  }

  public void setBankHeadOfficeNum(String bankHeadOfficeNum) {
    this.bankHeadOfficeNum = bankHeadOfficeNum;
  }

  @Override
  public String toString() {
    // Either value may be null and then prints as 'null'.
    return "BankEntity{" + "bankHeadOfficeName='" + bankHeadOfficeName + '\'' + ", bankHeadOfficeNum='" + bankHeadOfficeNum + '\'' + '}';
  }
}
