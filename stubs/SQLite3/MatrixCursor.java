// Stand-in for the encrypted SQLite library's SQLite3.MatrixCursor (javasqlite-style API used by
// EncryptDbManager): the rows of a query held in memory, as an android.database.Cursor.
package SQLite3;

public class MatrixCursor extends android.database.MatrixCursor {

	public MatrixCursor(String[] columnNames) {
		super(columnNames);
	}
}
