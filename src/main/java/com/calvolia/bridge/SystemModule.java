/*
 * Singleton script object that exposes device, network, app-management, language, mail and shell
 * operations. The static prototype maps script names to offsets. evalNative switches on the
 * offset, reads arguments from regs at ebp+2 onward and writes any result at ebp, passing the work
 * to the engine's processSrc and processCmd or to PlatformInfo, PlatformUtil2 and Config. The
 * constructor also attaches subobjects such as Messaging and Contacts to the shared prototype.
 * runShell wraps a script callback in a Converter that posts its call, and eventHandler with scope
 * lets platform code push events back through dispatchEvent.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PackageReceiver;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.mail.MailLauncher;
import com.calvolia.adapter.mail.MailMessage;
import com.calvolia.callback.Converter;
import com.calvolia.device.LanguageManager;
import com.calvolia.settings.AppSettings;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.UiManager;

import java.util.List;
import java.util.Vector;

public class SystemModule extends JsObject
{
	
	/**
	 * Set together with scope by offset 160051 and used by dispatchEvent and offset 160050.
	 */
	private com.b.a.b.JsFunction eventHandler;
	private Object scope=null;
	/**
	 * Shared by every instance. Each entry binds a script name to the offset handled in
	 * evalNative.
	 */
	public static final JsObject prototype =
		new JsObject(JsObject.OBJECT_PROTOTYPE)
		.addNative("deleteCookie", 160058, 1)
		.addNative("copyToClipboard", 160057, 1)
		.addNative("shell", 160001, 4)
		.addNative("getVersion", 160002, 0)
		.addNative("listApp", 160003, 0)
		.addNative("run", 160005, 0)
		.addNative("del", 160006, 1)
		.addNative("getAppProperty", 160004, 2)
		.addNative("getIMSI", 160007, 0)
		.addNative("getCellid", 160011, 0)
		.addNative("getIMEI", 160008, 0)
		.addNative("getLac", 160012, 0)
		.addNative("phonemodel", 160009, -1)
		.addNative("convertJPGtoPNG", 160013, 3)
		.addNative("addShortcutToHome", 160015, 4)
		.addNative("getActivityNetwork", 160016, 0)
		.addNative("setDefaultAPN", 160017, 4)
		.addNative("uninstall", 160018, 1)
		.addNative("getAPNS", 160020, 0)
		.addNative("setAPNS", 160021, 1)
		.addNative("getCarrierID", 160022, 0)
		.addNative("isInstall", 160023, 1)
		.addNative("getAPNSNotification", 160024, 0)
		.addNative("version", 160025, -1)
		.addNative("sendMail", 160027, 4)
		.addNative("compressVideo", 160028, 1)
		.addNative("openSysMail", 160029, 0)
		.addNative("openSysMap", 160030, 3)
		.addNative("captureScreen", 160031, 0)
		.addNative("getScreenSize", 160032, 0)
		.addNative("listLanguage", 160034, 0)	
		.addNative("getLanguage", 160035, 0)
		.addNative("setLanguage", 160036, 0)
		.addNative("getSysLanguage", 160037, 0)
		.addNative("getWiFiMAC", 160039, 0)
		.addNative("listThirdAppName", 160041, 0)
		.addNative("startPBS", 160042, 0)
		.addNative("stopPBS", 160043, 0)
		.addNative("getMemoryInfo", 160044, 0)
		.addNative("getCardInfo", 160045, 0)
		.addNative("getWifiRssi", 160046, 0)
		.addNative("getBsss", 160047, 0)	
		.addNative("mobileNetSetting", 160048, 0)
		.addNative("openSysCamera", 160049, 0)
		.addNative("onSysPhotographEnd", 160050, -1)
		.addNative("getMobileNetworkType", 160052, 0)
		.addNative("openWPS", 160053, 2)
		.addNative("getCurIpAddress", 160054, 0)
		.addNative("getCurWifiSSID", 160055, 0)
		.addNative("getCurWifiEncryptMode", 160056, 0)
		.addNative("setDesktopImage", 160059, 1)
		;

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static SystemModule instance;

	public static SystemModule getInstance()
	{
		if(instance == null)
			instance = new SystemModule();
		return instance;
	}
	/**
	 * Adds the subobjects to the static prototype, so the private constructor keeps this to the
	 * single getInstance construction. Device and filesystem get separate Fso instances.
	 */
	private SystemModule()
	{
		super(prototype);
		prototype.addVar("Device", new Fso());
		prototype.addVar("filesystem", new Fso());
		prototype.addVar("Messaging", SmsHandler.getInstance());
		prototype.addVar("Telephony", new CallManager());
		prototype.addVar("PositionInfo", new Gps());
		prototype.addVar("Multimedia", new JsObject(new JsObject(JsObject.OBJECT_PROTOTYPE).addVar("Camera", new Camera2())));
		prototype.addVar("Recorder", new Recorder());
		prototype.addVar("Contacts", new Contact());
		prototype.addVar("Calendar", new CalendarObject());
		prototype.addVar("PIM", new PimModule());
	}

	public void evalNative(int offset, JsArray regs, int ebp, int nArgs)
	{
		switch(offset)
		{
		
		// Gathers every argument, takes the returned string from processSrc, then passes the same
		// arguments to runShell with a callback requested.
		case 160001:
			{
				Object[] args = new Object[nArgs];
				for(int i=0;i<nArgs;i++)
					args[i] = regs.getObject(ebp + 2 + i);
				String output = (String)ScriptBridge.engine.processSrc((byte)36, args, null, this, null);
				runShell(args, true);
				regs.set(ebp, output);
				break;
			}
		// Both getVersion and version pass the first argument to the same engine query.
		case 160002:
		case 160025:
			{
				String name = regs.getString(ebp + 2);
				regs.set(ebp, (String)ScriptBridge.engine.processSrc((byte)37, name, null, this, null));
				break;
			}

		// Copies the engine's string array into a JsArray in the same order.
		case 160003:
		{
		String[] applist = (String[]) ScriptBridge.engine.processSrc((byte)38, null, null, this, null);
		JsArray range = new JsArray();
		for (int i = 0; i < applist.length; i++) {
			range.set(i, applist[i]);
		}
		regs.set(ebp, range);
		break;	
		}
		// Only the first two arguments reach the engine query.
		case 160004:
			
			String appName = regs.getString(ebp + 2);
			String searchname = regs.getString(ebp + 3);
			String[] ars = new String[nArgs];
			for(int i=0;i<nArgs;i++)
				ars[i] = regs.getString(ebp + 2 + i);
			regs.set(ebp,
					(String) ScriptBridge.engine.processSrc((byte)39, new String[] { appName, searchname }, null, this, null));
			break;
		// All arguments are passed as strings to command 57, and nothing is returned.
		case 160005:
			String[] params = new String[nArgs];
			for(int i=0;i<nArgs;i++)
				params[i] = regs.getString(ebp + 2 + i);
			ScriptBridge.engine.processCmd(null, (byte)57, params);
			break;
		case 160006:
			String filepath = regs.getString(ebp + 2);
			regs.set(ebp, ScriptBridge.engine.processCmd(null, (byte)49, filepath));
			break;
		// An empty string from Config is returned to scripts as null, while null and non-empty
		// values pass through, so "" gives null and "1234" gives "1234". The IMSI, IMEI and lac
		// cases below follow the same rule.
		case 160011:
			//cid
			String a=com.calvolia.device.Config.getCellId();
			regs.set(ebp, (a!=null && a.equals(""))?null:a);//对应手机取不到值时,返回null
			break;
		case 160007:
			a=com.calvolia.device.Config.getImsi();//IMSI
			regs.set(ebp, (a!=null && a.equals(""))?null:a);
			break;
		case 160008:
			a=com.calvolia.device.Config.getImei();//IMEI
			regs.set(ebp, (a!=null && a.equals(""))?null:a);
			break;
		case 160010:
		case 160026:
			break;
		case 160012:
			//lac
			a=com.calvolia.device.Config.getLocationAreaCode();
			regs.set(ebp, (a!=null && a.equals(""))?null:a);
			break;
		case 160009:
			//手机型号
			regs.set(ebp, PlatformInfo.getPhoneModel());
			break;
		case 160032:
			regs.set(ebp, com.calvolia.device.Config.getScreenSizeString());
		  	break;
		case 160031:
			regs.set(ebp, PlatformUtil2.captureScreen());
		  	break;			
		// The second and third arguments go through Integer.parseInt, so a non-numeric value
		// throws NumberFormatException.
		case 160013:
			regs.set(ebp, UiManager.scaleImage(regs.getString(ebp+2), Integer.parseInt(regs.getString(ebp+3)), 
												Integer.parseInt(regs.getString(ebp+4))));
			break;
		// Four string arguments are forwarded in order to command 74.
		case 160015:
			String shortquery = regs.getString(ebp+2);
			String shortname = regs.getString(ebp+3);
			String target = regs.getString(ebp+4);
			String type = regs.getString(ebp+5);
			ScriptBridge.engine.processCmd(null, (byte)74, new String[]{shortquery, shortname, target, type});
			break;
		case 160016:
			regs.set(ebp, (String)ScriptBridge.engine.processSrc((byte)59, null, null, this, null));
			break;
		// Four string arguments go to command 78, and its int result is returned.
		case 160017:
			final String accesspoint = regs.getString(ebp + 2);
			String ip = regs.getString(ebp + 3);	
			String port = regs.getString(ebp + 4);
			String username = regs.getString(ebp + 5);
			regs.set(ebp, ScriptBridge.engine.processCmd(null, (byte)78, new String[]{accesspoint, ip, port, username}));
			break;		
		// Returns the result of command 79. Only when exactly two arguments are given does
		// runShell also run, without requesting a callback.
		case 160018:
			{	
				String pkgName = regs.getString(ebp + 2);
				int bRet = ScriptBridge.engine.processCmd(null, (byte)79, pkgName);
				if(nArgs == 2)
				{
					Object[] args = new Object[nArgs];	
					for(int i=0;i<nArgs;i++)
						args[i] = regs.getObject(ebp + 2 + i);
					runShell(args, false);
				}
				regs.set(ebp, bRet);
			}
				break;
		// These offsets, and 160024 and 160028 below, return fixed values without querying
		// anything.
		case 160020:
			regs.set(ebp, -1);
			break;
		case 160021:
			regs.set(ebp, false);
			break;
		// A null carrier is returned as the string "null", not as a script null.
		case 160022:
		{
			String carrier = PlatformInfo.getNetworkCarrier();
			if(carrier == null)
			{
				regs.set(ebp, "null");
				break;
			}
			regs.set(ebp, carrier);
			break;
		}
		case 160024:
			regs.set(ebp, "");
			break;
		// A MailMessage in the first slot is sent with the second argument as content. Otherwise
		// four string arguments are passed to sendViewIntent.
		case 160027:
		{
			Object receiver=regs.getObject(ebp + 2);
			String content=regs.getString(ebp + 3);
			
			if(receiver instanceof MailMessage)
			{
				MailLauncher.sendMailMessage((MailMessage)receiver,content);				
			}
			else
			{
				MailLauncher.sendViewIntent(regs.getString(ebp + 2), regs.getString(ebp + 3), regs.getString(ebp + 4), regs.getString(ebp + 5));
			}

			break;
		}
		case 160028:
			regs.set(ebp, null);
			break;
		// "main" opens the mail app, and any other value opens an empty view intent.
		case 160029:
			String isNeedLogin = regs.getString(ebp+2);
			if(StringUtil.isEqual((Object)"main", (Object)isNeedLogin))
			{
				MailLauncher.openMailApp();
				break;
			}
			else
				MailLauncher.sendViewIntent(null, null, null, null);				
				
			break;
			
		case 160030:
			Object obj=regs.getObject(ebp + 2);
			regs.set(ebp, PlatformUtil2.openMap(obj,regs.getString(ebp + 3)));
			break;
			
		// True only when the engine returns exactly the string "true".
		case 160023:
 
			String name = regs.getString(ebp + 2);
			Object result = ScriptBridge.engine.processSrc((byte)86, name, null, this, null);
			regs.set(ebp, "true".equals(result));
			break;
			
		// Each name is appended at the current end, preserving list order.
		case 160034:
			List<String> langvec=LanguageManager.getLanguageNames();
			JsArray range2 = new JsArray();
			for (int i=0;i<langvec.size();i++) {
				range2.set(range2.size(), langvec.get(i));
			}
			regs.set(ebp, range2);
			break;
		
		case 160041:
			Vector v=PlatformUtil2.listThirdAppNames();
			JsArray range3 = new JsArray();
			String name1 = null;
			for (int i = 0; i < v.size(); i++) {
				name1 = (String) v.elementAt(i);
				range3.set(i, name1);
			}	
			regs.set(ebp, range3);
			break;
			
		// Returns AppSettings.sourceUrl as the language value.
		case 160035:
			regs.set(ebp, AppSettings.sourceUrl);
			break;
		
		case 160037:
			regs.set(ebp, PlatformInfo.getSysLanguage());
			break;

		case 160039:
			regs.set(ebp, com.calvolia.device.Config.getWifiMac());
			break;
			
		// A null, empty or unknown code returns false and leaves settings untouched. Otherwise
		// sourceId and sourceTag change before saving. With sync true the save is made with true
		// and languages are reloaded from sourceUrl, and otherwise it is made with false. The
		// result is true only if the save succeeds.
		case 160036:
			String languageCode = regs.getString(ebp+2);
			Boolean sync = regs.getBoolean(ebp+3);
			boolean result2 = false;
			if(languageCode == null || 
					languageCode.equals("") || 
					!LanguageManager.languageFileMap.containsKey(languageCode))
			{	
				regs.set(ebp, result2);
				break;
			}
				AppSettings.sourceId = languageCode;
				AppSettings.sourceTag = AppSettings.secondarySource;
			if(!StringUtil.isEmpty(sync) && sync)
			{	
					if(AppSettings.saveSourceSettings(true))	{
						LanguageManager.initLanguage(AppSettings.sourceUrl);
						result2 = true;
					}
			}		
	 		else
	 		{	
	 			if(AppSettings.saveSourceSettings(false))
	 				result2 = true;	
	 		} 
			
	 		regs.set(ebp, result2);
			break;	

		case 160049:
			
			regs.set(ebp,PlatformUtil2.openCamera(this));
			break;
			
			
		case 160050:

 			regs.set(ebp, eventHandler);
			break;
			
		// The scope comes from processSrc, and the handler is read from the ebp slot itself.
		case 160051:

			scope = ScriptBridge.engine.processSrc((byte)42, null, null, this, null);
			eventHandler =(JsFunction) regs.getObject(ebp);
				break;

		case 160042:			

			PlatformUtil2.startPbs(PlatformUtil2.pbsConfig, false);		
			break;
		case 160043:
			
			PlatformUtil2.stopPbs();			
			break;	
		// Memory strings and SD card strings below are copied index for index into a JsArray.
		case 160044:
			String[] mem = PlatformInfo.getMemoryInfo();
			JsArray res = new JsArray();
			for (int i=0;i<mem.length;i++) {
				res.set(i, mem[i]);
			}	
			regs.set(ebp, res);
			break;	
		case 160045:
			String [] s = PlatformInfo.getSDcardInfo();
			JsArray res1 = new JsArray();
			for (int i=0;i<s.length;i++) {
				res1.set(i, s[i]);
			}	
			regs.set(ebp, res1);
			break;	
		case 160046: 
			//wifi singal
			regs.set(ebp,PlatformInfo.getCurrentRssi());
			break;						
		case 160047: 
			//基站信息
			PlatformInfo.getBsss();
			regs.set(ebp, PlatformInfo.getRsssss());
			break;	
		case 160048: //跳转到手机系统的网络设置界面
			PlatformUtil2.openNetSetting();			
			break;	
			
		case 160052:
   			regs.set(ebp,PlatformUtil2.getMobileNetworkType());
			break;	
			
		// Nothing happens when the first argument is empty. The path is resolved, an empty second
		// argument becomes "", and a third value of 0 or less becomes 2000, so 0 gives "2000" and
		// 500 gives "500".
		case 160053:
		 
			String arg1=regs.getString(ebp+2);
			String arg2=regs.getString(ebp+3);
			int arg3=regs.getInt(ebp+4);
			if(!StringUtil.isEmpty((Object)arg1)) 
			  PlatformUtil2.openWps(FileHelper.resolvePath(arg1),StringUtil.isEmpty((Object)arg2)?"":arg2,String.valueOf(arg3<=0?2000:arg3));

			break;
			
		case 160054:
	    	regs.set(ebp, PlatformInfo.getCurWifiIpAddress());
			break;
		case 160055:
			regs.set(ebp, PlatformInfo.getCurWifiSSID());
			break;
		case 160056:
			regs.set(ebp, PlatformInfo.getCurWifiEncryptMode());
			break;
		case 160057:
				String path = regs.getString(ebp + 2);
				 
				PlatformUtil2.copyToClipboard(path);
			break;
			
		case 160058:
				String url=regs.getString(ebp+2);
				 
				PlatformUtil2.deleteCookie(url);
		break;
		
		// The boolean result is boxed before being stored.
		case 160059:
				String fpath=regs.getString(ebp+2);
				 
				regs.set(ebp, Boolean.valueOf(PlatformUtil2.setDesktopImage(fpath)));
		break;

		default:
			super.evalNative(offset, regs, ebp, nArgs);
		}
	}
	
	/**
	 * Calls the handler with the frame scope, scope, handler, event. It does nothing until 160051
	 * has set a handler.
	 */
	public void dispatchEvent(final Object event)
	{
		if(eventHandler != null)
		{
			JsArray evt = new JsArray();
			evt.set(0, scope);
			evt.set(1, scope);
			evt.set(2, eventHandler);
			evt.set(3, event);
			
			eventHandler.call(evt, 1, 1);
		}
	}
	
	/**
	 * Acts only when there are exactly two arguments and the second is a JsFunction. The Converter
	 * posts a Runnable that calls the given JsFunction with a fresh engine context. For a
	 * callback-needing ".mscp" target the converter runs at once on the stored callback, and
	 * otherwise it is registered with PackageReceiver.
	 */
	private void runShell(Object[] args, boolean needCallBack) 
	{
		if (args.length == 2 && args[1] instanceof JsFunction) 
		{
			final JsFunction callback = (JsFunction) args[1];
			// 回调在异步任务中执行结果函数
			Converter receiver = new Converter() {
				public Object convert(final Object raw) {
					
					StringUtil.post(new Runnable() {
						
						public void run() {
						
					if (raw instanceof JsFunction) {
						JsFunction target = (JsFunction) raw;
						if (target != null) {
							JsArray groups = new JsArray();
							// Inside the Runnable, this is the Runnable instance and not the
							// SystemModule.
							Object context = ScriptBridge.engine.processSrc((byte) 42, null, null, this, null);
							groups.set(0, context);
							groups.set(1, context);
							groups.set(2, target);
							target.call(groups, 1, 2);
						}
					}
					
					
						}
					});
					
					return null;
				}
			};
			
			if(needCallBack && args[0].toString().endsWith(".mscp"))
			{
				setPending(receiver, callback, (String)args[0], needCallBack);
				pendingReceiver.convert(pendingCallback);
			}
			else
				PackageReceiver.addBackListener(receiver, callback, (String) args[0], needCallBack);
		}
	}
	
	private Converter pendingReceiver;
	private JsFunction pendingCallback;
	/**
	 * Keeps only receiver and callback, which runShell reads straight after.
	 */
	private void setPending(Converter receiver, JsFunction callback2, String target,
			boolean needCallBack) {
		pendingCallback = callback2;
		pendingReceiver = receiver;
	}

	public String toString() {
		return "[object MSC]";
	}

	/**
	 * Sub-object whose createAddressBookItem returns a new Contact. Its evalNative handles only
	 * offset 160033.
	 */
	static class PimModule extends JsObject {
		
		static final JsObject prototype =
			new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("createAddressBookItem", 160033, 0)
			;

		/**
		 * Each construction adds a CalendarItem to the static prototype.
		 */
		private PimModule() {
			super(prototype);
			prototype.addVar("CalendarItem", new CalendarObject());
		}
		
		public void evalNative(int offset, JsArray regs, int ebp,
				int nArgs) {
			switch(offset) {
			case 160033: regs.set(ebp, new Contact()); break;
			}
		}
	}
}
