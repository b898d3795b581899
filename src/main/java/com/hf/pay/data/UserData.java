/*
 * Holds nine user and terminal values, eight strings and the int saruId, on top of ResponseResult,
 * and parcels them. The Parcel constructor and writeToParcel walk the fields in the same order,
 * with saruId as the only readInt/writeInt. Moving saruId in one list but not the other would
 * misread every later string.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserData extends ResponseResult implements Parcelable {

	private String lordnum;
	private String RenMark;	//商户名称
	/**
	 * Defaults to 0 when never set and, unlike the string fields, cannot be null.
	 */
	private int saruId;
	private String key62;
	private String zmk;
	private String saruNum;	//终端签到号
	private String sn;	//扫呗SN
	private String iinvnum;	//商户号
	private String termNum;	//终端号

	public UserData() {
		super();
	}

	/**
	 * Parent data first, then the fields in declaration order, matching writeToParcel.
	 */
	protected UserData(Parcel in) {
		super(in);
		lordnum = in.readString();
		RenMark = in.readString();
		saruId = in.readInt();
		key62 = in.readString();
		zmk = in.readString();
		saruNum = in.readString();
		sn = in.readString();
		iinvnum = in.readString();
		termNum = in.readString();
	}

	public static final Creator<UserData> CREATOR = new Creator<UserData>() {
		@Override
		public UserData createFromParcel(Parcel in) {
			return new UserData(in);
		}

		@Override
		public UserData[] newArray(int size) {
			return new UserData[size];
		}
	};

	public String getIinvnum() {
		return iinvnum;
	}

	public String getKey62() {
		return key62;
	}

	public String getLordnum() {
		return lordnum;
	}

	public String getRenMark() {
		return RenMark;
	}

	public int getSaruId() {
		return saruId;
	}

	public String getSaruNum() {
		return saruNum;
	}

	public String getSn() {
		return sn;
	}

	public String getTermNum() {
		return termNum;
	}

	public String getZmk() {
		return zmk;
	}

	public void setIinvnum(String iinvnum) {
		this.iinvnum = iinvnum;
	}

	public void setKey62(String key62) {
		this.key62 = key62;
	}

	public void setLordnum(String lordnum) {
		this.lordnum = lordnum;
	}

	public void setRenMark(String renMark) {
		RenMark = renMark;
	}

	public void setSaruId(int saruId) {
		this.saruId = saruId;
	}

	public void setSaruNum(String saruNum) {
		this.saruNum = saruNum;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setTermNum(String termNum) {
		this.termNum = termNum;
	}

	public void setZmk(String zmk) {
		this.zmk = zmk;
	}

	/**
	 * Prints all nine fields, including key62 and zmk; RenMark and saruId are not wrapped in
	 * quotes, unlike the others.
	 */
	@Override
	public String toString() {
		return "UserData{" +
				"lordnum='" + lordnum + '\'' +
				", RenMark=" + this.RenMark +
				", saruId=" + this.saruId +
				", key62='" + key62 + '\'' +
				", zmk='" + zmk + '\'' +
				", saruNum='" + saruNum + '\'' +
				", sn='" + sn + '\'' +
				", iinvnum='" + iinvnum + '\'' +
				", termNum='" + termNum + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(lordnum);
		dest.writeString(RenMark);
		dest.writeInt(saruId);
		dest.writeString(key62);
		dest.writeString(zmk);
		dest.writeString(saruNum);
		dest.writeString(sn);
		dest.writeString(iinvnum);
		dest.writeString(termNum);
	}
}
