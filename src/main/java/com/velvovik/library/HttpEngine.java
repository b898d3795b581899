/*
 * Singleton HTTP client for a cloud file service. It logs in and refreshes OAuth tokens against
 * the token endpoint, sends signed file info and file or folder create requests through
 * HttpHelper, and downloads a URL to a local file in an AsyncTask. Request methods read the shared
 * token through getToken, append a sign value built from the parameters already in the list, and
 * turn the returned Bundle into data objects. createFile handles a 401 by calling refreshToken and
 * then AppUtils.reLogin, rebuilding and resending the request after each. Token, refresh token and
 * account info live in instance fields, so callers share them through getInstance.
 */
package com.velvovik.library;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Build;
import android.text.TextUtils;

import com.velvovik.library.data.AccountInfoData;
import com.velvovik.library.data.FileData;
import com.velvovik.library.data.FileOperationData;
import com.velvovik.library.data.OauthData;
import com.velvovik.library.util.AccountInfoStore;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.NameEncoder;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.velvovik.library.net.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Http 请求类
 */
public class HttpEngine {

    /**
     * baseUrl and serverHost are both read once, when the class loads, from the same config key;
     * tokenUrl is built from baseUrl at that moment, so a later assignment to baseUrl does not
     * change it.
     */
    public static String baseUrl = AppConfig.getConfigValue("url_cloud_server");
    public static String tokenUrl = baseUrl + "/oauth2/token";

    private static String serverHost = AppConfig.getConfigValue("url_cloud_server");
    /**
     * Format string for a thumbnail URL; the single %s takes the file hash.
     */
    public static final String thumbUrl = serverHost + "/index/thumb?filehash=%s&big=1";
    protected String username;
    protected String password;
    /**
     * Current access token, sent as the token parameter; set by login and refreshToken, or loaded
     * lazily in getToken.
     */
    protected String token;
    protected String oldToken;
    /**
     * Refresh token from login or refreshToken; when null, refreshToken first loads it from
     * AppConfig.
     */
    protected String refreshToken;
    /**
     * Cached after the first non-null getAccountInfo result and not reloaded after that.
     */
    protected AccountInfoData accountInfo;

    private static HttpEngine instance = null;

    /**
     * Lazily creates the one shared instance; synchronized so two threads calling it first cannot
     * create two engines.
     */
    public static synchronized HttpEngine getInstance() {
        if (instance == null) {
            instance = new HttpEngine();
        }
        return instance;
    }


    /**
     * 获取文件信息
     *
     * @param fullPath
     * @param mountId
     * @param stat
     * @return
     */
    public FileData getFileInfo(String fullPath, int mountId, String stat) {
        // Returns null without a request when the network is unavailable; otherwise returns
        // whatever FileData.create builds from the response Bundle.
        FileData fileData = null;

        if (AppUtils.isNetworkAvailable()) {
            ArrayList<NameValuePair> getParams = new ArrayList<>();
            getParams.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
            getParams.add(new BasicNameValuePair("fullpath", String.valueOf(fullPath)));
            getParams.add(new BasicNameValuePair("version", String.valueOf(stat)));
            // stat is sent as its own parameter only when non-empty; an empty stat still goes out
            // as the version value.
            if (!TextUtils.isEmpty(stat)) {
                getParams.add(new BasicNameValuePair("stat", String.valueOf(stat)));
            }
            // token must be added before sign, because sign covers only the parameters already in
            // the list.
            getParams.add(new BasicNameValuePair("token", getToken()));
            getParams.add(new BasicNameValuePair("sign", sign(getParams)));
            Bundle json = HttpHelper.request(baseUrl + "/1/file/info", "GET", getParams, null);
            fileData = FileData.create(json);
        }
        return fileData;
    }

