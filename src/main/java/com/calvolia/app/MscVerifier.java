/*
 * Checks an installed app against a signed certificate. processVerify decrypts the app's msc.dat
 * into an XML certificate and checks the listed file count, each file's hash, the validity period
 * and the version limit. It then records a state: 0 when every check passes, 1 when a check fails,
 * and 2 for the expired cases. setState saves this state and tells the SignStateListener, and
 * notifyState puts this object on the TaskEngine. The engine then calls excute on each tick, which
 * starts a background re-verification on the short or long period, or quits the program when the
 * last result was a failure. Verification runs on the caller's thread or on a background thread.
 * In mode 0 the background thread first waits on the shared waitLock.
 */
package com.calvolia.app;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.callback.Disposable;
import com.calvolia.device.Config;
import com.calvolia.engine.HexCodec;
import com.calvolia.engine.StreamHasher;
import com.calvolia.engine.StreamUtils;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;
import com.calvolia.engine.XmlHelper;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.security.RsaCipher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class MscVerifier implements Disposable, Task, Runnable
{
	//$off
	public static final long longCheckPeriod = 1000/TaskEngine.defaultDelay*60*15;
	public static final long shortCheckPeriod = 1000/TaskEngine.defaultDelay*60;
	
	/**
	 * Shared by every instance: the first mode-0 background run that finds waiting false sets it
	 * and blocks on this lock until another thread notifies it.
	 */
	public static Object waitLock = new Object();
	public static boolean waiting=false;

	/**
	 * The decrypted certificate element; processVerify sets it and getCertificate returns it.
	 */
	Object certificate;
	public int permission = 0;
	boolean expired = false;
	/* package */public byte state=0;
	public long ticks = 0;
	public long checkPeriod = longCheckPeriod;
	/**
	 * The app's file names, loaded once and then reused; needsRecheck and the count checks compare
	 * against its length.
	 */
	private String[] fileList = null;
	private InputStream certStream = null;
	private AppInstance app = null;
	
	
	/**
	 * While true, run skips verification and notifyState neither saves nor notifies.
	 */
	boolean installing = false;
	
	/**
	 * 签名验证结果通知.
	 */
	public SignStateListener listener = null;
	public boolean backgroundRun = false;
	
	
	public MscVerifier(AppInstance app2, SignStateListener listener)
	{
		this.app = app2;
		this.listener = listener;
		
	}
	
	// 保存验证结果
	public void saveResult()
	{
		try 
		{
			if(app != null)
			{
				String appId = app.appId;
				// Drops an "_temp1" suffix, but only when it starts after index 0, so a temporary
				// copy saves under the base app's table.
				int f = appId.indexOf("_temp1");
				if(f>0) appId = appId.substring(0, f);
				
				Object recordStore = RecordStore.openTable("VERIFYRESULT_" + appId, true);
				int numErs = RecordStore.count(recordStore);
				// The result lives in record 1 of the app's table: it is updated when the table
				// has records and inserted when it is empty. Any failure here is ignored.
				if (numErs > 0)
				{
					RecordStore.updateValue(recordStore, 1, Byte.toString(state));
				} else
				{
					RecordStore.insertValue(recordStore, Byte.toString(state));
				}
				RecordStore.noop(recordStore);
			}
			
		} catch (Exception e)
		{
		}
	}
	public byte loadResult()
	{
		try
		{
			Object recordStore = RecordStore.openTable("VERIFYRESULT_" + app.appId, false);
			// With no table yet, the state already in memory is returned; a record that cannot be
			// parsed also leaves the state as it was.
			if (recordStore == null) return state;

			int numErs = RecordStore.count(recordStore);
			if (numErs > 0) try
			{
			    state = Byte.valueOf(RecordStore.readValue(recordStore, 1));
			} catch (Exception e)
			{
			}
			RecordStore.noop(recordStore);
		} catch (Exception e)
		{
			Logger2.logException(e);
		}
		return state;
	}
	
	
	
	public boolean openStream()
	{
		{
			try
			{
				String path=app.getAppPath();
				StringBuffer sbuffer = new StringBuffer(path);
				sbuffer.append("msc.dat");
				// Mode 2 reads msc.dat from the file system and mode 0 reads it as a packaged
				// resource. Any other mode leaves certStream unchanged.
				if(app.mode == 2)
				{
					String certFilePath = sbuffer.toString();
					Object file=FileUtil.openFile(certFilePath);
					certStream=FileUtil.openInputStream(file);
					FileUtil.closeFile(file);
				}
				else if(app.mode == 0)
				{
					certStream=PlatformUtil2.getResourceStream(sbuffer.toString());
				}
			} catch (Exception ioe)
			{
				{
					// Any exception while opening counts as having no certificate stream.
					return false;
				}
			}
		}
		return (certStream != null);
	}
	
	
	public void startVerify(boolean background)
	{
		Logger2.logMsc("MSCVerify startSignVerify pIsBackGroundProcess=" + background);
		this.backgroundRun = background;
		// 后台线程验证
		if(background)
		{
			StringUtil.runInBackground(this);
		}
		else
		{
			// 同步验证
			try
			{
				processVerify();
			} catch (Throwable e)
			{
				{  
					e.printStackTrace();
				}
			}
		}
	}	
	
	// 是否进行签名检查
	public boolean needsRecheck()
	{
		try
		{
			String path = app.getAppDirName();
			long count = FileUtil.fileSize(Config.sdcardRoot + "/" + path);
			// A recheck is needed when the certificate stream has been cleared, for example by
			// setReady, or when the app's file list length differs from the size FileUtil reports
			// for the app directory. An IO failure also asks for a recheck.
			boolean ok = ((certStream != null) && (fileList.length == count));
			return !ok;
		} catch (IOException e)
		{
			e.printStackTrace();
			return true;
		}
	}
	
	
	/**
	 * check if certificates is out of limit day
	 * 
	 * @return return true if out limit day
	 */
	private boolean isOutOfPeriod(String startDate, String endDate)
	{
		boolean overdue = true;
		String str_start, str_end;
		try
		{
			// spilt time by year ,month, day
			String startYear = startDate.substring(0, 4);
			String startMonth = startDate.substring(4, 6);
			String startDay = startDate.substring(6, 8);

			String endYear = endDate.substring(0, 4);
			String endMonth = endDate.substring(4, 6);
			String endDay = endDate.substring(6, 8);

			// calculate milli second
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, Integer.parseInt(startYear));
			// Calendar months start at zero, hence the minus one. Only the date fields are set, so
			// both times keep the current time of day.
			cal.set(Calendar.MONTH, Integer.parseInt(startMonth) - 1);
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDay));
			long startTime = cal.getTime().getTime();

			cal.set(Calendar.YEAR, Integer.parseInt(endYear));
			cal.set(Calendar.MONTH, Integer.parseInt(endMonth) - 1);
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDay));
			long endTime = cal.getTime().getTime();

			long nowTime = System.currentTimeMillis();

			// judge if out of period
			if (nowTime >= startTime && nowTime <= endTime) overdue = false;

			// log
			str_start = startYear + "-" + startMonth + "-" + startDay;
			str_end = endYear + "-" + endMonth + "-" + endDay;
			Logger2.log("verify", "startDate:" + str_start + ";" + "endDate:" + str_end);
			Logger2.logMsc("startTime:" + startTime + ";" + "endTime:" + endTime + ";" + "nowTime" + nowTime
					+ ";" + "overdue:" + overdue);
		} catch (Exception e)
		{
			overdue = true;
		}
		return overdue;
	}
	
	

	private void loadFileList()
	{
		if (fileList == null)
		{
			Logger2.log("initAppFileList", "start");
			String appDirName=app.getAppDirName();
			// The list is also stored in app.extraStrings. A new RecursiveFileObserver replaces
			// any earlier one, so only one watcher runs for the app.
			app.extraStrings = PlatformUtil2.listAssetFiles(appDirName, app.mode);
			Logger2.log("initAppFileList", "end");
			fileList = app.extraStrings;
			
			if(app.pageProcessor!=null)
				app.pageProcessor.stopWatching();
			app.pageProcessor=new RecursiveFileObserver("/mnt"+Config.sdcardRoot+appDirName);
			app.pageProcessor.startWatching();
		}
	}
	
	private synchronized void processVerify()
	{
		try
		{
			loadFileList();
			long start = System.currentTimeMillis();
			// Without a certificate stream, the state is 1 once MscAppController has started and 2
			// before that.
			if(!openStream())
			{
				if (MscAppController.started)
					setState((byte)1);
				else
					setState((byte)2);
				return;
			}
			// verify certificates's feature
			{
				// The certificate stream is decrypted into an XML element and then closed. A null
				// result or a root not named msccertificate gives state 1.
				certificate = new RsaCipher(1, 512).decryptToObject(certStream);
				try
				{
					if (certStream != null)
						certStream.close();
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
			if (certificate == null)
			{
				setState((byte)1);
				return;
			}
			// check the root node name
			if (!XmlHelper.getName(certificate).equals("msccertificate"))
			{
				setState((byte)1);
				return;
			}
			org.a.b.b_2 certiItem;
			StreamHasher hasher = new StreamHasher();
			certiItem = XmlHelper.getChild(certificate, "filelist");
			org.a.b.b_2 hashItem = XmlHelper.getChild(certificate, "hash");
			org.a.b.b_2 periodItem = XmlHelper.getChild(certificate, "period");
			org.a.b.b_2 timesItem = XmlHelper.getChild(certificate, "times");
			InputStream is = null;

			// The certificate needs all four of filelist, hash, period and times; if any one is
			// missing, the state is 1.
			if (certiItem == null || hashItem == null || periodItem == null || timesItem == null)
			{
				setState((byte)1);
				return;
			}
			String[] filenames = StringUtil.split(XmlHelper.getText(certiItem), "|");
			String[] filehashs = StringUtil.split(XmlHelper.getText(hashItem), "|");

			Logger2.logMsc("MSCVerify processVerify :filenames=" + filenames.length);
			Logger2.logMsc("MSCVerify processVerify :inputFilelist=" + fileList.length);
			Logger2.logMsc("MSCVerify processVerify :filehashs=" + filehashs.length);

			if ((filenames != null) && (filehashs != null))
			{
				// The certificate must name one fewer file than the app's file list holds and must
				// give exactly one hash per name. For example, a 6-entry file list needs 5 names
				// and 5 hashes.
				if ((filenames.length != fileList.length - 1) || (filenames.length != filehashs.length))
				{
					setState((byte)1);
					return;
				}
				String appDirName = app.getAppDirName();
				long count = FileUtil.fileSize(Config.sdcardRoot + "/" + appDirName + "/");

				// The size FileUtil reports for the app directory must also be one more than the
				// name count.
				if ((filenames.length != (count - 1)))
				{
					setState((byte)1);
					return;
				}

				for (int i = 0; i < filenames.length; i++)
				{
					// Backslashes become slashes so the names can be joined to appPath.
					filenames[i] = filenames[i].replace('\\', '/');
				}

				String appPath = app.appPath;
				// check file's hash
				for (int i = 0; i < filenames.length; i++)
				{
					is = null;
					StringBuffer sbuffer = new StringBuffer(appPath);
					sbuffer.append(filenames[i]);
					
					if(app.mode == 0)
					{
						is = PlatformUtil2.getResourceStream(sbuffer.toString());
					}
					else if(app.mode == 2)
					{
						try
						{
							String path = sbuffer.toString();
							Object file=FileUtil.openFile(path);
							is=FileUtil.openInputStream(file);
							try
							{
								FileUtil.closeFile(file);
							} catch (Exception ioe)
							{
								// 关闭失败时保留已打开的流
								ioe.printStackTrace();
							}
						} catch (Exception ioe)
						{
							is = null;
							ioe.printStackTrace();
						}
					}	
					
					if(is == null)
					{
						Logger2.logMsc("MSCVerify processVerify :filename=" + filenames[i]);
						setState((byte)1);
						return;
					}
					try
					{
						// Each file's hash is compared, as a hex string, with the entry at the
						// same index. The first mismatch or unreadable file sets state 1 and
						// stops, and finally closes the stream either way.
						String hashResult = HexCodec.toHex(hasher.hash(is));
						if (filehashs[i].equals(hashResult))
						{
							continue;
						} else
						{
							Logger2.logMsc("MSCVerify processVerify :filenames[j]=" + filenames[i]);
							setState((byte)1);
							return;
						}
					} finally
					{
						StreamUtils.close(is);
					}
				}
			}

			// 在检查完整性和一致性后，保存验证结果.
			saveResult();

			// check certificates's PERIOD feature
			String period = XmlHelper.getText(periodItem);

			
			if (period != null)
			{

				// The period must split into exactly two dates around a dash; otherwise the period
				// check is skipped.
				String[] validPeriod = StringUtil.split(period, "-");
				if ((validPeriod != null) && (validPeriod.length == 2))
				{
					// validate expired
					expired = isOutOfPeriod(validPeriod[0], validPeriod[1]);
					if (expired)
					{
						setState((byte)2);
						return;
					}
				}
			}
			String times = XmlHelper.getText(timesItem);

			int validLevel = -1;
			
			// An empty times text means no version limit; text that does not parse becomes 0.
			if(times.equals("")){
				validLevel = -1;
			}else{
				validLevel = StringUtil.parseInt(times, 0);
			}
			//如果有指定版本号，并且版本号小于当前APP版本号
			if (validLevel != -1 && app.versionLevel > validLevel)
			{
				
					expired = true;
					setState((byte)2);
					return;
				
			} 
			// check permission
			org.a.b.b_2 permissionItem = XmlHelper.getChild(certificate, "permission");
			if (permissionItem != null)
			{
				String permissionText = XmlHelper.getText(permissionItem);
				// Permission is updated only when the certificate has a permission element;
				// otherwise the previous value stays.
				permission = StringUtil.parsePermission(permissionText);
			}
			setState((byte)0);
			Logger2.log("verify", "MSCVerify.processVerify" + app.appId + " Verify Time:"
					+ (System.currentTimeMillis() - start));
		} catch (Exception e)
		{
			{
				e.printStackTrace();
			}
			setState((byte)1);
		} finally
		{
			// The verifyFinish callback fires on every way out of processVerify, whether it
			// returns early, fails or passes.
			PlatformUtil2.invokeCallback("verifyFinish", null);
		}
	}
	
	public Object getCertificate(){
		return certificate;
	}

	/**
	 * 1: the app's files are on the file system and are verified before the app opens; 0: the
	 * packaged app is verified in the background once it has been copied.
	 */
	public int getVerifyType()
	{
		return app.mode == 2 ? 1 : 0;
	}

	/**
	 * A file of the app changed on disk: the next short check verifies the app again.
	 */
	public void setReady(boolean changed)
	{
		// Clearing the stream makes needsRecheck return true, so the next short-period tick
		// verifies the app again.
		if (changed) certStream = null;
	}
	

	
	
	// 通知状态
	private void setState(byte state)
	{
		// Each result goes through notifyState, which saves it and tells the listener.
		this.state = state;
		notifyState();
		Logger2.logMsc("End sign verify!!");
	}
	
	
	
	@Override
	public void run()
	{
		try
		{
			if (installing)
			{
				Logger2.log("verify", "MSCVerify.processState run");
			} else
			{
				if (app.mode == 0 && !waiting)
				{
					// Once waiting is true, later background runs skip the wait and go straight to
					// processVerify.
					synchronized (waitLock)
					{
						waiting = true;
						waitLock.wait();
						Logger2.logMsc("MSCVerrify verrify thread is locked!");
					}
				}
				processVerify();
			}
		} catch (Throwable e)
		{
			{
				e.printStackTrace();
			}
		}
	}
	
	public void notifyState()
	{
		if (installing)
		{
			Logger2.log("verify", "MSCVerify.processState isInstallMSCU=" + installing);
			return;
		}
		saveResult();
		if (listener != null)
		{
			switch (state)
			{
			// Listener codes: state 0 sends 1, state 1 sends 3, state 2 sends 2 if expired and 0
			// otherwise. Every state schedules the periodic checks; state 1 quits on the next one.
			case 0:
			{

				listener.onStateChanged((byte)1);

				scheduleNext();
				break;
			}
			case 1:
				if (listener != null)
				{
					listener.onStateChanged((byte)3);
				}
				scheduleNext();
				break;

			case 2:
			{
				if (expired) listener.onStateChanged((byte)2);
				else listener.onStateChanged((byte)0);

				scheduleNext();
				break;
			}
			}

			Logger2.log("MSCVerify_processState", "Sign state:" + state);
		}
	}

	private void scheduleNext()
	{
		// Resets the tick count only when it equals the long period exactly, then puts this task
		// on the engine again.
		if (ticks == checkPeriod) ticks = 0;
		TaskEngine.getInstance().addTask(this);
	}

	@Override
	public void excute()
	{
		ticks++;
		// The long period fires once ticks pass checkPeriod. The short period fires on every
		// multiple of shortCheckPeriod except when ticks equals checkPeriod exactly.
		boolean longPeriod = ticks > checkPeriod;
		boolean shortPeriod = (ticks % shortCheckPeriod != 0 || ticks == checkPeriod) ? false : true;
		if (longPeriod || shortPeriod)
		{
			switch (state)
			{
			case 2:
			case 0:
			{
				// After state 0 or 2, the long period always re-verifies, while the short period
				// re-verifies only when needsRecheck asks for it. The task is removed first so
				// that the coming notify adds it again.
				if (!shortPeriod || needsRecheck()) // 在短周期且没有问题时无需再校验
				{
					TaskEngine.getInstance().removeTask(this);
					if (longPeriod) ticks = 0;
					startVerify(true);
				}
				break;
			}
			case 1:
			{
				{
					// After state 1, the first period tick stops the checks and quits the program.
					ticks = 0;
					TaskEngine.getInstance().removeTask(this);
					PlatformInfo.quit();
				}
				break;
			}
			}
		}
	}

	public boolean isValid()
	{
		// State 0 and any unlisted state are valid, state 1 is invalid, and state 2 is valid only
		// when expired is true.
		if(state == 2)
		{
			if(!expired) return false;
		}
		else if(state == 1)
		{
			return false;
		}
		return true;
	}

	@Override
	public void dispose()
	{
		// Dropping the app and listener makes later processVerify or notifyState calls fail or
		// skip notification, so dispose comes after checking ends.
		certStream = null;
		app = null;
		listener = null;
	}
	
}
//$on
