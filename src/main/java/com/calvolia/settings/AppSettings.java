/*
 * Keeps the app's settings in static fields and moves them to and from record tables that
 * RecordStore addresses by 1-based slot. The per-app "SRCSETTING" table holds font size, skin,
 * language and sourceTag. The per-app "SYSSETTING_" table holds connection, credential, URL and
 * access-point values, and the shared "SYSSETTING_download" table holds download options. Each
 * save method updates slots in place when the table has rows and otherwise inserts them in order,
 * so insert order and read slot numbers must stay in step. The settings pages set fields and then
 * call these save methods.
 */
package com.calvolia.settings;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.plugin.ClassFactory;
import com.calvolia.callback2.RegexService;

public class AppSettings {
    public static boolean enableUpdate = true;
    public static boolean enableBackup = true;
    public static boolean enableLog = true;
    public static boolean enableSecure = false;
    /**
     * primarySource and sourceUrl hold the skin and language in effect, as LanguageSkinPage reads
     * them. sourceName, sourceId and sourceTag are the pending picks that saveSourceSettings
     * stores and can copy over primarySource, sourceUrl and secondarySource.
     */
    public static String primarySource = "Default";
    public static boolean sourceEnabled = false;
    public static String sourceUrl = null;
    public static String secondarySource = null;
    public static boolean pushEnabled = false;
    /**
     * Stored as "1" or "0" in slot 1 of the system table; ServerSettingsPage shows it as the
     * save-password toggle.
     */
    public static boolean connected = false;
    public static boolean autoLogin = false;
    public static int maxRetries = 100;
    /**
     * serverUrl is the loaded or last saved URL. activeUrl is the one being edited, which
     * saveSystemSettings normalizes, stores and then copies into serverUrl.
     */
    public static String serverUrl = null;
    public static String activeUrl = null;
    public static String username = "";
    public static String password = "";
    public static String downloadPath = "/";
    public static int threadCount = 4;
    public static long timeout = 30L;
    public static int connectType = 1;
    public static int mode = 1;
    /**
     * 0 small, 1 normal, 2 large, as LanguageSkinPage maps the labels; loadSystemSettings copies
     * it into Config.fontSizeMode.
     */
    public static int sourceIndex = 1;
    public static String sourceName = "";
    public static String sourceId = null;
    public static String sourceTag = "";
    /**
     * Access-point name shown by ServerSettingsPage and passed to PlatformUtil2.getApnState;
     * "Default" is used when the stored name is not listed.
     */
    public static String themeName = "Default";
    public static String proxyName = "";
    public static String port = "80";
    /** The direction asked for ("ltr" or "rtl") and the one in effect. */
    public static String directionSetting = "ltr";
    public static String direction = "";
    public static boolean mirrorLayout = false;
    public static boolean withToken = false;
    public static boolean keepLogin = false;
    public static int alertType = 0;
    public static int labelColor = 0x333333;
    /** Logged in without an account */
    public static boolean guestMode = false;
    /**
     * While false, every maa method below does nothing or returns null.
     */
    private static boolean maaEnabled = false;

    /**
     * Runs only with a current app and a non-empty source table; otherwise the fields keep their
     * values. Slot 1 falls back to the current sourceIndex when not numeric, and it is applied to
     * the font metrics at once. Slots 2, 4 and 5 fill the in-effect fields, so the pending values
     * that saveSourceSettings stored come back as primarySource, sourceUrl and secondarySource.
     */
    public static void loadSystemSettings() {
        if (AppManager.currentApp != null) {
            Object table = RecordStore.openTable("SRCSETTING"
                    + AppManager.currentApp.appId + "_MSC", true);
            if (table != null && RecordStore.count(table) > 0) {
                sourceIndex = StringUtil.parseIntOrDefault(
                        RecordStore.readValue(table, 1), sourceIndex);
                Config.fontSizeMode = sourceIndex;
                Config.updateFontMetrics();
                primarySource = RecordStore.readValue(table, 2);
                // Slot 3 is dereferenced, so it must hold text; only "1" means enabled.
                sourceEnabled = RecordStore.readValue(table, 3).equals("1");
                sourceUrl = RecordStore.readValue(table, 4);
                secondarySource = RecordStore.readValue(table, 5);
                RecordStore.noop(table);
            }

        }
    }

