/*
 * Holds one response's rates, amounts and status codes on top of the fields inherited from
 * ResponseResult, and moves it between Android components as a Parcel. CREATOR calls the Parcel
 * constructor, which reads the parent's part first and then the fourteen fields in exactly the
 * order writeToParcel writes them. The two lists must stay in step, field for field and type for
 * type, or every later value is read from the wrong offset. Getters and setters only store and
 * return values, with no checking or conversion.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class T0TakeNowData extends ResponseResult implements Parcelable {
    /**
     * Ten fields are doubles and four are ints. Names that differ only in case or an extra 'c' are
     * separate values with separate accessors, so keep them apart when mapping or parceling:
     * t0CashMoney and t0cCashmoney, t0CashCommoney and t0cCashcommoney, t0TradeStatus and
     * t0cTradestatus.
     */
    private double saleRate; // 	交易费率
    private int t0TradeStatus;
    private double t0cCashcommoney;
    private double getMoneyRate;
    private double t0cSyssharefee;
    private double t0CashMoney;
    private int t0cTradestatus;
    private int t0cSettlestatus;
    private double agentT0settlePrice;
    private double t0CashCommoney;
    private double t0cRugrsharefee;
    private double useMoney;
    private double t0cCashmoney;
    private int t0BatchState;

    /**
     * Leaves every field at 0 or 0.0, so an unset amount cannot be told apart from a real zero.
     */
    public T0TakeNowData() {
    }

    /**
     * super(in) must come first because writeToParcel writes the parent's data before this class's
     * fields. Reading a double where an int was written, for example at t0TradeStatus, would shift
     * every following read.
     */
    protected T0TakeNowData(Parcel in) {
        super(in);
        saleRate = in.readDouble();
        t0TradeStatus = in.readInt();
        t0cCashcommoney = in.readDouble();
        getMoneyRate = in.readDouble();
        t0cSyssharefee = in.readDouble();
        t0CashMoney = in.readDouble();
        t0cTradestatus = in.readInt();
        t0cSettlestatus = in.readInt();
        agentT0settlePrice = in.readDouble();
        t0CashCommoney = in.readDouble();
        t0cRugrsharefee = in.readDouble();
        useMoney = in.readDouble();
        t0cCashmoney = in.readDouble();
        t0BatchState = in.readInt();
    }

    /**
     * Android uses this to rebuild instances and typed arrays; newArray returns an array of nulls
     * of the requested size.
     */
    public static final Creator<T0TakeNowData> CREATOR = new Creator<T0TakeNowData>() {
        @Override
        public T0TakeNowData createFromParcel(Parcel in) {
            return new T0TakeNowData(in);
        }

        @Override
        public T0TakeNowData[] newArray(int size) {
            return new T0TakeNowData[size];
        }
    };

    public double getAgentT0settlePrice() {
        return agentT0settlePrice;
    }

    public double getGetMoneyRate() {
        return getMoneyRate;
    }

    public double getSaleRate() {
        return saleRate;
    }

    public int getT0BatchState() {
        return t0BatchState;
    }

    public double getT0CashCommoney() {
        return t0CashCommoney;
    }

    public double getT0CashMoney() {
        return t0CashMoney;
    }

    public int getT0TradeStatus() {
        return t0TradeStatus;
    }

    public double getT0cCashcommoney() {
        return t0cCashcommoney;
    }

    public double getT0cCashmoney() {
        return t0cCashmoney;
    }

    public double getT0cRugrsharefee() {
        return t0cRugrsharefee;
    }

    public int getT0cSettlestatus() {
        return t0cSettlestatus;
    }

    public double getT0cSyssharefee() {
        return t0cSyssharefee;
    }

    public int getT0cTradestatus() {
        return t0cTradestatus;
    }

    public double getUseMoney() {
        return useMoney;
    }

    public void setAgentT0settlePrice(double agentT0settlePrice) {
        this.agentT0settlePrice = agentT0settlePrice;
    }

    public void setGetMoneyRate(double getMoneyRate) {
        this.getMoneyRate = getMoneyRate;
    }

    public void setSaleRate(double saleRate) {
        this.saleRate = saleRate;
    }

    public void setT0BatchState(int t0BatchState) {
        this.t0BatchState = t0BatchState;
    }

    public void setT0CashCommoney(double t0CashCommoney) {
        this.t0CashCommoney = t0CashCommoney;
    }

    public void setT0CashMoney(double t0CashMoney) {
        this.t0CashMoney = t0CashMoney;
    }

    public void setT0TradeStatus(int t0TradeStatus) {
        this.t0TradeStatus = t0TradeStatus;
    }

    public void setT0cCashcommoney(double t0cCashcommoney) {
        this.t0cCashcommoney = t0cCashcommoney;
    }

    public void setT0cCashmoney(double t0cCashmoney) {
        this.t0cCashmoney = t0cCashmoney;
    }

    public void setT0cRugrsharefee(double t0cRugrsharefee) {
        this.t0cRugrsharefee = t0cRugrsharefee;
    }

    public void setT0cSettlestatus(int t0cSettlestatus) {
        this.t0cSettlestatus = t0cSettlestatus;
    }

    public void setT0cSyssharefee(double t0cSyssharefee) {
        this.t0cSyssharefee = t0cSyssharefee;
    }

    public void setT0cTradestatus(int t0cTradestatus) {
        this.t0cTradestatus = t0cTradestatus;
    }

    public void setUseMoney(double useMoney) {
        this.useMoney = useMoney;
    }

    /**
     * Lists all fourteen fields; doubles use Java's default formatting, so an unset rate prints as
     * 0.0.
     */
    @Override
    public String toString() {
        return "T0TakeNowData{" +
                "saleRate=" + saleRate +
                ", t0TradeStatus=" + t0TradeStatus +
                ", t0cCashcommoney=" + t0cCashcommoney +
                ", getMoneyRate=" + getMoneyRate +
                ", t0cSyssharefee=" + t0cSyssharefee +
                ", t0CashMoney=" + t0CashMoney +
                ", t0cTradestatus=" + t0cTradestatus +
                ", t0cSettlestatus=" + t0cSettlestatus +
                ", agentT0settlePrice=" + agentT0settlePrice +
                ", t0CashCommoney=" + t0CashCommoney +
                ", t0cRugrsharefee=" + t0cRugrsharefee +
                ", useMoney=" + useMoney +
                ", t0cCashmoney=" + t0cCashmoney +
                ", t0BatchState=" + t0BatchState +
                '}';
    }

    /**
     * Zero, because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(saleRate);
        dest.writeInt(t0TradeStatus);
        dest.writeDouble(t0cCashcommoney);
        dest.writeDouble(getMoneyRate);
        dest.writeDouble(t0cSyssharefee);
        dest.writeDouble(t0CashMoney);
        dest.writeInt(t0cTradestatus);
        dest.writeInt(t0cSettlestatus);
        dest.writeDouble(agentT0settlePrice);
        dest.writeDouble(t0CashCommoney);
        dest.writeDouble(t0cRugrsharefee);
        dest.writeDouble(useMoney);
        dest.writeDouble(t0cCashmoney);
        dest.writeInt(t0BatchState);
    }
}
