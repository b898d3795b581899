/*
 * Static helpers around the signed-in user. UserData is saved as JSON through AppUtils.crypt to a
 * "userinfo" file under hfPayDir and read back the same way. Other helpers read and remove
 * AccountManager accounts of type "com.hf.pay". logout combines account removal, clearing the
 * "hfpay" preferences, deleting files and returning to the login screen. A separate path downloads
 * an update APK and offers it for install only if its package name and signatures match the
 * installed app.
 */
package com.hf.pay.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.velvovik.library.AppConfig;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.FileUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hf.pay.BrushApplication;
import com.hf.pay.authenticator.AuthenticatorActivity;
import com.hf.pay.data.AndroidVersion;
import com.hf.pay.data.UserData;

import java.io.File;
import java.util.Arrays;

public class AccountUtils {

    /**
     * 保存登录用户信息
     */
    public static void saveUserData(Context context, UserData userData) {
        // loadUserData reverses this by passing the file text through the same crypt call, so both
        // methods must keep using it.
        String userinfoStr = AppUtils.crypt(toJson2(userData));
        String name = StoragePaths.hfPayDir + "userinfo";
        Logger2.e("UtilOffline", "fileName:" + name);
        FileUtils.writeFile(name, userinfoStr, "UTF-8");
    }


    /**
     * 读取登录用户信息
     *
     * @return userData
     */
    public static UserData loadUserData() {
        // Returns null when the file does not exist or its decrypted text does not parse. Parse
        // exceptions are swallowed.
        UserData userdata = null;
        String userinfo = StoragePaths.hfPayDir + "userinfo";
        Logger2.e("UserInfo", userinfo);
        File invalidFile = new File(userinfo);
        if (!invalidFile.exists()) {
            Logger2.e("UserInfo", "not exist");
            return null;
        }

        String jsonStr = FileUtils.readFile(userinfo, "UTF-8");
        String jsonStr2 = AppUtils.crypt(jsonStr);
        try {
            userdata = new Gson().fromJson(jsonStr2, UserData.class);
        } catch (JsonSyntaxException e) {
        } catch (IllegalArgumentException e) {
        }
        return userdata;

    }


    /**
     * 将数据转为JSON格式
     */
    public static String toJson2(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }


