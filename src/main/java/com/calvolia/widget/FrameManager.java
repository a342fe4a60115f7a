/*
 * Keeps one frame manager that owns the current frame, the default toolbar items and a lazily
 * built info page, along with static helpers that move frames between history stacks. switchFrame
 * locks input, updates the stacks according to the target and history type, and starts a
 * transition through TransitionManager. switchBack and doSwitchBack pop the leaving frame,
 * relayout the destination when its size differs from the screen, and run the hide transition. The
 * static refreshEnabled flag decides whether animations run, and a platform callback can narrow it
 * for a single switch. createFrame builds a frame whose class is chosen by the element's type
 * attribute.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.engine.XmlHelper;

import java.util.Stack;

/**
 * Frame manager singleton
 **/
public class FrameManager {
	static FrameManager instance = null;
	
	/**
	 * Read by switchFrame and isAnimatable; switchFrame ANDs it with the refresh callback for one
	 * call and then puts it back.
	 */
	public static boolean refreshEnabled = true;
    public static boolean transitionsEnabled = false;
    public static boolean animationsEnabled = true;
    public static boolean cacheEnabled = true;
    public static boolean preloadEnabled = true;
    public static boolean scrollEnabled = true;
    public static boolean focusEnabled = true;
	/* toolbar */
	protected MenuItem2 menuBar;
	public MenuItem2 homeBar;
	public MenuItem2 backBar;
	public MenuItem2 refreshBar;
	public MenuItem2 forwardBar;
	public MenuItem2 searchBar;
	public MenuItem2 closeBar;	
	private BaseWindow currentFrame = null;
	//保留初始化时的InfoCenterPage，对其调用更新后才可生成BlankFrame
	public InfoCenterPage frameState = null;

	/**
	 * Constructor
	 */
	private FrameManager() {}
	
	/**
	 * Every item gets a LanguageManager label and the CommandHandler listener; homeBar also gets a
	 * type and an icon, and closeBar gets a script URL and a state.
	 */
	public void initToolbar() {
		/* create default toolbar menu items */
		homeBar = new MenuItem2();
		homeBar.readByte(LanguageManager.moreMenu);
        homeBar.setType((byte) 5);
		homeBar.setIcon(Resources.getNavMoreImage());
		homeBar.refresh();
		homeBar.setListener(CommandHandler.getInstance());
		
		refreshBar = new MenuItem2();
		refreshBar.readByte(LanguageManager.exitLabel);
		refreshBar.setListener(CommandHandler.getInstance());
		backBar = new MenuItem2();
		backBar.readByte(LanguageManager.systemSettingTitle);
		backBar.setListener(CommandHandler.getInstance());
				
		forwardBar = new MenuItem2();
		forwardBar.readByte(LanguageManager.screenSettingTitle);
		forwardBar.setListener(CommandHandler.getInstance());
				
		menuBar = new MenuItem2();
		menuBar.readByte(LanguageManager.messageTitle);
		menuBar.setListener(CommandHandler.getInstance());
				
		closeBar = new MenuItem2();
		closeBar.readByte(LanguageManager.backMenu);
		closeBar.setUrl("script:closeme");
        closeBar.setState((byte) 3);
		closeBar.setListener(CommandHandler.getInstance());

		searchBar = new MenuItem2();	
		searchBar.readByte(LanguageManager.downloadManagerTitle);
		searchBar.setListener(CommandHandler.getInstance());	
	}
	
	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized FrameManager getInstance() {
		if (instance == null) {
			instance = new FrameManager();
		}
		return instance;
	}
	
    public void ensureFrameState() {
    	if (frameState == null) {
    		frameState = new InfoCenterPage();
		}
    }
    
