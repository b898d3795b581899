/*
 * Adds six string fields on top of the ResponseResult code, message and strings, with plain
 * getters and setters. No value is converted or checked. It declares no Parcel constructor,
 * CREATOR or writeToParcel of its own, so parcelling goes through the members inherited from
 * ResponseResult.
 */
package com.hf.pay.data;

public class SaruEntity extends ResponseResult {

    private String amount;
    private String money;
    private String t1onlinemoney;
    private String amount_true;
    private String cardNum;
    private String full_name;

    public String getAmount() {
        return amount;
    }

    public String getAmount_true() {
        return amount_true;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getMoney() {
        return money;
    }

    public String getT1onlinemoney() {
        return t1onlinemoney;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmount_true(String amount_true) {
        this.amount_true = amount_true;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setT1onlinemoney(String t1onlinemoney) {
        this.t1onlinemoney = t1onlinemoney;
    }

    @Override
    public String toString() {
        return "SaruEntity{" +
                "amount='" + amount + '\'' +
                ", money='" + money + '\'' +
                ", t1onlinemoney='" + t1onlinemoney + '\'' +
                ", amount_true='" + amount_true + '\'' +
                ", cardNum='" + cardNum + '\'' +
                ", full_name='" + full_name + '\'' +
                '}';
    }
}
