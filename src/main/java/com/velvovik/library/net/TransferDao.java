/*
 * Reads and writes transfer rows through the content provider at NetInfoColumns.contentUri, each
 * tagged with the current account from AppConfig.loadMountId. Enqueue methods insert a row with
 * status 1, read it back through getTransfer and hand a task for it to a task manager in
 * CustomApplication. The mark and update methods later rewrite status and progress by row id, and
 * several of them mirror the change into FileSyncHelper when the row has sync 1. Remove, delete
 * and retry paths cancel queued tasks by id before deleting rows, while rows with status 4 are
 * hidden through the visible column instead of being deleted.
 */
package com.velvovik.library.net;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.velvovik.library.AppConfig;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.database.DatabaseHelper;
import com.velvovik.library.database.ProviderContract;
import com.velvovik.library.util.AppUtils;

import java.io.File;
import java.io.IOException;

public class TransferDao {

	/**
	 * The position of each name is the column index used by the getInt/getString calls below, e.g.
	 * 5 is status, 11 mount_id, 12 server_path, 13 type, 15 sync and 21 createdateline, so
	 * inserting or reordering names shifts every read.
	 */
	public static final String[] COLUMNS = {"", "uri", "_data", "lastmodify", "mimetype", "status", "title",
			"filehash", "current", "total", "operation", "mount_id", "server_path", "type", "visible", "sync",
			"account", "upload_server", "upload_session", "data_type", "file_version", "createdateline"};

	/**
	 * Rows of type 1 for the current account that have not reached status 4; the account id is
	 * spliced into the SQL text and the sort order is left empty.
	 */
	public static Cursor queryUploading(Context context) {
		String selection = "account = '"
				+ AppConfig.loadMountId(context) + "'" + " AND type = 1 AND (status != 4)";

		return context.getContentResolver().query(ProviderContract.NetInfoColumns.contentUri,
				COLUMNS, selection, null, "");
	}

	/**
	 * Same as queryUploading but for type 2 rows.
	 */
	public static Cursor queryDownloading(Context context) {
		String selection = "account = '"
				+ AppConfig.loadMountId(context) + "'" + " AND type = 2 AND status != 4";
		return context.getContentResolver().query(ProviderContract.NetInfoColumns.contentUri,
				COLUMNS, selection, null, "");
	}

	/**
	 * Rows with status 4 that still have visible 0; hideCompleted and removeTransfer set visible
	 * to 1, which drops rows out of this query.
	 */
	public static Cursor queryHidden(Context context) {
		String selection = "account = '"
				+ AppConfig.loadMountId(context) + "'" + " AND status = 4 AND visible = 0";
		return context.getContentResolver().query(ProviderContract.NetInfoColumns.contentUri,
				COLUMNS, selection, null, "");
	}

	/**
	 * Doubles single quotes so the value stays one SQL string literal, e.g. a'b becomes 'a''b';
	 * String.valueOf turns a null uri into the text null instead of throwing.
	 */
	public static Cursor queryByUri(Context context, String uri,int dataType) {
		String selection = "account = '"
				+ AppConfig.loadMountId(context) + "'" + " AND type= 1 AND uri = '"
				+ String.valueOf(uri).replace("'", "''") + "'" + " AND data_type = " + dataType;

		return context.getContentResolver().query(ProviderContract.NetInfoColumns.contentUri,
				COLUMNS, selection, null, null);
	}

	/**
	 * Matches type 2 rows by server path for the current account; enqueueDownload uses it to find
	 * an earlier row for the same remote file.
	 */
	public static final Cursor queryByServerPath(Context context, String serverBath) {
		String selection = "account = '"
				+ AppConfig.loadMountId(context) + "'" + " AND type= 2 AND server_path = '"
				+ String.valueOf(serverBath).replace("'", "''") + "'";
		return context.getContentResolver().query(ProviderContract.NetInfoColumns.contentUri,
				COLUMNS, selection, null, "");
	}

