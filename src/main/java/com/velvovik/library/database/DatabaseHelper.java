/*
 * One SQLiteOpenHelper subclass serves several database files and chooses its schema work by
 * testing whether the database path contains a known file name. onCreate builds the tables for
 * that file, and onUpgrade runs the column additions or the table rebuild that match the old and
 * new version pair. Static synchronized factory methods cache one helper for file_sync.db and one
 * for banks.db under the current mount directory, plus one compare.db helper per mount id. Most
 * upgrade steps catch SQLiteException and only print it, so one failed statement does not stop
 * onUpgrade. The mounts.db steps do not catch, so their failures leave onUpgrade.
 */
package com.velvovik.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.velvovik.library.AppConfig;
import com.velvovik.library.util.DatabaseManager;
import com.velvovik.library.util.Logger2;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Helper cached by getFileSyncHelper. Because it is public, other code can read or replace it
     * directly. Once set, it keeps the path built from the mount directory that was current when
     * it was first created.
     */
    public static DatabaseHelper fileSyncInstance;
    /**
     * Cached banks.db helper, created on the first getBankHelper call and never cleared in this
     * class.
     */
    private static DatabaseHelper bankInstance;
    /**
     * compare.db helpers keyed by mount id; the map itself is created lazily by the first
     * getCompareHelper call.
     */
    private static SparseArray<DatabaseHelper> compareInstances;

    /**
     * Public constructor for any database name; it passes a null cursor factory, so cursors use
     * the default implementation.
     */
    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized so that concurrent first calls create a single helper. Version 2 means a
     * file_sync.db still at version 1 goes through onUpgrade, which adds the dateline column.
     */
    public synchronized static DatabaseHelper getFileSyncHelper(Context context) {
        if (fileSyncInstance == null) {
            fileSyncInstance = new DatabaseHelper(
                    context, AppConfig.getCurrentMountDir() + "file_sync.db", 2);
        }
        return fileSyncInstance;
    }


    /**
     * One helper per mount: for mount id 7 the file is AppConfig.getMountDir(7) + "compare.db" at
     * version 4, and later calls with 7 return that same helper. Synchronized so that the lazy map
     * and each entry are created once.
     */
    public synchronized static DatabaseHelper getCompareHelper(Context context, int mountId) {
        if (compareInstances == null)
            compareInstances = new SparseArray<DatabaseHelper>();
        if (null == compareInstances.get(mountId))
            compareInstances.put(mountId, new DatabaseHelper(
                    context, AppConfig.getMountDir(mountId) + "compare.db", 4));
        return compareInstances.get(mountId);
    }

    /**
     * Version 1 means onUpgrade never runs for this file, so a new banks.db only gets
     * brush_saved_banks from onCreate.
     */
    public synchronized static DatabaseHelper getBankHelper(Context context) {
        if (bankInstance == null) {
            bankInstance = new DatabaseHelper(
                    context, AppConfig.getCurrentMountDir() + "banks.db", 1);
        }
        return bankInstance;
    }


    /**
     * 数据库升级
     * 添加 member_id表邮箱手机字段的添加
     */
    private void addMemberContactColumns(SQLiteDatabase db) {
        //修改phone，eamil
        try {
            // Replacing "%s" with an empty string leaves the prefix "member_member_", so every
            // table whose name starts with it, such as member_member_12, gets the email and phone
            // columns. Runs for member.db upgrades 1→2 and 1→3.
            String mMemberTable = "member_member_%s";
            mMemberTable = mMemberTable.replace("%s", "");

            // The table names come from DatabaseManager and are read before the transaction
            // starts.
            ArrayList<String> mTablesName = DatabaseManager.getInstance().getTableNames(db);
            // All matching tables are altered in one transaction, which is ended even if an
            // ALTER fails.
            db.beginTransaction();
            try {
                for (String tableName : mTablesName) {
                    if (tableName.startsWith(mMemberTable)) {
                        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN email varchar[50];");
                        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN phone varchar[20];");
                    }
                }
            } finally {
                // setTransactionSuccessful sits in the finally block, so ALTERs that ran before a
                // failing one are committed. The SQLiteException then reaches the outer catch and
                // is only printed, and the remaining tables are not altered.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据库升级
     * 添加 member_id表UUID字段的添加
     */
    private void addMemberUuidColumn(SQLiteDatabase db) {
        try {
            // Same prefix test as the contact columns: each member_member_ table gets a uuid
            // column, for member.db upgrades 2→3 and 1→3.
            String mMemberTable = "member_member_%s";
            mMemberTable = mMemberTable.replace("%s", "");

            ArrayList<String> mTablesName = DatabaseManager.getInstance().getTableNames(db);
            db.beginTransaction();
            try {
                for (String tableName : mTablesName) {
                    if (tableName.startsWith(mMemberTable)) {
                        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN uuid varchar[50];");
                    }
                }
            } finally {
                // As with the contact columns, the transaction is committed in finally even after
                // a failed ALTER.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * uripath is the primary key, so there is one row per URI. The table already includes
     * dateline, so a newly created file_sync.db needs no later dateline step. Any exception, for
     * example when the table already exists, is ignored.
     */
    private void createFileSyncTable(SQLiteDatabase db){
        try {
            db.execSQL("CREATE TABLE file_sync(uripath varchar[500],member_id int,mount_id int,path varchar[50],filedate char[40],filesize bigint,status int,dateline bigint,PRIMARY KEY (uripath));");//同步文件夹表
        }catch (Exception e){}
    }

    /**
     * orgid is the primary key, and lastmessage is already part of the new table, which is the
     * column that addChatLastMessageColumn adds to older chat.db files.
     */
    private void createChatDatelineTable(SQLiteDatabase db){
        try {
            db.execSQL("CREATE TABLE chat_dateline_record(orgid int,lastdateline bigint,getmessagedateline bigint,lastmessage TEXT,PRIMARY KEY (orgid));");
        }catch (Exception e){}
    }

    /**
     * All three tables key on path with COLLATE NOCASE, so paths that differ only in letter case
     * count as the same key. They share one try block: if one CREATE fails, the following ones are
     * skipped and nothing is reported.
     */
    private void createCompareTables(SQLiteDatabase db){
        try{
            db.execSQL("CREATE TABLE compare_share(path varchar[1000] COLLATE NOCASE," +
                    "dir int, synctype int,local int,org int,PRIMARY KEY (path));");//共享文件夹表

            db.execSQL("CREATE TABLE compare_version(path varchar[1000] COLLATE NOCASE," +
                    "version int,dateline bigint,changekey char[40],local int," +
                    "org int,synctype int,PRIMARY KEY (path));");//历史版本表

            // compare_sync already has type, file_url and photo_dateline, the columns that the
            // compare.db upgrades add, so a fresh compare.db matches version 4.
            db.execSQL("CREATE TABLE compare_sync(path varchar[1000] COLLATE NOCASE,parent varchar[1000] COLLATE NOCASE," +
                    "filename varchar[40], dir int, filehash char[40],filesize bigint,uuidhash char[40],lasttime bigint,"+
                    "lastid int,lastname varchar[50],creatortime bigint,creatorid int,creatorname varchar[50],"+
                    "lock int,locktime bigint,lockid int,lockname varchar[50]," +
                    "status int,version int,diskversion int,actlast bigint,share int," +
                    "publish INTEGER default 0,type INTEGER default 0,file_url varchar[1000],photo_dateline bigint," +
                    "PRIMARY KEY (path));");//共享文件表
        }catch (Exception e){}
    }

    /**
     * Creates the full schema, including orgbackground, property, orgtype and adddateline, which
     * are the columns that the mounts.db upgrades add. No exception is caught here, so a failure
     * reaches onCreate's caller.
     */
    private void createCompareMountsTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE compare_mounts(mountid int,name varchar[100],orgid int,orgname varchar[100]," +
                "use bigint,total bigint,orguse bigint,orgtotal bigint,orgdescription varchar[500],orgfind int," +
                "orglogurl varchar[200],membertype int,orgbackground varchar[200],property TEXT," +
                "orgtype INTEGER default 0,adddateline bigint default 0," +
                "PRIMARY KEY (mountid));");
    }

    /**
     * Like the other mounts.db steps that follow, this has no catch: if the column already exists,
     * the SQLiteException propagates out of onUpgrade.
     */
    private void addMountOrgBackgroundColumn(SQLiteDatabase db){
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN orgbackground varchar[200];");
    }

    private void addMountPropertyColumn(SQLiteDatabase db){
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN property TEXT;");
    }

    private void addMountOrgTypeColumns(SQLiteDatabase db){
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN orgtype  INTEGER default 0;");
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN adddateline  bigint default 0;");
    }

    /**
     * UNIQUE (uri,_data) ON CONFLICT REPLACE makes an insert with an existing uri and _data pair
     * delete the old row and store the new one under a new _id. The fixed column indices read in
     * DownloadListAdapter line up with this column order.
     */
    private void createNetinfoTable(SQLiteDatabase db){
        db.execSQL(" CREATE TABLE netinfo ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT NOT NULL, _data TEXT" +
                " NOT NULL,lastmodify INTEGER,mimetype TEXT,status INTEGER default 1 ,title TEXT," +
                "filehash TEXT,current INTEGER default 0, total INTEGER,operation INTEGER default 0," +
                "mount_id INTEGER, server_path TEXT, type INTEGER,visible INTEGER default 0,sync INTEGER default 0," +
                "account TEXT NOT NULL,upload_server TEXT,upload_session TEXT,data_type INTEGER default 0," +
                "file_version TEXT,createdateline BIGINT default 0," +
                " UNIQUE (uri,_data) ON CONFLICT REPLACE ) ");
    }

    private void createAlbumShowTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE album_show_dateline_record("+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "+ "sender varchar[50], receiver varchar[1000], refer varchar[1000], dateline varchar[30], " +
                "filehash varchar[100], id varchar[50], secret varchar[10], like varchar[50], avatar varchar[1000], " +
                "phone varchar[20], uuidHash varchar[100]);");//相册动态
    }

    /**
     * UNIQUE (domain,name) ON CONFLICT REPLACE keeps at most one row per domain and name pair.
     */
    private void createAccountTable(SQLiteDatabase db){
        db.execSQL(" CREATE TABLE account ( _id INTEGER PRIMARY KEY AUTOINCREMENT, domain TEXT,name TEXT," +
                " UNIQUE (domain,name) ON CONFLICT REPLACE ) ");
    }

    private void createBrushBanksTable(SQLiteDatabase db){
        db.execSQL(" CREATE TABLE brush_saved_banks ( _id INTEGER PRIMARY KEY AUTOINCREMENT, bank_name TEXT NOT NULL,"
                + "num_bank_card TEXT NOT NULL,name_card_holder TEXT NOT NULL);");
    }

    /**
     * Runs for compare.db upgrades from version 1 or 2. An error, such as the column already
     * existing, is printed and the upgrade carries on.
     */
    void addCompareSyncType(SQLiteDatabase db){
        try{
            db.execSQL("ALTER TABLE compare_sync ADD COLUMN type INTEGER default 0;");
        }catch (SQLiteException e){
            e.printStackTrace();
        }
    }

    /**
     * Both ALTERs share one try, so if adding file_url fails, photo_dateline is not attempted.
     */
    void addCompareSyncFileUrl(SQLiteDatabase db){
        try{
            db.execSQL("ALTER TABLE compare_sync ADD COLUMN file_url varchar[1000];");
            db.execSQL("ALTER TABLE compare_sync ADD COLUMN photo_dateline bigint;");
        }catch (SQLiteException e){
            e.printStackTrace();
        }
    }

    void addChatLastMessageColumn(SQLiteDatabase db){
        try{
            db.execSQL("ALTER TABLE chat_dateline_record ADD COLUMN lastmessage TEXT");
        }catch (SQLiteException e){
            e.printStackTrace();
        }
    }

    /**
     * The prefix becomes "orgid_", so tables such as orgid_5 get a stat column defaulting to 0;
     * this runs only for chat.db 2→3. Transactions are handled the same way as in the member
     * column steps.
     */
    void addOrgStatColumns(SQLiteDatabase db){
        try {
            String mOrgTable = "orgid_%s";
            mOrgTable = mOrgTable.replace("%s", "");

            ArrayList<String> mTablesName = DatabaseManager.getInstance().getTableNames(db);
            db.beginTransaction();
            try {
                for (String tableName : mTablesName) {
                    if (tableName.startsWith(mOrgTable)) {
                        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN stat INTEGER DEFAULT 0;");
                    }
                }
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void addNetinfoFileVersion(SQLiteDatabase db){
        try{
            db.execSQL("ALTER TABLE netinfo ADD COLUMN file_version TEXT;");
        }catch(SQLiteException e){
            e.printStackTrace();
        }
    }

    void addNetinfoCreateDateline(SQLiteDatabase db){
        try{
            db.execSQL("ALTER TABLE netinfo ADD COLUMN createdateline BIGINT default 0;");
        }catch(SQLiteException e){
            e.printStackTrace();
        }
    }

    /**
     * Copies account through account_backup and recreates it with the untyped columns _id, domain,
     * name and account_id, so the new table has no AUTOINCREMENT or UNIQUE constraint. The
     * statements run outside a transaction and any SQLiteException is dropped silently, so a
     * failure skips all later steps.
     */
    void rebuildAccountTable(SQLiteDatabase db){
        try{
            db.execSQL("CREATE TABLE account_backup(_id,domain,name,account_id); ");
            db.execSQL("INSERT INTO account_backup SELECT _id,domain,name,account_id FROM account; ");
            db.execSQL("DROP TABLE account; ");
            db.execSQL("CREATE TABLE account(_id,domain,name,account_id); ");
            db.execSQL("INSERT INTO account SELECT _id,domain,name,account_id FROM account_backup; ");
            db.execSQL("DROP TABLE account_backup;");
        }catch(SQLiteException e){}
    }

    /**
     * Used only for file_sync.db 1→2; errors are ignored.
     */
    void addFileSyncDateline(SQLiteDatabase db){
        try{
            db.execSQL("ALTER TABLE file_sync ADD COLUMN dateline bigint;");
        }catch(SQLiteException e){}

    }

    /**
     * A new provider.db gets netinfo first, then account.
     */
    void createProviderTables(SQLiteDatabase db){
        createNetinfoTable(db);
        createAccountTable(db);
    }

    /**
     * Branches are tested in order and only the first name found in the full path runs; for
     * example, a path ending in compare.db gets the compare tables. A path matching none of the
     * names, such as member.db, gets no tables here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.e("DataBaseHelper", "onCreate");

        if (db.getPath().contains("compare.db")) {
            createCompareTables(db);
        } else if (db.getPath().contains("file_sync.db")) {
            createFileSyncTable(db);
        } else if (db.getPath().contains("mounts.db")) {
            createCompareMountsTable(db);
        } else if (db.getPath().contains("provider.db")) {
            createProviderTables(db);
        }else if(db.getPath().contains("chat.db")){
            createChatDatelineTable(db);
        }else if (db.getPath().contains("album_show.db")) {
            createAlbumShowTable(db);
        }else if(db.getPath().contains("banks.db")) {
            createBrushBanksTable(db);
        }
    }

    /**
     * Only the listed old and new version pairs do anything; any other pair, such as 1→4 for
     * mounts.db or 1→3 for chat.db, leaves the schema unchanged. Multi-step pairs call the single
     * steps in version order; for example, provider.db 2→5 runs the account rebuild, then
     * file_version, then createdateline.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db.getPath().contains("provider.db")) {
            if (oldVersion == 3 && newVersion == 4) {
                addNetinfoFileVersion(db);
            }else if(oldVersion == 2 && newVersion == 3){
                rebuildAccountTable(db);
            }else if(oldVersion == 2 && newVersion == 4){
                rebuildAccountTable(db);
                addNetinfoFileVersion(db);
            }else if(oldVersion == 4 && newVersion == 5){
                addNetinfoCreateDateline(db);
            }else if(oldVersion == 3 && newVersion == 5){
                addNetinfoFileVersion(db);
                addNetinfoCreateDateline(db);
            }else if(oldVersion == 2 && newVersion == 5){
                rebuildAccountTable(db);
                addNetinfoFileVersion(db);
                addNetinfoCreateDateline(db);
            }
        }else if (db.getPath().contains("compare.db")) {
            if (oldVersion == 2 && newVersion == 3) {
                addCompareSyncType(db);
            }else if(oldVersion == 1 && newVersion == 3){
                addCompareSyncType(db);
            }else if(oldVersion == 3 && newVersion == 4){
                addCompareSyncFileUrl(db);
            }else if((oldVersion == 1 || oldVersion == 2) && newVersion == 4){
                addCompareSyncType(db);
                addCompareSyncFileUrl(db);
            }
        }else if(db.getPath().contains("chat.db")){
            if(oldVersion == 1 && newVersion == 2){
                addChatLastMessageColumn(db);
            }else if(oldVersion == 2 && newVersion == 3){
                addOrgStatColumns(db);
            }
        }else if(db.getPath().contains("mounts.db")){
            if(oldVersion == 1 && newVersion == 2){
                addMountOrgBackgroundColumn(db);
            }else if(oldVersion == 1 && newVersion == 3){
                addMountOrgBackgroundColumn(db);
                addMountPropertyColumn(db);
            }else if(oldVersion == 2 && newVersion == 4){
                addMountPropertyColumn(db);
                addMountOrgTypeColumns(db);
            }else if(oldVersion == 3 && newVersion == 4){
                addMountOrgTypeColumns(db);
            }
        }else if (db.getPath().contains("member.db")) {
            if (oldVersion == 1 && newVersion == 2) {
                addMemberContactColumns(db);
            }else if(oldVersion == 2 && newVersion == 3){
                addMemberUuidColumn(db);
            }else if(oldVersion == 1 && newVersion == 3){
                addMemberContactColumns(db);
                addMemberUuidColumn(db);
            }
        }else if(db.getPath().contains("file_sync.db")) {
            if (oldVersion == 1 && newVersion == 2) {
                addFileSyncDateline(db);
            }
        }
    }

}
