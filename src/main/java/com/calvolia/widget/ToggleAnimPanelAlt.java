/*
 * Shows a pull-up loading footer with the same structure as the refresh header: an animated icon
 * part, a caption part and a numbered state. switchState maps states 1, 2 and 4 to an icon run, a
 * load caption from LanguageManager and an optional content part; state 3 only changes the
 * caption, and state 4 accepts only 5. Unlike the header, state 1 plays the reverse run and state
 * 2 the forward one. When the reverse run ends, the animator thread calls switchState(stateFirst).
 * Inside a PagedScrollContainer, layoutParts keeps the panel at the container's scroll offset.
 */
package com.calvolia.widget;

import com.calvolia.device.LanguageManager;
import com.calvolia.engine.Task;

public class ToggleAnimPanelAlt extends Paragraph {
	// children
	Paragraph aniPart;
	Paragraph contentPart;
	private ToggleAnimatorAlt animator;

	private Paragraph leftPart;
	private Paragraph rightPart;
	private Paragraph centerPart;

	// styles for each part
	Frame contentStyle = new Frame();

	public boolean visible = true;
	public boolean enabledFirst = true;
	public boolean enabledSecond = true;

	// state management
	private int state3 = -1;
	private boolean disabled3 = false;

	// state constants
	public final int stateFirst = 1;
	public final int stateSecond = 2;
	public final int stateThird = 3;

	public ToggleAnimPanelAlt(int w1, int h1) {
		super(w1, h1);

		initPanel();
	}

	// initialization
	private void initPanel() {
		setAlignment(2);
		toggleHorizontalAlign((byte) 1);
		// animation part
		initParts();
		// content part
		initContentPart();
		// Registered as listeners now; they become children only when layoutParts runs.
		this.listeners.addElement(aniPart);
		this.listeners.addElement(contentPart);
	}

	private void initContentPart() {
		contentPart = new Paragraph(0, 0);
		contentPart.setAlignment(2);
		contentPart.toggleHorizontalAlign((byte) 1);
		contentPart.id = "content";
		// set style
		contentStyle = new Frame();
		contentStyle.tag = LanguageManager.pullUpLabel;
		contentPart.listeners.addElement(contentStyle);
	}

	private void initParts() {
		animator = new ToggleAnimatorAlt();
		aniPart = new Paragraph(0, 0);
		aniPart.setAlignment(2);
		aniPart.toggleHorizontalAlign((byte) 1);
		aniPart.setMarginAll(10);
		aniPart.heightIsPercent = true;
		// Initial size is one square frame of the icon strip, replaced in layoutParts by the
		// current frame source's height.
		aniPart.heightValue = Resources.getRenewImage().getHeight();
		aniPart.widthIsPercent = true;
		aniPart.widthValue = Resources.getRenewImage().getHeight();
		aniPart.id = "ani";
		aniPart.listeners.addElement(animator);
	}

	public ToggleAnimatorAlt getAnimator() {
		return animator;
	}

	public Paragraph getLeftPart() {
		return leftPart;
	}

	/**
	 * Adds the part to listeners at most once. switchState later shows it as content for state 1;
	 * the right part is shown for state 2 and the center part for state 4.
	 */
	public void setLeftPart(Paragraph paragraph) {
		this.leftPart = paragraph;
		if (this.leftPart != null && this.listeners != null
				&& !this.listeners.contains(this.leftPart)) {
			this.listeners.addElement(this.leftPart);
		}
	}

	public Paragraph getRightPart() {
		return rightPart;
	}

	public void setRightPart(Paragraph paragraph) {
		this.rightPart = paragraph;
		if (this.rightPart != null && this.listeners != null
				&& !this.listeners.contains(this.rightPart)) {
			this.listeners.addElement(this.rightPart);
		}
	}

	public Paragraph getCenterPart() {
		return centerPart;
	}

	public void setCenterPart(Paragraph paragraph) {
		this.centerPart = paragraph;
		if (this.centerPart != null && this.listeners != null
				&& !this.listeners.contains(this.centerPart)) {
			this.listeners.addElement(this.centerPart);
		}
	}

	public int getState() {
		return state3;
	}

	public void setState(int state) {
		this.state3 = state;
	}

