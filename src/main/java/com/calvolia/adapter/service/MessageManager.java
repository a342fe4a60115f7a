/*
 * Keeps push messages and catalogs for one app at a time in per-app tables named from MESSAGEINFO
 * and MESSAGECATALOG plus the app id. It raises one Android notification per app, using
 * appID.hashCode() as both notification id and PendingIntent request code, so each new message
 * replaces the last. msgManager is the entry point: it sets the static appID and appName, loads
 * the auto-run id, opens RecordStore, creates the tables when the app id changes, then upserts a
 * catalog or inserts a message and notifies. The other methods depend on the static table names
 * and appID it leaves behind.
 */
package com.calvolia.adapter.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.ResourceIds;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MessageManager {

	// 通知的id，这里id都是唯一的所以取appid.hashCode();
	public static final int NOTIFICATION_ID = 0;
	// Id
	public static final String ID = "id";
	public static final String SCRIPT = "script";
	public static final String CATALOG = "catalog";

	public static final String TYPE = "type";
	public static final String NAME = "name";
	public static final String CONTENT = "content";
	public static final String MSC_ID = "mscId";
	public static final String APPLICATION_ID = "APPLICATIONID";
	public static final String APPLICATION_NAME = "APPLICATIONNAME";
	public static final String MSC_AUTO_ID="MSCAUTOID";
	public static final String CATALOG_TABLE = "MESSAGECATALOG";
	public static final String MESSAGE_TABLE = "MESSAGEINFO";
	public static final int MSG_COLUMN_COUNT = 5;
	/**
	 * Set by createMessageTable to the names RecordStore returns; catalogTableName stays null
	 * until then, which makes getDataFromDB return null.
	 */
	public static String catalogTableName, msgTableName = "";
	public static String mscAutoRunId = "" ,mscPackageName = "",appID = "",appName = null,msgID ;
	public static boolean tableIsexist = false;

	public static String[] catalogCols = new String[] {
		"id",// String
		"name",// String
		SCRIPT // String
	};

	/**
	 * A message row stores its catalog label in the name column, which the per-catalog counts and
	 * the name=? lookups group and filter on.
	 */
	public static String[] msgCols = new String[] {
		"id",// String
		"name",// String
		"content", // String
		SCRIPT, // String
		MSC_ID ,//长整型String
	};

	public static boolean isStarting = false;

	/**
	 * Returns false for an empty app id, a missing AutoRunApplication preference or tables that
	 * could not be made, otherwise whether the write returned 1; a message's notification is
	 * posted whatever its insert returned.
	 */
	public static boolean msgManager(Context p, String id, String type,String cid, String catalog, String content,String script) {

		if( StringUtil.isEmpty(id)){
			return false;
		}
		appID = id;
		appName = getAppName(p);
		
		// Read from preferences only while still empty and then kept for the process, since
		// getTailName builds the notification action from it.
		if(StringUtil.isEmpty(mscAutoRunId)){
			mscAutoRunId = PlatformUtil2.getPreferenceString(p, "AutoRunApplication");
			if(StringUtil.isEmpty(mscAutoRunId)){
				return false;
			}
		}
		  Logger2.logMsc("APS MessageManager msgManager mscAutoRunId =" + mscAutoRunId);
		if (!RecordStore.isOpen()) {
            RecordStore.open(p);
         }
		 Logger2.logMsc("APS MessageManager msgManager DataRecord isOpen !");
		
		// 创建提醒消息存储表
		if (!tableIsexist||!(MESSAGE_TABLE+"_"+id).equals(msgTableName)) {
			// Reached again whenever msgTableName is not MESSAGEINFO_ plus the current id, e.g.
			// when tables for app A are open and a message for app B arrives.
			boolean created = createMessageTable(id);
			 Logger2.logMsc("APS MessageManager msgManager tableIsexist = " + created);
			if(!created)			
				return false;
		}
		
		if(StringUtil.isEmpty(catalog))
			catalog = LanguageManager.uncatalogLabel;
		 Logger2.logMsc("APS MessageManager msgManager Catalog = " + catalog);
		boolean result = true;
		if (type.equals("catalog")) {
			int state = addCatalogToDB(cid, catalog, script);
			if(state==1){
				result = true;
			}else{
				result = false;
			}
		} else {
			cid =StringUtil.isEmpty(cid)?"": cid;
			script = StringUtil.isEmpty(script)?"": script;
			// Current time in milliseconds with StringUtil.randomSuffix appended, giving each row
			// a distinct mscId that also travels in the notification bundle.
			String mscID= System.currentTimeMillis()+StringUtil.randomSuffix();
			int state = setDatatoDB(msgTableName, msgCols, new String[] {
				cid,// id
				catalog,
				content,
				script,
				mscID
			});
			if(state==1){
				result = true;
			}else{
				result = false;
			}
			sendNotificaction(p, type,mscID,cid, catalog, content, script);

		}
		return result;
	}
	
	/**
	 * With no rows left the app's notification is cancelled; otherwise it is posted again from the
	 * newest row of msgTableName.
	 */
	public static void sendMsgByLastRecord(Context p ,String tableName){
		int msgCount = getMsgNum(tableName);
		
		if(msgCount == 0){
			NotificationManager nm = (NotificationManager) p.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(appID.hashCode());
		}else if(msgCount > 0){
			Object[] _temp = getLastMsgParas(msgTableName,
					new String[]{"id","content","name","script","mscId"},
					new String[]{"String","String","String","String","String"});
			// Query order is id, content, name, script, mscId, so _temp[2] is the catalog label.
			if(_temp != null && _temp.length >= MSG_COLUMN_COUNT ){
				String id = _temp[0].toString();
				String content = _temp[1].toString();
				String name = _temp[2].toString();
				String defaultScript = _temp[3].toString();
				String msgID = _temp[4].toString();
				sendNotificaction(p,"servermsg", msgID,id, name, content, defaultScript);
			}
		}
	}

	/**
	 * With more than one stored message and gathering on, the text becomes the per-catalog unread
	 * summary, and if this catalog holds several messages and has a catalog row with a non-empty
	 * id, a tap opens that catalog with its id and script. Otherwise the message's own content, id
	 * and script are used.
	 */
	public static void sendNotificaction(Context p, String type,String msgId, String cid,
			String catalog, String content, String defaultScript) {
		String msgScript;
		String msgType;
		String msgContent;
		String msgCid;
		int msgNum = getMsgNum(msgTableName);
		if (msgNum > 1&&MessageService.isGatherInfo()) {
			//获取具有相同类型的消息
			ArrayList<Object[]> recordList = getDataFromDB(msgTableName, new String[]{ ID }, "name=?", new String[]{catalog}, new String[]{"String"});
			if(recordList.size() > 1){
				msgScript = defaultScript;
				msgType = type;
				msgCid = cid;
				//获取该分类的id和脚本
				ArrayList<Object[]> obj = getDataFromDB(catalogTableName, new String[]{ ID, SCRIPT }, "name=?", new String[]{catalog}, new String[]{"String", "String"});
				if(obj != null && obj.size() > 0){
					Object[] _temp = obj.get(0);
					if(_temp != null){
						msgType = CATALOG;
						if(_temp[0] != null && !_temp[0].equals("")){
							msgCid = _temp[0].toString();
							msgScript = _temp[1].toString();
						}
					}
				}
			}else{
				msgScript = defaultScript;
				msgType = type;
				msgCid = cid;
			}
			
			//按分类统计未读消息
			msgContent = getUnreadMsg(msgTableName);
			Logger2.logMsc("APS MessageManager sendNotificaction msg: pContent =" + msgContent);
		}else{
			msgScript = defaultScript;
			msgType = type;
			msgCid = cid;
			 msgContent = content;
		}
		addNotificaction(p, msgCid, msgType,catalog, msgContent, msgScript,msgId);
	}
	
	/**
	 * The tap broadcasts NOTIFICATION_ACTION_ plus getTailName() with the app and message fields
	 * in a bundle; FLAG_UPDATE_CURRENT with request code appID.hashCode() updates the extras of
	 * that app's existing PendingIntent in place.
	 */
	public static void addNotificaction(Context p,String id , String type ,String catalog, String content, String script,String msgId) {
		Logger2.logMsc("APS MessageManager addNotificaction APPLICATION_ID ="+appID);
		Logger2.logMsc("APS MessageManager addNotificaction appName="+appName);
		 NotificationManager m_notificationManager = (NotificationManager) p
                .getSystemService(Context.NOTIFICATION_SERVICE);
		 Notification notification = new Notification();
		 notification.icon = ResourceIds.notificationIcon;
		 
		 String iconPref = PlatformUtil2.getPreferenceString(p, "iconId");
		 // A non-empty iconId preference replaces the default icon and must parse as an int, or
		 // Integer.parseInt throws.
		 int iconId = StringUtil.isEmpty(iconPref) ? notification.icon : Integer.parseInt(iconPref);
		 
		if(!StringUtil.isEmpty(iconId)){
			 notification.icon = iconId;
		 }
		 
		 notification.tickerText = p.getApplicationInfo().loadLabel(p.getPackageManager()).toString();
		 notification.defaults = Notification.DEFAULT_SOUND;
		  
		 
		 notification.deleteIntent = PendingIntent.getBroadcast(p, 0, new Intent("CLEAR_NOTIFICATION"), 0);
		 String action = "NOTIFICATION_ACTION_"+ getTailName();
		Logger2.logMsc("APS MessageManager addNotificaction action ="+action+";icon = "+iconId);
		Intent intent = new Intent(action);
		Bundle bundle = new Bundle();
		bundle.putString(APPLICATION_ID,appID);
		bundle.putString(APPLICATION_NAME,appName);
		bundle.putString("id", id);
		bundle.putString(TYPE, type);
		bundle.putString(CATALOG, catalog);
		bundle.putString(SCRIPT, script);
		bundle.putString(MSC_ID, msgId);	
		intent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getBroadcast(p, appID.hashCode(),intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(p, appName, content, contentIntent);
		try {
			// Reads the internal R.id.icon view id by reflection to put ResourceIds.contentIcon in
			// the content view; the auto-cancel flag is set only after that lookup succeeds, and
			// any failure is printed while the notification is still posted.
			Class rClass = Class.forName("com.android.internal.R$id");
			Field iconField = rClass.getField("icon");
			iconField.setAccessible(true);
			int iconViewId = iconField.getInt(null);
			notification.flags |= 0x10;//0x10即FLAG_AUTO_CANCEL，点击后自动清除
			if ( notification.contentView != null) {
			notification.contentView.setImageViewResource(iconViewId, ResourceIds.contentIcon);
			}
			} catch (Exception e) {
			e.printStackTrace();
			} 
			m_notificationManager.notify(appID.hashCode(), notification);
	}
	/**
	 * Returns mscAutoRunId unchanged except for one hard-coded id, which is swapped for a fixed
	 * tail; the result ends the broadcast action name.
	 */
	public static String getTailName(){
		String scId = mscAutoRunId;
		try {
			if("CRMCPXND3".equals(mscAutoRunId)){
				scId = "ZZZZZZ";
				Logger2.logMsc("getTailName() change CRMCPXND3 to ZZZZZZ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scId;
	}
	public static String getAppName(Context p){
		appName = PlatformUtil2.getPreferenceString(p, "APPLICATIONNAME");
		return appName;
	}
	
	
	/**
	 * Upsert keyed on the catalog label: inserts id, label and script when no row has that name,
	 * otherwise rewrites id and script of the matching rows, returning RecordStore's state.
	 */
	public static int addCatalogToDB(String appid, String catalog, String script) {
		ArrayList<Object[]> obj = getDataFromDB(catalogTableName, catalogCols, "name=?", new String[]{catalog}, new String[]{"integer", "String", "String"});
		int state = 0;
		if(obj == null || obj.size() == 0)
			//记录不存在,向数据库里添加该条记录
			state =  setDatatoDB(catalogTableName, catalogCols, new String[]{
					appid,
					catalog,
					script
			});
		else{
			//记录存在，更新记录
			state = RecordStore.updateWhere(catalogTableName ,
					     new String[]{catalogCols[0],catalogCols[2]}, 
					     new String[]{appid,script}, 
					     "name=?", 
					     new String[] {catalog}); 
		}
		return state;
	}
	
	public static int setDatatoDB(Object tableId, String[] colNames, Object[] vals) {
		return RecordStore.insertRow(tableId, colNames, vals, new byte[0], 0, 0);
	}
	
	public static ArrayList<Object[]> getDataFromDB(Object tableId, String [] colNames, String cond, String[] condVals, String[] types){
		
		if(tableId != null)
			return RecordStore.queryRows(tableId, colNames, cond, condVals, null, null, null, types);
		return null;
	}
	
	/**
	 * Builds label(count) pairs joined by commas from a group-by on the name column, e.g. two News
	 * rows and one Mail row give News(2),Mail(1); the final character, the trailing comma, is
	 * removed.
	 */
	public static String getUnreadMsg(Object tableName) {	
		ArrayList list = RecordStore.rawQueryRows("select " + NAME + "," + "count(" + NAME + ")" + " from "
				+ tableName.toString() + " group by " + NAME, new String[]{"String", "String"});
		StringBuffer msgBuffer = new StringBuffer();
		if (list != null && list.size()>0) {
			for (int i=0; i<list.size(); i++) {
				Object[] objs = (Object[]) list.get(i);
				if(objs != null){
					msgBuffer.append(objs[0].toString()).append("(").append(objs[1]).append("),");
				}
			}
		}
		msgBuffer.deleteCharAt(msgBuffer.toString().length()-1);
		return msgBuffer.toString();
		
	}

	public static int getMsgNum(String tableName) {

		int count = 0;
		count = RecordStore.count(tableName);
		if(count<= 0){
			return 0;
		}
		return count;
	}

	public static Object[] getLastMsgParas(Object tableId,
			 String[] colNames, String[] types) {
		return RecordStore.readLastRow(tableId, colNames, types);
		}
	/**
	 * 创建消息表和分类表
	 **/
	public static boolean createMessageTable(String appId){
		// Both tables are opened with creation allowed; true only when both returned names are
		// non-empty and RecordStore reports both tables as existing, which also sets tableIsexist.
		boolean flag = false;
		if(RecordStore.isOpen()){
			msgTableName = (String) RecordStore.openTableWithColumns(MESSAGE_TABLE+"_"+appId,true,msgCols);
			catalogTableName = (String) RecordStore.openTableWithColumns(CATALOG_TABLE+"_"+appId,true,catalogCols);
			if(msgTableName == null || catalogTableName == null||catalogTableName.equals("")||msgTableName.equals(""))
				return flag;
			if(RecordStore.tableExists(catalogTableName) && RecordStore.tableExists(msgTableName)){
				tableIsexist = true;
				flag = true;
			}
		}
		return flag;
	}
	/**
	 * An empty field returns -1 without deleting, and an empty id matches ''. Example: id a'b
	 * becomes the condition field = 'a''b'.
	 */
	public static int delRecordByField(Object tableId, String field, String id) {
		
		if (StringUtil.isEmpty(id))
			id = "";
		if (StringUtil.isEmpty(field))
			return -1;
		// 转义单引号，防止拼接的条件被篡改
		return RecordStore.deleteWhere(tableId, field + " = '"
				+ id.replace("'", "''") + "'", null);
	}

	public static int delRecordFromTable(Object tableID, String condition) {
		return RecordStore.deleteWhere(tableID, condition, null);
	}
	
	/**
	 * Table names come from appid directly, not from the static names; when type is 0 or less both
	 * tables are emptied and all of this context's notifications cancelled. A closed store is
	 * opened just for this and closed again.
	 */
	public static void removeNotification(Context p ,Double type,String appid){
		NotificationManager nm = (NotificationManager) p.getSystemService(Context.NOTIFICATION_SERVICE);
		String tableName = "MESSAGEINFO_"+appid;
		String catalogtableName = "MESSAGECATALOG_"+appid;
		if(RecordStore.isOpen() == false){
			RecordStore.open(p);
		 if(type <= 0 ){
					delRecordFromTable(tableName, "");
					delRecordFromTable(catalogtableName, "");
					nm.cancelAll();
				}
		 RecordStore.close();
		}else{
			if(type <= 0 ){
				delRecordFromTable(tableName, "");
				delRecordFromTable(catalogtableName, "");
				nm.cancelAll();
			}
		}
		
		
	}
	
}
