/*
 * Adds an account holder name, card number and bank name to the fields ResponseResult holds, as
 * plain strings with getters and setters. Unlike its sibling types, it declares no Parcelable code
 * of its own.
 */
package com.hf.pay.data;

public class BankInfoData extends ResponseResult {
    private String saruAccountName;//开户人
    private String saruBankCard;//卡号
    private String saurBankName;//银行

    public String getSaruAccountName() {
        return saruAccountName;
    }

    public String getSaruBankCard() {
        return saruBankCard;
    }

    public String getSaurBankName() {
        return saurBankName;
    }

    public void setSaruAccountName(String saruAccountName) {
        this.saruAccountName = saruAccountName;
    }

    public void setSaruBankCard(String saruBankCard) {
        this.saruBankCard = saruBankCard;
    }

    public void setSaurBankName(String saurBankName) {
        this.saurBankName = saurBankName;
    }
}