    /**
     * With no app or no rows, the flags and credentials are cleared while serverUrl and themeName
     * keep their values. A missing username, password or URL becomes "", and the URL is
     * normalized. The APN calls and the copy into activeUrl run on both paths, so afterwards
     * activeUrl equals serverUrl, the baseline ServerSettingsPage compares edits against.
     */
    public static void loadDownloadSettings() {
        Object table = AppManager.currentApp == null ? null : RecordStore.openTable("SYSSETTING_"
                + AppManager.currentApp.appId, true);
        String value;
        if (table != null && RecordStore.count(table) > 0) {
            // Slots 1 and 2 are dereferenced directly, so they must hold text.
            connected = RecordStore.readValue(table, 1).equals("1");
            pushEnabled = RecordStore.readValue(table, 2).equals("1");
            username = RecordStore.readValue(table, 3);
            if (username == null) {
                username = "";
            }

            password = RecordStore.readValue(table, 4);
            if (password == null) {
                password = "";
            }

            serverUrl = RecordStore.readValue(table, 5);
            if (serverUrl == null) {
                serverUrl = "";
            }

            serverUrl = normalizeUrl(serverUrl);
            value = RecordStore.readValue(table, 6);
            if (value != null) {
                themeName = value;
            }

            autoLogin = "1".equals(RecordStore.readValue(table, 7));
            // Slot 8 holds the boot flag: "true" in any case sets MessageService.boot, an empty
            // slot is filled with the current boot value, and other text such as "false" leaves
            // boot unchanged.
            value = RecordStore.readValue(table, 8);
            if (value != null && "true".equalsIgnoreCase(value)) {
                MessageService.boot = true;
            } else if (StringUtil.isEmpty(value)) {
                RecordStore.updateValue(table, 8,
                        String.valueOf(MessageService.boot));
            }
            RecordStore.noop(table);
        } else {
            connected = false;
            pushEnabled = false;
            username = "";
            password = "";
        }

        PlatformUtil2.resumeApn();
        PlatformUtil2.getApnState(themeName);
        activeUrl = serverUrl;
    }

    /**
     * Reads slots 1 to 4 of the shared download table; with no rows the defaults stay (path "/", 4
     * threads, timeout 30, type 1). Non-numeric text in slots 2 to 4 throws NumberFormatException
     * after the earlier fields are already set.
     */
    public static void loadSourceSettingsDefault() {
        Object table = RecordStore.openTable("SYSSETTING_download",
                true);
        if (table != null && RecordStore.count(table) > 0) {
            downloadPath = RecordStore.readValue(table, 1);
            threadCount = Integer.parseInt(RecordStore
                    .readValue(table, 2));
            timeout = Long
                    .parseLong(RecordStore.readValue(table, 3));
            connectType = Integer.parseInt(RecordStore
                    .readValue(table, 4));
        }

    }

    /**
     * Writes in the same slot order that loadSourceSettingsDefault reads.
     */
    public static void saveDownloadSettings() {
        Object table = RecordStore.openTable("SYSSETTING_download",
                true);
        if (RecordStore.count(table) > 0) {
            RecordStore.updateValue(table, 1, downloadPath);
            RecordStore.updateValue(table, 2, String.valueOf(threadCount));
            RecordStore.updateValue(table, 3, String.valueOf(timeout));
            RecordStore.updateValue(table, 4, String.valueOf(connectType));
        } else {
            RecordStore.insertValue(table, downloadPath);
            RecordStore.insertValue(table, String.valueOf(threadCount));
            RecordStore.insertValue(table, String.valueOf(timeout));
            RecordStore.insertValue(table, String.valueOf(connectType));
        }

        RecordStore.noop(table);
    }