	/**
	 * Requests other than 5 are dropped while loading (state 4), and a repeat of the current state
	 * is dropped too. The animator is stopped before the new state is stored, and startCell is
	 * assigned before setAnimState reads its size.
	 */
	public void switchState(int state) {
		if (this.getState() == 4 && state != 5)
			return;
		if (state == this.getState()) {
			return;
		}
		animator.stopAtEnd();
		setState(state);
		switch (state) {
		case 1:
			// Reverse run from the strip's last frame back to 0; when it ends the thread calls
			// switchState(stateFirst).
			animator.startCell = animator.startFrame;
			animator.setAnimState(1);
			animator.startForward();
			contentStyle.tag = LanguageManager.pullUpLabel;
			setContent(this.getLeftPart());
			break;
		case 3:
			contentStyle.tag = LanguageManager.releaseLoadLabel;
			break;
		case 2:
			// Forward run from the first frame to the last, where the thread stops on it.
			animator.startCell = animator.startFrame;
			animator.setAnimState(3);
			animator.startForward();
			contentStyle.tag = LanguageManager.releaseLoadLabel;
			setContent(this.getRightPart());
			break;
		case 4:
			// Loops over the end-frame strip at the slower delay until another state stops it.
			animator.startCell = animator.endFrame;
			animator.setAnimState(2);
			animator.startForward();
			contentStyle.tag = LanguageManager.loadingLabel;
			setContent(this.getCenterPart());
			break;
		default:
			break;
		}
		// Relayout after each accepted change, since the content part or frame size may have
		// changed.
		this.layoutParts();
		InputEventManager.requestUpdate();
	}

	/**
	 * A null part is ignored, so contentPart always refers to a part.
	 */
	private void setContent(Paragraph newContent) {
		if (newContent != null) {
			listeners.removeElement(contentPart);
			contentPart = newContent;
			listeners.addElement(contentPart);
		}
	}

	/**
	 * Without a parent nothing is laid out, because the available sizes come from it. Clearing the
	 * children first means the focus chain is rebuilt from just the two parts.
	 */
	public void layoutParts() {
		if (parent2 == null)
			return;
		int bw = parent2.getInnerWidth();
		int ph = parent2.getOuterHeight();

		clearChildren();
		// set width and height for this
		if (widthIsPercent) {
			if (widthPercentValue == -1)
				this.setHeight(widthValue);
			else
				this.setHeight((int) (ComponentBuilder.getContentWidth((StyledElement) this) * widthPercentValue / 100f));
		} else {
			// fill parent height by default
			this.setOuterHeight(bw);
		}

		// No null check on the parts is needed: initPanel creates both, and setContent never
		// stores null.
		if (animator.startCell != null) {
			aniPart.heightValue = animator.startCell.getHeight();
			aniPart.widthValue = animator.startCell.getHeight();
		}
		// set child size
		aniPart.layout(aniPart.getInnerWidth());
		if (!contentPart.widthIsPercent) {
			contentPart.layout(bw - aniPart.getOuterHeight());
		}
		int h1 = aniPart.getOuterHeight();
		int h2 = contentPart.getOuterHeight();
		int w1 = aniPart.getOuterWidth();
		int w2 = contentPart.getOuterWidth();

		// Centers the combined extent of icon and caption. For example, inner size 280, icon 40
		// and caption 100 give offsets 70 and 110.
		aniPart.setInnerLeft((getInnerWidth() - h1 - h2) / 2);
		contentPart.setInnerLeft(h1 + aniPart.getInnerLeft());
		if (heightIsPercent) {
			if (heightPercentValue == -1)
				setWidth(heightValue);
			else
				setWidth((int) Math.ceil(ComponentBuilder.getAvailableWidth(this)
						* heightPercentValue / 100f));
			aniPart.setInnerTop((this.getWidth() - w1) / 2);
			contentPart.setInnerTop((this.getWidth() - w2) / 2);
		} else if (w1 > w2) {
			aniPart.setInnerTop(0);
			contentPart.setInnerTop((w1 - w2) / 2);
			setInnerHeight(w1);
		} else {
			aniPart.setInnerTop((w2 - w1) / 2);
			contentPart.setInnerTop(0);
			setInnerHeight(w2);
		}
		// set parent
		this.setLeft((ph - this.getOuterHeight()) / 2);
		// Inside a PagedScrollContainer the panel is pinned to the current scroll offset; otherwise its top is
		// left unchanged.
		if (parent2 instanceof PagedScrollContainer) {
			this.setTop(((PagedScrollContainer) parent2).offsetY);
		}
		this.addChild(aniPart);
		this.addChild(contentPart);
	}

	@Override
	public void layout(int widthOnRow) {
		layoutParts();
	}

	// children points to this component, navigate through children
	public void addChild(Paragraph node) {
		if (node == null) {
			return;
		}

		node.setParent(this);
		if (firstChild == null) {
			firstChild = node;
			lastChild = firstChild;
		} else {
			lastChild.focusNext = node;
			node.focusPrev = lastChild;
			lastChild = node;
		}
	}

