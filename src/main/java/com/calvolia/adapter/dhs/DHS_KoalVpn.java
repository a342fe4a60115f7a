/*
 * Bridges script calls to a VPN client reached through PlatformUtil2. start stores the certificate
 * name, PIN, model, host and port, falls back to the class default for each empty argument, then
 * passes this object to PlatformUtil2; the getters return those stored settings. certExist and
 * getGuid check fixed file locations, and downloadCert remembers the authorization code and makes
 * sure the certificate folder exists before calling the platform. Two script callbacks, for start
 * and download results, share one window value that is captured whenever either callback is
 * assigned.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.engine.StringUtil;

import java.io.IOException;

public class DHS_KoalVpn extends JsObject{

	// construction:
	public DHS_KoalVpn(){
		super(_PROTOTYPE);
	}

	// IDs
	public static final int ID_INIT_KOALVPN        = 650000;
	public static final int ID_START 				= 650001;
	public static final int ID_STOP 				= 650002;
	public static final int ID_CERT_EXIST 			= 650003;
	public static final int ID_DOWNLOAD_CERT 		= 650004;
	public static final int ID_ONSTARTRESULT 		= 650005;
	public static final int ID_SET_ONSTARTRESULT 	= 650006;
	public static final int ID_ONDOWNLOADRESULT 	= 650007;
	public static final int ID_SET_ONDOWNLOADRESULT= 650008;
	public static final int ID_GET_GUID            = 650009;
	
	/**
	 * Folder in which certExist looks for certificates; the file name is appended directly, so the
	 * trailing slash is required.
	 */
	public static final String CERT_PATH     = "sdcard/KOAL_CERT/";
	public static final String KOAL_HOST     = "203.0.113.10";
	public static final String KOAL_PORT     = "2446";
	public static final String KOAL_GUID     = "sdcard/guid.dat";
	public static final String CERT_NAME     = "koalcert.pfx";
	public static final String CERT_PIN      = "00000000";
	public static final String CERT_MODEL    = "F-model";

	
	/**
	 * Settings stored by evalNative. They start empty and keep their last values until start or
	 * downloadCert replaces them.
	 */
	private String mAuthCode = "";
	private String mCertName = "";
	private String mCertPIN = "";
	private String mCertModel = "";
	private String mKoalHost = "";
	private String mKoalPort = "";

	/**
	 * Shared by both callbacks, so assigning the second callback replaces the window captured for
	 * the first.
	 */
	private Object window = null;
	private JsFunction mStartResult    = null;
	private JsFunction mDownloadResult    = null;
	
	public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
	.addNative("start", ID_START, 5)
	.addNative("stop", ID_STOP, 0)
	.addNative("certExist", ID_CERT_EXIST, 1)
	.addNative("downloadCert", ID_DOWNLOAD_CERT, 1)
	.addNative("onDownloadResult", ID_ONDOWNLOADRESULT, -1)
    .addNative("onStartResult", ID_ONSTARTRESULT, -1)
    .addNative("getGuid", ID_GET_GUID, 0)
	;
	
	/**
	 * Arguments are read from groups slot idx+2 onward and results are written to slot idx.
	 * Unknown ids go to JsObject.evalNative.
	 */
	public void evalNative (final int id, final JsArray groups, final int idx, final int length){
        switch (id) {
            case ID_START:
                // Each argument falls back on its own: for example, an empty name with an explicit
                // port stores CERT_NAME together with the given port.
                mCertName = groups.getString(idx+2);
                if (StringUtil.isEmpty((Object) mCertName)){
                    mCertName = CERT_NAME;
                }
                mCertPIN = groups.getString(idx+3);
                if (StringUtil.isEmpty((Object) mCertPIN)){
                    mCertPIN = CERT_PIN;
                }
                mCertModel = groups.getString(idx+4);
                if (StringUtil.isEmpty((Object) mCertModel)){
                    mCertModel = CERT_MODEL;
                }
                mKoalHost = groups.getString(idx+5);
                if (StringUtil.isEmpty((Object) mKoalHost)){
                    mKoalHost = KOAL_HOST;
                }
                mKoalPort = groups.getString(idx+6);
                if (StringUtil.isEmpty((Object) mKoalPort)){
                    mKoalPort = KOAL_PORT;
                }
                PlatformUtil2.stopKoalVpn(this);              
                break;
            case ID_STOP:
            	PlatformUtil2.closeKoalVpn();
            	break;
            case ID_CERT_EXIST:
            	// An empty name checks for the default certificate file name under CERT_PATH.
            	String pathFile = groups.getString(idx+2);
                if (StringUtil.isEmpty((Object) pathFile)) {
                    pathFile = CERT_NAME;
                }
                // An IOException from the check is logged and reported to script as false.
                boolean exist = false;
                try {
                    exist = FileUtil.exists(CERT_PATH+pathFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                groups.set(idx, exist);
                break;
            case ID_DOWNLOAD_CERT:
                String authCode = groups.getString(idx+2);
                // An empty code skips the whole step, leaving mAuthCode unchanged and making no
                // platform call.
                if (!StringUtil.isEmpty((Object) authCode)) {
                    mAuthCode = authCode;
                    byte result = 0;
                    boolean flag = false;
                    try {
                        flag = FileUtil.exists(CERT_PATH);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // create the certificate folder when it is missing
                    try {
                        // The result is 1 when the folder already exists and otherwise the value
                        // returned by createDirectory; it is forced to -1 if creation throws.
                        result = flag ? (byte)1 : FileUtil.createDirectory((Object) CERT_PATH);
                    } catch (IOException e) {
                        result = -1;
                        e.printStackTrace();
                    }
                    // Only -1 blocks the platform call. For example, a missing folder whose
                    // creation throws stops here, while any value returned by createDirectory goes
                    // on.
                    if(result!=-1){
                        PlatformUtil2.startKoalVpn(this);
                    }                    
                }
                break;
            case ID_ONSTARTRESULT:
            	groups.set(idx, mStartResult);
            	break;
            case ID_SET_ONSTARTRESULT:
            	// Captures the window that both the start and download callbacks will be called
            	// with.
            	this.window = ScriptBridge.engine.processSrc((byte) 42, null, null, this, null);
            	this.mStartResult = (JsFunction) groups.getObject(idx);
            	break;
            case ID_ONDOWNLOADRESULT:
            	groups.set(idx, mDownloadResult);
            	break;
            case ID_SET_ONDOWNLOADRESULT:
            	this.window = ScriptBridge.engine.processSrc((byte) 42, null, null, this, null);
            	this.mDownloadResult = (JsFunction) groups.getObject(idx);
            	break;
            case ID_GET_GUID:
                // Script receives null when the file is missing or the existence check throws, and
                // the file text otherwise.
                boolean guidExist = false;
                String guid = null;
                try {
                    guidExist = FileUtil.exists(KOAL_GUID);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(guidExist){
                    guid = FileUtil.readText(KOAL_GUID);
                }
                groups.set(idx, guid);
                break;
            default:
                super.evalNative(id, groups, idx, length);
        }//end-switch
    }
	
	public String getAuthCode(){
		return this.mAuthCode;
	}
	public String getCertName(){
		return this.mCertName;
	}
	public String getCertPIN(){
		return this.mCertPIN;
	}
	public String getCertModel(){
		return this.mCertModel;
	}
	public String getKoalHost(){
		return this.mKoalHost;
	}
	public String getKoalPort(){
		return this.mKoalPort;
	}
	
	/**
	 * Ignored when no download callback is set. Slots 3 and 4 hold the state and data, matching
	 * the argument count 2.
	 */
	public void onDownloadResult(int pState, String pData) {
    	if (mDownloadResult != null) {
            JsArray mg = new JsArray();
            mg.set(0, window);
            mg.set(1, window);
            mg.set(2, mDownloadResult);
            mg.set(3, pState);
            mg.set(4, pData);
            mDownloadResult.call(mg, 1, 2);
    	}
    }

	/**
	 * Same slot layout as onDownloadResult, but uses the start callback.
	 */
	public void onStartResult(int pState, String pData) {
		if (mStartResult != null) {
            JsArray mg = new JsArray();
            mg.set(0, window);
            mg.set(1, window);
            mg.set(2, mStartResult);
            mg.set(3, pState);
            mg.set(4, pData);
            mStartResult.call(mg, 1, 2);
    	}
	}
}
