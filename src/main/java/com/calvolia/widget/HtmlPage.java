/*
 * Holds a page's head-level state: its title laid out for the title bar, the cache values from
 * meta tags, and the lists of scripts, styles and links the page depends on. parseMeta reads meta
 * tags and the title element from a parsed document node. loadScripts and loadStyles walk the same
 * node's children, collecting inline text and starting asynchronous requests for remote resources,
 * which report back through the listener passed in. Touches in the title corner go to the listener
 * or refresh the frame; touches elsewhere step down pending downloads or open a blank page.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MainApplication;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.css.CssHelper;
import com.calvolia.device.Config;
import com.calvolia.download.DownloadPage;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 页面元素
 *
 */
public class HtmlPage extends BaseWidget {
	public static boolean initialized = false;
	public String pageUrl;
	public TitleBar view = null;
	public String title8 = "";
	private String pageTitle = "";
	private String titleLayout = "";
	/**
	 * Overwritten by readByte, which the constructor calls, so this initial value is never used
	 * for layout.
	 */
	int titleX = Config.scale * 3 / 2;
	public boolean loaded = false;
	/**依赖的JS列表*/
	public ArrayList<String> scripts = new ArrayList<String>();
	/**已加载的样式文件列表*/
	public ArrayList<String> styles = null;
	/**依赖的LINK列表*/
	public ArrayList<String> links = null;
	long lastModifiedTime = 0;
	/**
	 * Stays null until parseMeta sees a meta tag whose http-equiv is exactly Cache-Control; a
	 * later matching tag overwrites an earlier one.
	 */
	public String cacheControl = null;
	public String lastModify = null;

	public HtmlPage (){
		super();
		this.setLeft(0);
		this.setTop(0);
		this.setHeight(Config.screenWidth);
		this.setWidth(Config.titleHeight);
		this.setFocusable(false);
		
		// Runs the title layout once with an empty title, so titleLayout and titleX are set from
		// the font before a real title arrives.
		this.readByte("");
	}
	
	
	
	/**
	 * Trims the title to one ellipsized line that fits the screen width minus a title-height
	 * square on each side, e.g. 480 - 60 * 2 = 360 px, then centres the font vertically, e.g. (60
	 * - 20) / 2 = 20.
	 */
	public void readByte(String title) {
		this.pageTitle = title;
		titleLayout = TextWrapper.create().ellipsizeLine(this.pageTitle, Config.screenWidth - Config.titleHeight * 2, font, true, true,renderContext);
		titleX = (Config.titleHeight - GraphicsUtil.getFontSize(font)) / 2;
		// view stays null until a title bar is attached, and the forward is skipped until then.
		if (view != null) {
			view.readByte(title);
		}
	}
	
	
	public String getPageTitle() {
		return pageTitle;
	}

	/**
	 * 解析Meta标签
	 * @param root Object节点
	 */
	public void parseMeta(Object root) {
		// A null root leaves every field unchanged.
		if (root != null) {
			//标题
			org.a.b.b_2 title = XmlHelper.getChild(root, "title");
			int len = XmlHelper.getChildCount(root);
			Object child;
			String key;
			String value;
			for (int i = 0; i < len; i++) {
				child = XmlHelper.getChildAt(root, i);
				// Non-element children such as text nodes are skipped before the name is read.
				if (XmlHelper.isElement(child)) {
					if ("meta".equals(XmlHelper.getName(child))) {
						key = XmlHelper.getAttr(child, "http-equiv");
						value = XmlHelper.getAttr(child, "content");
						if ("Cache-Control".equals(key)) {
							cacheControl = value;
							Logger2.logMsc("meta cache_control is " + cacheControl);
						} else if ("LastModify".equals(key)) {
							lastModify = value;
							Logger2.logMsc("meta LastModify is " + lastModify);
						}
					}
				}
			}
			
			// An empty title element keeps the current title instead of clearing it.
			if (title != null && !"".equals(XmlHelper.getText(title))) {
				readByte(XmlHelper.getText(title));
			}
		}
	}
	
