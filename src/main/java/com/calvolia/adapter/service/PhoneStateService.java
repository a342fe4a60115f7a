/*
 * Looks up an incoming phone number in a configured database table, shows the two matching text
 * values in an overlay window, and records each matched number in a "recent" table. onCreate
 * resolves the app id and data directory from preferences and calls PlatformUtil2.initPbsService
 * to fill the pbs_* settings. It then picks a plain or encrypted manager, keeps it in the static
 * pDBM, opens it, creates the recent table and trims it to 20 rows. The static listenPhoneNumber
 * repeats that setup and runs the lookup only while isRunning is true. Every database helper
 * dispatches on pDBM's runtime type, EncryptDbManager or DbManager, and returns -1, false or null
 * for anything else.
 */
package com.calvolia.adapter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.DbManager;
import com.calvolia.adapter.database.EncryptDbManager;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.MscAppController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PhoneStateService extends Service{
	private Context context ;
	private TelephonyManager telephonyManager;
	private static LinearLayout addressView;
	private static WindowManager windowManager;
	public static String appId;
	public static boolean pbs_boot=false;
	//是否加密
	public static boolean pbs_encode=false;
	
	public static String pbs_dbfile="";
	public static String pbs_dtable="";	
	/**
	 * Up to five column names; each non-empty entry adds one equality term to the lookup's where
	 * clause.
	 */
	public static String[] pbs_columnwhereSets = new String[5];
	/**
	 * The two columns the lookup selects: the first is shown large in the overlay, the second
	 * below it.
	 */
	public static String[] pbs_column = new String[2];
	
	/**
	 * updataRecentTable writes only when this equals "1".
	 */
	public static String pbs_mode = "0";
	public static String pbs_rtable = "";
	public static String dataPath = Config.dataDir;
	/**
	 * Gates the lookup in listenPhoneNumber; onDestroy resets it to false.
	 */
	public static boolean isRunning = false;
	
	public static final String RECENTTABLE_NAME = "recent";
	/**
	 * Cached select prefix built from pbs_column and pbs_dtable on the first lookup. It is reused
	 * while non-empty, so later changes to those fields don't reach it.
	 */
	private static String sql;
	/**
	 * Holds either a DbManager or an EncryptDbManager, shared by the service instance and the
	 * static callers.
	 */
	private static Object pDBM;

	@Override
	public IBinder onBind(Intent intent) { 
		return null;
	}

	@Override
	public void onCreate() {	
		super.onCreate();

		context = this;		
		
		// appId then always follows bootAppId, reloaded from the "AutoRunApplication" preference
		// when either is empty.
		if(StringUtil.isEmpty(appId) || StringUtil.isEmpty(MscAppController.bootAppId))
			MscAppController.bootAppId = PlatformUtil2.getPreferenceString(context, "AutoRunApplication");
		appId = MscAppController.bootAppId;
		
		dataPath = Config.dataDir;
		Logger2.logMsc("PBS PhoneStateService onCreate dataPath_1 = "+dataPath);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
		// Fallback directory is the "SysParamDIR" preference plus "data/apps/", e.g. "/sdcard/x/"
		// becomes "/sdcard/x/data/apps/".
		if(StringUtil.isEmpty(dataPath)){ 					
			Config.dataDir = PlatformUtil2.getPreferenceString(context, 
					"SysParamDIR")+"data/apps" + "/";			
			dataPath = Config.dataDir;
		}

		if( StringUtil.isEmpty(pbs_dtable) || StringUtil.isEmpty(pbs_dbfile) 
					|| StringUtil.isEmpty(pbs_encode) || !pbs_encode )
			PlatformUtil2.initPbsService(context);
		
		Logger2.logMsc("PBS PhoneStateService onCreate pbs_encode = "+pbs_encode);
		Logger2.logMsc("PBS PhoneStateService onCreate dataPath_2 = "+dataPath);
		
		// pbs_encode false selects DbManager, otherwise EncryptDbManager, both rooted at
		// dataPath+appId+"/jsdata/". An existing manager is closed rather than replaced, so its
		// type is kept even if pbs_encode changed. initPhoneStateService then reopens it.
		try {
			if (!StringUtil.isEmpty(pbs_encode) && !pbs_encode){
				if(pDBM == null)
					pDBM = new DbManager(dataPath+appId+"/jsdata/");
				else 
					closeDatabase(pDBM);
			}else {
				if(pDBM == null)
					pDBM = new EncryptDbManager(dataPath+appId+"/jsdata/");
				else 
					closeDatabase(pDBM);
			}
			
			initPhoneStateService(pDBM);
			
		}catch (Exception e) {			
			Logger2.logMsc("PBS PhoneStateService onCreate  startservice error! ");
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Objects of any other type are ignored.
	 */
	private void closeDatabase(Object pDBM) {
		if (pDBM instanceof EncryptDbManager)
			((EncryptDbManager) pDBM).close();
		else  if(pDBM instanceof DbManager)
			((DbManager) pDBM).closeDatabase();
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
	}
	
	/**
	 * Opens the database if needed and creates recent when missing. It then deletes the oldest
	 * rows by dialtime until 20 remain: with 23 rows in ascending order, the first 3 mobiles are
	 * deleted. dialtime is "yyyy-MM-dd HH:mm:ss" text, so string order matches time order.
	 */
	private void initPhoneStateService(Object pDBM) {
		
		if (!dbIsOpen(pDBM)){
			if (openDateBase(pDBM)){
				boolean tableExists = tableISExist(pDBM);
				if (!tableExists) 
					execSQL(pDBM, "CREATE TABLE IF NOT EXISTS recent (mobile text primary key not null ,dialtimes text not null,dialtime text ,dialmode text );");
				 
			}
		}
		if (dbIsOpen(pDBM)){		
			Cursor cursor = query(pDBM, "select mobile from " + 
					RECENTTABLE_NAME + " order by dialtime Asc");
			if(null != cursor){
				int cursorCount = cursor.getCount();	
				if(cursorCount >20){
					int temp_size = cursorCount -20;
						cursor.moveToFirst();
					for(int i =0;i< temp_size;i++){		
						execSQL(pDBM, "delete from " + 
								RECENTTABLE_NAME+" where mobile =" + sqlLiteral(cursor.getString(0)));
						cursor.moveToNext();
					}
				}	
				cursor.close();
			}
		}
		
	}
	
	public static int execSQL(Object pDBM, String sql) {
		int status = -1;
		
		if(pDBM instanceof EncryptDbManager){
			status = ((EncryptDbManager) pDBM).execSql(sql);
		}else  if(pDBM instanceof DbManager){
			status = ((DbManager) pDBM).execute(sql);
		}

		return status;
	}
	
	/**
	 * True only when the status is 0. For EncryptDbManager the status comes from applyKey, so with
	 * pbs_encode false it stays -1 and this returns false even after open().
	 */
	public static boolean openDateBase(Object pDBM) {
		int status = -1;
		
		if(pDBM instanceof EncryptDbManager){
			((EncryptDbManager) pDBM).open(pbs_dbfile);
			if(pbs_encode){
				status = ((EncryptDbManager) pDBM).applyKey();
			}
		}else  if(pDBM instanceof DbManager){
			status = ((DbManager) pDBM).openDatabase(pbs_dbfile);
		}

		return status == 0 ? true : false;
	}

	/**
	 * Reads the manager's open flag field directly rather than calling a method.
	 */
	public static boolean dbIsOpen(Object pDBM) {
		boolean isOpen= false;
		
			if(pDBM instanceof EncryptDbManager){
				isOpen = ((EncryptDbManager) pDBM).isOpen;
			}else  if(pDBM instanceof DbManager){
				isOpen = ((DbManager) pDBM).opened;
		}

		return isOpen;
	}

	/**
	 * The result is whether the recent table exists, whatever the local variable is called.
	 */
	public static boolean tableISExist(Object pDBM) {

		boolean dbIsOpen = false;
		if(pDBM instanceof EncryptDbManager){
			dbIsOpen = ((EncryptDbManager) pDBM).tableExists(RECENTTABLE_NAME);
		}else  if(pDBM instanceof DbManager){
			dbIsOpen = ((DbManager) pDBM).tableExists(RECENTTABLE_NAME);
		}
		return dbIsOpen;
	}
	
	/**
	 * null becomes the keyword NULL; O'Brien becomes 'O''Brien', so the value stays one SQL
	 * literal.
	 */
	private static String sqlLiteral(String value) {
		if (value == null)
			return "NULL";
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * The caller must close the returned cursor; it is null for an unknown manager type.
	 */
	private static Cursor query(Object pDBM, String sql){
		Cursor cursor = null;

		if(pDBM instanceof EncryptDbManager){
			cursor = ((EncryptDbManager) pDBM).query(sql);
		}else  if(pDBM instanceof DbManager){
			cursor = ((DbManager) pDBM).query(sql);
		}

		return cursor;
	}
	

	/**
	 * Acts only when diialflag is 1 and pbs_mode is "1". An existing row has its dialtimes text
	 * parsed and incremented, e.g. "4" becomes 5, with dialtime set to now and dialmode 'i'.
	 * Otherwise a row with count 1 is inserted. Returns -1 when nothing is written. Non-numeric
	 * dialtimes throws NumberFormatException to the caller.
	 */
	public static int updataRecentTable(Object pDBM,int diialflag, String dialnumber) {
		
		int updateStatus = -1;
		
		if (StringUtil.isEmpty(pbs_mode) && pbs_mode.equals("0"))
			return updateStatus;
		
		if (diialflag == 1&& pbs_mode.equals("1")){
			Cursor cursor = query(pDBM, "select * from " + RECENTTABLE_NAME+" where mobile = " + sqlLiteral(dialnumber));
			if ( null != cursor ){
				if(null != cursor && cursor.getCount() > 0){
					cursor.moveToFirst();		
					int dialTimes = Integer.parseInt(cursor.getString(cursor.getColumnIndex("dialtimes")).trim()) + 1;	
					updateStatus = execSQL(pDBM, "update "+ RECENTTABLE_NAME + " set dialtimes="+
							dialTimes+",dialtime='" + getSySdateTime() + "',dialmode='i'"+ " where mobile =" + sqlLiteral(dialnumber));
				}else{
					updateStatus = execSQL(pDBM, "insert into recent values(" + sqlLiteral(dialnumber) + ",1,'"+getSySdateTime()+"','i')");
				}
				cursor.close();
			}
		}
		return updateStatus;

	}
		
	/**
	 * Local time on a 24-hour clock, in the sortable form the trim in initPhoneStateService relies
	 * on.
	 */
	public static String getSySdateTime(){
		SimpleDateFormat formatter;
		formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");
		Date curDate =  new Date();  
		return formatter.format(curDate);
	}
	
	/**
	 * Dropping pDBM makes the next onCreate or listenPhoneNumber build a fresh manager; clearing
	 * isRunning stops later lookups.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(pDBM != null){
			if(dbIsOpen(pDBM))
				closeDatabase(pDBM);
			pDBM = null;
		}
		telephonyManager = null;	
		isRunning = false;
	}
	
	/**
	 * Sets a static directory on the class matching pDBM's type, so it affects every manager of
	 * that class.
	 */
	public static void setJSDataPath(Object pDBM,String jsdataPath){
		Logger2.logMsc("PBS PhoneStateService setJSDataPath: jsdataPath = " + jsdataPath);
		if(pDBM instanceof EncryptDbManager)			
			EncryptDbManager.dbDir = jsdataPath;
		else if(pDBM instanceof DbManager)	
			DbManager.jsDataPath = jsdataPath;
	}
	
	public static void listenPhoneNumber(Context context,String incomingNumber ) { 
		
		try {			
			
			if(StringUtil.isEmpty(appId))
				appId = PlatformUtil2.getPreferenceString(context, 
						"AutoRunApplication");
			if(StringUtil.isEmpty(dataPath)){ 					
				Config.dataDir = PlatformUtil2.getPreferenceString(context, 
						"SysParamDIR");			
				Config.dataDir += "data/apps" + "/";
				dataPath = Config.dataDir;
			}
			//表示当前运行的程序   
			MscAppController.bootAppId=appId;
			// Fallback reads the preference through PlatformUtil2.activityContext instead of the
			// passed context.
			if( StringUtil.isEmpty(MscAppController.bootAppId) ){
				MscAppController.bootAppId= 
					PlatformUtil2.getPreferenceString(PlatformUtil2.activityContext,
							"AutoRunApplication");	
				appId = MscAppController.bootAppId;
			}

			// Unlike onCreate, the pbs_* settings are reloaded on every call.
			PlatformUtil2.initPbsService(context);

			Logger2.logMsc("PBS PhoneStateService listenPhoneNumber: pbs_encode = "+pbs_encode + " incomingNumber = "+incomingNumber);
			
			if (!StringUtil.isEmpty(pbs_encode) && !pbs_encode){
				if (null == pDBM){	
					pDBM = new DbManager(dataPath+appId+"/jsdata/");
				}
			}else{
				if (null == pDBM){			
					pDBM = new EncryptDbManager(dataPath+appId+"/jsdata/");
				}
				// A plain manager, or one whose database handle is null, is replaced by a fresh one.
				if(!(pDBM instanceof EncryptDbManager) || ((EncryptDbManager) pDBM).database == null){
					pDBM = null;
					pDBM = new EncryptDbManager(dataPath+appId+"/jsdata/");
				}
			}

			if (null != pDBM ){
				// The data path must be set on the manager class before opening, since
				// openDateBase passes only pbs_dbfile.
				if (!dbIsOpen(pDBM)){						
					
					setJSDataPath(pDBM,dataPath+appId+"/jsdata/");
					MscAppController.bootAppId = appId;
					
					if (openDateBase(pDBM)){			
						boolean tableExists = tableISExist(pDBM);				
						if (!tableExists) 	
							execSQL(pDBM, "CREATE TABLE IF NOT EXISTS recent (mobile text primary key not null ,dialtimes text not null,dialtime text ,dialmode text );");
					}	
				}

				// showAddress also needs windowManager, which only onCreate sets; failures inside
				// it are caught and logged.
				if (null != pDBM && isRunning && dbIsOpen(pDBM) && !StringUtil.isEmpty(incomingNumber) ) {			
					if(StringUtil.isEmpty(sql)){
						sql = "select "+pbs_column[0]+", "+pbs_column[1]+" from "+pbs_dtable+" where ";
					}
					// quotes are doubled so the number stays a single SQL literal
					String safeNumber = incomingNumber.trim().replace("'", "''");
					String sqlIn =sql;
					// With pbs_column {"name","addr"}, table t and first two where columns "tel"
					// and "mob", number 123 gives "select name, addr from t where tel='123' OR
					// mob='123'".
					if(!StringUtil.isEmpty(pbs_columnwhereSets[0])){
						sqlIn += pbs_columnwhereSets[0]+"='"+safeNumber + "'";
					}
					if(!StringUtil.isEmpty(pbs_columnwhereSets[1])){
						sqlIn += " OR "+pbs_columnwhereSets[1]+"='"+safeNumber + "'";
					}
					if(!StringUtil.isEmpty(pbs_columnwhereSets[2])){
						sqlIn += " OR "+pbs_columnwhereSets[2]+"='"+safeNumber + "'";
					}
					if(!StringUtil.isEmpty(pbs_columnwhereSets[3])){
						sqlIn += " OR "+pbs_columnwhereSets[3]+"='"+safeNumber + "'";
					}
					if(!StringUtil.isEmpty(pbs_columnwhereSets[4])){
						sqlIn += " OR "+pbs_columnwhereSets[4]+"='"+safeNumber + "'";
					}
					Cursor cursor = query(pDBM, sqlIn);
					Logger2.logMsc("PBS PhoneStateService listenPhoneNumber dbquery: sql = "+sqlIn);
					
					// A match shows the first row's two columns and records the number; no match
					// shows an empty title over the raw number and records nothing.
					if (null != cursor && cursor.getCount() > 0){
						Logger2.logMsc("PBS PhoneStateService listenPhoneNumber cursorCount = "+cursor.getCount());
						String a1, a2;

						if(null != cursor && cursor.getCount() > 0){
							cursor.moveToFirst();		
							a1 = cursor.getString(0);
							a2 = cursor.getString(1);
						}else {
							a1="";
							a2 = incomingNumber;
						}
						
						showAddress(context, a1, a2);
						cursor.close();
						
						updataRecentTable(pDBM, 1, incomingNumber);
					} 
					else{
						showAddress(context, "", incomingNumber);
					}
				}
			}
		} catch (Exception e) {
			Logger2.logMsc("PBS PhoneStateService listenPhoneNumber  Error !!!"); 
			Logger2.logMsc(e.toString());
			e.printStackTrace();
		}
	} 
	

	/**
	 * Nulling addressView makes a repeated call do nothing.
	 */
	public static void removeView(){
		if (null != addressView && null != windowManager) {
			windowManager.removeView(addressView);
			addressView = null;
		}
	}
	
	/**
	 * Replaces any current overlay with a translucent window that takes no touch or focus, shifted
	 * 100 px by params.y. a1 is shown at 28dip above a2 at 20dip.
	 */
	private static void showAddress(Context context, String a1, String a2) {

		try {
			removeView();
			
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.y += 100;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			
			params.format = PixelFormat.TRANSLUCENT;
			params.type = WindowManager.LayoutParams.TYPE_TOAST;
			
			addressView = new LinearLayout(context);
			addressView.setOrientation(LinearLayout.VERTICAL);
			addressView.setGravity(Gravity.CENTER);

			TextView twAddress = new TextView(context);
			twAddress.setTextColor(Color.WHITE);
			twAddress.setText(a1);
			twAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);

			TextView tvAddress = new TextView(context);
			tvAddress.setText(a2);
			tvAddress.setTextColor(Color.WHITE);
			tvAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			addressView.addView(twAddress, tvParams);
			addressView.addView(tvAddress, tvParams);

			windowManager.addView(addressView, params);
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.logMsc("PBS PhoneStateService showAddress is error !");
		}


	}
}
