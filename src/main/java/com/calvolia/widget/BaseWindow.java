/*
 * Base for a page window. The constructor builds the layout helpers, asks the UI runtime for a
 * native view and handle, and parses the app's stylesheets into the shared CSS cache. Loading then
 * goes from parseNode, which keeps the page URL without its query, and loadWaitingStyle, which
 * sets waitingMode and pageState, to loadPages, which checks the JS cache and runs the page
 * scripts on a background thread before showWindow. Touches pass the progress overlay check and
 * the ListPanel moving-item check before the superclass handles them. Script events go to
 * nativeView through ScriptBridge; dispose tears down the script environment, the layout history,
 * the superclass state for standard types and then the prefetch requests.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.sensor.AccelerometerSensor;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.css.CssHelper;
import com.calvolia.app2.MainApplication;
import com.calvolia.request.HttpRequest;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.bridge.NativeWebWindow;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.engine.XmlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public abstract class BaseWindow extends FormScreen{    
    public String location = null;
    /**
     * Prefetch requests started for this page; made in the constructor, so it is not null until
     * deletePrefetchCache puts a new empty list in its place.
     */
    ArrayList<HttpRequest> prefetchUrls = null;
    public Object nativeView = null;    //平台实际的native控件
    public Object nativeHandle = null;
    public String pendingSrc = null;
    public HttpRequest pendingRequest = null;
    public String pendingArg = "";    
    public ListPanel frame = null;

    public String targetFrame = "_self";
    public boolean allowBack = true;

    public void deletePrefetchCacheFor(BaseWidget item){
    	if (prefetchUrls != null) {
			// Walks backwards so remove(i) does not shift entries that have not been visited yet.
			for (int i = prefetchUrls.size() - 1; i >= 0; i--) {
				HttpRequest hr = prefetchUrls.get(i);
				// Only requests matching this item are considered; persistent ones stay in the
				// list even when they match.
				if (UiManager.isRequestOwner(item, hr)) {
					if (!HttpRequest.isCacheDirective(hr.cacheControl)) {
						if (UiManager.getInstance().commandProcessor != null) {
							// The String that processSrc returns for 83 and the URL decides the
							// branch; a null or empty result also leads to the cancel commands.
							String fileName = (String) UiManager.getInstance().commandProcessor
									.processSrc(
											(byte) 83,
											hr.getUrl(), null, null, null);
							// 只取消非预缓存文件的下载
							if (StringUtil.isEmpty((Object) fileName)
									|| !fileName
											.startsWith(
													Config.PREFETCH_PREFIX))
							{
								// Command 91 is issued with the request before command 83 is
								// issued with its URL; the entry is removed from the list even
								// when no processor exists.
								UiManager.getInstance().commandProcessor.processCmd(
										null,
										(byte) 91,
										hr);
								UiManager.getInstance().commandProcessor.processCmd(
										null,
										(byte) 83,
										hr.getUrl());
							}
						}
						Logger2.log("prefetch", "delete url:" + hr.getUrl());
						prefetchUrls.remove(i);
					}
				}
			}
		}
    }
    
    /**
     * Cancels every non-persistent prefetch as deletePrefetchCacheFor does, then replaces the
     * list, so persistent requests are dropped from the list without being cancelled.
     */
    public void deletePrefetchCache() {
        if (prefetchUrls != null) {
            // Unlike deletePrefetchCacheFor there is no owner check, so every non-persistent
            // request is handled, whichever item started it.
            for (int i = prefetchUrls.size()-1; i >=0; i--) {
                HttpRequest hr = prefetchUrls.get(i);
                if (!HttpRequest.isCacheDirective(hr.cacheControl))
                {
                	if (UiManager.getInstance().commandProcessor != null) {
                		String fileName = (String) UiManager.getInstance().commandProcessor.processSrc((byte) 83, hr.getUrl(), null, null, null);
                		// 只取消非预缓存文件的下载
                		if (StringUtil.isEmpty((Object) fileName)
        						|| !fileName.startsWith(Config.PREFETCH_PREFIX))
                		{
                			UiManager.getInstance().commandProcessor.processCmd(null, (byte) 91, hr);
                			UiManager.getInstance().commandProcessor.processCmd(null, (byte) 83, hr.getUrl());
                		}
                	}
                	Logger2.log("prefetch", "delete url:" + hr.getUrl());
                	prefetchUrls.remove(i);
                }
            }
            // The old list is discarded, so after this call the page tracks no prefetch requests
            // at all.
            prefetchUrls = new ArrayList<HttpRequest>();
        }
	}

    public Vector pendingViews = null;

    protected String titleText = "";

    /**
     * loadPages' thread runs this after the page body; when it is null, call 12 goes to the script
     * window in its place, except on the cache-off path with no body.
     */
    public String loadingScript = null;

    /**
     * Starts at 2, the same state that applyWaitingStyle sets for "number" and that
     * loadWaitingStyle falls back to.
     */
    private int pageState = 2;

    /**
     * 0 lets touches reach the page while waiting and 1 holds them back; onTouchDown reads this on
     * the current frame.
     */
    public int  waitingMode = 0;

    /**
     * Set inside notifyReady's posted runnable once call 5 has gone out.
     */
    public boolean readyNotified = false;
    /**
     * Set by the first onSwipe; no method here resets it, so later swipes on this page send
     * nothing.
     */
    public boolean eventNotified = false;

    /**
     * waitingTarget, waitingIdType and waitingParam hold the three-part waiting style;
     * waitingParam is set only when the parameter exists on the current page and otherwise keeps
     * its earlier value.
     */
    private String waitingTarget = "";

    private String waitingIdType = "normalID";

    private String waitingParam = "";

    public String pendingUrl = null;

    String lastUrl = null;

    String waitingScript = null;

    protected String width2 = "400";
    

	/**
	 * Created by the first addChild, so getChildren returns null until a child is added.
	 */
	Vector<Paragraph> children = null;

    /**
     * Stored by parseNode.
     */
    protected Converter pageCallback = null;

    protected Hashtable<String, ToggleGroup> cache = null;

    public boolean fixedWidth = false;

    public boolean fixedHeight = false;

    public boolean backEnabled = true;//后退键功能可用

    protected boolean pagesLoaded = false;

    protected String extraScript = null;

	boolean autoLayout = true;

	/**
	 * Inline text of the page script; loadPages may put other scripts before it, and its thread
	 * clears it after running.
	 */
	public String pendingScript = null;

	public boolean isLoading = false;
	public boolean isFinished = false;

    public int scrollOffset2 = 0;
    
    public int screenWidth = Config.CONTENT_WIDTH;
    /**
     * The content height less the title bar, read from Config when the page is built;
     * getFrameHeight returns it.
     */
    public int screenHeight = Config.CONTENT_HEIGHT - Config.TITLE_BAR_HEIGHT;
    public int statusBarHeight = Config.STATUS_BAR_HEIGHT;
    public boolean showOnLoad = true;

	String stateKey = null;

	/**
	 * Holds the constructor's type, with -100 stored as -1; disposeNativeIfNeeded tests it.
	 */
	public byte pageType = -1;

    public String animationIn = "glide";

    public String animationOut = "glide";

    public boolean isImageManager = false;

	String currentWaitingStyle;

	/**
	 * Pairs onSignal and onStart so that each acts once per hide and show.
	 */
	boolean isHidden = false;

	/**
	 * Set by addListener; resolveBaseWindow asks it before falling back to this page.
	 */
	private Converter resolver;

	/**
	 * The raw attribute from loadOrientation; applyOrientation stores its normalized form in
	 * resolvedOrientation.
	 */
	public String orientation = "inherit";
	public String resolvedOrientation = "auto";
	
    /**
     * A type of -100 is stored as -1. The native view is created before the native handle because
     * the handle dispatch is given this page after its view exists.
     */
    public BaseWindow(String location, byte type) {
        super(Config.CONTENT_WIDTH, Config.CONTENT_HEIGHT);
        this.setHasLayout(true);
        this.location = location;
        pageType = type == -100 ? -1 : type;
        windowType = pageType;
        prefetchUrls = new ArrayList<HttpRequest>();
        this.layoutData = new NavBar();
        this.pageInfo = new HtmlPage();
        this.buttonBar = new TitleBar();
        this.buttonBar.owner = this;
        // EmptyView gets half the content width.
        mainList = new EmptyView(Config.CONTENT_WIDTH>>1, this);
        this.setNavBarListener(CommandHandler.getInstance());
        // The parent object and the previous page come from the runtime; when there is no previous
        // page, null is passed in place of its native view.
        Object parent = UiManager.dispatch(1, 8, null, null);
        BaseWindow page = (BaseWindow) UiManager.dispatch(1, 9, null, null);
        createNativeView(parent, page == null ? null : page.nativeView);
        // Both native calls are skipped without a UiManager (createNativeView makes the same
        // check), so such a page has neither native object.
        if (UiManager.getInstance() != null) {
			this.nativeHandle = UiManager.getInstance().handler.handle(106, this, page);
		}
        
        //页面创建的时候缓存应用级CSS
        if (AppManager.currentApp != null) {
			// Each app stylesheet is parsed once into CssHelper's cache under its URL, and a
			// cached URL is skipped. A file that reads as null or empty is not cached, so the next
			// page tries it again.
			ArrayList<String> styles = AppManager.currentApp.getCssList();
			if (styles != null) {
				int size = styles.size();
				for (int i = 0; i < size; i++) {
					String url = styles.get(i);
					if (!CssHelper.hasCache(url)) {
						// StringUtil.resolvePath(String) returns the text of the current app's
						// file at that path, or null when there is none.
						String cssData = StringUtil.resolvePath(url);
						if (!StringUtil.isEmpty((Object) cssData)) {
							Object parser = CssHelper.newParser(null, null, null);
							CssHelper.applyStyle(parser, cssData);
							CssHelper.cacheParser(url, parser);
						}
					}
				}
			}
		}
        
    }
    
    public String getWidth2() {
		// Null, empty and the literal text "null" all fall back to "400".
		return width2 == null || "".equals(width2) || "null".equals(width2) ? "400" : width2; 
	}


    
    public void setWidth(String width1) {
       width2 = width1;
    }
    
    public boolean hasLayoutEnd(){
    	 // False when there is no native view; otherwise true only when the script window has an
    	 // onLayoutend handler.
    	 return nativeView != null ? ((NativeWebWindow) nativeView).onLayoutend != null : false;
    }
    
    public Vector<Paragraph> getChildren() {
    	return children;
    }
    
    public void addChild(Paragraph child) {
    	if(children == null) children = new Vector<Paragraph>();
    	children.add(child);
    }

    /** A press that reaches the page through an overlay (the progress box) goes to the page. */
    public void handlePress(int x, int y) {
    	// Goes through onTouchDown, so the progress and waiting-mode checks apply to this press as
    	// well.
    	onTouchDown(x, y);
    }

    /** Records the pointer point a native scroll view passes on, as the page's down point. */
    public void scrollTo(int x, int y) {
    	downX = x;
    	downY = y;
    }

    public void detachWidget(Paragraph child) {
    	if(children != null) children.remove(child);
    }
    
    public Vector<AccelerometerSensor> getListeners() {
		// The live Vector itself, not a copy, so changes made by the caller change this page's
		// listeners.
		return listeners2;
	}

	public void addSensorListener(AccelerometerSensor gyroscope) {
		// listeners2 is declared further down but is initialised at construction, so this never
		// sees null.
		this.listeners2.add(gyroscope);
	}

	/**
	 * onSignal stops and clears these.
	 */
	Vector<AccelerometerSensor> listeners2 = new Vector<AccelerometerSensor>();

	public int getPageState() {
		return pageState;
	}

	/**
	 * Values this class writes: 0 normal, 1 block, 2 number, 3 blocknumber, 4 native, 8 waiting on
	 * a page parameter.
	 */
	public void setPageState(int state) {
		pageState = state;
	}

	public String getWaitingTarget() {
		return waitingTarget;
	}

	public void setWaitingTarget(String target) {
		this.waitingTarget = target;
	}

	public String getWaitingParam() {
		return waitingParam;
	}

	public void setWaitingParam(String param) {
		this.waitingParam = param;
	}

	public String getWaitingIdType() {
		return waitingIdType;
	}

	public void setWaitingIdType(String idType) {
		this.waitingIdType = idType;
	}
	
	/**
	 * Dispatch 101 gets this page and {parent, previous native view}; without a UiManager
	 * nativeView stays as it was.
	 */
	public void createNativeView(Object parent, Object page) {
		if (UiManager.getInstance() != null) {
			this.nativeView = UiManager.getInstance().handler.handle(
					101, this, new Object[]{parent, page});
		}
	}
	
	@Override
	public void onTouchUp(int x, int y){
		super.onTouchUp(x, y);
		// Releasing a touch clears focus only when something was focused, and the layout is then
		// marked not dirty.
		if ((getFocusedItem()) != null) {
			setFocusedItem((PagedScrollContainer)null);
			setLayoutDirty(false);
		}
	}
    
    @Override
    public void onTouchDown(int x, int y) {
    	ProgressView view = null;
		// The progress view is looked up again on each touch through the UiManager's loading
		// dialog; any missing link leaves it null.
		if (UiManager.getInstance() != null && UiManager.getInstance().loadingDialog != null) {
			view = UiManager.getInstance().loadingDialog.contentView;
		}
    	// While a progress view or a visible modal is showing, the touch goes to it first; the
    	// page still gets the touch unless the current frame is in waiting mode 1.
    	if(isProgressShowing(view)){
    		view.onTouchDown(x, y);
    		BaseWindow frame = UiManager.getCurrentFrame();
    		if(frame != null && frame.waitingMode != 1){
    			dispatchTouchDown(x, y);
    		}
    	}else{
       		dispatchTouchDown(x, y);
    	}
	}

    private void dispatchTouchDown(int x, int y) {
		// The moving-item check runs first, so a sliding ListPanel item is told before the
		// superclass handles the touch.
		checkListPanelTouch(x, y);
		super.onTouchDown(x, y);
	}

	// 触点离开ListPanel或落在TitleBar上时，通知正在移动的项
    public void checkListPanelTouch(int x, int y) {
		ListPanel panel = frame;
		if (panel != null && panel.movingItem != null) {
			// The moving item is also notified when the touch is still inside the panel but lands
			// on an enabled title bar.
			if (!isInListPanel(x, y, panel) || isInTitleBar(x, y, buttonBar)) {
				panel.movingItem.setPendingEvent(false);
				panel.movingItem.startSlideIn();
			}
		}
	}
    
    // 松开时触点不在ListPanel内，通知正在移动的项
    public void checkListPanelRelease(int x, int y) {
    	// Unlike checkListPanelTouch, a release on the title bar inside the panel does not notify
    	// the moving item.
    	ListPanel panel = frame;
		if (panel != null && panel.movingItem != null) {
				if (!this.isInListPanel(x, y,panel)) {
					panel.movingItem.setPendingEvent(false);
					panel.movingItem.startSlideIn();
				}
			}
	}

	private boolean isInListPanel(int x, int y,ListPanel panel) {
		// The argument order is y before x and height before width, unlike isInTitleBar; keep it
		// matching what isInside expects.
		return StringUtil.isInside(x, y, panel.getAbsoluteY(), panel.getAbsoluteX(), panel.getHeight(), panel.getWidth());
	}
    
    

	public boolean isInTitleBar(int x, int y, TitleBar titleBar) {
		// A null or disabled title bar never counts as hit; screen coordinates are used here and
		// absolute ones in isInListPanel.
		if (titleBar != null && titleBar.isEnabled()) {
			return StringUtil.isInside(x, y, titleBar.getScreenX(), titleBar.getScreenY(),
					titleBar.getHeight(), titleBar.getWidth());
		}
		return false;
	}
    
	//判断在显示进度条时的触屏
	private boolean isProgressShowing(ProgressView progress) {
		boolean isShowing = false;
		// Any exception while reading runtime state counts as "not showing", so the touch then
		// goes straight to the page.
		try {
			if ((progress != null && progress.isEnabled()) || 
					(UiManager.getInstance().loadingDialog != null && UiManager.getInstance().loadingDialog.inputDialog != null && 
					UiManager.getInstance().loadingDialog.inputDialog.visible)) {
				isShowing = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isShowing;
	}

    protected void showWindow() { 
    	// Hands the native view to the platform callback named "showWindow"; loadPages calls this
    	// after the scripts, or at once when there is no pageInfo.
    	PlatformUtil2.invokeCallback("showWindow", this.nativeView);
    }
    
    
    public void parseNode(Object nodeKey, Converter callback) {
        // The callback is stored even when location is null, and nodeKey is never read.
        this.pageCallback = callback;        
        String pageUrl = null;
        if(this.location != null){
            int index = location.indexOf('?');
        	// The query string is cut off, but only when '?' is not the first character; "?a=1" is
        	// kept whole.
        	pageUrl = index > 0 ? location.substring(0, index) : location;
        	if (pageInfo != null) {
        		pageInfo.pageUrl = pageUrl;            
        	}
        }
    }
    
    
    
    private boolean hasPageValue(Object win, String value) {
        // The returned instance is unused; the lookup goes through the static method.
        UiManager.getInstance();
		// True only when findElement finds something for value in win.
		Object returnValue = UiManager.findElement(win, value);
		if (returnValue != null) {
			return true;
		}
		return false;
	}
    

    /**
     * loading便签等待方式和进度方式
     * @param nodeKey
     */
    @SuppressWarnings("deprecation")
	protected void loadWaitingStyle(Object nodeKey) {
        if(AppManager.currentApp != null){       	
        	currentWaitingStyle = AppManager.currentApp.getDefaultStyle();
        	
        	String script = XmlHelper.getAttrOr(nodeKey, "waitingstyle", ""); // 等待样式
        	// An empty attribute, or one equal to the application default, uses the application's
        	// waitingStyles: one entry is a named style, three entries are id type, param and
        	// target.
        	if ("".equals(script) || currentWaitingStyle.equals(script)) {
        		if(AppManager.currentApp.waitingStyles != null){
        			// The one-entry form applies the default style name from getDefaultStyle, not
        			// the array entry; a null array or any other length leaves waitingMode and
        			// pageState as they were.
        			if(AppManager.currentApp.waitingStyles.length == 1){
        				applyWaitingStyle(currentWaitingStyle);
        			}else if(AppManager.currentApp.waitingStyles.length == 3){
        				String progressWaitStyle = AppManager.currentApp.waitingStyles[0];
        				String param = AppManager.currentApp.waitingStyles[1];
        				String target = AppManager.currentApp.waitingStyles[2];
        				// Any id type other than "normalID" makes the wait blocking (mode 1).
        				if("normalID".equals(progressWaitStyle)){
        					waitingMode = 0;
        				}else{
        					waitingMode = 1;
        				}
        				setWaitingIdType(progressWaitStyle);
        				setWaitingTarget(target);
        				// Progress waiting by parameter (state 8) needs that parameter to exist on
        				// the current page; otherwise it falls back to non-blocking mode 0 and
        				// state 2.
        				if(param != null && AppManager.currentPage != null && hasPageValue(AppManager.currentPage, param)){
        					setWaitingParam(param);
                			setPageState(8);
                		}else{
                			waitingMode = 0;
                			setPageState(2);
                		}
        			}
        		}
        	} else {
        		// A page-level attribute is split on commas with the same one-or-three rule; only
        		// the single-token form is lowercased.
        		String[] attrs = StringUtil.splitTokens(script, ",");
        		// Example: "block" gives mode 1 and state 1, "progressID,p,t" takes the three-part
        		// form, and two or four tokens change nothing.
        		if (attrs != null && attrs.length == 1) {
        			script = attrs[0].toLowerCase();
        			applyWaitingStyle(script);
        		} else if (attrs.length == 3) {
        			String progressWaitStyle = attrs[0];
    				String param = attrs[1];
    				String target = attrs[2];
    				if("normalID".equals(progressWaitStyle)){
    					waitingMode = 0;
    				}else{
    					waitingMode = 1;
    				}
    				setWaitingIdType(progressWaitStyle);
    				setWaitingTarget(target);
    				if(param != null && AppManager.currentPage != null && hasPageValue(AppManager.currentPage, param)){
    					setWaitingParam(param);
            			setPageState(8);
            		}else{
            			waitingMode = 0;
            			setPageState(2);
            		}
        		}
        	}
        }
	}
    
	protected void applyWaitingStyle(String waitingStyle) {
		// Each style sets the blocking mode and the page state together; "native" changes only the
		// state, and an unknown name changes nothing.
		if (waitingStyle.equals("block")) {
			waitingMode = 1;
			setPageState(1);
		} else if (waitingStyle.equals("blocknumber")) {
			waitingMode = 1;
			setPageState(3);
		} else if (waitingStyle.equals("normal")) {
			waitingMode = 0;
			setPageState(0);
		} else if (waitingStyle.equals("number")) {
			waitingMode = 0;
			setPageState(2);
		} else if (waitingStyle
				.equals("native")) {
			setPageState(4);
		}
	}

	@Override
	public void onHide() {
		// The title bar is hidden before the superclass hides the page.
		if (buttonBar != null) {
			buttonBar.onHide();
		}
		super.onHide();
	}
    
    /**
     * 从pageInfo中取出js脚本，执行
     */
    public void loadPages() {
        if (!pagesLoaded) {
        	// When music was playing, the platform playlist is passed to playMusicList again as
        	// the page loads.
        	if(PlatformUtil2.musicPlaying){
        		PlatformUtil2.playMusicList(PlatformUtil2.getMusicPlaylist());
        	}
            // The flag is set before any script runs, so a second call never loads the scripts
            // again.
            pagesLoaded = true;
            // Cached script files sit under the root, the last app's name and the JS cache folder;
            // the JS cache map holds file names relative to this prefix.
            String prefix = Config.ROOT + MainApplication.lastAppName + "/" + Config.JS_CACHE_DIR;
            ArrayList<String> scripts = pageInfo.scripts;            
            
            if(!StringUtil.isEmpty(scripts)){
        		// The page's own URL stands for its inline script in pageInfo.scripts.
        		String pageScript = pageInfo.pageUrl; 
        		HashMap scripts2 = AppInstance.getJsCache();
            	for(int i=0; i<scripts.size(); i++){
            		String script = scripts.get(i);
            		// With caching on (not debug and cache mode not 0), each script other than the
            		// page's own is used from the JS cache only if its cached file still exists; a
            		// missing file drops the entry so the script is cached again.
            		if (!PlatformUtil2.isDebug && (AppManager.currentApp == null || AppManager.currentApp.getCacheMode() != 0)) {
						boolean existEntry = scripts2.containsKey(script);
						if(!script.equals(pageScript) && existEntry){
                			String fileName = (String) scripts2.get(script);
                			String filePath = prefix + fileName;
                			boolean isExist;
                			try{
                				isExist = FileUtil.exists(filePath);
                			}catch(Exception e){
                				e.printStackTrace();
                				isExist = false;
                			}
                			if(!isExist){
                				scripts2.remove(script);
                				// The app's file cache for this script is cleared as well before
                				// it is cached again.
                				AppManager.clearFileCache(MainApplication.lastAppName, script);
                				existEntry = false;
                			}
                		}
                		if(!existEntry){
                			// The page's own script is cached from the inline pendingScript when
                			// there is one, not read again from its URL.
                			if(script.equals(pageScript) && !StringUtil.isEmpty((Object) pendingScript)){
                				ScriptBridge.cacheScript(pageScript, pendingScript, nativeView);
                			}else{
                				ScriptBridge.cacheScript(script, null, nativeView);
                			}
                		}
					} else {
						// With caching off, every other script is prepended to pendingScript, so
						// they run before the page body. When pendingScript starts as null, the
						// text "null" is appended.
						if(!script.equals(pageScript)){
							String content = ScriptBridge.readScript(script);
							// Each script goes before those added earlier, so they run in reverse
							// list order ahead of the body. Example: scripts [a, b] and body P
							// give b, a, P, joined by "\n\r".
							pendingScript = content + "\n\r" + pendingScript;
						}
					}
            	}
            }
            
            if (pageInfo != null) {
				// Scripts run on a background thread; pendingScript is always cleared in finally
				// and the window is shown afterwards, even when a script throws.
				new Thread() {
					@Override
					public void run() {
						try {
							if (!PlatformUtil2.isDebug
									&& (AppManager.currentApp == null || AppManager.currentApp
											.getCacheMode() != 0)) {
								ScriptBridge
										.clearCachedScripts(pageInfo.scripts,
												nativeView);
								// The page body runs only when its URL is not in the JS cache. For
								// an absolute location it runs even when cached, but only once.
								if (pendingScript != null
										&& (!AppInstance.getJsCache()
												.containsKey(pageInfo.pageUrl)
												|| StringUtil.isAbsoluteUrl(location))) {
									ScriptBridge.executeJs(pendingScript,
											nativeView);
								}
								if (loadingScript != null) {
									ScriptBridge.executeJs(loadingScript,
											nativeView);
								} else {
									// Without a loading script, call 12 is dispatched to the
									// script window in its place.
									ScriptBridge.dispatchCall(nativeView,
											nativeView,
											12, null);
								}
							} else {
								if (pendingScript != null) {
									ScriptBridge.executeJs(pendingScript,
											nativeView);
									if (loadingScript != null) {
										ScriptBridge.executeJs(loadingScript,
												nativeView);
									} else {
										ScriptBridge.dispatchCall(nativeView,
												nativeView,
												12, null);
									}
								} else {
									// Reached when pendingScript is null, so loadingScript may
									// also be null here.
									ScriptBridge.executeJs(loadingScript,
											nativeView);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pendingScript = null;
						}
						showWindow();
					}
				}.start();
            } else {
                // Without pageInfo the selection is updated and the window shown at once on the
                // calling thread.
                updateSelected(true, false);
                showWindow();
            }
        }
    }

    public void loadPageSource(String src) {
        pageInfo.readByte(src);
    }

    @Override
    public NavBar getLayoutData() {
        return layoutData;
    }

    public TitleBar getLoadingScope() {
        return buttonBar;
    }

    @Override
    public void onHoverChanged(boolean left) {
    	super.onHoverChanged(left);
    }

    @Override
    public void dispose() {
    	// After this call nativeView is null, so later dispatches from this page pass null.
    	Logger2.log("qiehuan","dispose  id "+id);
        releaseNativeView();
        disposeHistory();
        disposeNativeIfNeeded();
        deletePrefetchCache();
    }
    
    public void disposeNativeIfNeeded() {
        // Page types 2, 5 and 4 skip the superclass dispose.
        if (2 != pageType && 5 != pageType && 4 != pageType) {
            super.dispose();
        }
    }

	public void disposeHistory() {
		 if (layoutData != null) {
		    	layoutData.dispose();
		    	// The layout data is disposed first and then removed from TaskEngine's tasks.
		    	TaskEngine.getInstance().removeTask(layoutData);
		    }
	}

	public void releaseNativeView() {
		// Setting nativeView to null makes a second call do nothing.
		if (nativeView != null) {
			ScriptBridge.disposeEnvironment(nativeView);
		    nativeView = null;
		}
	}

    
    public Object resolveBaseWindow() {
        Object baseWindow = null;
        if (resolver != null) {
        	baseWindow = resolver.convert(this);        	
        }

        // When the resolver gives nothing that is a Page, this page is used, and a CheckGroup
        // focused inside a focused Container2 is reset first.
        if (baseWindow == null || !(baseWindow instanceof BaseWindow)) {
            // 焦点容器中的下拉组件需要重新初始化
            if (focused != null && focused instanceof Container2) {
                Container2 container = (Container2) focused;
                if (container.focused instanceof CheckGroup) {
                    ((CheckGroup) container.focused).initState();
                }
            }
            baseWindow = this;
        }
        return baseWindow;
    }
    
    
    public Converter getResolver(){
    	return resolver;
    }

    public void addListener(Converter resolver2) {
		// Only one resolver is kept, and a new call replaces the previous one.
		resolver = resolver2;
	}

	public void runScript(String script) {
		// Queued through postJs, so nothing comes back; evalScript returns the result.
		ScriptBridge.postJs(script, nativeView);
    }
    
    public String evalScript(String script) {
		// Concatenating with "" turns a null result into the text "null" and never returns null.
		return ScriptBridge.executeJs(script, nativeView) + "";
	}

	public HtmlPage getPageInfo() {
		return pageInfo;
	}

	public boolean isCacheable() {
		return true;
	}

	public boolean isTransparent() {
		return false;
	}

	public void notifyReady() {
		// The flag is only set inside the posted runnable, so calls made before it runs can post
		// the ready call 5 more than once.
		if(!readyNotified){
			StringUtil.postRunnable(
					new Runnable() {
				@Override
				public void run() {
					ScriptBridge.dispatchCall(nativeView, nativeView, 5, null);
					readyNotified = true;
				}
			
			});
		}
	}
	
	public void onSwipe(final String event) {
		if (!eventNotified) {
			// The flag is set before posting, so event 31 is dispatched at most once for each
			// page.
			eventNotified = true;//防止多次触发该事件
			StringUtil.postRunnable(
					new Runnable() {
				@Override
				public void run() {
					ScriptBridge.dispatchCall(nativeView, nativeView, 31, event);
				}
			});
		}
	}
	
	public void fireLayoutEnd() {
		if(hasLayoutEnd()){
			// Call 30 goes out only when the script window has an onLayoutend handler, and never
			// without a native view.
			ScriptBridge.dispatchCall(nativeView, nativeView, 30, null);
		}
	}

	@Override
	public void onSignal(byte type) {
		// Hiding is done once: the sensor listeners are stopped and cleared, so a page shown again
		// after onStart has no sensor listeners until they are added again.
		if (!isHidden) {
			Logger2.log("qiehuan","onHide  id "+id);
			super.onSignal(type);
			isHidden = true;
			// Each listener is stopped before the whole Vector is emptied.
			for (int i = 0; i < getListeners().size(); i++) {
				getListeners().elementAt(i).stop();
			}
			listeners2.removeAllElements();
		}
	}
	
	@Override
	public void onStart() {
		// onStart acts only after a hide, which pairs it with onSignal.
		if (isHidden) {
			super.onStart();
			isHidden = false;
		}
	}
	
	public void fireWaiting() {
		// With no waiting script, async call 14 is dispatched in its place.
		if(StringUtil.isEmpty((Object) waitingScript)){
			ScriptBridge.dispatchAsync(nativeView, nativeView, 14, null, true);
		}else{
			ScriptBridge.postJs(waitingScript, nativeView);
		}
	}
	
	public void onPrepare() {
		
	}

	public void loadOrientation(Object nodeKey) {
		orientation = XmlHelper.getAttrOr(nodeKey, "orientation", "inherit");
	}

	public void applyOrientation() {
		// matchesOption is plain equality, so these values are case-sensitive.
		resolvedOrientation = ComponentBuilder.normalizeOrientation(orientation);
		// "auto" follows the sensor, "normal" locks portrait, and "rotate270" or "rotateHorizon"
		// lock landscape; any other value leaves the orientation as it is.
		if (StringUtil.matchesOption(resolvedOrientation, "auto")) {
			PlatformInfo.setScreenOrientation(PlatformInfo.sensor);
		} else if (StringUtil.matchesOption(resolvedOrientation, "normal")) {
			PlatformInfo.setScreenOrientation(PlatformInfo.portrait);
		} else if (StringUtil.matchesOption(resolvedOrientation, "rotate270") || StringUtil.matchesOption(resolvedOrientation, "rotateHorizon")) {
			PlatformInfo.setScreenOrientation(PlatformInfo.landscape);
		}
	}

	public static boolean isStandardType(byte pageType) {
		// Types 4 to 9 and 12 and 13 are non-standard; -1 and every other value count as standard.
		return pageType != 5 && pageType != 9
				&& pageType != 7 && pageType != 12
				&& pageType != 4
				&& pageType != 8
				&& pageType != 13
				&& pageType != 6;
	}

	public static String getOppositeTransition(String trans) {
		String returnValue = null;
		// "glide" with no direction is treated like "glide:right". The flip-y entries map to
		// themselves, and an unknown value returns null.
		if ("glide:left".equals(trans)) {
			returnValue = "glide:right";
		} else if ("glide:right".equals(trans) || "glide".equals(trans)) {
			returnValue = "glide:left";
		} else if ("glide:top".equals(trans)) {
			returnValue = "glide:bottom";
		} else if ("glide:bottom".equals(trans)) {
			returnValue = "glide:top";
		} else if ("glideover:left".equals(trans)) {
			returnValue = "glideover:right";
		} else if ("glideover:right".equals(trans)) {
			returnValue = "glideover:left";
		} else if ("glideover:top".equals(trans)) {
			returnValue = "glideover:bottom";
		} else if ("glideover:bottom".equals(trans)) {
			returnValue = "glideover:top";
		} else if ("fade".equals(trans)) {
			returnValue = "fade";
		} else if ("pop".equals(trans)) {
			returnValue = "pop";
		} else if ("flip-x:top".equals(trans)) {
			returnValue = "flip-x:bottom";
		} else if ("flip-x:bottom".equals(trans)) {
			returnValue = "flip-x:top";
		} else if ("flip-y:left".equals(trans)) {
			returnValue = "flip-y:left";
		} else if ("flip-y:right".equals(trans)) {
			returnValue = "flip-y:right";
		} else if ("none".equals(trans)) {
			returnValue = "none";
		}

		return returnValue;
	}
	
	@Override
	public String toString(){
		// The identity hash tells apart two pages at the same location in the log.
		return "location=" + this.location +";hashcode="+ this.hashCode();
	}

    // Page state that the managers, the layout and the script bridge read and set.
    public String url = null;
    public String sourceUrl = null;
    public String href = null;
    public Hashtable<String, String> hrefParams = null;
    public String pageId = null;
    public String pageUrl = null;
    public String responseState = null;
    public byte windowType = -1;
    public byte frameType = -1;
    public byte frameId = -1;
    public byte historyType = -1;
    public String enterTransition = null;
    public String exitTransition = null;
    public boolean allowAnimation = true;
    public boolean browseMode = false;
    public boolean closePending = false;
    public boolean destroyed = false;
    public boolean currentPage = false;
    public boolean recyclable = false;
    public boolean recycleImage = false;
    public BaseWidget mainBox = null;
    public Object menu = null;
    public Object activePopup = null;
    public Object scriptContext = null;
    public Object scriptObject = null;
    public Object frameRoot = null;
    public BaseWindow ownerWindow = null;
    public Container2 rootComponent = null;

    /**
     * The query of an href as name/value pairs ("a.xml?x=1&y=2" gives x=1, y=2); null when it has
     * none.
     */
    public static Hashtable<String, String> parseHref(String href) {
        // Keys and values are kept as written, with no URL decoding, and only the first '?'
        // splits. A piece without '=' becomes a key with an empty value, "=x" becomes the key
        // "=x", and a repeated key keeps its last value. Example: "p?a=1&b&a=2" gives a=2 and
        // b="", and "c=1=2" gives c="1=2".
        if (href == null) {
            return null;
        }
        int index = href.indexOf('?');
        if (index < 0) {
            return null;
        }
        Hashtable<String, String> params = new Hashtable<String, String>();
        String[] pairs = StringUtil.split(href.substring(index + 1), "&");
        for (int i = 0; pairs != null && i < pairs.length; i++) {
            if (pairs[i] == null) {
                continue;
            }
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                params.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
            } else if (pairs[i].length() > 0) {
                params.put(pairs[i], "");
            }
        }
        return params;
    }

    /** The Android view that shows this window. */
    public Object getRootLayout() {
        return getLayout();
    }

    public int getFrameWidth() {
        return screenWidth;
    }

    public int getFrameHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void onResize() {
    }

    public String executeScript(String script) {
        // Same as evalScript, so a null result comes back as the text "null".
        return evalScript(script);
    }

    public void registerSensor(AccelerometerSensor sensor) {
        // Same as addSensorListener; onSignal later stops the sensor and drops it.
        addSensorListener(sensor);
    }
}
