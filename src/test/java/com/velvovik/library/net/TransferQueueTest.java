/*
 * Runs UploadTask, DownloadThread, the upload TaskPoolManager and DownloadListAdapter against
 * CloudFileServer, started in signIn on the configured cloud port and logged in as "ann". Transfer
 * rows come from row(), which inserts into the NetInfoColumns provider, and TransferInfo objects
 * from info() and upload(), which point at those rows. col() then reads single columns back to
 * check status and progress.
 */
package com.velvovik.library.net;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velvovik.library.AppConfig;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.R;
import com.velvovik.library.database.ProviderContract.NetInfoColumns;
import com.velvovik.library.download.DownloadListAdapter;
import com.velvovik.library.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import cloud.CloudFileServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/** The transfer queue against the cloud stand-in; each job runs until TransferDao.COLUMNS[0] (blank) stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class TransferQueueTest {
    private CustomApplication app;
    private CloudFileServer cloud;

    @Before
    public void signIn() throws Exception {
        app = (CustomApplication) RuntimeEnvironment.getApplication();
        HttpEngine.baseUrl = AppConfig.getConfigValue("url_cloud_server");
        HttpEngine.tokenUrl = HttpEngine.baseUrl + "/oauth2/token";
        cloud = CloudFileServer.start(URI.create(HttpEngine.baseUrl).getPort());
        cloud.addUser("ann", "pw");
        assertEquals(200, HttpEngine.getInstance().login("ann", "pw").getCode());
    }

    @After
    public void stop() {
        CloudFileServer.stop();
    }

    @Test
    public void uploadsInCheckedPartsAndDownloadResumesWithRange() throws Exception {
        // A fixed seed makes the 150000 bytes the same on every run.
        byte[] bytes = new byte[150000];
        new Random(7).nextBytes(bytes);
        TransferInfo up = upload("a.bin", bytes);
        assertThrows(SQLiteException.class, new UploadTask(app, up)::run); // at updateProgress's read-back
        // current equals the full size, so every part was sent before the exception.
        assertEquals(150000, col(up.id, "current"));
        assertEquals(150000, HttpEngine.getInstance().getFileInfo("/docs/a.bin", 1, "").getFilesize());

        File part = new File(app.getCacheDir(), "part.bin"); // 10000 local bytes: only the rest is fetched
        Files.write(part.toPath(), new byte[10000]);
        // A type-1 row with the uploaded file's hash, so the download fetches the bytes just
        // uploaded.
        TransferInfo down = info(row(1), "file://x", part.getPath(), up.filehash, bytes.length);
        assertThrows(SQLiteException.class, new DownloadThread(app, down, null)::run); // at notifyComplete
        // The first 10000 bytes stay zero and the rest match the upload, which shows the download
        // started at offset 10000.
        byte[] expected = bytes.clone();
        Arrays.fill(expected, 0, 10000, (byte) 0);
        assertArrayEquals(expected, Files.readAllBytes(part.toPath()));
        // The first broadcast is a progress intent whose action is the package name plus
        // ".gallery", carrying the transfer id.
        Intent progress = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(app.getPackageName() + ".gallery", progress.getAction());
        assertEquals(down.id, progress.getLongExtra("extra.id", 0));

        File none = new File(app.getCacheDir(), "none.bin"); // unknown hash: the stand-in answers 404
        TransferInfo missing = info(row(2), "file://y", none.getPath(), "0123", 5);
        new DownloadThread(app, missing, null).run(); // marked pending; never reaches notifyComplete
        assertEquals(0, none.length());
        // Status 1 is the value the missing file's row ends with.
        assertEquals(1, col(missing.id, "status"));
    }

    @Test
    public void cancelledUploadAbortsAndWaits() throws Exception {
        // The task is cancelled before it runs, so the 70000 bytes are never sent.
        UploadTask task = new UploadTask(app, upload("c.bin", new byte[70000]));
        task.setCancelled(true);
        task.run(); // abortUpload -> markWaiting; a cancelled task is not marked failed
        // Status 6 is the waiting state, and the server still has no such file (40402).
        assertEquals(6, col(task.uploadInfo.id, "status"));
        assertEquals(40402, HttpEngine.getInstance().getFileInfo("/docs/c.bin", 1, "").getCode());
    }

    @Test(timeout = 60000)
    public void anUploadServerThatKeepsFailingEndsTheTaskInError() throws Exception {
        // The flag makes every upload call fail, so the task uses up its retries.
        cloud.uploadServerBusy = true;
        UploadTask task = new UploadTask(app, upload("g.bin", new byte[10]));
        assertThrows(SQLiteException.class, task::run); // the second 503 marks it failed; at markError's read-back
        // Status 5 is what the row ends with after the retries.
        assertEquals(5, col(task.uploadInfo.id, "status"));
    }

    @Test
    public void pausedPoolHoldsTasksAndRemovedTaskNeverRuns() throws Exception {
        TaskPoolManager pool = app.getUploadTaskManager();
        // The upload pool is shared through the app; stopping it first holds every task added
        // below.
        pool.stopAll();
        TransferInfo a = upload("d.bin", new byte[]{1}), b = upload("e.bin", new byte[]{2});
        pool.addTask(a.id, new UploadTask(app, a), 0);
        pool.addTask(b.id, new UploadTask(app, b), 0);
        // b is removed while the pool is still paused, so it never gets a chance to start.
        pool.removeTask(b.id, 0);
        // After 300 ms d.bin is still absent, which shows the paused pool held it.
        Thread.sleep(300);
        assertEquals(40402, HttpEngine.getInstance().getFileInfo("/docs/d.bin", 1, "").getCode());
        pool.resumeAll();
        // Polls every 50 ms for up to 10 s, since the upload runs on a pool thread.
        long deadline = System.currentTimeMillis() + 10000;
        while (HttpEngine.getInstance().getFileInfo("/docs/d.bin", 1, "").getCode() != 200) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("d.bin not uploaded");
            Thread.sleep(50);
        }
        assertEquals(40402, HttpEngine.getInstance().getFileInfo("/docs/e.bin", 1, "").getCode());
    }

    @Test
    public void adapterShowsRowsAndQueueOperationsStopAtBlankColumn() {
        // 512 of 2048 gives progress 512×100/2048 = 25 for the first row.
        ContentValues v = new ContentValues();
        v.put("current", 512);
        v.put("total", 2048);
        app.getContentResolver().update(ContentUris.withAppendedId(NetInfoColumns.contentUri, row(1)), v, null, null);
        long done = row(2);
        // The same ContentValues is reused, so the second row gets current and total too, and
        // status 4 on top.
        v.put("status", 4);
        app.getContentResolver().update(ContentUris.withAppendedId(NetInfoColumns.contentUri, done), v, null, null);
        Cursor c = app.getContentResolver().query(NetInfoColumns.contentUri, null, null, null, "_id");
        DownloadListAdapter adapter = new DownloadListAdapter(app, R.layout.download_list_item, c);
        View running = adapter.getView(0, null, new FrameLayout(app)), finished = adapter.getView(1, null, new FrameLayout(app));
        assertEquals(25, ((ProgressBar) running.findViewById(R.id.download_progress)).getProgress());
        // A status-4 row hides the progress area and makes the reload button invisible.
        assertEquals(View.GONE, finished.findViewById(R.id.download_progress_layout).getVisibility());
        assertEquals(View.INVISIBLE, finished.findViewById(R.id.download_reload).getVisibility());

        // Delete, the uploading query and enqueueUpload each throw SQLiteException here.
        assertThrows(SQLiteException.class, () -> finished.findViewById(R.id.download_delete).performClick());
        assertThrows(SQLiteException.class, () -> TransferDao.queryUploading(app));
        assertThrows(SQLiteException.class, () -> TransferDao.enqueueUpload(app, 1, "/docs/f.bin", "f0", 5, 0, 0, null, null));
        Cursor queued = app.getContentResolver().query(NetInfoColumns.contentUri, new String[]{"type"},
                "filehash = ?", new String[]{"f0"}, null);
        assertEquals(1, queued.getCount()); // the row went in before getTransfer read it back
        queued.close();
    }

    /**
     * Writes the bytes to the cache dir and takes the hash from FileUtils.getFileInfo, so the
     * TransferInfo matches the file the task will read.
     */
    private TransferInfo upload(String name, byte[] bytes) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        Uri uri = Uri.fromFile(file);
        return info(row(2), uri.toString(), name, FileUtils.getFileInfo(app, uri).fileHash, bytes.length);
    }

    /**
     * The remote path is "/docs/" plus the last segment of the URI: a file URI ending in a.bin
     * gives "/docs/a.bin".
     */
    private static TransferInfo info(long id, String uri, String fileName, String hash, long total) {
        return new TransferInfo(id, uri, fileName, "application/octet-stream", fileName, 1, 2, 0, hash, 0, total, 0,
                "/docs/" + new File(uri).getName(), 1, 0, null, 0);
    }

    /**
     * nanoTime keeps each uri unique, and the new row id is parsed from the URI the insert
     * returns.
     */
    private long row(int type) {
        ContentValues v = new ContentValues();
        v.put("uri", "file://row" + System.nanoTime());
        v.put("_data", "d");
        v.put("account", "0");
        v.put("type", type);
        return ContentUris.parseId(app.getContentResolver().insert(NetInfoColumns.contentUri, v));
    }

    /**
     * Reads one column of one row by id as a long; try-with-resources closes the cursor even when
     * an assert fails.
     */
    private long col(long id, String name) {
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(NetInfoColumns.contentUri, id),
                new String[]{name}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
