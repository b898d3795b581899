/*
 * Holds a code, province and city as three nullable strings and passes them between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order (code, province, city), because a Parcel is read back by position.
 * CREATOR is the hook Android uses to rebuild instances.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AddrEntity implements Parcelable {

  private String  code;
  private String  province;
  private String  city;

  public static final Parcelable.Creator<AddrEntity> CREATOR = new Parcelable.Creator<AddrEntity>() {
    @Override
    public AddrEntity createFromParcel(Parcel source) {
      return new AddrEntity(source);
    }

    @Override
    public AddrEntity[] newArray(int size) {
      return new AddrEntity[size];
    }
  };
  /**
   * Reads in exactly the order writeToParcel writes; swapping two reads would silently put the
   * province value into city.
   */
  private AddrEntity(Parcel parcel) {
      this.code = parcel.readString();
      this.province = parcel.readString();
      this.city = parcel.readString();
  }


  public AddrEntity() {

  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.code);
    dest.writeString(this.province);
    dest.writeString(this.city);
  }
  public String getCity() {
    return city;
  }

  public String getCode() {
    return code;
  }

  public String getProvince() {
    return province;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setProvince(String province) {
    this.province = province;
  }

  @Override
  public String toString() {
    return "AddrEntity{" +
        "code='" + code + '\'' +
        ", province='" + province + '\'' +
        ", city='" + city + '\'' +
        '}';
  }

}
