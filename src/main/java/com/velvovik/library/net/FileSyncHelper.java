/*
 * Keeps a local file_sync table of media files picked for upload, and starts an upload for each
 * file that is new or changed. addSyncFileToDB2 reads the sync settings and lists videos, images
 * and audio under the configured folders. It hands each file to insertOrUpdateSyncInfo, which
 * compares the file with its stored row, inserts or updates that row and then calls
 * UploadSync.uploadFile. The static syncPath and lastDateline fields keep values between calls.
 * lastDateline is read from the table on first use and is then advanced from the image list.
 */
package com.velvovik.library.net;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.velvovik.library.AppConfig;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.data.AudioData;
import com.velvovik.library.data.ImageData;
import com.velvovik.library.data.VideoData;
import com.velvovik.library.database.DatabaseHelper;
import com.velvovik.library.provider.AudioProvider;
import com.velvovik.library.provider.ImageProvider;
import com.velvovik.library.provider.VideoProvider;
import com.velvovik.library.util.DatabaseManager;
import com.velvovik.library.util.Logger2;

import java.util.List;

public class FileSyncHelper {
    
    /**
     * Cached copy of AppConfig.getSyncPath(). Empty means not loaded yet, and once getSyncPath
     * fills it, that method does not reload it.
     */
    public static String syncPath = "";
    
