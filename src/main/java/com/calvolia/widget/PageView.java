/*
 * Holds settings for an embedded web page: the URL, enabled, cache, scroll, fullscreen and
 * transparency flags, a loading background colour and loading text. When the layout object is a
 * WebViewWidget, url and loadingbgcolor set through setAttribute, loading text, reload and loadUrl
 * are passed on to it; the other flags are only stored.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.androidLayout.WebViewWidget;
import com.calvolia.engine.StringUtil;

public class PageView extends Paragraph{
	/**
	 * 页面URL
	 */
	private String url;
	private boolean enabled;
	 /**
     * 缓存
     */
    private boolean cacheEnabled = true;
    /**
     * 是否滚动
     */
    private boolean scrollEnabled = true;
    
    /**
     * 是否全屏
     */
    private boolean fullscreen = false;  
    /**
     * 是否背景透明
     */
    private boolean transparent = false; 
    
    /**
     * 加载背景色
     */
    private String loadingBgColor;
    
    private String loadingText = null;

    
    public PageView() {
    	super(0, 0);
    	enabled = true;
        cacheEnabled = true;
        scrollEnabled = true;
        fullscreen = false;  
        transparent = false; 
        loadingText = null;
    }

	/**
	 * updateVerticalSlack and applyPulling read and write enabled; applyVertical reads
	 * cacheEnabled.
	 */
	public boolean updateVerticalSlack() {
		return enabled;
	}

	public void applyPulling(boolean enabled) {
		this.enabled = enabled;
	}
	

	public boolean applyVertical() {
		return cacheEnabled;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public boolean isPageScrollEnabled() {
		return scrollEnabled;
	}

	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPageUrl() {
		return url;
	}

	public void setLoadingBgColor(String loadingBgColor) {
		this.loadingBgColor = loadingBgColor;
	}
	
	
	public String getLoadingBgColor() {
		// Normalises in place and keeps the result: an 8-character value loses its first two
		// characters, then a value without 0x, 0X or # gets # plus zeros up to six digits, so
		// "abc" becomes "#000abc"; 7 or more characters get only #.
		if(loadingBgColor!=null && loadingBgColor.length() == 8){
			loadingBgColor = loadingBgColor.substring(2);
		}
		if(loadingBgColor !=null && !"".equals(loadingBgColor) && !loadingBgColor.startsWith("0x")
				&& !loadingBgColor.startsWith("0X") && !loadingBgColor.startsWith("#")){
			int len = loadingBgColor.length();
			String prefix = "#";
			if(len==1){
				prefix += "00000";
			}else if(len==2){
				prefix += "0000";
			}else if(len==3){
				prefix+="000";
			}else if(len==4){
				prefix+="00";
			}else if(len==5){
				prefix+="0";
			}else if(len==6){
				prefix +="";
			}
			loadingBgColor = prefix + loadingBgColor;
		}
		return loadingBgColor;
	}
	
	/**
	 * waitOnLock returns the transparent flag.
	 */
	public boolean waitOnLock() {
		return transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

    
	public String getLoadingText() {
		return loadingText;
	}

	public void setLoadingText(String loadingText) {
		this.loadingText = loadingText;
		// The text is also forwarded as post data to a WebViewWidget layout, if there is one.
		if(getLayout()!=null && getLayout() instanceof WebViewWidget){
			((WebViewWidget)getLayout()).setPostData(this.loadingText);
		}
	}

	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
	
		if(!StringUtil.isEmpty(name)){
			// The name is lower-cased and then compared ignoring case; the superclass receives
			// every attribute first.
			String ucaseName = name.toLowerCase();
			if(StringUtil.equalsIgnoreCase(ucaseName, "url")){
				 setUrl(value);
				 if(getLayout()!=null && getLayout() instanceof WebViewWidget){
					 ((WebViewWidget)getLayout()).setUrl(value);
				 }
			 }
			// The widget gets the raw value; only the stored copy is normalised, by
			// getLoadingBgColor.
			if(StringUtil.equalsIgnoreCase(ucaseName, "loadingbgcolor")){
				setLoadingBgColor(value);
				if(getLayout()!=null && getLayout() instanceof WebViewWidget){
					((WebViewWidget)getLayout()).setBgColor(value);
				}
			}
		}
	}
	
	public String getStyleValue(String name) {
		super.getAttributes();
		// Only url and loadingbgcolor are answered, with null for any other name; the colour is
		// normalised only if getLoadingBgColor has run since it was set.
		String ucaseName = name.toLowerCase();
		if(StringUtil.equalsIgnoreCase(ucaseName, "url")){
			return url;
		}else if(StringUtil.equalsIgnoreCase(ucaseName, "loadingbgcolor")){
			return loadingBgColor;
		}else{
			return null;
		}
	}
	
	//刷新页面
	public void reload() {
		if(getLayout()!=null && getLayout() instanceof WebViewWidget){
			 ((WebViewWidget)getLayout()).reload();
		 }
	}
	
	/**
	 * The argument is handed to evaluateJs on a WebViewWidget layout.
	 */
	public void loadUrl(final String method) {
		if(getLayout()!=null && getLayout() instanceof WebViewWidget){
			((WebViewWidget)getLayout()).evaluateJs(method);
		}
	}
}
