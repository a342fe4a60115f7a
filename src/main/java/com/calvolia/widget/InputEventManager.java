/*
 * Routes key and scroll input to the current container and turns redraw requests into a deferred
 * layer invalidation. The lazily created singleton registers itself as a TaskEngine task, whose
 * excute calls consume the static updatePending flag that requestUpdate sets. Key handlers flag a
 * redraw after dispatching. checkLeft, checkRight and checkUp call the current page's script key
 * handlers and report whether the script returned false.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.callback.Disposable;
import com.calvolia.callback.Marker;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;

public class InputEventManager implements Disposable, Task {
	private static InputEventManager instance = null;
	public static boolean allowEvents = true;
	public static boolean allowKeys = true;
	private static boolean eventsLocked = false;
	public static boolean ready = false;
	public Marker listener = null;
	static Object lock = new Object();
	/**
	 * Set by requestUpdate and cleared by excute, so several requests between task ticks cause a
	 * single refresh.
	 */
	static boolean updatePending = false;
	public static boolean keyRepeat = false;
	int eventCount = 0;
	private Object uiLock = GraphicsUtil.createDefaultPaint();

	private InputEventManager() {
		TaskEngine.getInstance().addTask(this);
	}
	
	public static boolean isEventLocked(){ 
		if (eventsLocked) 
			Logger2.logWithLevel("UI_Canvas", "dev isLockEvnet is true " , "E"); 
		return eventsLocked; 
	}
	/**
	 * Besides logging the new value, logs one debug line per stack frame whose class starts with
	 * com.calvolia., naming the callers that changed the lock.
	 */
	public static void setEventLocked(boolean evenlocked) { 
			Logger2.logWithLevel("UI_Canvas", "dev setLockEvent to " + evenlocked, "D"); 
			StackTraceElement[] stacks=Thread.currentThread().getStackTrace(); 
			for(StackTraceElement set:stacks ) 
				if(set!=null){ 
					if(set.getClassName().startsWith("com.calvolia.")) 
							Logger2.logWithLevel("UI_Canvas", "dev setLockEvent to "  + evenlocked+"  by "+set.getClassName()+"."+set.getMethodName()+"("+set.getFileName()+":"+String.valueOf(set.getLineNumber())+")", "D"); 
				} 
			eventsLocked=evenlocked;
	}

	

	protected void refreshUI() {
		if (LayoutManager.getInstance() != null) {
			//标记相应图层需要更新
			LayoutManager.getInstance().postInvalidateLayer();
		}
	}

	private static void dispatchToUi(BaseWidget c) {
		if (LayoutManager.getInstance() != null) {
			LayoutManager.getInstance().invalidateComponent(c);
		}
	}

	/**
	 * Synchronized so concurrent first calls create one instance, which the constructor registers
	 * with the TaskEngine.
	 */
	public static synchronized InputEventManager getInstance() {
		if (instance == null) {
			instance = new InputEventManager();
			return instance;
		}
		return instance;
	}
	///滚轮事件使用处理，假滚动部分放这里了，真正的滚动在requestUpdate方法
	public void onScroll(int incr) {
		// The redraw is only flagged here and happens on the next excute.
		FormScreen c = UiManager.getCurrentContainer();
		if (c != null) {
			c.handleKeyAction(incr);
		}
		requestUpdate();
	}

	public void onKey(int action) {

		// When allowEvents is false, dispatch is skipped, but the end of this method sets it back
		// to true, so clearing it suppresses only the next key.
		if (allowEvents) {

			try {

				FormScreen c = UiManager.getCurrentContainer();
				// Action 12 on a BaseWindow, with a positive InfoCenterPage.selectedCount,
				// disabled loading content, a frame state, window type other than 6 and no
				// blocking input dialog, is handled here instead of by the container; both
				// branches return early, skipping requestUpdate and the allowEvents reset.
				if (c instanceof BaseWindow
						&& !UiManager.getInstance().loadingDialog.contentView.isEnabled()
						&& (UiManager.getInstance().loadingDialog.inputDialog == null
								|| !UiManager.getInstance().loadingDialog.inputDialog.visible
								|| ((BaseWindow) c).waitingMode != 1)
						&& ((BaseWindow) c).windowType != 6
						&& FrameManager.getInstance().frameState != null
						&& (c != null) && (action == 12) && (InfoCenterPage.selectedCount > 0)) {
					// While back steps remain, sends command 39, drops one selection and counts
					// down, e.g. backSteps 2 becomes 1; at 0 a blank page opens instead.
					if (FrameManager.getInstance().frameState.backSteps > 0) {
						UiManager.getInstance().commandProcessor.processCmd(null, (byte) 39, null); 
						InfoCenterPage.addSelected(-1);
						FrameManager.getInstance().frameState.backSteps--;
						return;
					}
					FrameManager.getInstance().openBlankPage();
					return;
				}
				if(c!=null) {
					c.dispatchKeyToChild(action);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	

		}
		
		requestUpdate();
		this.allowEvents = true;

	}
	
	

	/**
	 * Consumes the pending flag once per task tick, so refreshUI posts at most one layer
	 * invalidation per tick.
	 */
	@Override
	public void excute() {

		if (updatePending) {
			refreshUI();
			updatePending = false;
		}

	}

	public static void requestUpdate() {

		updatePending = true;
	}

	public static void flushUi() {
		synchronized (InputEventManager.lock) {
			if (instance != null) {
				instance.refreshUI();
			}
		}
	}

	public static void dispatchEvent(BaseWidget c) {
		synchronized (InputEventManager.lock) {

			if (c != null) {
				if (instance != null) {
					dispatchToUi(c);
				}
			}
		}
	}

	public static synchronized void postEvent(BaseWidget c) {
		dispatchEvent(c);
	}


	public boolean checkRight(int keyCode,
			boolean shift, boolean control, boolean alt, boolean meta) {
		return queryOwner(2, keyCode, shift, control, alt, meta);
	}

	public boolean checkLeft(int keyCode,
			boolean shift, boolean control, boolean alt, boolean meta) {
		return queryOwner(1, keyCode, shift, control, alt, meta);
	}

	/**
	 * kind 1, 2 and 3 select the document's key-down, key-press and key-up function, called with
	 * the key code and an options object built from the modifiers. Returns true only when the
	 * result's string form is "false": a script returning false gives true, while null ("null"), a
	 * non-Page frame, a missing document or an exception give false.
	 */
	private boolean queryOwner(int kind, int keyCode,
			boolean shift, boolean control, boolean alt, boolean meta) {
		String flag = null;
		try {
			BaseWindow w = UiManager.getCurrentFrame();
			Page form;
			if (w instanceof Page) {
				form = (Page) w;
			} else {
				return false;
			}

			if (form != null) {
				XmlDocument doc = form.getFrame();

				if (doc != null) {
					Object properties = ScriptBridge.createOptions(shift, control, alt, meta);
					Object[] state = {keyCode , properties};
					if (kind == 1) {
						Object leftResult = doc.callFunction(doc.onKeyDown, doc.onKeyDownScope, false, state);
						flag = String.valueOf(leftResult);
					} else if (kind == 2) {
						Object rightResult = doc.callFunction(doc.onKeyPress, doc.onKeyPressScope, false, state);
						flag = String.valueOf(rightResult);
					} else if (kind == 3) {
						Object rightResult = doc.callFunction(doc.onKeyUp, doc.onKeyUpScope, false, state);
						flag = String.valueOf(rightResult);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "false".equals(flag);

	}

	public boolean checkUp(int keyCode,
			boolean shift, boolean control, boolean alt, boolean meta) {
		return queryOwner(3, keyCode, shift, control, alt, meta);
	}

	/**
	 * Only clears the static reference; a later getInstance builds and registers a new instance.
	 */
	@Override
	public void dispose() {
		instance = null;
	}

}
