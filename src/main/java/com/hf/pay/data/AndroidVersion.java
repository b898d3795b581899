/*
 * Holds build and version details for an app package on top of ResponseResult: build number,
 * version text, update time, remark, file size and a url. It is Parcelable so it can be handed
 * between components. The url starts as PhonePospApi.baseUrl2 plus a fixed apk path, but an
 * instance rebuilt from a Parcel takes whatever url was written. Parcel order is build, version,
 * updateTime, remark, url, fileSize, which differs from declaration order; only the write and read
 * sequences need to match.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.hf.pay.api.PhonePospApi;

public class AndroidVersion extends ResponseResult implements Parcelable {
  private int    build;
  private String version;
  private String updateTime;
  private String remark;
  private int    fileSize;
  /**
   * Evaluated when each object is created, so it uses baseUrl2 as it is at that moment; setUrl or
   * reading from a Parcel replaces it.
   */
  private String url = PhonePospApi.baseUrl2 + "/PhonePospInterface/Android/hand-brush.apk";

  public static final Parcelable.Creator<AndroidVersion> CREATOR = new Parcelable.Creator<AndroidVersion>() {
    @Override
    public AndroidVersion createFromParcel(Parcel source) {
      return new AndroidVersion(source);
    }

    @Override
    public AndroidVersion[] newArray(int size) {
      return new AndroidVersion[size];
    }
  };

  public AndroidVersion() {
    super();
  }


  protected AndroidVersion(Parcel in) {
    super(in);
    this.build = in.readInt();
    this.version = in.readString();
    this.updateTime = in.readString();
    this.remark = in.readString();
    this.url = in.readString();
    this.fileSize = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(this.build);
    dest.writeString(this.version);
    dest.writeString(this.updateTime);
    dest.writeString(this.remark);
    dest.writeString(this.url);
    dest.writeInt(this.fileSize);
  }

  public int getBuild() {
    return build;
  }

  public int getFileSize() {
    return fileSize;
  }

  public String getRemark() {
    return remark;
  }

  public String getUpdateTime() {
    return updateTime;
  }

  public String getUrl() {
    return url;
  }

  public String getVersion() {
    return version;
  }

  public void setBuild(int build) {
    this.build = build;
  }

  public void setFileSize(int fileSize) {
    this.fileSize = fileSize;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setUpdateTime(String updateTime) {
    this.updateTime = updateTime;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setVersion(String version) {
    this.version = version;
  }
}
