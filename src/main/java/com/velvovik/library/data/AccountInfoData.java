/*
 * Holds the current account's member name and id, which are set once by the constructor and cannot
 * be changed afterwards.
 */
package com.velvovik.library.data;

/**
 * 当前账户
 */
public class AccountInfoData {

    private String memberName;
    private int memberId;

    public AccountInfoData(String memberName, int memberId) {
        this.memberName = memberName;
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public int getMemberId() {
        return memberId;
    }
}
