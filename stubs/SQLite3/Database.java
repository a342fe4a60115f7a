// Stand-in for the encrypted SQLite library's SQLite3.Database (javasqlite-style API used by
// EncryptDbManager), over Android's own SQLite. The database file is NOT encrypted here: key() and
// rekey() take the key and apply no cipher to the file.
package SQLite3;

import android.database.sqlite.SQLiteDatabase;

public class Database {
	/** open() mode bits, as in sqlite3_open_v2. */
	public static final int OPEN_READONLY = 1;
	public static final int OPEN_READWRITE = 2;
	public static final int OPEN_CREATE = 4;

	private SQLiteDatabase db;

	public void open(String filename, int mode) throws Exception {
		try {
			int flags = (mode & OPEN_READWRITE) != 0 ? SQLiteDatabase.OPEN_READWRITE : SQLiteDatabase.OPEN_READONLY;
			if ((mode & OPEN_CREATE) != 0) {
				flags |= SQLiteDatabase.CREATE_IF_NECESSARY;
			}
			db = SQLiteDatabase.openDatabase(filename, null, flags);
		} catch (RuntimeException e) {
			throw new Exception(e.getMessage());
		}
	}

	public void key(String key) throws Exception {
	}

	public void rekey(String key) throws Exception {
		openDb();
	}

	public void close() throws Exception {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public void exec(String sql, Callback cb) throws Exception {
		exec(sql, cb, new String[0]);
	}

	/**
	 * Each '%q' in sql takes the next of args, bound as a parameter.
	 */
	public void exec(String sql, Callback cb, String[] args) throws Exception {
		try {
			// cb is never called here, whereas a javasqlite-style exec hands each result row to
			// its callback.
			openDb().execSQL(sql.replace("'%q'", "?"), args);
		} catch (RuntimeException e) {
			throw new Exception(e.getMessage());
		}
	}

	public Stmt prepare(String sql) throws Exception {
		return new Stmt(openDb(), sql);
	}

	private SQLiteDatabase openDb() throws Exception {
		if (db == null) {
			throw new Exception("database not open");
		}
		return db;
	}
}
