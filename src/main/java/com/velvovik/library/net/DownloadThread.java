/*
 * Downloads one transfer record's file over HTTP to info.fileName, resuming a partial file with a
 * Range request when one exists, and mirrors progress into the provider row for info.id. run()
 * holds a wake lock for the whole transfer and streams the response through a 1 KB buffer. Between
 * reads it blocks while the inherited paused flag is set and stops once isCancelled() is true.
 * Success, retryable failures and hard failures report through notifyComplete, notifyPending or
 * notifyError, which update the row via TransferDao and broadcast the intent chosen by
 * info.operation, while notifyProgress reports during the copy; a cancelled task leaves the loop
 * without a report. The finally block closes the file, shuts down the HTTP client and releases the
 * wake lock.
 */
package com.velvovik.library.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import com.velvovik.library.HttpEngine;
import com.velvovik.library.database.ProviderContract;
import com.velvovik.library.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadThread extends PausableTask {

    /**
     * Optional; when null, progress is broadcast as a gallery intent instead of as a percentage.
     */
    public ProgressListener listener;
    private Context context;
    private TransferInfo info;

    public interface ProgressListener {
        void onProgress(int percent);
    }

    public DownloadThread(Context context, TransferInfo info, ProgressListener listener) {
        this.context = context;
        this.info = info;
        this.listener = listener;
        Logger2.info("NetThread", "mInfo is:" + info.toString());
    }

    /**
     * The multiplication happens first, in long arithmetic. Example: total 2,000,000 and current
     * 500,000 give 25. A total of 0 sends no percentage to the listener.
     */
    private void notifyProgress(long total, long current) {
        // With no listener the byte counts are unused and the same gallery intent is sent on every
        // call.
        if (listener != null) {
            if (total > 0L)
                listener.onProgress((int) (100L * current / total));
        } else {
            Intent notify = TransferIntentFactory.galleryIntent(info);
            context.sendBroadcast(notify);
        }
    }

    /**
     * Marks the row finished at its total size, then broadcasts the intent matching
     * info.operation: 0 download, 1 open, 2 share, 3 gallery, 4 version view; any other value
     * sends nothing.
     */
    private void notifyComplete() {
        TransferDao.updateProgress(context, info.id, info.totalBytes);

        if (info.operation == 0) {
            Intent complete = TransferIntentFactory.downloadIntent(info);
            context.sendBroadcast(complete);
        } else if (info.operation == 1) {
            Intent complete = TransferIntentFactory.openIntent(info);
            context.sendBroadcast(complete);

        } else if (info.operation == 2) {
            Intent complete = TransferIntentFactory.shareIntent(info);
            context.sendBroadcast(complete);
        } else if (info.operation == 3) {
            Intent complete = TransferIntentFactory.galleryIntent(info);
            context.sendBroadcast(complete);
        } else if (info.operation == 4) {
            Intent notify = TransferIntentFactory.versionViewIntent(info);
            context.sendBroadcast(notify);
        }
    }

    /**
     * Records a hard failure; only operations 3 and 0 broadcast, using the gallery and download
     * intents.
     */
    void notifyError() {
        Logger2.e("NetThread", "nofityError");
        TransferDao.markError(context, info.id);

        if (info.operation == 3) {
            Intent notify = TransferIntentFactory.galleryIntent(info);
            context.sendBroadcast(notify);
        } else if (info.operation == 0) {
            Intent complete = TransferIntentFactory.downloadIntent(info);
            context.sendBroadcast(complete);
        }
    }

    /**
     * Used for failures that can be retried later, such as a network exception, a status
     * isServerError accepts or a broken read; the broadcasts mirror notifyError.
     */
    void notifyPending() {
        Logger2.e("NetThread", "nofityPending");
        TransferDao.markPending(context, info.id);

        if (info.operation == 3) {
            Intent notify = TransferIntentFactory.galleryIntent(info);
            context.sendBroadcast(notify);
        } else if (info.operation == 0) {
            Intent complete = TransferIntentFactory.downloadIntent(info);
            context.sendBroadcast(complete);
        }
    }

    /**
     * Two tasks are equal when they carry the same transfer id, so a hash-based set holds at most
     * one task per record; hashCode truncates the same id to int.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadThread &&
                info.id == ((DownloadThread) o).info.id;
    }

    @Override
    public int hashCode() {
        return (int) (info.id);
    }

    @Override
    public void run() {
        // Without a file name there is nothing to write to, so the record is marked as failed
        // before any lock or connection is taken.
        if (TextUtils.isEmpty(info.fileName)) {
            notifyError();
            return;
        }
        File file = new File(info.fileName);
        byte[] buffer = new byte[1024];
        // Content URI of this transfer's row, used for every direct provider update below.
        Uri uri = Uri.parse(ProviderContract.NetInfoColumns.contentUri
                + "/" + String.valueOf(info.id));
        PowerManager.WakeLock wakeLock = null;
        FileOutputStream outputStream = null;
        HttpClient client = null;
        try {

            // Acquired before any I/O and released in finally, so it is held across the whole
            // download.
            wakeLock = ((PowerManager) context
                    .getSystemService("power")).newWakeLock(1, "NetThread");

            wakeLock.acquire();
            boolean resume;
            long reportedBytes;
            // A non-empty existing file means a resume: it is opened for append and its length
            // becomes the starting byte count; otherwise an empty file is created and the download
            // starts at zero.
            if ((file.exists()) && (file.length() > 0L)) {
                reportedBytes = file.length();
                if (reportedBytes <= 0L) {
                    if (info.totalBytes == 0L) {
                        ContentValues values = new ContentValues();
                        values.put("current", Long.valueOf(0L));
                        values.put("lastmodify", Long.valueOf(System.currentTimeMillis()));
                        values.put("total", Long.valueOf(0L));
                        values.put("status", Integer.valueOf(4));
                        context.getContentResolver().update(uri, values, null, null);
                        notifyComplete();
                        file.createNewFile();
                        return;
                    }
                    reportedBytes = 0L;
                    resume = false;
                } else {
                    // Append to the partially downloaded file
                    outputStream = new FileOutputStream(file, true);
                    resume = true;
                }
            } else {
                file.createNewFile();
                resume = false;
                reportedBytes = 0L;
            }
            // Zero lets the first chunk past the byte threshold report at once.
            long lastUpdateTime = 0L;
            HttpParams httpParams = new BasicHttpParams();
            // Connect and read each time out after 30 seconds; a failed execute is treated as
            // pending.
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            client = new DefaultHttpClient(httpParams);
            // A single URL built by formatting HttpEngine.thumbUrl with the file hash, so the loop
            // below runs once.
            String[] urls = new String[]{String.format(
                    HttpEngine.thumbUrl,
                    new Object[]{info.filehash})};
            // Bytes already on disk, used both as the Range start and as the running total written
            // to the row.
            long currentBytes = reportedBytes;
            for (int index = 0; index < urls.length; index++) {
                String url = urls[index];
                HttpGet request = new HttpGet(url);
                // Example: a 500,000-byte partial file sends Range: bytes=500000-, asking only for
                // the rest.
                if (resume)
                    request.addHeader("Range", "bytes=" + currentBytes + "-");
                HttpResponse response;
                try {
                    response = client.execute(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyPending();
                    return;
                }
                int statusCode = response.getStatusLine().getStatusCode();
                // A fresh download expects 200 and a resume expects 206; a 200 to a resume means
                // the whole body is coming back.
                if ((!resume && statusCode != 200) || (resume && statusCode != 206)) {
                    if (statusCode == 200) {
                        Logger2.e("NetThread",
                                "onResponse StatusCode == 200");
                        Logger2.e("NetThread",
                                "Server not support  StatusCode == 200");

                        // The server ignored the range, so start the file over
                        if (outputStream != null) {
                            // The appended file is discarded and recreated so the full body is
                            // written from byte zero, and currentBytes restarts at 0.
                            outputStream.close();
                            new File(info.fileName).delete();
                            new File(info.fileName).createNewFile();
                            outputStream = new FileOutputStream(
                                    info.fileName);
                            resume = false;
                            currentBytes = 0L;
                        }

                        Logger2.e(
                                "NetThread",
                                "entryStream Length is:"
                                        + response.getEntity().getContent()
                                        .available());
                    } else if (ProviderContract.NetInfoColumns.isServerError(statusCode)) {
                        notifyPending();
                        return;
                    } else {
                        notifyError();
                        return;
                    }
                }
                // Stays null on a fresh download, so the final update sets total to the bytes
                // actually read; on a resume a missing Content-Length ends the attempt as pending.
                String contentLength = null;
                if (resume) {
                    Header acceptRanges = response
                            .getFirstHeader("Accept-Ranges");
                    if (acceptRanges != null)
                        Logger2.e(
                                "NetThread",
                                "AcceptRange header is:"
                                        + acceptRanges
                                        .toString());
                    if (contentLength == null) {
                        Header lengthHeader = response
                                .getFirstHeader("Content-Length");
                        if (lengthHeader != null)
                            contentLength = lengthHeader.getValue();
                        Logger2.e(
                                "NetThread",
                                "Context Length header is:"
                                        + lengthHeader);
                    }
                    if (contentLength == null) {
                        notifyPending();
                        return;
                    }
                    if (outputStream == null)
                        outputStream = new FileOutputStream(
                                new File(info.fileName), true);
                }
                InputStream input;
                try {
                    input = response.getEntity().getContent();
                } catch (IOException e) {
                    notifyPending();
                    return;
                }
                // Each pass waits out a pause under pauseLock, reads up to 1,024 bytes, appends
                // them and updates counters; cancellation is checked only between reads.
                while (!isCancelled()) {
                    pauseLock.lock();
                    try {
                        while (paused)
                            resumeCondition.await();
                    } catch (InterruptedException interrupted) {
                    } finally {
                        pauseLock.unlock();
                    }
                    int read;
                    try {
                        read = input.read(buffer);
                    } catch (IOException readError) {
                        // A failed read stores the bytes written so far with status 1 before
                        // reporting pending.
                        ContentValues values = new ContentValues();
                        values.put("current", Long.valueOf(currentBytes));
                        values.put("status", Integer.valueOf(1));
                        context.getContentResolver().update(uri, values, null, null);
                        notifyPending();
                        return;
                    }
                    // End of stream: the row gets the final count, status 4 and a timestamp before
                    // notifyComplete, which then sets progress to info.totalBytes.
                    if (read == -1) {
                        ContentValues values = new ContentValues();
                        values.put("current", Long.valueOf(currentBytes));
                        if (contentLength == null) {
                            values.put("total", Long.valueOf(currentBytes));
                        }
                        values.put("lastmodify", Long.valueOf(System.currentTimeMillis()));
                        values.put("status", Integer.valueOf(4));
                        context.getContentResolver().update(uri, values, null, null);
                        notifyComplete();
                        return;
                    }
                    try {
                        // On a fresh download no stream has been opened yet, so the first chunk
                        // opens the file for append; the file was emptied or created earlier.
                        if (outputStream == null)
                            outputStream = new FileOutputStream(
                                    info.fileName,
                                    true);
                        outputStream.write(buffer, 0, read);
                    } catch (IOException writeError) {
                        writeError.printStackTrace();
                        notifyPending();
                        return;
                    }
                    currentBytes += read;
                    long now = System.currentTimeMillis();
                    // Report progress at most every 1.5 s and after more than 4 KB
                    if (currentBytes - reportedBytes > 4096L && now - lastUpdateTime > 1500L) {
                        // Example: with 5,000 bytes written since the last report and 2,000 ms
                        // since then, the row gets status 3 and the new count and the listener is
                        // notified; reportedBytes then moves up to currentBytes.
                        ContentValues values = new ContentValues();
                        values.put("current", Long.valueOf(currentBytes));
                        values.put("status", Integer.valueOf(3));
                        values.put("lastmodify", Long.valueOf(System.currentTimeMillis()));
                        context.getContentResolver().update(uri, values, null, null);
                        notifyProgress(info.totalBytes, currentBytes);
                        reportedBytes = currentBytes;
                    } else {
                        // Without a report, now is reset so lastUpdateTime keeps the time of the
                        // last report and the 1.5 s window is measured from it.
                        now = lastUpdateTime;
                    }
                    if (info.status == 6) {
                    }
                    lastUpdateTime = now;
                }
            }
        } catch (Exception exception) {
            // Any other exception, including file and provider errors, ends the transfer as
            // failed.
            exception.printStackTrace();
            notifyError();
        } finally {

            // Cleanup runs on every exit, including the early returns from inside the try.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            if (client != null)
                client.getConnectionManager().shutdown();
            if (wakeLock != null)

                wakeLock.release();
        }
    }
}