	/**
	 * 装载脚本
	 * @param root Object节点
	 * @return 内联脚本文本
	 */
	public String loadScripts(Object root, ReceiveListener delegate) {
		// Returns the inline script bodies, each preceded by a newline; remote src scripts are
		// fetched asynchronously and reach delegate, not the return value.
		int len = XmlHelper.getChildCount(root);
		StringBuffer jsText = new StringBuffer();
		HashMap<String, String> jsCache = AppInstance.getJsCache();
		// The JS cache maps a page URL to a file name stored under the current app's script
		// directory.
		boolean hasCache = jsCache.containsKey(pageUrl);
		if (hasCache) {
			String jsname = Config.rootPath + MainApplication.lastAppName + "/" + Config.scriptDir;
			String fullPath  = jsname + jsCache.get(pageUrl);
			boolean isExist = false;
			// If the existence check throws, isExist stays false and the cache entry is dropped
			// below.
			try{
				isExist = FileUtil.exists(fullPath);
			} catch (IOException e){
				e.printStackTrace();
			}
			
			// A missing cache file or a no-cache URL removes the entry and its file cache, so the
			// inline bodies are collected again as if no cache existed.
			if (isExist == false || StringUtil.isNoCacheUrl(pageUrl)){
				jsCache.remove(pageUrl);
				AppManager.clearFileCache(MainApplication.lastAppName, pageUrl);
				hasCache = false;
			}
		}
		for (int i = 0; i < len; i++) {
			Object item = XmlHelper.getChildAt(root, i);
			if ("script".equals(XmlHelper.getName(item))) {
				if (!hasCache) {
					String script = XmlHelper.getText(item);
					if (!StringUtil.isEmpty(script)) {
						jsText.append('\n');
						jsText.append(script);
					}
				}
						
				// A script element can carry both inline text and a src, and both are handled.
				String src = XmlHelper.getAttr(item, "src");
				if (src != null) {
					//在线JS资源文件异步装载
					if (StringUtil.isRemoteUrl(src)) {
						HttpRequest t=CommandFactory.createRequest(AppSettings.proxyName);
						t.setUrl(src);
						t.setShowWaiting(false);
						t.setSaveHistory(false);
						t.setCallback(delegate); //加载js脚本

						t.setTarget("_blank");
						t.cacheControl=XmlHelper.getAttr(item, "cache");
						UiManager.getInstance().openHref(t); 
					} else {
						// Local sources are appended in document order with no duplicate check.
						scripts.add(src);
					}
				}
			}
		}
		// The page URL itself is listed as a script only when it has a cache file or inline text;
		// e.g. a page with only a local src script and no cache adds just that src.
		if (!StringUtil.isNoCacheUrl(pageUrl)) {
			if (hasCache || jsText.length() > 0) {
				scripts.add(pageUrl);
			}
		}
		return jsText.toString();
	}
	
	/**
	 * 装载样式文件
	 * @param root Object节点
	 * @return String Style文本
	 */
	public String loadStyles(Object root, ReceiveListener delegate) {
		// Runs first so the app's CSS entries sit in links before the page's own link tags are
		// moved to the end.
		refreshLinks();
		int len = XmlHelper.getChildCount(root);
		Object item;
		String tag;
		StringBuffer styleText = new StringBuffer();
		for (int i = 0; i < len; i++) {
			item = XmlHelper.getChildAt(root, i);
			tag = XmlHelper.getName(item);
			if ("style".equals(tag)) {
				// Style bodies are concatenated with no separator between them.
				if (item != null && !"".equals(XmlHelper.getText(item))) {
					styleText.append(XmlHelper.getText(item));
				}
			} else if ("link".equals(tag)) {
				
				//每次都加载link
				String href = XmlHelper.getAttr(item, "href");
				// Every link element is processed on each call; an empty or missing href is
				// ignored in loadLink.
				loadLink(delegate, item, href);
				
			}
		}
		return styleText.toString();
	}
	
	/**
	 * 刷新links，将当前应用的CSS列表加入links
	 */
	public void refreshLinks() {
		// Moves each app CSS entry to the end of links in list order, e.g. links [a, b] with
		// cssList [b, c] gives [a, b, c].
		if (AppManager.currentApp != null) {
			ArrayList<String> cssList = AppManager.currentApp.getCssList();	
			if (cssList != null) {
				int max = cssList.size();
				
				if (links == null) {
					links = new ArrayList<String>();
				}
				
				String css;
				for (int i = 0; i < max; i++) {
					css = cssList.get(i);
					if (links.contains(css)) {
						links.remove(css);
					}
					links.add(css);
				}
			}
		}
	}
	
