/*
 * Gives script code a database object that delegates to either a plain DbManager or an
 * EncryptDbManager, both held in the untyped mDBManager field. ID_INIT picks or replaces the
 * manager, so it has to run before any other id does anything. Each operation checks the manager's
 * runtime type and calls the matching method. When there is no manager, an operation returns -1 or
 * writes nothing. Queries wrap the returned Cursor in a DHS_DataSet. Closing runs on a worker
 * thread while the calling thread waits on eventLock until the worker signals that it has
 * finished.
 */
package com.calvolia.adapter.dhs;

import android.database.Cursor;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.database.DbManager;
import com.calvolia.adapter.database.EncryptDbManager;
import com.calvolia.adapter.Logger2;
import com.calvolia.engine.StringUtil;

public class DHS_DataBase extends JsObject {

	public static final int ID_INIT = 550000;
	public static final int ID_OPEN = 550001;
	public static final int ID_Close = 550002;
	public static final int ID_Query = 550003;
	public static final int ID_Exec = 550004;
	public static final int ID_UpdateTable = 550005;
	public static final int ID_IncreUpdateTable = 550006;
	public static final int ID_BeginTranns = 550007;
	public static final int ID_CommitTranns = 550008;
	public static final int ID_RollbackTranns = 550009;
	public static final int ID_EndTranns = 5500010;
	public static final int ID_USEPW = 5500011;
	public static final int ID_RESETPW = 5500012;

