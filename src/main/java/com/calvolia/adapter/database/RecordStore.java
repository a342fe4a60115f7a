/*
 * RecordStore is a static facade over one SQLite database file that stores app records in per-name
 * tables. A table is "opened" by name: openTable or openTableWithColumns creates it on demand, and
 * the returned name is the handle passed to every other call. Rows are addressed in two ways. Some
 * methods take a 1-based position in the table's default cursor order and resolve it to the PRIID
 * key; the others take the PRIID itself. open must run before any other call because every method
 * uses the shared static handle. Failures are mostly logged and turned into -1, null, "" or an
 * empty list rather than thrown.
 */
package com.calvolia.adapter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvolia.adapter.Logger2;
import com.calvolia.net.NetManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class RecordStore {

	/**
	 * Shared handle, null until open succeeds and again after close; most methods catch the
	 * exception that a null handle causes and log it.
	 */
	private static SQLiteDatabase database;

	/**
	 * Version 1 with empty onCreate and onUpgrade, so the database starts with no tables and
	 * tables exist only once openTable or openTableWithColumns has created them.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "MSC3.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}

	/**
	 * Opens once; later calls do nothing while the handle is non-null. If getWritableDatabase
	 * throws, the error is logged and the handle stays null, so isOpen keeps returning false.
	 */
	public static void open(Context ctx) {
		if (database == null) {
			DatabaseHelper dbHelper = new DatabaseHelper(ctx);
			try {
				database = dbHelper.getWritableDatabase();
			} catch (Exception e) {
				Logger2.logException(e);
			}
		}
	}

	public static boolean isOpen() {
		if (database == null)
			return false;
		else
			return database.isOpen();
	}

	/**
	 * The name is concatenated into the SQL unquoted, so it must be a plain table identifier;
	 * dropping a table that does not exist raises an SQLException, which is logged.
	 */
	public static void dropTable(String recordStoreName) {
		String sql = "drop table " + recordStoreName;
		try {
			database.execSQL(sql);
		} catch (SQLException e) {
			Logger2.logException(e);
		}
	}

	public static void clearTable(String recordStoreName) {
		if (database != null) {
			String sql = "delete from " + recordStoreName;
			try {
				// Resetting seq to 0 makes the next insert receive PRIID 1, which matches what
				// nextId returns for an empty table.
				database.execSQL(sql);
				// reset the autoincrement counter of the table
				database.execSQL("update sqlite_sequence SET seq = 0 where name = ?", new Object[] {recordStoreName});
			} catch (SQLException e) {
				Logger2.logException(e);
			}
		}
	}

	/**
	 * Decodes bytes offset to offset+numBytes-1 as UTF-8 and stores the text as one VALUE row; for
	 * example the bytes of "abc" with offset 1 and numBytes 2 store "bc". Null data stores "".
	 */
	public static int insertBytes(Object recordStoreName, byte[] data, int offset, int numBytes) {
		String value;
		try {
			value = data == null ? "" : new String(data, offset, numBytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			value = "";
		}
		return insertValue(recordStoreName, value);
	}

	/**
	 * Sets only the VALUE column, so the table must have one, as openTable creates. A return of 1
	 * means insert ran without throwing; -1 means an exception was logged.
	 */
	public static int insertValue(Object recordStoreName, String value) {
		String _recordStoreName = (String) recordStoreName;
		if (value == null)
			value = "";
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("VALUE", value);
			database.insert(_recordStoreName, null, initialValues);
			return 1;
		} catch (Exception e) {
			Logger2.logException(e);
			return -1;
		}
	}

	/**
	 * Before touching the database, returns -1 unless columns and objectData are non-null,
	 * non-empty and of equal length. Each value is put according to its runtime class; values of
	 * any other class, null included, are skipped, so that column gets its default. Returns -1
	 * when insert reports -1 or throws.
	 */
	public static int insertRow(Object recordStoreName, String[] columns, Object[] objectData, byte[] record, int offset, int numBytes) {
		String _recordStoreName = (String) recordStoreName;
		if (columns == null) {
			return -1;
		} else if (columns.length == 0) {
			return -1;
		} else if (objectData == null) {
			return -1;
		} else if (objectData.length == 0) {
			return -1;
		} else if (columns.length != objectData.length) {
			return -1;
		} else {
			try {
				ContentValues initialValues = new ContentValues();
				for (int i = 0; i < columns.length; i++) {
					Object obj = objectData[i];
					if (obj instanceof Integer) {
						initialValues.put(columns[i], (Integer) obj);
					} else if (obj instanceof String) {
						initialValues.put(columns[i], (String) obj);
					} else if (obj instanceof byte[]) {
						initialValues.put(columns[i], (byte[]) obj);
					} else if (obj instanceof Boolean) {
						initialValues.put(columns[i], (Boolean) obj);
					} else if (obj instanceof Byte) {
						initialValues.put(columns[i], (Byte) obj);
					}
				}
				if (database.insert(_recordStoreName, null, initialValues) == -1) {
					return -1;
				}
				return 1;
			} catch (Exception e) {
				Logger2.logException(e);
				return -1;
			}
		}
	}

	public static void noop(Object recordStoreName) {

	}

	/**
	 * recordId is a 1-based position in the default query order, not a PRIID. For rows with PRIID
	 * 3, 7, 9, recordId 2 moves to position 1 and deletes PRIID 7. On an empty table rowId stays
	 * -1 and the delete matches no autoincrement key. An out-of-range position on a non-empty
	 * table makes getInt throw; this is logged and nothing is deleted.
	 */
	public static void deleteRow(Object recordStoreName, int recordId) {
		String _recordStoreName = (String) recordStoreName;
		try {
			Cursor cursor = database.query(_recordStoreName, new String[] {"VALUE", "PRIID"}, null, null, null, null, null);
			cursor.moveToPosition(recordId - 1);
			int rowId = -1;
			if (cursor.getCount() > 0) {
				rowId = cursor.getInt(1);
			}
			cursor.close();
			database.delete(_recordStoreName, "PRIID=" + rowId, null);
		} catch (Exception e) {
			Logger2.logException(e);
		}
	}

	/**
	 * Deletes by PRIID directly and returns the number of rows removed, or -1 if the delete threw.
	 */
	public static int deleteById(Object recordStoreName, int recordId) {
		String _recordStoreName = (String) recordStoreName;
		int total = -1;
		try {
			total = database.delete(_recordStoreName, "PRIID=" + recordId, null);
		} catch (Exception e) {
			Logger2.logException(e);
		}
		return total;
	}

	/**
	 * Returns the PRIID of the last row in the cursor's default order plus one. For example,
	 * PRIIDs 1, 2, 5 give 6, and an empty table gives 1. Returns -1 when the query fails.
	 */
	public static int nextId(Object recordStoreName) {
		int value = -1;
		String _recordStoreName = (String) recordStoreName;
		try {
			Cursor cursor = database.query(_recordStoreName, new String[] {"VALUE", "PRIID"}, null, null, null, null, null);
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					if (cursor.moveToLast()) {
						value = cursor.getInt(1) + 1;
					}

				} else if (count == 0) {
					value = 1;
				}
				cursor.close();
			}
		} catch (Exception e) {
			Logger2.logException(e);
		}
		return value;
	}

	/**
	 * Returns the row count, or -1 when the query fails, for example for a missing table.
	 */
	public static int count(Object recordStoreName) {
		int count = -1;
		String _recordStoreName = (String) recordStoreName;
		try {
			Cursor cursor = database.query(_recordStoreName, null, null, null, null, null, null);
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			Logger2.logException(e);
		}
		return count;
	}

	/**
	 * Encodes readValue's text as UTF-8. readValue returns "" for an empty table or a failed read,
	 * so that case yields an empty array.
	 */
	public static byte[] readBytes(Object recordStoreName, int recordId) {
		byte[] bytes = null;
		String value = readValue(recordStoreName, recordId);
		try {
			bytes = value == null ? null : value.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger2.logException(e);
		}
		return bytes;
	}

	/**
	 * @param columns 用来映射列的对象
	 */
	public static Object[] readRow(Object recordStoreName, int index, String[] columns, String[] classTypes) {
		// Returns exactly what readTypedRow gives, including null.
		Object[] objectData = readTypedRow(recordStoreName, index, columns, classTypes);
		if (objectData == null) {
			return null;
		}
		return objectData;
	}

	/**
	 * Maps a 1-based position to its PRIID. Returns -1 for an empty table or on any exception,
	 * which is not logged.
	 */
	public static int getRowId(Object recordStoreName, int index) {
		int rowId = -1;
		String _recordStoreName = (String) recordStoreName;
		try {
			Cursor cursor = database.query(_recordStoreName, new String[] {"value", "PRIID"}, null, null, null, null, null);
			cursor.moveToPosition(index - 1);
			if (cursor.getCount() > 0) {
				rowId = cursor.getInt(1);
			}
			cursor.close();
		} catch (Exception e) {
		}
		return rowId;
	}

	/**
	 * index is 1-based. Returns "" for an empty table or when the read throws, for example for an
	 * out-of-range index. The finally block closes the cursor on both return paths.
	 */
	public static String readValue(Object recordStoreName, int index) {
		String _recordStoreName = (String) recordStoreName;
		String value = "";
		Cursor cursor = null;
		try {
			cursor = database.query(_recordStoreName, new String[] {"value"}, null, null, null, null, null);
			cursor.moveToPosition(index - 1);
			if (cursor.getCount() > 0) {
				value = cursor.getString(0);
			}
		} catch (Exception e) {
			return value;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}

	/**
	 * column picks and orders the columns, and null selects all. columnType is matched to the
	 * result columns by index and must be at least as long, or the loop throws and null is
	 * returned. "Byte" is read with getInt, so it yields an Integer, and a null or unknown type is
	 * read as a string. Returns null for an empty table or any failure.
	 */
	public static Object[] readTypedRow(Object recordStoreName, int i, String[] column, String[] columnType) {
		String _recordStoreName = (String) recordStoreName;
		try {
			Cursor cursor = database.query(_recordStoreName, column, null, null, null, null, null);
			cursor.moveToPosition(i - 1);
			Object[] objectData = null;
			if (cursor.getCount() > 0) {
				objectData = new Object[cursor.getColumnCount()];
				for (int j = 0; j < cursor.getColumnCount(); j++) {
					String temp = columnType[j];
					if (temp != null && temp.equals("String")) {
						objectData[j] = cursor.getString(j);
					} else if (temp != null && temp.equals("Integer")) {
						objectData[j] = cursor.getInt(j);
					} else if (temp != null && temp.equals("byte[]")) {
						objectData[j] = cursor.getBlob(j);
					} else if (temp != null && temp.equals("Byte")) {
						objectData[j] = cursor.getInt(j);
					} else {
						objectData[j] = cursor.getString(j);
					}
				}
			}
			cursor.close();
			return objectData;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Lists every name in sqlite_master, which can include indexes and sqlite_sequence as well as
	 * record tables. The array is sized from the row count; with an empty catalog, getString
	 * throws after moveToFirst fails and the zero-length array is returned.
	 */
	public static String[] listTables(Object recordStoreName) {
		String[] tabeList = null;
		try {
			Cursor cursorCatalog = database.query("sqlite_master", new String[] {"name"}, null, null, null, null, null);
			tabeList = new String[cursorCatalog.getCount()];
			cursorCatalog.moveToFirst();
			int i = 0;
			do {
				tabeList[i] = cursorCatalog.getString(0);
				i++;
			} while (cursorCatalog.moveToNext());
			cursorCatalog.close();
		} catch (Exception e) {
			return tabeList;
		}
		return tabeList;
	}

	/**
	 * Returns null for a null name or the literal "null"; otherwise it always returns the name,
	 * even when the table was not created or creation failed, so tableExists is the check for
	 * existence. New tables get an autoincrement PRIID and a non-null text VALUE.
	 */
	public static Object openTable(String recordStoreName, boolean createIfNotExists) {
		Logger2.logMsc("recordStoreName:" + recordStoreName);
		if (recordStoreName == null || "null".equals(recordStoreName))
			return null;
		boolean tableExists = false;
		try {
			// With an empty catalog, getString throws after moveToFirst fails; the catch leaves
			// tableExists false so creation can proceed.
			Cursor cursorCatalog = database.query("sqlite_master", new String[] {"name"}, null, null, null, null, null);
			cursorCatalog.moveToFirst();
			do {
				String table = cursorCatalog.getString(0);
				if (table.equals(recordStoreName)) {
					tableExists = true;
					break;
				}
			} while (cursorCatalog.moveToNext());
			cursorCatalog.close();
		} catch (Exception e) {
		}
		if (tableExists) {
			return recordStoreName;
		}
		if (createIfNotExists) {
			String sql = "CREATE TABLE IF NOT EXISTS " + recordStoreName + " (PRIID integer primary key autoincrement,VALUE text not null);";
			Logger2.log("MSC LOG", sql);
			try {
				database.execSQL(sql);
			} catch (Exception e) {
				Logger2.logException(e);
			}
		}
		return recordStoreName;
	}
	/**
	 * @param recordStoreName 表名
	 * @param columns [列名,列名,...]
	 */
	public static Object openTableWithColumns(String recordStoreName, boolean createIfNotExists, String[] columns) {
		Logger2.logMsc("recordStoreName:" + recordStoreName);
		if (recordStoreName == null || "null".equals(recordStoreName))
			return null;
		boolean tableExists = false;
		try {
			Cursor cursorCatalog = database.query("sqlite_master", new String[] {"name"}, null, null, null, null, null);
			cursorCatalog.moveToFirst();
			do {
				String table = cursorCatalog.getString(0);
				if (table.equals(recordStoreName)) {
					tableExists = true;
					break;
				}
			} while (cursorCatalog.moveToNext());
			cursorCatalog.close();
		} catch (Exception e) {
		}
		if (tableExists) {
			return recordStoreName;
		}
		if (createIfNotExists) {
			String sql = "CREATE TABLE IF NOT EXISTS " + recordStoreName
					+ " (PRIID integer primary key autoincrement";
			// Only the last column appends the closing ");", and a null or empty array closes
			// right after PRIID.
			if(columns != null && columns.length != 0 ){
				for(int i = 0; i < columns.length;i++){
					if(i == columns.length - 1){
						sql += ","+columns[i]+" text not null);";
					}else{
						sql += ","+columns[i]+" text not null";
					}
				}
			}else{
				sql+=");";
			}
			Logger2.log("MSC LOG", sql);
			try {
				database.execSQL(sql);
			} catch (Exception e) {
				Logger2.logException(e);
			}
		}
		return recordStoreName;
	}


	/**
	 * Compares names with case-sensitive equals; returns false for an empty catalog or when the
	 * query fails.
	 */
	public static boolean tableExists(String recordStoreName) {
		boolean tableExists = false;
		try {
			Cursor cursorCatalog = database.query("sqlite_master", new String[] {"name"}, null, null, null, null, null);
			cursorCatalog.moveToFirst();
			do {
				String table = cursorCatalog.getString(0);
				if (table.equals(recordStoreName)) {
					tableExists = true;
					break;
				}
			} while (cursorCatalog.moveToNext());
			cursorCatalog.close();
		} catch (Exception e) {
			return tableExists;
		}
		return tableExists;
	}

	/**
	 * Decodes like insertBytes but updates by PRIID, not by position. The lower-case "value" names
	 * the same column as "VALUE" because SQLite column names ignore case. Errors are only printed.
	 */
	public static void updateBytes(Object recordStoreName, int recordId, byte[] data, int offset, int numBytes) {
		String _recordStoreName = (String) recordStoreName;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("value", data == null ? "" : new String(data, offset, numBytes, "utf-8"));
			database.update(_recordStoreName, contentValues, "PRIID=" + recordId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same update as updateBytes.
	 */
	public static void updateText(Object recordStoreName, int recordId, byte[] data, int offset, int numBytes) {
		String _recordStoreName = (String) recordStoreName;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("VALUE", data == null ? "" : new String(data, offset, numBytes, "utf-8"));
			database.update(_recordStoreName, contentValues, "PRIID=" + recordId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds values with the same type dispatch as insertRow and updates the row with PRIID
	 * recordId. There is no length check: a shorter objectData throws and the error is logged. If
	 * every value is skipped, the empty ContentValues makes update throw.
	 */
	public static void updateRow(Object recordStoreName, int recordId, String[] columns, Object[] objectData) {
		String _recordStoreName = (String) recordStoreName;
		try {
			ContentValues initialValues = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				Object obj = objectData[i];
				if (obj instanceof Integer) {
					initialValues.put(columns[i], (Integer) obj);
				} else if (obj instanceof String) {
					initialValues.put(columns[i], (String) obj);
				} else if (obj instanceof byte[]) {
					initialValues.put(columns[i], (byte[]) obj);
				} else if (obj instanceof Boolean) {
					initialValues.put(columns[i], (Boolean) obj);
				} else if (obj instanceof Byte) {
					initialValues.put(columns[i], (Byte) obj);
				}
			}
			database.update(_recordStoreName, initialValues, "PRIID=" + recordId, null);
		} catch (Exception e) {
			Logger2.logException(e);
		}
	}
	
	/**
	 * 更新数据库单值
	 * @param recordStoreName 表名
	 * @param recordId	记录ID
	 * @param data 值
	 */
	public static void updateValue(Object recordStoreName, int recordId, String data) {
		String _recordStoreName = (String) recordStoreName;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("VALUE", data);
			database.update(_recordStoreName, contentValues, "PRIID=" + recordId, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing while NetManager.isStartedService() returns true. Otherwise it closes the
	 * handle and sets it to null, so the next open builds a new helper.
	 */
	public static void close() {
		if (!NetManager.isStartedService()) {
			if (database != null) {
				if (database.isOpen()) {
					database.close();
				}
				database = null;
			}
		}
	}

	/**
	 * Passes all clauses straight to query. An empty name returns null. type is matched to the
	 * result columns by index and typed as in readTypedRow. On an exception the rows gathered so
	 * far are returned after logging.
	 */
	public static ArrayList<Object[]> queryRows(Object recordStoreName, String[] columns,String selection, String[] selectionArgs, String groupBy, String having,String orderBy, String[] type) {
		String _recordStoreName = recordStoreName.toString();
		ArrayList<Object[]> datas = new ArrayList<Object[]>();
		try {
			if(_recordStoreName == null || _recordStoreName.equals("")){
				return null;
			}
			Cursor cursor = database.query(_recordStoreName, columns, selection, selectionArgs, groupBy, having, orderBy);
			if(cursor != null){
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					do{
						Object[]  objectData = new Object[cursor.getColumnCount()];
						for (int j = 0; j < objectData.length; j++) {
							String temp = type[j];
							if (temp != null && temp.equals("String")) {
								objectData[j] = cursor.getString(j);
							} else if (temp != null && temp.equals("Integer")) {
								objectData[j] = cursor.getInt(j);
							} else if (temp != null && temp.equals("byte[]")) {
								objectData[j] = cursor.getBlob(j);
							} else if (temp != null && temp.equals("Byte")) {
								objectData[j] = cursor.getInt(j);
							} else {
								objectData[j] = cursor.getString(j);
							}
						}
						datas.add(objectData);
					}while(cursor.moveToNext());
				}
			}
			if(cursor != null){
				cursor.close();
			}
		} catch (Exception e) {
			Logger2.logException(e);
		}
		return datas;
	}

	/**
	 * 更新单列(字符串)
	 * @param recordStoreName 表名
	 * @param columnsName 列名,列名
	 * @param columnsValue 列值
	 * @param selection 限定SQL WHERE
	 * @param selectionArgs SQL WHERE having ?
	 */
	public static int updateWhere(Object recordStoreName, String[] columnsName, String[] columnsValue, String selection, String[] selectionArgs) {
		String _recordStoreName;
		if (recordStoreName instanceof String) {
			_recordStoreName = (String) recordStoreName;
		} else {
			return -1;
		}
		try {
			if (columnsName == null) {
				return -1;
			}
			ContentValues contentValues = new ContentValues();
			for (int i = 0; i < columnsName.length; i++) {
				contentValues.put(columnsName[i], columnsValue[i]);
			}
			database.update(_recordStoreName, contentValues, selection, selectionArgs);
		} catch (Exception e) {
			Logger2.logException(e);
			return -1;
		}
		return 1;
	}

	/**
	 * The SQL runs with no bind arguments, so it must be complete. The cursor starts before the
	 * first row, so moveToNext visits every row. Columns are typed as in queryRows.
	 */
	public static ArrayList<Object[]> rawQueryRows(String sql,
			String[] columnType) {
		ArrayList<Object[]> datas= new ArrayList<Object[]>();
		try{
		Cursor cursor = database.rawQuery(sql, new String[] {});
		if(cursor != null){
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					Object[]  objectData = new Object[cursor.getColumnCount()];
					for (int j = 0; j < objectData.length; j++) {
						String temp = columnType[j];
						if (temp != null && temp.equals("String")) {
							objectData[j] = cursor.getString(j);
						} else if (temp != null && temp.equals("Integer")) {
							objectData[j] = cursor.getInt(j);
						} else if (temp != null && temp.equals("byte[]")) {
							objectData[j] = cursor.getBlob(j);
						} else if (temp != null && temp.equals("Byte")) {
							objectData[j] = cursor.getInt(j);
						} else {
							objectData[j] = cursor.getString(j);
						}
					}
					datas.add(objectData);
				}
			}
		}
		if(cursor != null){
			cursor.close();
		}
		}catch(Exception e){
			Logger2.logException(e);
		}
		return datas;
	}

	/**
	 * @param column 用来映射列的对象
	 */
	public static Object[] readLastRow(Object recordStoreName, String[] column, String[] columnType) {
		String _recordStoreName = (String) recordStoreName;
		
		try {
			Cursor cursor = database.query(_recordStoreName, column, null, null, null, null, null);
			Object[] objectData = null;
			if(cursor.getCount() > 0){
				cursor.moveToLast();
				objectData = new Object[cursor.getColumnCount()];
				for (int j = 0; j < cursor.getColumnCount(); j++) {
					String temp = columnType[j];
					if (temp != null && temp.equals("String")) {
						objectData[j] = cursor.getString(j);
					} else if (temp != null && temp.equals("Integer")) {
						objectData[j] = cursor.getInt(j);
					} else if (temp != null && temp.equals("byte[]")) {
						objectData[j] = cursor.getBlob(j);
					} else if (temp != null && temp.equals("Byte")) {
						objectData[j] = cursor.getInt(j);
					} else {
						objectData[j] = cursor.getString(j);
					}
				}
			}
			cursor.close();
			return objectData;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 删除本地数据库表中数据
	 * @param recordStoreName 表名
	 * @param where 限定SQL WHERE
	 * @param whereArgs SQL WHERE having ?
	 * @return 受影响的记录数
	 */
	public static int deleteWhere(Object recordStoreName, String where, String[] whereArgs) {
		String _recordStoreName = (String) recordStoreName;
		int total = -1;
		try {
			total = database.delete(_recordStoreName, where, whereArgs);
		} catch (Exception e) {
			Logger2.logException(e);
		}
		return total;
	}
	
	
	
}
