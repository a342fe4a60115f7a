/*
 * Script-facing login object that sends a credential request and turns the server reply into a
 * status code for a script callback. Offset 190001 builds an HttpRequest through the engine,
 * registers this object as its receive and net-state listener, and hands it to processHref. The
 * reply then arrives through processReceiveCmd, which creates the buffer, processReceiveData,
 * which fills it, and processReceiveOver, which parses the XML, sets status, resultMsg and script,
 * updates the owning app and dispatches resultHandler. netState reports connection states through
 * the same handler, and both paths share status and context.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MSCCore;
import com.calvolia.callback.NetStateListener;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.request.HttpRequest;
import com.calvolia.net.NetManager;
import com.calvolia.settings.AppSettings;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.UiManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class LoginModule extends JsObject
implements ReceiveListener, NetStateListener
{
	public static final JsObject loginPrototype = 
	new JsObject(OBJECT_PROTOTYPE)
	.addNative("login", 190001, 0)
	.addNative("result", 190002, -1)
	.addNative("resultHandler", 190003, -1)
	.addNative("resultMsg", 190005, -1)
	.addNative("execute", 190006, 0)
	.addNative("logout", 190007, 0)	;
     
     /**
      * Values set in this class: 0 after reset, 2 while sending or in net state 2, 1 on success, 4
      * on failure, 3 for net states 1 or 10, -1 for net state 11, or a server code in 9000–9999.
      */
     protected int status = 0;

	protected JsFunction resultHandler = null;
	protected HttpRequest request = null;
	private String userName;
	private String resultMsg = "";
	private String script = null;
	
	/**
	 * Per-response buffer, created in processReceiveCmd, filled by processReceiveData and read in
	 * processReceiveOver.
	 */
	ByteArrayOutputStream tmpbaos = null;
	
	/**
	 * Scope object from processSrc, passed as the this-value whenever resultHandler is dispatched
	 * or called.
	 */
	protected Object context;

	public LoginModule()
	{
		super(loginPrototype);
	}
	
	public void evalNative(int offset, JsArray regs, int ebp, int nArgs)
	{
		switch(offset)
		{

		// Until this offset runs, context is null and the handler calls made later get a null
		// scope.
		case 190000:
			status = 0;			
			context = ScriptBridge.engine.processSrc((byte)42, null, null, this, null);
			break;
		case 190001:
			{				
				status = 2;
				String u = regs.getString(ebp + 2);
				String p = regs.getString(ebp + 3);
				// The third argument becomes the action text c, and the exact string "undefind"
				// counts as no action and yields an empty c.
				String c;
				if(regs.getString(ebp+4).equals("undefind"))
					c = "";
				else
					c = regs.getString(ebp+4);
				// The engine builds the request from user and password. Registering this object as
				// callback and listener routes the reply to processReceive* and netState.
				request = (HttpRequest)ScriptBridge.engine.processSrc
				((byte)45, new String[] {u, p}, null, this, null);
				
				request.setCallback((ReceiveListener)this);
                request.setBackground(false);
				request.setNetStateListener((NetStateListener)this);
 
					request.setTarget("_blank");
					request.setRequestType("USR");
					userName = StringUtil.normalize(u);
         			// An action is set only when the password slot is defined. A c whose '=' comes
         			// after its first character is used as-is, otherwise it is prefixed, so "a=b"
         			// stays "a=b", "abc" becomes "_temp_=abc" and "=x" becomes "_temp_==x".
         			if(!regs.isUndefined(ebp+3))
	         		{
						if (c.indexOf('=')>0)
							request.setAction(c);
						else 
						 	request.setAction("_temp_="+c);
	         		}
					// autoSubmit is turned off and the loginmode parameter is added before
					// processHref takes over the request.
					request.autoSubmit=false;
					request.addParameter("loginmode", (Object)"background");
					FrameManager.getInstance().ensureFrameState();
					ScriptBridge.engine.processHref(request);
					break;
			}
		case 190002:
		{
			regs.set(ebp, status);
			break;
		}
		case 190003:
			regs.set(ebp, resultHandler);
			break;
		case 190004:
			// Setter path: the function stored at ebp becomes the handler used by dispatchCall and
			// fireResult.
			resultHandler = (JsFunction)regs.getObject(ebp);
			break;
		case 190005:
			regs.set(ebp, resultMsg);
			break;
		case 190006:
			// Runs the script text taken from the last parsed reply, in the saved context.
			ScriptBridge.postJs(script, context);
			break;
		case 190007:
			// Logout clears the current app's owner request and issues command 104. With no
			// current app it does nothing.
			AppInstance app = AppManager.currentApp;
			if (app !=null) {
				app.setOwnerRequest(false, null);
				ScriptBridge.engine.processCmd(null, (byte) 104, null);
			}		
			break;

		default:
			super.evalNative(offset, regs, ebp, nArgs);
		}
	}

	/* (non-Javadoc)
	 * @see com.calvolia.callback.ReceiveListener#processReceiveCmd()
	 */
	public void processReceiveCmd(String[] headKeys, String[] headValues,
			int contentLength, int itemProgress, HttpRequest req)
	{
		// A fresh buffer per response, so bytes from an earlier reply never mix into this one.
		tmpbaos = new ByteArrayOutputStream();

	}
	
	
	/* (non-Javadoc)
	 * @see com.calvolia.callback.ReceiveListener#processReceiveData()
	 */
	public void processReceiveData(byte[] singleRead, int len)
	{
		// Relies on processReceiveCmd having run first, since that is where the buffer is created.
		tmpbaos.write(singleRead, 0, len);
	}
	
	/* (non-Javadoc)
	 * @see com.calvolia.callback.ReceiveListener#processReceiveOver()
	 */
	public void processReceiveOver(Object data)
	{
		try
		{

			// The dialog is hidden and scriptRunning is cleared before parsing, so both are reset
			// even if parsing throws into the catch below.
			UiManager.getInstance().loadingDialog.hide();
			ScriptBridge.scriptRunning = false;
			boolean success = false;
			// If no header callback created a buffer, nothing is parsed and the handler is not
			// called.
			if ( null != tmpbaos )
			{

				byte[] ret = tmpbaos.toByteArray();

				Logger2.logMsc("Login receive data:" + new String(ret,"utf-8"));
				
				Object doc = XmlHelper.parseXml(
						new ByteArrayInputStream(ret));

				// A missing value or "1" gives status 4, and "0" gives 1 with success. Any other
				// value goes through StringUtil.parseInt, and a result in 9000–9999 becomes the
				// status, with success only for 9907–9909. For example, "9908" gives 9908 and
				// success, "9500" gives 9500 without success, and "42" gives 4.
				String reChar = FileHelper.findText(doc, "requestresult");
				resultMsg = XmlHelper.getText(XmlHelper.getChild(doc, "msg"));
				script = XmlHelper.getText(XmlHelper.getChild(doc, "script"));
				
				if(reChar ==null)
				{											
						{
							status = 4;
						}

				}
				else if(reChar.equals("0"))
				{
					status = 1;
					success = true;
				}
				else if (reChar.equals("1"))
				{
					status = 4;						
				}
				else
				{
					int ret1 = StringUtil.parseInt(reChar,4);	
					if(ret1 >= 9000 && ret1 <=9999)
					{
							status = ret1;
							if (ret1 >=9907 && ret1 <= 9909 )
								success = true;
					}
					else
					{
						status = 4;
					}
				}

				// The app is looked up by the request's app id, and its owner request is set with
				// the success flag either way.
				AppInstance app = AppManager.findApp(request.getAppId());
				if (app !=null) {
					app.setOwnerRequest(success, request);
				}
					// On success the app is marked ready, the push user name is stored, guest mode
					// is switched off, the login service starts and command 93 runs. Otherwise the
					// app is marked running again.
					if (success)
					{
						if (app != null)
							app.setReady(success);//登录了,改变登录状态.
						PlatformInfo.setPushUserName(userName);
						AppSettings.setGuestMode(false);
						
						NetManager.loginStartService();
						
						ScriptBridge.engine.processCmd(null, (byte)93, null);
					}
					else if (request != null)
					{
						app = AppManager.findApp(request.getAppId());
						if (app != null)
							app.running = true;
					}

				// The handler is dispatched for every parsed reply, successful or not.
				ScriptBridge.dispatchCall(context, this, 4, resultHandler);			
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the call frame context, context, handler and calls the handler. It does nothing when
	 * no handler is set.
	 */
	public void fireResult()
	{
		if(resultHandler != null)
		{  
			Logger2.logMsc("Login result:" + status);

			JsArray event = new JsArray();
			event.set(0, context);
			event.set(1, context);
			event.set(2, resultHandler);
			resultHandler.call(event, 1, 0);
		}
	}

	public String toString() {
		return "[object Login]";
	}

	/* (non-Javadoc)
	 * @see com.calvolia.callback.NetStateListener#netState()
	 */
	public void netState(byte state, HttpRequest req)
	{
		// The state is read from the stored request, not from the state parameter. States 11, 2,
		// and 1 or 10 map to status -1, 2 and 3, and any other state notifies nobody.
		boolean notify = false;
		byte type = request.getState();
		if (type == 11)
		{
			notify = true;
			status = -1;
		}
		else if(type == 2)
		{
			status = 2;
			notify = true;
		}
		else if (type == 1
				|| type == 10)
		{
			status = 3;
			notify = true;
		}
		
		if (notify)
		{		
			UiManager.getInstance().loadingDialog.hide();
			ScriptBridge.dispatchCall(context, this, 4, resultHandler);
		}
	}
	
	/**
	 * Drops every held reference, including the buffer, before JsObject cleans up.
	 */
	public void dispose()
	{
		context = null;
		request = null;
		resultHandler = null;
		resultMsg = null;
		script = null;
		tmpbaos = null;
		super.dispose();
	}
}
