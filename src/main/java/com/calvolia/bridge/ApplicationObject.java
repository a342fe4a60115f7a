/*
 * Exposes application-level operations and properties to scripts by turning numeric method IDs
 * into engine commands, platform calls, certificate checks and UI settings. The static table maps
 * each script name to an ID and argument count. evalNative dispatches on that ID. Call arguments
 * are read from framePtr + 2 onward, property setters read their value at framePtr, and results
 * are written back to framePtr. Each construction registers the object and fresh shared helpers as
 * globals on the static table. Shared state includes the argument list, a certificate PIN failure
 * counter, resume and suspend handlers, and a lock-guarded set of signals that lets the script
 * thread block until a native callback delivers a result.
 */
package com.calvolia.bridge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MainApplication;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.net.UrlLoader;
import com.calvolia.plugin.ClassFactory;
import com.calvolia.callback2.RegexService;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.widget.DateTimeComponent;
import com.calvolia.widget.DialogPanel;
import com.calvolia.widget.Page;
import com.calvolia.widget.RelayoutUtil;
import com.calvolia.widget.StyledElement;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.WelcomePage;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.ComponentBuilder;

/**
 * 本类对应脚本DHS中的application对象，提供一些应用级别的方法和属性。
 *
 */
public class ApplicationObject extends UpdateService {
	/**
	 * Returned as is by application.appid and sent as the first element of every application-info
	 * query made with {appId, key}.
	 */
	public String appId = null;
	/**
	 * Backs application.arguments. appendArguments grows it at the end, and the arguments setter
	 * replaces it outright.
	 */
	private com.b.a.b.JsArray argTable = new com.b.a.b.JsArray();
	/**
	 * Monitor shared by waitForCallback and notifyCallback. Both must hold it while touching
	 * signalledCallbacks.
	 */
	protected Object lock = new Object();
	/**
	 * Identifiers that have been signalled but not yet consumed by a wait. Because it is a set,
	 * repeated signals for one identifier before a wait collapse into a single release.
	 */
	private final java.util.Set<String> signalledCallbacks = new java.util.HashSet<String>();
	/**
	 * The native view given at construction, passed to the engine commands that need a UI context.
	 */
	private Object nativeContext = null;
	
	/** application.appid, get */
	private static final int __appid     = 20033;
	/** application.appname, get */
	private static final int __appname   = 20043;
	/** application.appver, get */
	private static final int __appver	 = 20034;
	/** application.appstate, get */
	private static final int __appstate  = 20035;
	/** application.customername, get */
	private static final int __customername = 20036;
	/** application.partnerid, get */
	private static final int __partnerid    = 20037;
	/** application.partnername, get */
	private static final int __partnername  = 20038;
	/** application.defaulturl, get */
	private static final int __defaulturl   = 20039;
	/** application.defaultapn, get */
	private static final int __defaultapn   = 20040;
	/** application.resignTime, get */
	private static final int __resignTime   = 20042;

	/**
	 * 上传文件的通用对象，参见Uploader。
	 */
    private static Uploader uploader = null;

    /**
     * 下载文件的通用对象，参见Downloader。
     */
    private static Downloader downloader = null;
    
    /**
     * 样式表对象，参见StyleSheetObject。
     */
    private static StyleSheetObject styleSheet = null;

    /**
     * Constructs a new Application object.
     */
    public ApplicationObject(Object nativeView, String appId) {
        // The static initializer has already run by now, so the shared nativeTable passed to the
        // superclass is fully built.
        super(nativeTable);

    	// These globals live on the static table, so each new instance overwrites them and also
    	// replaces the static uploader, downloader and styleSheet returned by the getters.
    	nativeTable.addVar("application", this);
    	nativeTable.addVar("downloader", downloader = new Downloader());
    	nativeTable.addVar("fso", new Fso());
        nativeTable.addVar("uploader", uploader = new Uploader());
        nativeTable.addVar("styleSheet", styleSheet = new StyleSheetObject());
        this.nativeContext = nativeView;
        this.appId = appId;
    }

