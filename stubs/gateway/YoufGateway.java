/*
 * Stand-in for the pay SDK's payment gateway (an outside server, not available here): a small
 * com.sun.net.httpserver server on 127.0.0.1 that answers the SDK's form POSTs, routed on the last
 * path segment. It keeps the orders it made in memory. It takes no money: SMS pay, pay queries,
 * QR orders and order verification answer "unpaid" unless a test's own call sets another answer.
 * Start it for a person with: java ... gateway.YoufGateway <port> (the port of url_pay_gateway in
 * src/main/assets/app_config.properties).
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class YoufGateway {
	private final HttpServer server;
	private final String appId;
	private final String appKey;
	private final String base;
	private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();
	private volatile boolean paid;
	private int next = 1;

	public YoufGateway(int port, String appId, String appKey) throws IOException {
		this.appId = appId;
		this.appKey = appKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/youfpay/";
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new YoufGateway(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "testapp01", args.length > 2 ? args[2] : "testkey01");
	}

	public void stop() {
		server.stop(0);
	}

	/** Test only: SMS pay, pay queries and verification answer paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** Test only: the QR order's status (1 waiting, 4 scanned, 0 paid, 5 cancelled). */
	public void setQrStatus(String orderId, String status) {
		orders.get(orderId).put("qrStatus", status);
	}

	private void handle(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; ) {
			buf.write(b, 0, n);
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String path = ex.getRequestURI().getPath();
		byte[] reply = answer(path.substring(path.lastIndexOf('/') + 1), p).getBytes("UTF-8");
		ex.sendResponseHeaders(200, reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	private synchronized String answer(String name, Map<String, String> p) {
		Map<String, String> order = orders.get(p.containsKey("orderId") ? p.get("orderId") : String.valueOf(p.get("myorderid")));
		switch (name) {
			case "cashierXml":
				return appId.equals(p.get("appId")) ? config() : "";
			case "makeOrder":
				return makeOrder(p);
			case "updatePayType":
				if (order == null || !appId.equals(p.get("appId")) || !md5(appKey).equals(p.get("appKey"))) {
					return "{\"ret\":7}";
				}
				order.put("payType", p.get("payType"));
				return "{\"ret\":6}";
			case "modifyOrder":
				return order == null ? "" : order.get("qrStatus");
			case "getMobileKey":
				if (order == null || p.get("tel") == null || !p.get("tel").matches("1\\d{10}")) {
					return "{\"resultCode\":1}";
				}
				order.put("tel", p.get("tel"));
				return "{\"resultCode\":0}";
			case "pay":
				return "{\"resultCode\":" + (order != null && paid ? 0 : 1) + "}";
			case "tn":
				return order == null ? "" : "TN" + p.get("orderId");
			case "verify":
				return "{\"res_code\":" + (paid ? 0 : 1) + ",\"res_message\":\"" + (paid ? "ok" : "unpaid") + "\"}";
			default:
				return "";
		}
	}

	private String makeOrder(Map<String, String> p) {
		if (!appId.equals(p.get("appId")) || !md5(appKey).equals(p.get("appKey"))) {
			return "{\"ret\":5}";
		}
		for (String k : new String[] {"orderId", "price", "payType"}) {
			if (p.get(k) == null || p.get(k).isEmpty()) {
				return "{\"ret\":4}";
			}
		}
		String sign = p.remove("sign");
		StringBuilder values = new StringBuilder();
		for (String v : new TreeMap<String, String>(p).values()) {
			values.append(v);
		}
		if (!md5(values + appKey).equals(sign)) {
			return "{\"ret\":3}";
		}
		for (Map<String, String> o : orders.values()) {
			if (o.get("orderId").equals(p.get("orderId"))) {
				return "{\"ret\":2}";
			}
		}
		String id = "YF" + (next++);
		p.put("qrStatus", "1");
		orders.put(id, p);
		return "{\"ret\":1,\"orderid\":\"" + id + "\"}";
	}

	private String config() {
		String sms = " getmobilekey_url=\"" + base + "getMobileKey\" pay_url=\"" + base + "pay\"";
		String tariffs = "<Tariff code=\"T1\">1</Tariff><Tariff code=\"T10\">10</Tariff><Tariff code=\"T20\">20</Tariff>";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Config>"
				+ "<HelpContent content=\"\"/>"
				+ "<YoufURL><url name=\"MAKEORDER_URL\">" + base + "makeOrder</url>"
				+ "<url name=\"UPDATEPAYTYPE_URL\">" + base + "updatePayType</url>"
				+ "<url name=\"WEBPAYTYPE_URL\">" + base + "webPay</url></YoufURL>"
				+ "<NumberSection><mobile imsiflag=\"0\">134,135,136,137,138,139,150,151,152,157,158,159,182,187,188,147</mobile>"
				+ "<unicom imsiflag=\"0\">130,131,132,155,156,185,186</unicom><telecom imsiflag=\"0\">133,153,180,189</telecom></NumberSection>"
				+ "<Operator>"
				+ "<mobile enable=\"true\"><Channel enable=\"false\" name=\"MobileMarket_Wap\" type=\"sms\" MaxTariff=\"30\" cpid=\"c1\" key=\"k1\" url=\"" + base + "webPay\">" + tariffs + "</Channel>"
				+ "<Channel enable=\"true\" name=\"WebpageGame\" type=\"sms\" MaxTariff=\"30\" cpid=\"c1\" key=\"k1\"" + sms + ">" + tariffs + "</Channel></mobile>"
				+ "<unicom enable=\"true\"><Channel enable=\"true\" name=\"UnicomWo+\" type=\"sms\" MaxTariff=\"30\" appid=\"a1\" cpid=\"c1\" channel=\"0\"" + sms + ">" + tariffs + "</Channel></unicom>"
				+ "<telecom enable=\"true\"><Channel enable=\"true\" name=\"TelecomEsurfing\" type=\"sms\" MaxTariff=\"30\" key=\"k1\" cpid=\"c1\" callBackPath=\"\"" + sms + ">" + tariffs + "</Channel></telecom>"
				+ "</Operator>"
				+ "<ThirdParties><Channel name=\"Alipay\" enable=\"false\" DEFAULT_PARTNER=\"\" DEFAULT_SELLER=\"\" PRIVATE=\"\" PUBLIC=\"\" callBackPath=\"\"/>"
				+ "<Channel name=\"Wxpay\" enable=\"false\" APP_ID=\"\" MCH_ID=\"\" API_KEY=\"\" NOTIFY_URL=\"\"/>"
				+ "<Channel name=\"Unionpay\" enable=\"true\" TN_URL=\"" + base + "tn\" key=\"\"/>"
				+ "<Channel name=\"JDpay\" enable=\"false\"/></ThirdParties></Config>";
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", x & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
