/*
 * Runs the app as a desktop program rather than as a test suite. main brings up the local backend
 * and pay gateway servers, then runs the nested Host test through JUnitCore so that it gets a
 * Robolectric environment. Host launches the package's launcher activity and pumps the main
 * looper. It then follows the chain of explicitly started activities to the last one, prints that
 * screen's visible view tree and renders it to a PNG.
 */
package com.hf.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;

import backend.PhonePospServer;
import gateway.YoufGateway;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: starts the app's launcher activity the way a phone would (under Robolectric),
 * with the backend and pay-gateway stand-ins on this machine, lets it work for a few seconds,
 * prints the screen's views and writes target/launch.png.
 * Run: mvn -q test-compile exec:java
 */
public class Launch {
	public static void main(String[] args) {
		// Set before JUnitCore creates any Robolectric runner, so it applies to the whole run.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// An IOException, such as a port already in use by servers started by hand, is printed and
		// the run goes on.
		try { // the backend and pay-gateway stand-ins, unless a person started them already
			PhonePospServer.start(7083);
			new YoufGateway(7091, "testapp01", "testkey01");
		} catch (IOException e) {
			System.out.println("stand-in not started: " + e);
		}
		Result result = JUnitCore.runClasses(Host.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		// The exit status is 0 only when the Host test passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Host {
		@Test
		public void launch() throws Exception {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// The component of the launcher intent names the activity class to build, as a phone's
			// launcher would resolve it.
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// 300 rounds of a 10 ms sleep and a main-looper idle, about three seconds, let
			// background threads post their replies and the UI handle them.
			for (int i = 0; i < 300; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Activity shown = activity;
			Intent next;
			// Each started intent that names a component is built and set up in turn; the walk
			// stops at the first activity that started nothing or started an implicit intent, and
			// that activity is the one printed and drawn.
			while ((next = shadowOf(shown).getNextStartedActivity()) != null && next.getComponent() != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				shown = Robolectric.buildActivity(nextCls, next).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
			}
			View root = shown.getWindow().getDecorView();
			System.out.println("Screen: " + shown.getClass().getName());
			print(root, "");
			// Measured and laid out at a fixed 480 by 800 pixels, the same size as the bitmap it
			// is drawn into.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
				// PNG is lossless, so the quality argument has no effect on the file.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}

		private static void print(View v, String indent) {
			// Views that are not VISIBLE are skipped together with all their children.
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			// Ids of zero or below (no id set) print no name.
			String id = v.getId() > 0 ? safeName(v) : "";
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
			System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					print(((ViewGroup) v).getChildAt(i), indent + "  ");
				}
			}
		}

		/**
		 * getResourceEntryName throws for ids that are not resource entries, such as ones made at
		 * run time; those views print with no name.
		 */
		private static String safeName(View v) {
			try {
				return v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				return "";
			}
		}
	}
}
