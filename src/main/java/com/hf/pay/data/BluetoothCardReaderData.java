/*
 * Holds one response from a Bluetooth card reader. It keeps the protocol header bytes, the
 * encrypted PSAM outputs, the values parsed out of the returned data and the IC card write-back
 * results, each behind a setter that only assigns. It implements Parcelable so it can pass between
 * Android components. writeToParcel emits every field in declaration order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 蓝牙读卡器返回数据
 */
public class BluetoothCardReaderData implements Parcelable{

    /***************************
     * 基本参数
     *****************************/
    private byte version;//协议版本号
    /**
     * This is a signed Java byte, like version, so a raw value of 0xF0 reads back as -16 unless
     * masked with & 0xFF.
     */
    private byte result;//返回结果
    /**
     * The raw returned data is kept as one String next to the parsed fields below; nothing in this
     * class derives one from the other.
     */
    private String RecvData;//返回数据
    private String CheckValue;//命令校验值

    /***************************
     * 加密后的数据
     *****************************/
    private String PSAMNo;//Psam卡号
    private String PSAMRandom;//随机数
    /**
     * This is kept exactly as set: the class neither encrypts nor decrypts it, so whatever the
     * caller stores here is what toString and the parcel carry.
     */
    private String PSAMPIN;//PIN密文
    private String PSAMMAC;//MAC密文
    private String PSAMTrack;//磁道密文
    private String ENCCardNo;//卡号密文

    /***************************
     * 返回数据中的解析数据
     *****************************/
    private String Vendor;//商户号
    private String TerID;//终端号
    private String CardNo;//磁卡卡号
    private String Track2;//二磁道数据
    private String Track3;//三磁道数据
    private String TerSerialNo;//终端序列号
    private String Pan;//返回的PAN
    private String Cmd;//返回数据中的命令字段
    private String TerVersion;//返回的终端版本信息
    private String Userinput;//用户输入的信息
    private String Cash;//输入金额
    /**
     * This is a plain String: the class does not split the TLV content into tags.
     */
    private String EmvDataInfo;//IC55域数据

    /**
     * This is held as the two-character code text rather than a number, so it is compared as a
     * String such as "01", not as 1.
     */
    private String CardType;//卡片类型 00-磁条卡/01-IC卡/02-双介质卡磁道数据
    private String CardSerial;//卡片序列号
    /**
     * The expiry is kept as text in whatever format the caller supplies; no date parsing happens
     * here.
     */
    private String cardexpiryDate;//卡片有效期
    private String CVM;//CVM

    /**
     * This is a primitive int, so it reads 0 until set, and an unset value cannot be told apart
     * from a stored result of 0.
     */
    private int resultIC;//IC卡回写结果
    /**
     * Because the length is a multiple of 5 and at most 20, the string holds zero to four 5-unit
     * script results; for example, a length of 10 means two.
     */
    private String resuiltScriptIC;//IC卡脚本结果 Len+脚本结果 ：当长度=0时，表示没有脚本执行。否则，长度必定为5的倍数。且最大长度为20。
    private String resultdata;//IC卡回写数据 TLV格式，包含TVR ，TSI 等参数。

    /**
     * Leaves every String field null and version, result and resultIC at 0; callers then fill the
     * object through the setters.
     */
    public BluetoothCardReaderData(){

    }

    public String getCVM() {
        return CVM;
    }

    public String getCardNo() {
        return CardNo;
    }

    public String getCardSerial() {
        return CardSerial;
    }

    public String getCardType() {
        return CardType;
    }

    public String getCardexpiryDate() {
        return cardexpiryDate;
    }

    public String getCash() {
        return Cash;
    }

    public String getCheckValue() {
        return CheckValue;
    }

    public String getCmd() {
        return Cmd;
    }

    public String getENCCardNo() {
        return ENCCardNo;
    }

    public String getEmvDataInfo() {
        return EmvDataInfo;
    }

    public String getPSAMMAC() {
        return PSAMMAC;
    }

    public String getPSAMNo() {
        return PSAMNo;
    }

    public String getPSAMPIN() {
        return PSAMPIN;
    }

    public String getPSAMRandom() {
        return PSAMRandom;
    }

    public String getPSAMTrack() {
        return PSAMTrack;
    }

    public String getPan() {
        return Pan;
    }

    public String getRecvData() {
        return RecvData;
    }

    public String getResuiltScriptIC() {
        return resuiltScriptIC;
    }