    /**
     * 创建文件或文件夹(路径以/结尾时为文件夹)
     */
    public FileOperationData createFile(int mountId,
                                        String fullPath,
                                        String filehash,
                                        long filesize,
                                        Context context,
                                        long cteateDateline) {
        FileOperationData fileOperationData = null;

        if (AppUtils.isNetworkAvailable()) {
            // A path ending in a slash selects a folder: /docs/ posts to create_folder without
            // filehash or filesize, while /docs/a.txt posts to create_file with both.
            boolean directory = fullPath.endsWith("/") ? true : false;
            ArrayList<NameValuePair> postParams = new ArrayList<>();
            postParams.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
            postParams.add(new BasicNameValuePair("fullpath", fullPath));
            postParams.add(new BasicNameValuePair("machine", Build.BRAND));
            postParams.add(new BasicNameValuePair("token", getToken()));
            // A zero creation time means none, so the create_dateline parameter is left out.
            if (cteateDateline != 0) {
                postParams.add(new BasicNameValuePair("create_dateline", String.valueOf(cteateDateline)));
            }
            // The signature is computed before filehash and filesize are appended, so those two
            // values are not part of the signed text; sign also reorders this list by name in
            // place.
            postParams.add(new BasicNameValuePair("sign", sign(postParams)));
            if (!directory) {
                postParams.add(new BasicNameValuePair("filehash", filehash));
                postParams.add(new BasicNameValuePair("filesize", String.valueOf(filesize)));
            }
            String url = baseUrl + (directory ? "/1/file/create_folder" : "/1/file/create_file");
            Bundle json = HttpHelper.request(url, "POST", postParams, null);

            // A null parse result ends the call with null, skipping both 401 retries.
            fileOperationData = FileOperationData.create(json, mountId, fullPath);
            if (fileOperationData == null) {
                return null;
            }

            /**token过期**/
            if (fileOperationData.getCode() == 401) {
                // On 401 the token is refreshed and the whole parameter list is rebuilt rather
                // than reused, since the old list holds the old token and its sign value. The
                // return value of refreshToken is not checked, so the retry is sent even when
                // refreshing failed.
                refreshToken();
                ArrayList<NameValuePair> postParams2 = new ArrayList<>();
                postParams2.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
                postParams2.add(new BasicNameValuePair("fullpath", fullPath));
                postParams2.add(new BasicNameValuePair("machine", Build.BRAND));
                postParams2.add(new BasicNameValuePair("token", getToken()));
                if (cteateDateline != 0) {
                    postParams2.add(new BasicNameValuePair("create_dateline", String.valueOf(cteateDateline)));
                }
                postParams2.add(new BasicNameValuePair("sign", sign(postParams2)));
                if (!directory) {
                    postParams2.add(new BasicNameValuePair("filehash", filehash));
                    postParams2.add(new BasicNameValuePair("filesize", String.valueOf(filesize)));
                }
                json = HttpHelper.request(url, "POST", postParams2, null);
                fileOperationData = FileOperationData.create(json, mountId, fullPath);
                if (fileOperationData == null) {
                    return null;
                }
            }
            /***token刷新失败在重试***/
            if (fileOperationData.getCode() == 401) {
                // A second 401 falls back to a full re-login. If that succeeds, the request is
                // rebuilt and sent a third time; otherwise the method returns null. The third
                // response is returned as is, even if it is again 401.
                if (AppUtils.reLogin(context)) {
                    ArrayList<NameValuePair> postParams2 = new ArrayList<>();
                    postParams2.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
                    postParams2.add(new BasicNameValuePair("fullpath", fullPath));
                    postParams2.add(new BasicNameValuePair("machine", Build.BRAND));
                    postParams2.add(new BasicNameValuePair("token", getToken()));
                    if (cteateDateline != 0) {
                        postParams2.add(new BasicNameValuePair("create_dateline", String.valueOf(cteateDateline)));
                    }
                    postParams2.add(new BasicNameValuePair("sign", sign(postParams2)));
                    if (!directory) {
                        postParams2.add(new BasicNameValuePair("filehash", filehash));
                        postParams2.add(new BasicNameValuePair("filesize", String.valueOf(filesize)));
                    }
                    json = HttpHelper.request(url, "POST", postParams2, null);
                    fileOperationData = FileOperationData.create(json, mountId, fullPath);
                } else {
                    fileOperationData = null;
                }
            }
        }
        return fileOperationData;
    }

    /**
     * Stores the credentials in fields before the network check, so they are kept even when no
     * request is sent; token and refreshToken change only when OauthData.create returns non-null.
     */
    public OauthData login(String username, String password) {
        OauthData oauthData = null;
        this.username = username;
        this.password = password;
        if (AppUtils.isNetworkAvailable()) {

            ArrayList<NameValuePair>postParams = new ArrayList<>();
            postParams.add(new BasicNameValuePair("grant_type", "password"));
            postParams.add(new BasicNameValuePair("username", username));
            postParams.add(new BasicNameValuePair("password", password));
            postParams.add(new BasicNameValuePair("info", AppUtils.getDeviceInfo()));
            postParams.add(new BasicNameValuePair("device", AppUtils.getDeviceName()));
            // The password grant is sent with no client_secret and no sign parameter.
            postParams.add(new BasicNameValuePair("client_id", AppConfig.appKey));

            Bundle json = HttpHelper.request(tokenUrl, "POST", postParams, null);
            oauthData = OauthData.create(json);

            if (oauthData != null) {
                token = oauthData.getToken();
                refreshToken = oauthData.getRefresh_token();
            }
        }
        return oauthData;
    }

