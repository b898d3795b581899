/*
 * Constants for the content provider: its authority and the netinfo URI built from it, plus an
 * HTTP status check and sync state names.
 */
package com.velvovik.library.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class ProviderContract {

    public static String authority = "com.velvovik.cloud";

    public static final class NetInfoColumns implements BaseColumns{

        public static Uri contentUri = Uri.parse("content://" + authority
                                                    + "/netinfo");

        /**
         * True for 400 through 599, so 404 and 500 count as server errors, while 399 and 600 do
         * not.
         */
        public static boolean isServerError(int statusCode) {
            return (400 <= statusCode && statusCode < 600);
        }

    }

    public enum SyncState{
        UPLOADING,

        ORG_FOLDER_CREATE,

        DOWNLOADING,

        NORMALLY,

        SYNCED,

        REMOTE,

        DELETED,

        DISKDELETE,

        UUIDELETE;
    }

}