	/**
	 * 切换frame并显示动画
	 * @param fromFrame
	 * @param toFrame
	 * @param target
	 */
	public static synchronized void switchFrame (Stack<BaseWindow> fromStack, 
			BaseWindow fromFrame, Stack<BaseWindow> toStack, BaseWindow toFrame, String target) {
		// lock user input events until response coming
		InputEventManager.setEventLocked (true);
		// send the last layout update
		PlatformUtil2.sendLayoutUpdate();
		UiManager.flushPending();
		UiManager.setScreenOrientation(); 

		if (toFrame != null && (toFrame instanceof MapPage)) {
			((MapPage)toFrame).updateView(); 
			// A MapPage target always enters with "glide", overwriting its own animationIn.
			toFrame.animationIn = "glide";
		}
		if(toFrame!=null && (toFrame instanceof com.calvolia.download.DownloadPage)){
			((com.calvolia.download.DownloadPage)toFrame).refreshView();
		}
		
		// The flag is saved before restoreRefreshFlag so the callback's veto lasts only for this
		// switch, and the finally block restores it even if the stack work throws. For example, if
		// the flag is true and the callback returns FALSE, the transition runs with "none" and the
		// flag is true again afterwards.
		boolean currentRefreshEnabled = FrameManager.refreshEnabled;
		
		restoreRefreshFlag();
		
		releaseFrame (toFrame);
		
		if (fromFrame != null) {
			/** 页面跳转时清除任务 */
			TaskEngine.getInstance().removeTask(fromFrame.getLayoutData());
		}
		try {
			if (fromFrame != null) {
				// "_blank" opens on top: nothing is popped, and toFrame is pushed unless the
				// source frame has history type 13.
				if (StringUtil.isEqual ("_blank", target)) {
					if (!(fromFrame.historyType == 13)) {
						toStack.push(toFrame);
					}
				} else {
					// Any other target replaces the source: when toStack is non-empty, fromStack
					// is popped once, or twice for type 13, where the first popped frame is
					// disposed. Popping an empty fromStack throws EmptyStackException, which the
					// handler below logs, and no transition starts.
					if (toStack.size() != 0) {
						if (fromFrame.historyType == 13) {
							BaseWindow puller = fromStack.pop();
							puller.dispose();
						}
						fromStack.pop();
					}
					// Frames with history type 0 or 1 are shown without being recorded on toStack.
					if (!(toFrame.historyType == 1) && !(toFrame.historyType == 0)) {
						toStack.push(toFrame);
					}
				}
			} else {
				toStack.push(toFrame);
			}
			// With refreshing on, a transition starts only while TransitionManager.enabled is
			// false; with it off, a transition always starts but with no animation.
			if (refreshEnabled) {		
				if (!TransitionManager.enabled) {
					TransitionManager.getInstance().startDazzle(fromFrame, toFrame, 2, target, 
							toFrame.animationIn, toFrame.animationOut);
				}

			} else {
				TransitionManager.getInstance().startDazzle(fromFrame, toFrame, 2, target, "none", "none");
			}
		} catch (Throwable e) {
			Logger2.logMsc("switchFrame exception msg:" + e.toString() );
			e.printStackTrace();
		} finally {
			refreshEnabled = currentRefreshEnabled;
		}
		InputEventManager.requestUpdate();
	}
	/**
	 * Preloads the given frame on a background thread.
	 *
	 */
	public static void preloadFrame(final BaseWindow frame) {
		if (frame != null) {
			// loadPages runs on the caller's thread; handleEnter runs on a new thread. A null frame
			// skips both.
			frame.loadPages();
		} else {
			return;
		}
		new Thread(){
			@Override
			public void run(){
				long start = System.currentTimeMillis();
				// A Page is passed as its own second argument; any other frame gets null.
				if(frame instanceof Page){
					Page page = (Page)frame;
					frame.handleEnter(false, page);
				}else{
					frame.handleEnter(false, null);
				}
				Logger2.log("frame", "UI_layer_Frame switchFrame onPreLoad usetime:" + (System.currentTimeMillis() - start));
			}
		}.start();
	}
	/** combine refreshEnabled with the value returned by the "refresh" callback */
	private static void restoreRefreshFlag() {
		Object obj = PlatformUtil2.invokeCallback("refresh", (Object) null);
		if ((obj != null) && (obj instanceof Boolean)) {
			// Only a Boolean counts, and because of the AND it can turn the flag off but never on;
			// null or any other type leaves it unchanged.
			refreshEnabled = refreshEnabled && ((Boolean) obj).booleanValue();
		}
	}
	
	public static BaseWindow getCurrentFrame() {
		return instance != null ? instance.currentFrame : null;
	}
	public static void setCurrentFrame(BaseWindow frame) {
		// Null, or a frame equal to the current one, returns early, so onStart runs only on a real
		// change; instance must already exist because it is dereferenced below.
		if (frame != null && frame.equals(getCurrentFrame())) {
			return;
		}
		if (frame != null) {
			PlatformUtil2.sendLayoutUpdate();
			instance.currentFrame = frame;
			instance.currentFrame.onStart();
			InputEventManager.requestUpdate();
		}
	}
	