	/**
     * @see UpdateService#evalNative(int, com.b.a.b.JsArray, int, int)
     */
    @Override
    public void evalNative(int methodId, com.b.a.b.JsArray stack, int framePtr, int numArgs) {
        // Any ID not matched here falls through to UpdateService.evalNative. Because of that, an
        // ID added here that equals a superclass ID hides the superclass behaviour.
        switch (methodId) {
        case 20001:
        	ScriptBridge.engine.processCmd(null, (byte)23, nativeContext);
        	// Only this case sets the quit flag on the script stack in addition to issuing the
        	// engine command.
        	stack.quit = true;
        	break;
        case 20002:
        	ScriptBridge.engine.processCmd(null, (byte)24, nativeContext);
        	break;
        case 20005:
        	ScriptBridge.engine.processCmd(null, (byte)17, nativeContext);
        	break;
        case 20006:
        	stack.set(framePtr, UrlLoader.currentUrl);
        	break;
        case 20007:
        	UrlLoader.targetUrl = stack.getString(framePtr);
        	UrlLoader.load(true);
        	break;
        case 20008:
        	// The window id is the first call argument. A null result from the engine is stored as
        	// the script null value rather than a Java null.
        	Object window = ScriptBridge.engine.processSrc((byte)27, stack.getString(framePtr + 2), null, nativeContext, null);
        	stack.set(framePtr, window == null ? com.b.a.b.JsSystem.JS_NULL : window);
        	break;
        case 20009:
        	stack.set(framePtr, ScriptBridge.engine.processSrc((byte)28, null, null, nativeContext, null));
        	break;
        case 20010:
        	ScriptBridge.engine.processCmd(null, (byte)25, nativeContext);
        	break;
        case 20015:
        	// Two-element request: the first argument is resolved through FileHelper.resolvePath
        	// and the second is passed unchanged.
        	String[] request = {FileHelper.resolvePath(stack.getString(framePtr + 2)), stack.getString(framePtr + 3)};
        	ScriptBridge.engine.processCmd(null, (byte)41, request);
        	break;
        case 20016:
        	ScriptBridge.engine.processCmd(null, (byte)44, null);
        	break;
        case 20017:
        	ScriptBridge.engine.processCmd(null, (byte)45, null);
        	break;
        case 20019:
        	ScriptBridge.engine.processCmd(null, (byte)46, null);
        	break;
        case 20045:
        	ScriptBridge.engine.processCmd(null, (byte)98, nativeContext);
        	break;
        case 20063:
        	String target = stack.getString(framePtr + 2);
        	// An empty target does nothing. For example, run("") leaves the result slot untouched.
        	if (!StringUtil.isEmpty((Object)target)) {
        		// With extra arguments, both must be script arrays, and the value array is copied
        		// into arrays sized by the name count. For example, run("t", ["a","b"], ["1","2"])
        		// sends {"t", {"a","b"}, {"1","2"}}.
        		if (numArgs > 1) {
        			Object names = stack.getObject(framePtr + 3);
        			Object values = stack.getObject(framePtr + 4);
        			if (names instanceof com.b.a.b.JsArray && values instanceof com.b.a.b.JsArray) {
        				com.b.a.b.JsArray nameList = (com.b.a.b.JsArray)names;
        				com.b.a.b.JsArray valueList = (com.b.a.b.JsArray)values;
        				int size = nameList.size();
        				String[] nameArray = new String[size];
        				String[] valueArray = new String[size];
        				nameList.copyInto(nameArray);
        				valueList.copyInto(valueArray);
        				ScriptBridge.engine.processSrc((byte)88, new Object[]{target, nameArray, valueArray}, null, this, null);
        			}
        			// When extra arguments are given but are not both arrays, nothing runs; the
        			// call does not fall back to the target-only form.
        			break;
        		}
        		// Target-only form, reached when only one argument was passed.
        		ScriptBridge.engine.processSrc((byte)88, new Object[]{target}, null, this, null);
        	}
        	break;
        case __appname:
        	// Application-info getters share one engine query, which takes {appId, key} and
        	// returns a String. Only the key differs between these cases.
        	stack.set(framePtr, (String)ScriptBridge.engine.processSrc((byte)39, new String[]{appId, "appname"}, null, this, null));
            break;

        case __appid:
        	stack.set(framePtr, appId);
            break;
            
        case __appver:
        	stack.set(framePtr, (String)ScriptBridge.engine.processSrc((byte)39, new String[]{appId, "appver"}, null, this, null));
            break;
        
        case __appstate:
        	stack.set(framePtr, (String)ScriptBridge.engine.processSrc((byte)39, new String[]{appId, "appstate"}, null, this, null));
            break;
            
        case __customername:
        	stack.set(framePtr, (String)ScriptBridge.engine.processSrc((byte)39, new String[]{appId, "customername"}, null, this, null));
            break;
            
        case __partnerid:
        	stack.set(framePtr, (String)ScriptBridge.engine.processSrc((byte)39, new String[]{appId, "partnerid"}, null, this, null));
            break;
            
        case __partnername:
        	stack.set(framePtr, (String)ScriptBridge.engine.processSrc((byte)39, new String[]{appId, "partnername"}, null, this, null));
            break;
            
        case __defaulturl:
        	stack.set(framePtr, (String)ScriptBridge.engine.processSrc((byte)39, new String[]{appId, "defaulturl"}, null, this, null));
            break;
            
        case __defaultapn:
        	stack.set(framePtr, (String)ScriptBridge.engine.processSrc((byte)39, new String[]{appId, "defaultapn"}, null, this, null));
            break;
        	
        case __resignTime:
        	// resignTime always reads as null.
        	stack.set(framePtr, null);
        	break;
        	
        case WELCOMEPATH:
        	stack.set(framePtr, WelcomePage.welcomePath);
        	break;        	
        case LOADLIB:
        	// A new Library is created and loaded for each call and returned to the script;
        	// nothing here caches it.
        	Library lib = new Library();
        	String libName = stack.getString(framePtr + 2);
        	lib.load(libName);
        	stack.set(framePtr, lib);
        	break;
        case LISTPFX:
    		stack.set(framePtr, FileHelper.listPfx());
    		break;
    	case GETPFXPROPERTY:
    		String pfxPath = stack.getString(framePtr + 2);
    		String usePin = stack.getString(framePtr + 3);
    		String s_property = stack.getString(framePtr + 4);
    		// Paths not already under Config.storageRoot are prefixed with a directory returned by
    		// the engine, so "my.pfx" becomes that directory plus "my.pfx". The same rule appears
    		// in usePfx and modifyPIN.
    		if (!StringUtil.startsWith(pfxPath, Config.storageRoot)) {
				pfxPath = (String)ScriptBridge.engine.processSrc((byte)49, null, null, this, null) + pfxPath;
    		}
    		Object result = null;
    		if (!StringUtil.isEmpty((Object)s_property)) {
    			// The alias is read only when the PIN check returns 0. The lookup key is the file
    			// name without its directory and last extension, so ".../certs/user.key.pfx" gives
    			// "user.key".
    			if ("Alias".equals(s_property)) {// 获取证书别名
    				int ret = ScriptBridge.engine.processCmd(null, (byte)66, new Object[]{pfxPath, usePin});
    				if (ret == 0) {
    					String root = (String)ScriptBridge.engine.processSrc((byte)51, null, null, this, null);
    					String file = pfxPath.substring(pfxPath.lastIndexOf('/') + 1);
    					file = file.substring(0, file.lastIndexOf('.'));
    					result = FileHelper.readPfxAlias(root, file);
    				}
    			} else {
    				// The engine returns a String to signal failure, which yields null. Otherwise
    				// it returns an array whose first two elements are forwarded, together with
    				// the path and property name, to the platform's getPfxProperty.
    				result = ScriptBridge.engine.processSrc((byte)50, new Object[]{pfxPath, usePin}, null, this, null);
    				if (!(result instanceof String))
    					result = PlatformUtil2.invokeByName("getPfxProperty", 
    						new Object[]{pfxPath, (String)((Object[])result)[0], s_property, ((Object[])result)[1]});
    				else
    					result = null;
    			}
    		}
    		// Empty results are reported to the script as null.
    		stack.set(framePtr, StringUtil.isEmpty(result) ? null : result);
    		break;
    	case USEPFX:
    		String pfxPath1 = stack.getString(framePtr + 2);
    		if (!StringUtil.startsWith(pfxPath1, Config.storageRoot)) {
				pfxPath1 = (String)ScriptBridge.engine.processSrc((byte)49, null, null, this, null) + pfxPath1;
    		}
    		String that = stack.getString(framePtr + 3);
    		int _result = ScriptBridge.engine.processCmd(null, (byte)66, new Object[]{pfxPath1, that});
    		// After the sixth consecutive failure, handlePinFailure deletes the certificate and
    		// the script receives 4 instead of the engine's code.
    		if (handlePinFailure(_result, pfxPath1))
    			_result = 4;
    		// Success marks scripts as running and logs the certificate path. The code is always
    		// returned as a double.
    		if (_result == 0) {
    			ScriptBridge.scriptRunning = true;
    			Logger2.logMsc("use pfxId: " + pfxPath1 + " OK!");
    		}
			stack.set(framePtr, (double)_result);
    		break;
    	case MODIFYPIN:
    		String pfxPath2 = stack.getString(framePtr + 2);
    		String oldPin = stack.getString(framePtr + 3);
    		String newPin = stack.getString(framePtr + 4);
    		if (!StringUtil.startsWith(pfxPath2, Config.storageRoot)) {
    			pfxPath2 = (String)ScriptBridge.engine.processSrc((byte)49, null, null, this, null) + pfxPath2;
    		}
    		int res = ScriptBridge.engine.processCmd(null, (byte)65, new Object[]{pfxPath2, oldPin, newPin});
    		// Uses the same failure counting as usePfx, so a wrong old PIN here also counts toward
    		// deletion.
    		if (handlePinFailure(res, pfxPath2)) {
    			// 口令错误次数过多，证书已删除
    			stack.set(framePtr, 4.0);
    		} else {
    			stack.set(framePtr, (double)res);
    		}
    		break;
        case ARGUMENTS:
    		stack.set(framePtr, argTable);
    		break;
    	case SET__ARGUMENTS:
    		// Setters receive their value at framePtr. A value that is not a JsArray makes the
    		// cast throw.
    		Object args = stack.getObject(framePtr);
    		argTable = (com.b.a.b.JsArray)args;
    		break;
        case STARTUPLOAD_LOCATION:
        	// The upload type string is sent together with the native view.
        	String type = stack.getString(framePtr + 2);
        	ScriptBridge.engine.processCmd(null, (byte)71, new Object[] { nativeContext, type });
    		break;
        case ENDUPLOAD_LOCATION:
        	ScriptBridge.engine.processCmd(null, (byte)72, nativeContext);
    		break;
        case PLAYMULTIMEIDA:
        	String realPath = stack.getString(framePtr + 2);
        	ScriptBridge.engine.processCmd(null, (byte)77, realPath);
        	break;
        case PLAYSOUND:
        	String path = stack.getString(framePtr + 2);
        	// Paths that already start with PlatformInfo.rootDisk are used as given, and others go
        	// through FileHelper.resolvePath. playVideo follows the same rule, while
        	// playMultimedia sends its path unchanged.
        	String soundPath = !path.startsWith(PlatformInfo.rootDisk) ? FileHelper.resolvePath(path) : path;
        	ScriptBridge.engine.processCmd(null, (byte)80, soundPath);
        	break;
        case PLAYVIDEO:
        	String vpath = stack.getString(framePtr + 2);
        	String videoPath = !vpath.startsWith(PlatformInfo.rootDisk) ? FileHelper.resolvePath(vpath) : vpath;
        	ScriptBridge.engine.processCmd(null, (byte)81, videoPath);
        	break;
        case LOGOUT:
        	ScriptBridge.engine.processCmd(null, (byte)89, nativeContext);
        	break;
        case SETAPN:
        	PlatformUtil2.setApn();
        	break;
        case GETTHIRDAPPARG:
        	String key = stack.getString(framePtr + 2);
        	// An empty or missing key falls back to "param".
        	if (StringUtil.isEmpty((Object)key)) {
        		key = "param";
        	}
        	stack.set(framePtr, MscAppController.getInstance(MscAppController.getActivity()).getIntentParam(key));
        	break;
        case MESSAGEBOX:
        	// 按 head:/font:/body:/foot: 前缀设置自定义对话框样式
        	String[] strings = new String[]{stack.getString(framePtr + 2), stack.getString(framePtr + 3), stack.getString(framePtr + 4), stack.getString(framePtr + 5)};
        	// Each of the four arguments is tested against the prefixes in order, and only the
        	// first matching prefix applies. Arguments with no prefix are ignored, and the
        	// properties are saved once after all four are processed.
        	String headImagePrifix = "head" + ":";
        	String fontprifix = "font" + ":";
        	String bodyImagePrifix = "body" + ":";
        	String footImagePrifix = "foot" + ":";
        	for(int i = 0; i < strings.length; i++){
        		String property = strings[i];
        		if(StringUtil.startsWith(property, headImagePrifix)){
        			DialogPanel.readByte(property.substring(headImagePrifix.length()));
        		} else if(StringUtil.startsWith(property, fontprifix)){
        			DialogPanel.normalizeUrl(property.substring(fontprifix.length()));
        		} else if(StringUtil.startsWith(property, bodyImagePrifix)){
        			DialogPanel.applyBodyProps(property.substring(bodyImagePrifix.length()));
        		} else if(StringUtil.startsWith(property, footImagePrifix)){
        			DialogPanel.applyFootProps(property.substring(footImagePrifix.length()));
        		} 
        	}
        	DialogPanel.saveProperties();
        	break;
        	
        case COMPRESS_VIDEO:
        	// compressVideo always returns null.
        	stack.set(framePtr, null);
        	break;
        case SB_FIREWALL:
        	launchFirewallActivity();
		    break;
		case GET__DIRECTION:
			Object oresult = ScriptBridge.engine.processSrc((byte)39, new String[]{appId, "direction"}, null, this, null);
			stack.set(framePtr, (String)oresult);
			break;
		case GET__WORDBREAK:
			// When no current app exists, the result slot is left as it was.
			if (AppManager.currentApp != null)
				stack.set(framePtr, AppManager.currentApp.getAppName());
			break;
		case SET__WORDBREAK:
			// Renames the current app, then relays out the current frame so the new name is shown,
			// but only when that frame is a Page.
			String name = stack.getString(framePtr);
			if (AppManager.currentApp != null)
				AppManager.currentApp.setAppName(name);
			if (UiManager.getCurrentFrame() instanceof com.calvolia.widget.Page) {
				com.calvolia.widget.Page form = (com.calvolia.widget.Page)UiManager.getCurrentFrame();
				RelayoutUtil.relayoutForm(form);
			}
			break;
		case RESTART:
			ScriptBridge.engine.processCmd(null, (byte)104, null);
			break;
		case SELECTPAGE:
			// The page id is read at framePtr, not framePtr + 2. The second command receives
			// whatever UiManager reports as the current frame after the page selection.
			String pageId = stack.getString(framePtr);
			ScriptBridge.engine.processSrc((byte)87, new String[]{appId, pageId}, null, this, null);
			ScriptBridge.engine.processCmd(null, (byte)29, UiManager.getCurrentFrame());
			break;
		case COMPRESS:
		case IMAGETRANSFORM:
			// compress and imageTransform share this code. The last three arguments are parsed as
			// integers, defaulting to -1 when unparseable.
			String srcPath = stack.getString(framePtr + 2);
			String dstPath = stack.getString(framePtr + 3);
			
			String rotay = stack.getString(framePtr + 4);
			String percentStr = stack.getString(framePtr + 5);
			String qualityStr = stack.getString(framePtr + 6);
			int rotate = StringUtil.parseInt(rotay, -1);
			int percent = StringUtil.parseInt(percentStr, -1);
			int quality = StringUtil.parseInt(qualityStr, -1);
			
			int re = -1;
			
			// Compression runs only when the first numeric value is above 1, has no dot and is
			// numeric, the quality string has no dot, and both the first two values are at most
			// 2048. For example, "800","50","80" calls compressImageFile with 800, 50, 80, while
			// "1.5" or "4096" returns -1.
			if ((rotate > 1) && !rotay.contains(".")  && StringUtil.isNumber(rotay) && !qualityStr.contains(".")) {
				if ((rotate <= 2048) && (percent <= 2048)) {
					re = GraphicsUtil.compressImageFile(srcPath, dstPath, rotate, percent, quality);
				}
			}
			stack.set(framePtr, re);
			break;
		case LOADINGHREF_SET:
			String loadingHref = stack.getString(framePtr);
			// Only non-empty values ending in ".xml" are stored, under loadingHrefKey + "_" + the
			// current app id. Any other value is ignored without error.
			if (!StringUtil.isEmpty((Object)loadingHref) && loadingHref.endsWith(".xml")) {
				AppManager.getInstance();
				PlatformUtil2.putPreferenceString(MainApplication.loadingHrefKey + "_" + AppManager.currentApp.appId, loadingHref);
			}
			break;
		case SANGFORLOGIN:
			// The login runs only when more than one argument is given, an app is current and its
			// login flag is enabled; otherwise the result slot is left untouched.
			if (numArgs <= 1 || AppManager.currentApp == null || !AppManager.currentApp.isSangforEnabled())
				break;
			String uname = stack.getString(framePtr + 2);
			String pwd = stack.getString(framePtr + 3);
			// The SDK is created by class name. When it cannot be created, the call returns
			// without waiting.
			RegexService sdk = (RegexService)ClassFactory.createInstance("com.sangfor.vpn.SangSDKManager");
			if (sdk != null) {
				sdk.init(PlatformUtil2.activityContext);
				sdk.handle(String.valueOf(2), new Object[]{Integer.valueOf(1), uname, pwd});
				// The callback writes an Integer result into this call's result slot and then
				// signals the waiting thread. Because the signal is recorded in a set, a callback
				// that fires before waitForCallback starts still releases it.
				PlatformUtil2.registerCallback("sangfor_login_unlock", new Converter(){
					@Override
					public Object convert(Object args) {
						if (args instanceof Integer)
							stack.set(framePtr, ((Integer)args).intValue());
						// Notifies the waiting thread once the result slot is filled.
						ApplicationObject.this.notifyCallback("ID_SANGFORLOGIN");
						return false;
					}
				});
				// Blocks the script thread with no timeout until the login callback signals
				// "ID_SANGFORLOGIN".
				waitForCallback("ID_SANGFORLOGIN");
			}
			
			break;
		case GETRESUMEHANDLER:
			stack.set(framePtr, resumeHandler);
			break;
		case SETRESUMEHANDLER:
			// Stored handlers are later run by callResumeHandler and callSuspendHandler. A value
			// that is not a JsFunction makes the cast throw.
			resumeHandler = (com.b.a.b.JsFunction)stack.getValue(framePtr);
			break;
		case GETSUSPENDHANDLER:
			stack.set(framePtr, suspendHandler);
			break;
		case SETSUSPENDHANDLER:
			suspendHandler = (com.b.a.b.JsFunction)stack.getValue(framePtr);
			break;
		case GETFONTFAMILY:
			stack.set(framePtr, Config.mscFont);
			break;
		case SETFONTFAMILY:
			String _fontName = stack.getString(framePtr);
			// Only names listed in AppManager.fontFiles are accepted. The font file location comes
			// from LanguageManager.languageNameCache.
			if (!StringUtil.isEmpty((Object)_fontName) && AppManager.fontFiles != null
					&& AppManager.fontFiles.contains(_fontName)) {
				String _url = LanguageManager.languageNameCache.get(_fontName);
				Typeface typeface = null;
				// Each font is loaded at most once. A null load result is cached too, so a failed
				// font is not retried on later calls.
				if (!GraphicsUtil.typefaceCache.containsKey(_fontName)) {
					typeface = GraphicsUtil.loadTypefaceFile(_url);
					GraphicsUtil.typefaceCache.put(_fontName, typeface);
				} else {
					typeface = GraphicsUtil.typefaceCache.get(_fontName);
				}
				// The default typeface is applied even when null, but the font name and
				// StyledElement.defaultFont change only for a loaded typeface.
				GraphicsUtil.setDefaultTypeface(typeface);
				if (typeface != null) {
					Config.mscFont = _fontName;
					StyledElement.defaultFont = typeface;
				}
				// Repaints the text and OK and Cancel buttons of both message boxes with the new
				// default font, checking each part for null.
				MessageBox messageBox = UiManager.getInstance().messageBox;
				if (messageBox != null && messageBox.messageText != null) {
					GraphicsUtil.setPaintTypeface((Typeface) StyledElement.defaultFont, messageBox.messageText.nativeView);
				}
				if (messageBox != null && messageBox.dialog != null) {
					if (messageBox.dialog.okButton != null)
						GraphicsUtil.setPaintTypeface((Typeface) StyledElement.defaultFont, messageBox.dialog.okButton.renderContext);
					if (messageBox.dialog.cancelButton != null)
						GraphicsUtil.setPaintTypeface((Typeface) StyledElement.defaultFont, messageBox.dialog.cancelButton.renderContext);
				}
				MessageBox inputMessageBox = UiManager.getInstance().messageDialog;
				if (inputMessageBox != null && inputMessageBox.messageText != null) {
					GraphicsUtil.setPaintTypeface((Typeface) StyledElement.defaultFont, inputMessageBox.messageText.nativeView);
				}
				if (inputMessageBox != null && inputMessageBox.dialog != null) {
					if (inputMessageBox.dialog.okButton != null)
						GraphicsUtil.setPaintTypeface((Typeface) StyledElement.defaultFont, inputMessageBox.dialog.okButton.renderContext);
					if (inputMessageBox.dialog.cancelButton != null)
						GraphicsUtil.setPaintTypeface((Typeface) StyledElement.defaultFont, inputMessageBox.dialog.cancelButton.renderContext);
				}
				AppManager.getInstance();
				// The choice is saved per app, for example "FONT_a1" for app id "a1". It is saved
				// even when the typeface failed to load.
				String _key_font = "FONT" + "_" + AppManager.currentApp.appId;
				PlatformUtil2.putPreferenceString(_key_font, _fontName);
			}
			break;
		case GET__DATEFORMAT:
			stack.set(framePtr, DateTimeComponent.dateFormat);
			break;
		case SET__DATEFORMAT:
			String format = stack.getString(framePtr);
			// Only formats accepted by ComponentBuilder.isValidAnchor are applied. They are saved
			// under "DATE_FORMAT_" + the current app id.
			if (ComponentBuilder.isValidAnchor(format)) {
				DateTimeComponent.dateFormat = format;
				AppManager.getInstance();
				String _key = "DATE_FORMAT_" + AppManager.currentApp.appId;
				PlatformUtil2.putPreferenceString(_key, format);
			}
			break;
		// Both IDs are accepted and do nothing. 20071 is registered as trailclear.
		case 20071:
		case 20041:
			break;
		case 20072:
			// The file path is read at framePtr.
			String _filePath = stack.getString(framePtr);
			ScriptBridge.engine.processCmd(null, (byte)108, _filePath);
			break;

        default:
            super.evalNative(methodId, stack, framePtr, numArgs);
            break;
        }
    }