	/**
	 * Cancels tasks only for the first matching row's id, then deletes every row the selection
	 * matches; with no match nothing is deleted and the cursor is still closed.
	 */
	public static final void deleteByUri(Context context, String uri,int dataType) {
		String selection = "account = '"
				+ AppConfig.loadMountId(context) + "'" + " AND type = 1 AND uri = '"
				+ String.valueOf(uri).replace("'", "''") + "'" + " AND data_type = " + dataType;
		Cursor cursor = context.getContentResolver().query(
				ProviderContract.NetInfoColumns.contentUri, COLUMNS, selection, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				cancelTask(id);
				context.getContentResolver().delete(ProviderContract.NetInfoColumns.contentUri,
						selection, null);
			}
			cursor.close();
		}

	}

	/**
	 * Ids of 0 or less are ignored. The id is removed from the download manager with argument 0
	 * and from the upload manager with both 0 and 1, so the caller need not know which queue holds
	 * it.
	 */
	private static void cancelTask(long id) {
		if (id > 0) {
            CustomApplication.getInstance().getDownloadTaskManager().removeTask(id,0);
            CustomApplication.getInstance().getUploadTaskManager().removeTask(id,0);
            CustomApplication.getInstance().getUploadTaskManager().removeTask(id,1);
		}
	}

	/**
	 * Besides recording the byte count, this sets status 4 and then re-reads the row: for type 2
	 * it marks the server path synced in the compare database of the row's mount, and for sync 1
	 * it reports code 3 to FileSyncHelper.
	 */
	public static void updateProgress(Context context, final long id, long currentBytes) {
		ContentValues values = new ContentValues();
		values.put("current", currentBytes);
		values.put("status", 4);
		context.getContentResolver().update(
				ContentUris.withAppendedId(ProviderContract.NetInfoColumns.contentUri, id), values,
				null, null);
		Cursor cursor = queryById(id);
		if (cursor.moveToFirst()) {
			int type = cursor.getInt(13);
			if (type == 2) {
				int mountId = cursor.getInt(11);
				String serverPath = cursor.getString(12);
				SQLiteDatabase db = DatabaseHelper.getCompareHelper(context, mountId)
						.getWritableDatabase();
				UploadSync.markSynced(db, serverPath);

			}
			int sync = cursor.getInt(15);
			if (sync == 1) {
				String uri = cursor.getString(1);
				String path = uri.substring(7);
				FileSyncHelper.updateSyncStatus(path, 3);
			}
		}
		cursor.close();
	}

	/**
	 * Resets progress to 0 and sets status 6; a sync row is reported to FileSyncHelper with code
	 * 1.
	 */
	public static void markWaiting(Context context, final long id) {
		ContentValues values = new ContentValues();
		values.put("current", 0);
		values.put("status", 6);
		context.getContentResolver().update(
				ContentUris.withAppendedId(ProviderContract.NetInfoColumns.contentUri, id), values,
				null, null);
		Cursor cursor = queryById(id);
		if (cursor.moveToFirst()) {
			int sync = cursor.getInt(15);
			if (sync == 1) {
				String uri = cursor.getString(1);
				String path = uri.substring(7);
				FileSyncHelper.updateSyncStatus(path, 1);
			}
		}
		cursor.close();
	}

	/**
	 * Sets status 5 and keeps the current byte count; a sync row is reported with code 4.
	 */
	public static void markError(Context context, final long id) {
		ContentValues values = new ContentValues();
		values.put("status", 5);
		context.getContentResolver().update(
				ContentUris.withAppendedId(ProviderContract.NetInfoColumns.contentUri, id), values,
				null, null);
		Cursor cursor = queryById(id);
		if (cursor.moveToFirst()) {
			int sync = cursor.getInt(15);
			if (sync == 1) {
				String uri = cursor.getString(1);
				String path = uri.substring(7);
				FileSyncHelper.updateSyncStatus(path, 4);
			}
		}
		cursor.close();
	}

	/**
	 * Only sets status 1; unlike the other mark methods it does not touch FileSyncHelper.
	 */
	public static void markPending(Context context, final long id) {
		ContentValues values = new ContentValues();
		values.put("status", 1);
		context.getContentResolver().update(
				ContentUris.withAppendedId(ProviderContract.NetInfoColumns.contentUri, id), values,
				null, null);
	}

	public static void updateOperation(Context context, final long id, int type) {
		ContentValues values = new ContentValues();
		values.put("operation", type);
		context.getContentResolver().update(
				ContentUris.withAppendedId(ProviderContract.NetInfoColumns.contentUri, id), values,
				null, null);
	}

	/**
	 * Sets visible 1 on every status 4 row of the current account, so they leave queryHidden; rows
	 * with other statuses are not touched.
	 */
	public static final void hideCompleted(Context context) {
		String selection = "account = '"
				+ AppConfig.loadMountId(context) + "'" + " AND status = 4";
		ContentValues values = new ContentValues();
		values.put("visible", 1);
		context.getContentResolver().update(ProviderContract.NetInfoColumns.contentUri, values,
				selection, null);
	}

	/**
	 * Reads the row before removeTransfer deletes or hides it, so the cursor still holds the
	 * values for the new row. Only type 2 rows are enqueued again; other types are just removed. A
	 * missing id does nothing.
	 */
	public static void retryTransfer(Context context, long id) {
		Cursor cursor = context.getContentResolver().query(
				ContentUris.withAppendedId(ProviderContract.NetInfoColumns.contentUri, id),
				COLUMNS, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			removeTransfer(context, id);
			int type = cursor.getInt(13);
			if (type == 2) {
				Uri uri = Uri.parse(cursor.getString(1));
				int mountId = cursor.getInt(11);
				String serverPath = cursor.getString(12);
				long totalBytes = cursor.getLong(9);
				int sync = cursor.getInt(15);
				String filehash = cursor.getString(7);
				long createTime = cursor.getLong(21);
				enqueueDownload(context, uri, mountId, serverPath, totalBytes, sync, filehash,
						createTime);
			}
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * A status 4 row is only hidden and keeps its data; any other status has its tasks cancelled
	 * and the row deleted. The cursor is closed before the update or delete runs.
	 */
	public static void removeTransfer(Context context, long id) {
		Cursor cursor = context.getContentResolver().query(
				ContentUris.withAppendedId(ProviderContract.NetInfoColumns.contentUri, id),
				COLUMNS, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int sync = cursor.getInt(15);
			int status = cursor.getInt(5);
			cursor.close();
			if (status == 4) {
				ContentValues values = new ContentValues();
				values.put("visible", 1);
				context.getContentResolver().update(
						ContentUris.withAppendedId(ProviderContract.NetInfoColumns.contentUri, id),
						values, null, null);
			} else {
				cancelTask(id);
				context.getContentResolver().delete(
						ContentUris.withAppendedId(ProviderContract.NetInfoColumns.contentUri, id),
						null, null);
			}
		} else if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Inserts a new type 2 row unless a row for the same server path is still active. A null uri
	 * returns at once.
	 */
	public static void enqueueDownload(Context context, Uri uri, int mountId, String serverPath,
			long totalBytes, int sync, String fileHash, long createTime) {
		if (uri == null) {
			return;
		}
		Cursor cursor = queryByServerPath(context, serverPath);
		if (cursor != null) {
			boolean create = false;
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					int status = cursor.getInt(5);
					// Only the first match is checked: status 1, for example, means it is still
					// queued and nothing is inserted, while 4, 5 or 6 allow a new row.
					if (status != 6 && status != 5 && status != 4) {// 如果在队列中，就不给它加了
						create = false;
					} else {
						create = true;
						int id = cursor.getInt(0);
						// With sync 0 the old row is removed (hidden if status 4, deleted
						// otherwise); with sync set only a status 5 row is removed, so a status 4
						// or 6 row stays alongside the new one.
						if (sync == 0) {
							removeTransfer(context, id);
						} else {
							if (status == 5) {// 不成功就删除重来
								removeTransfer(context, id);
							}
						}
					}
				}
			} else {
				create = true;
			}
			if (create) {
				ContentValues values = new ContentValues();
				values.put("uri", uri.toString());
				// Name from the server path with any slashes stripped, used for _data, title and
				// the MIME lookup.
				String filename = AppUtils.getFileNameFromPath(serverPath).replace("/", "");
				values.put("_data", filename);
				values.put("mount_id", mountId);
				values.put("server_path", serverPath);
				values.put("title", filename);
				values.put("mimetype", CustomApplication.getInstance().getMimeType(filename));
				values.put("status", 1);
				values.put("current", 0);
				values.put("total", totalBytes);
				values.put("filehash", fileHash);
				values.put("type", 2);
				values.put("operation", 0);
				values.put("createdateline", createTime);
				values.put("account", AppConfig.loadMountId(context));
				values.put("sync", sync);
				// parseId takes the new row id from the Uri returned by insert; getTransfer reads
				// the row back so the task sees the stored values, and sync is passed on to
				// addTask.
				long id = ContentUris.parseId(context.getContentResolver().insert(
						ProviderContract.NetInfoColumns.contentUri, values));
				CustomApplication.getInstance().getUploadTaskManager().addTask(id, new UploadTask(context, getTransfer(id)), sync);
			}
			cursor.close();
		}
	}

	/**
	 * Prepares the local file for the row, inserts a type 1 row with status 1 and hands a
	 * DownloadThread for it to the download task manager with 0. An empty mUri returns before
	 * anything is written.
	 */
	public static void enqueueUpload(Context context, int mountId, String mUri, String fileHash,
			long totalBytes, int operation, int dataType, String fileVersion,
			DownloadThread.ProgressListener progressListener) {
		if (TextUtils.isEmpty(mUri)) {
			return;
		}
		// The local path comes from the file hash; parent folders are created, any existing file
		// is deleted and an empty one created, and an IOException is only printed, so the row is
		// still inserted.
		String filePath = AppConfig.getFileDir(fileHash);
		File file = new File(filePath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		file.delete();
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String filename = AppUtils.getFileNameFromPath(mUri).replace("/", "");
		ContentValues values = new ContentValues();
		values.put("mount_id", mountId);
		values.put("uri", mUri);
		values.put("_data", filePath);
		values.put("title", filename);
		// Unlike enqueueDownload, the MIME type is looked up from the local path, not the title.
		values.put("mimetype", CustomApplication.getInstance().getMimeType(filePath));
		values.put("status", 1);
		values.put("filehash", fileHash);
		values.put("current", 0);
		values.put("total", totalBytes);
		values.put("type", 1);
		values.put("operation", operation);
		values.put("data_type", dataType);
		values.put("file_version", fileVersion);
		values.put("account", AppConfig.loadMountId(context));

		long id = ContentUris.parseId(context.getContentResolver().insert(
				ProviderContract.NetInfoColumns.contentUri, values));

        CustomApplication.getInstance().getDownloadTaskManager().addTask(id,new DownloadThread(context, getTransfer(id), progressListener),0);
	}

    /**
     * Builds a TransferInfo from the row with this id, mapping column indexes to constructor
     * arguments (_data becomes fileName, column 20 fileVersion). Returns null if the row is
     * missing or the query gives no cursor; the cursor is closed either way.
     */
    public static TransferInfo getTransfer(long nid) {
        TransferInfo transferInfo = null;
        Cursor cursor = CustomApplication.getInstance().getContentResolver().query(
                ContentUris.withAppendedId(ProviderContract.NetInfoColumns.contentUri, nid),
                COLUMNS, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            transferInfo = new TransferInfo(cursor.getLong(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(4), cursor.getString(6), cursor
                    .getInt(5), cursor.getInt(13), cursor.getLong(3), cursor.getString(7),
                    cursor.getLong(8), cursor.getLong(9), cursor.getInt(10), cursor
                    .getString(12), cursor.getInt(11), cursor.getInt(15),
					cursor.getString(20), cursor.getInt(21));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return transferInfo;
    }

	/**
	 * Returns the open cursor as is; the caller must close it, as updateProgress and the mark
	 * methods do.
	 */
	public static Cursor queryById(long nid) {
		return CustomApplication.getInstance().getContentResolver().query(
				ContentUris.withAppendedId(ProviderContract.NetInfoColumns.contentUri, nid),
				COLUMNS, null, null, null);
	}
}
