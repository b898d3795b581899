/*
 * Exposes the netinfo table of provider.db through two URI shapes: the whole table and one row by
 * numeric id. where and args turn an item URI into an extra "_id = ?" condition and its argument.
 * Query, update and delete pass both through to SQLite. Each write notifies observers of the URI
 * it was given, and query registers its cursor on that URI so it sees those changes. helper is
 * created in onCreate, which the framework runs before the other calls.
 */
package com.velvovik.library.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velvovik.library.database.DatabaseHelper;
import com.velvovik.library.database.ProviderContract;

/**
 * 传输记录: content://com.velvovik.cloud/netinfo[/#], 表 netinfo (provider.db)
 */
public class NetInfoProvider extends ContentProvider {

    private static final int NETINFO = 1;
    private static final int NETINFO_ID = 2;
    /**
     * Maps the table URI to NETINFO and the URI with a trailing number to NETINFO_ID; anything
     * else matches NO_MATCH.
     */
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(ProviderContract.authority, "netinfo", NETINFO);
        matcher.addURI(ProviderContract.authority, "netinfo/#", NETINFO_ID);
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        // The helper is created here but the database is opened lazily, on the first
        // getReadable/WritableDatabase call.
        helper = new DatabaseHelper(getContext(), "provider.db", 5);
        return true;
    }

    /**
     * Unknown URIs throw IllegalArgumentException, so each operation that calls this rejects them
     * before touching the database.
     */
    private String where(Uri uri, String selection) {
        switch (matcher.match(uri)) {
            case NETINFO:
                return selection;
            case NETINFO_ID:
                // concatenateWhere puts the id test after the caller's selection, or uses it alone
                // when the selection is empty.
                return DatabaseUtils.concatenateWhere(selection, "_id = ?");
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Appends the URI's last segment as the last argument, matching the "_id = ?" that where put
     * last. For example, .../netinfo/7 with selection "state = ?" and args ["2"] gives "(state =
     * ?) AND (_id = ?)" with ["2", "7"].
     */
    private String[] args(Uri uri, String[] selectionArgs) {
        return matcher.match(uri) == NETINFO_ID
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query("netinfo", projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder == null || sortOrder.isEmpty() ? null : sortOrder);
        // Lets the cursor observe notifyChange calls on this URI from the write methods.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Unmatched URIs get the dir type here instead of throwing.
        return matcher.match(uri) == NETINFO_ID ? "vnd.android.cursor.item/netinfo" : "vnd.android.cursor.dir/netinfo";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        // The call above only rejects unknown URIs; its result is unused. insertOrThrow raises
        // SQLException instead of returning -1.
        long id = helper.getWritableDatabase().insertOrThrow("netinfo", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI is built from the contract's table URI and the new row id, not from the
        // URI passed in.
        return ContentUris.withAppendedId(ProviderContract.NetInfoColumns.contentUri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete("netinfo", where(uri, selection), args(uri, selectionArgs));
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update("netinfo", values, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