    /**
     * 启动防火墙配置界面，并传入界面所需的文字。
     */
    private void launchFirewallActivity(){
	// Starts an activity by explicit class name inside this app's package, passing localized texts
	// as extras. Any Throwable, such as a missing activity, is printed and not passed on.
	try {
	    Context ctx = PlatformUtil2.activityContext;
	    Intent it = new Intent();
	    it.setClassName(ctx.getPackageName(), "com.jingzhaokeji.firewall.activity.MainActivity");

	    it.putExtra("wait", LanguageManager.waitFirewallText);
	    it.putExtra("readingapp", LanguageManager.readingAppText);
	    it.putExtra("running", LanguageManager.runningFirewallText);
	    it.putExtra("applyrules", LanguageManager.applyRulesText);
	    it.putExtra("applyrulessuccess", LanguageManager.applyRulesSuccessText);
	    it.putExtra("deleterules", LanguageManager.deleteRulesText);
	    it.putExtra("deleterulesuccess", LanguageManager.deleteRulesSuccessText);

	    it.putExtra("toast_bin_installed", LanguageManager.toastInstalledText);
	    it.putExtra("systemerror", LanguageManager.systemErrorFirewallText);
	    it.putExtra("error", LanguageManager.errorFirewallText);
	    it.putExtra("needroot", LanguageManager.needRootText);
	    it.putExtra("configfileerror", LanguageManager.configErrorText);

	    it.putExtra("firewall", LanguageManager.firewallTitle);
	    it.putExtra("trafficranking", LanguageManager.trafficTopTitle);
	    it.putExtra("maintips", LanguageManager.trafficDetailTitle);

	    ctx.startActivity(it);
	} catch (Throwable e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * 将参数依次追加到application.arguments列表末尾。
     * @param list 要追加的参数列表
     */
    protected void appendArguments(String[] list) {
    	// Each item goes to the current size index, so items keep their order after existing
    	// arguments. An empty list leaves the table unchanged.
    	for (int i = 0; i < list.length; i++) {
    		int index = argTable.size();
    		argTable.set(index, list[i]);
    	}
    }
    
    /**
     * 证书密码错误次数。
     */
    public int pinFailureCount = 0;
    /**
     * 处理证书错误，统计证书密码错误次数
     * @param returnCode 证书操作的返回值
     * @param keyFile 本地证书路径
     * @return 证书因错误次数过多而被删除时返回true
     */
    private boolean handlePinFailure(int returnCode, String keyFile) {
    	// A single counter is shared by all certificates, so any successful operation resets it.
    	// Failures count only while consecutive.
    	if (returnCode != 0) {
    		// 连续错误达到6次时删除证书
    		pinFailureCount ++;
    		// For example, five failures followed by a success reset the count to 0, while six
    		// consecutive failures delete the file, remove its record, reset the count and return
    		// true.
    		if (pinFailureCount == 6) {
    			try {
    				FileUtil.delete((Object)keyFile);
    				String root = (String)ScriptBridge.engine.processSrc((byte)51, null, null, this, null);
					String file = keyFile.substring(keyFile.lastIndexOf('/') + 1);
					// The record key strips the directory and everything from the first dot, so
					// "user.key.pfx" gives "user". Without a dot, the whole name is used.
					file = file.substring(0, file.indexOf('.') == -1 ? file.length() : file.indexOf('.'));
					FileHelper.deletePfxFile(root, file);
	    			pinFailureCount = 0;
	    			return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	} else {
    		this.pinFailureCount = 0;
    	}
    	return false;
    }
    
    /**
     * Clears the failure count without performing any certificate operation.
     */
    protected void resetPinFailures() {
    	this.pinFailureCount = 0;
    }

	/**
	 * Method IDs dispatched in evalNative. Each must be distinct within the switch, and the
	 * registered ones must match the IDs given to addNative.
	 */
	private static final int LOGOUT = 20031;
	
	protected static final int PLAYSOUND = 20029;
	
	protected static final int PLAYVIDEO = 20030;
	
	private static final int LOADLIB = 20032;

	private static final int MESSAGEBOX = 20058;
	
	private static final int LISTPFX = 20020; 
	
	private static final int GETPFXPROPERTY = 20021; 

	private static final int USEPFX = 20022; 

	private static final int STARTUPLOAD_LOCATION = 20026;
	
	private static final int ENDUPLOAD_LOCATION = 20027;
	
	private static final int PLAYMULTIMEIDA = 20028;
	
	private static final int ARGUMENTS = 20024;
    
	private static final int MODIFYPIN = 20023;
	
	private static final int SET__ARGUMENTS = 20025;

	private static final int SETAPN     = 20055;
	
	private static final int GETTHIRDAPPARG = 20056;

	private static final int WELCOMEPATH = 20061;

	protected static final int COMPRESS_VIDEO = 20046;
	
	private static final int SB_FIREWALL = 20047;
	
	private static final int GET__DIRECTION = 20048;
	private static final int GET__WORDBREAK = 20053;
	private static final int SET__WORDBREAK = 20054;
	
	protected static final int RESTART = 20052;
	protected static final int SELECTPAGE  = 20049;
	/**对image进行压缩*/
	protected static final int COMPRESS    = 20050;

	private static final int IMAGETRANSFORM = 20051;
	
	private static final int LOADINGHREF_SET = 20062;
	private static final int SANGFORLOGIN     = 20066;
	
	private static final int GETRESUMEHANDLER = 20067;
	private static final int SETRESUMEHANDLER = 20068;
	private static final int GETSUSPENDHANDLER = 20069;
	private static final int SETSUSPENDHANDLER = 20070;
	private static final int GETFONTFAMILY = 20064;
	private static final int SETFONTFAMILY = 20065;
	
	private static final int GET__DATEFORMAT = 20059;
	private static final int SET__DATEFORMAT = 20060;
	
	/**
	 * Script-assigned handlers. Each is null until set, and the call methods do nothing while it
	 * is null.
	 */
	public com.b.a.b.JsFunction resumeHandler;
	public com.b.a.b.JsFunction suspendHandler;
	
	/** applocation对象的原型 。**/
	public static final com.b.a.b.JsObject nativeTable;

	static {
		// Each entry maps a script name to a method ID and an argument count. Entries such as
		// appid and url use -1. The table inherits from _PROTOTYPE.
		nativeTable = new com.b.a.b.JsObject(_PROTOTYPE)
        .addNative("run",         20063,      3)
        .addNative("quitapp",      20001, 0)
        .addNative("quit",         20001, 0)
        .addNative("gohome",      20002, 0)
        .addNative("relogin",    20005, 0)
        .addNative("gologin",    20010, 0)
        .addNative("logout",     LOGOUT, 0)
        .addNative("findWindowById",    20008, 1)
        .addNative("getActiveWindow",   20009, 0)
        .addNative("platformRequest",   20015, 2)
        .addNative("showMessageCenter", 20016, 0)
        .addNative("showSystemConfig",  20017, 0)
        .addNative("showUIConfig",      20019, 0)
        .addNative("url", 20006, -1)
        .addNative("listPfx", LISTPFX, 0)
		.addNative("getPfxProperty", GETPFXPROPERTY, 3) 
		.addNative("usePfx", USEPFX, 2) 
		.addNative("modifyPIN", MODIFYPIN, 3)
		.addNative("arguments", ARGUMENTS, -1)
		.addNative("startUploadLocation", STARTUPLOAD_LOCATION, 1)
		.addNative("endUploadLocation", ENDUPLOAD_LOCATION, 1)
		.addNative("playMultimedia", PLAYMULTIMEIDA, 1)
		.addNative("playSound", PLAYSOUND, 1)
		.addNative("playVideo", PLAYVIDEO, 1)
        .addNative("compress",   COMPRESS,  5)
        .addNative("imageTransform",  IMAGETRANSFORM,  5)
        .addNative("loadLib",    LOADLIB, 1)
        .addNative("appid",      __appid, -1)
        .addNative("appname",    __appname, -1)
        .addNative("appver",     __appver, -1)
        .addNative("appstate",   __appstate, -1)
        .addNative("customername", __customername, -1)
        .addNative("partnerid",    __partnerid, -1)
        .addNative("partnername",  __partnername, -1)
        .addNative("defaulturl",   __defaulturl, -1)
        .addNative("defaultapn",   __defaultapn, -1)
        .addNative("resignTime",   __resignTime, -1)
        .addNative("updateAllStyle", 20045, 0)
        .addNative("compressVideo",  COMPRESS_VIDEO, 2)
        .addNative("showFirewallConfig",  SB_FIREWALL, 0)
        .addNative("direction",  GET__DIRECTION, -1)
        .addNative("restart", RESTART, -1)
        .addNative("wordbreak", GET__WORDBREAK, -1)
        .addNative("setAPN", SETAPN, 0)
        .addNative("getThirdAppArgument", GETTHIRDAPPARG, 1)
        .addNative("setCustomDialog", MESSAGEBOX, 0)
        .addNative("dtformat", GET__DATEFORMAT, -1)
        .addNative("loadinghref", WELCOMEPATH, -1)
        .addNative("font_family", GETFONTFAMILY, -1)
        .addNative("sangforLogin", SANGFORLOGIN, 2)
        .addNative("onresume", GETRESUMEHANDLER, -1)
        .addNative("onsuspend", GETSUSPENDHANDLER, -1)
        .addNative("trailclear", 20071, -1); // 未实现接口
	}

	/**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return "[object Application]";
    }
    
    /**
     * 获取应用程序共享的Uploader对象，整个应用程序共享一个Uploader对象。
     * @return
     */
    public static Uploader getUploader() {
    	// Returns the uploader created by the most recent construction, or null if no instance has
    	// been built yet.
    	return uploader;
    }
    
    /**
     * 获取应用程序共享的Downloader对象，整个应用程序共享一个Downloader对象。
     * @return
     */
    public static Downloader getDownloader() {
    	// Returns the downloader created by the most recent construction, or null before any.
    	return downloader;
    }
    
    /**
     * Waits with no timeout until the identifier has been signalled; a signal sent before the
     * wait starts is kept and consumed here.
     */
    private void waitForCallback(String identifier) {
    	synchronized(lock) {
    		try {
    			Logger2.logMsc("dhs application lock :" + identifier);
				// Looping on remove handles spurious wakeups and signals meant for other
				// identifiers, and consumes exactly one signal for this identifier. An interrupt
				// ends the wait early without consuming it.
				while (!signalledCallbacks.remove(identifier)) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }
    
    public void notifyCallback(String identifier) {
    	synchronized(lock) {
    		Logger2.logMsc("dhs application notify:" + identifier);
    		// Records the signal and wakes the threads waiting on lock.
    		signalledCallbacks.add(identifier);
    		// notifyAll is needed because waiters for different identifiers share one lock; each
    		// wakes, checks its own identifier and waits again if absent.
    		lock.notifyAll();
    	}
    }

	public void callSuspendHandler() {
		// Builds a new stack with the engine-provided object in slots 0 and 1 and the handler in
		// slot 2, then calls the handler with frame 1 and no arguments.
		if(suspendHandler != null){
			com.b.a.b.JsArray stack = new com.b.a.b.JsArray();
			Object obj = ScriptBridge.engine.processSrc((byte)42, null, null, this, null);
			stack.set(0, obj);
			stack.set(1, obj);
			stack.set(2, suspendHandler);
			suspendHandler.call(stack, 1, 0);
		}
	}

	public void notifyWindowShow() {
		// Dispatches code 34 to the current frame's view. Nothing happens when there is no current
		// frame.
		if(UiManager.getCurrentFrame() != null)
			ScriptBridge.dispatchCall(UiManager.getCurrentFrame().nativeView, this, 34, null);
	}
	
	public void callResumeHandler() {
		// Same stack layout and call as callSuspendHandler, but using the resume handler.
		if(resumeHandler != null){
			com.b.a.b.JsArray stack = new com.b.a.b.JsArray();
			Object obj = ScriptBridge.engine.processSrc((byte)42, null, null, this, null);
			stack.set(0, obj);
			stack.set(1, obj);
			stack.set(2, resumeHandler);
			resumeHandler.call(stack, 1, 0);
		}
	}

	public void notifyWindowHide() {
		// Dispatches code 28 to the current frame's view. Nothing happens when there is no current
		// frame.
		if(UiManager.getCurrentFrame() != null)
			ScriptBridge.dispatchCall(UiManager.getCurrentFrame().nativeView, this, 28, null);
	}
    
}
