/*
 * Acts as the hub that the UI, app, network, upload and download layers call back into.
 * processHref routes strings, XML server messages and Action or HttpRequest objects; handleUrl
 * branches on the URL scheme; processCmd runs numbered commands; and processSrc answers numbered
 * queries. init must run first, because it builds the static UiManager, AppManager, NetManager,
 * UploadManager and DownloadManager that nearly every method reads, and destroy releases and nulls
 * them again. Answers fetched for a request come back through processResponse, which opens a
 * frame, a typed view or a server message depending on the form type. Login, back navigation, the
 * settings pages, image loading and update downloads are built here on top of those managers.
 */
package com.calvolia.app2;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.calvolia.adapter.CalendarEvents;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.PdrViewLayout;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.bridge.DownloadTask;
import com.calvolia.bridge.Notifier;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.bridge.XMLHttpRequest;
import com.calvolia.callback.Converter;
import com.calvolia.callback.NetStateListener;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadManager;
import com.calvolia.engine.HexCodec;
import com.calvolia.engine.ResourceCache;
import com.calvolia.engine.StreamHasher;
import com.calvolia.engine.StreamUtils;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.update.UpdateRequests;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.net.NetManager;
import com.calvolia.request.SimpleRequest;
import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.security.RsaCipher;
import com.calvolia.plugin.ClassFactory;
import com.calvolia.callback2.RegexService;
import com.calvolia.settings.AppSettings;
import com.calvolia.settings.LanguageSkinPage;
import com.calvolia.settings.ServerSettingsPage;
import com.calvolia.upload.UploadManager;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.BasicBox;
import com.calvolia.widget.CachedImage;
import com.calvolia.widget.CachedImageFactory;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.Container;
import com.calvolia.widget.ErrorHandler;
import com.calvolia.widget.Frame;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.ImageUtil;
import com.calvolia.widget.InfoCenterPage;
import com.calvolia.widget.InfoItem;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.TitleBar;
import com.calvolia.widget.ListCell;
import com.calvolia.widget.LoginPanel;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.Page;
import com.calvolia.widget.PagedScrollContainer;
import com.calvolia.widget.PdrComponent;
import com.calvolia.widget.InfoPage;
import com.calvolia.widget.PollTask;
import com.calvolia.widget.PopupManager;
import com.calvolia.widget.RelayoutUtil;
import com.calvolia.widget.SignPage;
import com.calvolia.widget.StyledElement;
import com.calvolia.widget.TableScreen;
import com.calvolia.widget.TextInputField;
import com.calvolia.engine.TaskEngine;
import com.calvolia.widget.UiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

public class MSCCore implements CoreCallback {
	
	/**
	 * Assigned in init and set back to null in destroy. Most methods here read these fields
	 * without a null check, so they may only be called between those two points.
	 */
	static UiManager uiManager;
	static AppManager appManager;
	static NetManager netManager;
	/**
	 * Created lazily by getInstance and cleared by destroy. showServerMessage reads it directly,
	 * so getInstance must already have run before a server message is shown.
	 */
	private static MSCCore instance;
	/**
	 * Holds the UploadManager built in init. Commands 68 to 70 skip their work while it is null.
	 */
	static UploadManager pluginManager = null;
	static DownloadManager downloadManager = null;

	public static Object sharedLock = null;

	/**
	 * Both pages are built on the first call to showSystemSettings or showUiSettings and reused
	 * after that. handleBack forwards window types 4 and 5 to their checkExit.
	 */
	public ServerSettingsPage systemPage = null;
	public LanguageSkinPage uiPage = null;
	/**
	 * Created in init and used by command 42 and by queries 40 and 41.
	 */
	CalendarEvents calendarHelper = null;
	Object lock = new Object();

	// 单例模式
	public static synchronized MSCCore getInstance() {
		if (null == instance)
			instance = new MSCCore();
		return instance;
	}
	public static boolean hasInstance() {
		return null != instance;
	}
	
	/**
	 * Sends three commands to the download manager in a fixed order: clear every pending download,
	 * stop the update check, then start the load task for appId. The StringBuffer round trip
	 * passes an equal string. Command 93 calls this and then sends "stardown".
	 */
	public void loadApp(String appId) {
		downloadManager.handleCommand("clearAllDowling", null);
		downloadManager.handleCommand("stopCheck", null);
		StringBuffer appIdBuf = new StringBuffer(appId);
		downloadManager.handleCommand("loadapptask", appIdBuf.toString());
	}
	
	/**
	 * Stops the check and sends "switchuser". Unlike loadApp, it leaves the pending downloads in
	 * place. LoginTask.clearUserData calls this before dropping the app's download tables.
	 */
	private void switchUser(String appId) {
		downloadManager.handleCommand("stopCheck", null);
		StringBuffer appIdBuf = new StringBuffer(appId);
		downloadManager.handleCommand("switchuser", appIdBuf.toString());
	}