	// disable logic
	public boolean isRefreshDisabled() {
		return disabled3;
	}

	public void setRefreshDisabled(boolean disabled) {
		this.disabled3 = disabled;
	}

	// inner animator class
	class ToggleAnimatorAlt extends BaseWidget implements Task {
		private CachedImage startCell;
		private int upperBound;
		private int lowerBound;
		private int step;
		public int animState = -1;
		private CachedImage startFrame = Resources.getRenewImage();
		private CachedImage endFrame = Resources.getProgressSnowImage1();
		boolean running = false;
		private volatile Thread worker;

		public final int fastDelay = 40;
		public final int slowDelay = 100;

		public ToggleAnimatorAlt() {
		}

		public void setStartFrame(CachedImage startFrame1) {
			this.startFrame = startFrame1;
		}

		public void setEndFrame(CachedImage endFrame1) {
			this.endFrame = endFrame1;
		}

		/**
		 * Sizes the widget to one frame and sets step to one frame width. For example, a strip 160
		 * wide and 32 high gives offsets 0, 32, 64, 96 and 128. Mode 1 counts down from the last
		 * offset to 0; modes 3 and 2 count up from 0.
		 */
		private void setAnimState(int anim) {
			animState = anim;
			setInnerWidth(startCell.getHeight());
			setInnerHeight(startCell.getHeight());
			if (animState == 1) {
				lowerBound = this.startCell.getWidth()
						- this.startCell.getHeight();
				upperBound = 0;
				step = startCell.getHeight();
				position = lowerBound;
			} else if (animState == 3) {
				lowerBound = 0;
				upperBound = this.startCell.getWidth()
						- this.startCell.getHeight();
				step = startCell.getHeight();
				position = lowerBound;
			} else if (animState == 2) {
				lowerBound = 0;
				upperBound = this.startCell.getWidth()
						- this.startCell.getHeight();
				step = startCell.getHeight();
				position = lowerBound;
			}
		}

		private int position;

		@Override
		public void onDraw(Object g) {
			super.onDraw(g);
			CachedImage.drawImage(getScreenX(),
					getScreenY(), getInnerWidth(), getInnerHeight(), position, 0,
					this.startCell, g);
		}

		@Override
		public void updateHeight(int timeElapsed) {// no steps provided
		}

		/**
		 * Any signal stops the panel's animator.
		 */
		@Override
		public void onSignal(byte signalType) {
			super.onSignal(signalType);
			// stop animation
			animator.stopAtEnd();
		}

		@Override
		public void onStart() {
			// Resumes the looping load animation if it is not running.
			super.onStart();
			if (animState == 2 && !isRunning()) {
				animator.startForward();
			}
		}

		/**
		 * An already running thread keeps going from the reset position; a new thread starts only
		 * when none runs.
		 */
		public void startForward() {
			this.position = lowerBound;
			if (!isRunning()) {
				setRunning(true);
				startThread();
			}
		}

		/**
		 * Shows the final frame and clears running, which ends the loop at its next check.
		 */
		public void stopAtEnd() {
			this.position = upperBound;
			setRunning(false);
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			stopAtEnd();
		}

		public boolean isRunning() {
			return running;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		/**
		 * A thread keeps looping only while running is set and worker still refers to it. Starting
		 * a new thread after stopAtEnd therefore retires the previous one.
		 */
		synchronized public void startThread() {
			try {
				worker = new Thread() {
					public void run() {
						while (isRunning() && worker == this) {
							if (animState == 3 || animState == 1) {
								if (lowerBound < upperBound) {
									if (position < upperBound) {
										position += step;
									} else {
										stopAtEnd();
									}
								} else {
									// Counting down: on reaching upperBound the run stops and the
									// panel is sent to state 1.
									if (position > upperBound) {
										position -= step;
									} else {// all done
										stopAtEnd();
										switchState(stateFirst);
									}
								}
								try {
									Thread.sleep(fastDelay);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else if (animState == 2) {
								// Looping mode returns to the first frame after the last one.
								if (position < upperBound) {
									position += step;									
								} else {
									position = lowerBound;
								}		
								try {
									Thread.sleep(slowDelay);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							if (ToggleAnimPanelAlt.this != null) {
								// Posts an event for the panel after every step so the new frame
								// is drawn.
								InputEventManager.postEvent(ToggleAnimPanelAlt.this);
							}
						}
					}
				};
				worker.start();
			} catch (Exception e) {
				this.stopAtEnd();// 防止发生异常之后，动画线程无法终止
				e.printStackTrace();
			}
		}

	}
}
