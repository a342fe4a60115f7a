/*
 * Scrolls a Paragraph's text by moving offsetX or offsetY on a background thread while the
 * scrolling flag is set. startScrolling, called on enter and start, launches the thread only when
 * not already scrolling; onSignal and dispose clear the flag so the loop exits. Each tick, skipped
 * while layout is dirty, moves the offset by scrollStep in the current direction, wraps it, and
 * posts this widget to InputEventManager. layout refreshes contentWidth and contentHeight, and
 * onDraw in looping mode draws twice, one content length plus gap apart.
 */
package com.calvolia.widget;

/**
 * This component implements a text scroller.
 */
public class MarqueeWidget extends Paragraph {
	/**
	 * Used for looping animations.
	 */
	public boolean looping;
	
	private boolean scrolling;
	/**
	 * Pixels moved per 100 ms tick; direction must equal "left", "right", "up" or "down" exactly,
	 * and any other value leaves the offsets unchanged.
	 */
	private int scrollStep = 6;
	private String direction = "left";
	/**
	 * Space between the text and its repeated copy in looping mode, used both for the wrap point
	 * and for the second draw.
	 */
	public int gap = 20;
	public int contentWidth = 0;
	public int contentHeight = 0;

	public MarqueeWidget(int screenX, int screenY) {
		super(screenX, screenY);
		setLooping(false);
	}

	/**
	 * Width is the measured text width when it scrolls horizontally, else the view width; both are
	 * refreshed after each layout.
	 */
	public void updateContentSize() {
		if (horizontalScrollEnabled) {
			contentWidth = getFixedHeight();
		} else {
			contentWidth = getViewWidth();
		}
		contentHeight = getViewHeight();
	}

	public boolean isLooping() {
		return looping;
	}

	public void setLooping(boolean flag) {
		this.looping = flag;
	}

	public void setScrollStep(int step) {
		this.scrollStep = step;
	}
	
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
	
	public boolean handleEnter(boolean r, Page p) {
		startScrolling();
		return super.handleEnter(r, p);
	}
	
	public void onStart() {
		startScrolling();
		super.onStart();
	}
	
	public void onSignal(byte t) {
		stopScrolling();
		super.onSignal(t);
	}

    private void stopScrolling() {
        setScrolling(false);
	}
	
	public boolean isScrolling() {
		return scrolling;
	}

	public void setScrolling(boolean f) {
		this.scrolling = f;
	}
	
	public void startScrolling(){
		if (!isScrolling()) {
			setScrolling(true);
			startScrollThread();
		}
	}

	public synchronized void startScrollThread(){
		new Thread() {
			@Override
			public void run() {
				// The flag is rechecked each pass, so stopScrolling ends the thread within one
				// more 100 ms sleep.
				while (isScrolling()) {
					try {
						if(!MarqueeWidget.this.isLayoutDirty()){
							if ("left".equals(MarqueeWidget.this.getDirection())) {
								offsetX += scrollStep;
								if (MarqueeWidget.this.isLooping()) {
									// With contentWidth 200 and gap 20, offsetX resets to 0 once
									// it passes 220, one period of text plus gap.
									if (offsetX > contentWidth + gap) {
										offsetX = 0;
									}
								} else {
									// Without looping, once offsetX passes contentWidth it
									// restarts at minus the view width.
									if (offsetX > contentWidth) {
										offsetX = -getViewWidth();
									}
								}
							} else if ("right".equals(MarqueeWidget.this.getDirection())) {
								offsetX -= scrollStep;
								if (MarqueeWidget.this.isLooping()) {
									if (offsetX < -(contentWidth + gap)) {
										offsetX = 0;
									}
								} else {
									if (offsetX < -getViewWidth()) {
										offsetX = contentWidth;
									}
								}
							} else if ("up".equals(MarqueeWidget.this.getDirection())) {
								// Vertical directions always wrap at contentHeight plus gap,
								// whether or not looping is set.
								offsetY += scrollStep;
								if (offsetY > contentHeight + gap) {
									offsetY = 0;
								}
							} else if ("down".equals(MarqueeWidget.this.getDirection())) {
								offsetY -= scrollStep;
								if (offsetY < -(contentHeight + gap)) {
									offsetY = 0;
								}
							}
							if(MarqueeWidget.this!=null)
								InputEventManager.postEvent(MarqueeWidget.this);
						}
						// The sleep runs even while layout is dirty, so the thread polls every 100
						// ms instead of spinning.
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	@Override
	public void layout(int currentPage) {
		super.layout(currentPage);
		// Content size is read after the superclass layout, as it uses the laid-out view size.
		updateContentSize();
	}
	
	@Override
	public void onDraw(Object g) {
		if (isLooping()) {
			if ("left".equals(getDirection())) {
				// Shifting, drawing and restoring leaves the offset unchanged after the call; for
				// "left" with offsetX 50, width 200 and gap 20, copies draw at offsets -170 and
				// 50.
				offsetX -= contentWidth + gap;
				super.onDraw(g);
				offsetX += contentWidth + gap;
				super.onDraw(g);
			} else if ("right".equals(getDirection())) {
				offsetX += contentWidth + gap;
				super.onDraw(g);
				offsetX -= contentWidth + gap;
				super.onDraw(g);
			} else if ("up".equals(getDirection())) {
				offsetY -= contentHeight + gap;
				super.onDraw(g);
				offsetY += contentHeight + gap;
				super.onDraw(g);
			} else if ("down".equals(getDirection())) {
				offsetY += contentHeight + gap;
				super.onDraw(g);
				offsetY -= contentHeight + gap;
				super.onDraw(g);
			}
		} else {
			super.onDraw(g);
		}
	}
	
	@Override
	public void onTouchDown(int screenX, int screenY) {
		super.onTouchDown(screenX, screenY);
	}
	

	@Override
	public void updateScroll() {

	}

	// Reports no scrolling on either axis.
	public boolean[] canScroll(int scrollUnit, int displacementY) {
		return new boolean[2];
	}

	protected boolean[] checkScrollBounds(int displacementX, int screenX) {
		return new boolean[2];
	}
	
	@Override
	public void dispose() {
		super.dispose();
		stopScrolling();
	}
}