	/**
	 * Accepts either a SimpleRequest, whose URL, target, referrer, replace flag and callback are
	 * read, or a plain String. It then branches on the scheme prefix. Any other object, and any
	 * empty URL, returns without doing anything. The style argument only reaches the file: and
	 * open: branches.
	 */
	private void handleUrl(Object o, String style) {
		String requestString = null;
		Converter callback = null;
		String target = null;
		String referrer = null;
		boolean replace = false;
		if (o instanceof SimpleRequest) {
			SimpleRequest action = (SimpleRequest) o;
			replace = action.isReplace();
			requestString = action.getUrl();
			action.prepare();
			target = action.getTarget();
			action.getLoadingSrc();
			referrer = action.getReferrer();
			callback = action.getCallback();
		} else if(o instanceof String) {
			requestString = (String)o;
		}
		if (StringUtil.isEmpty(requestString)) {
			return;
		}
		Logger2.logMsc("requestString Url= " + requestString);
		// file: and open: both go to openLocalFile and differ only in the boolean flag, which is
		// false for file: and true for open:. The script: branch hands the whole string, prefix
		// included, to runScript.
		if (requestString.startsWith("file:")) {
			UiManager.openLocalFile(requestString, false, style);
		} else if (requestString.startsWith("open:")) {
			UiManager.openLocalFile(requestString, true, style);
		} else if (requestString.startsWith("script:")) {
			runScript(requestString, (byte) -1);
		} else if ((requestString.startsWith("http:")
				|| requestString.startsWith("https:"))
				&& !PdrViewLayout.paused) {
			// This branch is reached for http and https only while PdrViewLayout.paused is false.
			// When the layout is paused, such URLs fall through to the generic network branch at
			// the end. The referrer is copied into a final local so that the anonymous callback
			// can read it, since referrer itself is reassigned above.
			final String referrerCopy = referrer;
			PlatformUtil2.registerCallback("selfHttpWebView",
				new Converter() {
					@Override
					public Object convert(Object param) {
						if (UiManager.getCurrentFrame().windowType == 13)
							PopupManager.hideCurrentPopup();
						// a _blank target keeps the bubble open
						if (!StringUtil.isEqual("_blank", referrerCopy))
							PopupManager.hideCurrentPopup();
						PlatformUtil2.unregisterCallback("selfHttpWebView");
						return null;
					}
				});
			PlatformUtil2.openHttpWebView(requestString);
		} else if (requestString.startsWith("tel:")) {
			Logger2.logMsc("phone call start number:" + requestString);
			// A page count of 1 or 2 blocks the call and shows a verification message instead. A
			// count of 1 shows the restrict text. A count of 2 shows the lawless text, or the
			// overdue text when isVerifyOverdue is true. Any other count places the call, and a
			// Throwable from the platform is only logged.
			int state = AppManager.getCurrentPageCount();
			if(state == 2 || state == 1) {
				String text = LanguageManager.verifyLawlessText;
				if(state == 1) {
					text = LanguageManager.verifyRestrictText;
				} else if(AppManager.isVerifyOverdue()) {
					text = LanguageManager.verifyOverdueText;
				}
				uiManager.messageBox.setFirstButtonListener();
				UiManager.showMessage(uiManager.messageBox, MessageBox.title, text, null,
 					0, (byte)3, false, false, null);
			} else {
				try {
					PlatformInfo.callTelephone(requestString);
				} catch (Throwable e) {
					Logger2.logExceptionTagged("phone call exception: ", e);
				}
				Logger2.logMsc("phone call end ");
			}
		} else if (requestString.startsWith("vttel:")) {
			// The text after the prefix is passed on unchanged; for example "vttel:3" sets "3".
			PlatformUtil2.setVersionLevelValue(requestString.substring("vttel:".length()));
		} else if (requestString.startsWith("sms:")) {
			// Sent with isOpenAPK and isReplace both true. Command 21 uses the same path but with
			// isReplace false.
			sendSms(requestString, true, true);
		} else if (requestString.startsWith("res:")) {
			// The resource name is the second piece of a split on ':'; for example
			// "res:/res/img/a.png" gives "/res/img/a.png", which is appended to Config.resPath.
			// Only image extensions and .xml are handled, and any other suffix does nothing. For
			// XML, the whole res: string is used, not the split name.
			String resName = StringUtil.split(requestString, ":")[1];
			if(requestString.endsWith(".png") || requestString.endsWith(".jpg") || requestString.endsWith(".jpeg") || requestString.endsWith(".gif")) {
				ImageUtil.loadImage(Config.resPath + resName);
			} else if(requestString.endsWith(".xml")) {
				// Three bundled XML paths open built-in pages: system settings, the download
				// manager window and UI settings. Every other res: XML is loaded as a local frame.
				if(requestString.equals("res:/res/data/config/cp_system.xml")) {
					getInstance().showSystemSettings();
				} else if(requestString.equals("res:/res/data/config/downloader.xml")) {
					UiManager.openFrame((BaseWindow)downloadManager.handleCommand("getinstance", null), "_blank");
				} else if(requestString.equals("res:/res/data/config/cp_ui.xml")) {
					UiManager.getInstance().commandProcessor.processCmd(null, (byte) 102, null);
				} else {
					requestLocalFrame(requestString, requestString, referrer, replace, callback, target);
				}
			}
		} else if (requestString.startsWith("mod:")) {
			// Only "syssetting" and "srcsetting" are recognised; any other module name is ignored.
			String modName = requestString.substring("mod:".length());
			if(modName.equals("syssetting")) {
				showSystemSettings();
			} else if(modName.equals("srcsetting")) {
				showUiSettings();
			}
		} else if (requestString.startsWith("native:")) {
			// Only "MessageCenter" and "DownloadManager" are recognised; other names do nothing.
			String msg = requestString.substring("native:".length());
			if("MessageCenter".equals(msg)) {
				FrameManager.getInstance().openBlankPage();
			} else if("DownloadManager".equals(msg)) {
				UiManager.getInstance().commandProcessor.processCmd(null, (byte) 15, null);
			}
		} else if (requestString.startsWith("exe:")) {
			// The trimmed name is passed as a one-element argument array.
			String appname = requestString.substring("exe:".length());
			PlatformUtil2.launchApp(new String[]{appname.trim()});
		} else {
			// 通过网络拿地址
			if (!requestString.equals("")) {
				// deal with all the request ends with xml first
				int pos = requestString.indexOf('?');
				String requestString2;
				if (pos > 0)
					requestString2 = requestString.substring(0,pos);
				else
					requestString2 = requestString;
				// Reuses the caller's object when it is already an Action; otherwise it builds one
				// from the URL and the proxy name. Only the requestPdrFrame branches use it.
				Action pdrAction = o instanceof Action ? (Action) o
						: (Action) CommandFactory.createAction(requestString, AppSettings.proxyName);
				// The tests run in priority order: .xml files, page URLs, app packages, then
				// everything else. In both requestPdrFrame calls, that method's referrer and
				// target parameters receive the full URL and this method's referrer, respectively.
				if (requestString2.endsWith(".xml"))
					requestLocalFrame(requestString2, requestString, referrer, replace, callback, target);
				else if (UiManager.isPageUrl(requestString2)) {
					requestPdrFrame(MainApplication.appPath, requestString, requestString, referrer, replace, callback, pdrAction);
				} else if (StringUtil.isAppPackage(requestString2)) {
					try {
						// Any exception here is printed and ignored, including the case where
						// there is no current app.
						AppManager.currentApp.loadImage(requestString2, replace);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					requestPdrFrame(requestString2, requestString, requestString, referrer, replace, callback, pdrAction);
				}
			}
		}
	}

	/**
	 * Returns false for a null target, "_blank" or "_self", so that the caller keeps handling the
	 * request. Otherwise it looks the name up in the current frame. Only a BasicBox takes the URL,
	 * through loadSrc with true, and then makes this return true. processHref passes the action's
	 * referrer as the target.
	 */
	private boolean openInTargetFrame(String url, String target) {
		boolean result = false;
		if (target == null || target.equals("_blank") || target.equals("_self"))
			return result;
		Object returnFrame = UiManager.findElement((Object) UiManager.getCurrentFrame(), target);
		if (returnFrame instanceof BasicBox) {
			BasicBox pdr1 = (BasicBox)returnFrame;
			pdr1.loadSrc(url, true);
			result = true;
		}
		return result;
	}

	/**
	 * 加载本地frame
	 * 
	 * @param fileName
	 */
	public void requestLocalFrame(String fileName, String requestString2, String referrer,
			boolean replace, Converter callback, String href) {
		// Does nothing while no app is current. It loads the XML, reads its "type" attribute,
		// builds a frame with type -100, attaches the href if one was given, and hands the result
		// to processResponse with isloadApp false.
		if (AppManager.currentApp != null) {
			// Resetting lastTime makes the efficiency logs below report the milliseconds spent
			// since this point.
			UiManager.getInstance().lastTime = System.currentTimeMillis();
			Logger2.logTagged("efficiency", " ");
			Logger2.logTagged("efficiency", "MSCore requestLocalFrame  efficiencyTime " + requestString2);
			Object response = AppManager.currentApp.loadXml(fileName, false);
			String formType = XmlHelper.getAttribute(response, "type");
			BaseWindow frame = FrameManager.createFrame(response, requestString2,
					(byte) -100, callback);
			if (frame != null && null != href && href != "") {
				frame.href = href;
				frame.hrefParams = BaseWindow.parseHref(href);
			}
			Logger2.logTagged("efficiency", "MSCore requestLocalFrame  efficiencyTime "
					+ (System.currentTimeMillis() - UiManager.getInstance().lastTime));
			if (frame != null) {
				processResponse(response, frame, referrer, formType, false);
				Logger2.logTagged("efficiency", "MSCore requestLocalFrame  responseDataParser End "
						+ (System.currentTimeMillis() - UiManager.getInstance().lastTime));
			} else if (!StringUtil.isEqual(formType, "imageview")) {
				InputEventManager.setEventLocked(false);
				ErrorHandler.showError(LanguageManager.loadedFailedText);
			}
		}
	}

	/**
	 * 从local直接加载pdrFrame
	 * @param fileName
	 */
	public void requestPdrFrame(String fileName, String requestString2, String referrer, String target,
			boolean replace, Converter callback, Action action) {
		// Builds an InfoPage of type 18 but does not open it here. The content view's secondary
		// handler opens it later through processResponse with form type "pdr", and it is opened
		// only when it is a BaseWindow, under the given target. action must be non-null, because
		// its loading source, target and callback are read straight away.
		if (AppManager.currentApp != null) {
			InfoPage pdr = new InfoPage(fileName, requestString2, (byte) 18, fileName);
			pdr.targetFrame = action.getLoadingSrc();
			String hrefI = action.getTarget();
			// The action's target becomes the page's href and parsed href parameters; an empty or
			// missing target leaves both unset.
			if (null != hrefI && hrefI != "") {
				pdr.href = hrefI;
				pdr.hrefParams = BaseWindow.parseHref(hrefI);
			}
			PdrComponent pdr1 = pdr.getContentView();
			pdr1.setHandler(action.getCallback());
			pdr1.setSecondaryHandler(new Converter() {
					@Override
					public Object convert(Object param) {
						// 如果相同，说明正在打开文件，则等待打开文件操作结束
						if (UiManager.getCurrentFrame() != pdr)
							processResponse(null, pdr, target, "pdr", false);
						return null;
					}});
		}
	}

	/** 加工接收请求拿到的数据
	 * @param response 来自server
	 * @param frame 当前frame或者是null
	 * @param referrer server侧给frame设置的名字
	 * @param formType 查看server端是否想要新建frame
	 * @param isloadApp app是否首次加载过程中
	 */
	protected void processResponse(Object response, Object frame, String referrer,
			String formType, boolean isloadApp) {
		// A null form type is treated as "form". imageview and the two server-message types are
		// checked before the frame's type, so they win whatever frame is passed.
		if (formType == null)
			formType = "form";
		if (formType.equals("imageview")) {
			uiManager.showTypedView(response);
		} else if (formType.equals("servermsg")
				|| (StringUtil.isEqual(formType, "servermsgGroup"))) {// 服务消息
			handleServerMessage(response, null);
		} else if (frame instanceof HttpRequest) {
			HttpRequest request = (HttpRequest) frame;
			ReceiveListener temp = request.listener;
			if (StringUtil.isEqual(formType, "treenode")) // 结果树
			{
				if (temp != null)
					temp.processReceiveOver(response);
				else {
					UiManager.openRequestFrame(response, (byte) -1, request);
				}
			} else if (isloadApp && (temp instanceof XMLHttpRequest)) {
				XMLHttpRequest xmlhttp = (XMLHttpRequest) temp;
				xmlhttp.setResponseDocument(UiManager.readCachedObject(request));
				xmlhttp.setStatus(200);
				xmlhttp.setReadyState(4);
				request.setState((byte) 3);
				xmlhttp.netState(request.getState(), request);// done状态的httpRequest
			} else {// 请求到数据后加工
				UiManager.openRequestFrame(response, (byte) -1, request);
				uiManager.loadingDialog.hide();
			}
		} else if (frame instanceof BaseWindow)// 加工page
		{
			UiManager.openFrame((BaseWindow) frame, referrer);
		}
	}

	/**
	 * Shows msg in the shared message box with button layout 5. The listener added first hides the
	 * box and quits the platform. Command 2 calls this with its String parameter.
	 */
	private void showExitConfirm(String msg) {
		uiManager.messageBox.addClickListener(new ClickListener() {
			@Override
			public void componentClick(BaseWidget src, int x, int y, int componentId) {
				uiManager.messageBox.hide();
				PlatformInfo.quit();
			}
		});
		uiManager.messageBox.removeClickListener(new ClickListener() {
			@Override
			public void componentClick(BaseWidget src, int x, int y, int componentId) {
				PopupManager.hideCurrentPopup();
				UiManager.getInstance().messageBox.hide();
			}
		});
		UiManager.showMessage(uiManager.messageBox, MessageBox.title, msg, null,
					5, (byte)6, false, false, null);
		uiManager.messageBox.setSecondButtonListener();
	}
	
	/**
	 * Returns true only when the text of the "requestresult" child equals "0". Any exception while
	 * reading, such as a missing child, yields false.
	 */
	protected static boolean isLoginSuccess(Object document) {
		boolean result = false;
		try {
			String requestResult = XmlHelper.getText(XmlHelper.getChild(document, "requestresult"));
			Logger2.logMsc("Login result:" + requestResult);
			result = requestResult.equals("0");
		} catch (Exception e) {
		}
		
		return result;
	}

	/** 服务信息
	 * @param msg 服务消息 xml文件对象
	 * @param type 服务类型
	 */
	public void handleServerMessage(Object msg, String type) {
		if(XmlHelper.getAttributeDefault(msg, "type", "").toLowerCase().equals("servermsgGroup".toLowerCase())) {
			int length = XmlHelper.getChildCount(msg);
			StringBuffer buffer = new StringBuffer();
			// Each child whose type is exactly "servermsg" is handled recursively and its id
			// collected. For ids 7 and 9 the buffer becomes "7,9," and then "7,9" once the
			// trailing comma is removed.
			for(int i=0; i<length; i++) {
				Object servermsg = XmlHelper.getChildAt(msg, i);
				String ty = XmlHelper.getAttribute(servermsg, "type");
				if(ty != null && ty.equals("servermsg")) {
					buffer.append(XmlHelper.getAttribute(servermsg, "id")).append(",");
					handleServerMessage(servermsg, type);
				}
			}
			// drop the trailing comma
			if(buffer.length() != 0)
			    buffer.deleteCharAt(buffer.length()-1);
			// Only ALT and POL groups are acknowledged. The acknowledgement copies the type and is
			// sent as a type 3 background request with no waiting indicator and no history. It
			// carries the joined ids, and an empty group still sends an empty id list.
			if(!StringUtil.isEmpty((Object) type) && ("ALT".equals(type)||"POL".equals(type))) {
					HttpRequest cmd = CommandFactory.create(
							AppSettings.proxyName);
					if ("POL".equals(type)) {
						cmd.setRequestType("POL");
					} else {
						cmd.setRequestType("ALT");
					}
					cmd.replace = false;
					cmd.setType(3);
					cmd.addParameter("action", (Object) "pushresp");
					cmd.addParameter("id", (Object) buffer.toString());//队列名字，即messageID
					cmd.setShowWaiting(false);
					cmd.setSaveHistory(false);
					cmd.setBackground(true);
					processHref(cmd);
				} 
		} else {
			String msgtype = XmlHelper.getAttributeDefault(msg, "type", null);
			String cancel = LanguageManager.cancelDialog;
			if ("servermsg".equals(msgtype)) {// 服务消息
				// A missing priority counts as "high", so such a message is shown at once rather
				// than queued.
				String priority = XmlHelper.getAttributeDefault(msg, "priority", "high");
				String catalog = XmlHelper.getAttribute(msg, "catalog");
				int childrencount = XmlHelper.getChildCount(msg);
				String buttontype = "ok";
				String servermsg = "";
				boolean show = true;
				String icon = "information";
				String action = null;
	
				// Later "msg" children override earlier ones, so only the last one's text, icon,
				// button style and show flag are used. The "script" child supplies the action run
				// by the buttons.
				for (int i = 0; i < childrencount; i++) {
					Object xmlchild = XmlHelper.getChildAt(msg, i);
					if (XmlHelper.isElement(xmlchild)) {
						String childtype = XmlHelper.getName(xmlchild);
						if (childtype.equals("msg")) {
							try {
								show = XmlHelper.getAttributeDefault(xmlchild, "show",
										"true").equals("true");
							} catch (Exception e) {
								e.printStackTrace();
							}
							icon = XmlHelper.getAttributeDefault(xmlchild, "style", "information");
							buttontype = XmlHelper.getAttributeDefault(xmlchild, "buttonstyle",
									"ok");
							servermsg = "";
							try {
								servermsg = StringUtil.unescape(XmlHelper.getText(xmlchild));
							} catch (Exception e) {
							}
						} else if (childtype.equals("script")) {// 操作
							action = XmlHelper.getText(xmlchild);
						} else if (childtype.equals("requestresult")) {
						}
					}
				}
				uiManager.loadingDialog.hide();
				// When a registered listener consumes the text, nothing is shown and the action is
				// not run.
				if (!Notifier.getInstance().fireStringEvent(servermsg)) {
					if (show) {
						byte boxType = InfoItem.parseIconType(icon);
						byte buttonType = MessageBox.parseButtonType(buttontype);
						// A high or empty priority shows the message now. Any other priority
						// queues it in the UI manager under its catalog. With show set to false,
						// the action script runs at once in the current app's script context.
						if (priority.equals("high") || priority.equals("")){
						    showServerMessage(boxType, buttonType, servermsg, action); // 立即显示
						}
						else
							uiManager.addMessage(msg, boxType, servermsg, action, catalog); // 放在服务消息队列中
					} else {
						ScriptBridge.execute(action, AppManager.currentApp.scriptContext);
					}
				}
			}
		}
	}

	/**
	 * Vibrates according to AppSettings.alertType, then shows a new single-use MessageBox whose
	 * buttons run the action. The messageType argument is not used.
	 */
	public static void showServerMessage(byte messageType, byte buttonType,
			String message, String action) {
		instance.alert(AppSettings.alertType);
		MessageBox messageBox = new MessageBox(1);
		instance.setButtonActions(messageBox, buttonType, action, message, null);
	}
	
	/**
	 * Every listener hides the box and runs the action with an "eventCode = N;" prefix, so the
	 * script can tell which control was used. For example, button 1 with the action "onAlert()"
	 * runs "eventCode = 1;onAlert()". The codes are 1 for button 1, 2 for button 2, 3 for the
	 * added click listener, 4 for the removed one, 5 for button 3, 7 for button 4 and 6 for button
	 * 5. A null action is joined as the text "null".
	 */
	private void setButtonActions(final MessageBox messageBox, byte buttontype,
			final String action, final String message, CachedImage imageType) {
		Logger2.logMsc("MSCCore.setBtnAction:" + action);
		messageBox.setButton1Listener(new ClickListener() {
			@Override
			public void componentClick(BaseWidget source, int x, int y, int componentId) {
				messageBox.hide();
				String script = "eventCode = 1;" + action;
				ScriptBridge.execute(script, AppManager.currentApp.scriptContext);
			}
		});
		messageBox.setButton2Listener(new ClickListener() {
			@Override
			public void componentClick(BaseWidget source, int x, int y, int componentId) {
				messageBox.hide();
				String script = "eventCode = 2;" + action;
				ScriptBridge.execute(script, AppManager.currentApp.scriptContext);
			}
		});
		messageBox.addClickListener(new ClickListener() {
			@Override
			public void componentClick(BaseWidget source,int x, int y, int componentId) {
				messageBox.hide();
				String script = "eventCode = 3;" + action;
				ScriptBridge.execute(script, AppManager.currentApp.scriptContext);
			}
		});
		messageBox.removeClickListener(new ClickListener() {
			@Override
			public void componentClick(BaseWidget source,  int x, int y, int componentId) {
				messageBox.hide();
				String script = "eventCode = 4;" + action;
				ScriptBridge.execute(script, AppManager.currentApp.scriptContext);
			}
		});
		messageBox.setButton4Listener(new ClickListener() {
			@Override
			public void componentClick(BaseWidget source,  int x, int y, int componentId) {
				messageBox.hide();
				String script = "eventCode = 7;" + action;
				ScriptBridge.execute(script, AppManager.currentApp.scriptContext);
			}
		});
		messageBox.setButton5Listener(new ClickListener() {
			@Override
			public void componentClick(BaseWidget source, int x, int y, int componentId) {
				messageBox.hide();
				String script = "eventCode = 6;" + action;
				ScriptBridge.execute(script, AppManager.currentApp.scriptContext);
			}
		});
		messageBox.setButton3Listener(new ClickListener() {
			@Override
			public void componentClick(BaseWidget source,  int x, int y, int componentId) {
				messageBox.hide();
				String script = "eventCode = 5;" + action;
				ScriptBridge.execute(script, AppManager.currentApp.scriptContext);
			}
		});
		
		// Button types 0, 2, 5 and 6 show the standard title, while 3 and 4 show no title. Type 1
		// and any other value set the listeners but never show the box.
		switch(buttontype) {
		case 0:
			UiManager.showMessage(messageBox, MessageBox.title, message, null,
					0, (byte)6, false, false, null);
			break;
		case 2:
			UiManager.showMessage(messageBox, MessageBox.title, message, null,
					2, (byte)6, false, false, null);
			break;
		case 3:
			UiManager.showMessage(messageBox, null, message, null,
					3, (byte)6, false, false, null);
			break;
		case 4:
			UiManager.showMessage(messageBox, null, message, null,
					4, (byte)6, false, false, null);
			break;
		case 5:
			UiManager.showMessage(messageBox, MessageBox.title, message, null,
					5, (byte)6, false, false, null);
			break;
		case 6:
			UiManager.showMessage(messageBox, MessageBox.title, message, null,
					6, (byte)6, false, false, null);
			break;
		default:
			break;
		}
	}

	/** 对脚本代码解析
	 * @param code 脚本代码
	 * @param type 脚本类型
	 */
	protected void runScript(String code, byte type) {
		Logger2.logMsc("Msccore.parserAction:---" + code);
		if (code != null) {
			code = code.trim();
			if (!code.equals("")) {
				UiManager.getCurrentFrame().runScript(code);
			}
		}

	}

	/**
	 * Only alert types 2 and 3 vibrate, both with vibrate(1000); every other value is silent.
	 */
	private void alert(int sysIndex) {
		switch (sysIndex) {
		case 2:
			GraphicsUtil.vibrate(1000);
			break;
		case 3:
			GraphicsUtil.vibrate(1000);
			break;
		default:
			break;
		}
	}
	
	@Override
	public int processCmd(ReceiveListener requestListener, byte commandType, Object parameter) {
		switch(commandType)	{
		case 1:
			try {
				// The flag is set before handleBack so that code reacting to the navigation can
				// tell it came from the back key.
				uiManager.backPressed = true;
				handleBack();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			break;
		case 2:
			try {
				showExitConfirm((String)parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				NetManager.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:
			try {
				alert(AppSettings.alertType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The parameter is an Object[] holding the XML resource path and the Object[][] values for
		// the form.
		case 7:
			try {
				Object[] param = (Object[])parameter;
				showContactPage((String)param[0], (Object[][])param[1]);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			break;
		case 8:
			try {
				uiManager.messageBox.setFirstButtonListener();
				UiManager.showMessage(uiManager.messageBox, MessageBox.title, (String)parameter, null,
						0, (byte)3, false,false, null);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			break;
		// Cases 9 and 10 assume the request's listener is a MainReceiver. Only case 10 first
		// checks that a listener exists.
		case 9:
			try {
				((MainReceiver) ((HttpRequest)parameter).listener).deleteDownloadCacheFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 10:
			try {
				if(((HttpRequest)parameter).listener != null)
					((MainReceiver) ((HttpRequest)parameter).listener).closeDownloadCacheFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 11:
			try {
				NetManager.cancelRequest((HttpRequest)parameter, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Attaches a new MainReceiver only when the request has none, and then opens the download.
		// The parameters are the request, two strings, a "true" flag string and a decimal size
		// string; for example "2048" is parsed with Long.parseLong.
		case 12:
			try {
				Object[] params = (Object[])parameter;
				if (((HttpRequest)params[0]).listener == null)
				{
					((HttpRequest)params[0]).listener = new MainReceiver(this);
					((MainReceiver) ((HttpRequest)params[0]).listener).openDownload((String)params[1], (String)params[2],
							((String)params[3]).equals("true"), Long.parseLong((String)params[4]));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 15:
			try {
				UiManager.openFrame((BaseWindow)downloadManager.handleCommand("getinstance", null), "_blank");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// When the app has a stored login request, it is resent as a relogin with no waiting
		// indicator, and the method returns. Otherwise the network manager stops waiting for login
		// and the given request is resent with nologin set to "true".
		case 17:
			try {
				if (AppManager.currentApp.loginRequest != null) {
					AppManager.currentApp.loginRequest.relogin = true;
					// sent again, so its answer's headers reach the receiver again
					AppManager.currentApp.loginRequest.headersPending = true;
					AppManager.currentApp.loginRequest.replaceParam("relogin", "true");
					AppManager.currentApp.loginRequest.setShowWaiting(false);
					processHref(AppManager.currentApp.loginRequest);
					return -1;
				}
				netManager.setWaitLogin(false);
				if(parameter instanceof HttpRequest) {
					HttpRequest request = (HttpRequest)parameter;
					request.addParameter("nologin", (Object) "true");
					netManager.RequestNetCmd(request, request.getReferrer());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 18:
			try {
				((LoginPanel)parameter).setCredentials(AppSettings.username, AppSettings.password,
						AppSettings.withToken, AppSettings.keepLogin);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Counts calls in MainApplication.gcCounter. When the count exceeds 20, that is on the
		// 21st call after a reset, it resets the counter to 0 and asks the platform to collect
		// garbage.
		case 19:
			try {
				MainApplication.gcCounter++;
				if(MainApplication.gcCounter > 20) {
					MainApplication.gcCounter = 0;
					PlatformUtil2.runGc();
					if(AppManager.getCurrentPageCount() == 2) {
						uiManager.messageBox.setFirstButtonListener();
						String text = LanguageManager.verifyLawlessText;
						if(AppManager.isVerifyOverdue()) {
							text = LanguageManager.verifyOverdueText;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Installs on a separate thread. The parameters are the app name, a declareOld flag and an
		// optional quiet flag, which defaults to false when only two strings are given. An
		// exception inside run is not caught by the surrounding try, which covers only the thread
		// start.
		case 20:
			try {
				new Thread() {
					@Override
					public void run() {
						String[] parameters = (String[])parameter;
						String appName = parameters[0];
						boolean declareOld = PlatformUtil2.parseBool(parameters[1], false);
						boolean quiet = parameters.length > 2 ? PlatformUtil2.parseBool(parameters[2], false) : false;
						String appLocalName = StringUtil.buildAppPath(AppManager.currentApp.appId, appName);
						appManager.installMscpObject(appLocalName,
								AppManager.currentApp.appId, declareOld, true, true, false, quiet);
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// params[0] is the prompt and params[1] the sms: URL. Button 1 sends it with isReplace
		// false.
		case 21:
			try {
				final String[] params = (String[])parameter;
				uiManager.messageBox.setSecondButtonListener();
				uiManager.messageBox.setButton1Listener(new ClickListener() {
					@Override
					public void componentClick(BaseWidget source, int x,
							int y, int componentId) {
						uiManager.messageBox.hide();
						sendSms(params[1], true, false);
					}
				});
				UiManager.showMessage(uiManager.messageBox, MessageBox.title, params[0], null,
						2, (byte)6, false, false, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Disposes the frame on top of the system page stack and then either goes back or quits
		// through exitApp.
		case 23:
			try {
				BaseWindow topFrame = AppManager.getPageStack().peek();
				topFrame.dispose();
				exitApp();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 24:
			try {
				((AppInstance) parameter).open("_blank", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// An entry URL that neither starts with '?' nor with "http" reopens the app after clearing
		// its pages; for example "main.xml" reopens. A query or http entry such as "?action=x"
		// only sets pendingEntry. A null or empty entry URL does nothing.
		case 25:
			try {
				AppInstance app = (AppInstance) parameter;
				if (app.entryUrl != null && !"".equals(app.entryUrl)) {
					if (!app.entryUrl.startsWith("?") && !app.entryUrl.startsWith("http")) {
						app.clearPages();
						app.reopen("_blank", false);
						return -1;
					}
					app.pendingEntry = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 29:
			try {
				if (parameter instanceof Page) {
					RelayoutUtil.relayoutForm((Page) parameter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 30:
			try {
				AppManager.startApp((String) parameter, null, true, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 31:
			try {
				sendSmsRequest(parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The SMS handler class is created by name and gets "2" as its operation. When the class
		// cannot be created, the command is skipped; sendSmsRequest uses the same handler with
		// "5".
		case 32:
			try {
				RegexService service = (RegexService) ClassFactory
						.createInstance("com.calvolia.adapter.sms.DHSMSHandle");
				if (service != null) {
					service.setCore(this);
					service.handle(String.valueOf(2), parameter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 33:
			try {
				UiManager.closeFrame((BaseWindow) parameter, false, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 34:
			try {
				UpdateRequests.sendUpdate((String) parameter, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Accepts either a String[] holding the href and an optional boolean string, or a plain
		// String, which is sent with the flag false.
		case 35:
			try {
				if (parameter instanceof String[]) {
					String[] params = (String[]) parameter;
					boolean flag = params.length > 1 ? PlatformUtil2.parseBool(params[1], false) : false;
					UpdateRequests.sendHref(params[0], this, flag);
					return -1;
				}
				UpdateRequests.sendHref((String) parameter, this, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 36:
			try {
				// The scroll is deferred through PlatformUtil2.post. params[0] may be a Page,
				// whose content is scrolled, or a PagedScrollContainer, and any other type is
				// skipped. params[1] and params[2] are the two Integer coordinates.
				PlatformUtil2.post(new Converter() {
					@Override
					public Object convert(Object param) {
						Object[] params = (Object[]) parameter;
						PagedScrollContainer container;
						if (params[0] instanceof Page) {
							container = ((Page) params[0]).content;
						} else if (params[0] instanceof PagedScrollContainer) {
							container = (PagedScrollContainer) params[0];
						} else {
							container = null;
						}
						if (container != null) {
							container.scrollTo(((Integer) params[1]).intValue(), ((Integer) params[2]).intValue());
						}
						return null;
					}
				}, (Object) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 37:
			try {
				AppManager.addLoginParams((HttpRequest) parameter, AppSettings.username, AppSettings.password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 39:
			try {
				downloadManager.handleCommand("showNewDownedTask", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Cases 40 and 94 differ only in the isCatalog flag, which is true for 94. The parameter
		// must be exactly two elements: a String[] holding the app name and a "true" sync flag,
		// and user data, which is attached to the returned request.
		case 40:
		case 94:
			try {
				Object[] params = (Object[]) parameter;
				if (params != null && params.length == 2) {
					String[] uris = (String[]) params[0];
					String appName = uris[0];
					Object result;
					if (commandType == 40)
						result = download(appName, "download", "true".equals(uris[1]), false, false, null);
					else
						result = download(appName, "download", "true".equals(uris[1]), false, true, null);
					if (result != null && (result instanceof HttpRequest)) {
						((HttpRequest) result).userData = params[1];
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// A null URL is opened as "". When the first attempt throws anything, the URL is opened
		// once more with a null second argument.
		case 41:
			try {
				if (parameter instanceof String[]) {
					String[] params = (String[]) parameter;
					String url = params[0] == null ? "" : params[0];
					try { // 捕获调用浏览器异常
						PlatformUtil2.openUrl(url, params[1]);
					} catch (Throwable e) {
						e.printStackTrace();
						Logger2.logExceptionTagged("browser call exception: ", e);
						Logger2.logExceptionTagged("try again: ", e);
						PlatformUtil2.openUrl(url, null);
					}
					Logger2.logMsc("browser call end ");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The parameter is an Object[] holding the event data, an operation id and the name of the
		// error callback.
		case 42:
			try {
				Object[] params = (Object[])parameter;
				Object requestObj = params[0];
				String opId = (String) params[1];
				String errorback = (String) params[2];
				calendarHelper.createEvent(requestObj, opId, errorback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 43:
			try {
				CalendarEvents.deleteEvent((String)parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 44:
			try {
				FrameManager.getInstance().openBlankPage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 45:
			try {
				showSystemSettings();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 46:
			try {
				showUiSettings();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 47:
			try {
				destroyApps((String)parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 48:
			try {
				Object[] params = (Object[])parameter;
				handleSms((String)params[0], (byte[])params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Refuses to delete the app that is currently open and returns the result of deleteApp for
		// any other id. A refused id falls through to -1.
		case 49:
			try {
				String cmd = (String)parameter;
				// 当前打开的应用不能卸载
				if (!cmd.equals(AppManager.currentApp.appId)) {
					return appManager.deleteApp((String)parameter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 50:
			try {
				if (parameter instanceof Page) {
					UiManager.clearFrame((Page)parameter, (BaseWidget) null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 52:
			try {
				if (((HttpRequest)parameter).listener != null) {
					((MainReceiver) ((HttpRequest)parameter).listener).setPaused(true);
					((MainReceiver) ((HttpRequest)parameter).listener).closeDownloadCacheFile();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The first element is the app id and the rest become its arguments. For example,
		// {"a1","x","y"} starts "a1" with {"x","y"}, while a single element starts it with null
		// arguments.
		case 57:
			try {
				if (parameter instanceof String[]) {
					String[] params = (String[]) parameter;
					String[] args;
					if (params != null && params.length > 1) {
						args = new String[params.length - 1];
						System.arraycopy(params, 1, args, 0, params.length - 1);
					} else {
						args = null;
					}
					AppManager.startApp(params[0], args, true, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Closing the current frame is turned into a refresh, so the visible page is reloaded
		// instead of removed.
		case 58:
			try {
				if (FrameManager.getCurrentFrame().equals(parameter)) {
					UiManager.refreshFrame(false, false);
					return -1;
				}
				UiManager.closeFrame((BaseWindow) parameter, false, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 60:
			try {
				((MainReceiver) ((HttpRequest)parameter).listener).closeTargetFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 63:
			try {
				Object[] params = (Object[]) parameter;
				appManager.installFile((Converter) params[0], (String) params[1], params, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 64:
			try {
				appManager.installFile(null, (String) parameter, null, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Imports a certificate from path, certPassword and password. A non-array read result
		// returns its String code parsed as an int, or 3 for any other type; for example "1"
		// returns 1. An empty SubjectName returns 3. A successful write returns 0, a failed write
		// returns 2, and any exception before the write ends in -1.
		case 65:
		{
			int result;
			String path;
			String password;
			String alias;
			byte[] data;
			String name;
			try {
				path = (String) ((Object[]) parameter)[0];
				String certPassword = (String) ((Object[]) parameter)[1];
				password = (String) ((Object[]) parameter)[2];
				Object cert = appManager.readEncryptedMscp(path, certPassword, false);
				if (!(cert instanceof Object[])) {
					return cert instanceof String ? Integer.parseInt((String) cert) : 3;
				}
				alias = (String) ((Object[]) cert)[0];
				data = (byte[]) ((Object[]) cert)[1];
				name = (String) ((Object[]) cert)[2];
				if (StringUtil.isEmpty(PlatformUtil2.invokeMethod("getPfxProperty", new Object[]{path, alias, "SubjectName", data}))) {
					return 3;
				}
				result = 2;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			try {
				appManager.writeMscp(new Object[]{data, path}, name, "", alias, password, false);
				return 0;
			} catch (Exception e) {
				return result;
			}
		}
		// Checks the same certificate without storing it. It returns the read code when the reader
		// gives a String, otherwise 0 when the SubjectName property is non-empty and 3 when it is
		// empty. Any exception gives -1.
		case 66:
			try {
				String path = (String) ((Object[]) parameter)[0];
				String certPassword = (String) ((Object[]) parameter)[1];
				Object cert = appManager.readEncryptedMscp(path, certPassword, false);
				return cert instanceof String ? Integer.parseInt((String) cert)
						: !StringUtil.isEmpty(PlatformUtil2.invokeMethod("getPfxProperty",
						new Object[]{path, (String) ((Object[]) cert)[0], "SubjectName",
						((Object[]) cert)[1]})) ? 0 : 3;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 67:
			try {
				Object[] params = (Object[]) parameter;
				return PlatformUtil2.executeRequest(params[0], (String) params[1], (String) params[2], ((Integer) params[3]).intValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 68:
			try {
				if (pluginManager != null) {
					pluginManager.startUpload(AppManager.currentApp.appId, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 69:
			try {
				if (pluginManager != null) {
					pluginManager.stopUpload(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 70:
			try {
				if (pluginManager != null) {
					pluginManager.addRequest(AppManager.currentApp.appId, parameter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// A non-numeric interval is logged by message, while any other failure, such as a bad
		// cast, is printed.
		case 71:
			try {
				try {
					Object[] params = (Object[]) parameter;
					((AppInstance) params[0]).startUploadLocation(Integer.parseInt((String) params[1]));
				} catch (NumberFormatException e) {
					Logger2.logMsc("startUploadLocation exception:" + e.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 72:
			try {
				((AppInstance) parameter).stopUploadLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// When the pending relayout throws, the current frame is laid out directly instead, but
		// only when it is a Page.
		case 73:
			try {
				RelayoutUtil.relayoutPending();
			} catch (Exception e) {
				try {
					e.printStackTrace();
					BaseWindow topFrame = UiManager.getCurrentFrame();
					if (topFrame instanceof Page) {
						RelayoutUtil.relayoutForm((Page) topFrame);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			break;
		// Needs exactly four strings, with the icon image path third. The loaded image must hold a
		// BitmapDrawable, and it is disposed once the shortcut exists.
		case 74:
			try {
				String[] params = (String[]) parameter;
				if (params != null && params.length == 4) {
					CachedImage image = CachedImageFactory.loadImage(params[2]);
					PlatformUtil2.createShortcutWithIcon(params[0], params[1], params[3], ((BitmapDrawable) image.getImage()).getBitmap());
					image.dispose();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Runs on a new thread. The URL is handled only when a current frame exists and its URL is
		// empty or differs, which stops the page already on screen from being opened again. A null
		// URL is ignored.
		case 76:
			try {
				new Thread() {
					@Override
					public void run() {
						String url = (String) parameter;
						BaseWindow currentFrame = FrameManager.getCurrentFrame();
						if (currentFrame != null
								&& (currentFrame.url == null || "".equals(currentFrame.url)
										|| !currentFrame.url.equals(url)) && url != null) {
							handleUrl((Object) url, (String) null);
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 77:
			try {
				PlatformUtil2.openVideoUrl((String) parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 78:
			try {
				String[] folders = (String[]) parameter;
				return PlatformUtil2.makeDirs(folders[0], folders[1], folders[2], folders[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// A non-String parameter returns -1 without calling the platform.
		case 79:
			try {
				return parameter instanceof String ? PlatformUtil2.uninstallApp((String) parameter) : -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 80:
			try {
				PlatformUtil2.playMusic((String) parameter, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 81:
			try {
				PlatformUtil2.openVideo((String) parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// After submitting, a type 1 request with a callback calls that callback once with null
		// and then clears it, so it cannot run a second time.
		case 82:
			try {
				if (parameter instanceof HttpRequest) {
					HttpRequest rqt = (HttpRequest) parameter;
					AppManager.currentApp.submitRequest(rqt);
					if (rqt.getCallback() != null && rqt.getType() == 1) {
						rqt.getCallback().convert(null);
						rqt.setCallback((Converter) null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Requires a current app. An HttpRequest is queued on the app; a String is wrapped in a
		// new request and sent through command 84.
		case 83:
			try {
				if (AppManager.currentApp != null) {
					if (parameter instanceof HttpRequest) {
						AppManager.currentApp.addRequest((HttpRequest) parameter);
						return -1;
					}
					if (parameter instanceof String) {
						HttpRequest request = CommandFactory.create(AppSettings.proxyName);
						request.setUrl((String) parameter);
						processCmd(null, (byte) 84, request);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Derives the cache age from the cache-control text. For example, "max-age=20" gives
		// maxAge "20", while a value without '=' makes the start index 0 and keeps the whole text.
		// "private" stores the current page URL as maxAge, and a request that is not cached is
		// marked "prefetch". The request is then sent as type 1, with a MainReceiver when it has
		// no listener.
		case 84:
			try {
				if (parameter instanceof HttpRequest) {
					HttpRequest request = (HttpRequest) parameter;
					if (request.shouldCache()) {
						if (request.cacheControl.startsWith("max-age")) {
							// 转换字符串如：max-age=20  ->  20
							int position = request.cacheControl.indexOf('=') + 1;
							request.maxAge = request.cacheControl.substring(position);
						} else if (request.cacheControl.equals("private")) {
							request.maxAge = UiManager.getCurrentFrame().pageInfo.pageUrl;
						}
					} else {
						// 无缓存标识则按预取处理
						request.cacheControl = "prefetch";
					}
					request.setType(1);
					request.listener = request.listener == null ? new MainReceiver(this) : request.listener;
					if (request.listener instanceof NetStateListener) {
						request.stateListener = (NetStateListener) request.listener;
					}
					netManager.RequestNetCmd(request, request.getReferrer());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 85:
			try {
				if (parameter instanceof HttpRequest && !StringUtil.isEmpty(parameter)) {
					netManager.removeCmd2TaskList((HttpRequest) parameter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 86:
			try {
				showMorePage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The parameter holds the window and a value that is stored as text; query 85 returns it
		// later.
		case 88:
			try {
				Object[] params = (Object[]) parameter;
				if (params[0] instanceof BaseWindow) {
					((BaseWindow) params[0]).responseState = String.valueOf(params[1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 89:
			try {
				((AppInstance) parameter).clearPages();
				NetManager.logout();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 90:
			try {
				if (parameter instanceof PagedScrollContainer) {
					((PagedScrollContainer) parameter).scrollLocked = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 91:
			try {
				NetManager.cancelRequest((HttpRequest) parameter, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// When the current app's verifier already holds a certificate, the update check runs now.
		// Otherwise it waits for the one-shot "verifyFinish" callback, which unregisters itself
		// before running it. Nothing happens while no app is current.
		case 92:
			try {
				Object[] params = (Object[]) parameter;
				String[] iparams = (String[]) params[0];
				DownloadTask task = (DownloadTask) params[1];
				if (AppManager.currentApp != null) {
					if (AppManager.currentApp.verifier.getCertificate() != null) {
						checkUpdate(task, iparams);
						return -1;
					}
					PlatformUtil2.registerCallback("verifyFinish", new Converter() {
						@Override
						public Object convert(Object param) {
							PlatformUtil2.unregisterCallback("verifyFinish");
							checkUpdate(task, iparams);
							return null;
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 93:
			try {
				loadApp(AppManager.currentApp.appId);
				downloadManager.handleCommand("stardown", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 95:
			try {
				AppManager.currentApp.resume();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Returns 0 when the current app has the named feature and -1 otherwise.
		case 96:
			try {
				if (AppManager.currentApp.checkFeature((String) parameter)) {
					return 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 97:
			try {
				AppManager.currentApp.suspend();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 98:
			try {
				AppManager.currentApp.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 99:
			try {
				if (parameter instanceof PagedScrollContainer) {
					((PagedScrollContainer) parameter).scrollLocked = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 100:
			try {
				processLogin(parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 101:
			try {
				showSystemSettings();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 102:
			try {
				showUiSettings();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 103:
			try {
				showMorePage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 104:
			try {
				if (appManager != null && AppManager.currentApp != null) {
					AppManager.startApp(AppManager.currentApp.appId, null, true, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Reloads the current frame's URL with replace set. With no current frame the URL is null.
		case 105:
			try {
				BaseWindow topFrame = UiManager.getCurrentFrame();
				String url;
				if (topFrame instanceof BaseWindow) {
					url = topFrame.url;
				} else {
					url = null;
				}
				SimpleRequest action = CommandFactory.createAction(url, AppSettings.proxyName);
				action.setUrl(url);
				action.setReplace(true);
				ScriptBridge.engine.processHref(action);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 106:
			try {
				if (parameter instanceof PagedScrollContainer) {
					((PagedScrollContainer) parameter).scrollMode = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 107:
			try {
				if (parameter instanceof PagedScrollContainer) {
					((PagedScrollContainer) parameter).scrollMode = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Only the word "cache", in any letter case, clears the web cache directory; any other
		// text is ignored.
		case 108:
			try {
				if (((String) parameter).equalsIgnoreCase("cache")) {
					FileUtil.deleteAll(Config.webCacheDir);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return -1;
	}

	@Override
	public void processHref(Object o) {
		if (!StringUtil.isEmpty(o)) {
			if (XmlHelper.isElement(o)) {
				handleServerMessage(o, null);
			} else if (o instanceof String) {
				handleUrl(o, null);
			} else if (o instanceof Action) {
				Action action = (Action) o;
				if (!openInTargetFrame(action.getUrl(), action.getReferrer())) {
					if (action instanceof SimpleRequest) {
						handleUrl(action, action.getReferrer());
					} else if (o instanceof HttpRequest) {
						HttpRequest request = (HttpRequest) o;
						// Copies the number after '='; for example "max-age=60" sets maxAge to
						// "60".
						if (!StringUtil.isEmpty((Object) request.cacheControl) && request.cacheControl.startsWith("max-age")) {
							int position = request.cacheControl.indexOf('=') + 1;
							request.maxAge = request.cacheControl.substring(position);
						}
						// The cache is consulted unless cacheMode is 1 or cache control is
						// "fresh". The cached array starts with the form type, followed by its
						// payload.
						if (request.cacheMode != 1 && !request.cacheControl.equals("fresh")) {
							// 先尝试使用缓存的响应
							Object[] cached = UiManager.readCachedResponse(request);
							if (cached != null) {
								if ("imageview".equals(cached[0])) {
									// On Android the image viewer gets four lists and a byte array
									// from slots 1 to 5; other platforms get the payload and a
									// byte stream.
									if (Config.platformName.equals("Android")) {
										PlatformUtil2.showImageViewer((ArrayList) cached[1], (ArrayList) cached[2], (ArrayList) cached[3],
												(ArrayList) cached[4], (byte[]) cached[5], true, null, true, null);
										return;
									}
									PlatformUtil2.showImage(cached[1], request, (ByteArrayOutputStream) cached[2]);
									return;
								}
								if ("servermsg".equals(cached[0])) {
									handleServerMessage(cached[1], request.getRequestType());
									return;
								}
								// A cached form or tree node goes to processResponse with
								// isloadApp true, so it is opened or delivered without another
								// network call.
								if ("form".equals(cached[0]) || "treenode".equals(cached[0])) {
									processResponse(cached[1], action, action.getReferrer(), String.valueOf(cached[0]), true);
									return;
								}
							}
						}
						// Each request needs a receiving listener and a state listener. The
						// listener doubles as the state listener when it implements
						// NetStateListener; otherwise a separate MainReceiver is created.
						if (request.listener == null) {
							request.listener = new MainReceiver(this);
						}
						if (request.stateListener == null) {
							request.stateListener = request.listener instanceof NetStateListener
									? (NetStateListener) request.listener : new MainReceiver(this);
						}
						netManager.RequestNetCmd(request, request.getReferrer());
					}
				}
			} else {
				ErrorHandler.showError("Error");
			}
		}
	}

	@Override
	public Object processSrc(byte type, Object param, String extra, Object owner, ReceiveListener listener) {
		Object fallback;
		switch (type) {
		case 5:
			if (param instanceof String) {
				return loadImage((String) param, listener);
			}
			break;
		case 6:
			if (param instanceof String) {
				return AppManager.currentApp.loadXml((String) param, false);
			}
			break;
		case 8:
			return AppManager.currentApp.getInfo();
		case 10:
			return AppManager.currentApp.getStatus();
		case 27:
			if (param instanceof String) {
				BaseWindow frame = ((AppInstance) owner).findFrame((String) param);
				return frame != null ? frame.name : null;
			}
			break;
		case 28:
		{
			BaseWindow frame = ((AppInstance) owner).getCurrentFrame();
			return frame != null ? frame.name : null;
		}
		case 30:
			if (param instanceof BaseWindow) {
				return ((BaseWindow) param).url;
			}
			break;
		case 31:
			if (param instanceof BaseWindow) {
				return ((BaseWindow) param).sourceUrl;
			}
			break;
		case 32:
			if (param instanceof String) {
				String url = (String) param;
				HttpRequest request = CommandFactory.create(AppSettings.proxyName);
				request.cacheControl = extra;
				if (request.shouldCache()) {
					if (request.cacheControl.startsWith("max-age")) {
						int position = request.cacheControl.indexOf('=') + 1;
						request.maxAge = request.cacheControl.substring(position);
					} else if (request.cacheControl.equals("private") && owner instanceof BaseWidget) {
						BaseWindow frame = ((BaseWidget) owner).getWindow();
						if (frame != null) {
							request.maxAge = frame.pageInfo.pageUrl;
						}
					}
				}
				if (url != null) {
					if (url.startsWith("http://")) {
						request.setUrl("?action=viewfileremote&url=" + url);
					} else {
						request.setUrl(url);
					}
				}
				request.listener = listener;
				if (listener instanceof NetStateListener) {
					request.stateListener = (NetStateListener) listener;
				}
				request.setShowWaiting(false);
				netManager.RequestNetCmd(request, "_blank");
				return null;
			}
			break;
		// Without a current app, queries 35, 43 and 44 fall back to the shared "anonymity"
		// locations.
		case 35:
			if (AppManager.currentApp != null) {
				return AppManager.currentApp.dataDir;
			}
			return Config.appDataDir + "anonymity/";
		case 36:
			try {
				Object[] params = (Object[]) param;
				if (params[0] != null && params[0] instanceof String) {
					String path = (String) params[0];
					if (path.startsWith("file://")) {
						path = path.substring("file://".length());
					}
					return StringUtil.isMscFile(path) ? appManager.installFile(null, path, params, true) ? "0" : "-1"
							: PlatformUtil2.openFile(params) ? "0" : "-1";
				}
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return "-1";
			}
		case 37:
			return Config.version;
		case 38:
			return AppManager.listAppIds();
		// Cases 39 and 87 return "" when the parameters are missing or reading them throws.
		case 39:
			fallback = "";
			try {
				String[] params = (String[]) param;
				return appManager.getAppProperty(params[0], params[1]);
			} catch (Exception e) {
				return fallback;
			}
		case 40:
			return calendarHelper.queryEvents(param);
		case 41:
			return calendarHelper.listEvents();
		case 42:
			return UiManager.getCurrentFrame().name;
		case 43:
			if (AppManager.currentApp == null) {
				return "anonymity";
			}
			return AppManager.currentApp.appId;
		case 44:
			if (AppManager.currentApp == null) {
				return "anonymity/";
			}
			return AppManager.currentApp.getUserDir();
		// Also stores the given credentials in AppSettings, because createLoginCommand saves them
		// as a side effect.
		case 45:
		{
			String[] params = (String[]) param;
			return createLoginCommand(params[0], params[1]);
		}
		case 46:
			return Config.userFilesDir + AppManager.currentApp.appId + "/photograhpy/";
		case 47:
			return Config.userFilesDir + AppManager.currentApp.appId + "/video/";
		case 48:
			return Config.userFilesDir + AppManager.currentApp.appId + "/audio/";
		case 49:
			return Config.appDataDir + AppManager.currentApp.appId + "/pkcs12/";
		case 50:
		{
			String path = (String) ((Object[]) param)[0];
			String password = (String) ((Object[]) param)[1];
			return appManager.readEncryptedMscp(path, password, true);
		}
		case 51:
			return AppManager.currentApp.appId + AppManager.currentApp.suffix;
		case 52:
			return PlatformUtil2.getSystemInfo();
		case 53:
			return PlatformUtil2.getInfo(param);
		case 54:
			return PlatformUtil2.getProperty(param);
		case 55:
			return PlatformUtil2.getAttribute(param);
		case 56:
			return pluginManager.getRequestsFor(AppManager.currentApp.appId);
		case 57:
			return PlatformUtil2.processFile(((Object[]) param)[0], (String) ((Object[]) param)[1],
					((Integer) ((Object[]) param)[2]).intValue());
		case 58:
			return new MainReceiver(this);
		case 59:
			return String.valueOf(PlatformUtil2.getIntValue());
		case 82:
			return AppManager.currentApp.getProperties();
		case 83:
			if (AppManager.currentApp != null) {
				if (AppManager.currentApp.cache != null) {
					if (param instanceof HttpRequest) {
						return AppManager.currentApp.cache.getCachedFile(((HttpRequest) param).getUrl(), null);
					}
					if (param instanceof String) {
						return AppManager.currentApp.cache.getCachedFile((String) param, extra);
					}
				}
			}
			break;
		case 85:
			if (param instanceof BaseWindow) {
				return ((BaseWindow) param).responseState;
			}
			break;
		// Returns the strings "true" or "false", not a Boolean.
		case 86:
			return StringUtil.isEmpty(PlatformUtil2.lookup((String) param)) ? "false" : "true";
		case 87:
			fallback = "";
			try {
				String[] params = (String[]) param;
				appManager.setDirection(params[0], params[1]);
				return null;
			} catch (Exception e) {
				return fallback;
			}
		// Launches an intent only for one element, a target alone, or for three elements, a target
		// with key and value arrays. Any other length returns null without launching.
		case 88:
		{
			Object[] params = (Object[]) param;
			if (params.length == 1) {
				PlatformUtil2.launchIntent(null, (String) params[0], null, null);
				return null;
			}
			if (params.length == 3) {
				PlatformUtil2.launchIntent(null, (String) params[0], (String[]) params[1], (String[]) params[2]);
				return null;
			}
			break;
		}
		default:
			break;
		}
		return null;
	}

	private static CachedImage loadImage(String path, Object target) {
		CachedImage image;
		if (path != null && !"".equals(path)) {
			try {
				String sdPath = Environment.getExternalStorageDirectory().getPath();
				if (path.startsWith("res:")) {
					String resName = StringUtil.split(path, ":")[1];
					image = CachedImageFactory.loadImage(Config.resPath + resName);
				} else {
					if (!path.startsWith(Config.rootPath) && !path.startsWith(sdPath)) {
						if (!path.startsWith("file://")) {
							// Replaces every ':' with '/', so "jsdata:img:a.png" becomes
							// "jsdata/img/a.png" under the current app's data directory. There is
							// no image without a current app.
							if (path.startsWith("jsdata:")) {
								String dataPath = path.replace(':', '/');
								if (AppManager.currentApp != null) {
									AppInstance app = AppManager.currentApp;
									return app.loadDataImage(AppManager.currentApp.dataDir + dataPath, true, target);
								}
								return null;
							}
							// On this brand the path is first tried as a plain file before falling
							// back to the app's images.
							if (PlatformInfo.androidBrand.equals("Huawei")) {
								Object file = FileUtil.open(path);
								if (FileUtil.exists(file)) {
									InputStream stream = FileUtil.openInputStream(file);
									image = CachedImageFactory.loadImageFromStream(stream, path);
									stream.close();
									FileUtil.close(file);
									return image;
								}
								return loadAppImage(path);
							}
							return loadAppImage(path);
						}
						Object file = FileUtil.open(path.startsWith("file://")
								? path.substring("file://".length()) : path);
						if (FileUtil.exists(file)) {
							InputStream stream = FileUtil.openInputStream(file);
							image = CachedImageFactory.loadImageFromStream(stream, path);
							stream.close();
							FileUtil.close(file);
							return image;
						}
					} else {
						// 隐藏目录下的 MSC3 文件
						Object file = FileUtil.open(path.startsWith(sdPath) && !FileUtil.exists(path)
								&& path.contains("MSC3") ? path.replace("MSC3", ".MSC3") : path);
						if (FileUtil.exists(file)) {
							InputStream stream = FileUtil.openInputStream(file);
							if (target instanceof CachedImage) {
								image = (CachedImage) target;
								image.loadStream(stream);
							} else {
								image = CachedImageFactory.loadImageFromStream(stream, path);
							}
							stream.close();
							FileUtil.close(file);
							return image;
						}
					}
					image = null;
				}
			} catch (Throwable e) {
				e.printStackTrace();
				image = null;
			}
		} else {
			image = null;
		}
		return image;
	}

	/**
	 * "apps/news/img/a.png" (prefix matched ignoring case) loads "img/a.png" from the app "news".
	 * Any other path is looked up in the current app, and there is no image when there is no app
	 * or the lookup throws an IOException.
	 */
	public static CachedImage loadAppImage(String path) {
		CachedImage image;
		try {
			String name;
			AppInstance app;
			if (StringUtil.startsWithIgnoreCase(path, "apps/")) {
				String rest = path.substring("apps/".length());
				int index = rest.indexOf('/');
				String appId = rest.substring(0, index);
				name = rest.substring(index + 1);
				app = AppManager.findApp(appId);
			} else {
				if (AppManager.currentApp != null) {
					app = AppManager.currentApp;
					name = path;
				} else {
					app = null;
					name = path;
				}
			}
			image = app != null ? app.getImage(name) : null;
		} catch (IOException e) {
			e.printStackTrace();
			image = null;
		}
		return image;
	}

	/**
	 * Builds the contact form from the bundled resource and fills its title, header, phone label
	 * and company field with localized text before laying it out and loading the values. A missing
	 * resource does nothing, and the stream is closed in every case.
	 */
	private void showContactPage(String path, Object[][] data) {
		InputStream is = null;
		try {
			is = PlatformUtil2.getResourceStream(path);
			if (is != null) {
				BaseWindow frame = FrameManager.createFrame(StringUtil.parseXml(StringUtil.readBytes(is)), path, (byte) -1, null);
				frame.pageInfo.setTitle(LanguageManager.contactTitle);
				TitleBar label = frame.buttonBar;
				if (label != null) {
					label.readByte(LanguageManager.contactHeaderText);
				}
				((Frame) ((Container) UiManager.findElement((Object) frame, "phonenumber")).children.get(0)).tag = LanguageManager.phoneNumberLabel;
				((TextInputField) UiManager.findElement((Object) frame, "comp")).setText(LanguageManager.contactCompText);
				RelayoutUtil.relayoutForm((Page) frame);
				uiManager.setValues((Object) frame, data);
				UiManager.openFrame(frame, "_blank");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(is);
		}
	}

	/**
	 * Decides what the back key does from the window type of the top system frame. Except for type
	 * 2, the parent is taken from the active page stack: the entry below the top when isPushFailed
	 * reports a failed push, otherwise the top entry. The method needs a non-empty system page
	 * stack.
	 */
	private void handleBack() {
		Stack<BaseWindow> sysFrameStack = AppManager.getPageStack();
		BaseWindow topSysFrame = sysFrameStack.peek();
		byte topWindowType = topSysFrame.windowType;
		BaseWindow parentFrame;
		Stack<BaseWindow> frameStack;

		if (topWindowType != 2) {
			frameStack = AppManager.getActivePageStack();
			if(StringUtil.isPushFailed(frameStack, sysFrameStack)) { // 父页面在加载子页面时是否压入栈失败
				parentFrame = frameStack.elementAt(frameStack.size() - 2);
			} else if (frameStack != null && !frameStack.isEmpty()) {
				parentFrame = frameStack.peek();
			} else {
				parentFrame = null;
			}
			// A type 0 parent turns any top window other than types 4, 5 and 12 into type 1, so
			// the page is closed through the confirmation rules in closeFrame. For example, a type
			// 3 page over a type 0 parent is handled as type 1.
			if (parentFrame != null && parentFrame.windowType == 0
					&& topWindowType != 4 && topWindowType != 5 && topWindowType != 12) {
				topWindowType = 1;
			}
		} else {
			parentFrame = null;
			frameStack = null;
		}

		switch (topWindowType) {
		// With pages left, the app steps back and is stopped when transitionFrame returns true.
		// With no pages left, it asks before quitting.
		case 0:
			if (frameStack != null && !frameStack.isEmpty()) {
				uiManager.loadingDialog.hide();
				AppInstance appInstance = AppManager.currentApp;
				if (UiManager.transitionFrame(sysFrameStack, topSysFrame, frameStack,
						parentFrame, true)) {
					AppManager.stopApp(appInstance);
				}
				break;
			}
			uiManager.messageBox.addClickListener(new ClickListener() {
				@Override
				public void componentClick(BaseWidget source,int x, int y, int componentId) {
					PlatformInfo.quit();
				}
			});
			uiManager.messageBox.setSecondButtonListener();
			UiManager.showMessage(uiManager.messageBox, MessageBox.title, LanguageManager.quitMscText,
					null, 2, (byte)6, false, false, null);
			break;
		case 1:
			closeFrame(sysFrameStack, topSysFrame, frameStack, parentFrame);
			break;
		// Type 2 asks before quitting and runs onQuit just before the platform quits.
		case 2:
			uiManager.messageBox.addClickListener(new ClickListener() {
				@Override
				public void componentClick(BaseWidget source,int x, int y, int componentId) {
					uiManager.messageBox.hide();
					onQuit();
					PlatformInfo.quit();
				}
			});
			uiManager.messageBox.setSecondButtonListener();
			UiManager.showMessage(uiManager.messageBox, MessageBox.title, LanguageManager.quitMscText,
					null, 2, (byte)6, false, false, null);
			break;
		case 4:
			if (systemPage != null)
				systemPage.checkExit();
			break;
		case 5:
			if (uiPage != null)
				uiPage.checkExit();
			break;
		case 10:// 签名窗口等,直接关闭
			UiManager.closeFrame(topSysFrame, false, true);
			break;
		default:
			// Any other type first cancels pending network work when the loading dialog or its
			// input dialog is showing. Because && binds before ||, the page is closed when the
			// stack holds exactly one frame or when there is no parent; otherwise the app
			// transitions back to the parent.
			if (topSysFrame instanceof TableScreen) {
				UiManager.transitionFrame(sysFrameStack, topSysFrame, frameStack, parentFrame, true);
				topSysFrame.setPageState(0);
				InputEventManager.requestUpdate();
				break;
			}
			if (uiManager.loadingDialog != null && uiManager.loadingDialog.contentView != null
					&& uiManager.loadingDialog.contentView.isEnabled()) {
				uiManager.loadingDialog.hide();
				NetManager.cancelAll();
			}
			if (uiManager.loadingDialog != null
					&& uiManager.loadingDialog.inputDialog != null
					&& uiManager.loadingDialog.inputDialog.visible) {
				uiManager.loadingDialog.hide();
				NetManager.cancelAll();
			}
			if(frameStack != null && frameStack.size() == 1 || parentFrame == null) {
				closeFrame(sysFrameStack, topSysFrame, frameStack, parentFrame);
				break;
			}
			UiManager.transitionFrame(sysFrameStack, topSysFrame, frameStack, parentFrame, true);
			break;
		}
	}

	/**
	 * Does nothing unless the top frame allows going back. Confirming moves back and stops the app
	 * once its page stack is empty, and cancelling only clears closePending.
	 */
	private void closeFrame(Stack<BaseWindow> sysFrameStack, BaseWindow topSysFrame, 
			Stack<BaseWindow> frameStack, BaseWindow parentFrame) {
		if(topSysFrame.backEnabled) {
			uiManager.messageBox.addClickListener(new ClickListener() {
				@Override
				public void componentClick(BaseWidget source, int x, int y, int componentId) {
					uiManager.messageBox.hide();
					AppInstance appInstance = AppManager.currentApp;
					if (UiManager.transitionFrame(sysFrameStack, topSysFrame, frameStack,
							parentFrame, false) && appInstance != null
							&& appInstance.getPageStack() != null && appInstance.getPageStack().size() == 0) {
						AppManager.stopApp(appInstance);//close pages in stack of the appinstance
					}
				}
			});
			uiManager.messageBox.setButton2Listener(new ClickListener() {
				@Override
				public void componentClick(BaseWidget source, int x, int y, int componentId) {
					uiManager.messageBox.hide();
					topSysFrame.closePending = false;
				}
			});
			String comfirmmsg = LanguageManager.cancelChangeText;
			boolean needComfrim = true;
			// The only frame with no parent always asks, using the quit text. A nested page asks,
			// using the cancel-changes text, only when the app's onClose is set and its mode is 0;
			// otherwise it closes at once without asking.
			if (sysFrameStack.size() == 1 && parentFrame == null) {// 退出应用
				comfirmmsg = LanguageManager.quitAppText;
				needComfrim = false;
			}
			boolean onClose = AppManager.currentApp.onClose;
			if (!needComfrim || onClose && AppManager.currentApp.mode == 0) {
				UiManager.showMessage(uiManager.messageBox, MessageBox.title, comfirmmsg,
						null, 2, (byte)6, false, false, null);
			} else {
				uiManager.messageBox.hide();
				AppInstance appInstance = AppManager.currentApp;
				if (UiManager.transitionFrame(sysFrameStack, topSysFrame, frameStack,
						parentFrame, false) && appInstance != null && appInstance.getPageStack() != null) {
					if(appInstance.getPageStack().size() == 0)
					    AppManager.stopApp(appInstance);//close pages in stack of the appinstance
				}
			}
		}
	}

	public void quit() {
		PlatformInfo.quit();
	}

	private void sendSmsRequest(Object object) {
		RegexService my_service = (RegexService) ClassFactory
				.createInstance("com.calvolia.adapter.sms.DHSMSHandle");
		if (my_service != null) {
			my_service.setCore(this);
			my_service.handle(String.valueOf(5), object);
		}
	}
	
	/**
	 * The same page-count verification as tel: blocks sending. For a plain form the text after the
	 * scheme splits at '?': "sms:abc?hi" gives key "abc" and value "hi", and without a '?' the
	 * value is "".
	 */
	private void sendSms(String str, boolean isOpenAPK, boolean isReplace) {
		if (AppManager.currentApp != null && AppManager.currentApp.verifier != null) { // 应用安装文件校验
			int count = AppManager.getCurrentPageCount();
			if(count == 2 || count == 1) {
				String text = LanguageManager.verifyLawlessText;
				if(count == 1) {
					text = LanguageManager.verifyRestrictText;
				} else if(AppManager.isVerifyOverdue()) {
					text = LanguageManager.verifyOverdueText;
				}
				uiManager.messageBox.setFirstButtonListener();
				UiManager.showMessage(uiManager.messageBox, MessageBox.title, text, null,
 					0, (byte)3, false, false, null);
				return;
			}
		}
		String temp = str.substring(str.indexOf(':') + 1);
		// For the append form, such as "sms:append(num,body)", both names are looked up as
		// field-name suffixes in the current frame. A missing value is reported before a missing
		// key.
		if (temp.startsWith("append")) { // use short_cut method
			String[] params = StringUtil.split(temp.substring(temp.indexOf("(") + 1, temp.indexOf(")")), ",");
			String key1 = findValue(params[0]);
			String keyvalue1 = findValue(params[1]);
			if(keyvalue1 == null || keyvalue1.equals("")) {
				UiManager.getInstance().messageBox.setFirstButtonListener();
				UiManager.showMessage(UiManager.getInstance().messageBox, AppManager.currentApp.appName,
						LanguageManager.valueMissingText,null,
						0, (byte)3, false,false, null);
				return;
			}
			if(key1 == null || key1.equals("")) {
				UiManager.getInstance().messageBox.setFirstButtonListener();
				UiManager.showMessage(UiManager.getInstance().messageBox, AppManager.currentApp.appName,
						LanguageManager.keyMissingText,null,
						0, (byte)3, false,false, null);
				return;
			}
			
			String[] temp_array = {key1, keyvalue1, String.valueOf(isOpenAPK), String.valueOf(isReplace)};
			sendSmsRequest(temp_array);
		} else {
			int index = temp.indexOf('?');
			String key = null, keyvalue = null;
			if (index == -1) {
				key = temp;
				keyvalue = "";
			} else {
				key = temp.substring(0, index);
				keyvalue = temp.substring(index + 1);
			}
			String[] temp_array = {key, keyvalue, String.valueOf(isOpenAPK), String.valueOf(isReplace)};
			sendSmsRequest(temp_array);
		}
	}

	/**
	 * The page is built once from the bundled cp_ui.xml with window type 5 and reused afterwards;
	 * every call reinitializes it and opens it as a new page.
	 */
	public void showUiSettings() {// 添加为新的页面
		InputStream is = null;
		if(uiPage == null) {
			try{
				is = PlatformUtil2.getResourceStream("/data/config/cp_ui.xml");
				byte[] bytes = StringUtil.readBytes(is);
				BaseWindow frame = FrameManager.createFrame(StringUtil.parseXml(bytes), "/data/config/cp_ui.xml",
						(byte) 5, null);
				uiPage = new LanguageSkinPage();
				uiPage.page = frame;
				uiPage.loadSettings();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				StreamUtils.close(is);
			}
		}
		
		uiPage.initPage();
		UiManager.openFrame(uiPage.page, "_blank");
		InputEventManager.requestUpdate();
	}

	/**
	 * The page is built once from cp_system.xml with window type 4 and reused afterwards, so typed
	 * values survive between visits until initPage resets them.
	 */
	public void showSystemSettings() {
		InputStream is = null;
		if(systemPage == null) {
			try {
				is = PlatformUtil2.getResourceStream("/data/config/cp_system.xml");
				byte[] bytes = StringUtil.readBytes(is);
				BaseWindow frame = FrameManager.createFrame(StringUtil.parseXml(bytes), "/data/config/cp_system.xml",
						(byte) 4, null);
				systemPage = new ServerSettingsPage();
				systemPage.page = (Page) frame;
				systemPage.loadControls();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				StreamUtils.close(is);
			}
		}
		
		systemPage.initPage();
		UiManager.openFrame(systemPage.page, "_blank");
		InputEventManager.requestUpdate();
	}
	
	/**
	 * Unlike the settings pages, this page is rebuilt on every call. A missing resource returns
	 * quietly, and each of the three list cells is localized only when it exists.
	 */
	public void showMorePage() {
		InputStream is = null;
		try {
			is = PlatformUtil2.getResourceStream("/data/config/more.xml");
			if(is == null)
				return;
			byte[] bytes = StringUtil.readBytes(is);
			BaseWindow frame = FrameManager.createFrame(StringUtil.parseXml(bytes), "/data/config/more.xml",
					(byte) 12, null);
			frame.background = null;
			frame.pageInfo.setTitle(LanguageManager.moreTitle);
			frame.menu = null;
			ListCell cp = (ListCell) UiManager.findElement((Object)frame, "sysseting");
			if(cp != null)
				((Frame)(cp.content.listeners.get(0))).tag = LanguageManager.systemSettingTitle;
			cp = (ListCell) UiManager.findElement((Object)frame, "downloading");
			if(cp != null)
				((Frame)(cp.content.listeners.get(0))).tag = LanguageManager.downloadingText;
			cp = (ListCell) UiManager.findElement((Object)frame, "serverCenter");
			if(cp != null)
				((Frame)(cp.content.listeners.get(0))).tag = LanguageManager.serverCenterText;
			RelayoutUtil.relayoutForm((Page)frame);
			UiManager.openFrame(frame, "_blank");
			InputEventManager.requestUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(is);
		}
	}
	
	/**
	 * The parameter holds the username, the password, a token or null, the form fields, autoLogin,
	 * keepLogin and retryTime, in that order. A first login or the same user logs in at once; a
	 * different user must confirm the switch first.
	 */
	private void processLogin(Object parameter) {
		Logger2.logTagged("login", "processLogin start");
		Object[] params = (Object[])parameter;
		if(!StringUtil.isEmpty((Object) AppSettings.username)) {
			if (AppSettings.username.equals((String) params[0])) {
				login((String)params[0], (String)params[1], params[2] != null,
						(Vector<StyledElement>) params[3],
						((Boolean) params[4]).booleanValue(),((Boolean) params[5]).booleanValue(),
						((Integer) params[6]).intValue());
			} else {
				// 切换用户需要确认
				LoginTask loginTask = new LoginTask(params);
				UiManager.getInstance().messageBox.setSecondButtonListener();
				UiManager.getInstance().messageBox.addClickListener(loginTask);
				UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title, LanguageManager.changeUserText,
						null, 2, (byte)6, false, false, null);
			}
		} else {
			login((String)params[0], (String)params[1], params[2] != null,
					(Vector<StyledElement>) params[3],
					((Boolean) params[4]).booleanValue(),((Boolean) params[5]).booleanValue(),
					((Integer) params[6]).intValue());
		}
	}
	
	/**
	 * Carries a pending user switch until it is confirmed. The click starts a thread that clears
	 * the old user's settings and download tables and then logs in; for app "news" the tables
	 * "news_down" and "news_finish" are dropped.
	 */
	class LoginTask implements ClickListener, Runnable {
		private String userName = null;
		private String password = null;
		private boolean withToken = false;
		private Vector<StyledElement> params = new Vector<StyledElement>();
		private boolean autoLogin = false;
		private boolean keepLogin = false;
		private int retryTime = 1;
		
		@SuppressWarnings("unchecked")
		LoginTask(Object[] loginRequest) {
			userName = (String)loginRequest[0];
			password = (String)loginRequest[1];
			withToken = loginRequest[2] != null;
			params = (Vector<StyledElement>)(loginRequest[3]);
			autoLogin = (Boolean)(loginRequest[4]);
			keepLogin = (Boolean)(loginRequest[5]);
			retryTime = (Integer)(loginRequest[6]);
		}
		
		@Override
		public void run() {
			// A failure while clearing is only printed, and the login below still proceeds.
			try {
				AppSettings.clearUser();
				ScriptBridge.scriptRunning = false;
				clearUserData();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			UiManager.getInstance().messageBox.hide();
			MSCCore.this.login(userName, password, withToken, params, autoLogin, keepLogin, retryTime);
		}
		
		public void clearUserData() {
			String downKey = AppManager.currentApp.appId + "_down";
			String finishKey = AppManager.currentApp.appId + "_finish";
			MSCCore.this.switchUser(AppManager.currentApp.appId);
			RecordStore.dropTable(downKey);
			RecordStore.dropTable(finishKey);
		}

		@Override
		public void componentClick(BaseWidget source, int x,
				int y, int componentId) {
			new Thread(this).start();
		}
	}

	/**
	 * Saves the token and keep-login flags, adds the form fields and the foreground login mode,
	 * resets the download parameters, and sends the command through processHref.
	 */
	private void login(String userName, String password,
			boolean withToken, Vector<StyledElement> params, boolean autoLogin, 
			boolean keepLogin, int retryTime) {
		AppSettings.withToken = withToken;
		AppSettings.keepLogin = keepLogin;
		Logger2.logTagged("login", "sendLoginCmd start");
		HttpRequest cmd = createLoginCommand(userName, password);
		UiManager.collectFormData(params, cmd, null, autoLogin);
		cmd.addParameter("loginmode", (Object) "foreground");
		if(downloadManager != null)
			downloadManager.handleCommand("setDownParam", null);
		processHref(cmd);
	}
	
	/**
	 * Stores the credentials in AppSettings before building the request, which is what commands
	 * 17, 18 and 37 read later. With encryptLogin set, the username and password are
	 * RSA-encrypted, hex-encoded and flagged with encrypt=true. The user token digest is added
	 * only when a token exists.
	 */
	private HttpRequest createLoginCommand(String userName, String password) {
		AppSettings.username = userName;
		AppSettings.password = password;
		HttpRequest cmd = CommandFactory.create(AppSettings.proxyName);
		cmd.setReferrer("_blank");
		cmd.setRequestType("USR");
		cmd.addParameter("action", (Object) "login");
		if (AppManager.currentApp.encryptLogin) {
			// 使用公钥加密用户名、密码
			RsaCipher rsakey = new RsaCipher(0, 512);
			String acc_encrypt = HexCodec.encode(rsakey.encrypt(userName));
			String pwd_encrypt = HexCodec.encode(rsakey.encrypt(password));
			cmd.addParameter("encrypt", (Object) "true");
			AppManager.addLoginParams(
					cmd, acc_encrypt, pwd_encrypt);
		} else {
			AppManager.addLoginParams(
					cmd, userName, password);
		}
		cmd.addParameter("relogin", (Object) "false");
		cmd.addParameter("imei", (Object) Config.getImei());
		cmd.addParameter("imsi", (Object) Config.getImsi());
		cmd.addParameter("main", (Object) "true");
		cmd.addParameter("MSCID", (Object) Config.mscId);
		cmd.addParameter("cellid", (Object) Config.getCellId());
		cmd.addParameter("lac", (Object) Config.getLocationAreaCode());
		if(MainApplication.userToken != null)
		   cmd.addParameter("UserToken", (Object) new StreamHasher().digest(PlatformInfo.imei + MainApplication.userToken + StringUtil.getBytes(userName)));
		return cmd;
	}
	
	/**
	 * Walks the frame's focus chain from its first child and keeps the value of the last node
	 * whose name ends with key. It returns "" when there is no frame or no match.
	 */
	private static String findValue(String key) {
		BaseWindow currentFrame = UiManager.getCurrentFrame();
		String value = "";
		if (currentFrame != null) {
			BaseWidget node = currentFrame.firstChild;
			while (node != null) {
				if (node.getName() != null) {
					if (node.getName().endsWith(key)) {
						value = (String) node.getValue();
					}
				}
				node = node.focusNext;
			}
		}
		return value;
	}
	
	/**
	 * "000000" deletes every entry under the apps directory, cut at its first '/' so that "news/"
	 * deletes "news", and then quits. Any other code deletes only that app and quits. A null code
	 * does nothing.
	 */
	public static void destroyApps(String code) {
		if(code!=null){
			if(code.equals("000000")){// 自毁码
				try {
				 String list[]=FileUtil.list(Config.appsPath);
				 if (list != null) {
					 // A failure on one entry is logged and the loop continues with the next one.
					 for(int p=0,len=list.length;p<len;p++){
						 try{
						String path=list[p];
						 if(path!=null){
							 if(path.indexOf('/')>=0)path=path.substring(0,path.indexOf('/'));
						    AppManager.getInstance().deleteApp(path);
						 }
						 }catch(Exception e){
							 Logger2.logExceptionTagged("bomb sms", e);
						 }
					 }
				 }
				} catch (IOException e) {
					e.printStackTrace();
				}
				PlatformInfo.quit();
			}else{
				AppManager.getInstance().deleteApp(code);
				Logger2.logTagged("bomb sms",code);
				PlatformInfo.quit();
			}
		}
	}
	
	/**
	 * Starts the matched app only when no app is running and the match is non-empty, and marks the
	 * start as SMS-launched. Failures are logged.
	 */
	private void handleSms(String matchStr, byte[] code) {		
		try {
			if (AppManager.currentApp == null &&
					matchStr.length() > 0) {
				MainApplication.smsLaunched = true;
				AppManager.startApp(matchStr, null, true, false);
			}
		} catch (Exception e) {
			Logger2.logException(e);
		}
	}
	
	/**
	 * Works in three modes. An update sends an incremental request with the version, appid and
	 * extra query taken from the two params, plus the app's signature file. A remote URL becomes a
	 * download request. Any other URL is opened as an ordinary link, and null is returned.
	 */
	public Object download(String url, String requestitemid, boolean sync, boolean isUpdate, boolean isCatalog, String[] params) {
		HttpRequest cmd = null;
		SimpleRequest requescmd = null;
		String requestHtml = null;
		if(isUpdate) {
			cmd = CommandFactory.create(
					AppSettings.proxyName);
			cmd.setUpdate(true);
			cmd.setType(4);
			StringBuffer param = new StringBuffer();
			param.append("?action=incremental");
			param.append(new StringBuilder().append("&").append("_MSC_CMD_=").append("SUS").toString());
			param.append("&mscver=" + Config.version);
			// For params {"news","x=1"} the query ends with "&appid=news&x=1"; a leading '&' in
			// the second entry is kept as it is.
			if(params != null && params.length == 2) {
				if(params[0]!=null)
				  param.append("&appid=" + params[0]);
				if(params[1]!=null) {
					if(params[1].startsWith("&"))
					  param.append(params[1]);
					else
					  param.append("&"+params[1]);
				}
			}
			if(AppManager.currentApp != null) {
				param.append("&appver=" + AppManager.currentApp.version);
				if(AppManager.currentApp.verifier != null) {
					byte[] signeXml = XmlHelper.toBytes(AppManager.currentApp.verifier.getCertificate());
					if(signeXml != null) {
						Vector<Object[]> signes = new Vector<Object[]>();
						signes.addElement(new Object[]{"signe.xml", signeXml, "true"});
						cmd.addParameter("signe", signes);
					}
				}
			}
			requestHtml = param.toString();
		} else if (url != null) {
			if (StringUtil.isRemoteUrl(url)) {
				StringBuffer request = new StringBuffer();
				if (url.indexOf("?action") == -1) { // 避免出现双重?action
					request.append("?action=viewfileremote&url=");
					request.append(url);
				} else {
					request.append(url);
				}
				if (requestitemid != null) {
					request.append('&');
					request.append("do=");
					request.append(requestitemid);
				}
				cmd = CommandFactory.create(AppSettings.proxyName);
				if (isCatalog) {
					cmd.setType(4);
					cmd.catalog = true;
				}
				requestHtml = request.toString();
			}
		} else {
			return null;
		}
		if(cmd != null) {
			cmd.setShowWaiting(false);
			cmd.sync = sync;
			cmd.category = "downloadcmd";
			DownloadTask baseInfo = new DownloadTask();
			cmd.setDownloadInfo(baseInfo);
			// A do=download request is a new download for the download manager.
			cmd.polling = cmd.download = "download".equals(requestitemid);
			if(requestHtml != null)
				cmd.setUrl(requestHtml);
			UiManager.getInstance().sendRequest(cmd);
			// A synchronous download also opens the download manager window so the progress is
			// visible.
			if (sync)
				UiManager.openFrame(
						(BaseWindow)downloadManager.handleCommand("getinstance", null), "_blank");
		}else {
			requescmd = CommandFactory.createAction(url, AppSettings.proxyName);
			UiManager.getInstance().openHref(requescmd);
		}
		return cmd;
	}
	
	/**
	 * Returns true when there is no app or no verifier, so unsigned contexts count as verified.
	 */
	public static boolean isVerified() {
		if(AppManager.currentApp != null && AppManager.currentApp.verifier != null) {
			return AppManager.currentApp.verifier.isValid();
		}
		return true;
	}
	
	/**
	 * A failed verification marks the task with state -1, but the update request is still sent. It
	 * needs exactly two params and a non-null task, which is attached to the request as its user
	 * data.
	 */
	private void checkUpdate(DownloadTask task, String[] iparams) {
		if (!isVerified()) {
			task.setState(-1);
		}
		if(iparams == null || iparams.length != 2) {
			return;
		}
		if (task != null) {
			Object object = download(null, null, false, true, false, iparams);
			if(object instanceof HttpRequest) {
				((HttpRequest)object).userData = task;
			}
		}
	}

	/**
	 * Builds the UI manager first, then creates the directories and toolbar, and clears the cache
	 * and user-file directories on every start. All five managers exist before any of their init,
	 * onReady or start calls run, because those phases call back into this core.
	 */
	public void init() {
		Logger2.logLevel("MSCCore", "MSCCore-----> begin to initialize UIManager...", "I");
		uiManager = new UiManager(this);
		Logger2.logLevel("MSCCore", "MSCCore-----> begin to load download setting...", "I");
		AppSettings.loadDownloadSettings();
		Logger2.logLevel("MSCCore", "MSCCore-----> begin to initialize system menu...", "I");
		Config.createDirs();
		FrameManager.getInstance().initToolbar();
		try {
			Logger2.logLevel("MSCCore", "MSCCore-----> clear the cache from " + Config.cacheDir, "I ..."); 
			FileUtil.deleteAll(Config.cacheDir);
			FileUtil.deleteAll(Config.userFilesDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.logLevel("MSCCore", "MSCCore-----> begin to initialize App List Manager...", "I");
		appManager = new AppManager(this);
		netManager = new NetManager(this);
		pluginManager = new UploadManager(this);
		downloadManager = new DownloadManager(this);
		Logger2.logLevel("MSCCore", "MSCCore-----> begin to initialize downloader...", "I");
		Logger2.logLevel("MSCCore", "MSCCore-----> begin to initialize DHS...", "I");
		ScriptBridge.setBridge(this);
		Logger2.logLevel("MSCCore", "MSCCore-----> begin to initialize calendar...", "I");
		calendarHelper = new CalendarEvents();
		
		uiManager.init();
		appManager.initialize();
		netManager.onReady();
		
		pluginManager.onStart();
		downloadManager.initTasks();
	}

	/**
	 * Forwards the same start event to the app, UI, network, upload and download managers in that
	 * order.
	 */
	public void dispatchStart(String varibleName, String[] parameters) {
		appManager.enterApp(varibleName, parameters);
		uiManager.onEvent(varibleName, parameters);
		netManager.onStart(varibleName, parameters);
		pluginManager.onCommand(varibleName, parameters);
		downloadManager.handleEvent(varibleName, parameters);
	}
	
	/**
	 * Returns without doing anything while the current frame is of window type 2. Otherwise it
	 * hides the dialogs, clears pending state and counters, stops every manager, and nulls the
	 * statics and the instance before quitting. After this, getInstance creates a new core that
	 * needs init again.
	 */
	public void destroy() {
		BaseWindow currentFrame = FrameManager.getCurrentFrame();
		if(currentFrame != null && currentFrame.windowType == 2)
			return;

		if(uiManager.loadingDialog != null)
			uiManager.loadingDialog.hide();
		if(uiManager.pendingItems != null)
			uiManager.pendingItems.clear();
		if(PopupManager.getInstance() != null) 
			PopupManager.getInstance().dispose();
		TaskEngine.getBackgroundInstance().clearBackground();
		if(FrameManager.getInstance().frameState != null) {
			InfoCenterPage.unreadCount = 0;
			FrameManager.getInstance().frameState.pendingCount = 0;
		}
		UiManager.getInstance().messageBox.hide(); // 关闭等待框和弹出框
		if(UiManager.getInstance().loadingDialog != null)
			UiManager.getInstance().loadingDialog.hide();
		// 销毁MSC应用 
		uiManager.release();
		ResourceCache.getInstance().clear();
		netManager.onDestroy();
		appManager.closeCurrentApp();
		downloadManager.stopApp();
		PlatformUtil2.changeService(false);
		PollTask.getInstance().running = false;
		InfoCenterPage.needRefresh = true;
		pluginManager.onStop();
		PlatformUtil2.post((Converter)null, "stop");
		instance = null;
		uiManager = null;
		appManager = null;		
		netManager = null;
		downloadManager = null;
		pluginManager = null;
		PlatformInfo.quit();
	}

	@Override
	public Object invoke(int command, int index, Object param1, Object param2) {
		Object result = null;
		switch(command) {
		case 0:
			result = uiManager.dispatchCall(0, index, param1, param2);
			break;
		case 1:
			result = appManager.invokeCommand(1, index, param1, param2);
			break;
		case 2:
			result = netManager.dispatchEvent(2, index, param1, param2);
			break;
		default:
			break;
		}
		return result;
	}
	
	public static void reInitCookie(String url) {
		NetManager.reInitCookie(url);
	}
	
	/**
	 * Called from the back-key quit prompt just before the platform quits.
	 */
	public void onQuit() {
	}

	/**
	 * Goes back when an installed page can take over, and quits the platform otherwise.
	 */
	public void exitApp() {
		AppManager manager = AppManager.getInstance();
		if(manager.hasInstalledPage()) {
			manager.goBack();
		} else {
			quit();
		}
	}
}
