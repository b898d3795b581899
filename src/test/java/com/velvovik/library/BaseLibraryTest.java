/*
 * Runs HttpEngine, HttpHelper, AppUtils.crypt, the title bar and the alert dialog against a local
 * HTTP server started before each test. The server computes its replies from what it receives, so
 * the asserts show which form fields, query, headers and method went out. startServer points
 * HttpEngine's static base and token URLs at the server, and these stay set for later code in the
 * same JVM.
 */
package com.velvovik.library;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velvovik.library.data.FileData;
import com.velvovik.library.data.OauthData;
import com.velvovik.library.net.HttpHelper;
import com.velvovik.library.util.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class BaseLibraryTest {

    /**
     * Created fresh for each test and stopped in stopServer; one test stops it early to force a
     * connection failure.
     */
    private HttpServer server;
    private String base;

    /** A tiny OAuth/file server: answers are computed from the form fields, query and headers sent. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, and the real one is read back from getAddress once
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> form = new HashMap<>();
            // A GET carries its fields in the query string, and any other method carries them in
            // the body, so one map serves both.
            for (NameValuePair p : URLEncodedUtils.parse(exchange.getRequestMethod().equals("GET") ? query : body,
                    StandardCharsets.UTF_8)) {
                form.put(p.getName(), p.getValue());
            }
            String path = exchange.getRequestURI().getPath();
            int code = 200;
            String json;
            // Only the password "secret" gets a token, built from the user name: login("王",
            // "secret") yields "tok-王".
            if (path.equals("/oauth2/token") && "secret".equals(form.get("password"))) {
                json = "{\"access_token\":\"tok-" + form.get("username") + "\",\"refresh_token\":\"r\"}";
            } else if (path.equals("/oauth2/token")) {
                code = 401;
                json = "{\"error\":\"invalid_grant\",\"error_description\":\"bad password\"}";
            } else if (path.equals("/1/file/info") && ("tok-王").equals(form.get("token"))) {
                json = "{\"fullpath\":\"" + form.get("fullpath") + "\",\"filesize\":5}";
            } else {
                // The fallback echoes the x-gk-test header, the method and the raw body in
                // error_msg: a POST with k="v 1" and header h1 gives "h1 POST k=v+1".
                code = 404;
                json = "{\"error_code\":40402,\"error_msg\":\"" + exchange.getRequestHeaders().getFirst("x-gk-test")
                        + " " + exchange.getRequestMethod() + " " + body + "\"}";
            }
            byte[] out = json.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 bytes, not the char count, because 王 takes
            // three bytes.
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both URLs are static, so every HttpEngine created afterwards, including the one in the
        // restart check, uses this server.
        HttpEngine.baseUrl = base;
        HttpEngine.tokenUrl = base + "/oauth2/token";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void loginPostsFormAndFileInfoSendsQuery() {
        HttpEngine engine = new HttpEngine();
        // A 401 reply still parses into OauthData, with the error field taken from the JSON body.
        OauthData refused = engine.login("王", "wrong");
        assertEquals(401, refused.getCode());
        assertEquals("invalid_grant", refused.getError());

        OauthData ok = engine.login("王", "secret");
        assertEquals(200, ok.getCode());
        assertEquals("tok-王", ok.getToken());

        // The server returns 200 only if the token from the previous login was sent, and it echoes
        // the decoded path, space included.
        FileData file = engine.getFileInfo("/a b.txt", 3, "");
        assertEquals(200, file.getCode());
        assertEquals("/a b.txt", file.getFullpath());
        assertEquals(5, file.getFilesize());

        // after a restart, the token that was saved signs the requests
        AppConfig.notifyProvider(ok.getToken(), RuntimeEnvironment.getApplication());
        // A new engine still gets 200, so the token reaches it through what notifyProvider stored.
        assertEquals(200, new HttpEngine().getFileInfo("/a b.txt", 3, "").getCode());
    }

    @Test
    public void httpHelperSendsHeadersAndGivesCodeZeroOnFailure() {
        // The form list is the third argument and the header list the fourth; the unknown path
        // lands in the 404 echo branch.
        Bundle b = HttpHelper.request(base + "/upload_init", "POST",
                Arrays.<NameValuePair>asList(new BasicNameValuePair("k", "v 1")),
                Arrays.<NameValuePair>asList(new BasicNameValuePair("x-gk-test", "h1")));
        assertEquals(404, b.getInt("code"));
        // The response is the failure message, so a mismatch shows the whole echoed body.
        assertTrue(b.getString("response"), b.getString("response").contains("h1 POST k=v+1"));

        // With the server stopped the connection fails, and HttpHelper reports this as code 0 with
        // no response instead of throwing.
        server.stop(0);
        Bundle failed = HttpHelper.request(base + "/x", "GET", null, null);
        assertEquals(0, failed.getInt("code"));
        assertNull(failed.getString("response"));
    }

    @Test
    public void cryptIsItsOwnInverse() {
        String json = "{\"name\":\"张三\",\"SaruNum\":\"12\"}";
        // The first call must change the text; otherwise the round trip below would pass
        // trivially.
        assertFalse(json.equals(AppUtils.crypt(json)));
        assertEquals(json, AppUtils.crypt(AppUtils.crypt(json)));
    }

    @Test
    public void titleBarAndDialog() {
        ActivityController<BaseActionBarActivity> c = Robolectric.buildActivity(BaseActionBarActivity.class).setup();
        BaseActionBarActivity activity = c.get();
        // An empty title falls back to the app name in the custom title view.
        activity.setTitle("");
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.title_bar_title_tv);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        assertFalse(activity.getSupportActionBar().isShowing());

        // A one-element array lets the lambda count clicks.
        final int[] clicked = {0};
        Dialog dialog = CustomAlertDialogCreater.newInstance(activity).setTitle("t").setMessage("m")
                .setPositiveButton(d -> clicked[0]++).create();
        dialog.show();
        dialog.findViewById(R.id.alert_dialog_ok).performClick();
        // Idling the main looper runs the posted click work, so the counter and the dismissal are
        // visible afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicked[0]);
        assertFalse(dialog.isShowing());

        // The home button finishes the activity.
        activity.getHomeButton().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doubleTapOnAnArmedTitleOpensTheTransferManager() {
        BaseActionBarActivity activity = Robolectric.buildActivity(BaseActionBarActivity.class).setup().get();
        View title = activity.getSupportActionBar().getCustomView().findViewById(R.id.title_bar_title_tv);
        // Only a title armed this way reacts to the taps below.
        activity.enableViewTransmit(title);
        long t = SystemClock.uptimeMillis();
        // Down, up 50 ms later, then a second down 100 ms after the first: this counts as a double
        // tap and starts the next activity.
        title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransManagerActivity.class.getName(), opened.getComponent().getClassName());
        // the transfer queries stop at the blank TransferDao.COLUMNS[0]
        assertThrows(SQLiteException.class, () -> Robolectric.buildActivity(TransManagerActivity.class, opened).setup());
    }
}