    /**
     * 退出当前登录账号
     */
    public static void logout(Context context) {
        // Order: remove accounts, clear preferences, delete the external hf_pay folder and the
        // app's data directory, start the login screen, then close this and all tracked
        // activities.
        removeAccounts();
        SharedPreferences sharedPreferences = context.getSharedPreferences("hfpay", Activity.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
        deletePath(StoragePaths.hfPayDir);
        Log.e("hf_pay", context.getFilesDir().getPath());
        deletePath("/data/data/" + context.getPackageName());

        context.startActivity(new Intent(context, AuthenticatorActivity.class));

        if (context instanceof Activity) {
            ((Activity) context).finish();
        }

        BrushApplication.getInstance().finishAll();
    }

    /**
     * 下载最新版本
     */
    public static void downloadNewApk(final Context context, AndroidVersion androidVersion) {
        // Every download writes to the same fixed file name, so a new download replaces the
        // earlier file.
        final String newApkPath = AppConfig.externalStorageDir + "/hand-brush.apk";
        HttpEngine.getInstance().download2(androidVersion.getUrl(), newApkPath, new HttpEngine.DownloadListener2() {
            @Override
            public void onProgress(int progress) {
                DownloadNotifier.getInstance().showProgress("hand-brush.apk", progress);
            }

            @Override
            public void onResult(boolean isSuccess, int errorCode) {
                // The progress notification is removed first, whatever the outcome.
                DownloadNotifier.cancelAll();
                // Error code 1 is treated as a network error and is checked before the success
                // flag.
                if (errorCode == 1) {
                    ToastHelper.showNetworkError();
                } else if (isSuccess) {
                    // A downloaded file whose package name or signatures differ from the installed
                    // app is deleted and reported as a download error.
                    if (!hasOwnSignature(context, newApkPath)) {
                        new File(newApkPath).delete();
                        DownloadNotifier.getInstance().showErrorNotification();
                        return;
                    }
                    // The context must be an Activity, since the installer is started for a result
                    // with request code 100.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(newApkPath)), "application/vnd.android.package-archive");
                    ((Activity) context).startActivityForResult(intent, 100);//安装程序
                } else {
                    DownloadNotifier.getInstance().showErrorNotification();
                }
            }
        }, androidVersion.getFileSize());
    }

    /**
     * Returns false when the archive can't be read, has no signatures or has a different package
     * name, or when the app's own package info is missing. Otherwise Arrays.equals compares both
     * signature arrays element by element, in order.
     */
    private static boolean hasOwnSignature(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 删除文件（文件夹）
     */
    public static void deletePath(String filePath) {
        // Empties a directory and then deletes it. For a plain file, clearDirectory returns at
        // once and delete() removes the file. Exceptions are printed and ignored.
        try {
            clearDirectory(filePath);
            java.io.File myDelFile = new java.io.File(filePath.toString());
            myDelFile.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean checkLogin(Context context, UserData loginUser) {
        // A missing user or an empty SaruNum sends the user to the login screen, closes all
        // tracked activities and returns false.
        if (loginUser == null || TextUtils.isEmpty(loginUser.getSaruNum())) {
            ToastHelper.showToast("账号信息为空，请重新登陆！");
            context.startActivity(new Intent(BrushApplication.getInstance(), AuthenticatorActivity.class));
            BrushApplication.getInstance().finishAll();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the first matching account's name, or "" when there is none.
     */
    public static String getAccountName(Context context) {
        String account = "";
        AccountManager accountManager = AccountManager.get(context);

        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType("com.hf.pay");

            if (accounts.length > 0) {
                Account firstAccount = accounts[0];
                account = firstAccount.name;
            }
        }

        return account;
    }

    /**
     * 移除登录记录
     */
    public static void removeAccounts() {

        // Uses the application context, so it can run without an Activity, as in onCreate of the
        // login screen.
        AccountManager accountManager = AccountManager.get(CustomApplication.getAppContext());

        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType("com.hf.pay");

            for (int i = 0; i < accounts.length; i++) {
                if (accounts[i].type.intern() == "com.hf.pay") {
                    // No callback or handler is passed, so the removal results are not awaited.
                    accountManager.removeAccount(accounts[i], null, null);
                }
            }
        }
    }

    /**
     * Returns true only if at least one subdirectory was removed. A folder holding just two files
     * has both files deleted but returns false. A missing path or a plain file also gives false.
     */
    public static boolean clearDirectory(String filePath) {
        boolean isDeleteFile = false;
        File file = new File(filePath);

        if (!file.exists()) {
            return isDeleteFile;
        }

        if (!file.isDirectory()) {
            return isDeleteFile;
        }

        String[] tempList = file.list();
        File temp = null;

        for (int i = 0; i < tempList.length; i++) {
            // Children are joined with a separator only when the path lacks a trailing one, so
            // hfPayDir, which ends in "/", gets no doubled slash.
            if (filePath.endsWith(File.separator)) {
                temp = new File(filePath + tempList[i]);
            } else {
                temp = new File(filePath + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            // The subfolder is emptied recursively, then deletePath removes the now empty folder.
            if (temp.isDirectory()) {
                // 先删除文件夹里面的文件
                clearDirectory(filePath + "/" + tempList[i]);
                // 再删除空文件夹
                deletePath(filePath + "/" + tempList[i]);
                isDeleteFile = true;
            }
        }
        return isDeleteFile;
    }

    /**
     * Returns the first account's stored password, or "" when no account exists. The result can
     * still be null if the account was stored without a password.
     */
    public static String getAccountPassword(Context context) {
        String password = "";
        AccountManager accountManager = AccountManager.get(context);

        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType("com.hf.pay");
            if (accounts.length > 0) {
                Account firstAccount = accounts[0];
                password = accountManager.getPassword(firstAccount);
            }
        }
        return password;
    }

}
