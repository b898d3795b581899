/*
 * Reads the first system account whose type is the app's package name and returns its name with
 * the numeric "member_id" stored in its user data.
 */
package com.velvovik.library.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.velvovik.library.CustomApplication;
import com.velvovik.library.data.AccountInfoData;

/**
 * 当前账户信息: 系统账户 (类型为包名) 的名称和 "member_id"
 */
public class AccountInfoStore {

    public static AccountInfoData getAccountInfo() {
        Context context = CustomApplication.getAppContext();
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(context.getPackageName());
        // With no such account, the result is an empty name and id 0.
        if (accounts.length == 0) {
            return new AccountInfoData("", 0);
        }
        String id = am.getUserData(accounts[0], "member_id");
        // A missing member_id gives 0. A non-numeric one makes Integer.parseInt throw
        // NumberFormatException.
        return new AccountInfoData(accounts[0].name, id == null ? 0 : Integer.parseInt(id));
    }
}
