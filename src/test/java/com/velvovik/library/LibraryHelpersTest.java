/*
 * Covers helpers used across the library: the database helpers' create and upgrade paths,
 * HttpEngine's token refresh, the JSON list parsers, Condition serialisation, the multi-select
 * preference, and the way a zoomed TouchImageView keeps drags from GalleryViewPager. The last two
 * build real views under Robolectric and feed them hand-made MotionEvents from touch().
 */
package com.velvovik.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velvovik.library.data.AlbumHistoryDataList;
import com.velvovik.library.data.Condition;
import com.velvovik.library.data.FavourateListData;
import com.velvovik.library.data.FileOperationData;
import com.velvovik.library.data.LocationListData;
import com.velvovik.library.database.DatabaseHelper;
import com.velvovik.library.gallery.touchview.TouchImageView;
import com.velvovik.library.gallery.touchwedgit.GalleryViewPager;
import com.velvovik.library.util.DatabaseManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloud.CloudFileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class LibraryHelpersTest {
    /**
     * Robolectric creates one application per test, so each field read gets that test's app.
     */
    private final CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();

    @Test
    public void databasesGetTheirSchemaAndOldProviderDbUpgrades() {
        File old = app.getDatabasePath("old_provider.db");
        old.getParentFile().mkdirs();
        // A version-3 database whose netinfo table has only _id and uri, so opening it at version
        // 5 below must run the upgrade.
        SQLiteDatabase v3 = SQLiteDatabase.openOrCreateDatabase(old, null);
        v3.execSQL("CREATE TABLE netinfo(_id INTEGER PRIMARY KEY, uri TEXT)");
        v3.setVersion(3);
        v3.close();
        List<String> columns = new ArrayList<>();
        Cursor c = new DatabaseHelper(app, "old_provider.db", 5).getWritableDatabase().rawQuery("PRAGMA table_info(netinfo)", null);
        while (c.moveToNext()) columns.add(c.getString(1));
        c.close();
        assertEquals(Arrays.asList("_id", "uri", "file_version", "createdateline"), columns);

        // Opening the compare helper creates its tables, and getTableNames lists them from that
        // database.
        List<String> tables = DatabaseManager.getInstance().getTableNames(
                DatabaseHelper.getCompareHelper(app, 7).getWritableDatabase());
        assertTrue(tables.containsAll(Arrays.asList("compare_share", "compare_version", "compare_sync")));
    }

    @Test
    public void staleTokenIsRefreshedBeforeCreatingAFolder() throws Exception {
        // The engine and the cloud server share the port taken from the configured URL, so
        // requests reach the server in this JVM.
        HttpEngine.baseUrl = AppConfig.getConfigValue("url_cloud_server");
        HttpEngine.tokenUrl = HttpEngine.baseUrl + "/oauth2/token";
        CloudFileServer.start(URI.create(HttpEngine.baseUrl).getPort()).addUser("ann", "pw");
        try {
            HttpEngine engine = HttpEngine.getInstance();
            assertEquals(200, engine.login("ann", "pw").getCode());
            // Overwriting the token after a good login means createFile can only return 200 if the
            // engine gets a new token first.
            engine.token = "stale";
            FileOperationData folder = engine.createFile(1, "/docs/", "", 0, app, 0);
            assertEquals(200, folder.getCode());
            assertEquals(1, folder.getState());
            // getDir reports 1 for the path just made, confirming a folder exists there.
            assertEquals(1, engine.getFileInfo("/docs/", 1, "").getDir());
        } finally {
            CloudFileServer.stop();
        }
    }

    @Test
    public void listParsersReadEntriesAndErrors() {
        // Each parser takes the same Bundle of code and response that the bundle() helper builds.
        FavourateListData fav = FavourateListData.create(bundle(200, "{\"count\":2,\"list\":[{\"fullpath\":\"/a\"},{\"fullpath\":\"/b\"}]}"));
        assertEquals(2, fav.getCount());
        assertEquals("/b", fav.getFileList().get(1).getFullpath());
        assertEquals(500, LocationListData.create(bundle(200, "{\"search_distance\":500,\"list\":[{}]}")).getSearchDistance());
        AlbumHistoryDataList history = AlbumHistoryDataList.create(
                bundle(200, "{\"list\":[{\"id\":4,\"files\":[{\"fname\":\"a.jpg\"}]}]}"));
        assertEquals("a.jpg", history.getList().get(0).getFileArr().get(0).get("fname"));
        // A 403 with an error body yields an object that carries the error code and no list.
        LocationListData refused = LocationListData.create(bundle(403, "{\"error_code\":40301,\"error_msg\":\"no\"}"));
        assertEquals(40301, refused.getErrorCode());
        assertNull(refused.getList());
        // A body that is not JSON yields null instead of an exception.
        assertNull(FavourateListData.create(bundle(502, "<html>")));
    }

    @Test
    public void conditionIsJson() throws Exception {
        Condition condition = new Condition();
        Condition.Include include = new Condition.Include();
        include.setPath(Condition.addPrefixParam("/docs"));
        include.setDateline(Condition.addBetweenParam(new long[]{1, 2}));
        condition.setInclude(include);
        JSONObject json = new JSONObject(condition.toJsonString());
        // Android's org.json escapes "/" as "\/", hence the doubled backslash in the expected
        // text.
        assertEquals("[\"prefix\",\"\\/docs\"]", json.getJSONObject("include").getJSONArray("path").toString());
        assertEquals("[\"between\",[1,2]]", json.getJSONObject("include").getJSONArray("dateline").toString());
        // Neither order nor limit is set here, so these values come from Condition's defaults.
        assertEquals("decs", json.getJSONObject("order").getString("last_dateline"));
        assertEquals(1000, json.getJSONArray("limit").getInt(1));
    }

    @Test
    public void multiSelectKeepsTicksJoinedByColon() {
        MutiSelectListPreference pref = new MutiSelectListPreference(app);
        pref.setEntries(new CharSequence[]{"A", "B", "C"});
        pref.setEntryValues(new CharSequence[]{"a", "b", "c"});
        // Preparing the dialog trims spaces and drops values that are not entries: "c: a:x"
        // becomes "c:a".
        pref.setValue("c: a:x");
        AlertDialog.Builder builder = new AlertDialog.Builder(app);
        pref.onPrepareDialogBuilder(builder);
        assertEquals("c:a", pref.getValue());
        AlertDialog dialog = builder.create();
        dialog.show();
        // Ticks item 1 ("B") in addition to the already ticked a and c.
        shadowOf(dialog.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Closing with true saves the ticks in entry order joined by ':', giving "a:b:c" and not
        // "c:a:b".
        pref.onDialogClosed(true);
        assertEquals("a:b:c", pref.getValue());
    }

    @Test
    public void zoomedImageKeepsTheDragFromThePager() {
        TouchImageView image = new TouchImageView(app);
        // A 1000×1000 bitmap in a 1000×1000 layout fills the view exactly, so before zooming both
        // edges are reached.
        image.setImageBitmap(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        image.layout(0, 0, 1000, 1000);
        GalleryViewPager pager = pager(image);
        pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        // Unzoomed, the image lets the pager take a 200-pixel horizontal drag.
        assertTrue(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 300)));

        // Two fingers at 450 and 550 spread to 100 and 900, so their gap grows from 100 to 800
        // pixels and the image zooms in.
        image.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 450));
        image.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 450, 550));
        image.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 700));
        image.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 900));
        // Zoomed, the image is at neither edge, so it reports that the pager may not scroll.
        assertFalse(image.canPagerScroll());
        assertFalse(image.atLeftEdge || image.atRightEdge);
        // The same drag on a new pager must now stay with the image.
        pager = pager(image);
        pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        assertFalse(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 300)));
    }

    /**
     * Sets the pager's image field directly and gives it two empty pages, enough for it to have
     * somewhere to scroll.
     */
    private GalleryViewPager pager(TouchImageView image) {
        GalleryViewPager pager = new GalleryViewPager(app);
        pager.imageView = image;
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            public boolean isViewFromObject(View view, Object o) { return view == o; }
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(app);
                container.addView(page);
                return page;
            }
        });
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(pager); // pages fill in once attached
        // Idling the looper lets the attach and layout pass finish, so the pager has its pages
        // before any touch is sent.
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    /**
     * Each x becomes one pointer with id equal to its index, all at y=500; the pointer count is
     * xs.length and every event shares the current uptime.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 500;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Uses the same "code" and "response" keys that HttpHelper.request returns.
     */
    private static Bundle bundle(int code, String response) {
        Bundle b = new Bundle();
        b.putInt("code", code);
        b.putString("response", response);
        return b;
    }
}
