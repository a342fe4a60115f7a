// Stand-in for the encrypted SQLite library's SQLite3.Callback (javasqlite-style API used by
// EncryptDbManager): the row callback of Database.exec; EncryptDbManager passes none.
package SQLite3;

public interface Callback {
}
