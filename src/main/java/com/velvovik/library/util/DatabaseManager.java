/*
 * A singleton of thin wrappers that forward queries, updates, inserts and raw SQL to the
 * SQLiteDatabase passed in each call. It holds no database or state of its own. Cursors are
 * returned open, so callers must close them.
 */
package com.velvovik.library.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * SQLite 操作
 */
public class DatabaseManager {

    /**
     * Created eagerly with the class. The object holds no fields, so sharing it across threads
     * adds no state.
     */
    private static final DatabaseManager instance = new DatabaseManager();

    public static DatabaseManager getInstance() {
        return instance;
    }

    public ArrayList<String> getTableNames(SQLiteDatabase db) {
        ArrayList<String> names = new ArrayList<>();
        // Lists every entry of type table in sqlite_master, including any internal tables SQLite
        // or Android keep there.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    public Cursor query(String table, String[] columns, String selection, String limit, SQLiteDatabase db,
                        String orderBy, String groupBy) {
        // No selection arguments are passed, so the selection must not contain "?" placeholders.
        // HAVING is always null.
        return db.query(table, columns, selection, null, groupBy, null, orderBy, limit);
    }

    public void execSql(String sql, SQLiteDatabase db) {
        db.execSQL(sql);
    }

    public int executeUpdate(String table, ContentValues values, String where, String[] whereArgs, SQLiteDatabase db) {
        // Returns the number of rows changed.
        return db.update(table, values, where, whereArgs);
    }

    public Cursor executeQuery(String table, String[] columns, String selection, String[] selectionArgs,
                               SQLiteDatabase db, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    public long executeInsert(String table, String nullColumnHack, ContentValues values, SQLiteDatabase db) {
        // Returns the new row id, or -1 when the insert fails.
        return db.insert(table, nullColumnHack, values);
    }
}
