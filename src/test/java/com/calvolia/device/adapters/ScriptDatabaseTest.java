/*
 * Checks the page script's DataBase object on files in the MSCDEMO jsdata folder under a temporary
 * root. setUp points the platform's root at the folder before the app loads, so paths of the form
 * 'jsdata:name' resolve there. Each test runs one script and compares the joined return codes in a
 * single assertion. The encrypted tests first seed s.db above 1 MB so that opening it keeps the
 * seeded file.
 */
package com.calvolia.device.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.EncryptDbManager;
import com.calvolia.device.Config;
import com.calvolia.device.adapters.support.Device;
import com.calvolia.mscapp.MscAppController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page script's DataBase object over the app's jsdata folder, plain and encrypted. */
@RunWith(RobolectricTestRunner.class)
public class ScriptDatabaseTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File jsdata;
	/** Opens the encrypted database and gives it a table t holding one row, 'v'. */
	private static final String OPEN_ENCRYPTED_WITH_ONE_ROW = "var db = new DataBase('encode'), r = [db.open('jsdata:s.db'), db.usePW()];"
			+ "r.push(db.exec('create table t(a text)'), db.exec(\"insert into t values('v')\"));";

	@Before
	public void setUp() throws Exception {
		// The activity and engine come first. The root path is set before Device.app() loads the
		// app, so the app's data falls under the temporary folder.
		Device.activity();
		Device.engine();
		PlatformInfo.rootDisk = tmp.getRoot().getPath() + "/";
		PlatformInfo.iniRootPath();
		Device.app();
		MscAppController.bootAppId = null;
		jsdata = new File(Config.dataRoot + "MSCDEMO/jsdata/");
		jsdata.mkdirs();
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(jsdata, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void queriesImportsUpdatesAndTransactions() throws Exception {
		// An empty file is enough for open to succeed on t.db.
		new File(jsdata, "t.db").createNewFile();
		write("p.csv", "name,tel\nb,2\nc,3\n");
		write("q.csv", "name,tel\nb,22\nd,4\n");
		// Worked trace of the expected string. The '../' open gives -1 and the plain open gives 0,
		// then create gives 0. A transaction ended without commit gives 0 and leaves 0 rows. After
		// inserting 1006 rows, a limited query counts 1006 while an unlimited one stops at 1000. A
		// committed insert makes 1007 rows, shown as 1006 after subtracting one. p.csv replaces
		// the table with 2 rows, and the '../' import gives -1. The incremental import by name
		// gives 0, updating b and adding d for 3 rows, with b's tel now 22.
		assertEquals("-1,0,0,0,0,1006,1000,1006,0,2,-1,0,3,22", Device.run(
				"var db = new DataBase(), r = [db.open('jsdata:../t.db'), db.open('jsdata:t.db')];"
				+ "r.push(db.exec('create table p(name text, tel text)'));"
				+ "db.beginTranns(); db.exec(\"insert into p values('a', '1')\"); r.push(db.endTranns());"
				+ "r.push(db.query('select * from p').rows);"
				+ "db.exec('with recursive n(i) as (select 1 union all select i + 1 from n where i < 1006)"
				+ " insert into p select i, i from n');"
				+ "r.push(db.query('select * from p limit 2000').rows, db.query('select * from p').rows);"
				+ "db.beginTranns(); db.exec(\"insert into p values('a', '1')\"); db.commit(); db.endTranns();"
				+ "r.push(db.query('select * from p limit 2000').rows - 1);"
				+ "r.push(db.updateTable('jsdata:p.csv', 'p'), db.query('select * from p').rows);"
				+ "r.push(db.updateTable('jsdata:../p.csv', 'p'), db.increUpdateTable('jsdata:q.csv', 'p', 'name'));"
				+ "var q = db.query(\"select tel from p where name = 'b'\");"
				+ "r.push(db.query('select * from p').rows, q.getValue(0, 0)); db.close(); r.join()"));
	}

	@Test
	public void encryptedDatabaseKeepsItsKeyEncrypted() throws Exception {
		seedDatabaseOverOneMegabyte();
		assertEquals("0,0,0,0,v,0", Device.run(
				OPEN_ENCRYPTED_WITH_ONE_ROW
				+ "r.push(db.query('select a from t').getValue(0, 0), db.resetPW('secret')); r.join()"));
		// The stored key file must not hold the key as plain text but must not be empty.
		// EncryptDbManager, given the folder path with a trailing slash, must still read the key
		// back as "secret".
		String stored = new String(Files.readAllBytes(new File(jsdata, "dh_mt.xml").toPath()), StandardCharsets.UTF_8);
		assertFalse(stored.contains("secret"));
		assertTrue(stored.length() > 0);
		assertEquals("secret", new EncryptDbManager(jsdata.getPath() + "/").readPassword());
	}

	@Test
	public void aKeyClearedWithTheBuiltInKeyIsReadBackEmpty() throws Exception {
		seedDatabaseOverOneMegabyte();
		// Both open and resetPW are expected to report 0.
		assertEquals("0,0", Device.run(
				"var db = new DataBase('encode'), r = [db.open('jsdata:s.db'), db.resetPW('', 'DB_KEY_PLACEHOLDER')]; r.join()"));
		// before: the empty line read back as the default key, which the next start applied
		assertEquals("", new EncryptDbManager(jsdata.getPath() + "/").readPassword());
	}

	@Test
	public void aMissingCsvFileLeavesTheTableAsItWas() throws Exception {
		// updateTable on a missing CSV file must return -1 and leave t with its one row.
		seedDatabaseOverOneMegabyte();
		// before: the table was emptied, then the file failed to open
		assertEquals("0,0,0,0,-1,1", Device.run(
				OPEN_ENCRYPTED_WITH_ONE_ROW
				+ "r.push(db.updateTable('jsdata:none.csv', 't'), db.query('select a from t').rows); r.join()"));
	}

	/** A database under 1 MB counts as incomplete and is copied again from the app's assets. */
	private void seedDatabaseOverOneMegabyte() {
		SQLiteDatabase seed = SQLiteDatabase.openOrCreateDatabase(new File(jsdata, "s.db"), null);
		seed.execSQL("create table pad(b blob)");
		// A 1,100,000-byte zero blob pushes the file above 1 MB, whether a megabyte is taken as
		// 1,000,000 or 1,048,576 bytes.
		seed.execSQL("insert into pad values(zeroblob(1100000))");
		seed.close();
	}
}
