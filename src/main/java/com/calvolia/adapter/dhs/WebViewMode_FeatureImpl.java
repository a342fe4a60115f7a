/*
 * Handles commands that a web view sends through IFeature.execute. A dhs command turns its split
 * arguments into a script call string and runs it in a frame of the current app, or in the current
 * UI frame when no app is set. showwindow opens a window built from its arguments, and closeWindow
 * sends a command for the current frame. The dhs result is kept in retStr and returned wrapped in
 * double quotes.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.UiManager;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.IWebview;

public class WebViewMode_FeatureImpl implements IFeature {
	/**
	 * Starts as two single quotes and then holds the result of the last dhs call that ran inline.
	 */
	public String retStr = "''";

	@Override
	public void init(AbsMgr paramAbsMgr, String paramString) {
	}

	@Override
	public String execute(IWebview paramIWebview, String paramString, final String[] args) {
		String r = retStr;

		if ("dhs".equals(paramString)) {
			final String[] parts = StringUtil.splitArgs(args[0]);
			final String ssss = stringToScript(parts);
			// Alerts requested on the main thread are posted for later rather than run inline, and
			// their result is not stored, so r quotes whatever retStr already held.
			if (PlatformUtil2.isMainThread() && ssss.startsWith("script:alert")) {
				StringUtil.post(new Runnable() {
					@Override
					public void run() {
						excuteDHS(parts, ssss);
					}
				});
			} else {
				retStr = excuteDHS(parts, ssss);
			}
			r = "\"" + retStr + "\"";
		} else {
			if ("showwindow".equals(paramString)) {
				String[] arrayOfString = new String[5];
				String[] arrayOfString1 = StringUtil.splitArgs(args[0]);
				// Backslashes become spaces and then every space is removed, so a\b c turns into
				// abc.
				arrayOfString[0] = arrayOfString1[0].replace('\\', ' ').replaceAll(" ", "");
				arrayOfString[4] = arrayOfString1[1];
				if (arrayOfString1.length == 3)
					arrayOfString[2] = arrayOfString1[2];
				UiManager.getInstance().showWindow(arrayOfString, false);
			}
			if ("closeWindow".equals(paramString)) {
				ScriptBridge.engine.processCmd(null, (byte) 58, UiManager.getCurrentFrame());
			}
		}
		return r;
	}

	@Override
	public void dispose(String paramString) {
	}

	private String excuteDHS(String[] command, String paramString) {
		String str;
		if (AppManager.currentApp != null) {
			// command[0] names the target frame, and an unknown name falls back to the app's
			// current frame; a null or blank script yields an empty string.
			BaseWindow context = AppManager.currentApp.findFrame(command[0]);
			if (context == null)
				context = AppManager.currentApp.getCurrentFrame();
			if (paramString != null) {
				paramString = paramString.trim();
				if (!paramString.equals(""))
					return context.executeScript(paramString);
			}
			str = "";
		} else {
			str = processAction(paramString);
		}
		return str;
	}

	private String stringToScript(String[] arrayOfString) {
		StringBuffer localStringBuffer = new StringBuffer("script:");
		// Element 0, the frame name, is skipped; element 1 is the function and the rest become
		// quoted, escaped string arguments, so [f, go, x, y] gives script:go("x","y"); and [f, go]
		// gives script:go();.
		for (int i = 1; i < arrayOfString.length; i++) {
			if (i == 1) {
				if (i == arrayOfString.length - 1)
					return localStringBuffer.append(arrayOfString[i]).append("();").toString();
				localStringBuffer.append(arrayOfString[i]).append("(");
			} else {
				if (i > 2) {
					localStringBuffer.append(",");
				}
				localStringBuffer.append("\"");
				localStringBuffer.append(String.valueOf(arrayOfString[i]).replace("\\", "\\\\").replace("\"", "\\\""));
				localStringBuffer.append("\"");
				if (i == arrayOfString.length - 1) {
					localStringBuffer.append(");");
				}
			}
		}
		return localStringBuffer.toString();
	}

	protected String processAction(String paramString) {
		Logger2.logMsc("Msccore.parserAction:---" + paramString);
		String str = "";
		// Runs in the current UI frame; a null or blank script returns an empty string without
		// executing anything.
		if ((paramString != null) && (!((paramString = paramString.trim()).equals(""))))
			return UiManager.getCurrentFrame().executeScript(paramString);
		return str;
	}
}
