package com.hf.pay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvovik.library.net.HttpHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.PhonePospServer;

/** The backend jobs through the app's own HttpHelper, with the form fields PhonePospApi sends. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private static String base;

    @BeforeClass
    public static void startServer() throws IOException {
        base = "http://127.0.0.1:" + PhonePospServer.start(0).port() + "/PhonePospInterface/";
    }

    @AfterClass
    public static void stopServer() {
        PhonePospServer.stop();
    }

    private static String post(String servlet, String... fields) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < fields.length; i += 2) params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        Bundle result = HttpHelper.request(base + servlet, "POST", params, null);
        assertEquals(200, result.getInt("code"));
        return result.getString("response");
    }

    private static JsonObject object(String servlet, String... fields) {
        return JsonParser.parseString(post(servlet, fields)).getAsJsonObject();
    }

    private static JsonArray array(String servlet, String... fields) {
        return JsonParser.parseString(post(servlet, fields)).getAsJsonArray();
    }

    private static int code(String servlet, String... fields) {
        return object(servlet, fields).get("resultCode").getAsInt();
    }

    /** Register (SMS check first) and sign in; the sign-in answer. */
    private static JsonObject register(String phone, String password) {
        assertEquals(0, code("PhoneVerify", "phone", phone, "Vcode", "0"));
        assertEquals(0, code("CompareVerifyCode", "phone", phone, "verifyCode", PhonePospServer.smsCode(phone)));
        assertEquals(0, code("RegisterServlet", "phone", phone, "password", password));
        return object("SignInServlet", "phone", phone, "password", password, "barnd", "4");
    }

    @Test
    public void registerThenSignInReturnsTheStoredUser() {
        assertEquals(0, code("PhoneVerify", "phone", "13900000001", "Vcode", "0"));
        String wrong = "000000".equals(PhonePospServer.smsCode("13900000001")) ? "111111" : "000000";
        assertEquals(1, code("CompareVerifyCode", "phone", "13900000001", "verifyCode", wrong));
        assertEquals(1, code("RegisterServlet", "phone", "13900000001", "password", "pw1"));

        JsonObject user = register("13900000001", "pw1");
        assertEquals(0, user.get("resultCode").getAsInt());
        assertEquals("2", user.get("RenMark").getAsString());
        assertNotEquals("", user.get("saruNum").getAsString());
        assertEquals(1, code("SignInServlet", "phone", "13900000001", "password", "pw2", "barnd", "4"));
        assertEquals(1, code("PhoneVerify", "phone", "13900000001", "Vcode", "0"));
    }

    @Test
    public void cardTradesMakeTheBalanceAndAWithdrawalOverItIsRefused() {
        String saru = register("13900000002", "pw").get("saruNum").getAsString();
        assertEquals(0, code("NewAttestationServlet", "saruName", saru, "accountName", "张三", "card",
                "6222020200112233445", "idcard", "11010519491231002X", "bankId", "102100099996", "shenfenz", "AA",
                "shenfenf", "AA", "shenfenq", "AA", "yinhangka", "AA"));
        assertEquals(0, code("productSNServlet", "sn", "SN-0002", "saru", saru));
        JsonObject user = object("SignInServlet", "phone", "13900000002", "password", "pw", "barnd", "4");
        assertEquals("1", user.get("RenMark").getAsString());
        assertEquals(120, user.get("key62").getAsString().length());
        for (String money : new String[] {"100.0", "50.0"}) {
            assertEquals("00", object("BBPosBankCardComsumerServlet", "saru", saru, "term",
                    user.get("termNum").getAsString(), "money", money, "trackData", "A1B2", "c47", "03")
                    .get("resultCode").getAsString());
        }

        String[] page = {"saru", saru, "type", "1", "page", "2", "count", "1"};
        assertEquals("100.00", object("BankCardConsumerWater", page).getAsJsonArray("jsonAry").get(0)
                .getAsJsonObject().get("Amt").getAsString());
        page[5] = "3";
        assertEquals(0, object("BankCardConsumerWater", page).getAsJsonArray("jsonAry").size());

        assertEquals("149.10", object("SaruQueryMoney", "saru", saru).get("money").getAsString());
        assertEquals(1, code("GetSracT0ThingServlet", "saruLruid", saru, "getMoney", "149.11"));
        assertEquals(0, code("GetSracT0ThingServlet", "saruLruid", saru, "getMoney", "100"));
        assertEquals("49.10", object("SaruQueryMoney", "saru", saru).get("money").getAsString());
        assertEquals(1, array("GetSracT0ThingWaterServlet", "saruLruid", saru, "page", "1", "count", "100").size());
    }

    @Test
    public void aDeletedCreditCardIsGone() {
        String saru = register("13900000003", "pw").get("saruNum").getAsString();
        assertEquals(0, code("CreditPaymentAddServlet", "saruLruid", saru, "creditName", "李四", "cardNum",
                "4367480012345678", "bankName", "建设银行"));
        assertEquals(1, array("CreditPaymentQueryServlet", "saruLruid", saru).size());
        assertEquals(0, code("CreditPaymentDeleteServlet", "saruLruid", saru, "cardNum", "4367480012345678"));
        assertEquals(0, array("CreditPaymentQueryServlet", "saruLruid", saru).size());
        assertEquals(1, code("CreditPaymentDeleteServlet", "saruLruid", saru, "cardNum", "4367480012345678"));
    }
}
