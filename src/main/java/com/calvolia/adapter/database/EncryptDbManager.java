/*
 * Manages one encrypted SQLite3 database file, addressed by "jsdata:" names, under the static
 * directory dbDir that every instance shares. open maps the name to a file. When that file is
 * absent or smaller than 1024 kB, open copies a bundled asset over it, then opens it. applyKey
 * sets the database key from the side file dh_mt.xml. That file holds one AES-encrypted line,
 * which readPassword creates with a default and resetPassword rewrites after rekeying. query,
 * execSql and loadCsv do nothing unless isOpen is set. Most methods return 0 on success and -1 on
 * failure, printing any exception rather than throwing it.
 */
package com.calvolia.adapter.database;

import SQLite3.Database;
import SQLite3.MatrixCursor;

import android.database.Cursor;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.engine.EncodingReader;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.security.AesCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class EncryptDbManager {
	public Database database;
	public boolean isOpen = false;
	/**
	 * Static, so the basePath constructor and open's fallback both change the directory for every
	 * instance.
	 */
	public static String dbDir = Config.appRootPath + MscAppController.bootAppId + "/jsdata/";

	/**
	 * database is always null at this point, so each instance gets a new Database.
	 */
	public EncryptDbManager() {
		if(database == null)
			database = new Database();
	}

	public EncryptDbManager(String basePath) {
		dbDir = basePath;
		if(database == null)
			database = new Database();
	}

	/**
	 * Example: "jsdata:a.db" becomes dbDir + "a.db". Names without the prefix, or any name when
	 * the current app's dbAccessLevel is 0, return -1 before touching the file system.
	 */
	public int open(String jsDbName) {
		int retCode = -1;
		if (StringUtil.isEmpty(jsDbName) 
				|| !jsDbName.startsWith("jsdata:")) {
			return retCode;
		}

		String pattern = "jsdata:";
		String dbName = jsDbName.replace(pattern, "");
		if ((AppManager.currentApp != null) && (AppManager.currentApp.dbAccessLevel == 0)) {
			return retCode;
		}
		// When bootAppId is unknown, it is loaded from preferences and dbDir is rebuilt from it,
		// replacing any basePath set earlier.
		if (StringUtil.isEmpty(MscAppController.bootAppId)) {
			MscAppController.bootAppId = PlatformUtil2.getPreferenceString(PlatformUtil2.appContext, "AutoRunApplication");
			dbDir = Config.appRootPath + MscAppController.bootAppId + "/jsdata/";
		}

		String dbPath = dbDir + dbName;
		Logger2.logMsc("EncryptDBManager openDateBase dbPath=" + dbPath);

		try {
			File dbFile = new File(dbPath);
			long dbsize = 0;
			boolean needCopy = false;
			// Integer division by 1024 means a 900,000-byte file counts as 878 kB and is recopied.
			// A missing file reports length 0.
			dbsize = dbFile.length() / 1024;   // kB
			Logger2.logMsc("EncryptDBManager openDateBase exists = " + dbFile.exists());
			if (dbFile.exists()) {
				if (dbsize < 1024) {
					needCopy = true;
					Logger2.logMsc("EncryptDBManager openDateBase dbsize(KB) = " + dbsize);
				}                        
			} else {
				needCopy = true;
			}

			if (needCopy) {
				//拷贝assets目录下数据库文件
				String assestDbPath = "mscmodify" + "/jsdata/" + dbName;
				// The asset path is "apps/", then the resolved app directory, then
				// "mscmodify/jsdata/" and the name.
				assestDbPath = "apps" + "/" + AppManager.resolveAppDirectory(MscAppController.bootAppId) + assestDbPath;
				FileUtil.prepareFile(dbPath);
				if (PlatformUtil2.copyAssetsFile(assestDbPath, dbPath, dbName) == false) {
					Logger2.logMsc("EncryptDBManager db copy error!");
					return retCode;
				} else {
					Logger2.logMsc("EncryptDBManager db copy success!");
				}
			}

			File dbFile2 = new File(dbPath);
			boolean exist = dbFile2.exists();

			if (exist) {
				// Any database this instance had open is closed first, so open can switch files.
				close();
				database.open(dbPath, 6);
				isOpen = true;
				retCode = 0;
			} else {
				Logger2.logMsc("EncryptDBManager openDateBase dbPath = " + dbPath);
			}
		} catch (Exception e) {
			Logger2.logMsc("EncryptDBManager openDateBase Exception dbPath" + dbPath);
			e.printStackTrace();
		}

		return retCode;
	}

	/**
	 * The SQL first goes through DbManager.limitQuery. The result is null when the database is not
	 * open or on any error, and a non-empty cursor is already on its first row.
	 */
	public Cursor query(String strSql) {
		String sql = strSql;
		MatrixCursor cursor = null;

		try {
			sql = DbManager.limitQuery(sql);
			Logger2.logMsc("EncryptDBManager query  dbIsOpen = " + isOpen);

			if ((database != null) && (isOpen)) {
				cursor = database.prepare(sql).get_cursor();
				Logger2.logMsc("EncryptDBManager query  pSql = " + sql);
				if (cursor != null) {
					Logger2.logMsc("EncryptDBManager query  cursor size = " + cursor.getCount());
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
					}
				} else {
					cursor = null;
					Logger2.logMsc("EncryptDBManager query  cursor size is null !");
				}
			} else {
				Logger2.logMsc("EncryptDBManager query  cursor is null !");
			}
		} catch (Exception e) {
			Logger2.logMsc("EncryptDBManager query  is error !");
			e.printStackTrace();

			return null;
		}

		return cursor;
	}

	/**
	 * Returns -1 when readPassword yields null, because no key is applied then.
	 */
	public int applyKey() {
		int retCode = -1;

		try {
			String pass = readPassword();
			if (pass != null) {
				database.key(pass);
				retCode = 0;
				Logger2.logMsc("EncryptDBManager usePassword success!");
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}

		return retCode;
	}

	/**
	 * The result comes from writePassword. A failed rekey skips the write, keeping the side file
	 * in step with the key the database has.
	 */
	public int resetPassword(String newPassword) {
		int retCode = -1;

		try {
			if (StringUtil.isEmpty(newPassword)) {
				database.rekey("");
				// An empty line reads back as the default password, so a blank (which the reading
				// trims away) is stored instead.
				retCode = writePassword(AesCipher.encrypt(" ", StringUtil.getCipherKey(), "utf-8"));
			} else {
				database.rekey(newPassword);
				retCode = writePassword(AesCipher.encrypt(newPassword, StringUtil.getCipherKey(), "utf-8"));
			}
			Logger2.logMsc("EncryptDBManager resetPassword OK!");
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return retCode;
	}

	public void close() {
		try {
			if (database != null) {
				database.close();
				isOpen = false;
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
	}

	public int execSql(String csql) {
		int retCode = -1;

		if (!isOpen) {
			return retCode;
		}

		try {
			database.exec(csql, null);
			retCode = 0;
			Logger2.logMsc("EncryptDBManager execSQL success!");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retCode;
	}

	/**
	 * The table is emptied before the header is read, so an empty CSV leaves it empty and returns
	 * -1. Example: header "a,b," gives titles [a, b] and "INSERT INTO t(a,b) values('%q','%q')". A
	 * row "1" inserts ["1", ""], and a row with extra fields inserts only the first two and logs
	 * it.
	 */
	public int loadCsv(String csvPath, String intoTab) {
		int retCode = -1;

		String base = dbDir;

		try {
			// A null csvPath throws here and is caught, returning -1.
			if (csvPath.startsWith("jsdata:")) {
				String pat = "jsdata:";
				String csvPath2 = csvPath.replace(pat, "");
				csvPath = dbDir + csvPath2;
			}

			if (!isOpen) {
				return retCode;
			}

			InputStream in   = new FileInputStream(csvPath);    //指定csv文件

			execSql("delete from " + intoTab);
			EncodingReader reader	  = new EncodingReader(in, "UTF-8");
			BufferedReader b = new BufferedReader(reader);
			String line      = "";
			line = b.readLine();
			if (line == null) {
				return retCode;
			}
			line = line.trim();
			String[] titles = line.split(",");
			String[] values = new String[titles.length];
			int valuesSize  = titles.length;
			int count       = 0; 
			String colSQL   = "INSERT INTO " + intoTab + "("
					+ (line.endsWith(",") ? line.substring(0, line.length() - 1) : line) + ") values(";
			StringBuffer sp = new StringBuffer();
			for (int i = 0; i < titles.length; i ++) {
				if ((titles.length - 1) == i) {
					sp.append("'%q')");
				} else {
					sp.append("'%q',");
				}
			}

			String args = sp.toString();
			String sql = colSQL + args;
			while ((line = b.readLine()) != null) {
				valuesSize = titles.length;
				if(StringUtil.isEmpty(line)) {continue;}
				// A line of only commas splits to an empty array and is skipped without inserting.
				String[] vs = line.split(",");
				if (vs.length > 0) {
					if (vs.length < titles.length) {
						valuesSize = vs.length;

						// The values array is reused across rows, so a short row resets its tail
						// to "" to avoid keeping the previous row's fields.
						for (int i = vs.length; i < titles.length; i ++) {
							values[i] = "";
						}
					}
					for (int i = 0; i < valuesSize; i ++) {
						if (!StringUtil.isEmpty(vs[i])) {
							values[i] = vs[i].trim();
						} else {
							values[i] = "";
						}
					}

					if (vs.length > titles.length) {
						Logger2.logMsc("EncryptDBManager updateTable colum number  error!");
					}
					database.exec(sql, null, values);
					Logger2.logMsc("EncryptDBManager updateTable Record  lineCount: " + count);
					count ++;
				}
			}
			retCode = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCode;
	}

	/**
	 * begin, commit and rollback are plain statements, and each reports only whether exec threw.
	 */
	public int beginTransaction() {
		int retCode = -1;
		String sql = "begin";
		try {
			database.exec(sql, null);
			retCode = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retCode;
	}

	public int commit() {
		int retCode = -1;
		String sql = "commit";

		try {
			database.exec(sql, null);
			retCode = 0;
		} catch (Exception e) {

		}

		return retCode;
	}

	public int rollback() {
		int retCode = -1;
		String sql  = "rollback";

		try {
			database.exec(sql, null);
			retCode = 0;
		} catch (Exception e) {
		}

		return retCode;
	}

	/**
	 * Returns false for an empty name, a database that is not open, or any error. Single quotes in
	 * the name are doubled so it stays a literal.
	 */
	public boolean tableExists(String tabName) {
		boolean exist = false;

		if(StringUtil.isEmpty(tabName))
			return exist;

		// single quotes are doubled so the name stays inside the SQL literal
		String sql = "select count(*) as c from Sqlite_master " 
				+" where type ='table' and name ='"+tabName.trim().replace("'", "''")+"' ";
		try {
			Cursor cursor = query(sql);
			if(cursor != null && cursor.getCount() > 0) {
				if(cursor.moveToFirst()) {
					if(cursor.getInt(0) > 0)
						exist = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return exist;
	}

	/**
	 * A missing file is created holding the encrypted default, which is returned. An empty first
	 * line also gives the default. The decrypted text is trimmed, so the blank that resetPassword
	 * stores reads back as "". Any exception returns null, which makes applyKey fail.
	 */
	public String readPassword() {
		String jsdbPass;
		try {
			String fullPath = dbDir + "dh_mt.xml";
			File f = new File(fullPath);
			Logger2.logMsc("EncryptDBManager openDateBase exists = " + f.exists());
			if(!f.exists()){
				writePassword(AesCipher.encrypt("CHANGE_ME_DB_PASSWORD", StringUtil.getCipherKey(), "utf-8"));
				jsdbPass = "CHANGE_ME_DB_PASSWORD";
				return jsdbPass;
			}

			jsdbPass = readFirstLine(fullPath);
			if(!StringUtil.isEmpty(jsdbPass)){
				jsdbPass = AesCipher.decrypt(jsdbPass, StringUtil.getCipherKey(), "utf-8");
				jsdbPass = jsdbPass.trim();
			}
			else{
				jsdbPass = "CHANGE_ME_DB_PASSWORD";                
			}
			return jsdbPass;
		} catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The file is overwritten, never appended to, so only the latest password line remains.
	 */
	public int writePassword(String password){
		int retCode = -1;
		try {
			String fullPath = dbDir + "dh_mt.xml";
			File f = new File(fullPath);
			Logger2.logMsc("EncryptDBManager writePasswordToFile exists = " + f.exists());
			if(!f.exists()){
				f.createNewFile();
			}
			retCode = writeText(fullPath, password, false);    
		}catch (IOException e) {
			Logger2.logMsc("EncryptDBManager writePasswordToFile error! ");
			e.printStackTrace();
		}   
		return retCode;
	}

	/**
	 * Returns null for an empty file or on a read error. The reader is closed in every case.
	 */
	public String readFirstLine(String fileName) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(fileName));
			//read the first line
			String tempString = reader.readLine();
			return tempString;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) { }
			}
		}
		return null;
	}

	/**
	 * Returns -1 if opening or writing fails.
	 */
	public int writeText(String path, String text, boolean isAppend) {
		int retCode = -1;
		try {
			FileWriter fw = new FileWriter(path, isAppend);
			//writer to file
			fw.write(text);
			fw.close();
			retCode = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retCode;
	}
}