    /**
     * Returns the signed byte as stored; widening it to int keeps the sign, so 0xF0 becomes -16.
     */
    public byte getResult() {
        return result;
    }

    public int getResultIC() {
        return resultIC;
    }

    public String getResultdata() {
        return resultdata;
    }

    public String getTerID() {
        return TerID;
    }

    public String getTerSerialNo() {
        return TerSerialNo;
    }

    public String getTerVersion() {
        return TerVersion;
    }

    public String getTrack2() {
        return Track2;
    }

    public String getTrack3() {
        return Track3;
    }

    public String getUserinput() {
        return Userinput;
    }

    public String getVendor() {
        return Vendor;
    }

    public byte getVersion() {
        return version;
    }

    public void setCVM(String CVM) {
        this.CVM = CVM;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public void setCardSerial(String cardSerial) {
        CardSerial = cardSerial;
    }

    public void setCardType(String cardType) {
        CardType = cardType;
    }

    public void setCardexpiryDate(String cardexpiryDate) {
        this.cardexpiryDate = cardexpiryDate;
    }

    public void setCash(String cash) {
        Cash = cash;
    }

    public void setCheckValue(String checkValue) {
        CheckValue = checkValue;
    }

    public void setCmd(String cmd) {
        Cmd = cmd;
    }

    public void setENCCardNo(String ENCCardNo) {
        this.ENCCardNo = ENCCardNo;
    }

    public void setEmvDataInfo(String emvDataInfo) {
        EmvDataInfo = emvDataInfo;
    }

    public void setPSAMMAC(String PSAMMAC) {
        this.PSAMMAC = PSAMMAC;
    }

    public void setPSAMNo(String PSAMNo) {
        this.PSAMNo = PSAMNo;
    }

    public void setPSAMPIN(String PSAMPIN) {
        this.PSAMPIN = PSAMPIN;
    }

    public void setPSAMRandom(String PSAMRandom) {
        this.PSAMRandom = PSAMRandom;
    }

    public void setPSAMTrack(String PSAMTrack) {
        this.PSAMTrack = PSAMTrack;
    }

    public void setPan(String pan) {
        Pan = pan;
    }

    public void setRecvData(String recvData) {
        RecvData = recvData;
    }

    public void setResuiltScriptIC(String resuiltScriptIC) {
        this.resuiltScriptIC = resuiltScriptIC;
    }

    /**
     * Takes a byte, so an int status must be cast by the caller, and the cast keeps only the low 8
     * bits.
     */
    public void setResult(byte result) {
        this.result = result;
    }

    /**
     * Stores the value as given; no range check is applied.
     */
    public void setResultIC(int resultIC) {
        this.resultIC = resultIC;
    }

    public void setResultdata(String resultdata) {
        this.resultdata = resultdata;
    }

    public void setTerID(String terID) {
        TerID = terID;
    }

    public void setTerSerialNo(String terSerialNo) {
        TerSerialNo = terSerialNo;
    }

    public void setTerVersion(String terVersion) {
        TerVersion = terVersion;
    }

    public void setTrack2(String track2) {
        Track2 = track2;
    }

    public void setTrack3(String track3) {
        Track3 = track3;
    }

    public void setUserinput(String userinput) {
        Userinput = userinput;
    }

    public void setVendor(String vendor) {
        Vendor = vendor;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    /**
     * Prints every field with its Chinese label and then its name; Strings are wrapped in single
     * quotes, so an unset one shows as 'null', and the two bytes and resultIC print as signed
     * decimals.
     */
    @Override
    public String toString() {
        return "BluetoothCardReaderData{" +
                "协议版本号:version=" + version +
                ", 返回结果:result=" + result +
                ", 返回数据:RecvData='" + RecvData + '\'' +
                ", 命令校验值:CheckValue='" + CheckValue + '\'' +
                ", Psam卡号:PSAMNo='" + PSAMNo + '\'' +
                ", 随机数:PSAMRandom='" + PSAMRandom + '\'' +
                ", PIN密文:PSAMPIN='" + PSAMPIN + '\'' +
                ", MAC密文:PSAMMAC='" + PSAMMAC + '\'' +
                ", 磁道密文:PSAMTrack='" + PSAMTrack + '\'' +
                ", 卡号密文:ENCCardNo='" + ENCCardNo + '\'' +
                ", 商户号:Vendor='" + Vendor + '\'' +
                ", 终端号:TerID='" + TerID + '\'' +
                ", 磁卡卡号:CardNo='" + CardNo + '\'' +
                ", 二磁道数据:Track2='" + Track2 + '\'' +
                ", 三磁道数据:Track3='" + Track3 + '\'' +
                ", 终端序列号:TerSerialNo='" + TerSerialNo + '\'' +
                ", 返回的PAN:Pan='" + Pan + '\'' +
                ", 返回数据中的命令字段:Cmd='" + Cmd + '\'' +
                ", 返回的终端版本信息:TerVersion='" + TerVersion + '\'' +
                ", 用户输入的信息:Userinput='" + Userinput + '\'' +
                ", 输入金额:Cash='" + Cash + '\'' +
                ", IC55域数据:EmvDataInfo='" + EmvDataInfo + '\'' +
                ", 卡片类型 00-磁条卡/01-IC卡/02-双介质卡磁道数据 :CardType='" + CardType + '\'' +
                ", 卡片序列号:CardSerial='" + CardSerial + '\'' +
                ", 卡片有效期:cardexpiryDate='" + cardexpiryDate + '\'' +
                ", CVM:CVM='" + CVM + '\'' +
                ", IC卡回写结果:resultIC=" + resultIC +
                ", IC卡脚本结果 Len+脚本结果 ：当长度=0时，表示没有脚本执行。否则，长度必定为5的倍数。且最大长度为20。 :resuiltScriptIC='" + resuiltScriptIC + '\'' +
                ", IC卡回写数据 TLV格式，包含TVR ，TSI 等参数。 :resultdata='" + resultdata + '\'' +
                '}';
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them: two bytes, twenty-four
     * Strings, the int resultIC, then two more Strings. A new field must go into the same position
     * in both methods, or every later value shifts into the wrong field.
     */
    private BluetoothCardReaderData(Parcel in) {
        version = in.readByte();
        result = in.readByte();
        RecvData = in.readString();
        CheckValue = in.readString();
        PSAMNo = in.readString();
        PSAMRandom = in.readString();
        PSAMPIN = in.readString();
        PSAMMAC = in.readString();
        PSAMTrack = in.readString();
        ENCCardNo = in.readString();
        Vendor = in.readString();
        TerID = in.readString();
        CardNo = in.readString();
        Track2 = in.readString();
        Track3 = in.readString();
        TerSerialNo = in.readString();
        Pan = in.readString();
        Cmd = in.readString();
        TerVersion = in.readString();
        Userinput = in.readString();
        Cash = in.readString();
        EmvDataInfo = in.readString();
        CardType = in.readString();
        CardSerial = in.readString();
        cardexpiryDate = in.readString();
        CVM = in.readString();
        // This is the only int in the stream; reading it with readString, or moving it, would
        // misalign the two Strings that follow.
        resultIC = in.readInt();
        resuiltScriptIC = in.readString();
        resultdata = in.readString();
    }

    /**
     * Returns 0 because no field is a file descriptor; the contents are only bytes, Strings and
     * one int.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored; writeString accepts null, and readString on the other side
     * then returns null for that field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(version);
        dest.writeByte(result);
        dest.writeString(RecvData);
        dest.writeString(CheckValue);
        dest.writeString(PSAMNo);
        dest.writeString(PSAMRandom);
        dest.writeString(PSAMPIN);
        dest.writeString(PSAMMAC);
        dest.writeString(PSAMTrack);
        dest.writeString(ENCCardNo);
        dest.writeString(Vendor);
        dest.writeString(TerID);
        dest.writeString(CardNo);
        dest.writeString(Track2);
        dest.writeString(Track3);
        dest.writeString(TerSerialNo);
        dest.writeString(Pan);
        dest.writeString(Cmd);
        dest.writeString(TerVersion);
        dest.writeString(Userinput);
        dest.writeString(Cash);
        dest.writeString(EmvDataInfo);
        dest.writeString(CardType);
        dest.writeString(CardSerial);
        dest.writeString(cardexpiryDate);
        dest.writeString(CVM);
        dest.writeInt(resultIC);
        dest.writeString(resuiltScriptIC);
        dest.writeString(resultdata);
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling, so renaming
     * it breaks reconstruction; it hands the parcel to the private constructor.
     */
    public static final Parcelable.Creator<BluetoothCardReaderData> CREATOR = new Parcelable.Creator<BluetoothCardReaderData>() {

        @Override
        public BluetoothCardReaderData createFromParcel(Parcel in) {
            return new BluetoothCardReaderData(in);
        }

        @Override
        public BluetoothCardReaderData[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the system fills when a
            // parcel holds an array of these objects.
            return new BluetoothCardReaderData[size];
        }
    };
}
