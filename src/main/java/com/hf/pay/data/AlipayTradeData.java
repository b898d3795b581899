/*
 * Carries the fields of a payment trade result on top of whatever ResponseResult holds, with
 * amount-like values as doubles and times, statuses and numbers as strings, and moves them between
 * components as a Parcelable. Serialization is layered: writeToParcel first lets ResponseResult
 * write its part and then writes the eleven own fields. The Parcel constructor reads
 * ResponseResult's part through super(in) before reading the same fields in the same order. The
 * accessors are plain reads and writes with no checks.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AlipayTradeData extends ResponseResult implements Parcelable {
/**
 * Amount fields are primitives, so an absent value stays 0.0 rather than null, and a missing
 * amount cannot be told apart from zero.
 */
private double undiscounttable_amount;
  private String gmt_payment;//交易时间
  private String out_trade_no;
  private double discounttable_amount;
  private double total_amount;//总金额
  private String trade_status;//交易状态
  private double refund_fee;//找零
  private double receipt_amount;//实收金额
  private double invoice_amount;
  private double buyer_pay_amount;
  /**
   * Unlike the other money-like fields this one is a String, so it is parcelled with writeString
   * and read with readString, not as a double.
   */
  private String hand_fee;//手续费

    public static final Parcelable.Creator<AlipayTradeData> CREATOR = new Parcelable.Creator<AlipayTradeData>() {
        @Override
        public AlipayTradeData createFromParcel(Parcel source) {
            return new AlipayTradeData(source);
        }

        @Override
        public AlipayTradeData[] newArray(int size) {
            return new AlipayTradeData[size];
        }
    };

  /**
   * Leaves every double at 0.0 and every string null until the setters fill them.
   */
  public AlipayTradeData() {
    super();
  }

  /**
   * The read sequence must mirror writeToParcel field for field: a Parcel has no keys, so one
   * misplaced readDouble or readString would shift and corrupt every later value.
   */
  protected AlipayTradeData(Parcel in) {
      super(in);
      this.undiscounttable_amount = in.readDouble();
      this.gmt_payment = in.readString();
      this.out_trade_no = in.readString();
      this.discounttable_amount = in.readDouble();
      this.total_amount = in.readDouble();
      this.trade_status = in.readString();
      this.refund_fee = in.readDouble();
      this.receipt_amount = in.readDouble();
      this.invoice_amount = in.readDouble();
      this.buyer_pay_amount = in.readDouble();
      this.hand_fee = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
      // The superclass part must be written first because the Parcel constructor calls super(in)
      // before reading these fields.
      super.writeToParcel(dest, flags);
      dest.writeDouble(this.undiscounttable_amount);
      dest.writeString(this.gmt_payment);
      dest.writeString(this.out_trade_no);
      dest.writeDouble(this.discounttable_amount);
      dest.writeDouble(this.total_amount);
      dest.writeString(this.trade_status);
      dest.writeDouble(this.refund_fee);
      dest.writeDouble(this.receipt_amount);
      dest.writeDouble(this.invoice_amount);
      dest.writeDouble(this.buyer_pay_amount);
      dest.writeString(this.hand_fee);
  }

  @Override
  public int describeContents() {
      return 0;
  }

  public double getBuyer_pay_amount() {
    return buyer_pay_amount;
  }

  public double getDiscounttable_amount() {
    return discounttable_amount;
  }

  public String getGmt_payment() {
    return gmt_payment;
  }

  public String getHand_fee() {
    return hand_fee;
  }

  public double getInvoice_amount() {
    return invoice_amount;
  }

  public String getOut_trade_no() {
    return out_trade_no;
  }

  public double getReceipt_amount() {
    return receipt_amount;
  }

  public double getRefund_fee() {
    return refund_fee;
  }

  public double getTotal_amount() {
    return total_amount;
  }

  public String getTrade_status() {
    return trade_status;
  }

  public double getUndiscounttable_amount() {
    return undiscounttable_amount;
  }

  public void setBuyer_pay_amount(double buyer_pay_amount) {
    this.buyer_pay_amount = buyer_pay_amount;
  }

  public void setDiscounttable_amount(double discounttable_amount) {
    this.discounttable_amount = discounttable_amount;
  }

  public void setGmt_payment(String gmt_payment) {
    this.gmt_payment = gmt_payment;
  }

  public void setHand_fee(String hand_fee) {
    this.hand_fee = hand_fee;
  }

  public void setInvoice_amount(double invoice_amount) {
    this.invoice_amount = invoice_amount;
  }

  public void setOut_trade_no(String out_trade_no) {
    this.out_trade_no = out_trade_no;
  }

  public void setReceipt_amount(double receipt_amount) {
    this.receipt_amount = receipt_amount;
  }

  public void setRefund_fee(double refund_fee) {
    this.refund_fee = refund_fee;
  }

  public void setTotal_amount(double total_amount) {
    this.total_amount = total_amount;
  }

  public void setTrade_status(String trade_status) {
    this.trade_status = trade_status;
  }

  public void setUndiscounttable_amount(double undiscounttable_amount) {
    this.undiscounttable_amount = undiscounttable_amount;
  }
}
