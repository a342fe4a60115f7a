/*
 * Singleton that runs page transitions on the main thread and picks the animation for each one.
 * startTransition records the time and either applies the transition at once or, off the main
 * thread, posts the six arguments to a main-looper handler that unpacks them in the same order.
 * applyTransition picks the style from the transition type, hands both windows to a PageSwitcher
 * method and then flushes UI input.
 */
package com.calvolia.adapter.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.androidLayout.PageSwitcher;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.TransitionManager;
import com.calvolia.widget.UiManager;

public class PageTransitionManager {

	/**
	 * Both arguments are ignored; the handler is bound to the main looper so that posted work runs
	 * on the UI thread.
	 */
	private  PageTransitionManager(int enterMode,int exitMode){
		this.handler = new TransitionHandler(Looper.getMainLooper());
	}
	
	long lastTransitionTime;
	
    private TransitionHandler handler = null;
    
    private class TransitionHandler extends Handler {

		TransitionHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				// Message 1 carries an Object[] in startTransition's order: in window, out window,
				// boxed type, style, in style, out style.
				case 1:
					UiManager.getInstance().clearTempFile();

					final Object[] param = (Object[])msg.obj;
					final BaseWindow inFrame = (BaseWindow) (param[0]);
					final BaseWindow outFrame = (BaseWindow) (param[1]);
					final int transitionType = (Integer) param[2];
					final String style = (String) param[3];
					final String inStyle = (String) param[4];
					final String outStyle = (String) param[5];

					applyTransition(inFrame, outFrame, transitionType, style,
							inStyle, outStyle);
					break;
				case 2:
					TransitionManager.getInstance().stopDazzle();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger2.logMsc("DHCanvas handler exception:" + e.getMessage());
			}
		}
    }
    
    public int transitionType = 9;
    
    /**
     * Persists between calls, so types other than 2 and 3 reuse the last chosen style, which
     * starts as glide.
     */
    String transitionStyle = "glide";
    
    public static int animationDuration = 400;
    
    public static boolean isValidStyle(Object transitionStyle) {

		// Null, or any string not listed here, returns false.
		if ("glide".equals(transitionStyle)
				|| "pop".equals(transitionStyle)
				|| "fade".equals(transitionStyle)
				|| "glide:left".equals(transitionStyle)
				|| "glide:right".equals(transitionStyle)
				|| "glide:top".equals(transitionStyle)
				|| "glide:bottom".equals(transitionStyle)
				|| "none".equals(transitionStyle)) {
			return true;
		} else {
			return false;
		}
	}
	
	private static PageTransitionManager instance = null;
	
	/**
	 * Creates the shared instance on the first call and returns it afterwards; the arguments never
	 * have an effect.
	 */
	public static PageTransitionManager getInstance(int enterMode,int exitMode){
		if(instance==null){
			instance = new PageTransitionManager(enterMode,exitMode);
		}
		return instance;
	}
	
	private final int enterMode = 1;
    private final int exitMode = 2;

    int pendingIndex = -1;
    
	public void startTransition(BaseWindow inFrame, final BaseWindow outFrame,
			int transitionType, String style, String inStyle, String outStyle) {

		lastTransitionTime = System.currentTimeMillis();
		
		// On the UI thread the transition runs at once; from any other thread it is queued, so the
		// caller returns before it completes.
		if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {

			applyTransition(inFrame, outFrame, transitionType, style, inStyle, outStyle);
		} 
		else {

			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = new Object[] { inFrame, outFrame, transitionType, style, inStyle, outStyle };
			handler.sendMessage(msg);
		}
	}

	private void resetState(int type) {

	}

	public void applyTransition(BaseWindow inFrame, final BaseWindow outFrame,
			int transitionType, String style, String inStyle, String outStyle) {

		UiManager.getInstance().clearTempFile();
		PlatformUtil2.sendLayoutUpdate();

		this.transitionType = transitionType;

		// Type 2 takes inStyle and type 3 takes outStyle; the style argument plays no part in
		// choosing the animation.
		if (this.transitionType == 2) {
			this.transitionStyle = inStyle;
		} 
		else if (this.transitionType == 3) {
			this.transitionStyle = outStyle;
		}
		
		// 该标志打开时强制不使用动画
		if (TransitionManager.enabled) {
		    this.transitionStyle = "none";
		}

		if ("none".equals(transitionStyle)) {

			PageSwitcher.getInstance().slideToNoAnimation(inFrame, outFrame,
					transitionType, transitionStyle);
		} else if ("pop".equals(transitionStyle)) {
		    
            resetState(transitionType);
			PageSwitcher.getInstance().stackPages(inFrame, outFrame,
					transitionType, transitionStyle);
		} else if ("fade".equals(transitionStyle)) {
		    
			// SDK 13 及以下退出时不使用淡出动画
			if (transitionType == 3 && PlatformInfo.androidSdkVersion <= 13) {

				PageSwitcher.getInstance().slideToNoAnimation(inFrame, outFrame,
						transitionType, transitionStyle);
			} else {

				PageSwitcher.getInstance().fadePages(inFrame, outFrame,
						transitionType, transitionStyle);
			}
		} else {
		    
			// glide, its directional forms and any unrecognized style all end up in a slide.
			PageSwitcher.getInstance().slideTo(inFrame, outFrame,
					transitionType, transitionStyle);
		}
		
		InputEventManager.flushUi();
	}
}
