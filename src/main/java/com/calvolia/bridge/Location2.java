/*
 * Gives scripts a location object: reading href resolves the stored url through the engine,
 * writing it navigates to a new target, and refresh reloads the resolved url in the same frame.
 * Navigation builds an HTTP GET request for http URLs or an engine action for anything else,
 * closes the current dialog, then hands the task to processHref.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.callback.Converter;
import com.calvolia.engine.StringUtil;
import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.DialogManager;

/**
 * location 对象
 */
public class Location2 extends JsObject {
	public static final JsObject prototype = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("href", 60001, -1).addNative(
					"refresh", 60003, 0);

	Object url;

	public Location2(Object url) {
		super(prototype);

		this.url = url;
	}

	public void evalNative(int index, JsArray group, int base, int count) {
		switch (index) {
		case 60002: {
			// The value being assigned is read from slot base, and an empty value is ignored.
			String href = group.getString(base);
			if (!StringUtil.isEmpty((Object) href)) {
				Action task;
				// HTTP URLs become a GET request; anything else is passed to
				// CommandFactory.createAction; both are marked as redirects.
				if (StringUtil.isHttpUrl(href)) {
					HttpRequest request = CommandFactory
							.createRequest(AppSettings.proxyName);
					request.setMethod("HTTP_GET");
					request.setUrl(href);
					task = request;
				} else {
					task = CommandFactory.createAction(href, AppSettings.proxyName);
				}
				task.setRedirect(true);
				// close a prompt dialog that may still be showing
				DialogManager.closeCurrentDialog();

				ScriptBridge.engine.processHref(task);
			}
			break;
		}
		case 60001: {
			group.set(base, ScriptBridge.engine
					.processSrc((byte) 30, url, null, this, null));
			break;
		}
		case 60003: {
			HttpRequest request = CommandFactory.createRequest(AppSettings.proxyName);
			// Reloads into the current frame using the same resolved url that reading href
			// returns.
			request.setTarget("_self");
			request.setUrl((String) ScriptBridge.engine.processSrc(
					(byte) 30, url, null, this, null));
			request.loadType = 1;
			// Registers a one-shot "refresh" callback that removes itself on its first call and
			// returns false.
			PlatformUtil2.registerCallback("refresh", new Converter() {
				@Override
				public Object convert(Object arg) {
					PlatformUtil2.unregisterCallback("refresh");
					return false;
				}
			});
			ScriptBridge.engine.processHref(request);
			break;
		}
		default:
			super.evalNative(index, group, base, count);
		}
	}

	public String toString() {
		return "[object Location]";
	}
}
