/*
 * Checks how PayRequestCallback turns an HTTP reply into a message on a main-looper handler. A
 * successful pay reply is confirmed against a verify URL served by a local gateway before the
 * outcome is posted. An HTTP error or a failed res_code is posted without that check. The handler
 * records each message as its what code plus res_message, and the tests wait on the count of
 * recorded messages before asserting.
 */
package com.welravia.inapppaylib;

import static com.example.bjhtpaysdk.Payment.GatewayRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.bjhtpaysdk.Payment.GatewayRule;
import com.network.client.http.HttpResult;
import com.welravia.inapppaylib.bean.response.PayResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import gateway.YoufGateway;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayRequestCallbackTest {
	/**
	 * Filled by handleMessage in arrival order, one "<what> <res_message>" entry per message (for
	 * example "292 ok"), so assertions compare both code and text.
	 */
	private final List<String> messages = new ArrayList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast to PayResponse, so any message posted with another object type would
			// throw here.
			messages.add(msg.what + " " + ((PayResponse) msg.obj).getRes_message());
		}
	};

	/**
	 * Only statusCode and result are set; every other HttpResult field keeps its default.
	 */
	private static HttpResult reply(int status, String body) {
		HttpResult r = new HttpResult();
		r.statusCode = status;
		r.result = body;
		return r;
	}

	@Test
	public void successReplyIsVerifiedAtServer() throws Exception {
		YoufGateway gateway = GatewayRule.start();
		try {
			PayHelper helper = new PayHelper(RuntimeEnvironment.getApplication(), handler, GatewayRule.url("verify"));
			new PayRequestCallback(helper).onResponse(reply(200, "{\"res_code\":0,\"res_message\":\"ok\"}"));
			// Blocks until the handler has recorded the first message, because the assertion below
			// reads it.
			waitFor(() -> messages.size() == 1);
			// The reply itself says ok, but the gateway is still unpaid, so the posted result is
			// 293 with "unpaid".
			assertEquals("293 unpaid", messages.get(0));
			// The same reply sent again after the gateway is marked paid must now give 292 ok.
			gateway.setPaid(true);
			new PayRequestCallback(helper).onResponse(reply(200, "{\"res_code\":0,\"res_message\":\"ok\"}"));
			waitFor(() -> messages.size() == 2);
			assertEquals("292 ok", messages.get(1));
		} finally {
			// Stopped in finally so a failed assertion does not leave the gateway running.
			gateway.stop();
		}
	}

	@Test
	public void httpErrorAndFailedReplySkipVerification() throws Exception {
		// Port 1 on localhost has no server, so these replies pass only if neither one reaches the
		// verify URL.
		PayHelper helper = new PayHelper(RuntimeEnvironment.getApplication(), handler, "http://127.0.0.1:1/none");
		new PayRequestCallback(helper).onResponse(reply(500, "x"));
		new PayRequestCallback(helper).onResponse(reply(200, "{\"res_code\":2,\"res_message\":\"支付取消\"}"));
		waitFor(() -> messages.size() == 2);
		// The HTTP 500 gives 294 with the client's network message; res_code 2 gives 293 carrying
		// the server's own text.
		assertEquals("[294 网络连接异常！, 293 支付取消]", messages.toString());
	}
}
