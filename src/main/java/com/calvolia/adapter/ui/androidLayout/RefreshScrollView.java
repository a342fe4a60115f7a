/*
 * Shows a canvas-drawn widget inside a vertical ScrollView and adds pull-to-refresh panels above
 * and below it. The constructor stores the base widget and then init builds one vertical
 * LinearLayout: an optional HeadView, an AbsoluteLayout whose single child paints the base, and an
 * optional BottomView. Each panel is hidden by a negative padding equal to its measured height. On
 * each gesture, onInterceptTouchEvent decides whether to take over a vertical drag, and
 * onTouchEvent then calls prepareScroll on down, handleDragMove on move and finishTouch on up or
 * cancel. These calls change panel padding, switch indicator states and start Scroller animations,
 * which ScrollHandler moves onto the main thread when needed.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.FormScreen;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.ListLayout;
import com.calvolia.widget.PageView;
import com.calvolia.widget.PagedScrollContainer;
import com.calvolia.widget.ToggleAnimPanel;
import com.calvolia.widget.ToggleAnimPanelAlt;
import com.calvolia.widget.SeekBar2;
import com.calvolia.widget.UiManager;

public class RefreshScrollView extends ScrollView implements
		AbsoluteLayoutProvider {
	private final String tag = "DHScrollView";

	/**
	 * Layer returned by asAbsoluteLayout; its height is the scroll limit for manual scrolling and
	 * the test for having reached the bottom.
	 */
	private AbsoluteLayout contentLayer;
	/**
	 * Single direct child of this ScrollView, holding head view, content layer and bottom view in
	 * that order.
	 */
	private LinearLayout contentLayout;
	/**
	 * Widget being displayed; init and finishTouch cast it to PagedScrollContainer, so it must be
	 * one.
	 */
	private BaseWidget base;

	/**
	 * Indicator panels taken from the base; when one is null, its HeadView or BottomView is never
	 * created.
	 */
	private ToggleAnimPanel headRefresh;
	private ToggleAnimPanelAlt bottomRefresh;
	private HeadView headView;
	private BottomView bottomView;

	/**
	 * Both start at -1 and are set to 0 by prepareScroll when a touch begins with that panel
	 * partly shown.
	 */
	int bottomPending = -1;
	int headPending = -1;

	/**
	 * Shared by both inner views: 0 during a touch, PULL_HEAD or PULL_BOTTOM while an animation
	 * runs; each computeScroll applies its Scroller only for those two values.
	 */
	private int scrollState;

	private final int PULL_HEAD = 1;
	private final int PULL_BOTTOM = 2;

	/**
	 * Bound to the main looper so that panel animations requested from other threads are replayed
	 * on the UI thread.
	 */
	private ScrollHandler scrollHandler = new ScrollHandler(Looper
			.getMainLooper());

	public RefreshScrollView(Context context, PagedScrollContainer pagedScroll) {
		// setBase must come before init, because init reads the indicators from the base and sizes
		// the content layer from it.
		super(context);
		setBase(pagedScroll);
		init(context);
	}

	public void setBase(BaseWidget base2) {
		base = base2;
	}

	public BaseWidget getBase() {
		return base;
	}

	@Override
	public AbsoluteLayout asAbsoluteLayout() {
		return contentLayer;
	}

	public HeadView getHeadView() {
		return headView;
	}

	public BottomView getBottomView() {
		return bottomView;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A priority other than -1 is a pending vertical scroll target set by resetHeadPosition or
		// resetBottomPosition; it is applied after layout, when sizes are known, and then cleared
		// so it applies once.
		if (getBase().getPriority() != -1) {
			scrollTo(getScrollX(), getBase().getPriority());
			getBase().setPriority(-1);
		}
	}

	private final int pullHeadKind = 1;
	private final int pullBottomKind = 2;
	/**
	 * Press point in view coordinates; later moves are compared with it against the GraphicsUtil
	 * thresholds.
	 */
	private int pressedY = 0;
	/**
	 * True once this view has taken over a vertical drag; cleared on up, on cancel, or when
	 * horizontal travel passes lineSpacing.
	 */
	private boolean intercepting = false;
	private int pressedX = 0;
	/**
	 * Last y used by the manual scrolling branch of onTouchEvent.
	 */
	private int touchY = -1;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		final int _x = (int) e.getX();
		final int _y = (int) e.getY();

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedY = _y;
			pressedX = _x;
			touchY = (int) e.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			// Take over mainly vertical drags unless a nested scrollable or web view is under the finger
			if (Math.abs(_y - pressedY) > GraphicsUtil.lineSpacingB
					&& Math.abs(_y - pressedY) > Math.abs(_x - pressedX)) {
				base.setLayoutDirty(false);
				boolean isTouchInPullDH = isTouchInScrollable(this,
						(int) e.getRawX(), (int) e.getRawY());
				if (!isTouchInPullDH) {
					boolean isTouchOnPageView = isTouchOnInteractive(this,
							(int) e.getRawX(), (int) e.getRawY());
					if (!isTouchOnPageView) {
						intercepting = true;
						// Gives handleDragMove a baseline, because a child may have received the
						// down event and prepareScroll's -1 would skip the first delta.
						lastY = (int) e.getY();
						touchY = lastY;
						Logger2
								.log(
										"DHScrollView",
										"xyz DHScrollView.onInterceptTouchEvent() Action Move--isIntercept= "
												+ intercepting
												+ " _y= "
												+ _y
												+ " ,mPressedY= " + pressedY);
					}
				}
			}
			// This runs after the vertical test, so a drag with too much sideways travel is handed
			// back to the children even in the event that just began interception.
			if (Math.abs(_x - pressedX) > GraphicsUtil.lineSpacing) {
				intercepting = false;
			}

			break;
		default:
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of the children.
		return intercepting;
	}

	public void init(Context context) {
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setFadingEdgeLength(0);
		setVerticalFadingEdgeEnabled(false);

		// Without a base the indicators stay null and no panels are built; the cast at the content
		// layer below still needs a non-null base.
		if (getBase() != null) {
			headRefresh = ((PagedScrollContainer) base).getTopIndicator();
			bottomRefresh = ((PagedScrollContainer) base).getBottomIndicator();
		}

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		// The second call wins, and Color.alpha(0) is 0, so the background ends fully transparent.
		contentLayout.setBackgroundColor(Color.alpha(0));
		// The head view is added before the content layer so that it sits above it, collapsed by
		// its negative top padding.
		if (headRefresh != null) {
			initHeadView(context);
		}

		contentLayer = new AbsoluteLayout(context);
		// Paints the base widget into the layer; any Throwable is printed so that a drawing error
		// does not escape onDraw.
		contentLayer.addView(new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				try {
					base.drawToCanvas(canvas);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

		PagedScrollContainer _pagedScrollWindow = (PagedScrollContainer) base;
		// Sized to the base's inner width and content height at 0,0; this height bounds scrolling
		// and defines the bottom edge.
		contentLayout.addView(contentLayer, new AbsoluteLayout.LayoutParams(
				_pagedScrollWindow.getInnerWidth(), _pagedScrollWindow
						.getContentHeight(), 0, 0));
		if (bottomRefresh != null) {
			initBottomView(context);
		}

		// ScrollView accepts one direct child, so everything goes into contentLayout.
		addView(contentLayout);

		invalidate();

		Logger2.logWithLevel("DHScrollView",
				"----init--DHScrollView-this.getHeight()== " + getHeight(), "E");

	}

	/**
	 * Measures the view, stores its natural height, then sets the bottom padding to minus that
	 * height so it takes no space. Padding -h means hidden, 0 fully shown and above 0 pulled past
	 * full. For example, with h = 60, a padding of -60 hides it and 20 means over-pulled by 20.
	 */
	private void initBottomView(Context context) {
		bottomView = new BottomView(context);
		measureView(bottomView);
		int h = bottomView.getMeasuredHeight();
		bottomView.setContentHeight(h);
		bottomView.setGravity(Gravity.CENTER);
		bottomView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		bottomView.setPadding(0, 0, 0, h * -1);
		contentLayout.addView(bottomView);

		if (bottomRefresh != null) {
			Logger2.log("DHScrollView",
					"----init--** mBottomView.getBottomContentHeight() ** == "
							+ bottomView.getContentHeight());
		}
		// If the indicator starts disabled or in state 4, it is re-enabled, and the panel is shown
		// and scrolled to at the bottom, which also starts a bottom refresh.
		if (isBottomRefreshable()) {
			cancelBottomRefresh();
			resetBottomPosition();
		}
	}

	/**
	 * Same scheme as initBottomView, but with top padding: -h hides the head, 0 shows it fully and
	 * above 0 is over-pulled.
	 */
	private void initHeadView(Context context) {
		headView = new HeadView(context);
		measureView(headView);
		int h = headView.getMeasuredHeight();
		headView.setHeadContentHeight(h);
		headView.setGravity(Gravity.CENTER);
		android.widget.LinearLayout.LayoutParams headViewLayoutParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		headView.setLayoutParams(headViewLayoutParams);
		headView.setPadding(0, h * -1, 0, 0);
		contentLayout.addView(headView);

		if (headRefresh != null) {
			Logger2
					.log(
							"DHScrollView",
							"----init--** mHeadView.getHeadContentHeight()** == "
									+ headView.getHeadContentHeight());
		}

		if (isHeadRefreshable()) {
			cancelHeadRefresh();
			resetHeadPosition();
		}
	}

	public int getScrollState() {
		return scrollState;
	}

	public void setScrollState(int _state) {
		scrollState = _state;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean canMove = false;

		try {
			// While events are locked, the event is reported as unhandled.
			if (InputEventManager.isEventLocked())
				return canMove;
			int _x = (int) e.getX();
			int _y = (int) e.getY();

			// Extra logging for every action except down and move.
			if (e.getAction() != MotionEvent.ACTION_DOWN
					&& e.getAction() != MotionEvent.ACTION_MOVE) {
				if (base != null) {
					Logger2
							.logWithLevel(
									"DHScrollView",
									"xyz DHScrollView-onTouch, event.getAction()= "
											+ e.getAction() + " mBase= "
											+ base.hashCode() + " ,id= "
											+ base.id + " ,_x= " + _x
											+ " ,_y= " + _y
											+ " --DHScrollView is " + this, "D");
				}
				if (headRefresh != null) {
					Logger2.logWithLevel("DHScrollView",
							"xyz DHScrollView-onTouch ,mPulltorefresh= "
									+ headRefresh.hashCode(), "D");
				} else {
					Logger2
							.logWithLevel("DHScrollView",
									"xyz DHScrollView-onTouch ,mPulltorefresh is null ",
									"D");
				}

				if (headView != null) {
					Logger2.logWithLevel("DHScrollView",
							"xyz DHScrollView-onTouch mHeadView.padTop= "
									+ headView.getPaddingTop()
									+ " and mHeadView is " + headView, "D");
				} else {
					Logger2.logWithLevel("DHScrollView",
							"xyz DHScrollView-onTouch mHeadView is null", "D");
				}
			}

			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Ignore a touch that follows the previous one too quickly
				if (Math.abs((System.currentTimeMillis() - Config
						.getLastTouchTime())) < Config.getPressDelayTime()) {
					System.out.println("qrs DHScrollView return  sT "
							+ System.currentTimeMillis() + " cT "
							+ Config.getLastTouchTime() + " plus "
							+ (System.currentTimeMillis() - Config
									.getLastTouchTime()));
					// The rest of the gesture is marked ignored; ACTION_UP checks this flag and
					// returns without delivering anything.
					ignoreTouch = true;
					return true;
				} else {
					System.out.println("qrs DHScrollView gogo  sT "
							+ System.currentTimeMillis() + " cT "
							+ Config.getLastTouchTime() + " plus "
							+ (System.currentTimeMillis() - Config
									.getLastTouchTime()));
					// Stores this press time for the next quick-repeat check.
					Config.setLastTouchTime(System.currentTimeMillis());
				}
				ignoreTouch = false;
				// Resets drag state and indicator states before the down is forwarded.
				prepareScroll();

				// While the head indicator is in state 4, the shown head shifts the content down
				// by paddingTop + contentHeight. For example, with height 60 and padding 0, abTopY
				// is 60, and a touch at y 200 reaches the base as 140 plus the scroll offset.
				int abTopY = 0;
				if (headView != null && headRefresh != null
						&& headRefresh.getState() == 4) {
					int headContentHeight = headView.getHeadContentHeight();
					int padHead = headView.getPaddingTop();
					abTopY = Math.abs(padHead + headContentHeight);
				}
				int scrollY = _y - abTopY;
				UiManager.getCurrentFrame().scrollTo(
						base.getAbsoluteY() + _x, base.getAbsoluteX() + scrollY);

				// Adding the scroll offsets turns view coordinates into content coordinates for
				// the base.
				base.onTouchDown(_x + getScrollX(), _y + getScrollY()
						- abTopY);
				PlatformUtil2.refreshAndroidLayout();
				PlatformUtil2.hideSoftInput();
				InputEventManager.requestUpdate();
				break;
			}
			case MotionEvent.ACTION_UP:
				if (ignoreTouch) {
					return true;
				}
				// Settles the panels first: each one snaps back or starts a refresh depending on
				// how far it was pulled.
				finishTouch();
				// Movement within both thresholds counts as a tap; the up is handed to
				// StringUtil.runAsync, and the head offset and scroll are read inside the runnable
				// when it runs.
				if (Math.abs(_y - pressedY) < GraphicsUtil.lineSpacingB
						&& Math.abs(_x - pressedX) <= GraphicsUtil.lineSpacing) {
					final int _upPointX = _x;
					StringUtil.runAsync(new Runnable() {

						@Override
						public void run() {
							int abTopY = 0;
							if (headView != null
									&& headRefresh != null
									&& headRefresh.getState() == 4) {
								int headContentHeight = headView
										.getHeadContentHeight();
								int padHead = headView.getPaddingTop();
								abTopY = Math.abs(padHead + headContentHeight);
							}
							int scrollY = _y - abTopY;
							UiManager.getCurrentFrame().scrollTo(_upPointX + getScrollX(), scrollY + getScrollY());
							base.onTouchUp(_upPointX + getScrollX(),
									_y + getScrollY() - abTopY);
						}
					});

				} else {
					// For drags, a seek bar or command-bar scroller that captured the gesture gets
					// the up in its own local coordinates, and the capture is then cleared.
					FormScreen screen = UiManager.getCurrentContainer();
					if (screen != null) {
						SeekBar2 seek = screen.getCurrentSeekBar();
						ListLayout screenList = screen.getCommandBar();
						if (seek == null || seek.seekButton == null) {
							if (screenList == null || screenList.scroller == null) {
								// With no capture, the base gets the up only for mainly horizontal
								// drags: dx of at least lineSpacing and dy of at most
								// lineSpacingB.
								if (Math.abs(_x - pressedX) >= GraphicsUtil.lineSpacing
										&& Math.abs(_y - pressedY) <= GraphicsUtil.lineSpacingB)
									base.onTouchUp(_x + getScrollX(), _y
											+ getScrollY());
							} else {
								Logger2
										.log("DHScrollView", "up-seekBar-" + _x
												+ "yyyyy:---" + _y);
								screenList.scroller.onTouchUp(_x
										- screenList.scroller.getScreenX(), _y
										- screenList.scroller.getScreenY());
								screen.setCommandBar(null);
								screen.setLayoutDirty(false);
							}
						} else {
							Logger2.log("DHScrollView", "up-seekBar-" + _x
									+ "yyyyy:---" + _y);
							seek.seekButton.onTouchUp(_x
									- seek.seekButton.getScreenX(), _y
									- seek.seekButton.getScreenY());
							screen.setCurrentSeekBar(null);
							screen.setLayoutDirty(false);
						}
					}
				}
				intercepting = false;
				base.setLayoutDirty(false);
				break;
			// Cancel delivers nothing to the base, but still settles the panels through
			// finishTouch.
			case MotionEvent.ACTION_CANCEL:
				Logger2.logWithLevel("DHScrollView",
						"xyz DHScrollView.onTouch call MotionEvent.ACTION_CANCEL when _y= "
								+ e.getY() + " Before press--mPressedY= "
								+ pressedY, "E");
				// After a vertical drag past the threshold, the background engine's pending work
				// is cleared.
				if (Math.abs(_y - pressedY) > GraphicsUtil.lineSpacingB) {
					base.setLayoutDirty(false);
					TaskEngine.getBackgroundInstance()
							.clearBackground();
				}
				finishTouch();
				intercepting = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(_y - pressedY) > GraphicsUtil.lineSpacingB) {
					base.setLayoutDirty(false);
					TaskEngine.getBackgroundInstance()
							.clearBackground();
				}
				int curY = (int) e.getY();
				// lastY is -1 right after prepareScroll, so the first move only records a
				// baseline.
				if (lastY != -1) {
					moveDelta = curY - lastY;
					handleDragMove(_x, _y);
				}
				lastY = curY;
				// Keep the view at the top while the head view is pulled out
				if (isHeadOverPulled() && headRefresh != null) {
					if (getScrollY() != 0) {
						scrollTo(getScrollX(), 0);
					}
					return true;
				}
				// At the bottom with the bottom panel showing, this scrolls past the end;
				// ScrollView.scrollTo clamps it to the lowest valid position.
				if (getScrollY() + getHeight() >= contentLayer.getHeight()
						&& canBottomPull() && bottomRefresh != null) {
					scrollTo(getScrollX(), getScrollY() + getHeight());
					return true;
				}
				// Scroll by hand while this view has taken over the drag
				if (intercepting) {
					try {
						int curScrollY = getScrollY();
						// A finger moving up makes deltaY positive and scrolls down; for example,
						// touchY 300 and _y 280 add 20. The result is clamped to between 0 and the
						// layer height.
						int deltaY = touchY - _y;
						touchY = _y;
						int newScrollY = curScrollY + deltaY;
						if (newScrollY <= 0) {
							newScrollY = 0;
						} else if (newScrollY > contentLayer.getHeight()) {
							newScrollY = contentLayer.getHeight();
						}
						scrollTo(getScrollX(), newScrollY);
						return true;
					} catch (Throwable error) {
						error.printStackTrace();
					}
				}
				// When not intercepting, a captured seek bar or command-bar list gets the move in
				// its local x; otherwise ScrollView's own handling runs.
				FormScreen screen = UiManager.getCurrentContainer();
				if (screen != null) {
					SeekBar2 seek = screen.getCurrentSeekBar();
					ListLayout screenList = screen.getCommandBar();
					if (seek != null && seek.seekButton != null) {
						seek.seekButton.updateValueFromPosition(_x
								- seek.seekButton.getScreenX(), seek);
						InputEventManager.postEvent(seek);
						return true;
					} else if (screenList != null
							&& screenList.scroller != null) {
						screenList.scroller.onTouchMove(_x
								- screenList.scroller.getScreenX(), _y);
						InputEventManager.postEvent(screenList);
						return true;
					} else {
						super.onTouchEvent(e);
					}
				}

				break;
			default:
				break;
			}
			try {
				// When a LayoutManager drag is active, ScrollView still sees the event but false
				// is returned so that the drag keeps control.
				if (!intercepting) {
					if (LayoutManager.getInstance().getDraggedView() != null) {
						super.onTouchEvent(e);
						canMove = false;
					} else {
						canMove = super.onTouchEvent(e);
					}
				}
			} catch (Throwable error) {
				error.printStackTrace();
			}
		} catch (Exception exception) {
			// The loop body runs once: it logs, prints, and reports the event as unhandled.
			while (true) {
				Logger2.logMsc("DHScollView onTouchEvent Exception");
				exception.printStackTrace();
				return false;
			}
		}
		return canMove;
	}

	private int lastY;
	int moveDelta = 0;

	/**
	 * Setting scrollState to 0 stops any running panel animation from changing padding, because
	 * both computeScroll methods act only on 1 or 2.
	 */
	private void prepareScroll() {
		setScrollState(0);
		lastY = -1;

		// A head that is partly shown at scroll top is marked pending and its state refreshed;
		// otherwise the bottom is checked, and its state is always refreshed.
		if (headView != null
				&& headView.getPaddingTop() != -headView.getHeadContentHeight()
				&& getScrollY() == 0) {
			headPending = 0;
			updateHeadState();
		} else {
			if (bottomView != null
					&& bottomView.getPaddingBottom() != -bottomView
							.getContentHeight()
					&& getScrollY() + getHeight() >= contentLayer.getHeight()) {
				bottomPending = 0;
			}
			updateBottomState();
		}
	}

	/**
	 * Maps head padding to indicator state. State 4 is kept. Padding above 0 gives 2, except that
	 * state 3 with nonzero padding stays 3. Any other padding gives 1. For example, padding 10 in
	 * state 1 becomes 2, and padding -20 becomes 1.
	 */
	private void updateHeadState() {
		if (headRefresh != null) {
			if (headRefresh.getState() == 4) {
				headRefresh.switchState(4);
			} else if (isHeadPulled()) { // 判断是否为可触发下拉刷新操作状态
				if (headRefresh.getState() != 1
						&& headView.getPaddingTop() != 0
						&& headRefresh.getState() == 3) {
					headRefresh.switchState(3);
				} else {
					headRefresh.switchState(2);
				}
			} else {
				headRefresh.switchState(1);
			}
		}
	}

	/**
	 * Bottom counterpart of updateHeadState, using bottom padding.
	 */
	private void updateBottomState() {
		if (bottomRefresh != null) {

			if (bottomRefresh.getState() == 4) {
				bottomRefresh.switchState(4);
			} else if (isBottomPulled()) { // 判断是否为可触发上拉刷新操作状态
				if (bottomRefresh.getState() != 1
						&& bottomView.getPaddingBottom() != 0
						&& bottomRefresh.getState() == 3) {
					bottomRefresh.switchState(3);
				} else {
					bottomRefresh.switchState(2);
				}
			} else {
				bottomRefresh.switchState(1);
			}
		}
	}

	/**
	 * Applies half the finger movement to padding as resistance: a 40 px pull grows the panel by
	 * 20. At scroll top, the head grows on downward moves or while it is not below hidden.
	 * Otherwise the head is forced hidden and the bottom panel is adjusted instead. Below the top,
	 * only the bottom panel changes, and only when the view is at the bottom.
	 */
	private void handleDragMove(int _x, int _y) {
		setScrollState(0);

		if (getScrollY() == 0) {
			if (headView != null
					&& (moveDelta > 0 || headView.getPaddingTop() >= -headView.contentHeight)) {
				headView.setHeadPadding(headView.getPaddingTop() + moveDelta
						/ 2);
				headView.invalidate();

				updateHeadState();
			} else {
				if (headView != null) {
					headView.setHeadPadding(-headView.contentHeight);
				}
				if (bottomView != null) {
					bottomView.setBottomPadding(bottomView.getPaddingBottom()
							- moveDelta / 2);
					bottomView.invalidate();

					updateBottomState();
				}
			}
		} else if (bottomView != null
				&& getScrollY() + getHeight() >= contentLayer.getHeight()) {
			bottomView
					.setBottomPadding(bottomView.getPaddingBottom() - moveDelta
							/ 2);
			bottomView.invalidate();

			updateBottomState();
		}
	}

	public void finishTouch() {
		// && binds tighter than ||, so this runs when either existing panel is away from its
		// hidden padding.
		if (headView != null
				&& headView.getPaddingTop() != -headView.getHeadContentHeight()
				|| bottomView != null
				&& bottomView.getPaddingBottom() != -bottomView
						.getContentHeight()) {
			// At scroll top, only the head is settled. Over-pulled means it animates to fully
			// shown and starts a top refresh. Partly shown and not in state 4 means it resets to
			// state 1 and animates hidden.
			if (headView != null && getScrollY() == 0) {
				if (isHeadPulled()) {
					headView.animateTo(headView.getPaddingTop(), 0);
					if (headRefresh != null && base != null) {
						((PagedScrollContainer) base).startTopRefresh();
					}
				} else if (isHeadInRange()) {
					if (headRefresh != null
							&& headRefresh.getState() != 4) {
						headRefresh.setState(1);
						headView.animateTo(headView.getPaddingTop(),
								-headView.getHeadContentHeight());
					}
				}
				if (headView.getPaddingTop() != 0) {
					Logger2.logWithLevel("DHScrollView",
							"----UP--mHeadView.getPaddingTop()=="
									+ headView.getPaddingTop(), "E");
				}
			} else if (bottomView != null) {
				if (bottomView.getPaddingBottom() != 0) {
					Logger2.logWithLevel("DHScrollView",
							"----UP--mBottomView.getPaddingBottom()=="
									+ bottomView.getPaddingBottom(), "E");
				}
				if (isBottomPulled()) {
					bottomView.animateTo(bottomView.getPaddingBottom(), 0);
					if (bottomRefresh != null && base != null) {
						((PagedScrollContainer) base).startBottomRefresh();
					}
				} else if (isBottomReturning()) {
					if (bottomRefresh != null
							&& bottomRefresh.getState() != 4) {
						bottomRefresh.setState(1);
						bottomView.animateTo(bottomView.getPaddingBottom(),
								-bottomView.getContentHeight());
					}
					Logger2.logWithLevel("DHScrollView",
							"----UP--mBottomView. goBack--running", "I");
				}

			}
			Logger2.logWithLevel("DHScrollView", "----UP--finish up goBack",
					"I");
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Pulled past fully shown.
	 */
	public boolean isBottomPulled() {
		return bottomView != null && bottomView.getPaddingBottom() > 0;
	}

	/**
	 * Partly or fully shown but not over-pulled.
	 */
	public boolean isBottomReturning() {
		return bottomView != null
				&& bottomView.getPaddingBottom() > -bottomView
						.getContentHeight()
				&& bottomView.getPaddingBottom() <= 0;
	}

	/**
	 * Any part shown.
	 */
	public boolean canBottomPull() {
		return bottomView != null
				&& bottomView.getPaddingBottom() > -bottomView
						.getContentHeight();
	}

	public boolean isHeadPulled() {
		return headView != null && headView.getPaddingTop() > 0;
	}

	/**
	 * True whenever any part of the head is shown, not only when it is pulled past full.
	 */
	public boolean isHeadOverPulled() {
		return headView != null
				&& headView.getPaddingTop() > -headView.getHeadContentHeight();
	}

	/**
	 * Partly or fully shown but not over-pulled.
	 */
	public boolean isHeadInRange() {
		return headView != null
				&& headView.getPaddingTop() > -headView.getHeadContentHeight()
				&& headView.getPaddingTop() <= 0;
	}

	private boolean ignoreTouch = false;

	/**
	 * Head panel whose visibility is its top padding, animated by its own Scroller.
	 */
	public class HeadView extends LinearLayout {
		private Scroller scroller;
		/**
		 * Measured natural height; minus this value is the hidden padding.
		 */
		private int contentHeight;

		public int getHeadContentHeight() {
			return contentHeight;
		}

		public void setHeadContentHeight(int h) {
			contentHeight = h;
		}

		public HeadView(Context context) {
			super(context);

			scroller = new Scroller(context);

			View view = new View(context) {
				@Override
				protected void onDraw(Canvas canvas) {
					if (headRefresh != null) {
						headRefresh.drawToCanvas(canvas);
					}
				}
			};
			// The drawing child is added only when there is a top indicator, and it takes the
			// indicator's own view size.
			if (headRefresh != null) {
				this.addView(view, headRefresh.getViewWidth(),
						headRefresh.getViewHeight());
			}
		}

		public void setHeadPadding(int h) {
			setPadding(0, h, 0, 0);
		}

		public void goBackToHead() {
			View temp = this;
			Logger2.logWithLevel("DHScrollView.HeadView.goBack()",
					"----test- _tempView.height==" + temp.getPaddingTop()
							+ "; -this.getHeadContentHeight=="
							+ -getHeadContentHeight(), "E");

			// Animates from the current padding to hidden over 300 ms.
			startScrollAnimation(PULL_HEAD, temp.getPaddingTop(),
					-getHeadContentHeight(), 300);
		}

		public void animateTo(int startHeight, int endHeight) {
			startScrollAnimation(PULL_HEAD, startHeight, endHeight, 400);
		}

		/**
		 * On the main thread, this sets the shared scrollState, starts the Scroller, applies the
		 * first frame at once and invalidates so that drawing keeps calling computeScroll. Off the
		 * main thread, the arguments are boxed into an Object[] with what = 3, and ScrollHandler
		 * replays the call on the main thread.
		 */
		public void startScrollAnimation(int _direction, int startY,
				int endHeight, int duration) {
			if (PlatformUtil2.isMainThread()) {
				setScrollState(_direction);
				scroller.startScroll(0, startY, 0, endHeight - startY, duration);
				computeScroll();

				invalidate();
			} else {
				Message msg = Message.obtain();
				msg.what = 3;
				msg.obj = new Object[] { this, _direction, startY, endHeight,
						duration };
				scrollHandler.sendMessage(msg);
			}
		}

		@Override
		public void computeScroll() {
			// While the Scroller is running, its y becomes the top padding. Each padding change
			// redraws, which calls computeScroll again until the Scroller finishes. In PULL_BOTTOM
			// mode, a finished run chains a new animation to hidden.
			if (scroller.computeScrollOffset()) {
				if (getScrollState() == PULL_HEAD) {
					setHeadPadding(scroller.getCurrY());
				} else if (getScrollState() == PULL_BOTTOM) {
					int y = scroller.getCurrY();
					setHeadPadding(y);
					if (scroller.isFinished()) {
						animateTo(y, -this.getHeadContentHeight());
					}
				}
			} else {
				scroller.abortAnimation();
			}
		}

	}

	/**
	 * Bottom panel mirroring HeadView, but driven by bottom padding and using what = 4 for
	 * cross-thread requests.
	 */
	public class BottomView extends LinearLayout {
		private Scroller scroller;
		private int contentHeight;

		public int getContentHeight() {
			return contentHeight;
		}

		public void setContentHeight(int h) {
			contentHeight = h;
		}

		public BottomView(Context context) {
			super(context);

			scroller = new Scroller(context);

			View view = new View(context) {
				@Override
				protected void onDraw(Canvas canvas) {
					if (bottomRefresh != null) {
						bottomRefresh.drawToCanvas(canvas);
					}
				}
			};
			if (bottomRefresh != null) {
				this.addView(view, bottomRefresh.getViewWidth(),
						bottomRefresh.getViewHeight());
			}
		}

		public void setBottomPadding(int h) {
			setPadding(0, 0, 0, h);
		}

		public void goBackToBottom() {
			// PULL_HEAD is the value that makes BottomView.computeScroll apply its Scroller y
			// directly as bottom padding.
			startScrollAnimation(PULL_HEAD, getPaddingBottom(),
					-getContentHeight(), 200);
		}

		public void animateTo(int startHeight, int endHeight) {
			startScrollAnimation(PULL_HEAD, startHeight, endHeight, 600);
		}

		public void startScrollAnimation(int _direction, int startY,
				int endHeight, int duration) {
			if (PlatformUtil2.isMainThread()) {
				setScrollState(_direction);
				scroller.startScroll(0, startY, 0, endHeight - startY, duration);
				computeScroll();

				invalidate();
			} else {
				Message msg = Message.obtain();
				msg.what = 4;
				Object msgObj[] = { this, _direction, startY, endHeight,
						duration };
				msg.obj = msgObj;
				scrollHandler.sendMessage(msg);
			}
		}

		@Override
		public void computeScroll() {
			if (scroller.computeScrollOffset()) {
				if (getScrollState() == PULL_HEAD) {
					setBottomPadding(scroller.getCurrY());
				} else if (getScrollState() == PULL_BOTTOM) {
					int y = scroller.getCurrY();
					setBottomPadding(y);
					if (scroller.isFinished()) {
						animateTo(y, -getContentHeight());
					}
				}
			} else {
				scroller.abortAnimation();
			}
		}
	}

	/**
	 * Replays animation requests on the main looper. What 1 carries an int[] of direction, start
	 * and end for a 1000 ms head animation, while 3 and 4 carry a target view plus four Integers.
	 * A message of the wrong shape is dropped without effect.
	 */
	private class ScrollHandler extends Handler {

		ScrollHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				int jieResult[] = (int[]) message.obj;
				if (headView != null) {
					headView.startScrollAnimation(jieResult[0], jieResult[1],
							jieResult[2], 1000);
				}
				break;
			case 3:
				if (message.obj instanceof Object[]) {
					Object[] tempObj = (Object[]) message.obj;
					if (tempObj[0] != null && tempObj[0] instanceof HeadView
							&& tempObj.length >= 5) {
						HeadView retrievedHeadView = ((HeadView) tempObj[0]);
						if (tempObj[1] instanceof Integer
								&& tempObj[2] instanceof Integer
								&& tempObj[3] instanceof Integer
								&& tempObj[4] instanceof Integer) {
							retrievedHeadView.startScrollAnimation(
									(Integer) tempObj[1], (Integer) tempObj[2],
									(Integer) tempObj[3], (Integer) tempObj[4]);
						}
					}
				}
				break;
			case 4:
				if (message.obj instanceof Object[]) {
					Object[] tempObj = (Object[]) message.obj;
					if (tempObj[0] != null
							&& tempObj[0] instanceof BottomView
							&& tempObj.length >= 5) {
						BottomView retriedBottomView = ((BottomView) tempObj[0]);
						if (tempObj[1] instanceof Integer
								&& tempObj[2] instanceof Integer
								&& tempObj[3] instanceof Integer
								&& tempObj[4] instanceof Integer) {
							retriedBottomView.startScrollAnimation(
									(Integer) tempObj[1], (Integer) tempObj[2],
									(Integer) tempObj[3], (Integer) tempObj[4]);
						}
					}
				}
				break;
			default:
				break;
			} // end switch
		}
	}

	/**
	 * Measures a view before it is attached to find its natural height. Missing layout params
	 * default to fill width and wrap height. A height spec is exact only when the params give a
	 * positive height; otherwise it is unspecified, so the child reports the height it wants.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Runs ScrollView's scrollTo directly on the main thread, otherwise posts it through
	 * PlatformUtil2.postCallback.
	 */
	public void scrollToUi(final int x, final int y) {
		if (PlatformUtil2.isMainThread()) {
			super.scrollTo(x, y);
		} else {
			PlatformUtil2.postCallback(new Converter() {
				@Override
				public Object convert(Object param) {
					RefreshScrollView.super.scrollTo(x, y);
					return null;
				}
			}, null);
		}

	}

	public int getCurrentScrollY() {
		return getScrollY();
	}

	/**
	 * Returns whether the screen point lies on a nested scroll view, a list
	 * view or a focusable inline edit text. Searches the children
	 * recursively.
	 * 
	 * @param container
	 *            the group whose children are searched
	 * @param x
	 *            screen x of the touch
	 * @param y
	 *            screen y of the touch
	 * @return true if such a view is hit
	 */
	private boolean isTouchInScrollable(ViewGroup container, int x, int y) {
		boolean hit = false;
		View childView;
		int childCount = container.getChildCount();
		// The search starts with this view's own children and returns at the first child whose
		// checks or subtree report a hit.
		for (int i = 0; i < childCount; i++) {
			if (container.getChildAt(i) instanceof ViewGroup) {
				childView = (ViewGroup) container.getChildAt(i);
				if (childView instanceof RefreshScrollView) {
					hit = isPointInView(x, y, (android.view.ViewGroup) childView);
				}
				if (childView instanceof ListView) {
					hit = isPointInView(x, y, (android.view.ViewGroup) childView);
				}
				// Goes deeper only while there is no hit; the first hit ends the search.
				if (((android.view.ViewGroup) childView).getChildCount() > 0
						&& !hit) {
					hit = isTouchInScrollable(
							((android.view.ViewGroup) childView), x, y);
				}
			}
			// Checked for every child, including view groups; a text field counts only while it is
			// focusable.
			if (container.getChildAt(i) instanceof LayoutManager.InlineEditText) {
				View _childTextField = container.getChildAt(i);
				Logger2
						.log("DHScrollView",
								"xyz isContainScrollViewOrDHTextField() _childTextField.isFocusable()= "
										+ _childTextField.isFocusable());
				if (_childTextField.isFocusable()) {
					hit = isPointInView(x, y, _childTextField);
				}
			}
			if (hit) {
				return hit;
			}
		}
		return hit;
	}

	/**
	 * Returns whether the screen point lies inside the bounds of the view.
	 * 
	 * @param x
	 *            screen x of the touch
	 * @param y
	 *            screen y of the touch
	 * @param targetView
	 *            the view to test, may be null
	 * @return true if the point is inside the view
	 */
	private boolean isPointInView(int x, int y, View targetView) {

		boolean matchingEvent = false;
		if (targetView == null) {
			return matchingEvent;
		}

		// Screen coordinates are used because the touch is tested with raw event coordinates.
		int[] location = new int[2];
		targetView.getLocationOnScreen(location);
		if (StringUtil.isPointInRect(x, y, location[0], location[1],
				targetView.getWidth(), targetView.getHeight())) {
			matchingEvent = true;
		} else {
			matchingEvent = false;
		}
		return matchingEvent;
	}

	/**
	 * Returns whether the screen point lies on a web view widget whose page
	 * applies vertical scrolling. Searches the children recursively.
	 * 
	 * @param rawViewGroup
	 *            the group whose children are searched
	 * @param x
	 *            screen x of the touch
	 * @param y
	 *            screen y of the touch
	 * @return true if such a widget is hit
	 */
	private boolean isTouchOnInteractive(ViewGroup rawViewGroup, int x, int y) {
		boolean hitTouchEvent = false;
		View childView;
		int childCount = rawViewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (rawViewGroup.getChildAt(i) instanceof ViewGroup) {
				childView = rawViewGroup.getChildAt(i);

				if (childView instanceof WebViewWidget) {
					if (childView != null) {
						int[] location = new int[2];
						childView.getLocationOnScreen(location);
						if (StringUtil.isPointInRect(x, y, location[0],
								location[1], childView.getWidth(),
								childView.getHeight())) {
							// The web view's element is cast to PageView; only pages that apply
							// vertical scrolling block interception.
							PageView baseContainer = ((PageView) ((WebViewWidget) childView).getElement());
							if (baseContainer.applyVertical()) {
								hitTouchEvent = true;
							}
						}
					}
				}
				// Once the result is true it stays true: recursion runs only while it is false,
				// and the web view check only ever sets it to true.
				if (((ViewGroup) childView).getChildCount() > 0
						&& !hitTouchEvent) {
					hitTouchEvent = isTouchOnInteractive(
							(ViewGroup) childView, x, y);
				}
			}
		}
		return hitTouchEvent;
	}

	public void resetHeadPosition() {
		if (headView != null) {
			// A 0 to 0 animation sets the padding to 0 on its first frame, fully showing the head.
			headView.animateTo(0, 0);
			// Priority 0 makes the next onLayout scroll to the top, and the posted callback also
			// scrolls there in case layout has already happened.
			base.setPriority(0);
			PlatformUtil2.postCallback(new Converter() {
				@Override
				public Object convert(Object param) {
					scrollTo(0, 0);
					return null;
				}
			}, null);
			if (base instanceof PagedScrollContainer) {
				((PagedScrollContainer) base).startTopRefresh();
			}
		}
	}

	/**
	 * True only when a top indicator exists and it is either refresh-disabled or already in
	 * state 4.
	 */
	public boolean isHeadRefreshable() {
		return headRefresh == null ? false
				: headRefresh != null
						&& (headRefresh.isRefreshDisabled() || headRefresh
								.getState() == 4);
	}

	/**
	 * Only clears the indicator's disabled flag; positions and states are left alone.
	 */
	public void cancelHeadRefresh() {
		if (headRefresh != null) {
			headRefresh.setRefreshDisabled(false);
		}
	}

	public void resetBottomPosition() {
		if (bottomView != null) {
			bottomView.animateTo(0, 0);
			// The content layer height is read here and again when the posted callback runs, so
			// both aim at the bottom as measured at those two times.
			base.setPriority(contentLayer.getHeight());
			PlatformUtil2.postCallback(new Converter() {
				@Override
				public Object convert(Object param) {
					scrollTo(0, contentLayer.getHeight());
					return null;
				}
			}, null);
			if (base instanceof PagedScrollContainer) {
				((PagedScrollContainer) base).startBottomRefresh();
			}
		}
	}

	public boolean isBottomRefreshable() {
		return bottomRefresh == null ? false
				: bottomRefresh != null
						&& (bottomRefresh.isRefreshDisabled() || bottomRefresh
								.getState() == 4);
	}

	public void cancelBottomRefresh() {
		if (bottomRefresh != null) {
			bottomRefresh.setRefreshDisabled(false);
		}
	}

}
