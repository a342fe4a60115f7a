/*
 * Per-app connection settings copied from AppSettings when built: host URL, download thread count,
 * reconnect time and count.
 */
package com.calvolia.net;

import com.calvolia.settings.AppSettings;

public class TelecomConfig {
    /**
     * Static, so each new config replaces the one manager that all configs share.
     */
    public static CookieManager mCookieManager = null;
    //Number of automatic connections
    public int autoReconnectCount = 0;
    public int maxDownThread = 1;
    public long autoReconnectTime = 0;
    /**
     * gameId
     */
    public String appid = "";
    public String mHostUrl ="";

    public TelecomConfig(String gameid) {
        // A null id keeps the empty default.
        if (gameid != null) {
            appid = gameid;
        }
        mHostUrl =AppSettings.serverUrl;
        mCookieManager = new CookieManager(appid);
        maxDownThread = AppSettings.threadCount;
        autoReconnectTime = AppSettings.timeout;
        autoReconnectCount = AppSettings.connectType;
    }
}