    /**
     * Stores the pending source fields in slots 1 to 5. It then compares each pending value with
     * the one in effect and returns true if any differs, copying it over only when apply is true.
     * An empty primarySource or sourceUrl counts as unchanged. Example: primarySource "Blue" with
     * sourceName "Red" and apply false returns true and keeps "Blue". The table name needs a
     * current app.
     */
    public static boolean saveSourceSettings(boolean apply) {
        boolean modified = false;
        Object table = RecordStore.openTable("SRCSETTING"
                + AppManager.currentApp.appId + "_MSC", true);
        if (RecordStore.count(table) > 0) {
            RecordStore.updateValue(table, 1, String.valueOf(sourceIndex));
            RecordStore.updateValue(table, 2, sourceName);
            RecordStore.updateValue(table, 3, sourceEnabled ? "1" : "0");
            RecordStore.updateValue(table, 4, sourceId);
            RecordStore.updateValue(table, 5, sourceTag);
        } else {
            RecordStore.insertValue(table, String.valueOf(sourceIndex));
            RecordStore.insertValue(table, sourceName);
            RecordStore.insertValue(table, sourceEnabled ? "1" : "0");
            RecordStore.insertValue(table, sourceId);
            RecordStore.insertValue(table, sourceTag);
        }

        RecordStore.noop(table);
        if (!StringUtil.isEmpty(primarySource)
                && !primarySource.equals(sourceName)) {
            if (apply) {
                primarySource = sourceName;
            }
            modified = true;
        }

        if (!StringUtil.isEmpty(sourceUrl)
                && !sourceUrl.equals(sourceId)) {
            if (apply) {
                sourceUrl = sourceId;
            }
            modified = true;
        }

        // sourceTag is the receiver, so a null secondarySource counts as a change.
        if (!sourceTag.equals(secondarySource)) {
            if (apply) {
                secondarySource = sourceTag;
            }
            modified = true;
        }
        return modified;
    }

    /**
     * activeUrl is normalized first so that slot 5 and serverUrl share the "http.do" form. With
     * saveCredentials false, an existing table keeps its stored username and password. A new table
     * gets "" in slots 3 and 4 so that later slots keep their numbers.
     */
    public static void saveSystemSettings(boolean saveCredentials) {
        activeUrl = normalizeUrl(activeUrl);
        Object table = RecordStore.openTable("SYSSETTING_"
                + AppManager.currentApp.appId, true);
        if (RecordStore.count(table) > 0) {
            RecordStore.updateValue(table, 1, connected ? "1" : "0");
            RecordStore.updateValue(table, 2, pushEnabled ? "1" : "0");
            if (saveCredentials) {
                RecordStore.updateValue(table, 3, username);
                RecordStore.updateValue(table, 4, password);
            }

            RecordStore.updateValue(table, 5, activeUrl);
            RecordStore.updateValue(table, 6, themeName);
            RecordStore.updateValue(table, 7, autoLogin ? "1" : "0");
            RecordStore.updateValue(table, 8,
                    String.valueOf(MessageService.boot));
            RecordStore.updateValue(table, 9, proxyName);
            RecordStore.updateValue(table, 10,
                    String.valueOf(MessageService.service));
            RecordStore.updateValue(table, 11,
                    PlatformInfo.getPushUserName());
            RecordStore.updateValue(table, 12,
                    String.valueOf(MessageService.isGatherInfo()));
        } else {
            RecordStore.insertValue(table, connected ? "1" : "0");
            RecordStore.insertValue(table, pushEnabled ? "1" : "0");
            if (saveCredentials) {
                RecordStore.insertValue(table, username);
                RecordStore.insertValue(table, password);
            } else {
                RecordStore.insertValue(table, "");
                RecordStore.insertValue(table, "");
            }

            RecordStore.insertValue(table, activeUrl);
            RecordStore.insertValue(table, themeName);
            RecordStore.insertValue(table, autoLogin ? "1" : "0");
            RecordStore
            .insertValue(table, String.valueOf(MessageService.boot));
            RecordStore.insertValue(table, proxyName);
            RecordStore.insertValue(table,
                    String.valueOf(MessageService.service));
            RecordStore.insertValue(table,
                    PlatformInfo.getPushUserName());
            RecordStore.insertValue(table,
                    String.valueOf(MessageService.isGatherInfo()));
        }

        // A running app found by proxyName that has a telecom config gets the new URL as its host
        // at once.
        serverUrl = activeUrl;
        AppInstance app = AppManager.findApp(proxyName);
        if (app != null && app.running && app.telecomConfig != null) {
            app.telecomConfig.mHostUrl = serverUrl;
        }
        RecordStore.noop(table);
    }