	/**
	 * 加载link标签
	 * @param delegate 回调
	 * @param item link节点
	 * @param key link地址
	 */
	public void loadLink(ReceiveListener delegate, Object item, String key) {
		if (!StringUtil.isEmpty(key)) {
			//装载URL
			loadLinkFile(delegate, item, key);
			if (links == null) {
				links = new ArrayList<String>();
			}
			
			// Earlier occurrences of the key are removed so the key ends up last in links.
			for (int n=0;n<links.size();n++) {
				if (key.equals(links.get(n))) {
					links.remove(n);
				}
			}
			links.add(key);
		}
	}
	
	protected void loadLinkFile(ReceiveListener delegate, Object item, String key) {
		// Parses and caches the stylesheet only when no parser is cached for this key yet.
		if (!CssHelper.hasCache(key)) {
			String data = resolveLink(delegate, item, key);
			// Remote keys yield null from resolveLink, so nothing is parsed here; their content
			// arrives through delegate.
			if (!StringUtil.isEmpty(data)) {
				Object cssParser = CssHelper.newParser(null, null, null);
				CssHelper.applyStyle(cssParser, data);//解析样式
				CssHelper.cacheParser(key, cssParser);//缓存样式
			}
		}
		// The key is recorded in styles even when nothing was parsed, once per key.
		if (styles == null) {
			styles = new ArrayList<String>();
		}
		if (!styles.contains(key)) {
			styles.add(key);
		}
	}
	
	private String resolveLink(ReceiveListener delegate, Object item, String key) {
		String result = null;
		// Keys starting with "?" are requested through the proxy asynchronously and return null;
		// any other key is read as local text.
		if (key.startsWith("?")) {			//请求在线样式表资源
			HttpRequest t=CommandFactory.createRequest(AppSettings.proxyName);
			t.setUrl(key);
			t.setShowWaiting(false);
			t.setSaveHistory(false);
			t.setCallback(delegate);
			t.setTarget("_blank");
			t.cacheControl=XmlHelper.getAttr(item, "cache");
			
			UiManager.getInstance().openHref(t);
		} else {
			result = StringUtil.readText(key);
		}
		return result;
	}
	
	@Override
	public void onTouchUp(int x,int y){
		
		// Nothing happens unless isLayoutDirty reports true.
		if (this.isLayoutDirty()) {
			// The hit area is a title-height square at the right end of the top edge.
			if (StringUtil.inRect(x, y, Config.screenWidth - Config.titleHeight, 0, Config.titleHeight, Config.titleHeight)) {
				if (this.getListener() != null) {
					loaded = false;
					// With a listener, the tap is reported with code 11 after clearing loaded.
					this.getListener().componentClick(this, x, y, 11);
				} else {
					if (!loaded) {
						UiManager.refreshFrame(false, false);
						loaded = false;
					}
				}
			} else {
				//点击信息区，随即停止下载，并打开临时页
				if (FrameManager.getInstance().frameState != null) {
					if (FrameManager.getInstance().frameState.pendingCount > 0) {
						UiManager.getInstance().commandProcessor.processCmd(null, (byte)39, null);
						InfoCenterPage.addSelected(-1);
						FrameManager.getInstance().frameState.pendingCount--;
						if(FrameManager.getInstance().frameState.pendingCount==0){
							DownloadPage.downloading = false;
						}
					} else if (InfoCenterPage.selectedCount > 0 && !InfoCenterPage.active && 
							FrameManager.getCurrentFrame().frameType != 6) {
						// With nothing pending, a blank page opens only when selections exist, the
						// info center is inactive and the current frame type is not 6.
						FrameManager.getInstance().openBlankPage();
					}
				}
			}
		}
	}


	@Override
	public void dispose(){
		super.dispose();
		// The title bar reference is dropped after base disposal.
		view = null;
	}
}
