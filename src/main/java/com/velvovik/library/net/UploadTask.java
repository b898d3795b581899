/*
 * Uploads one queued transfer to the server in 64 KiB parts, each with its own CRC32, driven by
 * run() on a worker thread. run() asks HttpEngine.createFile for an upload server and opens a
 * session via initUpload. It then streams the local file through uploadPart, recording progress in
 * the transfer content provider after each accepted part, and ends with verifyFinish. The server
 * and upload_session fields are shared by the init, part, finish and abort requests, so both must
 * be set before any part is sent; refreshServer and a 401 re-init replace them mid-upload. Pausing
 * blocks between parts, and cancelling aborts the session before the task fails.
 */
package com.velvovik.library.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.velvovik.library.CustomApplication;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.database.ProviderContract.NetInfoColumns;
import com.velvovik.library.data.FileData;
import com.velvovik.library.data.FileOperationData;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.NameEncoder;
import com.velvovik.library.util.ToastHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadTask extends PausableTask{
	/**
	 * Base URL of the upload server, taken from createFile; every request path is appended to it.
	 */
	String server = "";
	/**
	 * Session id returned by upload_init and sent with each part, finish and abort request.
	 */
	String upload_session = "";
	boolean serverRefreshed; // upload_init has had its one refresh after a 5xx
	Context context;
	TransferInfo uploadInfo;

	public UploadTask(Context context, TransferInfo info) {
		this.context = context;
		this.uploadInfo = info;
		Logger2.info("UploadThread", "info is:" + info.toString());
	}

	/**
	 * Sends one part as a PUT to server/upload_part with range, session and CRC headers, using a
	 * new client with 30 s timeouts that is shut down afterwards. If the request throws, the
	 * Bundle stays empty, so getInt("code") reads 0 and run() treats it as a failure. The given
	 * stream is closed here in every case.
	 */
	private Bundle uploadPart(String x_gk_upload_range, InputStream entity,
			long contentLenght, long crc) {
		Bundle bundle = new Bundle();

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);

		HttpClient httpClient = new DefaultHttpClient(httpParams);
		String url = server + "/upload_part";

		HttpPut requestToUri = new HttpPut(url);
		try {
			requestToUri.addHeader("Connection", "Keep-Alive");

			requestToUri.addHeader("x-gk-upload-session", upload_session);
			requestToUri.addHeader("x-gk-upload-range", x_gk_upload_range);
			requestToUri
					.addHeader("x-gk-upload-crc", String.valueOf(crc));

			requestToUri.setEntity(new InputStreamEntity(entity, contentLenght));
			HttpResponse response = httpClient.execute(requestToUri);

			bundle.putInt("code", response.getStatusLine().getStatusCode());
			bundle.putString("response",
					EntityUtils.toString(response.getEntity()));
		} catch (Exception e) {
			Logger2.error("UploadRunnable", "upload_part(): Exception is: " + e.toString());
		} finally {
			if (entity != null) {
				try {
					entity.close();
				} catch (IOException e) {
					Logger2.error("UploadRunnable",
							"upload_part(): Exception is: " + e.toString());
				}
			}
			httpClient.getConnectionManager().shutdown();
		}

		return bundle;
	}

	/**
	 * Calls createFile again only to get a server URL; when it returns null, server keeps its old
	 * value.
	 */
	private void refreshServer(long filesize, String dstPath, String hash) {
		FileOperationData info = HttpEngine.getInstance().createFile(
				uploadInfo.mountId, dstPath, hash, filesize, context,
				uploadInfo.createTime);
		if (info != null) {
			server = info.getServer();
		}
	}

	/**
	 * Throws unless upload_finish answers 200, which sends run() to its error path.
	 */
	private void verifyFinish(BufferedInputStream bis, long filesize)
			throws Exception {
		Bundle finishBundle = requestFinish();

		if (finishBundle.getInt("code") != HttpURLConnection.HTTP_OK) {
			throw new Exception();
		} 
	}

	/**
	 * Stores the new session in upload_session on 200. A 5xx refreshes the server and repeats the
	 * call once; a second 5xx in a row, or any other code, throws.
	 */
	private void initUpload(String pathHash, String fileFullName, String dstPath, String hash, long filesize) throws Exception {
		String resource = server + "/upload_init";

		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("x-gk-upload-pathhash", pathHash));
		requestParams.add(new BasicNameValuePair("x-gk-upload-filename", NameEncoder.encode(fileFullName)));
		requestParams.add(new BasicNameValuePair("x-gk-upload-filehash", hash));
		requestParams.add(new BasicNameValuePair("x-gk-upload-filesize", String.valueOf(filesize)));
		requestParams.add(new BasicNameValuePair("x-gk-token", HttpEngine.getInstance().getToken()));

		Bundle initUploadBundle = HttpHelper.request(resource, "POST", null, requestParams);

		if (initUploadBundle.getInt("code") == HttpURLConnection.HTTP_OK) {
			JSONObject json = new JSONObject(initUploadBundle.getString("response"));
			upload_session = json.optString("session");
			// Clearing the flag lets a later 5xx, such as one met during a 401 re-init in run(),
			// refresh the server once more.
			serverRefreshed = false;
		} else if (initUploadBundle.getInt("code") >= 500 && !serverRefreshed) {
			serverRefreshed = true;
			refreshServer(filesize, dstPath, hash);
			initUpload(pathHash, fileFullName, dstPath, hash, filesize);
		} else {
			throw new Exception();
		}
	}

	/**
	 * Posts upload_finish with only the session id and returns HttpHelper's Bundle as is.
	 */
	private Bundle requestFinish() {
		String url = server + "/upload_finish";
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("x-gk-upload-session", upload_session));

		return HttpHelper.request(url, "POST", null, requestParams);
	}

	/**
	 * Asks the server to drop the current session, ignoring its reply, and sets the transfer back
	 * to waiting.
	 */
	public void abortUpload() {
		String url = server + "/upload_abort";
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("x-gk-upload-session", upload_session));
		HttpHelper.request(url, "POST", null, requestParams);
		TransferDao.markWaiting(context, uploadInfo.id);
	}

	/**
	 * Tasks are equal when their transfers share an id, so a collection holds at most one task per
	 * transfer.
	 */
	@Override
	public boolean equals(Object aThat) {
		if (this == aThat) {
			return true;
		}
		if (aThat instanceof UploadTask) {
			return uploadInfo.id == ((UploadTask) aThat).uploadInfo.id; 
		} 
		return false;
	}

	@Override
	public int hashCode() {
		return (int) uploadInfo.id;
	}

	@Override
	public void run() {
		InputStream in = null;
		BufferedInputStream bis = null;
		try {
			String dstPath = uploadInfo.serverPath;
			try {
				// The do-while(false) block lets break skip the whole upload and go straight to
				// marking the transfer complete.
				do {
					String fileFullName = uploadInfo.fileName;
					String hash = uploadInfo.filehash;
					long filesize = uploadInfo.totalBytes;

					Uri newTransfer = Uri
							.parse(NetInfoColumns.contentUri + "/"
									+ uploadInfo.id);
					// Records the total size in the transfer row before any upload work.
					ContentValues values = new ContentValues();
					values.put("total", filesize);
					CustomApplication.getInstance().getContentResolver()
							.update(newTransfer, values, null, null);

					FileOperationData info = HttpEngine.getInstance()
							.createFile(uploadInfo.mountId, dstPath, hash, filesize, context, uploadInfo.createTime);
					// A null result or a non-200 code fails the task; a non-blank errno message is
					// shown as a toast first.
					if (info == null) {
						throw new Exception();
					} else if (info.getCode() != HttpURLConnection.HTTP_OK) {
						if (!TextUtils.isEmpty(info.getErrnoMsg().trim())) {
							ToastHelper.showToast(info.getErrnoMsg());
						}
						throw new Exception();
					} else if (info.getState() == 1) {// nothing to upload, mark as complete
						break;
					} else {
						server = info.getServer();
					}

					// Uses the path hash from createFile; once this returns, upload_session holds
					// the new session.
					initUpload(info.getHash(), fileFullName, dstPath, hash,
							filesize);

					// Saves status 3 together with the server and session in the transfer row.
					values.clear();
					values.put("status", 3);
					values.put("upload_server", server);
					values.put("upload_session", upload_session);
					CustomApplication.getInstance().getContentResolver()
							.update(newTransfer, values, null, null);

					// If the local file is gone, nothing is uploaded: the server's info for
					// dstPath updates the sync record unless its code is 40402, and the transfer
					// is removed without an error mark.
					if (!new File(Uri.parse(uploadInfo.uri).getPath()).exists()) {
						FileData fileData = HttpEngine.getInstance()
								.getFileInfo(dstPath, uploadInfo.mountId, "");
						if (fileData.getCode() != 40402) {
							UploadSync.updateSyncRecord(fileData);
						}
						TransferDao.removeTransfer(context, uploadInfo.id);
						return;
					}

					// File URLs are opened directly; other URIs go through AppUtils, falling back
					// to the ContentResolver when that returns null.
					if (URLUtil.isFileUrl(uploadInfo.uri)) {
						in = new FileInputStream(Uri.parse(uploadInfo.uri)
								.getPath());
					} else {
						in = AppUtils.openInputStream(context, Uri.parse(uploadInfo.uri));
					}
					if (in == null) {
						in = context.getContentResolver().openInputStream(
								Uri.parse(uploadInfo.uri));
					}

					// START_POS counts 64 KiB parts, not bytes: part n covers bytes n*65536 to
					// (n+1)*65536-1.
					long START_POS = 0;
					long END_POS;
					bis = new BufferedInputStream(in);
					byte[] part = new byte[65536];
					int length = -1;

					Bundle uploadBundle;
					CRC32 crc32 = new CRC32();

					// The mark stays at the start of the part being sent, with a limit of one
					// part, so reset() can rewind to resend it or to seek after a 409.
					bis.mark(65536);
					// 循环分片上传
					upload:
					while ((length = bis.read(part)) != -1) {
						// Fill the part so only the last one can be short.
						int more;
						while (length < part.length
								&& (more = bis.read(part, length, part.length - length)) != -1) {
							length += more;
						}

						// Blocks here between parts while the task is paused, until
						// resumeCondition is signalled.
						pauseLock.lock();
						try {
							while (paused) {
								resumeCondition.await();
							}
						} catch (InterruptedException ie) {
						} finally {
							pauseLock.unlock();
						}

						// Cancellation aborts the server session and then throws; the catch below
						// leaves a cancelled transfer unmarked.
						if (isCancelled()) {
							abortUpload();
							throw new Exception();
						}

						// For a 100000-byte file, part 0 gives range 0-65535; for part 1 END_POS
						// is 131071, which reaches past filesize, so only 100000-65536 = 34464
						// bytes enter the CRC and the range becomes 65536-99999.
						END_POS = (1 + START_POS) * 65536 - 1;
						long value;
						if (END_POS >= filesize) {
							int finalPartLength = (int) (filesize - (START_POS * 65536));
							byte[] finalPart = new byte[finalPartLength];
							System.arraycopy(part, 0, finalPart, 0, finalPart.length);

							crc32.update(finalPart);
							value = crc32.getValue();

							END_POS = filesize - 1;
						} else {
							crc32.update(part);
							value = crc32.getValue();
						}
						// Resetting makes each CRC cover a single part only.
						crc32.reset();

						// Only length bytes of part are sent, so the stale tail of a short last
						// buffer is not uploaded.
						uploadBundle = uploadPart(START_POS * 65536 + "-" + END_POS, 
								new ByteArrayInputStream(part), length, value);

						switch (uploadBundle.getInt("code")) {
						case HttpStatus.SC_OK:
							// On 200 the mark moves to the next part, and "current" records the
							// index of the last byte sent.
							bis.mark(65536);
							values.clear();
							values.put("current", END_POS);
							values.put("status", 3);
							CustomApplication.getInstance().getContentResolver().update(newTransfer, values, null, null);

							System.gc();
							START_POS = START_POS + 1;
							break;
						case HttpStatus.SC_ACCEPTED:
							// 202 ends the part loop early and goes straight to verifyFinish.
							break upload;
						case HttpStatus.SC_CONFLICT:// 409
							// On 409 the server names the byte offset it expects: rewind to the
							// part start, skip ahead to that offset and continue from its part. At
							// part 1 with expect 196608, 196608-65536 = 131072 bytes are skipped
							// and START_POS becomes 3.
							JSONObject json = new JSONObject(uploadBundle.getString("response"));
							long position = Long.parseLong(json.optString("expect"));
							bis.reset();
							long toSkip = position - START_POS * 65536;
							while (toSkip > 0) {
								long skipped = bis.skip(toSkip);
								if (skipped <= 0)
									break;
								toSkip -= skipped;
							}
							START_POS = position / 65536;
							bis.mark(65536);
							break;
						default:
							// 5xx moves to a fresh server and 401 opens a new session; both rewind
							// to resend the same part. Any other code, including 0 from a failed
							// request, throws.
							if (uploadBundle.getInt("code") >= 500) {
								refreshServer(filesize, dstPath, hash);
							} else if (uploadBundle.getInt("code") == HttpStatus.SC_UNAUTHORIZED) {
								initUpload(info.getHash(), fileFullName, dstPath, hash, filesize);
							} else {
								throw new Exception();
							}
							bis.reset();
							break;
						}
					}
					verifyFinish(bis, filesize);
				} while (false);

				// Reached after a finished upload or when createFile reported state 1; progress is
				// set to the full size and, for non-sync transfers, an upload broadcast is sent.
				TransferDao.updateProgress(context, uploadInfo.id,
						uploadInfo.totalBytes);
				if (uploadInfo.sync == 0) {
					Intent refreshTransferFile = TransferIntentFactory
							.uploadIntent(uploadInfo);
					CustomApplication.getInstance().sendBroadcast(refreshTransferFile);
				}
			} catch (Exception e) {
				// A cancelled task was already handled through abortUpload, so only other failures
				// mark the transfer as an error.
				if (!isCancelled()) {
					TransferDao.markError(context, uploadInfo.id);
				}
			}
		} finally {
			if (in != null || bis != null) {
				try {
					in.close();
					bis.close();
				} catch (IOException e) {
				}
			}
			System.gc();
		}
	}

}