    // Ensures the URL ends with the "http.do" endpoint
    public static String normalizeUrl(String url) {
        return StringUtil.isEmpty(url) ? url : (url.endsWith("http.do") ? url
                : (url.endsWith("/") ? url + "http.do"
                        : url + "/http.do"));
    }

    public static void saveSystemSettingsQuick() {
        saveSystemSettings(false);
    }

    /**
     * Only 1 to 3 are accepted; 0 or 4 leave connectType unchanged.
     */
    public static void setConnectType(int type) {
        if (type < 1 || type > 3) {
            return;
        }
        connectType = type;
    }

    public static void resetConnectType() {
        connectType = 1;
    }

    public static void setTimeout(int value) {
        if (value < 0) {
            return;
        }
        timeout = value;
    }

    /**
     * With apply true the requested direction takes effect. Either way mirrorLayout is recomputed
     * and is true only for "rtl", so the initial empty direction gives false.
     */
    public static void applyDirection(boolean apply) {
        if (apply) {
            direction = directionSetting;
        }
        mirrorLayout = "rtl".equals(direction);
    }

    public static void setGuestMode(boolean guest) {
        guestMode = guest;
    }

    public static void clearUser() {
        username = "";
        password = "";
    }

    public static boolean isMaaEnabled() {
        return maaEnabled;
    }

    public static void setMaaEnabled(boolean enabled) {
        maaEnabled = enabled;
    }

    /**
     * Each maa method builds a fresh instance of the named class through ClassFactory and sends it
     * a command code; if no instance is created, nothing happens. The methods sending "3" and "4"
     * return the handler's result.
     */
    public static void maaStart() {
        if (maaEnabled) {
            RegexService service = (RegexService) ClassFactory
                    .createInstance("com.mato.sdk.proxy.MaaSDKManager");
            if (service != null) {
                service.handle("1", PlatformUtil2.activityContext);
            }
        }

    }

    public static Object maaGetInfo() {
        if (maaEnabled) {
            RegexService service = (RegexService) ClassFactory
                    .createInstance("com.mato.sdk.proxy.MaaSDKManager");
            if (service != null) {
                return service.handle("3", PlatformUtil2.activityContext);
            }
        }
        return null;
    }

    public static Object maaGetStatus() {
        if (maaEnabled) {
            RegexService service = (RegexService) ClassFactory
                    .createInstance("com.mato.sdk.proxy.MaaSDKManager");
            if (service != null) {
                return service.handle("4", PlatformUtil2.activityContext);
            }
        }
        return null;
    }

    /**
     * The stop command goes with a null context instead of the activity.
     */
    public static void maaStop() {
        if (maaEnabled) {
            RegexService service = (RegexService) ClassFactory
                    .createInstance("com.mato.sdk.proxy.MaaSDKManager");
            if (service != null) {
                service.handle("5", null);
            }
        }

    }
}
