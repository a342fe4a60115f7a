/*
 * Coordinates animated page switches through a singleton created on first use. startDazzle first
 * holds a welcome page on screen for its minimum time. On Android it then records the pages,
 * action and target and hands the switch to the platform transition adapter. After the animation,
 * stopDazzle lays out and shows the incoming page and calls finishDazzle. finishDazzle closes or
 * signals the outgoing page according to action and target, drops the singleton, clears the
 * dazzling flag, runs any pending relayout and unlocks input events. The static dazzling and
 * needRelayout flags are shared with the rest of the UI.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.PageTransitionManager;
import com.calvolia.app.AppManager;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.device.Config;
import com.calvolia.engine.ImageLoader;
import com.calvolia.engine.StringUtil;

public class TransitionManager {

	private static TransitionManager instance;

	public static boolean enabled = false;

	private static boolean dazzling = false;

	public static boolean needRelayout = false;

	public int targetAction;

	private String targetName;

	BaseWindow previousPage = null;

	BaseWindow nextPage = null;

	Object lock = new Object();

	PageTransitionManager adapter;

	private TransitionManager() {
		// The transition adapter is only obtained on Android; elsewhere adapter stays null and
		// startDazzle skips all transition work.
		if ("Android" == (Config.platformName)) {
			adapter = PageTransitionManager.getInstance(Config.screenWidth,
					Config.screenHeight);
		}
	}

	/**
	 * After clearInstance the next call builds a fresh manager, along with a new adapter lookup.
	 */
	public static TransitionManager getInstance() {
		if (instance == null) {
			instance = new TransitionManager();			
		}

		return instance;
	}

	public static boolean isDazzling() {
		return dazzling;
	}

	public static void setDazzling(boolean dazzling) {
		TransitionManager.dazzling = dazzling;
		System.out.println("ztx setDazzleing " + dazzling);
	}

	public static boolean isNeedRelayout() {
		return needRelayout;
	}

	public static void setNeedRelayout(boolean needRelayout) {
		TransitionManager.needRelayout = needRelayout;
	}

	/**
	 * Waits on lock for one signal; an interrupt is only printed and ends the wait early.
	 * delayWelcome calls this while already holding lock, and wait releases it so the helper task
	 * can notify.
	 */
	private void awaitSignal() {
		synchronized (lock) {
			try {
				lock.wait();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * notify wakes a single waiter, which matches the single wait in delayWelcome.
	 */
	public void signal() {
		synchronized (lock) {
			lock.notify();
		}
	}

	public void startDazzle(BaseWindow pOld, BaseWindow pNew, int action,
			String pTarget, String aniIn, String aniOut) {
		Logger2.log("qiehuan", "start action  pNew.id " + pNew.pageId
				+ " pTarget " + pTarget);
		// A page opened without a page to return to (the first page of an app) replaces the page on
		// screen, which is the welcome page while the app starts.
		if (pOld == null) {
			pOld = FrameManager.getCurrentFrame();
		}

		// Runs before the platform check, so the welcome hold applies on every platform.
		delayWelcome(pOld);
		if ("Android" == (Config.platformName)) {

			Logger2.logMsc("ztx dazzleAdapter onAction "
					+ (System.currentTimeMillis() - UiManager.getInstance().lastTime));

			setDazzling(true);
			setNeedRelayout(false);

			PlatformUtil2.hideSoftInput();
			// previousPage receives the incoming page and nextPage the outgoing one. stopDazzle
			// shows previousPage, and finishDazzle closes or signals nextPage.
			previousPage = pNew;
			nextPage = pOld;
			targetAction = action;
			targetName = pTarget;
			Logger2.log("efficiency", "dazzleAdapter action Pre "
					+ (System.currentTimeMillis() - UiManager
							.getInstance().lastTime));

			adapter.startTransition(pOld, pNew, action, pTarget,aniIn,aniOut);
		}
	}

	/**
	 * Blocks until the welcome page has been shown for its minimum time.
	 */
	private void delayWelcome(BaseWindow currentPage) {
		// Only a WelcomePage with startWait other than -1, shown for less than startWait ms, makes
		// the caller wait. E.g. startWait 3000 with 1200 ms elapsed blocks about 1800 ms more.
		if (currentPage instanceof WelcomePage) {
			if (WelcomePage.startWait != -1) {
				boolean isWait = false;
				if ((System.currentTimeMillis() - WelcomePage.startTime) < WelcomePage.startWait) {
					isWait = true;
				}
				if (isWait) {
					Logger2.log("qiehuan", "welcomeDelay");

					// Hold the lock while starting the task so its signal cannot arrive before the wait.
					synchronized (lock) {
					StringUtil.runAsync(new Runnable() {

						@Override
						public void run() {
							// Polls every 100 ms. The loop ends once elapsed time reaches
							// startWait, and signal then wakes the waiting caller.
							while ((System.currentTimeMillis() - WelcomePage.startTime) <= WelcomePage.startWait) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
								if ((System.currentTimeMillis() - WelcomePage.startTime) >= WelcomePage.startWait) {
									Logger2.log("qiehuan",
											" welcomeDelay break");

									break;
								}
							}
							signal();
						}
					});

					awaitSignal();
					}
				}
			}
		}
	}

	public void stopDazzle() {
		try {
			Logger2.log("efficiency", "dazzleAdapter dazzleStop Pre "
					+ (System.currentTimeMillis() - UiManager
							.getInstance().lastTime));

			Logger2.log("efficiency",
					"ztx  dazzleStop"
							+ (System.currentTimeMillis() - UiManager
									.getInstance().lastTime));

			// instanceof also rejects null; with no incoming page the layout steps are skipped,
			// but the frame is still set and finishDazzle still runs.
			if (previousPage instanceof BaseWindow) {
				BaseWindow p = previousPage;
				p.applyOrientation();
				// A full layout and onResize happen only when the page height differs from
				// Config.screenWidth.
				if (p.getHeight() != Config.screenWidth) {
					p.layoutAll();
					Logger2.log("onresize", "dazzleStop");
					p.onResize();
				}
				if (p instanceof SignPage) {
					PlatformInfo.setScreenOrientation(PlatformInfo.landscape);
				}
			}
			PlatformUtil2.sendLayoutUpdate();
			FrameManager.setCurrentFrame(previousPage);
			finishDazzle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void finishDazzle() {
		// Without an outgoing page the cleanup runs at once on the calling thread; otherwise it
		// runs on a background task.
		if (nextPage != null) {
			StringUtil.runAsync(new Runnable() {

				@Override
				public void run() {
					try {
						long startTime = System.currentTimeMillis();
						BaseWindow p = nextPage;
						String pTarget = targetName;
						byte closeType = p.frameType;
						// The log text marks action 3 as back and action 2 as forward; any other
						// action only clears state.
						if (targetAction == 3) {
							Logger2.log("qiehuan", "DAZZLE_BACK onDazzleStop id "
									+ p.pageId);

							p.onSignal(closeType);
							p.dispose();
							// Without the disk cache, the page before the incoming one is
							// restarted with onStart.
							if (!ImageLoader.isDiskCacheEnabled()) {
								BaseWindow targetPage = AppManager
										.findPreviousPage(previousPage);
								if (targetPage != null) {
									targetPage.onStart();
								}
							}

						} else if (targetAction == 2) {
							Logger2
									.log("qiehuan",
											"DAZZLE_FORWARD onDazzleStop id "
													+ p.pageId);

							FrameManager.preloadFrame(previousPage);
							// Forward with target "_self", or away from the welcome page, closes
							// and disposes the outgoing page. "_blank" keeps it and only signals
							// it, or without disk cache signals the page before it. Other targets
							// leave it alone.
							if (StringUtil.isEqual(pTarget, "_self")
									|| p instanceof WelcomePage) {
								p.onSignal(closeType);
								p.dispose();
								if (!ImageLoader.isDiskCacheEnabled()) {
									BaseWindow targetPage = AppManager
											.findPreviousPage(previousPage);
									if (targetPage != null) {
										targetPage.onStart();
									}
								}
							} else if (StringUtil.isEqual(pTarget, "_blank")) {
								if (ImageLoader.isDiskCacheEnabled())
									p.onSignal(closeType);
								else {
									BaseWindow targetPage = AppManager
											.findPreviousPage(p);
									if (targetPage != null) {
										targetPage.onSignal(closeType);
									}
								}

							}
						}
						// Drops the singleton so the next getInstance builds a new manager; this
						// task keeps its own outer reference for the finally block.
						clearInstance();
						Logger2.log("msc", "onDazzleStop usetime="
								+ (System.currentTimeMillis() - startTime));
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs even after an exception, so on this path the dazzling flag, pending
						// relayout and input lock are always released.
						resetState();
						InputEventManager.setEventLocked(false);
					}
				}
			});
		} else {
			clearInstance();
			resetState();
			InputEventManager.setEventLocked(false);
		}

	}

	private void resetState() {
		// A relayout requested during the animation runs now as script command 29 against the
		// incoming page.
		if (isNeedRelayout()) {
			System.out.println("ztx needReLay CMD_FORMRELAYOUT");

			ScriptBridge.engine.processCmd(null, (byte) 29, previousPage);
		}
		setNeedRelayout(false);
		setDazzling(false);
	}

	public void clearInstance() {
		instance = null;
	}
}
