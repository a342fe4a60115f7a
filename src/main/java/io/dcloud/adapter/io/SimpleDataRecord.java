/*
 * Keeps small record stores in one shared SQLite database file, where each store is a table whose
 * name is passed around as an Object and cast back to a String. initDataBase must run first: it
 * opens the static db handle through a helper whose create and upgrade hooks do nothing, so tables
 * appear only when an open method creates them. Simple stores have a PRIID autoincrement key and
 * one text VALUE column, and complex stores add caller-named text columns. Rows are addressed
 * either by a 1-based position in an unordered query result or by their PRIID value, and typed
 * reads convert each column using a parallel array of type names. Most methods catch exceptions
 * and report failure as -1, false, null or an empty result instead of throwing.
 */
package io.dcloud.adapter.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.dcloud.adapter.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SimpleDataRecord {
    /**
     * Passed to the helper as the schema version. onUpgrade is empty, so raising this number would
     * run no migration.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "pdr.db";
    /**
     * Name of the integer autoincrement key column that the open methods create and that the
     * "PRIID=" where clauses match.
     */
    private static final String PRIID = "PRIID";
    /**
     * Name of the single text column in simple stores. Some queries below spell it "value", which
     * SQLite treats as the same column because column names are case-insensitive.
     */
    private static final String VALUE = "VALUE";

    /**
     * Opens the database only once; later calls do nothing while db is non-null. If
     * getWritableDatabase throws, the error is logged and db stays null, so isOpened reports false
     * and a later call can try again.
     */
    public static void initDataBase(Context context) {
        if (db == null) {
            DatabaseHelper DBHelper = new DatabaseHelper(context);
            try {
                db = DBHelper.getWritableDatabase();
            } catch (Exception e) {
                Logger.w(e);
            }
        }
    }

    /**
     * Reports false both before initDataBase has succeeded and after the handle has been closed.
     */
    public static boolean isOpened() {
        return (db == null) ? false : db.isOpen();
    }

    /**
     * Drops the whole table, schema included, not just its rows. The name is concatenated into the
     * SQL as is, so it must be a valid bare identifier.
     */
    public static void deleteSimpleDataRecord(String recordStoreName) {
        String tableName = recordStoreName;
        String sql = "drop table " + tableName;
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Logger.w(e);
        }
    }

    /**
     * Decodes value[offset .. offset+numBytes) as UTF-8 and stores it as text. For example, a
     * 10-byte array with offset 2 and numBytes 3 stores the string decoded from bytes 2, 3 and 4.
     * A null array stores the empty string.
     */
    public static int addSimpleRecord(Object recordStoreObject, byte[] value, int offset, int numBytes) {
        String data = "";
        try {
            data = (value == null) ? "" : new String(value, offset, numBytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return addSimpleRecord(recordStoreObject, data);
    }

    public static int addSimpleRecord(Object recordStoreObject, String data) {
        int id = -1;
        // The cast sits outside the try block, so a store object that is not a String throws to
        // the caller instead of giving -1.
        String tableName = (String) recordStoreObject;
        // Simple tables declare VALUE as text not null, so null is turned into an empty string
        // before the insert.
        if (data == null) {
            data = "";
        }
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(VALUE, data);
            db.insert(tableName, null, initialValues);
            // The result is 1 whenever insert does not throw; it is not the new row's PRIID, which
            // SQLite assigns through autoincrement.
            id = 1;
        } catch (Exception e) {
            Logger.w(e);
        }
        return id;
    }

    /**
     * 增加符合条件的记录
     * 
     * @param recordStoreObject
     * @param keyStr
     * @param objects
     * @param data
     * @param offset
     * @param numBytes
     * @return id
     */
    public static int addComplexRecord(Object recordStoreObject, String[] keyStr, Object[] objects, byte[] data,
            int offset, int numBytes) {
        // Returns -1 without touching the database unless keyStr and objects are both non-empty
        // and the same length.
        int id = -1;
        String tableName = (String) recordStoreObject;
        if (keyStr == null) {
            return id;
        }
        if (keyStr.length == 0) {
            return id;
        }
        if (objects == null) {
            return id;
        }
        if (objects.length == 0) {
            return id;
        }
        if (keyStr.length != objects.length) {
            return id;
        }
        try {
            ContentValues initialValues = new ContentValues();
            // Each value is stored under the key at the same index, chosen by its runtime type. A
            // value of any other type, null included, is skipped, so that column is left out of
            // the inserted row.
            for (int i = 0; i < keyStr.length; ++i) {
                if (objects[i] instanceof Integer) {
                    initialValues.put(keyStr[i], (Integer) objects[i]);
                } else if (objects[i] instanceof String) {
                    initialValues.put(keyStr[i], (String) objects[i]);
                } else if (objects[i] instanceof byte[]) {
                    initialValues.put(keyStr[i], (byte[]) objects[i]);
                } else if (objects[i] instanceof Boolean) {
                    initialValues.put(keyStr[i], (Boolean) objects[i]);
                } else if (objects[i] instanceof Byte) {
                    initialValues.put(keyStr[i], (Byte) objects[i]);
                }
            }
            db.insert(tableName, null, initialValues);
            id = 1;
        } catch (Exception e) {
            Logger.w(e);
        }
        return id;
    }

    /**
     * Does nothing; the shared db handle stays open for the other stores.
     */
    public static void closeSimpleDataRecord(Object recordStoreObject) {
    }

    /**
     * noPos is a 1-based position in the query result, not a PRIID. The query has no ORDER BY, so
     * the position follows whatever order SQLite returns the rows in.
     */
    public static void deleteSimpleRecord(Object recordStoreName, int noPos) {
        String tableName = (String) recordStoreName;
        try {
            Cursor c = db.query(tableName, new String[] { VALUE, PRIID }, null, null, null, null, null);
            // For example, noPos 3 moves to index 2. If that row's PRIID is 7, the delete below
            // removes PRIID=7.
            c.moveToPosition(noPos - 1);
            int noId = -1;
            // This only tests that the table has rows. A position past the end makes getInt throw,
            // which is logged, and nothing is deleted. On an empty table noId stays -1 and the
            // delete matches no row.
            if (c.getCount() > 0) {
                // Index 1 is PRIID because the projection lists VALUE first and PRIID second.
                noId = c.getInt(1);
            }
            c.close();
            db.delete(tableName, PRIID + "=" + noId, null);
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /**
     * Unlike deleteSimpleRecord, noPos here is matched directly against PRIID. Returns the number
     * of rows deleted: 0 if no row has that key, -1 if the delete threw.
     */
    public static int deleteSimpleRecordByKey(Object recordStoreName, int noPos) {
        int res = -1;
        String tableName = (String) recordStoreName;
        try {
            res = db.delete(tableName, PRIID + "=" + noPos, null);
        } catch (Exception e) {
            Logger.w(e);
        }
        return res;
    }

    /**
     * No modification time is kept, so this always returns -1.
     */
    public static long getLastModified(Object recordStoreName) {
        return -1;
    }

    public static java.lang.String getName(Object recordStoreName) {
        return (String) recordStoreName;
    }

    /**
     * 获取下一条记录ID
     * 
     * @param recordStoreObject
     * @return 下一条PRIID
     */
    public static int getNextSimpleRecordID(Object recordStoreObject) {
        // Takes the PRIID of the last row in the unordered result and adds one, or returns 1 for
        // an empty table. For example, rows with PRIID 1, 2 and 5 returned in that order give 6.
        // Any exception, such as a missing table, gives -1.
        int noId = -1;
        String tableName = (String) recordStoreObject;
        try {
            Cursor c = db.query(tableName, new String[] { VALUE, PRIID }, null, null, null, null, null);
            if (c != null) {
                int num = c.getCount();
                if (num > 0) {
                    if (c.moveToLast()) {
                        noId = c.getInt(1);
                        noId++;
                    }
                } else if (num == 0) {
                    noId = 1;
                } else {
                    noId = -1;
                }
                c.close();
            } else {
                noId = -1;
            }
        } catch (Exception e) {
            Logger.w(e);
            noId = -1;
        }
        return noId;
    }

    /**
     * Counts rows by running a full query. Returns -1 if the query throws, for example when the
     * table does not exist.
     */
    public static int getNumSimpleRecords(Object recordStoreObject) {
        int ret = -1;
        String tableName = (String) recordStoreObject;
        try {
            Cursor c = db.query(tableName, null, null, null, null, null, null);
            ret = c.getCount();
            c.close();
        } catch (Exception e) {
            Logger.w(e);
        }
        return ret;
    }

    /**
     * Returns the UTF-8 bytes of the VALUE at a 1-based position. A missing table or an
     * out-of-range position gives an empty array, because the string helper returns "" in those
     * cases; null comes only when the stored value itself is SQL NULL.
     */
    public static byte[] getSimpleRecord(Object recordStoreName, int noPos) {
        String value = getSimpleRecordAsString(recordStoreName, noPos);
        byte[] ret = null;
        if (value == null) {
            ret = null;
        } else {
            try {
                ret = value.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                Logger.w(e);
            }
        }
        return ret;
    }

    /**
     * 获取符合条件的记录
     * 
     * @param recordStoreObject
     * @param noPos
     * @param keyStr
     * @param types
     * @return Object[]
     */
    public static Object[] getComplexRecord(Object recordStoreObject, int noPos, String[] keyStr, String[] types) {
        // Gives the same result as getComplexRecordAsObject, null included.
        Object[] objects = getComplexRecordAsObject(recordStoreObject, noPos, keyStr, types);
        return (objects == null) ? null : objects;
    }

    /**
     * 获取符合条件的记录Id值
     * 
     * @param recordStoreObject
     * @param noPos
     * @return id
     */
    public static int getSimpleRecordId(Object recordStoreObject, int noPos) {
        // Returns the PRIID at a 1-based position in the unordered result, or -1 when the table is
        // empty, the position is out of range or the query fails. Failures are not logged.
        int noId = -1;
        String tableName = (String) recordStoreObject;
        Cursor c = null;
        try {
            c = db.query(tableName, new String[] { "value", PRIID }, null, null, null, null, null);
            c.moveToPosition(noPos - 1);
            if (c.getCount() > 0) {
                noId = c.getInt(1);
            }
            c.close();
        } catch (Exception e) {
            noId = -1;
        }
        return noId;
    }

    /**
     * Gives "" for a missing table, an empty table or an out-of-range position. The finally block
     * closes the cursor on every path.
     */
    public static String getSimpleRecordAsString(Object recordStoreName, int noPos) {
        String ret = "";
        Cursor c = null;
        String tableName = (String) recordStoreName;
        try {
            c = db.query(tableName, new String[] { "value" }, null, null, null, null, null);
            c.moveToPosition(noPos - 1);
            if (c.getCount() > 0) {
                ret = c.getString(0);
            }
        } catch (Exception e) {
            ret = "";
        } finally {
            if (c != null)
                c.close();
        }
        return ret;
    }

    /**
     * Reads the keyStr columns (all columns when keyStr is null) of the row at 1-based position
     * noPos and converts column i by types[i]. "Byte" is read with getInt and boxed as an Integer,
     * and a null or unknown type is read as a string. For example, keyStr {PRIID, VALUE} with
     * types {"Integer", "String"} gives an Integer and a String. If types is shorter than the
     * column count, the resulting exception turns the whole result into null.
     */
    public static Object[] getComplexRecordAsObject(Object recordStoreObject, int noPos, String[] keyStr, String[] types) {
        String tableName = (String) recordStoreObject;
        Object[] objArr = null;
        try {
            Cursor c = db.query(tableName, keyStr, null, null, null, null, null);
            int num = 0;
            c.moveToPosition(noPos - 1);
            // An empty table leaves objArr null. An out-of-range position on a non-empty table
            // makes the first get call throw, which also gives null.
            if (c.getCount() > 0) {
                objArr = new Object[c.getColumnCount()];
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String type = types[i];
                    if (type != null && type.equals("String")) {
                        objArr[num] = c.getString(i);
                    } else if (type != null && type.equals("Integer")) {
                        objArr[num] = c.getInt(i);
                    } else if (type != null && type.equals("byte[]")) {
                        objArr[num] = c.getBlob(i);
                    } else if (type != null && type.equals("Byte")) {
                        objArr[num] = c.getInt(i);
                    } else {
                        objArr[num] = c.getString(i);
                    }
                    num++;
                }
            }
            c.close();
        } catch (Exception e) {
            objArr = null;
        }
        return objArr;
    }

    /**
     * Returns -1 without reading the database or writing into recData.
     */
    public static int getSimpleRecord(Object recordStoreName, int noPos, byte[] recData, int offset) {
        int ret = -1;

        return ret;
    }

    /**
     * Returns -1; record sizes are not computed.
     */
    public static int getSimpleRecordSize(Object recordStoreName, int noPos) {
        int ret = -1;
        return ret;
    }

    /**
     * Returns -1; free space is not computed.
     */
    public static int getSizeAvailable(Object recordStoreName) {
        int ret = -1;

        return ret;
    }

    /**
     * Ignores the store name and returns the user version of the whole database file, which the
     * helper sets to DATABASE_VERSION.
     */
    public static int getVersion(Object recordStoreName) {
        return db.getVersion();
    }

    /**
     * Ignores its argument and lists the name of every entry in sqlite_master. That includes
     * indexes and sqlite_sequence, which SQLite creates for AUTOINCREMENT tables, not only record
     * stores.
     */
    public static String[] listSimpleDataRecord(Object recordStoreName) {
        String[] str_ret = null;
        try {
            Cursor c = db.query("sqlite_master", new String[] { "name" }, null, null, null, null, null);
            // The array is assigned before rows are read, so an empty sqlite_master makes
            // getString throw and returns a zero-length array. A failure in the query itself
            // returns null.
            str_ret = new String[c.getCount()];
            c.moveToFirst();
            int i = 0;
            do {
                str_ret[i] = c.getString(0);
                i++;
            } while (c.moveToNext());
            c.close();
        } catch (Exception e) {
        }
        return str_ret;
    }

    /**
     * A null name or the literal text "null" returns null. Otherwise the method returns the name
     * whether or not a table exists: when it is missing and flag1 is false, nothing is created, so
     * only recordExist confirms existence.
     */
    public static Object openSimpleDataRecord(String recordStoreName, boolean flag1) {
        Logger.d("recordStoreName:" + recordStoreName);
        if (recordStoreName == null || "null".equals(recordStoreName)) {
            return null;
        }

        boolean isExist = false;

        try {
            // Scans every sqlite_master name with a case-sensitive equals. On an empty database
            // getString throws, isExist stays false and creation goes ahead.
            Cursor c = db.query("sqlite_master", new String[] { "name" }, null, null, null, null, null);
            c.moveToFirst();
            for (;;) {
                if (c.getString(0).equals(recordStoreName)) {
                    isExist = true;
                    break;
                }
                if (!c.moveToNext()) {
                    isExist = false;
                    break;
                }
            }

            c.close();
        } catch (Exception e) {

        }

        if (isExist) {
            return recordStoreName;
        }
        String createTable = null;
        if (flag1) {
            // For example, the name notes yields CREATE TABLE IF NOT EXISTS notes (PRIID integer
            // primary key autoincrement,VALUE text not null);. IF NOT EXISTS also makes this a
            // no-op when a table differs from the name only in letter case, which SQLite treats as
            // the same table.
            createTable = ("CREATE TABLE IF NOT EXISTS " + recordStoreName + " (" + PRIID + " integer primary key autoincrement," + VALUE + " text not null);");
            Logger.i(createTable);
            try {
                db.execSQL(createTable);
            } catch (Exception e) {
                Logger.w(e);
            }
        }
        return recordStoreName;
    }

    /**
     * 打开一条SQL记录
     * 
     * @param recordStoreName
     * @param flag
     * @param array
     * @return recordStoreName 记录名称
     */
    public static Object openComplexDataRecord(String recordStoreName, boolean flag, String[] array) {
        // Works like openSimpleDataRecord but builds one text not null column for each entry in
        // array instead of VALUE.
        Logger.d("recordStoreName:" + recordStoreName);
        if (recordStoreName == null || "null".equals(recordStoreName)) {
            return null;
        }
        boolean isExist = false;
        try {
            Cursor c = db.query("sqlite_master", new String[] { "name" }, null, null, null, null, null);
            c.moveToFirst();
            for (;;) {
                if (c.getString(0).equals(recordStoreName)) {
                    isExist = true;
                    break;
                }
                if (!c.moveToNext()) {
                    isExist = false;
                    break;
                }
            }
            c.close();
        } catch (Exception e) {

        }
        if (isExist) {
            return recordStoreName;
        }
        if (flag) {
            // For example, array {"a", "b"} gives "... autoincrement,a text not null,b text not
            // null);". A null or empty array gives a table that holds only PRIID.
            String createTable = "CREATE TABLE IF NOT EXISTS " + recordStoreName + " (" + PRIID + " integer primary key autoincrement";
            if (array == null || array.length == 0) {
                createTable += ");";
            } else {
                for (int i = 0; i < array.length; i++) {
                    if (i == array.length - 1) {
                        createTable += "," + array[i] + " text not null);";
                    } else {
                        createTable += "," + array[i] + " text not null";
                    }
                }
            }
            Logger.i(createTable);
            try {
                db.execSQL(createTable);
            } catch (Exception e) {
                Logger.w(e);
            }
        }
        return recordStoreName;
    }

    /**
     * 判断指定数据表是否存在
     * 
     * @param recordStoreName
     * @return
     */
    public static boolean recordExist(String recordStoreName) {
        // Matches the name exactly, including letter case, against every sqlite_master entry, so
        // an index or trigger with that name also counts. An empty database or a failed query
        // gives false.
        boolean isExist = false;
        try {
            Cursor c = db.query("sqlite_master", new String[] { "name" }, null, null, null, null, null);
            c.moveToFirst();
            for (;;) {
                if (c.getString(0).equals(recordStoreName)) {
                    isExist = true;
                    break;
                }
                if (!c.moveToNext()) {
                    isExist = false;
                    break;
                }
            }
            c.close();
        } catch (Exception e) {

        }
        return isExist;
    }

    /**
     * ci and flag2 are ignored.
     */
    public static Object openSimpleDataRecord(String recordStoreName, boolean flag1, int ci, boolean flag2) {
        return openSimpleDataRecord(recordStoreName, flag1);
    }

    /**
     * bundle and params are ignored, and a missing table is always created.
     */
    public static Object openSimpleDataRecord(String recordStoreName, String bundle, String params) {
        return openSimpleDataRecord(recordStoreName, true);
    }

    public static void setSimpleRecord(Object recordStoreName, int noPos, byte[] recData, int offset, int numBytes) {
        // noPos is matched against PRIID, not treated as a position, and every exception,
        // including a bad slice range, is discarded without logging.
        String tableName = (String) recordStoreName;
        try {
            ContentValues args = new ContentValues();
            // Like addSimpleRecord, offset and numBytes select a slice of recData that is decoded
            // as UTF-8 text.
            args.put("value", new String(recData, offset, numBytes, "utf-8"));
            db.update(tableName, args, PRIID + "=" + noPos, null);
        } catch (Exception e) {

        }
    }

    /**
     * Applies the same argument guards and type mapping as addComplexRecord to the row whose PRIID
     * equals noPos. It returns true whenever update does not throw, even when no row has that key.
     */
    public static boolean setComplexRecord(Object recordStoreName, int noPos, String[] keyStr, Object[] objects) {
        boolean res = false;
        String tableName = (String) recordStoreName;
        if (keyStr == null) {
            return res;
        }
        if (keyStr.length == 0) {
            return res;
        }
        if (objects == null) {
            return res;
        }
        if (objects.length == 0) {
            return res;
        }
        if (keyStr.length != objects.length) {
            return res;
        }
        try {
            ContentValues args = new ContentValues();
            for (int i = 0; i < keyStr.length; ++i) {
                if (objects[i] instanceof Integer) {
                    args.put(keyStr[i], (Integer) objects[i]);
                } else if (objects[i] instanceof String) {
                    args.put(keyStr[i], (String) objects[i]);
                } else if (objects[i] instanceof byte[]) {
                    args.put(keyStr[i], (byte[]) objects[i]);
                } else if (objects[i] instanceof Boolean) {
                    args.put(keyStr[i], (Boolean) objects[i]);
                } else if (objects[i] instanceof Byte) {
                    args.put(keyStr[i], (Byte) objects[i]);
                }
            }
            db.update(tableName, args, PRIID + "=" + noPos, null);
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 更新符合条件的记录
     * 
     * @param recordStoreName
     * @param noPos
     * @param keyStr
     * @param objects
     */
    public static void updateSimpleRecord(Object recordStoreName, int noPos, String[] keyStr, Object[] objects) {
        // Has no argument guards: a null keyStr, or an objects array shorter than keyStr, throws
        // inside the try block and is only logged. Values of unmapped types are skipped.
        String tableName = (String) recordStoreName;
        try {
            ContentValues args = new ContentValues();
            for (int i = 0; i < keyStr.length; ++i) {
                if (objects[i] instanceof Integer) {
                    args.put(keyStr[i], (Integer) objects[i]);
                } else if (objects[i] instanceof String) {
                    args.put(keyStr[i], (String) objects[i]);
                } else if (objects[i] instanceof byte[]) {
                    args.put(keyStr[i], (byte[]) objects[i]);
                } else if (objects[i] instanceof Boolean) {
                    args.put(keyStr[i], (Boolean) objects[i]);
                } else if (objects[i] instanceof Byte) {
                    args.put(keyStr[i], (Byte) objects[i]);
                }
            }
            db.update(tableName, args, PRIID + "=" + noPos, null);
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /**
     * noPos is a PRIID. Storing null into VALUE breaks its not-null constraint, and that error,
     * like any other, is dropped without logging.
     */
    public static void setSimpleRecord(Object recordStoreName, int noPos, String recData) {
        String tableName = (String) recordStoreName;

        try {
            ContentValues args = new ContentValues();
            args.put(VALUE, recData);
            db.update(tableName, args, PRIID + "=" + noPos, null);
        } catch (Exception e) {
        }
    }

    /**
     * The one handle shared by every store. Only initDataBase assigns it, and no method here
     * closes it.
     */
    private static SQLiteDatabase db;

    /**
     * Opens or creates pdr.db. Its hooks are empty because tables are created on demand by the
     * open methods, so a new file starts with no tables.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

    /**
     * 获取符合条件的记录，以ArrayList<Object[]>返回
     * 
     * @param recordStoreObject
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @param types
     * @return list
     */
    public static ArrayList<Object[]> getComplexRecordAsObject(Object recordStoreObject, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String[] types) {
        // Uses toString, so any non-null store object is accepted, but a null one throws before
        // the try block. An empty name returns null, no matching rows gives an empty list, and an
        // exception partway through returns the rows converted so far.
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        String tableName = recordStoreObject.toString();
        if (tableName == null || tableName.equals("")) {
            list = null;
            return list;
        }
        try {
            // The parameters map directly onto SQLiteDatabase.query, so selectionArgs fill the ?
            // placeholders in selection. types must have an entry for every returned column.
            Cursor c = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    int num = 0;
                    Object[] objArr = new Object[c.getColumnCount()];
                    for (int i = 0; i < objArr.length; i++) {
                        String type = types[i];
                        if (type != null && type.equals("String")) {
                            objArr[num] = c.getString(i);
                        } else if (type != null && type.equals("Integer")) {
                            objArr[num] = c.getInt(i);
                        } else if (type != null && type.equals("byte[]")) {
                            objArr[num] = c.getBlob(i);
                        } else if (type != null && type.equals("Byte")) {
                            objArr[num] = c.getInt(i);
                        } else {
                            objArr[num] = c.getString(i);
                        }
                        num++;
                    }
                    list.add(objArr);
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            Logger.w(e);
        }
        return list;
    }

    /**
     * 更新一条记录
     * 
     * @param recordStoreObject
     * @param keyStr
     * @param objects
     * @param whereClause
     *            更新条件
     * @param whereArgs
     *            更新条件
     * @return
     */
    public static int updateComplexRecordAsObject(Object recordStoreObject, String keyStr[], String objects[], String whereClause, String[] whereArgs) {
        // Stores each objects[i] as a string under keyStr[i] in every row matching whereClause.
        // Returns 1 whenever update does not throw, regardless of how many rows changed, and -1
        // for a non-String store, a null keyStr or an exception such as a short objects array.
        if (recordStoreObject instanceof String) {
            String tableName = (String) recordStoreObject;
            if (keyStr == null) {
                return -1;
            }
            try {
                ContentValues args = new ContentValues();
                for (int i = 0; i < keyStr.length; ++i) {
                    args.put(keyStr[i], objects[i]);
                }
                db.update(tableName, args, whereClause, whereArgs);
                return 1;
            } catch (Exception e) {
                Logger.w(e);
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * 获取符合条件的记录，以ArrayList<Object[]>返回
     * 
     * @param sql
     * @param types
     * @return list
     */
    public static ArrayList<Object[]> getDataFormSQL(String sql, String[] types) {
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        try {
            // The SQL runs with no bind arguments, so any values must already be written into it.
            Cursor c = db.rawQuery(sql, new String[] {});
            if (c != null && c.getCount() > 0) {
                // A new cursor sits before the first row, so the first moveToNext lands on row 0
                // and no row is skipped.
                while (c.moveToNext()) {
                    Object[] objArr = new Object[c.getColumnCount()];
                    for (int i = 0; i < objArr.length; i++) {
                        String type = types[i];
                        if (type != null && type.equals("String")) {
                            objArr[i] = c.getString(i);
                        } else if (type != null && type.equals("Integer")) {
                            objArr[i] = c.getInt(i);
                        } else if (type != null && type.equals("byte[]")) {
                            objArr[i] = c.getBlob(i);
                        } else if (type != null && type.equals("Byte")) {
                            objArr[i] = c.getInt(i);
                        } else {
                            objArr[i] = c.getString(i);
                        }
                    }
                    list.add(objArr);
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            Logger.w(e);
        }
        return list;
    }

    /**
     * 获取最后一条记录
     * 
     * @param recordStoreObject
     * @param columns
     * @param types
     * @return Object[]
     */
    public static Object[] getLastSimpleRecord(Object recordStoreObject, String[] columns, String[] types) {
        // Converts the last row of the unordered result with the same type rules as
        // getComplexRecordAsObject. Returns null for an empty table or any exception.
        String tableName = (String) recordStoreObject;
        Object[] objArr = null;
        try {
            Cursor c = db.query(tableName, columns, null, null, null, null, null);
            int num = 0;
            if (c.getCount() > 0) {
                c.moveToLast();
                objArr = new Object[c.getColumnCount()];
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String type = types[i];
                    if (type != null && type.equals("String")) {
                        objArr[num] = c.getString(i);
                    } else if (type != null && type.equals("Integer")) {
                        objArr[num] = c.getInt(i);
                    } else if (type != null && type.equals("byte[]")) {
                        objArr[num] = c.getBlob(i);
                    } else if (type != null && type.equals("Byte")) {
                        objArr[num] = c.getInt(i);
                    } else {
                        objArr[num] = c.getString(i);
                    }
                    num++;
                }
            }
            c.close();
        } catch (Exception e) {
            objArr = null;
        }
        return objArr;
    }

    /**
     * 根据指定的字段条件删除一条记录值
     * 
     * @param recordStoreName
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public static int deleteRecordByFiled(Object recordStoreName, String whereClause, String[] whereArgs) {
        // Returns the number of rows deleted, or -1 if the delete threw. A null whereClause
        // deletes every row of the table.
        int res = -1;
        String tableName = (String) recordStoreName;
        try {
            res = db.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            Logger.w(e);
        }
        return res;
    }
}
