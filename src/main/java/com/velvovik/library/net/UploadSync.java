/*
 * Registers a local file as an upload in the per-mount compare_sync table and, for non-sync
 * uploads, builds a chat file message. uploadFile resolves the name and target path, may swap an
 * image for a compressed temp copy, collects hash and size, then calls saveSyncRecord directly or
 * only after a hash check. saveSyncRecord inserts or updates the row by path with status UPLOADING
 * and notifies the static syncListener; markSynced and updateSyncRecord change the row later,
 * keyed by the same path.
 */
package com.velvovik.library.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;

import com.velvovik.library.AppConfig;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.RefreshListener;
import com.velvovik.library.data.AccountInfoData;
import com.velvovik.library.data.ChatMessageData;
import com.velvovik.library.data.ChatMetaData;
import com.velvovik.library.data.FileData;
import com.velvovik.library.database.DatabaseHelper;
import com.velvovik.library.database.ProviderContract;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.DatabaseManager;
import com.velvovik.library.util.FileUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.TempStorage;

import java.io.File;

/**
 * 上传文件到同步和传输列表
 *
 */
public class UploadSync {
	/**
	 * Projection for compare_sync queries; saveSyncRecord also builds its insert argument from it
	 * with AppUtils.buildSelection.
	 */
	private static final String[] SYNC_COLUMNS = {"", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "",
			"", ""};

	/**
	 * 上传文件，并根据sync 参数选择进入同步列表还是传输列表
	 * @param context
	 * @param uri
	 * @param mountId
	 * @param channelId
	 * @param upFullPath
	 * @param sync
	 * @param photoDateline
	 */
	public static void uploadFile(Context context, Uri uri, int mountId, int channelId,
								  String upFullPath, boolean sync, long photoDateline) {
		Logger2.e("upload","uri:"+uri.toString()+" upFullPath："+upFullPath);
		FileUtils.FileInfo fileInfo;
		String name = FileUtils.getFileName(context, uri);
		// The target path is plain concatenation, e.g. /docs/ plus a.jpg gives /docs/a.jpg, so
		// upFullPath needs its trailing separator.
		String saveFullPath = upFullPath + name;

		// For sync uploads an existing live row for this path ends the call, so a file is not
		// queued twice; non-sync uploads skip this check.
		if (sync && existsInSync(saveFullPath, mountId)) {
			return;
		}

		// 图片先压缩到临时目录再上传
		if (FileUtils.isImageFile(name) && AppConfig.isCompressUpload(context)) {
			String filePath;
			if(URLUtil.isFileUrl(uri.toString())){
				filePath=uri.getPath();
			}else{
				filePath=AppUtils.getPathFromUri(uri);
			}


			File originFile = new File(filePath);
			Bitmap bitmap = AppUtils.decodeFile(originFile);
			String compPath = TempStorage.getTempDir() + name;

            AppUtils.saveBitmap(bitmap, compPath);

			// From here uri points at the compressed copy, so the hash, size and file_url recorded
			// below describe that copy, not the original.
			uri = Uri.parse("file://" + compPath);

			fileInfo = FileUtils.getFileInfo(context, uri);
		} else {
			fileInfo = FileUtils.getFileInfo(context, uri);
		}

		String tempHash = fileInfo.fileHash;

		FileData fileData = new FileData();
		fileData.setMountId(mountId);
		fileData.setUpFullpath(upFullPath);
		fileData.setFilename(fileInfo.fileName);
		fileData.setFullpath(saveFullPath);
		fileData.setFilehash(tempHash);
		fileData.setFilesize(fileInfo.fileSize);
		fileData.setSync(sync);
		fileData.setFileUri(uri.getPath());
		// Integer division by 1000, e.g. 1500000000123 becomes 1500000000.
		fileData.setPhotoDateline(photoDateline / 1000);

		// Sync uploads are only recorded; non-sync uploads are recorded and announced only when
		// AppUtils.hashMatches accepts the hash, otherwise nothing is stored.
		if(sync){
			saveSyncRecord(fileData);
		}else{
			if(AppUtils.hashMatches(context,uri,tempHash)){
				saveSyncRecord(fileData);

				ChatMetaData chatMetaData = new ChatMetaData();
				chatMetaData.setFilehash(fileData.getFilehash());
				chatMetaData.setVersion(fileData.getVersion());
				chatMetaData.setFullpath(fileData.getFullpath());
				chatMetaData.setMount_id(fileData.getMountId());
				chatMetaData.setHash(fileData.getUuidHash());
				chatMetaData.setFilesize(fileData.getFilesize());

				AccountInfoData accountInfoData = HttpEngine.getInstance().getAccountInfo();
				String memberName = accountInfoData.getMemberName();

				ChatMessageData messageData = new ChatMessageData();
				messageData.setMeteData(chatMetaData.toJsonString());
				messageData.setStatus(1);
				messageData.setTime(AppUtils.getCurrentTime());
				messageData.setType("file");
				// The channel id is sent as the receiver in text form and the current member name
				// as sender.
				messageData.setReceiver("" + channelId);
				messageData.setSender(memberName);
				messageData.setContent("");

				// Without a registered listener the message is built and dropped.
				if(messageListener!=null){
					messageListener.onChatMessage(messageData);
				}
			}
		}

	}

	/**
	 * Called after each saveSyncRecord that got a cursor, whether or not a row was written.
	 */
	public static RefreshListener syncListener;

	/**
	 * 文件上传后发送聊天消息的回调
	 */
	public static interface ChatMessageListener{
		public void onChatMessage(ChatMessageData messageData);
	}

	/**
	 * Single static slot; setting it replaces any earlier listener.
	 */
	public static ChatMessageListener messageListener;