    /**
     * Newest dateline known here. A value of 0 means unknown, which makes getCachedDateline query
     * the table again.
     */
    public static long lastDateline = 0;

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Rows are ordered by dateline descending, so the first row holds the largest stored dateline.
     * An empty table or a null cursor gives 0.
     */
    public static long queryLastDateline() {
        SQLiteDatabase db = DatabaseHelper.getFileSyncHelper(CustomApplication.getInstance())
                .getReadableDatabase();

        Cursor cursor = DatabaseManager.getInstance().query("file_sync", new String[] {
                "dateline"
        }, null, "1", db, "dateline DESC", null);

        long dateline;
        // All three checks must pass before a value is read; otherwise the else branch still
        // closes any non-null cursor.
        if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
            dateline = cursor
                    .getLong(cursor.getColumnIndexOrThrow("dateline"));
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            dateline = 0;
        }
        return dateline;
    }
    
    /**
     * Selects all columns of the rows whose uriPath equals the argument exactly. The caller owns
     * the returned cursor and must close it. insertOrUpdateSyncInfo handles a null cursor as if no
     * row existed.
     */
    public static Cursor queryFileByUri(String uriPath) {
        SQLiteDatabase db = DatabaseHelper.getFileSyncHelper(CustomApplication.getInstance())
                .getReadableDatabase();
        Cursor cursor = DatabaseManager.getInstance().query(
                "file_sync",
                null,
                "uriPath='" + escapeSql(uriPath) + "'",
                "1", db, null,
                null);
        return cursor;
    }
    
    /**
     * Writes the status into every row with a matching uriPath; if no row matches, the statement
     * changes nothing.
     */
    public static void updateSyncStatus(String uriPath, int status) {
        SQLiteDatabase db = DatabaseHelper.getFileSyncHelper(CustomApplication.getInstance())
                .getWritableDatabase();
        DatabaseManager.getInstance().execSql(
                "update file_sync set status=" + status + " where uriPath='" + escapeSql(uriPath) + "'", db);
    }
    
    /**
     * A missing row, or a null cursor, is inserted with status 0. A stored row is updated if its
     * size differs, or if the size is the same but a non-null filedate differs. A same-size row
     * with a null or equal filedate is left alone. Every insert or update is followed by an upload
     * to the sync folder on mountId. Example: a video stored at 100 bytes that is now 120 bytes is
     * updated and uploaded; at 100 bytes again, its null filedate means it is skipped.
     */
    public static void insertOrUpdateSyncInfo(String path, String uriPath, String filedate,
            long filesize, long dateline, int mountId) {
        
        // Without a uriPath there is no row key and no file Uri, so nothing is stored or uploaded.
        if (uriPath == null) return;

        Logger2.info("addSyncInfo:" + uriPath);
        
        Cursor cursor = FileSyncHelper.queryFileByUri(uriPath);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The cursor selects all columns, so indexes 5 and 4 depend on the table placing
                // filesize and filedate at those positions.
                long existFileSize = cursor.getLong(5);
                if (existFileSize == filesize) {
                    String existFiledate = cursor.getString(4);
                    if (filedate != null && !existFiledate.equals(filedate)) {
                        // The cursor is closed before the write, so it is not held open during the
                        // update and the upload.
                        cursor.close();
                        SQLiteDatabase db = DatabaseHelper
                                .getFileSyncHelper(CustomApplication.getInstance()).getWritableDatabase();
                        DatabaseManager.getInstance().execSql(
                                "update file_sync set path='" + escapeSql(path) + "', filedate='" + escapeSql(filedate)
                                        + "', filesize=" + filesize + ",dateline=" + dateline
                                        + " where uriPath='" + escapeSql(uriPath) + "'", db);
                        UploadSync.uploadFile(CustomApplication.getInstance(),
                                Uri.parse("file://" + uriPath), mountId, 0,
                                AppConfig.getSyncPath() + "/", true, dateline);
                    } else {
                        cursor.close();
                    }
                } else {
                    cursor.close();
                    SQLiteDatabase db = DatabaseHelper.getFileSyncHelper(CustomApplication.getInstance())
                            .getWritableDatabase();
                    DatabaseManager.getInstance().execSql(
                            "update file_sync set path='" + escapeSql(path) + "', filedate='" + escapeSql(filedate)
                                    + "', filesize=" + filesize + ",dateline=" + dateline
                                    + " where uriPath='" + escapeSql(uriPath) + "'", db);
                    UploadSync.uploadFile(CustomApplication.getInstance(),
                            Uri.parse("file://" + uriPath), mountId, 0,
                            AppConfig.getSyncPath() + "/", true, dateline);
                }
            } else {
                cursor.close();
                SQLiteDatabase db = DatabaseHelper.getFileSyncHelper(CustomApplication.getInstance())
                        .getWritableDatabase();
                // New rows start with status 0; updateSyncStatus is the shown method that changes
                // it.
                DatabaseManager.getInstance().execSql(
                        "insert into file_sync (uripath,path,filedate,filesize,status,dateline) " +
                                "VALUES ('" + escapeSql(uriPath) + "','" + escapeSql(path) + "','" + escapeSql(filedate) + "',"
                                + filesize + ",0," + dateline + ")", db);
                UploadSync.uploadFile(CustomApplication.getInstance(),
                        Uri.parse("file://" + uriPath), mountId, 0, AppConfig.getSyncPath()
                                + "/", true, dateline);
            }
        } else {
            // A null cursor is handled as a missing row: insert, then upload.
            SQLiteDatabase db = DatabaseHelper.getFileSyncHelper(CustomApplication.getInstance())
                    .getWritableDatabase();
            DatabaseManager.getInstance().execSql(
                    "insert into file_sync (uripath,path,filedate,filesize,status,dateline) " +
                            "VALUES ('" + escapeSql(uriPath) + "','" + escapeSql(path) + "','" + escapeSql(filedate) + "',"
                            + filesize + ",0," + dateline + ")", db);
            UploadSync.uploadFile(CustomApplication.getInstance(),
                    Uri.parse("file://" + uriPath), mountId, 0, AppConfig.getSyncPath()
                            + "/", true, dateline);
        }   
    }
    
    /**
     * Lazy load: the first call made while the cache is empty reads AppConfig. Later calls return
     * the cached string even if the setting changes.
     */
    public static String getSyncPath() {
        if (TextUtils.isEmpty(syncPath)) {
            syncPath = AppConfig.getSyncPath();
        }
        return syncPath;
    }
    
    /**
     * While the table is empty, queryLastDateline returns 0, so every call queries again until a
     * non-zero dateline is cached.
     */
    public static long getCachedDateline() {
        if (lastDateline == 0) {
            lastDateline = queryLastDateline();
        }
        
        return lastDateline;
    }
    
    /**
     * Returns early when the mount id is 0 or below, or when no folders are set. Each media type
     * runs only if its flag is set, and the sync-enabled check is repeated before every file. Any
     * exception is logged, and the remaining media types are skipped.
     */
    public static void addSyncFileToDB2() {
        try {
            CustomApplication customApplication = CustomApplication.getInstance();
            int mountId = AppConfig.getSyncMountId(customApplication);
            if (mountId <= 0) {
                return;
            }
            String dirs = AppConfig.getSyncDirs(customApplication);
            Logger2.info("addSyncFileToDB:" + mountId + ":" + dirs);
            if (dirs == null || dirs.length() == 0) {
                return;
            }
            if (AppConfig.getSyncFlag(customApplication, "SyncMovie")) {
                VideoProvider videoProvider = new VideoProvider(customApplication);
                // The folder string is passed with ':' as its separator, together with the cached
                // dateline. Videos are listed before the image pass moves lastDateline, so they
                // get the older value.
                List<VideoData> lst = videoProvider.list(dirs, ":", getCachedDateline());
                if (!lst.isEmpty()) {
                    for (VideoData videoData : lst) {
                        if (!AppConfig.isSyncEnabledFor(customApplication)) {
                            break;
                        }
                        // The video list has no file date or time taken: null and 0 stand for them.
                        insertOrUpdateSyncInfo(getSyncPath(), videoData.getPath(), null,
                                videoData.getSize(), 0, mountId);
                    }
                }
            }

            if (AppConfig.getSyncFlag(customApplication, "SyncImage")) {
                Logger2.info("SP_SYNC_KEY_IMAGE:true");
                ImageProvider imageProvider = new ImageProvider(customApplication);
                List<ImageData> lst = imageProvider.list(dirs, ":",getCachedDateline());
                if (!lst.isEmpty()) {
                    for (ImageData imageData : lst) {
                        if (!AppConfig.isSyncEnabledFor(customApplication)) {
                            break;
                        }
                        
                        insertOrUpdateSyncInfo(getSyncPath(), imageData.getPath(), imageData.getFiledate(),
                                imageData.getFilesize(), imageData.getDateline(), mountId);
                    }
                    
                    // The first image's dateline becomes the cached value for the audio pass below
                    // and for later runs, even when the loop above stopped early.
                    lastDateline = lst.get(0).getDateline();
                    Logger2.info("mDateline:" + lastDateline);
                }
            }

            if (AppConfig.getSyncFlag(customApplication, "SyncMusic")) {
                AudioProvider audioProvider = new AudioProvider(customApplication);
                // When images were synced, this uses the lastDateline just set by the image pass.
                List<AudioData> lst = audioProvider.list(dirs, ":",getCachedDateline());
                if (!lst.isEmpty()) {
                    for (AudioData audioData : lst) {
                        if (!AppConfig.isSyncEnabledFor(customApplication)) {
                            // Unlike the other loops, this one returns instead of breaking; as the
                            // last pass, it has the same effect.
                            return;
                        }
                        // The audio list has no file date or time taken: null and 0 stand for them.
                        insertOrUpdateSyncInfo(getSyncPath(), audioData.getPath(), null,
                                audioData.getSize(), 0, mountId);
                    }
                }
            }
        } catch (final Exception e) {
            Logger2.error("SyncManager", "addSyncFileToDB(): error:" + e.getMessage());
        }
    }
}
