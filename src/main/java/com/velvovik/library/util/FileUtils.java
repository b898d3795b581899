/*
 * Static file helpers. They find a display name for a URI, recognise image names by extension
 * through MimeTypeMap, and compute the name, byte count and SHA-1 of a URI's content in one
 * streaming pass. They also write and read whole text files with a given charset. Errors are
 * logged and give null or partial results instead of propagating. Each stream is closed through
 * close.
 */
package com.velvovik.library.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {

    /**
     * Filled by getFileInfo. fileHash stays null when reading fails.
     */
    public static class FileInfo {
        public String fileName;
        public String fileHash;
        public long fileSize;
    }

    /**
     * 文件名: content uri 取 DISPLAY_NAME, 其他取路径最后一段
     */
    public static String getFileName(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    // Falls back to the last path segment when there is no row or the name is
                    // null. Non-content URIs go straight to that fallback.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }

    public static boolean isImageFile(String fileName) {
        if (TextUtils.isEmpty(fileName) || fileName.lastIndexOf('.') < 0) {
            return false;
        }
        // Takes the text after the last dot in lower case. For example, "photo.JPG" gives "jpg",
        // which maps to "image/jpeg".
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // Extensions MimeTypeMap does not know give null and so false.
        return mime != null && mime.startsWith("image/");
    }

    /**
     * 文件名、大小和 SHA-1 (hex)
     */
    public static FileInfo getFileInfo(Context context, Uri uri) {
        FileInfo info = new FileInfo();
        // The name is set before reading, so it is present even when hashing fails.
        info.fileName = getFileName(context, uri);
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
                // Counts the bytes actually read. After a failure, fileSize holds the bytes read
                // before the error.
                info.fileSize += len;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, so a SHA-1 gives 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            info.fileHash = sb.toString();
        } catch (Exception e) {
            Logger2.e("FileUtils", "getFileInfo: " + e);
        } finally {
            close(in);
        }
        return info;
    }

    public static void writeFile(String path, String content, String charset) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            // Creates missing parent directories so the open below can succeed.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // Replaces any existing content. An unknown charset throws
            // UnsupportedEncodingException, which is caught here as an IOException.
            out.write(content.getBytes(charset));
        } catch (IOException e) {
            Logger2.e("FileUtils", "writeFile: " + e);
        } finally {
            close(out);
        }
    }

    public static String readFile(String path, String charset) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            // The whole file is held in memory and decoded in one step. On any IOException, null
            // is returned.
            return bos.toString(charset);
        } catch (IOException e) {
            Logger2.e("FileUtils", "readFile: " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Null-tolerant close that ignores close errors, so cleanup in finally blocks cannot throw.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
