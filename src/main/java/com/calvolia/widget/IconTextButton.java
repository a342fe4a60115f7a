/*
 * A framed box widget that paints a nine-patch or plain background, an optional dialog head and
 * foot, and, when selected, an arrow image on one of its four sides. hitTestChild turns a touch
 * into the arrow's drawing point and its fractional position, and onDraw draws the arrow there.
 * With paddingEnabled, onDraw shifts the box by the arrow size while drawing and pins the arrow to
 * the box edge instead. While autoCenter is true, setWidth keeps the box centered on the screen
 * height. onTouchMove moves focus inside a focused GridPanel child to the focusable item under the
 * touch.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;

public class IconTextButton extends Container2 implements ClickListener {

	/** icon位置：0右，1左，2上，3下 */
	public int iconPosition;

	/** icon绘制位置 */
	public int iconX;

	/** icon绘制位置 */
	public int iconY;

	/** x Fraction of position of icon in button */
	public float iconFractionX;

	/** y Fraction of position of icon in button  */
	public float iconFractionY;
	
	/**
	 * Label already trimmed to one line; the constructor puts "UNTITLED" here when given null.
	 */
	String text4 = null;

	/** 按钮文字对齐方式 */
	public int textAlign = 0;

	private boolean autoCenter;

	/** button状态（2表示禁用） */
	public int state;

	/** 是否选中 */
	public boolean selected2;

	/** 绘制时是否临时移动位置 */
	public boolean paddingEnabled;

	/** Position in the focus (tab) order; -1 for none. */
	int tabIndex;

	/** Rows the text may take; a popup menu that does not scroll gets 2. */
	public int lineCount = 1;

	/** The kind of box the button frames: 1 a message, 2 a toast. */
	public int iconMode = 0;

	/** Whether the popup's native view lets its content scroll. */
	public boolean scrollEnabled = false;

	public IconTextButton(String text, int left, int top, int w, int height) {
		super(w, height, false);

		autoCenter = true;
		state = 0;
		paddingEnabled = false;

		super.setLeft(left);
		super.setTop(top);

		this.text4 = text;
		// The label is trimmed to the first line that fits in w - 2 pixels before it is stored.
		if (this.text4 == null) {
			this.text4 = "UNTITLED";
		}
		tabIndex = -1;

		this.text4 = TextWrapper.create().fitFirstLine(this.text4, w - 2, font, false, renderContext);
		alignment = 3;
	}

	@Override
	public void setWidth(int w) {

		// Setting the vertical extent recenters the box while autoCenter is on: for an 800 tall
		// screen and w 300 the top becomes 250.
		width = w;

		if (autoCenter) {

			super
					.setTop((Config.screenHeight - w) / 2);
		}
	}

	public void readByte(String text) {
		this.text4 = text;
		// Replaces the label and trims it to one line fitting getHeight() - 2 pixels.
		this.text4 = TextWrapper.create().fitFirstLine(this.text4, getHeight() - 2, font, false, renderContext);
	}

	@Override
	public void onDraw(Object g) {
		// Screen position captured before any shift; the end of onDraw restores it when
		// paddingEnabled is set.
		int leftOffset = getScreenX();
		int topOffset = getScreenY();

		if (paddingEnabled) {
			// A selected, enabled left arrow shifts the box right by the left arrow image's width
			// minus 2, and a top arrow shifts it down by the bottom arrow image's height. A right
			// or bottom arrow, and any other case, resets the offset to 0,0.
			if (selected2 && (iconPosition == 1 || iconPosition == 0) && state != 2) {

				int w = GraphicsUtil.getDrawableWidth(Resources.getMenuBgBug3Image().getImage());

				if (iconPosition == 1) {

					setLeft(w - 2);
					setTop(0);
				}

				else {

					setLeft(0);
					setTop(0);
				}
			} else if (selected2 && (iconPosition == 2 || iconPosition == 3) && state != 2) {

				int h = GraphicsUtil.getDrawableHeight(Resources.getMenuBgBug2Image().getImage());

				if (iconPosition == 2) {

					setLeft(0);
					setTop(h);
				}

				else {

					setLeft(0);
					setTop(0);
				}
			} else {
				setLeft(0);
				setTop(0);
			}
		}

		// 禁用状态下不绘制背景
		if (state != 2) {
			boolean plainBackground;
			boolean skipSebgBg = false;
			Object[] sbg = null;
			// The cast assumes the parent is a DialogPanel; it is only dereferenced when non-null.
			DialogPanel sbw = (DialogPanel)getParent2();
			// A parent DialogPanel of type 3 uses the menu frames and skips the dialog head and
			// foot; otherwise the shared body images are used when set, with the message box
			// frames as the fallback.
			if(sbw != null && sbw.dialogType == 3) {
				sbg = Resources.getMenuFrames();
				skipSebgBg = true;
			} else if (DialogPanel.bodyBgSet) {
				sbg = DialogPanel.getBodyImages();
			}
			
			if (sbg == null){
				sbg = Resources.getMsgBoxFrames();
			}
				
			// A filled and outlined plain rectangle replaces the nine-patch when the state is
			// neither 0 nor 1, when no frames are available, or when the first child is a
			// FormItem.
			if (state != 0 && state != 1
					|| sbg == null || sbg.length == 0 || firstChild instanceof FormItem) {

				GraphicsUtil.setPaintColor(g, ColorTheme.commonBgColor, renderContext);
				GraphicsUtil.fillRect(g, getLeft(), getTop(), height, width, renderContext);

				GraphicsUtil.setPaintColor(g, ColorTheme.gray, renderContext);
				GraphicsUtil.drawRectOutline(g, getLeft(), getTop(), height, width, renderContext);
				plainBackground = true;
	
			}else {
				ImageUtil.drawNinePatch(g, sbg, getLeft(), getTop(), height, width);
				plainBackground = false;
			}
			
			// 绘制DiaLog背景
			if(!skipSebgBg && !plainBackground && sbw != null){
				// 绘制头背景
				if (sbw.displayWide && DialogPanel.bgSet) {
					MessageBox ms = sbw.getPage();
					if (!(ms != null && ms.getState() == 9)) {
						Object[] bgImage = DialogPanel.getHeadImages();
						if(bgImage != null && bgImage.length != 0){
							ImageUtil.drawNinePatch(g, bgImage, getLeft(), getTop(), height,
									DialogPanel.headHeight);
						}
					}
				}
				// 绘制底背景
				if (DialogPanel.footBgSet) {
					MessageBox ms = sbw.getPage();
					if (!(ms != null && ms.getState() == 9)) {
						Object[] bgImage = DialogPanel.getFootImages();
						if(bgImage != null && bgImage.length != 0){
							int left = getLeft();
							int top = getTop();
							// The foot strip starts buttonsTop below the box top and is the
							// dialog's footerHeight tall.
							ImageUtil.drawNinePatch(g, bgImage, left, top
									+ sbw.buttonsTop, height, sbw.footerHeight);
						}
					}
				}
			}
		}

		if (selected2 && state != 2) {

			Object img = null;

			if (iconPosition == 1) {

				img = Resources.getMenuBgBug3Image().getImage();
			}

			else if (iconPosition == 0) {
				img = Resources.getMenuBgBug4Image().getImage();
			}

			else if (iconPosition == 2) {
				img = Resources.getMenuBgBugImage().getImage();
			}

			else if (iconPosition == 3) {
				img = Resources.getMenuBgBug2Image().getImage();
			}

			// With paddingEnabled the arrow is pinned to an edge: left at x 0, right at
			// getOuterHeight(), top at y 0, bottom at getOuterWidth() - 2. Otherwise it goes to
			// the point stored by hitTestChild.
			if (paddingEnabled) {
				if (iconPosition == 1) {
					GraphicsUtil.drawImage(g, img, 0, iconY, 0);
				}

				else if (iconPosition == 0) {
					GraphicsUtil.drawImage(g, img, getOuterHeight(), iconY, 0);
				}

				else if (iconPosition == 2) {
					GraphicsUtil.drawImage(g, img, iconX, 0, 0);
				}

				else if (iconPosition == 3) {
					GraphicsUtil.drawImage(g, img, iconX, getOuterWidth() - 2, 0);
				}
			} else {
				GraphicsUtil.drawImage(g, img, iconX, iconY, 0);
			}
		}

		super.onDraw(g);

		if (paddingEnabled) {
			setLeft(leftOffset);
			setTop(topOffset);
		}

	}

	@Override
	public void componentClick(BaseWidget component, int x, int y, int n) {
	}

	public void reset() {
		clearChildren();
	}

	@Override
	public int getViewportStart() {
		return getTop();
	}

	@Override
	public int getViewportLength() {
		return width;
	}

	public void setAutoCenter(boolean ac) {
		autoCenter = ac;
	}

	@Override
	public boolean[] onTouchMove(int x, int y) {

		super.onTouchMove(x, y);

		// 标记触点下可获取焦点的子项
		if (focusedChild instanceof GridPanel) {
			GridPanel gp = (GridPanel) focusedChild;

			BaseWidget comp = gp.firstChild;

			while (comp != null) {

				if (ComponentBuilder.isWithinBounds(x, y, comp) && comp.isFocusable()) {
					comp.setLayoutDirty(true);
					gp.focusedChild = comp;
				}

				else {

					comp.setLayoutDirty(false);
				}

				comp = comp.focusNext;
			}
		}
		// Both flags in the returned array are false.
		return new boolean[2];
	}

	/**
	 * 设置选中状态
	 * 
	 * @param selected : true/false
	 */
	public void setSelected(boolean selected) {
		this.selected2 = selected;
	}

	public void setIconPosition(int iconPosition) {
		this.iconPosition = iconPosition;
	}

	public void hitTestChild(int x, int y) {
		int xDev;
		int yDev;

		int h = getHeight();
		int w = getWidth();
		int top = getInnerTop();
		int left = getInnerLeft();

		if (iconPosition == 1) {

			CachedImage img = Resources.getMenuBgBug3Image();
			// Centers the arrow image on the touch point by subtracting half its size, e.g. a
			// 20x10 image touched at (100, 50) is drawn at (90, 45).
			xDev = -(img.getWidth() >> 1);
			yDev = -(img.getHeight() >> 1);

			iconFractionX = 0;
			// A left arrow fixes the X fraction at 0 and a right arrow at 1. The fraction along
			// the side is a float division, so a zero size yields Infinity or NaN rather than an
			// exception.
			iconFractionY = ((float) (y - top)) / w;
		}

		else if (iconPosition == 0) {
			CachedImage img = Resources.getMenuBgBug4Image();
			xDev = -(img.getWidth() >> 1);
			yDev = -(img.getHeight() >> 1);

			iconFractionX = 1;
			iconFractionY = ((float) (y - top)) / w;
		}

		else if (iconPosition == 2) {
			CachedImage img = Resources.getMenuBgBugImage();
			xDev = -(img.getWidth() >> 1);
			yDev = -(img.getHeight() >> 1);

			iconFractionX = ((float) (x - left)) / h;
			iconFractionY = 0;
		}

		else if (iconPosition == 3) {
			CachedImage img = Resources.getMenuBgBug2Image();
			xDev = -(img.getWidth() >> 1);
			yDev = -(img.getHeight() >> 1);

			iconFractionX = ((float) (x - left)) / h;
			iconFractionY = 1;

		}

		else {
			// Any other position draws at the touch point itself and leaves both fractions as they
			// were.
			xDev = 0;
			yDev = 0;
		}

		iconX = x + xDev;
		iconY = y + yDev;

	}
}