	/**
	 * Stores the enum ordinal, so reordering SyncState changes what existing rows mean; a key with
	 * no row updates nothing.
	 */
	public static void markSynced(SQLiteDatabase db, String key) {
		ContentValues values = new ContentValues();
		values.put("status", ProviderContract.SyncState.SYNCED.ordinal());
		DatabaseManager.getInstance().executeUpdate("compare_sync", values,
				"path='" + String.valueOf(key).replace("'", "''") + "'", null, db);
	}

	/**
	 * Opens the compare database for the record's mount and writes the row keyed by full path with
	 * status UPLOADING. Does nothing if the database is unavailable or the query returns no
	 * cursor.
	 */
	public static void saveSyncRecord(FileData fileData) {
		SQLiteDatabase db = DatabaseHelper.getCompareHelper(CustomApplication.getInstance(),
				fileData.getMountId()).getWritableDatabase();
		if (db != null && db.isOpen()) {
			String selection = "path = '" + fileData.getFullpath().replace("'", "''") + "'"; // 特殊字符

			Cursor cursor = DatabaseManager.getInstance().executeQuery("compare_sync", SYNC_COLUMNS, selection,
					null, db, null, null);
			if (cursor != null) {
				AccountInfoData accountInfoData = HttpEngine.getInstance().getAccountInfo();
				String userName = accountInfoData.getMemberName();
				int userId = accountInfoData.getMemberId();
				long ts = AppUtils.getCurrentTime();

				ContentValues values = new ContentValues();
				values.put("path", fileData.getFullpath());
				values.put("parent", fileData.getUpFullpath());
				values.put("filename", fileData.getFilename());
				values.put("dir", fileData.getDir());
				values.put("filehash", fileData.getFilehash());
				values.put("filesize", fileData
						.getFilesize());
				values.put("", fileData.getUuidHash());
				values.put("file_url", fileData.getFileUri());
				values.put("lasttime", ts);
				values.put("lastid", userId);
				values.put("lastname", userName);
				// Creator fields are set to the current user and time on updates as well as
				// inserts.
				values.put("creatortime", ts);
				values.put("creatorid", userId);
				values.put("creatorname", userName);
				values.put("version", fileData.getVersion());
				values.put("type", fileData.isSync() ? 1 : 0);
				values.put("file_url", fileData.getFileUri().toString());
				values.put("status",
						ProviderContract.SyncState.UPLOADING.ordinal());
				values.put("photo_dateline",
						fileData.getPhotoDateline());

				// A missing row is inserted; an existing row is overwritten only when dir is not
				// 1, so such a record keeps its old values.
				if (cursor.getCount() == 0) {
					DatabaseManager.getInstance().executeInsert("compare_sync", AppUtils
							.buildSelection(SYNC_COLUMNS, ""), values, db);
				} else {
					if (fileData.getDir() != 1) {
						DatabaseManager.getInstance().executeUpdate("compare_sync", values,
								selection, null, db);
					}
				}

				if (syncListener != null) {
					syncListener.onRefresh();
				}
				cursor.close();
			}
		}
	}

	/**
	 * Counts rows for this path whose status is neither DISKDELETE nor UUIDELETE, so a deleted
	 * entry does not block a new upload.
	 */
	public static boolean existsInSync(String fullpath, int mountId) {
		SQLiteDatabase db = DatabaseHelper.getCompareHelper(CustomApplication.getInstance(), mountId)
				.getReadableDatabase();
		if (db != null && db.isOpen()) {
			String selection = "path ='" + String.valueOf(fullpath).replace("'", "''") + "'"
					+ " AND status!="
					+ ProviderContract.SyncState.DISKDELETE.ordinal()
					+ " AND status!="
					+ ProviderContract.SyncState.UUIDELETE.ordinal();
			Cursor cursor = db.query("compare_sync", SYNC_COLUMNS, selection, null, null, null,
					null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	/**
	 * 更新已存在的同步记录
     * @param fileData
     */
	public static void updateSyncRecord(FileData fileData) {
		SQLiteDatabase db = DatabaseHelper.getCompareHelper(CustomApplication.getInstance(),
				fileData.getMountId()).getWritableDatabase();
		if (db != null && db.isOpen()) {
			String selection = "path = '" + fileData.getFullpath().replace("'", "''") + "'";
			Cursor cursor = DatabaseManager.getInstance().executeQuery("compare_sync", SYNC_COLUMNS, selection,
					null, db, null, null);
			if (cursor != null) {
				AccountInfoData accountInfoData = HttpEngine.getInstance().getAccountInfo();
				String userName = accountInfoData.getMemberName();
				int userId = accountInfoData.getMemberId();
				long ts = AppUtils.getCurrentTime();

				ContentValues values = new ContentValues();
				values.put("path", fileData.getFullpath());
				values.put("parent", fileData.getUpFullpath());
				values.put("filename", fileData.getFilename());
				values.put("dir", fileData.getDir());
				values.put("filehash", fileData.getFilehash());
				values.put("filesize", fileData
						.getFilesize());
				values.put("", fileData.getUuidHash());
				values.put("lasttime", ts);
				values.put("lastid", userId);
				values.put("lastname", userName);
				values.put("creatortime", ts);
				values.put("creatorid", userId);
				values.put("creatorname", userName);
				values.put("version", fileData.getVersion());
				values.put("type", fileData.isSync() ? 1 : 0);
				values.put("status",
						ProviderContract.SyncState.UPLOADING.ordinal());

				if (cursor.getCount() != 0) {
					DatabaseManager.getInstance().executeUpdate("compare_sync", values, selection, null, db);
				}
				cursor.close();
			}
		}
	}
}
