/*
 * Gathers twenty string values from a card read so they can travel between components as one
 * Parcelable. These include device identifiers, key serial, track ciphertext and lengths, card
 * number forms, expiry, holder name, MAC, IC data and PIN-related values. There is no superclass
 * state: writeToParcel writes the fields in declaration order and the private Parcel constructor
 * reads them back in that same order, which is the only link between the two. Every field, the
 * track lengths included, is a String, so no numeric conversion or validation happens here.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioCardReaderData implements Parcelable {
  private String deviceName;//设备码
  private String deviceOS;//终端型号
  private String formatID;//加密格式
  private String ksn;//ksn
  /**
   * The length is kept as text, not an int, so any arithmetic on it needs parsing by the caller; a
   * null here survives parcelling as null.
   */
  private String track1Length;//1磁独密文长度
  private String track2Length;//2磁独密文长度
  private String track3Length;//3磁独密文长度
  private String encTracks;//磁道密文
  private String randomNumber;//交易随机数
  /**
   * Kept separate from pan; both are parcelled, with maskedPAN immediately before pan, so swapping
   * the two reads would swap the values.
   */
  private String maskedPAN;
  private String pan;//加密卡号
  private String expiryDate;//卡有效期
  private String cardHolderName;//持有卡姓名
  private String mac;//MAC值
  private String cardType;//识别结果
  private String cardSeriNo;//卡片序列号
  /**
   * Several parts are joined in this one String; this class never splits or checks that
   * composition.
   */
  private String ic55Data;//批次号+卡序列号+交易金额+交易随机数+pinblock
  private String passwordRandom;//密码随机数+pinblock/pin
  /**
   * Stored and parcelled like any other field, so the value set here is written into every Parcel
   * this object is put into.
   */
  private String passInfo;//刷卡器输入的进行3des运算的密码明文
  private String threeencTracks;//3des运算后密码明文

  /**
   * Android calls createFromParcel to rebuild one instance and newArray to allocate typed arrays
   * of empty slots; for example, newArray(3) gives three nulls.
   */
  public static final Parcelable.Creator<AudioCardReaderData> CREATOR = new Parcelable.Creator<AudioCardReaderData>() {
    @Override
    public AudioCardReaderData createFromParcel(Parcel source) {
      return new AudioCardReaderData(source);
    }

    @Override
    public AudioCardReaderData[] newArray(int size) {
      return new AudioCardReaderData[size];
    }
  };

  /**
   * Starts with all twenty fields null; the producer fills them through the setters.
   */
  public AudioCardReaderData() {
  }

  /**
   * Reads twenty strings in the exact sequence writeToParcel writes. Adding a field means adding
   * it at the same position in both methods, otherwise every value after it lands in the wrong
   * field.
   */
  private AudioCardReaderData(Parcel in) {
    this.deviceName = in.readString();
    this.deviceOS = in.readString();
    this.formatID = in.readString();
    this.ksn = in.readString();
    this.track1Length = in.readString();
    this.track2Length = in.readString();
    this.track3Length = in.readString();
    this.encTracks = in.readString();
    this.randomNumber = in.readString();
    this.maskedPAN = in.readString();
    this.pan = in.readString();
    this.expiryDate = in.readString();
    this.cardHolderName = in.readString();
    this.mac = in.readString();
    this.cardType = in.readString();
    this.cardSeriNo = in.readString();
    this.ic55Data = in.readString();
    this.passwordRandom = in.readString();
    this.passInfo = in.readString();
    this.threeencTracks = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes in declaration order and ignores flags, since every field is a String with no nested
   * Parcelable.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.deviceName);
    dest.writeString(this.deviceOS);
    dest.writeString(this.formatID);
    dest.writeString(this.ksn);
    dest.writeString(this.track1Length);
    dest.writeString(this.track2Length);
    dest.writeString(this.track3Length);
    dest.writeString(this.encTracks);
    dest.writeString(this.randomNumber);
    dest.writeString(this.maskedPAN);
    dest.writeString(this.pan);
    dest.writeString(this.expiryDate);
    dest.writeString(this.cardHolderName);
    dest.writeString(this.mac);
    dest.writeString(this.cardType);
    dest.writeString(this.cardSeriNo);
    dest.writeString(this.ic55Data);
    dest.writeString(this.passwordRandom);
    dest.writeString(this.passInfo);
    dest.writeString(this.threeencTracks);
  }

  /**
   * The accessors do no trimming or conversion; a value set here is returned and parcelled
   * unchanged.
   */
  public String getCardHolderName() {
    return cardHolderName;
  }

  public String getCardSeriNo() {
    return cardSeriNo;
  }

  public String getCardType() {
    return cardType;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public String getDeviceOS() {
    return deviceOS;
  }

  public String getEncTracks() {
    return encTracks;
  }

  public String getExpiryDate() {
    return expiryDate;
  }

  public String getFormatID() {
    return formatID;
  }

  public String getIc55Data() {
    return ic55Data;
  }

  public String getKsn() {
    return ksn;
  }

  public String getMac() {
    return mac;
  }

  public String getMaskedPAN() {
    return maskedPAN;
  }

  public String getPan() {
    return pan;
  }

  public String getPassInfo() {
    return passInfo;
  }

  public String getPasswordRandom() {
    return passwordRandom;
  }

  public String getRandomNumber() {
    return randomNumber;
  }

  public String getThreeencTracks() {
    return threeencTracks;
  }

  public String getTrack1Length() {
    return track1Length;
  }

  public String getTrack2Length() {
    return track2Length;
  }

  public String getTrack3Length() {
    return track3Length;
  }

  public void setCardHolderName(String cardHolderName) {
    this.cardHolderName = cardHolderName;
  }

  public void setCardSeriNo(String cardSeriNo) {
    this.cardSeriNo = cardSeriNo;
  }

  public void setCardType(String cardType) {
    this.cardType = cardType;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public void setDeviceOS(String deviceOS) {
    this.deviceOS = deviceOS;
  }

  public void setEncTracks(String encTracks) {
    this.encTracks = encTracks;
  }

  public void setExpiryDate(String expiryDate) {
    this.expiryDate = expiryDate;
  }

  public void setFormatID(String formatID) {
    this.formatID = formatID;
  }

  public void setIc55Data(String ic55Data) {
    this.ic55Data = ic55Data;
  }

  public void setKsn(String ksn) {
    this.ksn = ksn;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setMaskedPAN(String maskedPAN) {
    this.maskedPAN = maskedPAN;
  }

  public void setPan(String pan) {
    this.pan = pan;
  }

  public void setPassInfo(String passInfo) {
    this.passInfo = passInfo;
  }

  public void setPasswordRandom(String passwordRandom) {
    this.passwordRandom = passwordRandom;
  }

  public void setRandomNumber(String randomNumber) {
    this.randomNumber = randomNumber;
  }

  public void setThreeencTracks(String threeencTracks) {
    this.threeencTracks = threeencTracks;
  }

  public void setTrack1Length(String track1Length) {
    this.track1Length = track1Length;
  }

  public void setTrack2Length(String track2Length) {
    this.track2Length = track2Length;
  }

  public void setTrack3Length(String track3Length) {
    this.track3Length = track3Length;
  }

  /**
   * Concatenates all twenty fields into one line, with each value wrapped in single quotes. A null
   * field prints as 'null', so an empty string and null can be told apart.
   */
  @Override
  public String toString() {
    return "AudioCardReaderData{" +
        "deviceName='" + deviceName + '\'' +
        ", deviceOS='" + deviceOS + '\'' +
        ", formatID='" + formatID + '\'' +
        ", ksn='" + ksn + '\'' +
        ", track1Length='" + track1Length + '\'' +
        ", track2Length='" + track2Length + '\'' +
        ", track3Length='" + track3Length + '\'' +
        ", encTracks='" + encTracks + '\'' +
        ", randomNumber='" + randomNumber + '\'' +
        ", maskedPAN='" + maskedPAN + '\'' +
        ", pan='" + pan + '\'' +
        ", expiryDate='" + expiryDate + '\'' +
        ", cardHolderName='" + cardHolderName + '\'' +
        ", mac='" + mac + '\'' +
        ", cardType='" + cardType + '\'' +
        ", cardSeriNo='" + cardSeriNo + '\'' +
        ", ic55Data='" + ic55Data + '\'' +
        ", passwordRandom='" + passwordRandom + '\'' +
        ", passInfo='" + passInfo + '\'' +
        ", threeencTracks='" + threeencTracks + '\'' +
        '}';
  }
}
