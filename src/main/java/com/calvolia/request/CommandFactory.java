package com.calvolia.request;

import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.settings.AppSettings;

/**
 * 请求命令创建工厂
 */
public class CommandFactory {
	public static SimpleRequest createSimpleRequest( String contentType, String url ) {
		return new SimpleRequest( contentType, url );
	}

	public static HttpRequest createHttpRequest( String url ) {
		return new HttpRequest( url );
	}

	/**
	 * A request for the app named appId, sent to that app's server.
	 */
	public static HttpRequest create( String appId ) {
		return createHttpRequest( appId );
	}

	public static HttpRequest createRequest( String appId ) {
		return createHttpRequest( appId );
	}

	/**
	 * A local (non-HTTP) command for url, as opened by the app named appId.
	 */
	public static SimpleRequest createAction( String url, String appId ) {
		return createSimpleRequest( "", url );
	}

	public static SimpleRequest create( String url, String appId ) {
		return createAction( url, appId );
	}

	/**
	 * Falls back to AppSettings.serverUrl when url is empty, no app matches it, the app has no
	 * telecomConfig, or its mHostUrl is empty.
	 */
	public static String resolveHostUrl( String url ) {
		String serverUrl = AppSettings.serverUrl;
		if ( !StringUtil.isEmpty( url ) ) {
			AppInstance app = AppManager.findApp( url );
			if ( app != null && app.telecomConfig != null ) {
				String appUrl = app.telecomConfig.mHostUrl;
				if ( !StringUtil.isEmpty( appUrl ) ) {
					serverUrl = appUrl;
				}
			}
		}
		return serverUrl;
	}
}