    /**
     * Sorts params by name in place, joins their values with newlines in that order, signs the
     * text with the app secret and encodes the result. For mount_id=5 and token=abc the signed
     * text is 5, a newline, then abc. Only values enter the text, so names affect nothing but the
     * order; an empty list leaves the text empty.
     */
    protected String sign(ArrayList<NameValuePair> params) {
        Collections.sort(params, paramComparator);
        String signString = "";
        int len = params.size();
        if (len > 0) {
            for (int i = 0; i < len - 1; i++) {
                signString += params.get(i).getValue() + "\n";
            }
            signString += params.get(len - 1).getValue();
        }
        Logger2.info("HttpEngine", "onMessage:sign");
        return NameEncoder.encode(AppUtils.signWithSecret(signString, AppConfig.appSecret));
    }

    /**
     * Orders parameters by name with String.compareTo, which is case-sensitive and compares
     * character codes; equal names keep their relative order because Collections.sort is stable.
     */
    private Comparator<NameValuePair> paramComparator = new Comparator<NameValuePair>() {

        @Override
        public int compare(NameValuePair lhs, NameValuePair rhs) {
            return (lhs.getName().compareTo(rhs.getName()));
        }
    };

    /**
     * Holds the running download. While it is non-null, further download2 calls are ignored with
     * no listener callback; onPostExecute sets it back to null.
     */
    private AsyncTask downloadTask;

    /**
     * 下载文件到本地
     *
     * @param url
     * @param saveFilePath
     * @param downloadListener
     * @param filesize
     */
    public void download2(final String url, final String saveFilePath, final DownloadListener2 downloadListener, final long filesize) {

        // When offline, the listener gets onResult(false, 1) at once and no task starts.
        if (!AppUtils.isNetworkAvailable()) {
            if (downloadListener != null) {
                downloadListener.onResult(false, 1);
            }
            return;
        }
        if (downloadTask == null) {
            downloadTask = new AsyncTask<String, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(String... params) {

                    // Parent folders are created as needed, and any existing file at the target is
                    // deleted and replaced by an empty one, so old content is removed before the
                    // download begins.
                    File filePath = new File(saveFilePath);
                    if (!filePath.getParentFile().exists()) {
                        filePath.getParentFile().mkdirs();
                    }
                    if (filePath.exists()) {
                        filePath.delete();
                    }
                    if (!filePath.exists()) {
                        try {
                            filePath.createNewFile();
                        } catch (IOException e) {
                            Logger2.error("HttpEngine", "download(): Exception is: " + e.toString());
                            return false;
                        }
                    }
                    //创建请求
                    BasicHttpParams httpParameters = new BasicHttpParams();

                    // Connection attempts time out after 3000 ms and each socket read after 60000
                    // ms.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 60000);

                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpGet mHttpGet = new HttpGet(url);

                    InputStream is = null;
                    FileOutputStream fos = null;
                    long byteReaded = 0;
                    boolean rc = false;
                    try {
                        HttpResponse mHttpResponse = client.execute(mHttpGet);
                        int statusCode = mHttpResponse.getStatusLine().getStatusCode();
                        // Any status other than 200 deletes the empty file and returns false; the
                        // finally block still shuts the client down.
                        if (statusCode != HttpStatus.SC_OK) {
                            filePath.delete();
                            return false;
                        }
                        HttpEntity entity = mHttpResponse.getEntity();
                        if (entity != null) {
                            is = entity.getContent();

                            int bufferSize = 2048;
                            byte[] buffer = new byte[bufferSize];
                            float downloadProgress = 0.0f;
                            // Progress callbacks are made from doInBackground, so they run on the
                            // background thread, not the UI thread.
                            if (downloadListener != null) {
                                downloadListener.onProgress((int) (downloadProgress));
                            }
                            fos = new FileOutputStream(saveFilePath);
                            int len = -1;
                            while ((len = is.read(buffer)) > 0) {
                                // Progress is an integer percentage computed in long arithmetic:
                                // with filesize 4096, after 1024 bytes it is 1024 * 100 / 4096 =
                                // 25. With filesize 0 or below it stays 0.
                                byteReaded += len;
                                fos.write(buffer, 0, len);
                                // 文件大小未知时不计算进度
                                if (filesize > 0) {
                                    downloadProgress = byteReaded * 100 / filesize;
                                }
                                if (downloadListener != null) {
                                    downloadListener.onProgress((int) (downloadProgress));
                                }
                            }
                            rc = true;
                        } else {
                            filePath.delete();
                            rc = false;
                        }
                    } catch (Exception e) {
                        // Any failure during the request or copy deletes the partial file, and rc
                        // stays false.
                        Logger2.error("HttpEngine", "download(): Exception is: " + e.toString());
                        filePath.delete();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Logger2.error("HttpEngine", "download(): Exception is: " + e.toString());
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                Logger2.error("HttpEngine", "download(): Exception is: " + e.toString());
                            }
                        }
                        // Shuts down the connection manager after each attempt, since each
                        // download builds its own DefaultHttpClient.
                        client.getConnectionManager().shutdown();
                    }

                    return rc;
                }