	public static void refreshCurrent() {
		UiManager.getInstance().commandProcessor.processCmd(null, (byte) 1, null);
	}
	public static void switchBack(final Stack<BaseWindow> fromStack, final BaseWindow fromFrame, final Stack<BaseWindow> toStack, final BaseWindow toFrame, final boolean anim) {
		try {
			InputEventManager.setEventLocked(true);
			// A transparent leaving frame with animation requested defers the work with runLater
			// and picks the destination again when the runnable runs; otherwise doSwitchBack runs
			// at once with the given stacks and isChangeInstance true.
			if (anim && fromFrame.isTransparent()) {
				StringUtil.runLater(
						new Runnable() {
							@Override
							public void run() {
								// If the frame is no longer ready, doSwitchBack does not run, so
								// input is unlocked here instead.
								if (UiManager.isFrameReady(fromFrame)) {
									Stack currentstack = fromStack;// 当前在的stack
									Stack<BaseWindow> topstack = AppManager.getActivePageStack();// 上层存在的stack

									BaseWindow toFrame2 = null;
									if (StringUtil.isSame(topstack, currentstack)) {
										// same stack: go to the frame below the top one
										int index = topstack.size() - 2;
										toFrame2 = topstack.elementAt(index);
									} else {
										if (topstack == null || topstack.isEmpty()) {
											toFrame2 = null;
										} else {
											// peek leaves the destination on the other active
											// stack.
											toFrame2 = topstack.peek();
										}
									}
									doSwitchBack(fromStack, fromFrame, topstack, toFrame2, false);
								} else {
									InputEventManager.setEventLocked(false);
								}
							}
						});
			} else {
				doSwitchBack(fromStack, fromFrame, toStack, toFrame, true);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Logger2.logMsc("switchback ex:" + e.toString() );
		}
	}
	
    private static void doSwitchBack(Stack<BaseWindow> fromStack, //history stack of current Frame
                                BaseWindow fromFrame,
                                Stack<BaseWindow> toStack,  //topFrame所在空间
                                BaseWindow toFrame,
                                boolean isChangeInstance) {
		// Pops only when there is an entry, so an empty history stack does not throw here.
		if (!fromStack.isEmpty()) {
			fromStack.pop();
		}
		UiManager.flushPending();
		UiManager.setScreenOrientation(); 
		// toFrame must be non-null; it is relaid out and its waiting event fired only when its
		// stored size differs from Config's screen size.
		if((toFrame.getFrameWidth() != Config.screenWidth)|| 
			toFrame.getFrameHeight() != Config.screenHeight){
			toFrame.layoutAll();
			 // fire waiting event
			toFrame.fireWaiting();
		}
		prepareTransition(fromFrame, toFrame);

		// The frame that is shown and released is whatever resolveBaseWindow returns, not toFrame
		// itself.
		BaseWindow topFrame = (BaseWindow) toFrame.resolveBaseWindow();
		releaseFrame (topFrame);
		
		// The animated path does not set the current frame here. The other path first copies the
		// destination's history type onto the leaving frame if it is still on the app page stack,
		// and then calls setCurrentFrame right after the transition starts.
		if(isAnimatable(fromFrame)) {
            applyFrameTransition(fromFrame, isChangeInstance, topFrame);
		} else {
			if (AppManager.getPageStack().contains(fromFrame)) {
				fromFrame.historyType = topFrame.historyType;
			}
            applyFrameTransition(fromFrame, isChangeInstance, topFrame);
            setCurrentFrame(topFrame);
        }
		// Returning to a frame with history type 0 resumes the current app, except when the
		// leaving frame's source is "mod:moreScreen".
		if(topFrame.historyType == 0
				&& (fromFrame.sourceUrl == null  || !fromFrame.sourceUrl.equals("mod:moreScreen"))
				&& AppManager.currentApp !=null ){
			AppManager.currentApp.onResume();
		}
	}
	
	private static void releaseFrame(final BaseWindow frame) {
		// 释放历史frame的缓存资源
		if (frame != null && isRecycleFrame(frame)) {
			if (frame.isHidden) {
				frame.disposeHistory();
			}
		}
	}
	
	private static boolean isAnimatable(BaseWindow fromFrame) {
		return refreshEnabled && (fromFrame != null) && fromFrame.allowAnimation
				&& !TransitionManager.enabled;
	}
	
	private static void prepareTransition(BaseWindow from, BaseWindow to) {
		if ((to != null) && (to instanceof MapPage)) {
		}
	}
	
	private static void applyFrameTransition(BaseWindow fromFrame, boolean isChangeInstance , BaseWindow topFrame) {
        if (fromFrame != null) {
		    try {
                // The leaving frame is locked while it hides and the transition starts; exceptions
                // are logged and not rethrown, so doSwitchBack carries on.
                synchronized (fromFrame) {
			    	commitFrameTransition(fromFrame, topFrame);
                }
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }
	
	private static void commitFrameTransition(BaseWindow fromFrame, BaseWindow topFrame) {
		fromFrame.onHide();
        if (!isAnimatable(fromFrame)) {
            // This assignment stays on the frame, so its later transitions also leave without
            // animation.
            fromFrame.animationOut = "none";
        }
		// The leaving frame's own animationIn and animationOut are used, not those of the
		// destination.
		TransitionManager.getInstance().startDazzle(fromFrame, topFrame, 3, "_self", fromFrame.animationIn, fromFrame.animationOut);
	}
	
	/* high-level utility on frame */
	public static BaseWindow createFrame(Object e, String target, byte historyType, Converter convertor) {
	    return createFrameChecked(true, e, target, historyType, convertor);
	}

	public static BaseWindow createFrameChecked(boolean autoLayout, Object e, String target, byte historyType, Converter convertor) {
		BaseWindow frame = null;
		// A null element skips everything and returns null.
		if (e != null) {
			/* need to initiate a new Form */
			String type = XmlHelper.getAttribute(e, "type");

			// A missing, empty or blank type becomes "form", which matches no prefix below and so
			// builds a Page.
			if (StringUtil.isEmpty((Object)type) || StringUtil.isEmpty((Object)(type.trim()))) {
				type = "form";
			}

			try {
				  // Types match by prefix, so "tableEx" also builds a TableScreen; the two image
				  // types are handled by ComponentBuilder and return null with no frame.
				  if (type.startsWith("table")) {
					    frame = new TableScreen(target);
					  } else if(type.startsWith("imageview")){
						ComponentBuilder.showPictures(e);  
						return null;
					  } else if(type.startsWith("imageedit")){
						ComponentBuilder.setupPicEdit(e);  
						return null;
					  } else if (type.startsWith("mapview")) {
					    frame = new MapPage(target);
					  } else if (type.startsWith("webview")){
					    frame = new FavoritePage(target);
					  } else {
					    frame = new Page(target, historyType);
					  }//if
				if(!autoLayout){frame.autoLayout=false;}
				Logger2.logWithLevel("efficiency", "UI_layer_frame createFrame parseData Pre " + (System.currentTimeMillis() - UiManager.getInstance().lastTime), "V");
				frame.parseNode(e, convertor);
				Logger2.logWithLevel("efficiency", "UI_layer_frame createFrame pEnd  PreformRelayout " + (System.currentTimeMillis() - UiManager.getInstance().lastTime), "V");

				// Relayout applies to Page and any subclass of it.
				if (frame instanceof Page) {
					RelayoutUtil.relayoutForm((Page)frame);
				}
				Logger2.logWithLevel("efficiency", "UI_layer_frame createFrame formScreenRelayout End " + (System.currentTimeMillis() - UiManager.getInstance().lastTime), "V");
			} catch (Throwable t) {
				t.printStackTrace();
				Logger2.logMsc("throwable:" + t.toString() ); 
				Logger2.logMsc(StringUtil.toDebugString(e));
				ErrorHandler.showError(LanguageManager.xmlErrorText);
				InputEventManager.setEventLocked(false);
			}// try
		}
		return frame;
	}

	public void openBlankPage()
	{
        if (frameState == null) {
			frameState = new InfoCenterPage();
		}	
        // update runs before every open, not only when the page is first created.
        frameState.update();
		UiManager.openFrame(frameState.getContent(),"_blank");
		
	}
	
	public void reset() {
		// Only the static reference is cleared; getCurrentFrame returns null until getInstance
		// runs again.
		currentFrame = null;
		instance = null;
	}
	
    public final static boolean isRecycleFrame(BaseWindow frame) {
        boolean check = false;
        if (frame != null) {
            check = frame.recyclable;
        } else {
            // A null frame counts as recyclable.
            check = true;
        }
        Logger2.log("checkIsRecycleFrame","isRecycleImage:"+check +";frame path:"+(frame != null ? frame.location :null));
        return check;
    }
}
