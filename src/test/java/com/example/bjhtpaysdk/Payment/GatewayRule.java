package com.example.bjhtpaysdk.Payment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.FileInputStream;
import java.net.URI;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import gateway.YoufGateway;

/** Test helper: the gateway stand-in on the port of url_pay_gateway, and a main-looper wait. */
public final class GatewayRule {
	public static YoufGateway start() throws Exception {
		return new YoufGateway(URI.create(url("")).getPort(), "testapp01", "testkey01");
	}

	/** The gateway's URL for a route, as app_config.properties sets it. */
	public static String url(String route) throws Exception {
		Properties config = new Properties();
		try (FileInputStream in = new FileInputStream("src/main/assets/app_config.properties")) {
			config.load(in);
		}
		return config.getProperty("url_pay_gateway") + route;
	}

	/** Runs the main looper (and its clock) until the condition holds, at most 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
