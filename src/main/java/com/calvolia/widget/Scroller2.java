/*
 * Keeps and draws a scrollbar thumb, holding lengths in thousandths of a pixel (px × 1000) so the
 * proportional math keeps sub-pixel precision. configure sizes the bar along its orientation and
 * derives the thumb size and step values from the viewport and content lengths. setPosition and
 * computeOffset then map a content offset onto a clamped thumb position, which getPosition reads
 * back. onDraw paints the thumb at full colour in state 0 or at a frame-dependent alpha in state
 * 1. changeState(1) starts a background thread that advances the shared frame counter every 125
 * ms, asks for a UI flush, and at frame 4 resets the frame and switches to state 2.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;

public class Scroller2 extends BaseWidget{
	/**
	 * Smallest thumb length in pixels, and the pixel size of one scroll step in configure.
	 */
	private static final int minStep = Config.SCROLL_STEP;
	/**
	 * Orientation value that lays the bar out along its height; every other value uses the width.
	 */
	public static int horizontalMode = 2;
	private long stepIntervalMs;
	private int stepCount;
	private int visibleSteps;
	ScrollListener owner = null;
	long durationMs;
	public long totalMs;
	public long positionMs;
	public int thumbSize;
	/** The thumb size before a bounce shrinks it, and the track left for the thumb (x1000). */
	public int baseThumbSize;
	public int thumbTravel;
	public boolean autoScroll = false;
	public int extent;
	public boolean reverse = false;
	public int scale = 1;
	private int state2 = 0;
	public static int defaultOrientation = 0;
	public int padding = Config.SCROLLBAR_SIZE;
	public int maxLength = ColorTheme.scrollColor1;
	public int trackLength = ColorTheme.scrollColor2;
	private boolean active = false;
	private int sizeClass = 1;
	int touchOffset = 0;
	int startOffset = ColorTheme.scrollColor1;
	public int state = -1;
	public int frame = -1;
	/**
	 * The running fade thread; a fade thread keeps looping only while it is still the one stored
	 * here.
	 */
	private volatile Thread fader;
	/**
	 * Set through setDelay; a value of 2000 makes the fade hold for an extra 1.5 s at frame 1.
	 */
	private int delayMs = 500;
	private int orientation = 0;

	/**
	 * configure runs while padding is 0, and the scrollbar-size padding is set only afterwards, so
	 * the thumb math done at construction ignores padding; state 2 draws nothing until
	 * changeState(0) or changeState(1).
	 */
	public Scroller2(int length, int contentLength, int orientation) {
		this.orientation = orientation;
		configure(length, contentLength);
		setFocusable(false);
		padding = Config.SCROLLBAR_SIZE;
		setState(2);
	}
	
	public Scroller2(int width, int height) {
		this(width, height, defaultOrientation);
	}

	public void setOwner(ScrollListener owner) {
		this.owner = owner;
	}

	/**
	 * Sizes the bar and derives the thumb. Example: length 100 and content 400 give durationMs
	 * 100000 and totalMs 400000, so thumbSize = 100000·100000/400000/1000 = 25 pixels, a quarter
	 * of the track for a quarter of the content shown.
	 */
	public void configure(int length, int contentLength) {
		// padding is zeroed here and savedPadding below captures that zero, so the restore at the
		// end also leaves padding at 0.
		this.padding = 0;
		this.touchOffset = contentLength;
		if (orientation == horizontalMode) {
			setWidth(padding);
			setHeight(length);
			durationMs = length * 1000;
		} else {
			setHeight(padding);
			setWidth(length);
			durationMs = length * 1000;
		}

		int savedPadding = padding;
		// sizeClass records whether the bar is under 20, under 44, or longer; computeOffset drops
		// padding for the two short classes.
		if (length < 20) {
			padding = 0;
			sizeClass = 2;
		} else if (length < 44) {
			sizeClass = 1;
			padding = 0;
		} else {
			sizeClass = 0;
		}

		long total = (long) (contentLength * 1000);

		try {
			this.totalMs = total;
			// Content that fits in the viewport returns early and leaves the thumb size and step
			// values as they were.
			if (this.totalMs / 1000L < this.durationMs / 1000L) {
				return;
			}

			this.thumbSize = (int) (this.durationMs * (this.durationMs - (long) (padding * 2 * 1000)) / this.totalMs)
					/ 1000;
			if (this.thumbSize < minStep) {
				this.thumbSize = minStep;
			}

			// Ceiling division: the scrollable overflow counted in whole minStep units, plus one
			// step for any remainder.
			int steps = (int) ((this.totalMs - this.durationMs) / (long) (minStep * 1000));
			if ((int) ((this.totalMs - this.durationMs) % (long) (minStep * 1000)) != 0) {
				this.stepCount = steps + 1;
			} else {
				this.stepCount = steps;
			}
			if (orientation == horizontalMode) {
				this.visibleSteps = this.getHeight() * 1000 / minStep / 2 / 1000;
			} else {
				this.visibleSteps = this.getWidth() * 1000 / minStep / 2 / 1000;
			}
			// When the content exactly equals the viewport, stepCount is 0 and this division
			// throws ArithmeticException, which the catch absorbs.
			this.stepIntervalMs = (this.durationMs - (long) (padding * 2 * 1000) - (long) (this.thumbSize * 1000))
					/ (long) this.stepCount;
		} catch (Exception e) {
			padding = savedPadding;
		}

		padding = savedPadding;
	}
	
	@Override
	public void onDraw(Object canvas) {
		// The outer test admits any parent, but the painting below only happens when the parent is
		// a PagedScrollContainer, so the thumb shows only under such a parent with snap enabled.
		if (this.parent2 == null || !(this.parent2 instanceof PagedScrollContainer) || ((PagedScrollContainer) this.parent2).isSnapEnabled()) {
			int screenX;
			if (this.parent2 == null) {
				screenX = this.getLeft();
			} else {
				screenX = this.getLeft() + this.parent2.getScreenX();
			}

			int screenY;
			if (this.parent2 == null) {
				screenY = this.getTop();
			} else {
				screenY = this.getTop() + this.parent2.getScreenY();
			}

			// Raises the thumb to at least the bar thickness, and the raised value stays in
			// thumbSize.
			if (this.thumbSize < Config.SCROLLBAR_SIZE) {
				this.thumbSize = Config.SCROLLBAR_SIZE;
			}

			if (this.parent2 instanceof PagedScrollContainer) {
				int thumbTop = 0;
				if (this.orientation != horizontalMode) {
					thumbTop = this.getPosition() + screenY;
				}

				// State 0 paints solid and state 1 paints with a frame-based alpha; any other
				// state, including the initial 2, paints nothing.
				switch (this.state) {
				case 0:
					GraphicsUtil.setPaintColor(canvas, 6710886, this.renderContext);
					this.paintPart(canvas, screenX, screenY, thumbTop);
					break;
				case 1:
					// fade the thumb out step by step
					switch (this.frame) {
					// Frame 0 paints with whatever paint the render context already holds.
					case 1:
						GraphicsUtil.setPaintColor(canvas, 6710886, this.renderContext);
						break;
					case 2:
						GraphicsUtil.setPaintAlpha(this.renderContext, 144);
						break;
					case 3:
						GraphicsUtil.setPaintAlpha(this.renderContext, 80);
						break;
					case 4:
						GraphicsUtil.setPaintAlpha(this.renderContext, 32);
					}

					this.paintPart(canvas, screenX, screenY, thumbTop);
				default:
				}
			}
		}
	}

	/**
	 * Paints a rounded thumb whose long side is thumbSize and whose short side is the bar
	 * thickness; in horizontalMode it shifts along x by the position, otherwise it sits at the
	 * precomputed thumbTop.
	 */
	private void paintPart(Object canvas, int x, int y, int thumbTop) {
		if (this.orientation == horizontalMode) {
			GraphicsUtil.fillRoundRect(canvas, x + this.getPosition(), y, this.thumbSize, Config.SCROLLBAR_SIZE, Config.SCROLLBAR_SIZE, Config.SCROLLBAR_SIZE,
					this.renderContext);
		} else {
			GraphicsUtil.fillRoundRect(canvas, x, thumbTop, Config.SCROLLBAR_SIZE, this.thumbSize, Config.SCROLLBAR_SIZE, Config.SCROLLBAR_SIZE,
					this.renderContext);
		}

	}

	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isRunning() {
		return this.getState() == 1 && (this.frame >= 0 || this.frame <= 4);
	}

	/**
	 * 0 and 2 reset the frame to -1 before setting the state; 1 starts a fade only when frame is
	 * -1, so repeated calls during a fade do not start more threads.
	 */
	public void changeState(int newState) {
		switch (newState) {
		case 0:
			this.stop();
			this.setState(0);
			break;
		case 1:
			this.setState(1);
			if (this.frame == -1) {
				this.frame = 0;
				fader = new Thread() {
					@Override
					public void run() {
						try {
							// Both the state and the thread's identity are re-checked on every
							// pass, so a switch to state 0 or 2 ends the loop.
							while (Scroller2.this.isRunning() && fader == this) {
								++Scroller2.this.frame;
								if (Scroller2.this.frame == 1 && Scroller2.this.delayMs == 2000) {
									sleep(1500L);
								}

								// Reaching frame 4 resets the frame and moves to state 2, which
								// ends the loop on the next check.
								if (Scroller2.this.frame == 4) {
									Scroller2.this.stop();
									Scroller2.this.setState(2);
								}

								InputEventManager.flushUi();
								sleep(125L);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				};
				fader.start();
			}
			break;
		case 2:
			this.stop();
			this.setState(2);
		}

	}

	public void stop() {
		this.frame = -1;
	}

	/**
	 * A delay of 2000, or any delay while the thumb is in state 0, starts the fade.
	 */
	public void setDelay(int delay) {
		this.delayMs = delay;
		if (this.getState() == 0 || delay == 2000) {
			this.changeState(1);
		}
	}

	public int getPosition() {
		return (int) (this.positionMs / 1000L);
	}

	/**
	 * Maps a content offset to a thumb position. Example: width 100, thumb 25, padding 0 and
	 * totalMs 400000 turn position 150 into 150000·75000/300000 = 37500, so getPosition returns
	 * 37; the result is capped at the track end and floored at 0.
	 */
	public void setPosition(int position) {
		this.positionMs = (long) (position * 1000);
		if (this.orientation != horizontalMode) {
			this.positionMs = this.totalMs == (long) (this.getWidth() * 1000) ? 0L : this.positionMs * ((long) (this.getWidth() * 1000 - this.padding * 2 * 1000 - this.thumbSize * 1000))
					/ (this.totalMs - (long) (this.getWidth() * 1000));
			if (this.positionMs > (long) ((this.getWidth() - this.padding * 2 - this.thumbSize) * 1000)) {
				this.positionMs = (long) ((this.getWidth() - this.padding * 2 - this.thumbSize) * 1000);
			}
		} else {
			this.positionMs = this.totalMs == (long) (this.getHeight() * 1000) ? 0L : this.positionMs * ((long) (this.getHeight() * 1000 - this.padding * 2 * 1000 - this.thumbSize * 1000))
					/ (this.totalMs - (long) (this.getHeight() * 1000));
			if (this.positionMs > (long) ((this.getHeight() - this.padding * 2 - this.thumbSize) * 1000)) {
				this.positionMs = (long) ((this.getHeight() - this.padding * 2 - this.thumbSize) * 1000);
			}
		}

		if (this.positionMs < 0L) {
			this.positionMs = 0L;
		}

	}

	/**
	 * Same mapping as setPosition, but it takes the content length directly and drops padding for
	 * short bars, restoring the padding on exit.
	 */
	public void computeOffset(int offset, int contentLength) {
		int savedPadding = this.padding;
		if (this.sizeClass > 0) {
			this.padding = 0;
		}

		if (this.orientation == horizontalMode) {
			// The product is taken in long. Equal content and viewport length leaves the thumb at
			// 0.
			this.positionMs = contentLength == this.getHeight() ? 0L : (long) (this.getHeight() - this.padding * 2 - this.thumbSize) * offset * 1000L / (contentLength - this.getHeight());
			// Clamps when the thumb's end would pass the track end; for example, a thumb of 25 on
			// a height of 100 never starts beyond 75.
			if (this.positionMs / 1000L + (long) ((this.thumbSize)) > (long) ((this.getHeight() - this.padding * 2))) {
				this.positionMs = (long) ((this.getHeight() - this.thumbSize - this.padding * 2) * 1000);
			}
		} else {
			this.positionMs = contentLength == this.getWidth() ? 0L : (long) (this.getWidth() - this.padding * 2 - this.thumbSize) * offset * 1000L / (contentLength - this.getWidth());
			if (this.positionMs / 1000L + (long) this.thumbSize > (long) ((this.getWidth() - this.padding * 2))) {
				this.positionMs = (long) ((this.getWidth() - this.thumbSize - this.padding * 2) * 1000);
			}
		}

		this.padding = savedPadding;
	}

	@Override
	public void dispose() {
		this.owner = null;
	}


	@Override
	public void drawTo(Object canvas) {
		this.onDraw(canvas);
	}

}
