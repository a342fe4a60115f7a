/*
 * Manages one SQLite database per instance, kept under a per-app jsdata directory and copied from
 * a packaged asset the first time it is missing. openDatabase must succeed first: it sets database
 * and opened, which query, execute, importTable and incrementalUpdateTable check before touching
 * the handle. jsDataPath is static, so every instance shares it; the path constructor and
 * openDatabase can rewrite it, and isUnderJsData checks "jsdata:" names against it. Failures are
 * returned as -1, false or null after a stack trace, not thrown.
 */
package com.calvolia.adapter.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.engine.EncodingReader;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.MscAppController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DbManager {
	public SQLiteDatabase database;
	// 定义成员变量 证明数据库是否已经打开
	public boolean opened = false;
	/**
	 * Built once when the class loads; if bootAppId is still empty at that moment, openDatabase
	 * rebuilds it after reading the setting.
	 */
	public static String jsDataPath = Config.dataRoot+MscAppController.bootAppId+"/jsdata/";

	public DbManager(){
	}

	public DbManager(String jsDaPath){
		// Assigns the static field, so the new path applies to every DbManager, not only this one.
		jsDataPath = jsDaPath;
	}

	/**
	 * 打开数据库
	 * 
	 * @param : sDatabaseName 数据库名，须以jsdata:开头；jsdata下无该文件时从应用资源中复制
	 * @return: 0成功 -1失败
	 */
	public int openDatabase(String sDatabaseName) {
		if (StringUtil.isEmpty((Object) sDatabaseName)
				|| sDatabaseName.startsWith("jsdata:") == false)
			return -1;
		// replace strips every "jsdata:" in the name, not just the leading prefix.
		sDatabaseName = sDatabaseName.replace("jsdata:", "");
		// A current app whose dbAccessLevel is 0 is refused before any file is touched.
		if(AppManager.currentApp != null && AppManager.currentApp.dbAccessLevel == 0){
			return -1;
		}
		if(StringUtil.isEmpty((Object) MscAppController.bootAppId)){
			MscAppController.bootAppId = PlatformUtil2.readSetting(PlatformUtil2.settingsFile,"AutoRunApplication");
			jsDataPath = Config.dataRoot+MscAppController.bootAppId+"/jsdata/";
		}
		String path = jsDataPath + sDatabaseName;
		Logger2.debug("DBManager openDateBase dbPath=" + path);
		// Rejects names that resolve outside jsdata; for example "jsdata:../x.db" canonicalises to
		// a sibling of the directory and returns -1.
		if (!isUnderJsData(path)) {
			return -1;
		}
		try {
			File databaseFile = new File(path);
			Logger2.debug("DBManager openDateBase exists = "+databaseFile.exists());
			if (!databaseFile.exists()) {
				String ResFilePath = "mscmodify/jsdata/" + sDatabaseName;
				// Asset path is "apps/" + resolved app directory + "mscmodify/jsdata/" + name.
				ResFilePath = "apps/"
						+ AppManager.resolveAppDirectory(MscAppController.bootAppId)
						+ ResFilePath;
				FileUtil.createParentDirs(path);
				boolean bResult = PlatformUtil2.copyAssetFile(ResFilePath, path,
						sDatabaseName);
				if (!bResult) {
					Logger2.debug("DBManager db copy error!");
					return -1;
				} else {
					Logger2.debug("DBManager db copy success!");
				}
			}
			// Existence is checked again because the copy may report success without leaving a
			// file.
			File test = new File(path);
			Logger2.debug("DBManager openDateBase exists = "+test.exists());
			if (test.exists()) {
				// Releases any handle this instance already holds before replacing it.
				closeDatabase();
				database = SQLiteDatabase.openOrCreateDatabase(path,
						null);
				opened = true;
				return 0;
			} else {
				Logger2.debug("DBManager openDateBase dbPath = " + path);
				return -1;
			}
		} catch (Exception ex) {
			Logger2.debug("DBManager openDateBase Exception dbPath" + path);
			ex.printStackTrace();
		}
		return -1;

	}

	private static boolean isUnderJsData(String fullPath) {
		try {
			String base = new File(jsDataPath).getCanonicalPath();
			String target = new File(fullPath).getCanonicalPath();
			// The trailing separator stops a sibling such as ".../jsdata2/a.db" from matching, and
			// also rejects the jsdata directory itself.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
			opened = false;
		}
	}

	/** The query with " limit 1000 " added when it has no limit of its own, a trailing ";" dropped first. */
	static String limitQuery(String sql) {
		// Any " limit " with spaces on both sides, in any case and anywhere in the text, leaves
		// the query untouched; "select * from t;" becomes "select * from t limit 1000 ".
		if (sql.toLowerCase().contains(" limit ")) {
			return sql;
		}
		sql = sql.trim();
		if (sql.endsWith(";")) {
			sql = sql.substring(0, sql.length() - 1);
		}
		return sql + " limit 1000 ";
	}

	/**
	 * 查询记录
	 * 
	 * @param : sSql 未带 limit 时最多返回1000条
	 * @return: Cursor 数据库未打开或出错时为null
	 */
	public Cursor query(String sSql) {
		try {
			String pSql = limitQuery(sSql);
			Logger2.debug("DBManager query  dbIsOpen = " + opened);
			if (database != null && opened == true) {
				Cursor cursor = database.rawQuery(pSql, null);
				Logger2.debug("DBManager query  pSql = " + pSql);
				// 有记录时移动到第一条
				if (cursor != null) {
					Logger2
							.debug("DBManager query  cursor size = " + cursor.getCount());
					// Callers get a cursor already on its first row; an empty cursor stays before
					// the first row.
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
					}
				} else {
					Logger2.debug("DBManager query  cursor size is null !");
				}

				return cursor;
			} else {
				Logger2.debug("DBManager query  cursor is null !");
				return null;
			}

		} catch (Exception e) {
			Logger2.debug("DBManger query  is error !");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 执行非查询类语句
	 * 
	 * @param : sSql
	 * @return: 0:成功 -1:错误或数据库未打开
	 */
	public int execute(String sSql) {
		if (opened == false) {

			return -1;
		} else {
			try {
				database.execSQL(sSql);
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
	}

	/**
	 * 导入数据表
	 * 
	 * @param : filename 文件名，带jsdata:前缀时取jsdata目录下的文件
	 * @param : targetTableName 目标表名，导入前清空
	 * @return: 返回值的整型int {-1为失败，0为成功}
	 */
	public int importTable(String filename, String targetTableName) {
		// With the prefix the file is resolved under jsDataPath and checked; without it, filename
		// is used as a path on its own.
		String path = jsDataPath;
		if (filename.startsWith("jsdata:")) {
			filename = filename.replace("jsdata:", "");
			if (!isUnderJsData(path + filename)) {
				return -1;
			}
		} else {
			path = "";
		}
		String fullname = path + filename;
		BufferedReader csvReader = null;
		String line = "";
		ContentValues values = new ContentValues();
		try {

			if (opened == false) {
				return -1;
			}
			csvReader = new BufferedReader(new EncodingReader(new FileInputStream(
					fullname),"UTF-8"));
			// The table is emptied once the file has opened; if reading the header then fails, the
			// table is left empty and -1 is returned.
			execute("delete from " + targetTableName);
			line = csvReader.readLine();
			line = line.trim();
			// The header line gives the column names; attrs is reused for every row, so every slot
			// is rewritten each time.
			String[] keys = line.split(",");
			String[] attrs = new String[keys.length];
			int length = keys.length;
			while (true) {
				line = csvReader.readLine();
				length = keys.length;
				values.clear();
				if (line == null) {
					break;
				}
				if (!StringUtil.isEmpty((Object) line)) {
					String[] cells = line.split(",");
					if (cells.length > 0) {
						int k = cells.length;
						// Short rows fill the missing trailing columns with ""; with header a,b,c
						// and row "1,2" the insert gets a=1, b=2, c="". split drops trailing empty
						// cells, so "1,," counts as one cell.
						if (k < keys.length) {
							length=k;
							for (int i = k; i < keys.length; i++) {
								attrs[i] = "";
							}
						}

						for (int i = 0; i < length; i++) {
							if (!StringUtil.isEmpty((Object) cells[i])) {
								attrs[i] = cells[i].trim();
							} else {
								attrs[i] = "";
							}
						}
						// Extra cells beyond the header are only logged, then ignored.
						if (cells.length > keys.length) {
							Logger2.debug("DBManager updateTable colum number  error!");
						}
						for (int i = 0; i < attrs.length; i++) {

							values.put(keys[i].trim(), attrs[i]);
						}
						long insertcount = 0;
						insertcount = database
								.insert(targetTableName, null, values);
						// A failed insert stops the import with -1; rows inserted before it
						// remain.
						if (insertcount != -1) {
							Logger2.debug("DBManager updateTable Record  numbe: "
									+ insertcount);
						} else {

							return -1;
						}
					}
				}
			}

			csvReader.close();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * 数据库增量插入
	 * 
	 * @param updateFilePath
	 *            更新文件路径
	 * @param tableName
	 *            表名
	 * @param keynames
	 *            主键，根据主键判断重复性，为空时返回-1
	 * @return 0成功 -1失败
	 */
	public int incrementalUpdateTable(String updateFilePath, String tableName,
			String[] keynames) {
		String path = jsDataPath;
		String fullname;
		if (updateFilePath.startsWith("jsdata:")) {
			updateFilePath = updateFilePath.replace("jsdata:", "");
			fullname = path + updateFilePath;
			if (!isUnderJsData(fullname)) {
				return -1;
			}
		} else {
			fullname=updateFilePath;
		}
		BufferedReader csvReader = null;
		// Key columns are required because they form the match condition for each row.
		if (keynames == null || keynames.length == 0) {
			Logger2.debug("###keynames为空或长度为0");
			return -1;
		}
		if (opened == false) {
			return -1;
		}
		try {

			csvReader = new BufferedReader(new EncodingReader(new FileInputStream(
					fullname),"UTF-8"));
			// 读取字段名方便插入
			String[] keys = csvReader.readLine().split(",");
			long insertcount = 0;
			while (true) {
				String line = csvReader.readLine();
				if (line == null) {
					break;
				}
				// 多个单元格通过键值对保存
				ContentValues values = new ContentValues();
				String[] attrs =line.split(",");
				// Every header column gets a value, "" where the row is short, so an update
				// overwrites all columns.
				for (int i = 0; i < keys.length; i++) {
					if(i<attrs.length){
					values.put(keys[i].trim(), attrs[i].trim());
					}else{
						values.put(keys[i].trim(), "");
					}
				}

				// 查找相同记录，有则更新，没有则插入
				String whereClause = "";// 查询条件子句
				String[] whereArgs = new String[keynames.length];// 对应于whereClause的占位符条件值

				// Builds "id=? and type=?" for keynames {id, type}, taking each argument from the
				// row's value under the header name equal to that key; a key absent from the
				// header leaves a null argument.
				for (int i = 0; i < keynames.length; i++) {

					for (int j = 0; j < keys.length; j++) {
						if (keynames[i].equals(keys[j])) {
							whereArgs[i] = values.getAsString(keys[j].trim());
							break;
						}
					}

					if (i == keynames.length - 1) {
						whereClause = whereClause + keynames[i] + "=?";
					} else {
						whereClause = whereClause + keynames[i] + "=? and ";
					}
				}
				// 字符匹配 表名 字段名 Where子句 Where子句对应的占位符参数 连接成分组 排序
				Cursor cursor = null;
				// Only the number of matching rows is used: one or more means update, none means
				// insert.
				cursor = database.query(tableName, keynames, whereClause,
						whereArgs, null, null, null);
				int count = cursor.getCount();
				cursor.close();
				Logger2.debug("###cursor.getCount()---" + count);
				if (count > 0) {
					insertcount = database.update(tableName, values,
							whereClause, whereArgs);
					Logger2
							.debug("DBManager increUpdateTable updata Record  numbe: "
									+ insertcount);
				} else {
					insertcount = database.insert(tableName, null, values);
					Logger2
							.debug("DBManager increUpdateTable insert Record numbe: "
									+ insertcount);
				}
				// An update touching no rows or a failed insert returns -1; rows already applied
				// are kept.
				if (insertcount <= 0) {
					return -1;
				}

			}

			csvReader.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;

	}

	/**
	 * 
	 * 判断表是否存在
	 * 
	 * @param tableName
	 *            表名
	 * @return 存在：true 不存在：false
	 */
	public boolean tableExists(String tableName) {
		boolean isExists = false;
		if (StringUtil.isEmpty((Object) tableName)) {
			return false;
		}
		try {
			// sqlite_master also lists indexes, views and triggers, so a name matching any of them
			// returns true; the comparison is case-sensitive.
			Cursor cursor = database.query("sqlite_master",
					new String[] { "name" }, null, null, null, null, null);

			cursor.moveToFirst();
			while (true) {
				if (cursor.getString(0).equals(tableName)) {
					isExists = true;
					break;
				}
				if (!cursor.moveToNext()) {
					isExists = false;
					break;
				}
			}
			cursor.close();


		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExists;
	}

	/**
	 * 开启事务
	 * 
	 * @return 0成功 -1失败
	 */
	public int beginTransaction() {
		try {
			// With no handle the null dereference is caught and -1 returned; callers pair this
			// with markTransactionSuccessful and endTransaction.
			if (database.isOpen()) {
				database.beginTransaction();
				return 0;
			} else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;

	}

	/**
	 * 
	 * 标记事务执行成功
	 * 
	 * @return 0成功 -1失败
	 */
	public int markTransactionSuccessful() {
		try {
			if (database.isOpen()) {
				database.setTransactionSuccessful();
				return 0;
			} else {
				return -1;
			}
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 结束事务
	 * 
	 * @return 0成功 -1失败
	 */
	public int endTransaction() {
		try {
			if (database.isOpen()) {
				// Commits only if markTransactionSuccessful was called since beginTransaction;
				// otherwise the SQLite transaction is rolled back.
				database.endTransaction();
				return 0;
			} else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;

	}

}
