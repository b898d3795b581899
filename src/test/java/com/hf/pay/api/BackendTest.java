package com.hf.pay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hf.pay.data.NetResult;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.SaruEntity;
import com.hf.pay.data.TradeInfoData;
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

import java.util.List;

import backend.PhonePospServer;

/** Sign-in, SMS check, card trades, balance, T0 withdrawal and saved cards through PhonePospApi, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class BackendTest {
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

    private int code() {
        return this.<ResponseResult>answer().getResultCode();
    }

    private UserData register(String phone) {
        api.getVerifyCode(listener, phone, "0");
        api.checkVerifyCode(listener, phone, PhonePospServer.smsCode(phone));
        api.register(listener, phone, "pw");
        assertEquals(0, code());
        api.login(listener, phone, "pw", "4");
        return answer();
    }

    @Test
    public void wrongSmsCodeIsRefusedAndRegisteringWithoutTheCheckToo() {
        api.getVerifyCode(listener, "13900000001", "0");
        assertEquals(0, code());
        String wrong = "000000".equals(PhonePospServer.smsCode("13900000001")) ? "111111" : "000000";
        api.checkVerifyCode(listener, "13900000001", wrong);
        assertNotEquals(0, code());
        api.register(listener, "13900000001", "pw");
        assertNotEquals(0, code());
    }

    @Test
    public void cardTradesMakeTheBalanceAndAWithdrawalOverItIsRefused() {
        String saru = register("13900000002").getSaruNum();
        api.verifyAccount(listener, "AA", "AA", "AA", "AA", "", "", "王府井支行", saru, "102100000014", 11, 1101,
                "张三", "6222020200112233445", "102100099996", "11010519491231002X");
        assertEquals(0, code());
        api.bindSn(listener, "SN-0002", saru);
        assertEquals(0, code());
        api.login(listener, "13900000002", "pw", "4");
        UserData user = answer();
        assertEquals("1", user.getRenMark());
        assertEquals(120, user.getKey62().length());
        for (String money : new String[] {"100.0", "50.0"}) {
            api.receivePayment(listener, saru, user.getTermNum(), "1", user.getIinvnum(), user.getLordnum(), money,
                    "A1B2C3", "PSAM1", "", "03", "001", "2712", "PIN", null);
            assertEquals("00", this.<NetResult>answer().getResultCode());
        }

        api.loadTradeInfo(listener, saru, 1, 2, 1);
        assertEquals("100.00", this.<TradeInfoData>answer().getJsonAry().get(0).getAmt());
        api.loadTradeInfo(listener, saru, 1, 3, 1);
        assertEquals(0, this.<TradeInfoData>answer().getJsonAry().size());

        api.queryBalance(listener, saru);
        assertEquals("149.10", this.<SaruEntity>answer().getMoney());
        api.t0Withdraw(listener, saru, "149.11");
        assertNotEquals(0, code());
        api.t0Withdraw(listener, saru, "100");
        assertEquals(0, code());
        api.queryBalance(listener, saru);
        assertEquals("49.10", this.<SaruEntity>answer().getMoney());
        api.loadT0Water(listener, saru, 1, 100);
        assertEquals(1, this.<List<?>>answer().size());
    }

    @Test
    public void aDeletedCreditCardIsGone() {
        String saru = register("13900000003").getSaruNum();
        api.addCreditCard(listener, "李四", "4367480012345678", saru, "建设银行");
        assertEquals(0, code());
        api.queryCreditCards(listener, saru);
        assertEquals(1, this.<List<?>>answer().size());
        api.deleteCreditCard(listener, saru, "4367480012345678");
        assertEquals(0, code());
        api.queryCreditCards(listener, saru);
        assertEquals(0, this.<List<?>>answer().size());
        api.deleteCreditCard(listener, saru, "4367480012345678");
        assertNotEquals(0, code());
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
