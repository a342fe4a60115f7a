// Stand-in for the encrypted SQLite library's SQLite3.Stmt (javasqlite-style API used by
// EncryptDbManager): a prepared query whose get_cursor() reads all its rows.
package SQLite3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Stmt {
	private final SQLiteDatabase db;
	private final String sql;

	Stmt(SQLiteDatabase db, String sql) {
		this.db = db;
		this.sql = sql;
	}

	public MatrixCursor get_cursor() throws Exception {
		try {
			// The SQL is compiled only here, so an SQL error comes from get_cursor, not from
			// Database.prepare as it would with sqlite3_prepare.
			Cursor c = db.rawQuery(sql, null);
			try {
				MatrixCursor rows = new MatrixCursor(c.getColumnNames());
				while (c.moveToNext()) {
					Object[] row = new Object[c.getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						switch (c.getType(i)) {
						case Cursor.FIELD_TYPE_INTEGER:
							row[i] = c.getLong(i);
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							row[i] = c.getDouble(i);
							break;
						case Cursor.FIELD_TYPE_BLOB:
							row[i] = c.getBlob(i);
							break;
						case Cursor.FIELD_TYPE_NULL:
							row[i] = null;
							break;
						default:
							row[i] = c.getString(i);
						}
					}
					rows.addRow(row);
				}
				return rows;
			} finally {
				c.close();
			}
		} catch (RuntimeException e) {
			throw new Exception(e.getMessage());
		}
	}
}
