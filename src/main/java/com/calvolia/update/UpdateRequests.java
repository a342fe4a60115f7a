/*
 * Builds background requests for the proxy named in AppSettings and passes them to a CmdProcessor.
 * sendUpdate sends a non-cacheable update action with the client id as session id, first through
 * processCmd and then through processHref, and sends nothing for an empty id. sendHref sends any
 * href through processHref only.
 */
package com.calvolia.update;

import com.calvolia.callback.CmdProcessor;
import com.calvolia.engine.StringUtil;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;

public class UpdateRequests {
	public static void sendUpdate(String clientId,CmdProcessor host) {
		if(!StringUtil.isEmpty(clientId)) {
			HttpRequest h = CommandFactory.create(AppSettings.proxyName);
			h.sessionId = clientId;
			h.setCacheable(false);
			h.setUrl("action=update");
			h.setRequestType("SUS");
			h.background = true;

			host.processCmd(null, (byte) 37, h);
			host.processHref(h);
		}
	}

	public static void sendHref(String href, CmdProcessor host, boolean isAppHttp) {
		HttpRequest h = CommandFactory.create(AppSettings.proxyName);
		h.background = true;
		h.appHttp = isAppHttp;
		h.setUrl(href);

		host.processHref(h);
	}
}
