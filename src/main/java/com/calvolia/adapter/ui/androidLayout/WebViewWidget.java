package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ZoomButtonsController;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.callback.Converter;
import com.calvolia.bridge.FileHelper;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.ColorTheme;
import com.calvolia.widget.PageView;
import com.calvolia.widget.UiManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.util.EncodingUtils;

public class WebViewWidget extends WebView implements AbsoluteLayoutProvider {
    /**
     * Bound to the main looper, so messages sent from any thread are handled on the UI thread.
     */
    UiHandler handler = new UiHandler(Looper.getMainLooper());

    class UiHandler extends Handler {
        UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 0 carries a resolved url plus the post text captured when it was sent;
            // message 1 carries a boxed colour int.
            switch (msg.what) {
            case 0:
                if (msg.obj != null) {
                    String[] strings = (String[]) msg.obj;
                    String key = strings[0];
                    if (strings.length > 1) {
                        // Puts back the post text that was current when the message was sent,
                        // before loading on the main thread.
                        postData = strings[1];
                    }
                    loadResolvedUrl(key);
                }
                break;
            case 1:
                if (msg.obj != null) {
                    int data = ((Integer) msg.obj).intValue();
                    // Runs on the main thread here, so it sets the colour and reloads url.
                    setBgColorInternal(data);
                }

                break;
            }
        }
    }

    private BaseWidget element;
    private String url = null;
    private String bgColor = null;
    /**
     * Taken from the element's waitOnLock; together with a non-null postData it makes loads use
     * postUrl instead of loadUrl.
     */
    private boolean usePost = false;
    private String postData = null;

    /**
     * url is stored even when value is empty, but loadPage ignores an empty value, so nothing is
     * loaded then.
     */
    public void setUrl(String value) {

        url = value;
        loadPage(value);

    }

    /**
     * Only an opaque colour is painted; any other value, including null or empty, makes the view
     * transparent. On API 11 and later that path first calls setLayerType with type 1 and no
     * paint, through reflection.
     */
    public void setBgColor(String value) {

        bgColor = value;
        if (isFullAlphaColor(bgColor)) {
            int color = StringUtil.parseColor(value);
            applyBgColor(color);
        } else {
            if(Build.VERSION.SDK_INT >= 11){
                try {
                    Method sLayerType = getClass().getMethod("setLayerType", Integer.TYPE,Paint.class);
                    if(sLayerType != null){
                        sLayerType.invoke(this, 0x00000001, null);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } 
            this.setBackgroundColor(0x00000000);
        }
    }

    /**
     * Checks whatever normalizeColorHex returns, with a leading # or 0x removed; for example
     * "#FF336699" becomes "FF336699", which has 8 digits and starts with FF, so it is true.
     */
    private boolean isFullAlphaColor(String value) {
        boolean result = false;
        if (value != null && !"".equals(value)) {
            value = value.trim();
            value = StringUtil.normalizeColorHex(value);
            if (value.startsWith("#")) {
                value = value.substring(1);
            } else if (value.startsWith("0x")) {
                value = value.substring(2);
            }
            if (value.length() == 8 && (value.startsWith("FF") || value.startsWith("ff"))) {
                result = true;
            }
        }
        return result;
    }

    private void applyBgColor(int value) {
        // Forces full alpha; -16777216 is 0xFF000000, which is opaque black.
        value = 0xFF000000 | value;
        try {
            if (this != null) {
                // Black is kept only when bgColor was written as one of these literal strings. Any
                // other value that gives opaque black, such as "#FF000000", is replaced by white
                // (-1, 0xFFFFFFFF), and bgColor is rewritten to match.
                if (("#000000".equals(bgColor) || "0x000000".equals(bgColor) || "0X000000".equals(bgColor) || "0".equals(bgColor))
                    || value != -16777216) {
                    setBgColorInternal(value);
                } else {
                    bgColor = Integer.toHexString(ColorTheme.white);
                    setBgColorInternal(-1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("DHWebView-Native", "Set WebView bgColor is failed and change to white");
            setBgColorInternal(-1);
        }
    }

    /**
     * setBgColor runs before url is read from the element, so a colour reload at that point uses
     * the field's earlier value.
     */
    private void configure(PageView ele) {
        if (ele != null) {
            setBgColor(ele.getLoadingBgColor());
            url = ele.getPageUrl();
            usePost = ele.waitOnLock();
            postData = ele.getLoadingText();

            // The same applyVertical flag also makes both touch handlers refuse events.
            if (!ele.applyVertical()) {
                setVerticalScrollBarEnabled(false);
                setHorizontalScrollBarEnabled(false);
            }
            
            if (ele.updateVerticalSlack()) {
                requestFocus();
            } else {
                setFocusable(false);
            }
            
        }
        
        // Loads the element's url if nothing is loaded yet, or if the current page differs from
        // it.
        syncUrl();
                
        getSettings().setDefaultTextEncodingName("GB2312");

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            	Logger2.logMsc("DHWebView setWebViewClient URL = " + url);
            	boolean over = false;
                if (!StringUtil.isEmpty(url)
		    			&& url.startsWith("msc://")){
                	url = url.replace("msc://", "script:");
                	// only a page of the view's own site runs the app's scripts, not one its links lead to
                	if (isOwnSite(view.getUrl()))
                		UiManager.getInstance().openHref(url);
                	over = true;
                } else {
	                super.shouldOverrideUrlLoading(view, url);
	                over = false;
                }
	            return over;
            }  
        });
        setWebChromeClient(new WebChromeClient() {
        	@Override
        	public boolean onJsAlert(WebView view,String url, String message, final android.webkit.JsResult result) {
        		return super.onJsAlert(view, url, message, result);
        	}
        	
        });   
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollbarOverlay(true);
        setHorizontalScrollbarOverlay(true);
        
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);  
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // These settings are set through reflection because the methods are absent on older SDK
        // levels.
        if (PlatformInfo.androidSdkVersion >= 7) {
        	PlatformUtil2.invokeMethod(settings, "setDomStorageEnabled",  new Class[]{boolean.class}, new Object[]{true});
        	PlatformUtil2.invokeMethod(settings, "setLoadWithOverviewMode",  new Class[]{boolean.class}, new Object[]{true});
        }
        setInitialScale(100);
        // Below API 11 the zoom buttons are hidden by swapping a private field; later levels use
        // setDisplayZoomControls. Either way pinch zoom stays on with the built-in controls.
        if (PlatformInfo.androidSdkVersion < 11) {
        	disableZoomControls(this);
        } else {
        	PlatformUtil2.invokeMethod(settings, "setDisplayZoomControls",  new Class[]{boolean.class}, new Object[]{false});
        }
    }

    /**
     * Whether a page comes from the site of the url this view was given (its scheme and host), or
     * from a local file when that url is a local one.
     */
    private boolean isOwnSite(String pageUrl) {
        if (StringUtil.isEmpty(url) || pageUrl == null) {
            return false;
        }
        Uri own = Uri.parse(StringUtil.isNetworkUrl(url) ? url : "file:///");
        Uri page = Uri.parse(pageUrl);
        return StringUtil.equalsIgnoreCase(own.getScheme(), page.getScheme()) && StringUtil.equalsIgnoreCase(own.getAuthority(), page.getAuthority());
    }

    public WebViewWidget(Context context, PageView ele) {
        super(context);
        // The element is stored before configure so the touch handlers can already read it while
        // the first page loads.
        setElement(ele);
        configure(ele);
    }

    public void setPostData(String data) {
        postData = data;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // WebView is an AbsoluteLayout, so this intercept hook applies; returning false leaves
        // touches to the children.
        if (element instanceof PageView && !((PageView) element).applyVertical()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
    /**
     * Positions of the first two pointers, used for pinch zoom
     */
    float lastX0, lastY0, lastX1, lastY1, curX0, curY0, curX1, curY1;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With applyVertical false, every touch is ignored, so the page cannot be scrolled or
        // zoomed by hand.
        if (element instanceof PageView && !((PageView) element).applyVertical()) {
            return false;
        }
        switch (event.getAction()) {  
        // Takes the starting positions of the first two pointers when the second one goes down.
        case MotionEvent.ACTION_POINTER_2_DOWN:  
            if (event.getPointerCount() >= 2) {
                for (int i = 0; i < event.getPointerCount(); i++) {
                    if (i == 0) {
                        lastX0 = event.getX(i);
                        lastY0 = event.getY(i);
                    } else if (i == 1) {
                        lastX1 = event.getX(i);
                        lastY1 = event.getY(i);
                    }
                } 
            }
            break;  
        case MotionEvent.ACTION_MOVE:  
            if (event.getPointerCount() < 2) {
                break;
            }
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i == 0) {
                    curX0 = event.getX(i);
                    curY0 = event.getY(i);
                } else if (i == 1) {
                    curX1 = event.getX(i);
                    curY1 = event.getY(i);
                }
            }

            // One zoom step fires each time the gap between the pointers changes by 25 pixels or
            // more, and the baseline then moves on. For example, a gap that grows from 100 to 130
            // gives 30, so zoomIn runs and 130 becomes the new baseline.
            float disOld = (float) Math.sqrt(Math.pow((lastX1 - lastX0), 2) + Math.pow((lastY1 - lastY0), 2));
            float disNew = (float) Math.sqrt(Math.pow((curX1 - curX0), 2) + Math.pow((curY1 - curY0), 2));
            Logger2.log("onTouch", "disOld=" + disOld + "|disNew=" + disNew);
            if (disOld - disNew >= 25) {//缩小  
                zoomOut(); 
            } else if(disNew - disOld >= 25){//放大  
                zoomIn();
            }
            lastX0 = curX0;
            lastX1 = curX1;
            lastY0 = curY0;
            lastY1 = curY1;
        }  
        // The event still goes to the WebView, so its own scroll and zoom handling also runs.
        return super.onTouchEvent(event);
    }

    /**
     * Replaces WebView's private mZoomButtonsController with a new controller whose buttons are
     * hidden. If the field is missing or cannot be set, the error is logged and the view is
     * unchanged.
     */
    public void disableZoomControls(View webView){   
        Field mZoomButtonsController = null;   
        try{
            mZoomButtonsController = WebView.class.getDeclaredField("mZoomButtonsController");  
            mZoomButtonsController.setAccessible(true);   
            ZoomButtonsController zbc = new ZoomButtonsController(webView);   
            zbc.getZoomControls().setVisibility(View.GONE);   
            try{   
                mZoomButtonsController.set(webView,zbc);   
            }catch(Exception e){   
                e.printStackTrace();   
                Logger2.logExceptionAtLevel(e, "E");
            }   
        }catch(Exception e){   
            e.printStackTrace();   
            Logger2.logExceptionAtLevel(e, "E");
        }   
       
    }

    private void syncUrl() {
        if (getUrl() == null) {
            if (!StringUtil.isEmpty(url)) {
                loadPage(url);
            }
        } else {
            if (!StringUtil.isEmpty(url)) {
                String transUrl = FileHelper.resolvePath(url);
                if (!StringUtil.isAbsoluteUrl(transUrl)) {
                    transUrl = "file://" + transUrl;
                }
                if (!getUrl().equals(transUrl)) {
                    loadUrl(transUrl);
                }
            }
        }
    }
    
    public void loadPage(String value) {
        if(!StringUtil.isEmpty(value)){
            url = value;
            String transUrl = StringUtil.isNetworkUrl(value) ? value : FileHelper.resolvePath(value);
            if (!StringUtil.isNetworkUrl(value)) {
                if(transUrl.startsWith("apps")){
                    transUrl = "/android_asset/" + transUrl;
                }
                transUrl = "file://" + transUrl;
            }
            loadResolvedUrl(transUrl);
        }
    }
    
    /**
     * Each change reloads url on the main thread. From other threads a pending colour message is
     * dropped first, so only the latest colour is applied.
     */
    private void setBgColorInternal(int value){
        if (PlatformUtil2.isMainThread()) {
            setBackgroundColor(value);
            loadUrl(url);
        } else {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = value;
            handler.removeMessages(1);
            handler.sendMessage(msg);
        }
    }
    
    /**
     * On the main thread, post mode sends postData as the body through postUrl; otherwise loadUrl
     * runs after a 500 ms delay. From other threads the url and the current postData go to the
     * handler, replacing any pending load.
     */
    private void loadResolvedUrl(final String value){
        if (value != null) {
            if (PlatformUtil2.isMainThread()) {
                if (usePost && postData != null) {
                    postUrl(value, EncodingUtils.getBytes(postData, "BASE64"));
                    Logger2.log("DHWebVie_PostUrlw", "run postUrl with postUrl=" + value + "--postData=" + postData);
                } else {
                    PlatformUtil2.postCallbackDelayed(new Converter() {
                        @Override
                        public Object convert(Object param) {
                            loadUrl(value);
                            Logger2.logMsc("DHWebView loadNativeUrl " + value);
                            return null;
                        }
                    }, null, 500);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = new String[] { value, postData };
                handler.removeMessages(0);
                handler.sendMessage(msg);
            }
        }
        
    }
    
    @Override
    public AbsoluteLayout asAbsoluteLayout() {
        return this;
    }

    public void setElement(BaseWidget element) {
        this.element = element;
    }

    public BaseWidget getElement() {
        return element;
    }

    /**
     * True when either field is unset, or when the url or loading colour no longer matches the
     * element, so a stale widget can be found.
     */
    public boolean needsReload(PageView ele) {
        return url == null || !url.equals(ele.getPageUrl()) || 
        bgColor == null || !bgColor.equals(ele.getLoadingBgColor());
    }

    /**
     * Goes back through loadPage, so the stored url is resolved again and post mode applies.
     */
    public void reload() {
        if (PlatformUtil2.isMainThread()) {
            loadPage(url);
        } else {
            PlatformUtil2.postCallback(new Converter() {
                @Override
                public Object convert(Object param) {
                    loadPage(url);
                    return null;
                }
            }, null);
        }
        
    }

    /**
     * Runs the script by loading a javascript: URL, always on the main thread.
     */
    public void evaluateJs(final String script) {
        if (PlatformUtil2.isMainThread()) {
            loadUrl("javascript:" + script);
        } else {
            PlatformUtil2.postCallback(new Converter() {
                @Override
                public Object convert(Object param) {
                    loadUrl("javascript:" + script);
                    return null;
                }
            }, null);
        }
        
    }
}