	public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE).addNative("open", ID_OPEN, 1)
			.addNative("close", ID_Close, 0)
			.addNative("query", ID_Query, 1)
			.addNative("exec", ID_Exec, 1)
			.addNative("updateTable", ID_UpdateTable, 2)
			.addNative("increUpdateTable", ID_IncreUpdateTable, 10)
			.addNative("beginTranns", ID_BeginTranns, 1)
			.addNative("commit", ID_CommitTranns, 1)
			.addNative("rollback", ID_RollbackTranns, 1)
			.addNative("endTranns", ID_EndTranns, 1)
			.addNative("usePW", ID_USEPW, 0)
			.addNative("resetPW", ID_RESETPW, 2);

	/**
	 * Stays null until ID_INIT runs; its runtime type decides which branch every operation takes.
	 * isEncode is not read anywhere in this class.
	 */
	public Object mDBManager = null;
	public boolean isEncode = false;

	public DHS_DataBase() {
		super(_PROTOTYPE);
	}

	/**
	 * Monitor used only for the close handshake between lock and unLock.
	 */
	protected Object eventLock = new Object();

	@Override
	public void evalNative(final int id, final JsArray _ebx, final int base, final int argCount) {
		switch (id) {
			case ID_INIT: {
				String type = _ebx.getString(base +2);
				// No type or an empty one picks the plain manager; "encode" picks the encrypted one; any
				// other type keeps the current manager.
				if(argCount == 0 || StringUtil.isEmpty((Object) type)){
					// Only a previous DbManager is closed when a plain manager is chosen; the
					// encode branch likewise closes only a previous EncryptDbManager.
					if (this.mDBManager != null && mDBManager instanceof DbManager) {
						DbManager dbManager = (DbManager) mDBManager;
						dbManager.closeDatabase();
					}
					mDBManager = new DbManager();
				}else if(type.equalsIgnoreCase("encode")){
					if (this.mDBManager != null && mDBManager instanceof EncryptDbManager) {
						EncryptDbManager dbManager = (EncryptDbManager) mDBManager;
						dbManager.close();
					}
					mDBManager = new EncryptDbManager();
				}
				break;
			}
			case ID_OPEN: {
				String path = _ebx.getString(base + 2);
				// Stays -1 when no manager has been set up.
				int result = -1;
				if (mDBManager instanceof EncryptDbManager) {
					EncryptDbManager dbManager = (EncryptDbManager) mDBManager;
					result = dbManager.open(path);
				} else if (mDBManager instanceof DbManager) {
					DbManager dbManager = (DbManager) mDBManager;
					result = dbManager.openDatabase(path);
				}
				_ebx.set(base, result);
				break;
			}

			case ID_Close: {
				// A notify with no thread waiting has no effect; here it wakes any thread still
				// waiting on eventLock from an earlier close.
				unLock("closeDB");
				// Closing runs on its own thread while the caller blocks in lock until the
				// worker's unLock; the worker starts under eventLock, so it cannot notify before
				// the caller waits.
				synchronized (eventLock) {
				new Thread(){
					@Override
					public void run() {
						if (mDBManager instanceof EncryptDbManager) {
							EncryptDbManager dbManager = (EncryptDbManager) mDBManager;
							dbManager.close();
						} else if (mDBManager instanceof DbManager) {
							DbManager dbManager = (DbManager) mDBManager;
							dbManager.closeDatabase();
						}
						unLock("closeDB");
					}
				}.start();
				// wait releases eventLock, which is what lets the worker enter unLock. An
				// interrupt makes lock return even if the close has not finished.
				lock("closeDB");
				}
				break;
			}

			// The result slot is written only when a manager exists and the SQL is non-empty;
			// otherwise it is left as it was.
			case ID_Query: {
				String sql = _ebx.getString(base + 2);
				if (mDBManager != null) {
					if (mDBManager instanceof EncryptDbManager) {
						EncryptDbManager dbManager = (EncryptDbManager) mDBManager;
						if (!StringUtil.isEmpty((Object) sql)) {
							Cursor cursor = dbManager.query(sql);
							if (cursor != null) {
								DHS_DataSet _DataSet = new DHS_DataSet(cursor);
								_ebx.set(base, _DataSet);
							} else {
								_ebx.set(base, null);
							}
						}
					} else if (mDBManager instanceof DbManager) {
						DbManager dbManager = (DbManager) mDBManager;
						if (!StringUtil.isEmpty((Object) sql)) {
							Cursor cursor = dbManager.query(sql);
							if (cursor != null) {
								DHS_DataSet _DataSet = new DHS_DataSet(cursor);
								_ebx.set(base, _DataSet);
							} else {
								_ebx.set(base, null);
							}
						}
					}
				}
				break;
			}
			// Returns -1 unless a manager exists and the SQL is non-empty.
			case ID_Exec: {
				String sql = _ebx.getString(base + 2);
				int result = -1;
				if (mDBManager != null) {
					if (mDBManager instanceof EncryptDbManager) {
						EncryptDbManager dbManager = (EncryptDbManager) mDBManager;
						if (!StringUtil.isEmpty((Object) sql)) {
							result = dbManager.execSql(sql);
						}
					} else if (mDBManager instanceof DbManager) {
						DbManager dbManager = (DbManager) mDBManager;
						if (!StringUtil.isEmpty((Object) sql)) {
							result = dbManager.execute(sql);
						}
					}
				}
				_ebx.set(base, result);
				break;
			}
			// Loads a table from a file path through loadCsv or importTable; returns -1 when
			// either argument is empty or there is no manager.
			case ID_UpdateTable: {
				String tableName = _ebx.getString(base + 2);
				String path = _ebx.getString(base + 3);
				int result = -1;
				if (mDBManager != null) {
					if (mDBManager instanceof EncryptDbManager) {
						EncryptDbManager dbManager = (EncryptDbManager) mDBManager;
						if (!StringUtil.isEmpty((Object) tableName) && !StringUtil.isEmpty((Object) path)) {
							result = dbManager.loadCsv(tableName, path);
						}
					} else if (mDBManager instanceof DbManager) {
						DbManager dbManager = (DbManager) mDBManager;
						if (!StringUtil.isEmpty((Object) tableName) && !StringUtil.isEmpty((Object) path)) {
							result = dbManager.importTable(tableName, path);
						}
					}
				}
				_ebx.set(base, result);
				break;
			}

			// The arguments are the table, the path and then one or more key names. With argCount
			// 5, keys has 3 entries, taken from base + 4, base + 5 and base + 6. With 3 or fewer
			// arguments there is a single key from base + 4. With fewer than 2 arguments nothing
			// is written, and an encrypted manager always gets -1.
			case ID_IncreUpdateTable: {
				if (argCount >= 2) {
					String tableName = _ebx.getString(base + 2);
					String path = _ebx.getString(base + 3);
					String firstKey = _ebx.getString(base + 4);
					int result = -1;
					String[] keys ;
					if (StringUtil.isEmpty((Object) tableName) || StringUtil.isEmpty((Object) path)) {
						_ebx.set(base, result);
						break;
					}
					if(argCount > 3){
						keys = new String[argCount - 2];
						keys[0] = firstKey;
						for(int i = 1; i < argCount - 2; i++){
							keys[i] = _ebx.getString(base + i + 4);
						}
					}else{
						keys = new String[]{firstKey};
					}
					if (mDBManager != null) {
						if (mDBManager instanceof EncryptDbManager) {
							result = -1;
						} else if (mDBManager instanceof DbManager) {
							DbManager dbManager = (DbManager) mDBManager;
							result = dbManager.incrementalUpdateTable(tableName, path, keys);
						}
					}
					_ebx.set(base, result);
				}
				break;
			}

			// The two managers map the transaction calls differently. On the plain manager, commit
			// marks success and endTranns ends the transaction, while rollback just returns 0. On
			// the encrypted manager, commit and rollback act, while endTranns just returns 0.
			case ID_BeginTranns: {
				if(mDBManager != null){
					if(mDBManager instanceof EncryptDbManager){
						EncryptDbManager dbManager = (EncryptDbManager) mDBManager;
						_ebx.set(base ,dbManager.beginTransaction());
					}else if(mDBManager instanceof DbManager){
						DbManager dbManager = (DbManager) mDBManager;
						_ebx.set(base, dbManager.beginTransaction());
					}
				}
				break;
			}

			case ID_CommitTranns: {
				if(mDBManager != null){
					if(mDBManager instanceof EncryptDbManager){
						EncryptDbManager dbManager = (EncryptDbManager) mDBManager;
						_ebx.set(base, dbManager.commit());
					}else if(mDBManager instanceof DbManager){
						DbManager dbManager = (DbManager) mDBManager;
						_ebx.set(base, dbManager.markTransactionSuccessful());
					}
				}
				break;
			}

			case ID_RollbackTranns: {
				if(mDBManager != null){
					if(mDBManager instanceof EncryptDbManager){
						EncryptDbManager dbManager = (EncryptDbManager) mDBManager;
						_ebx.set(base, dbManager.rollback());
					}else if(mDBManager instanceof DbManager){
						_ebx.set(base, 0);
					}
				}
				break;
			}

			case ID_EndTranns: {
				if(mDBManager != null){
					if(mDBManager instanceof EncryptDbManager){
						_ebx.set(base, 0);
					}else if(mDBManager instanceof DbManager){
						DbManager dbManager = (DbManager) mDBManager;
						_ebx.set(base, dbManager.endTransaction());
					}
				}
				break;
			}

			case ID_USEPW: {
				// Returns applyKey only for an encrypted manager that is open; every other case
				// returns -1.
				_ebx.set(base, mDBManager != null && mDBManager instanceof EncryptDbManager && ((EncryptDbManager) mDBManager).isOpen ? ((EncryptDbManager) mDBManager).applyKey() : -1);
				break;
			}

			// With no arguments, the password is reset to a fixed key string. With two arguments,
			// the second is trimmed and compared with that fixed string without regard to case,
			// and a match on an open database resets the password to an empty string. With one
			// argument, the trimmed value becomes the new password on an open database. Any other
			// case returns -1.
			case ID_RESETPW: {
				int result = -1;
				if (mDBManager != null && mDBManager instanceof EncryptDbManager) {
					EncryptDbManager manager = (EncryptDbManager) mDBManager;
					if (argCount == 0) {
						result = manager.resetPassword("DB_KEY_PLACEHOLDER");
					} else if (argCount == 2) {
						String oldPW = _ebx.getString(base + 3);
						if (oldPW != null && manager.isOpen && oldPW.trim().equalsIgnoreCase("DB_KEY_PLACEHOLDER")) {
							result = manager.resetPassword("");
						}
					} else if (argCount == 1) {
						String mpw = _ebx.getString(base + 2);
						if (mpw != null && manager.isOpen) {
							mpw = mpw.trim();
							result = manager.resetPassword(mpw);
						}
					}
				}
				_ebx.set(base, result);
				break;
			}
		}
	}

	/**
	 * Waits for a single notify without checking any condition, so it returns on the first notify
	 * or on any wakeup; an interrupt is printed and swallowed.
	 */
	private void lock(String key) {
		synchronized (eventLock) {
			try {
				Logger2.logMsc("db.close lock : " + key);
				eventLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * notify wakes at most one thread waiting on eventLock.
	 */
	public void unLock(String key){
		synchronized (eventLock){
			Logger2.logMsc("window notify:" + key);
			eventLock.notify();
		}
	}

	@Override
	public String toString() {
		return "[object DataBase]";
	}
}
