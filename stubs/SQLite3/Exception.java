// Stand-in for the encrypted SQLite library's SQLite3.Exception (javasqlite-style API used by
// EncryptDbManager): the checked error its Database calls throw.
package SQLite3;

public class Exception extends java.lang.Exception {

	public Exception(String message) {
		super(message);
	}
}
