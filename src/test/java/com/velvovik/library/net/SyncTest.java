/*
 * Drives FileSyncHelper against a content provider registered as the media store, then checks the
 * rows it writes to the sync database. The sync settings (mount id, enabled media kinds, SyncDirs)
 * are put in shared preferences before each run, and the static database instance and last
 * dateline are reset so each test starts empty. The last test switches the active network under
 * the application and follows its connectivity broadcasts into sync state and toasts.
 */
package com.velvovik.library.net;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velvovik.library.AppConfig;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.R;
import com.velvovik.library.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class SyncTest {
    private final CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();

    /** The media store's image table: one picture in Music (not a sync dir), one in DCIM. */
    public static class Images extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same two rows, whatever the URI, projection or selection.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "title", "_display_name", "mime_type",
                    "date_modified", "_size", "datetaken"});
            // date_modified is in seconds and held as text, and datetaken is in milliseconds; the
            // Music picture is newer than the DCIM one.
            c.addRow(new Object[]{1, AppConfig.externalStorageDir + "/Music/m/a.jpg", "a", "a.jpg", "image/jpeg", "1700000100", 9, 1700000100000L});
            c.addRow(new Object[]{2, AppConfig.externalStorageDir + "/DCIM/Camera/p.jpg", "p", "p.jpg", "image/jpeg", "1700000000", 5, 1700000000000L});
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void newImageIsRecordedThenUploadStopsAtBlankSyncColumns() {
        // The mount id goes in the "config" preferences, not in the default preferences the sync
        // settings use.
        app.getSharedPreferences("config", 0).edit().putInt("mount_id", 3).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SyncImage", true)
                .putBoolean("SyncEnabled", true).putString("SyncDirs", AppConfig.externalStorageDir + "/DCIM").commit();
        // The "media" authority routes media store queries to Images.
        Robolectric.buildContentProvider(Images.class).create("media");
        // Clearing the static helper and the dateline means a fresh sync database with no cut-off
        // left from an earlier test.
        DatabaseHelper.fileSyncInstance = null;
        FileSyncHelper.lastDateline = 0;

        FileSyncHelper.addSyncFileToDB2(); // UploadSync.existsInSync's query stops it; the error is logged
        String path = AppConfig.externalStorageDir + "/DCIM/Camera/p.jpg";
        Cursor c = FileSyncHelper.queryFileByUri(path);
        // Exactly one row for the DCIM picture, with status 0; only DCIM is listed in SyncDirs.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(0, c.getInt(c.getColumnIndex("status")));
        c.close();
        // The newest datetaken recorded is the DCIM picture's, not the newer Music one, because
        // the Music picture was never stored.
        assertEquals(1700000000000L, FileSyncHelper.queryLastDateline());

        FileSyncHelper.insertOrUpdateSyncInfo("", path, "1700000000", 5, 1700000000000L, 3); // unchanged: nothing
        // Changed date and size (6 instead of 5) take the update path, and the throw comes after
        // the write.
        assertThrows(SQLiteException.class,
                () -> FileSyncHelper.insertOrUpdateSyncInfo("", path, "1700000009", 6, 1700000009000L, 3));
        c = FileSyncHelper.queryFileByUri(path);
        c.moveToFirst();
        // Column 5 holds the size, and 6 shows the update was written before the exception.
        assertEquals(6, c.getLong(5));
        c.close();
    }

    @Test
    public void newVideosAndMusicAreRecordedToo() {
        app.getSharedPreferences("config", 0).edit().putInt("mount_id", 3).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SyncMovie", true)
                .putBoolean("SyncEnabled", true).putString("SyncDirs", AppConfig.externalStorageDir + "/DCIM").commit();
        Robolectric.buildContentProvider(Images.class).create("media"); // its rows stand for the video and audio tables too
        DatabaseHelper.fileSyncInstance = null;
        FileSyncHelper.lastDateline = 0;

        FileSyncHelper.addSyncFileToDB2();
        Cursor c = FileSyncHelper.queryFileByUri(AppConfig.externalStorageDir + "/DCIM/Camera/p.jpg");
        assertEquals(1, c.getCount());
        c.close();

        // Switching to music with Music as the sync dir records the picture under Music from the
        // same provider rows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SyncMovie", false)
                .putBoolean("SyncMusic", true).putString("SyncDirs", AppConfig.externalStorageDir + "/Music").commit();
        FileSyncHelper.addSyncFileToDB2();
        c = FileSyncHelper.queryFileByUri(AppConfig.externalStorageDir + "/Music/m/a.jpg");
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void mobileDataPausesWifiOnlySyncAndToasts() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SyncEnabled", true)
                .putBoolean("SyncWifi", true).commit();
        // Sync starts on resume and is still running while mobile data is set, because nothing
        // reacts until the broadcast.
        app.onActivityResume();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(app.isSyncing());

        // The broadcast goes through the main looper, so it is idled before checking sync state
        // and the toast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isSyncing());
        assertEquals(app.getString(R.string.tip_net_is_2g_or_3g_net), ShadowToast.getTextOfLatestToast());
        app.getUploadTaskManager().resumeAll();
        assertFalse(app.isSyncing()); // resuming the queues keeps Wi-Fi-only sync paused on mobile data

        // With no active network the same broadcast shows the "not available" toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.tip_net_is_not_available), ShadowToast.getTextOfLatestToast());
    }
}
