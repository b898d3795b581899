package com.hf.pay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.util.StoragePaths;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.PhonePospServer;

/** The account jobs through PhonePospApi itself, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class PhonePospApiTest {
    private final PhonePospApi api = PhonePospApi.getInstance2();
    private Object result;
    private final HttpEngine.OperationListener listener = new HttpEngine.OperationListener() {
        public void onSuccess(int op, Object r, int msgId) { result = r; }
        public void onFailure(int op) { }
        public void onCancel2(int op) { }
    };

    @Before
    public void startServer() throws Exception {
        PhonePospApi.baseUrl2 = "http://127.0.0.1:" + PhonePospServer.start(0).port() + "/PhonePospInterface/";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        PhonePospServer.stop();
    }

    @SuppressWarnings("unchecked")
    private <T> T answer() {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) result;
    }

    @Test
    public void signedInUserIsKeptEncryptedWrongPasswordIsRefused() {
        api.getVerifyCode(listener, "13900000009", "0");
        assertEquals(0, this.<ResponseResult>answer().getResultCode().intValue());
        api.checkVerifyCode(listener, "13900000009", PhonePospServer.smsCode("13900000009"));
        assertEquals(0, this.<ResponseResult>answer().getResultCode().intValue());
        api.register(listener, "13900000009", "pw9");
        assertEquals(0, this.<UserData>answer().getResultCode().intValue());

        api.login(listener, "13900000009", "pw9", "4");
        UserData user = answer();
        assertEquals(0, user.getResultCode().intValue());
        assertEquals(user.getSaruNum(), AccountUtils.loadUserData().getSaruNum());
        assertFalse(FileUtils.readFile(StoragePaths.hfPayDir + "userinfo", "UTF-8").contains(user.getSaruNum()));

        api.login(listener, "13900000009", "wrong", "4");
        assertNotEquals(0, this.<UserData>answer().getResultCode().intValue());
    }
}