                @Override
                protected void onPostExecute(Boolean rc) {
                    // Runs on the UI thread: reports the result with code -1, then clears
                    // downloadTask so the next download2 call can start a task.
                    super.onPostExecute(rc);
                    if (downloadListener != null) {
                        downloadListener.onResult(rc, -1);
                    }

                    if (downloadTask != null) {
                        downloadTask = null;
                    }
                }

            }.execute("");
        }

    }



    /**
     * When no token is held, it is loaded from AppConfig; if that is empty too, a re-login is
     * started and the possibly empty token is still returned.
     */
    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = AppConfig.getUserStorageRoot(CustomApplication.getInstance());
            if (TextUtils.isEmpty(token)) {
                AppUtils.reLogin(CustomApplication.getInstance());
            }
        }
        return token;
    }

    //account info
    public AccountInfoData getAccountInfo() {
        // A null result from AccountInfoStore leaves the cache empty, so the next call tries
        // again.
        if (accountInfo == null) {
            accountInfo = AccountInfoStore.getAccountInfo();
        }
        return accountInfo;
    }

    /**
     * Trades the refresh token for a new access token and returns true only on a 200 reply. With
     * no refresh token in memory or in AppConfig, it returns the result of AppUtils.reLogin
     * instead.
     */
    public boolean refreshToken() {
        Logger2.info("token_auth", "refreshToken");
        if (refreshToken == null) {
            refreshToken = AppConfig.getRefreshToken(CustomApplication.getInstance());
            if (refreshToken == null) {
                return AppUtils.reLogin(CustomApplication.getInstance());
            }
        }

        ArrayList<NameValuePair> postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("grant_type", "refresh_token"));
        postParams.add(new BasicNameValuePair("refresh_token", refreshToken));
        postParams.add(new BasicNameValuePair("info", AppUtils.getDeviceInfo()));
        postParams.add(new BasicNameValuePair("device", AppUtils.getDeviceName()));
        postParams.add(new BasicNameValuePair("client_id", AppConfig.appKey));
        postParams.add(new BasicNameValuePair("client_secret", AppConfig.appSecret));

        Bundle json = HttpHelper.request(tokenUrl, "POST", postParams, null);
        OauthData oauthData = OauthData.create(json);

        if (oauthData != null) {
            if (oauthData.getCode() == 200) {
                // The previous token is kept in oldToken, and the new one is passed to
                // AppConfig.notifyProvider before the refresh token is replaced.
                oldToken = this.token;
                token = oauthData.getToken();
                AppConfig.notifyProvider(token, CustomApplication.getInstance());
                refreshToken = oauthData.getRefresh_token();

                return true;
            } else {
                // These four OAuth errors show the server's description and mark the user logged
                // out; any other error, or a null parse result, just returns false.
                if (oauthData.getError().equals("invalid_client") || oauthData.getError().equals("invalid_grant") || oauthData.getError().equals("unauthorized_client") || oauthData.getError().equals("access_denied")) {
                    ToastHelper.showToast(oauthData.getErrorDesc());
                    AppUtils.setLoginState(CustomApplication.getInstance(), false);
                }
                Logger2.info("HttpEngine", "refreshToken failed");
            }
        }
        return false;
    }

    /**
     * Receives download progress as a percentage and a final result; resultCode is 1 when no
     * network was available and -1 when the task finished.
     */
    public interface DownloadListener2 {
        public void onProgress(int percent);

        public void onResult(boolean isSuccess, int resultCode);
    }

    public interface OperationListener {

        public void onSuccess(int op, Object result, int status);

        public void onRequestStart(int op);

        public void onRequestEnd(int op);

    }
}
