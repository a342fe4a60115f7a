/*
 * Sets up the io.dcloud SDK through EntryProxy and runs one web app inside a PdrViewLayout host as
 * a process-wide singleton. getOrCreate starts the proxy; the SDK then calls onCoreReady to
 * initialise itself and onCoreInitEnd to register the custom JS API and, if a host is already
 * attached, call createApp. createApp builds the app from assets or storage and picks web-app or
 * webview mode from the static PdrViewLayout.paused flag. A shared state listener shows the page
 * when it finishes loading and then runs the component's handlers. evalJsSync turns the
 * asynchronous evalJS callback into a blocking call through lock and result. The dispose methods
 * tear the proxy down and clear the singleton so a later getOrCreate builds a new one.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MainApplication;
import com.calvolia.callback.Converter;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.widget.PdrComponent;

import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.ICore;
import io.dcloud.DHInterface.IMgr;
import io.dcloud.DHInterface.IOnCreateSplashView;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.DHInterface.IWebviewStateListener;
import io.dcloud.DHInterface.SplashView;
import io.dcloud.EntryProxy;
import io.dcloud.adapter.ui.AdaFrameItem;
import io.dcloud.adapter.ui.ReceiveJSValue;
import io.dcloud.adapter.util.Logger;
import io.dcloud.adapter.util.PlatformUtil;
import io.dcloud.sdk.SDK;
import io.dcloud.util.BaseInfo;
import io.dcloud.util.IOUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class WebAppManager implements ICore.ICoreStatusListener, IOnCreateSplashView {


	public void setHost(PdrViewLayout host) {
		this.host = host;
		}
	private static WebAppManager instance = null;
	/**
	 * Returns null before getOrCreate and again after either dispose method has run.
	 */
	public static WebAppManager getInstance(){
		return instance;
	}
	/**
	 * The host is used only by initProxy here and is not stored; setHost must attach it before
	 * createApp runs.
	 */
	private WebAppManager(PdrViewLayout host) {
		super();
		initProxy(host);
	}

	/**
	 * Once an instance exists, the host argument is ignored.
	 */
	public static WebAppManager getOrCreate(PdrViewLayout host) {
		if (instance == null) {
			instance = new WebAppManager(host);
			
		}
		return instance;
	}
	/**
	 * In web-app mode the proxy is created with the host's container; in webview mode no container
	 * is passed and the view is added by createApp instead.
	 */
	public void initProxy(PdrViewLayout host){
		EntryProxy entryProxy = EntryProxy.init(MscAppController.getActivity(), this);
		if(PdrViewLayout.paused){
		entryProxy.onCreate(null, host.getContainer(), SDK.IntegratedMode.WEBAPP, this);
		}else{
		entryProxy.onCreate(null, SDK.IntegratedMode.WEBVIEW, this);
		}
		MscAppController.getInstance(MscAppController.getActivity()).setEntryProxy(entryProxy);
	}
	private PdrViewLayout host;
    boolean ready = false;
    /**
     * Appended to the app id on each webview-mode createApp call: an id "X" becomes "X0" on the
     * first call and "X01" on the second.
     */
    int retryCount = 0;

    public void loadUrl2(String url){
        this.host.getWebview().loadUrl(url);
    }
	@Override
	public void onCoreInitEnd(ICore paramICore) {
	    try {
			SDK.registerJsApi(featureName, webViewModeClass,
					new String(IOUtil.getBytes(PlatformUtil
							.getResInputStream("expandJs.properties"))));
			// started at the app's start without a host (initLayoutAsync), the app is made when a
			// PdrViewLayout takes the manager (initPdrView)
			if (host != null) {
				createApp();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    public void createApp() {
 		if(!PdrViewLayout.paused){
 			host.setAppId(host.getAppId()+retryCount);
 			retryCount++;
 		}
 		String appId = host.getAppId();
 		String url = host.getData().getSubtitle();
 		// An empty or null subtitle becomes a single space, so the start page path always ends
 		// with that subtitle text.
 		if (("".equals(url) || url == null)) {
 			url = " ";
 		}
 		IApp app;
 		boolean loadFromAssets = AppManager.currentApp.mode == 0;
 		if (loadFromAssets) {
 			String appFullPath = "file:///android_asset/apps/" + getAppId() + url;
 			app = SDK.createUnstrictWebApp(appId,// appid,
 					BaseInfo.sBaseFsAppsPath, // enginePath
 					appFullPath,// appFullPath
 					(byte) 1);// appType
 		} else {
 			// once copied to storage (mode 2), from the copied app directory under Config.appsPath
 			app = SDK.createUnstrictWebApp(appId,// appid,
 					BaseInfo.sBaseFsAppsPath, // enginePath
 					"file://" + Config.appsPath + getAppId() + url,// startPage,
 					(byte) 0);// appType
 		}
 		
 		
 		host.setApp(app);
 		addFeatures(app);
 		app.setAppDataPath(getDataPath());
 		app.setAppDocPath(getDocPath());
		
            // Shared by both modes. Type -1 hands over the IWebview, which is stored on the host
            // and tagged with the component. Type 1 (page finished) posts show(), and 100 ms later
            // runs the component's handlers and reloads it. It then removes this listener
            // asynchronously.
            stateListener = new IWebviewStateListener() {
				@Override
				public Object onCallBack(int pType, Object pArgs) {
					switch (pType) {
						case 0:
							System.out.println();
							return false;
						case -1:
							IWebview iWebview = (IWebview) pArgs;
							 host.setWebview(iWebview);
	                    	 iWebview.setFrameId(host.getData().getTitle2());
	                    	 iWebview.setFlag(host.getData());
							return false;
						case 5:
							System.out.println();
							return false;
						case 1:
							Logger.d("webview", "msc show IWebviewStateListener.ON_PAGE_FINISHED");
							PlatformUtil2.postCallbackDelayed(new Converter() {

								@Override
								public Object convert(Object pInput) {

									WebAppManager.this.host.getWebview().show(null);
								 
						            PlatformUtil2.postCallbackDelayed(new Converter() {

       									@Override
       									public Object convert(Object pInput) {
       					                    PdrComponent pc = WebAppManager.this.host.getData();
       					                    if (pc.getHandler() != null) {
       					                        pc.getHandler().convert(null);
       					                    }
       					                    if (pc != null && pc.getSecondaryHandler() != null) {
       					                        pc.getSecondaryHandler().convert(pc);
       					                    }
       					                    finishLaunch();
       									return null;
       								   }
                                   },null,100);
									return null;
								}

							}, null, 0);
							StringUtil.runAsync(new Runnable() {
								
								@Override
								public void run() {
									unregisterStateListener();
								}
							});
							break;
					}
					return null;
				}
            };
		// Web-app mode starts the app through the SDK; when the app stops, command 58 with the
		// component's element key is sent to the script engine, if that key is set.
		if (PdrViewLayout.paused) {
            app.setLaunchPageStateListener(stateListener);
            app.setIAppStatusListener(new IApp.IAppStatusListener() {
 				@Override
 				public void onStart() {
				}
 				@Override
				public void onPause(IApp oldApp, IApp newApp) {
					
				}
 				@Override
				public boolean onStop() {
					if(host.getData().getElementKey()!=null) {
						ScriptBridge.engine.processCmd(null, (byte) 58, host.getData().getElementKey());
					}
					return false;
				} 			
 			});
            SDK.startWebApp(app, null);
        } else {
            // Webview mode takes the first page directly; the back key walks the page history
            // while there is one and is otherwise left to other handlers.
            IWebview iWebview = SDK.obatinFirstPage(app);
                host.setWebview(iWebview);
                // the page is shown and its window opened once it has loaded, as in web-app mode
                iWebview.addStateListener(stateListener);
                WebView webView = iWebview.obtainWebview();
                webView.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((webView.canGoBack()) && keyCode == KeyEvent.KEYCODE_BACK) {
                            webView.goBack();
                            return true;
                        }
                        return false;
                    };
                });
                if(host.getContainer()!=null) {
                	 AdaFrameItem aitem = (AdaFrameItem) iWebview.obtainFrameView();
                	 View view =  aitem.obtainMainView();
                	 // The frame's main view is placed at the container's origin.
                	 host.getContainer().addView(view, new AbsoluteLayout.LayoutParams(host.getData().getHeight(),host.getData().getWidth(), 0, 0));
                }
 		}
    }
    private void unregisterStateListener() {
        host.getWebview().removeStateListener(stateListener);
    }
    /**
     * Kept in a field so unregisterStateListener can remove the same instance that createApp
     * added.
     */
    IWebviewStateListener stateListener;
	/**
	 * One-shot guard: after either dispose method runs, this instance never tears down again.
	 */
	private boolean disposed = false;

	@Override
	public boolean onCoreStop() {
		return false;
	}

	/**
	 * 销毁
	 */
	public void dispose3() {
		try {
			if (PdrViewLayout.paused && !disposed) {
				Logger2.log("pdr ", "mWebviewMode dispose()");
                disposed = true;
                SDK.popWebView(host.getWebview());
                EntryProxy.getInstnace().destroy();
                SDK.stopWebApp(host.getApp());
				instance = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Destroys the proxy in either mode but leaves the app running.
	 */
	public void disposeWithoutStop() {
		try {
			if (!disposed) {
				Logger2.log("pdr ", "mWebviewMode dispose()");
				disposed = true;
				EntryProxy.getInstnace().destroy();
				instance = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	String featureName = "MSC";
	String webViewModeClass = "com.calvolia.adapter.dhs.WebViewMode_FeatureImpl";
	
	String appPath = "";
	String wwwDir = "www/";
	String manifestFile = "manifest.json";


	/**
	 * Runs after the first page is shown, so the component reloads once the web view is visible.
	 */
	private void finishLaunch() {
		  host.getData().reload();
    }

	@Override
	public void onCoreReady(ICore paramICore) {
		try {
			// Downloads go under Config.rootPath + "DOWNLOAD/"; any failure is printed and
			// swallowed.
			SDK.initSDK(paramICore);
			SDK.setGlobalDownloadsPath(new StringBuffer().append(Config.rootPath).append("DOWNLOAD/").toString());
			SDK.requestAllFeature();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public SplashView onCreateSplashView(Context paramContext,
            IMgr paramIMgr, IApp paramIApp) {
        // Returning null supplies no custom splash view.
        return null;
    }

    /**
     * Grants the custom feature registered in onCoreInitEnd along with the named standard ones.
     */
    private void addFeatures(IApp mApp2) {
        mApp2.addFeaturePermission(featureName);
        mApp2.addFeaturePermission("Runtime");
        mApp2.addFeaturePermission("Accelerometer");
        mApp2.addFeaturePermission("Audio");
        mApp2.addFeaturePermission("Barcode");
        mApp2.addFeaturePermission("Camera");
        mApp2.addFeaturePermission("Console");
        mApp2.addFeaturePermission("Contacts");
        mApp2.addFeaturePermission("Device");
        mApp2.addFeaturePermission("Downloader");
        mApp2.addFeaturePermission("Events");
        mApp2.addFeaturePermission("File");
        mApp2.addFeaturePermission("Geolocation");
        mApp2.addFeaturePermission("Maps");
        mApp2.addFeaturePermission("Messaging");
        mApp2.addFeaturePermission("Orientation");
        mApp2.addFeaturePermission("Payment");
        mApp2.addFeaturePermission("Proximity");
        mApp2.addFeaturePermission("Push");
        mApp2.addFeaturePermission("Share");
        mApp2.addFeaturePermission("Speech");
        mApp2.addFeaturePermission("Splashscreen");
        mApp2.addFeaturePermission("Statistic");
        mApp2.addFeaturePermission("Storage");
        mApp2.addFeaturePermission("UI");
        mApp2.addFeaturePermission("XMLHttpRequest");
        mApp2.addFeaturePermission("Zip");
    }

    private String getDocPath() {
    	return new StringBuffer().append(Config.appDataRoot).append(MscAppController.bootAppId).append("/jsdata/").toString();
    }
    /**
     * With lastAppName "shop" and no matching AppInstance this gives "/sdcard/.shop/apps/shop".
     */
    private String getDataPath() {   
		String appId = getAppId();
		String baseDataPath = new StringBuffer().append("/sdcard/.")
				.append(MainApplication.lastAppName)
				.append("/apps/")
				.append(appId).toString();
		return baseDataPath;
	}

	/**
	 * Falls back to lastAppName itself when AppManager has no app under that name.
	 */
	private String getAppId() {
		AppInstance appInstance = AppManager.findApp(MainApplication.lastAppName);
		return appInstance != null ? appInstance.getAppDirName() : MainApplication.lastAppName; 
	}

	/**
	 * Written on the callback's thread and read by evalJsSync after waitForResult returns.
	 */
	private Object result;
	/**
	 * Off the main thread, blocks until the JS callback calls notifyResult. On the main thread,
	 * which that callback needs, the script is only started and null is returned.
	 */
	public Object evalJsSync(final String paramString) {
		// Without a web view there is nothing to evaluate, so null is returned at once.
		if(host.getWebview()==null)
			return null;
		Object jsResult = null;
		if(PlatformUtil2.isMainThread()){
			evalJsAsync(paramString);
		}
		else{
			synchronized (lock) {
				PlatformUtil2.postCallback(new Converter() {
					@Override
					public Object convert(Object pInput) {
						return evalJsAsync(paramString);
					}
				}, null);
				// wait() releases lock, so the callback's notifyResult can take it and wake this
				// thread.
				waitForResult();
			}
			jsResult = result;
		}
		return jsResult;
	}
	private Object evalJsAsync(final String paramString) {
		ReceiveJSValue.ReceiveJSValueCallback callback = new ReceiveJSValue.ReceiveJSValueCallback() {
			
			@Override
			public String callback(JSONArray array) {
				try {
					if(array.length()==2){
						// Only a two-element reply sets result; other shapes leave the previous
						// call's value in place, but the waiter is still woken.
						result = array.get(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifyResult();
				return null;
			}
		};
		host.getWebview().evalJS(paramString, callback);
		// Always returns null; the value arrives only through the callback.
		return null;
	}
	Object lock = new Object();
	public void waitForResult() {
		// A plain wait with no condition check: evalJsSync holds the lock from posting the script
		// until this wait, so the reply's notify cannot come before it.
		synchronized (lock) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	public void notifyResult() {
		synchronized (lock) {
			// Wakes a single waiter, matching evalJsSync, which waits for one reply at a time.
			lock.notify();
		}
	}

}
