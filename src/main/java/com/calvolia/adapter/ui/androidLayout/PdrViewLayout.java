/*
 * Embeds web content for a PdrComponent. The constructor records the component, adds an empty
 * FrameLayout sized from it and registers this view as host of the WebAppManager, which loads
 * URLs, evaluates scripts and is disposed through this class. The static paused flag is shared by
 * every instance. It decides both whether an existing manager creates its app at construction and
 * whether dispose2 tears the manager down.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.callback.Converter;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.InfoPage;
import com.calvolia.widget.PdrComponent;

import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.sdk.SDK;

public class PdrViewLayout extends BaseTouchLayout {
	PdrComponent data = null;

	FrameLayout container = null;
	String appId = MscAppController.bootAppId;
	IApp app = null;
	IWebview webview = null;  
    public static boolean paused = false;  
    
    public PdrViewLayout(Context context, BaseWidget target) {
        super(context, target);
        initPdrView((PdrComponent)target);
    }
    
    public PdrComponent getData(){
        return data;
    }
    public void setData(PdrComponent dt){
        data = dt;
    }
    public FrameLayout getContainer(){
        return container;
    }
    public void setContainer(FrameLayout cont){
        container = cont;
    }
    public String getAppId(){
        return appId;
    }
    public void setAppId(String s){
        appId = s;
    }
    public IApp getApp(){
        return app;
    }
    public void setApp(IApp ap){
        app = ap;
    }
    
    public IWebview getWebview(){
        return webview;
    }
    public void setWebview(IWebview wv){
        webview = wv;
    }
    public static void setPaused(boolean pause){
        paused = pause;
    }
    
    public void initPdrView(PdrComponent data) {
		Logger2.log("pdr ", "initPdrView start");
		setData(data);
		setContainer(new FrameLayout(MscAppController.getActivity()));
		// Checked before getOrCreate, so createApp runs only when a manager already existed before
		// this view and the pause flag is off.
		boolean hasInstance = (WebAppManager.getInstance() != null);
		WebAppManager pdrManager = WebAppManager.getOrCreate(this);

		pdrManager.setHost(this);
		addView(getContainer(), new AbsoluteLayout.LayoutParams(data
				.getOuterHeight(), data.getOuterWidth(), 0, 0));
		if (hasInstance && !paused) {

			WebAppManager.getInstance().createApp();
		}
	}
	
	public void sendToPdr(String url) {

		WebAppManager.getOrCreate(this).loadUrl2(url);
	}

    
    public void dispose2() {
		Logger2.log("pdr ", "DHPdrView dispose()");
		// Disposal is deferred through PlatformUtil2.postCallback, and paused is read when the
		// callback runs, not when dispose2 is called.
		PlatformUtil2.postCallback(new Converter() {
			@Override
			public Object convert(Object data) {
			    if (paused) {
                    if (WebAppManager.getInstance()!=null) {
                        WebAppManager.getInstance().dispose3();
                    }
                }  
				return null;
			}
		}, (Object) null);
	}

	public Object invoke(String script) {
		Object  webviewObj = null;
		{
    		WebAppManager pdrManager = WebAppManager.getOrCreate(this);
    		if(pdrManager!=null )
    		{
    		    // The result is null when getOrCreate gives no manager; otherwise it is whatever
    		    // evalJsSync returns for the script.
    		    webviewObj = pdrManager.evalJsSync(script);
    		}
	    }

		return webviewObj;
	}
    public static PdrComponent createData(String html, String id) {
		InfoPage infoPage = new InfoPage(id, html, (byte) 18, id);
		return infoPage.getContentView();
	}

	public static PdrComponent findDataByFrameId(String frameId) {
		// Scans every webview of the boot app for a matching frame id and returns its flag cast to
		// PdrComponent, or null when none matches; a null frameId throws NullPointerException.
		for (IWebview viewer : SDK.obtainAllIWebview(MscAppController.bootAppId)) {
			if (frameId.equals(viewer.obtainFrameId())) {
				return (PdrComponent) viewer.getFlag();
			}
		}
		return null;

	}

}
