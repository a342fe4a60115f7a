/*
 * Base widget that every component extends: it keeps the box geometry, turns parent-relative
 * positions into screen and absolute coordinates by walking the parent2 chain, and paints border
 * and layered backgrounds for the normal, focus and down states. Style application runs
 * applyStyleSet, then loadImages (size and slice the images), then applyImageAlignments (rescale
 * them to the box). A touch-down with a drag listener or textD/textC set registers the widget as a
 * Task on the background TaskEngine. excute then fires the long press once 600 ms pass without a
 * release or a move past touchSlop. lastTouchTime, downX/downY and pendingEvent are shared between
 * the touch handlers and that task.
 */
package com.calvolia.widget;

import android.graphics.Canvas;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.AbsoluteLayoutProvider;
import com.calvolia.adapter.ui.androidLayout.DHHorizontalScrollView;
import com.calvolia.adapter.ui.androidLayout.RefreshScrollView;
import com.calvolia.adapter.ui.androidLayout.TreeScrollView;
import com.calvolia.callback.Converter;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;
import com.calvolia.settings.AppSettings;

/**
 * 基础Widget，所有组件的父类
 */
public abstract class BaseWidget extends StyledElement implements ComponentListener2, Task {
	/** Flag indicating whether the widget is visible */
	private boolean visible = Boolean.FALSE;

	/** Priority value */
	private int priority = -1;

	/** Order value */
	private int order = -1;

	/** Layout provider for widget positioning and sizing */
	private AbsoluteLayoutProvider layout;

	/** Indicates whether the widget has its layout properties set */
	private boolean hasLayout = Boolean.FALSE;

	/** 组件中个button是否被按下的 */
	public boolean pressed = false;

	private boolean enabled3 = true;
	/**
	 * 是否处理点击事件
	 */
	public boolean clickable = true;
	
	/**
	 * Set through setLayoutDirty or resetState. While it is set and the widget is not disabled,
	 * drawBackground paints the down-state layer over the others.
	 */
	private boolean layoutDirty = false;
	
	/**
	 * Position relative to the parent container; getScreenX/Y and getAbsoluteX/Y add the parents'
	 * positions on top of it.
	 */
	private int left = 0;
	private int top = 0;

	/**
	 * 组件的宽度，仅占content的大小
	 */
	public int height = 0;
	/**
	 * 组件的高度，仅占content的宽度
	 */
	public int width = 0;
	
	public boolean wrapContent = true;
	
	/**
	 * 组件偏移的X值
	 */
	public int offsetX = 0;
	/**
	 * 组件偏移的Y值
	 */
	public int offsetY = 0;

	private final int DEFAULT_WIDTH = 40;

	private final int DEFAULT_HEIGHT = 20;

	/**
	 * renderContext is the paint object that every border and gradient fill below draws with, so
	 * it must exist before the first paint; dispose sets it to null.
	 */
	public BaseWidget() {
			renderContext = GraphicsUtil.createDefaultPaint();
			defaultTextStyle = GraphicsUtil.createDefaultTextStyle();
			currentFont = defaultFont;

	}



	
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** A widget's visible property is its visibility. */
	@Override
	public boolean isStrict() {
		return isVisible();
	}

	@Override
	public void setStrict(boolean strict) {
		setVisible(strict);
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		// Zero is ignored, so priority keeps its previous value (-1 at first) and can never be set
		// to 0.
		if (priority == 0) {
			return;
		}
		this.priority = priority;

	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		// As with priority, 0 is ignored and the old order value stays.
		if (order == 0) {
			return;
		}
		this.order = order;

	}
	
	public AbsoluteLayoutProvider getLayout() {
		return layout;
	}

	public void setLayout(AbsoluteLayoutProvider layout) {
		this.layout = layout;
	}

	public boolean hasLayout() {
		return hasLayout;
	}

	public void setHasLayout(boolean hasLayout) {
		this.hasLayout = hasLayout;
	}

	public int getOuterWidth() {
		// The outer sizes add margins across the two fields: width plus top and bottom margins
		// here, height plus left and right margins in getOuterHeight. So in this class the width
		// field holds the vertical extent and the height field the horizontal one, which
		// getViewWidth and getViewHeight also follow.
		return width + marginTop + marginBottom;
	}

	public int getOuterHeight() {
		return marginLeft + marginRight + height;
	}

	public int getInnerWidth() {
		// Horizontal content size is the height field minus padding and borders; for example 100 -
		// 4 - 4 - 1 - 1 = 90. setInnerWidth adds the same four values back, so the two round-trip.
		return height - paddingLeft - paddingRight - borderLeft - borderRight;
	}

	public void setInnerWidth(int value) {
		this.height = borderLeft + borderRight + paddingLeft + paddingRight + value;
	}

	public int getInnerHeight() {
		// Vertical content size is the width field minus top and bottom borders and padding;
		// setInnerHeight is its exact inverse.
		return width - borderTop - borderBottom - paddingTop - paddingBottom;
	}

	public void setInnerHeight(int value) {
		this.width = borderTop + borderBottom + paddingTop + paddingBottom + value;
	}

	/**
	 * Starts as LanguageManager.noBorderKey rather than null.
	 */
	public String text = LanguageManager.noBorderKey;

	public void setText(String text) {
		this.text = text;

	}
	
	public String getText() {
		return text;
	}
	/**
	 * Focus neighbours; dispose sets them to null to drop the references.
	 */
	public BaseWidget focusNext = null;
	public BaseWidget focusPrev = null;
	public byte layer = 5;
	public MenuItem2[] styleRules = null;
	/**
	 * The *Specified flags and the values below are read by getPercentText, getValueText and
	 * stretchImage. A percent of -1 means no percentage was given, and the plain specified size is
	 * used instead.
	 */
	public boolean widthSpecified = false;
	public boolean heightSpecified = false;
	public boolean fixed = false;
	public boolean dirty = false;
	public int specifiedWidth = 0;
	public int specifiedHeight = 0;
	public float widthPercent = -1.0F;
	public float heightPercent = -1.0F;
	public int level = 0;
	public boolean attached = false;

	/**
	 * While set, isLayoutDirty reports false, so the down background is not drawn.
	 * setLayoutDirty(false) clears it again.
	 */
	private boolean disabled = Boolean.FALSE;

	private boolean pendingLayout = false;

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}


	/**
	 * The beginning x for this widget on the window
	 * 
	 * @return
	 */
	public final int getScreenX() {
		// Recursive: each level subtracts the parent's scroll offset and adds the parent's screen
		// X. Example: left 10 with a parent whose offsetX is 5 at screen X 100 gives 105. A root
		// widget returns its own left.
		return parent2 == null ? getLeft() : getLeft() - parent2.getOffsetX() + parent2.getScreenX();
	}

	/**
	 * The beginning y for this widget on the window
	 * 
	 * @return
	 */
	public final int getScreenY() {
		return parent2 == null ? getTop() : getTop() - parent2.getOffsetY() + parent2.getScreenY();
	}

	/**
	 * 获得绝对X坐标位置（相对于初始容器）
	 * 
	 * @return 返回绝对X坐标
	 */
	public int getAbsoluteX() {
		// Built from getTop, not getLeft. Under a parent with a layout provider it subtracts that
		// layout's vertical scroll (getScrollbarWidth); otherwise it subtracts the parent's
		// offsetY, then recurses. Example: top 20, parent scroll 8, parent absoluteX 50 gives 62.
		if (parent2 == null) {
			return getTop();
		}
		if (parent2.hasLayout()) {
			return getTop() - parent2.getScrollbarWidth() + parent2.getAbsoluteX();
		} else {
			return getTop() - parent2.getOffsetY() + parent2.getAbsoluteX();
		}
	}

	/**
	 * 获得绝对y坐标位置（相对于初始容器）
	 * 
	 * @return 返回绝对Y坐标
	 */
	public int getAbsoluteY() {
		// Mirror of getAbsoluteX: built from getLeft, with the horizontal scroll
		// (getScrollbarHeight) or the parent's offsetX subtracted.
		if (parent2 == null) {
			return getLeft();
		}
		if (parent2.hasLayout()) {
			return getLeft() - parent2.getScrollbarHeight() + parent2.getAbsoluteY();
		} else {
			return getLeft() - parent2.getOffsetX() + parent2.getAbsoluteY();
		}
	}

	public Container2 parent2 = null;

	public Container2 getParent2() {
		return parent2;
	}

	/**
	 * Only stores the reference; the parent's focused field and this widget's attached flag are
	 * not touched.
	 */
	public void setParent(Container2 parent2) {
		this.parent2 = parent2;
	}

	public boolean isFocused() {
		if (parent2 == null) {
			return false;
		} else {
			// Focus is held by the parent as a single reference and compared by identity, so at
			// most one child of a container counts as focused.
			return parent2.focused == this;
		}
	}

	public boolean selected = false;

	/**
	 * With no parent, onPressChanged always runs. With a parent and an unchanged state, only the
	 * parent's focused reference is set again and no callback runs. With a parent and a changed
	 * state, selecting focuses this widget and calls onPressChanged. Deselecting sets the parent's
	 * focused to null, whichever child it pointed to, and calls onHoverChanged.
	 */
	public void updateSelected(boolean selected, boolean directCallback) {
		if (selected == this.selected) {
			if (parent2 == null) {
				this.onPressChanged(directCallback);
			} else if (selected) {
				parent2.focused = this;
			} else {
				parent2.focused = null;
			}
		} else {
			this.selected = selected;
			if (parent2 == null) {
				this.onPressChanged(directCallback);
			} else if (selected) {
				parent2.focused = this;
				this.onPressChanged(directCallback);
			} else {
				parent2.focused = null;
				this.onHoverChanged(directCallback);
			}
		}
	}

	/**
	 * Screen coordinates of the last touch-down. They are recorded only when a long-press handler
	 * exists, and onTouchMove and moveTo read them.
	 */
	protected int downX;
	protected int downY;
	public boolean hidden;

	/** A natively shown box draws its own background; hidden stops paint from drawing it too. */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/** Puts the widget back in state s (0: the resting, unpressed look) before it leaves the screen. */
	public void resetState(byte s) {
		// Any nonzero s marks the layout dirty, which draws the down layer and clears
		// pendingEvent; 0 clears both the dirty and the disabled flags.
		setLayoutDirty(s != 0);
	}

	/** Keeps the drawn normal and focus backgrounds while a native editor covers the widget. */
	public void saveBitmap(Object normal, Object focus) {
		// The instanceof checks also reject null, so a null or non-CachedImage argument leaves
		// that background unchanged.
		if (normal instanceof CachedImage) {
			background = (CachedImage) normal;
		}
		if (focus instanceof CachedImage) {
			backgroundFocus = (CachedImage) focus;
		}
	}

	protected ClickListener listener = null;

	public ClickListener getListener() {
		return listener;
	}

	public void setListener(ClickListener listener) {
		this.listener = listener;
	}

	/**
	 * A no-op when no ClickListener is set.
	 */
	public void dispatchClick(int x, int y, int type) {
		if (listener != null) {
			listener.componentClick(this, x, y, type);
		}
	}

	public void onComponentRelease(int x, int y, int type) {
	}

	/**
	 * 按下时记录位置，并在需要长按处理时登记长按任务
	 */
	public void onTouchDown(int x, int y) {
		// Clears any long-press mark left from the previous press. The task and the touch point
		// are registered only when something can handle a long press. lastTouchTime becomes the
		// start of the 600 ms wait that excute measures.
		setPendingEvent(false);
		if (getDragListener() != null || !StringUtil.isEmpty(textD) || !StringUtil.isEmptyValue(textC)) {
			lastTouchTime = System.currentTimeMillis();
			TaskEngine.getBackgroundInstance().addTask(this);
			downX = getScreenX() + x;
			downY = getScreenY() + y;
		}
		InputEventManager.postEvent(this);
	}

	public void onTouchUp(int x, int y) {
		// Resetting lastTouchTime before removing the task means a callback that excute already
		// posted measures from the release, so it does not fire within 600 ms.
		lastTouchTime = System.currentTimeMillis();
		if (dragListener != null || !StringUtil.isEmpty(textD) || !StringUtil.isEmptyValue(textC)) {
			TaskEngine.getBackgroundInstance().removeTask(this);
		}
		setPendingEvent(false);
		InputEventManager.postEvent(this);
	}

	/**
	 * 移动超过touchSlop时取消长按任务
	 */
	public boolean[] onTouchMove(int x, int y) {
		// Moving more than touchSlop from the down point on either axis cancels the pending long
		// press. For example, down at x 100 and a move to 100 + touchSlop + 1 removes the task.
		// The returned pair is always two false values.
		if (Math.abs(getScreenX() + x - downX) > touchSlop || Math.abs(getScreenY() + y - downY) > touchSlop) {
			lastTouchTime = System.currentTimeMillis();
			if (dragListener != null || !StringUtil.isEmpty(textD) || !StringUtil.isEmptyValue(textC)) {
				TaskEngine.getBackgroundInstance().removeTask(this);
			}
		}
		return new boolean[] { false, false };
	}

	public void onAttachedTo(Container2 container) {
	}

	public void onPressChanged(boolean directCallback) {
	}

	public void onHoverChanged(boolean directCallback) {
	}

	public void onDraw(Object g) {
	}

	/**
	 * Clips to the margin box: it starts at the screen position minus the left and top margins,
	 * with getOuterHeight as the horizontal size (height plus side margins). It must be paired
	 * with endClip, which restores the canvas.
	 */
	void beginClip(Object g) {
		GraphicsUtil.clipCanvas(g, getScreenX() - getLeftMargin(), getScreenY() - getTopMargin(), getOuterHeight(),
				getOuterWidth());
	}

	void endClip(Object g) {
		GraphicsUtil.restoreCanvas(g);
	}

	public boolean drawFocus(Object g) {
		return false;
	}

	/**
	 * isDisplayed gates all drawing. hidden suppresses only the background, and when hasLayout is
	 * set onDraw is skipped, so only the background is painted here.
	 */
	public void paint(Object g) {
		if (isDisplayed()) {
			if (!hidden) {
				paintBackground(g);
			}
			if (!hasLayout()) {
				onDraw(g);
			}
		}
	}

	public void paintBackground(Object g) {
		// The focus highlight is drawn only when the widget is visible on g or is a ScalablePanel.
		// Background and border are painted either way.
		if (ComponentBuilder.isWithinBounds(g, this) || this instanceof ScalablePanel) {
			boolean focused = isFocused();
			if (isFocusable() && focused) {
				drawFocus(g);
			}
		}
		// The box passed on takes w from the height field and h from the width field, matching the
		// size convention used throughout this class.
		int x = getScreenX();
		int y = getScreenY();
		int w = getHeight();
		int h = getWidth();
		drawBackground(g, x, y, w, h);
		drawBorder(g, x, y, w, h);
	}

	protected void drawBorder(Object g, int x, int y, int w, int h) {
		// The whole border is skipped when all four widths are 0, and a side whose color is -1 is
		// skipped. Top and bottom span the full w and left and right span the full h, so the
		// corners are filled twice.
		if (borderTop > 0 || borderBottom > 0 || borderLeft > 0 || borderRight > 0) {
			if (borderTopColor != -1) {
				GraphicsUtil.setPaintColor(g, borderTopColor, renderContext);
				GraphicsUtil.fillRect(g, x, y, w, borderTop, renderContext);
			}
			if (borderBottomColor != -1) {
				GraphicsUtil.setPaintColor(g, borderBottomColor, renderContext);
				GraphicsUtil.fillRect(g, x, y + h - borderBottom, w, borderBottom, renderContext);
			}
			if (borderLeftColor != -1) {
				GraphicsUtil.setPaintColor(g, borderLeftColor, renderContext);
				GraphicsUtil.fillRect(g, x, y, borderLeft, h, renderContext);
			}
			if (borderRightColor != -1) {
				GraphicsUtil.setPaintColor(g, borderRightColor, renderContext);
				GraphicsUtil.fillRect(g, x + w - borderRight, y, borderRight, h, renderContext);
			}
		}
	}

	/**
	 * 依次绘制普通、获得焦点和按下状态的背景
	 */
	protected void drawBackground(Object g, int x, int y, int w, int h) {
		// Layers are painted in order, each over the last: normal color or gradient, normal image,
		// then the focus layer (when focused and UiManager.focusVisible), then the down layer
		// (when layout-dirty and not a Page). A solid color is drawn as a gradient with equal
		// start and end. Within each state, an image takes precedence over color, and color over
		// gradient.
		if (backgroundColor != -1) {
			fillNormalBackground(g, x, y, w, h, backgroundColor, backgroundColor);
		} else if (backgroundGradientStart != -1) {
			fillNormalBackground(g, x, y, w, h, backgroundGradientStart, backgroundGradientEnd);
		}
		if (background != null && background.getImage() != null) {
			drawBackgroundImage(g, background, backgroundNormalParts, backgroundRepeat, backgroundOffset,
					backgroundPatch, x, y, w, h);
		}
		if (isFocused() && UiManager.focusVisible) {
			if (backgroundFocus != null && backgroundFocus.getImage() != null) {
				drawBackgroundImage(g, backgroundFocus, backgroundFocusParts, backgroundFocusRepeat,
						backgroundFocusOffset, backgroundFocusPatch, x, y, w, h);
			} else if (focusBackgroundColor != -1) {
				fillFocusBackground(g, x, y, w, h, focusBackgroundColor, focusBackgroundColor);
			} else if (focusGradientStart != -1) {
				fillFocusBackground(g, x, y, w, h, focusGradientStart, focusGradientEnd);
			}
		}
		if (isLayoutDirty() && !(this instanceof Page)) {
			if (backgroundDown != null && backgroundDown.getImage() != null) {
				drawBackgroundImage(g, backgroundDown, backgroundDownParts, backgroundDownRepeat,
						backgroundDownOffset, backgroundDownPatch, x, y, w, h);
			} else if (downBackgroundColor != -1) {
				fillDownBackground(g, x, y, w, h, downBackgroundColor, downBackgroundColor);
			} else if (downGradientStart != -1) {
				fillDownBackground(g, x, y, w, h, downGradientStart, downGradientEnd);
			}
		}
	}

	/**
	 * Fills inside the borders. Example: x 10, w 50 with borders 2 and 2 draws at x 12 with width
	 * 46.
	 */
	protected void fillDownBackground(Object g, int x, int y, int w, int h, int startColor, int endColor) {
		ImageUtil.drawGradient(g, x + borderLeft, y + borderTop, w - borderLeft - borderRight,
				h - borderTop - borderBottom, startColor, endColor, renderContext);
	}

	protected void fillFocusBackground(Object g, int x, int y, int w, int h, int startColor, int endColor) {
		ImageUtil.drawGradient(g, x + borderLeft, y + borderTop, w - borderLeft - borderRight,
				h - borderTop - borderBottom, startColor, endColor, renderContext);
	}

	/**
	 * A start of -1 draws nothing, and an end of -1 falls back to the start color, giving a solid
	 * fill. The focus and down variants above pass their colors through unchecked.
	 */
	protected void fillNormalBackground(Object g, int x, int y, int w, int h, int startColor, int endColor) {
		if (startColor != -1) {
			int end = endColor == -1 ? startColor : endColor;
			ImageUtil.drawGradient(g, x + borderLeft, y + borderTop, w - borderLeft - borderRight,
					h - borderTop - borderBottom, startColor, end, renderContext);
		}
	}
	
	/**
	 * 返回隐藏的InputField的外部宽度文字，其它情况返回空字符串
	 * 
	 * @return
	 */
	public String getDisplayText() {
		// For a hidden InputField the outer width is returned as a decimal string, e.g. 30 becomes
		// "30".
		if (this instanceof InputField && ((InputField) this).hidden) {
			return getOuterWidth() + "";
		} else {
			return "";
		}
	}

	/**
	 * 描述符的文字
	 * 
	 * @return <ul>
	 *         <li>不显示时返回null</li>
	 *         <li>显示时返回具体描述</li>
	 *         </ul>
	 */
	public String getValueText() {
		// heightPercent 50.0 gives "50.0", because float-to-string keeps the decimal, followed by
		// "%"; otherwise specifiedHeight such as 120 gives "120". Without a specified height, the
		// text-like types from needsTextDisplay get "" and all others null.
		if (heightSpecified) {
			if (heightPercent != -1) { // % 比例大小设置
				return heightPercent + "%";
			} else { // 数值设置
				return specifiedHeight + "";
			}
		} else if (needsTextDisplay()) {
			return "";
		} else {
			return null;
		}
	}

	/**
	 * 是否显示描述符的文字
	 * 
	 * @return 描述符的文字
	 */
	protected Boolean needsTextDisplay() {
		// The Boolean result is auto-unboxed by getValueText.
		if (this instanceof TextInputField || this instanceof InputField || this instanceof SelectBox || this instanceof TextItem) {
			return true;
		}
		return false;
	}

	public String getPercentText() {
		// Same scheme as getValueText for the width, with the wider type list of
		// needsPercentDisplay deciding between "" and null.
		if (widthSpecified) {
			if (widthPercent != -1) { // % 比例大小设置
				return widthPercent + "%";
			} else { // 数值设置
				return specifiedWidth + "";
			}
		} else if (needsPercentDisplay()) {
			return "";

		} else {
			return null;
		}
	}

	protected Boolean needsPercentDisplay() {
		if (this instanceof TextInputField || this instanceof StringItem || this instanceof ValueField || this instanceof InputField
				|| this instanceof SelectBox || this instanceof CheckGroup || this instanceof TextItem || this instanceof ListCell) {
			return true;
		}
		return false;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}



	/**
	 * Outer left is the content start: left plus left border and padding, e.g. 10 + 1 + 3 = 14.
	 * setOuterLeft subtracts the same two, so drawToCanvas can put the content at 0.
	 */
	public int getOuterLeft() {
		return left + borderLeft + paddingLeft;
	}

	public void setOuterLeft(int outerLeft) {
		this.left = outerLeft - borderLeft - paddingLeft;
	}

	public int getInnerLeft() {
		// Subtracts the left margin; setInnerLeft adds it back.
		return left - marginLeft;
	}

	public void setInnerLeft(int innerLeft) {
		this.left = marginLeft + innerLeft;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setOuterWidth(int outerWidth) {
		// Subtracts the same vertical margins that getOuterWidth adds, so the two round-trip.
		setWidth(outerWidth - marginTop - marginBottom);
	}

	public void setOuterHeight(int outerHeight) {
		this.height = outerHeight - marginLeft - marginRight;
	}


	/**
	 * 获得上部坐标（相对于父容器）
	 * 
	 * @return 返回上部坐标
	 */
	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getOuterTop() {
		return top + borderTop + paddingTop;
	}

	/**
	 * 获得去外边距的上部坐标
	 * 
	 * @return 返回去外边距的上部坐标
	 */
	public int getInnerTop() {
		return top - marginTop;
	}

	/**
	 * 通过去外边距的坐标设置上部坐标
	 * 
	 * @param innerTop
	 *            去外边距的上部坐标
	 */
	public void setInnerTop(int innerTop) {
		this.top = marginTop + innerTop;
	}
	
	public void setOuterTop(int outerTop) {
		this.top = outerTop - borderTop - paddingTop;
	}
	

	/**
	 * 加载组件的图片
	 */
	public void loadImages() {
		// For each of the three state images: reset the drawable state, copy the drawable's real
		// size into the cached image, and slice it by its repeat mode. patch9 uses the patch
		// insets and patch3 uses the offset. A LoginPanel whose image path equals the login
		// background takes Resources.getLoginFrames instead of slicing. This must run before
		// applyImageAlignments, which reads the refreshed sizes.
		if (background != null) {
			GraphicsUtil.clearDrawableState(background.getImage());
			background.setHeight(GraphicsUtil.getDrawableHeight(background.getImage()));
			background.width = (GraphicsUtil.getDrawableWidth(background.getImage()));
			if (!StringUtil.isEmptyValue(backgroundRepeat)) {
				if (StringUtil.equalsString(backgroundRepeat, LanguageManager.patch9Key)) {
					if (this instanceof LoginPanel
							&& background.getPath().equals(Resources.getLoginBgImage().getPath())) {
						backgroundNormalParts = Resources.getLoginFrames();
					} else {
						backgroundNormalParts = ImageUtil.sliceNinePatch(background.getImage(), backgroundPatch);
					}
				} else if (StringUtil.equalsString(backgroundRepeat, LanguageManager.patch3Key)) {
					backgroundNormalParts = ImageUtil.sliceThreePartInsets(background.getImage(),
							backgroundOffset);
				}
			}
		}
		if (backgroundFocus != null) {
			GraphicsUtil.clearDrawableState(backgroundFocus.getImage());
			backgroundFocus.setHeight(GraphicsUtil.getDrawableHeight(backgroundFocus.getImage()));
			backgroundFocus.width = (GraphicsUtil.getDrawableWidth(backgroundFocus.getImage()));
			if (!StringUtil.isEmptyValue(backgroundFocusRepeat)) {
				if (StringUtil.equalsString(backgroundFocusRepeat, LanguageManager.patch9Key)) {
					backgroundFocusParts = ImageUtil.sliceNinePatch(backgroundFocus.getImage(),
							backgroundFocusPatch);
				} else if (StringUtil.equalsString(backgroundFocusRepeat, LanguageManager.patch3Key)) {
					backgroundFocusParts = ImageUtil.sliceThreePartInsets(backgroundFocus.getImage(),
							backgroundFocusOffset);
				}
			}
		}
		if (backgroundDown != null) {
			GraphicsUtil.clearDrawableState(backgroundDown.getImage());
			backgroundDown.setHeight(GraphicsUtil.getDrawableHeight(backgroundDown.getImage()));
			backgroundDown.width = (GraphicsUtil.getDrawableWidth(backgroundDown.getImage()));
			if (!StringUtil.isEmptyValue(backgroundDownRepeat)) {
				if (StringUtil.equalsString(backgroundDownRepeat, LanguageManager.patch9Key)) {
					// 登录框不切片
					if (this instanceof LoginPanel
							&& backgroundDown.getPath().equals(Resources.getLoginBgImage().getPath())) {
						backgroundDownParts = Resources.getLoginFrames();
					} else {
						backgroundDownParts = ImageUtil.sliceNinePatch(backgroundDown.getImage(),
								backgroundDownPatch);
					}
				} else if (StringUtil.equalsString(backgroundDownRepeat, LanguageManager.patch3Key)) {
					backgroundDownParts = ImageUtil.sliceThreePartInsets(backgroundDown.getImage(),
							backgroundDownOffset);
				}
			}
		}
	}

	/**
	 * 按对齐方式调整组件的背景图片
	 */
	protected void applyImageAlignments() {
		// The stretch modes rescale the image to the widget box when the cached size differs. The
		// image width is compared with the height field and the image height with the width field.
		// The width-* modes fit by height, the height-* modes fit by width, and showAll picks one
		// for the normal image only.
		if (!StringUtil.isEmptyValue(backgroundRepeat)) {
			if (StringUtil.equalsString(backgroundRepeat, LanguageManager.stretchingKey)
					|| StringUtil.equalsString(backgroundRepeat, LanguageManager.stretchKey)) {
				if (this.background != null && (this.background.getWidth() != this.getHeight() || this.background.getHeight() != this.getWidth())) {
					Object scaledImage = ImageUtil.scaleImage(this.background.getImage(), this.getHeight(), this.getWidth());
					this.background.setImage(scaledImage);
				}
			} else if (StringUtil.equalsString(backgroundRepeat, LanguageManager.widthTopKey)
					|| StringUtil.equalsString(backgroundRepeat, LanguageManager.widthMiddleKey)
					|| StringUtil.equalsString(backgroundRepeat, LanguageManager.widthBottomKey)) {
				fitImageHeight(background);
			} else if (StringUtil.equalsString(backgroundRepeat, LanguageManager.heightLeftKey)
					|| StringUtil.equalsString(backgroundRepeat, LanguageManager.heightCenterKey)
					|| StringUtil.equalsString(backgroundRepeat, LanguageManager.heightRightKey)) {
				fitImageWidth(background);
			} else if (StringUtil.equalsString(backgroundRepeat, LanguageManager.showAllKey)) {
				fitImageToFrame(background);
			}
		}
		if (!StringUtil.isEmptyValue(backgroundFocusRepeat)) {
			if (StringUtil.equalsString(backgroundFocusRepeat, LanguageManager.stretchingKey)
					|| StringUtil.equalsString(backgroundFocusRepeat, LanguageManager.stretchKey)) {
				if (this.backgroundFocus != null && (this.backgroundFocus.getWidth() != this.getHeight() || this.backgroundFocus.getHeight() != this.getWidth())) {
					Object scaledImage = ImageUtil.scaleImage(this.backgroundFocus.getImage(), this.getHeight(), this.getWidth());
					this.backgroundFocus.setImage(scaledImage);
				}
			} else if (StringUtil.equalsString(backgroundFocusRepeat, LanguageManager.widthTopKey)
					|| StringUtil.equalsString(backgroundFocusRepeat, LanguageManager.widthMiddleKey)
					|| StringUtil.equalsString(backgroundFocusRepeat, LanguageManager.widthBottomKey)) {
				fitImageHeight(backgroundFocus);
			} else if (StringUtil.equalsString(backgroundFocusRepeat, LanguageManager.heightLeftKey)
					|| StringUtil.equalsString(backgroundFocusRepeat, LanguageManager.heightCenterKey)
					|| StringUtil.equalsString(backgroundFocusRepeat, LanguageManager.heightRightKey)) {
				fitImageWidth(backgroundFocus);
			}
		}
		if (!StringUtil.isEmptyValue(backgroundDownRepeat)) {
			if (StringUtil.equalsString(backgroundDownRepeat, LanguageManager.stretchingKey)
					|| StringUtil.equalsString(backgroundDownRepeat, LanguageManager.stretchKey)) {
				if (this.backgroundDown != null && (this.backgroundDown.getWidth() != this.getHeight() || this.backgroundDown.getHeight() != this.getWidth())) {
					Object scaledImage = ImageUtil.scaleImage(this.backgroundDown.getImage(), this.getHeight(), this.getWidth());
					this.backgroundDown.setImage(scaledImage);
				}
			} else if (StringUtil.equalsString(backgroundDownRepeat, LanguageManager.widthTopKey)
					|| StringUtil.equalsString(backgroundDownRepeat, LanguageManager.widthMiddleKey)
					|| StringUtil.equalsString(backgroundDownRepeat, LanguageManager.widthBottomKey)) {
				fitImageHeight(backgroundDown);
			} else if (StringUtil.equalsString(backgroundDownRepeat, LanguageManager.heightLeftKey)
					|| StringUtil.equalsString(backgroundDownRepeat, LanguageManager.heightCenterKey)
					|| StringUtil.equalsString(backgroundDownRepeat, LanguageManager.heightRightKey)) {
				fitImageWidth(backgroundDown);
			}
		}
	}

	/**
	 * 按对齐方式在组件区域内绘制背景图片
	 */
	protected void drawBackgroundImage(Object g, CachedImage image, Object[] parts, String repeat, int[] offset,
			int[] patch, int x, int y, int w, int h) {
		// Clips to the box and restores afterwards. The patch9 and patch3 modes need the slices
		// from loadImages; without them the chain falls through to a plain draw at x, y. The
		// centered and edge modes place the image using half or all of the box sizes (the height
		// field for x, the width field for y) with the given anchor value.
		if (image != null) {
			GraphicsUtil.clipCanvas(g, x, y, w, h);
			if (repeat != null && repeat.equals(LanguageManager.patch9Key) && parts != null) {
				ImageUtil.drawNinePatch(g, parts, x, y, w, h);
			} else if (repeat != null && repeat.equals(LanguageManager.patch3Key) && parts != null) {
				ImageUtil.drawThreePart(g, parts, x, y, w, h);
			} else if (repeat != null && (repeat.equals(LanguageManager.repeatKey) || repeat.equals(LanguageManager.tileKey))) {
				ImageUtil.tileArea(g, image.getImage(), x, y, w, h);
			} else if (repeat != null && repeat.equals(LanguageManager.centerKey)) {
				GraphicsUtil.drawImage(g, image.getImage(), getHeight() / 2 + x, getWidth() / 2 + y, 17);
			} else if (repeat != null && repeat.equals(LanguageManager.widthMiddleKey)) {
				GraphicsUtil.drawImage(g, image.getImage(), x, getWidth() / 2 + y, 19);
			} else if (repeat != null && repeat.equals(LanguageManager.widthBottomKey)) {
				GraphicsUtil.drawImage(g, image.getImage(), x, getWidth() + y, 83);
			} else if (repeat != null && repeat.equals(LanguageManager.heightCenterKey)) {
				GraphicsUtil.drawImage(g, image.getImage(), getHeight() / 2 + x, y, 49);
			} else if (repeat != null && repeat.equals(LanguageManager.heightRightKey)) {
				GraphicsUtil.drawImage(g, image.getImage(), getHeight() + x, y, 53);
			} else if (repeat != null && repeat.equals(LanguageManager.showAllKey)) {
				GraphicsUtil.drawImage(g, image.getImage(), getHeight() / 2 + x, getWidth() / 2 + y, 17);
			} else {
				GraphicsUtil.drawImage(g, image.getImage(), x, y, 0);
			}
			GraphicsUtil.restoreCanvas(g);
		}
	}

	/**
	 * Only stored; nothing in this class reads it.
	 */
	public void setPendingLayout(boolean pendingLayout) {
		this.pendingLayout = pendingLayout;
	}

	/**
	 * Marking dirty cancels any long-press mark; clearing it also re-enables the widget, so that
	 * isLayoutDirty reflects the flag again next time.
	 */
	public void setLayoutDirty(boolean layoutDirty) {
		this.layoutDirty = layoutDirty;
		if(!layoutDirty){
			this.setDisabled(false);
			
		}else{
			setPendingEvent(false);
		}
	}

	public boolean isLayoutDirty() {
		return layoutDirty && !isDisabled();
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}
	
	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
	
	public int getOffsetY() {
		return offsetY;
	}

	@Override
	public void dispose(){
		// Runs the parent's cleanup and the onRelease hook first, then drops references. Images
		// with a remote path are released through CachedImageFactory and their slice bitmaps
		// recycled; local ones are only unreferenced. It ends by removing any still-registered
		// long-press task, so the background engine stops holding and running this widget.
		super.dispose();

		onRelease();
		
		renderContext = null;
		listener = null;
		focusNext = null;
		focusPrev = null;
		parent2 = null;
		dragListener = null;
		styleRules = null;
		owner = null;
		defaultTextStyle = null;
		if (background != null && StringUtil.isRemote(background.getPath())) {
			CachedImageFactory.releaseImage(background);
			GraphicsUtil.recycleBitmaps(this.backgroundNormalParts);
		}
		if (backgroundDown != null && StringUtil.isRemote(backgroundDown.getPath())) {
			CachedImageFactory.releaseImage(backgroundDown);
			GraphicsUtil.recycleBitmaps(this.backgroundDownParts);
		}
		if (backgroundFocus != null && StringUtil.isRemote(backgroundFocus.getPath())) {
			CachedImageFactory.releaseImage(backgroundFocus);
			GraphicsUtil.recycleBitmaps(this.backgroundFocusParts);
		}
		background = null;
		backgroundDown = null;
		backgroundFocus = null;
		setLayout(null);
		normalStyleName = null;
		focusStyleName = null;
		downStyleName = null;
		disabledStyleName = null;
		onClickScript = null;
		onFocusScript = null;
		onBlurScript = null;
		onLoadScript = null;
		
		prefetchTask = null;
		fontName = null;
		tagName = null;
		tagValue = null;
		
		unregisterFromRegistry();
	}
	
	public void onRelease(){
		
	}
	
	public boolean isSwipeable(){
		return false;
	}
	
	public boolean isDraggable(){
		return false;
	}
	
	public boolean isCheckable(){
		return false;
	}
	
	public boolean isSelectableX(){
		return false;
	}
	
	public boolean isMovable(){
		return false;
	}
	
	public boolean acceptsKey(int keyCode) {
		return false;
	}
	
	/**
	 * Set true when a long press fires in excute; cleared by touch down, touch up and
	 * setLayoutDirty(true).
	 */
	private boolean pendingEvent = false;
	
	public boolean isPendingEvent() {
		return pendingEvent;
	}

	public void setPendingEvent(boolean pendingEvent) {
		this.pendingEvent = pendingEvent;
	}
	
	/**
	 * 长按任务：按下超过600毫秒后触发长按处理
	 */
	@Override
	public void excute(){
		// Runs as the background Task and hands the work to PlatformUtil2.postCallback, where the
		// handler check is repeated. Example: down at t 1000 and a run at 1500 gives 500, which is
		// not above 600, so nothing happens and the task stays registered. A run at 1700 gives
		// 700: the press is marked, the task removed so it fires once, and moveTo runs.
		PlatformUtil2.postCallback(new Converter(){
			@Override
			public Object convert(Object object){
				if (dragListener != null || !StringUtil.isEmpty(textD) || !StringUtil.isEmptyValue(textC)) {
					if (System.currentTimeMillis() - lastTouchTime > 600) {
						
						setPendingEvent(true);
						TaskEngine.getBackgroundInstance().removeTask(BaseWidget.this);
						lastTouchTime = System.currentTimeMillis();
						moveTo(left + downX, top + downY);
					}
				}
				return null;
			}
		}, null);
		
	}


	protected long lastTouchTime = 0;

	/**
	 * The x and y arguments are not used; the drag listener gets left + downX and top + downY. The
	 * device vibrates before either handler runs. This checks textD and textC only against null,
	 * while the callers use the isEmpty checks.
	 */
	public void moveTo(int x, int y) {
		if (dragListener != null) {
			GraphicsUtil.vibrate(-1);
			dragListener.onLongPress(left + downX, top + downY);
		} else if (textD != null || textC != null) {
			GraphicsUtil.vibrate(-1);
			compare(textC, textD);
		}
	}

	private ComponentListener2 dragListener = null;

	public ComponentListener2 getDragListener() {
		return dragListener;
	}

	public void setDragListener(ComponentListener2 dragListener) {
		this.dragListener = dragListener;
	}
	
	/**
	 * Updating lastTouchTime keeps an already posted long-press callback from firing, and the task
	 * is removed only if the engine still holds it.
	 */
	public void unregisterFromRegistry() {
		lastTouchTime = System.currentTimeMillis();
		if(TaskEngine.getBackgroundInstance().hasTask(this)){
			TaskEngine.getBackgroundInstance().removeTask(this);
		}

	}
	
	public void updateHeight(int height) {
		setHeight(height);
	}
	
	public boolean isEnabled3() {
		return enabled3;
	}

	public void setEnabled3(boolean enabled3) {
		this.enabled3 = enabled3;
	}

	public void onLeftChanged(int value){
		
	}
	
	public void onTopChanged(int value){
		
	}
	
	/**
	 * Distance in pixels a touch may move before the long press is cancelled; its value comes from
	 * GraphicsUtil.
	 */
	static final int touchSlop = GraphicsUtil.lineSpacingB;

	static public int MIN_TOUCH_X = -6;
	static public int MIN_TOUCH_Y = -7;

			
	/**
	 * Walks parent2 up to the first BaseWindow. A widget without a parent falls back to its
	 * owner's chain and gets null when it has neither.
	 */
	public BaseWindow getRootContainer() {
		if(this instanceof BaseWindow){
			return (BaseWindow) this;
		}else if (parent2 == null) {
			if(owner != null && owner instanceof BaseWidget){
				return owner.getRootContainer();
			}else{
				return null;
			}
		} else {
			return parent2.getRootContainer();
		}
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public boolean handleEnter(boolean previousResult, Page page) {
		return previousResult;
	}
	
	/**
	 * This method is used for prefetching. The stragegy is that this url
	 * resource won't be prefetched if it's local url.
	 * 
	 * @return true for prefetching
	 */
	private final boolean canPrefetch(boolean async, boolean hasProxy3, String url) {
		// Only a synchronous call with a proxy and a remote URL qualifies.
		return !async && hasProxy3 && StringUtil.isRemote(url);
	}
	
	/**
	 * Builds a proxy HttpRequest with prefetchMode 1 and the referer stored in cacheControl, then
	 * records it in the root window's prefetchUrls when there is a window. The completion callback
	 * logs, sets mode 3, disposes the request and clears the field. The async argument is returned
	 * unchanged, whether or not a request was sent.
	 */
	public final boolean prefetch(boolean async, boolean hasProxy3, final String url,String referer) {
		if (!async) {
			if (canPrefetch(async, hasProxy3, url) && StringUtil.isRemote(url)) {
				BaseWindow window = getRootContainer();
				prefetchTask= CommandFactory.create(AppSettings.proxyName);
				prefetchTask.setCallback(new Converter() {
					@Override
					public Object convert(Object t) {
						Logger2.log("prefetch", "over url:" + url);
						if(prefetchTask !=null){
							prefetchTask.prefetchMode = 3;
							prefetchTask.dispose();
							prefetchTask = null;
						}
						return null;
					}
				});
				prefetchTask.prefetchMode = 1;
				prefetchTask.setUrl(url);
				prefetchTask.cacheControl = referer;
				prefetchTask.setBackground(false);
				if (window != null) {
					window.prefetchUrls.add(prefetchTask);
				}
				Logger2.log("prefetch", "begin url:" + url);
				UiManager.getInstance().sendRequest(prefetchTask);
			}
		}
		return async;
	}

	public Object renderContext;

	/**
	 * Order matters: the style is applied first, then images are sized and sliced, then rescaled
	 * to the box using those sizes.
	 */
	@Override
	public void applyStyleSet(BaseWindow window) {
		super.applyStyleSet(window);

		loadImages();

		applyImageAlignments();

	}

	/**
	 * Standard-type signals first trigger onRelease, then the signal goes to each state image that
	 * is local or cached. Focus is skipped when it is the same as background, and down when it is
	 * the same as focus.
	 */
	@Override
	public void onSignal(byte signal) {
		onRenderPass(signal);
		propagateLayer(signal);
	}
	
	void onRenderPass(byte signal) {
		if (!BaseWindow.isStandardType(signal)) {
			return;
		}
		this.onRelease();
	}
	
	void propagateLayer(byte signal) {
		if (this.background != null) {
			if (!StringUtil.isRemote(this.background.getPath()) || this.background.isUseCache()) {
				this.background.onSignal(signal);
			}
		}
		if (this.backgroundFocus != null) {
			if ((!StringUtil.isRemote(this.backgroundFocus.getPath()) || this.backgroundFocus.isUseCache()) && !this.backgroundFocus.equals(this.background)) {
				this.backgroundFocus.onSignal(signal);
			}
		}
		if (this.backgroundDown != null) {
			if ((!StringUtil.isRemote(this.backgroundDown.getPath()) || this.backgroundDown.isUseCache()) && !this.backgroundDown.equals(this.backgroundFocus)) {
				this.backgroundDown.onSignal(signal);
			}
		}
	}
	
	@Override
	public void onStart() {
		notifyChildren();
	}

	/**
	 * Each eligible image is started and then the whole widget reloads its images. With all three
	 * images present, loadImages therefore runs three times.
	 */
	void notifyChildren() {
		if (this.background != null) {
			if (!StringUtil.isRemote(this.background.getPath()) || this.background.isUseCache()) {
				this.background.onStart();
				drawBackgroundNormal(this);
			}
		}
		if (this.backgroundFocus != null) {
			if (!StringUtil.isRemote(this.backgroundFocus.getPath()) || this.backgroundFocus.isUseCache()) {
				this.backgroundFocus.onStart();
				drawBackgroundFocus(this);
			}
		}
		if (this.backgroundDown != null) {
			if (!StringUtil.isRemote(this.backgroundDown.getPath()) || this.backgroundDown.isUseCache()) {
				this.backgroundDown.onStart();
				drawBackgroundDown(this);
			}
		}
	}

	/**
	 * Fits the given image into the widget, choosing between fitting by width
	 * or by height from the aspect ratios.
	 * 
	 * @param imageResource
	 *            the image to draw.
	 */
	protected void fitImageToFrame(CachedImage imageResource) {
		// Compares aspect ratios by cross-multiplying. Example: a 100x50 image in a box with width
		// field 40 and height field 200 gives 100*40 = 4000 < 200*50 = 10000, so it fits by width.
		if (null == imageResource) {
			return;
		}
		if (imageResource.getWidth() * getWidth() < getHeight() * imageResource.getHeight()) {
			fitImageWidth(imageResource);
		} else {
			fitImageHeight(imageResource);
		}
	}

	/**
	 * Scales the image width by the ratio of the width field to the image height. Example: width
	 * field 40 with a 100x50 image gives 40/50*100 = 80, and the size (80, width field) is
	 * applied. An image height of 0 makes the double division infinite, which the int cast turns
	 * into Integer.MAX_VALUE.
	 */
	protected void fitImageWidth(CachedImage imageResource) {
		if (null != imageResource) {
			int originalWidth = imageResource.getWidth();
			int originalHeight = imageResource.getHeight();
			int scaledHeight = (int) ((double) getWidth() / originalHeight * originalWidth);
			ComponentBuilder.applyParams(scaledHeight, this.width, imageResource);
		}
	}

	/**
	 * Scales the image height by the ratio of the height field to the image width. Example: height
	 * field 200 with a 100x50 image gives 50*2 = 100, and (height field, 100) is applied.
	 */
	protected void fitImageHeight(CachedImage imageResource) {
		if (null != imageResource) {
			int originalWidth = imageResource.getWidth();
			int scaledWidth = (int) (imageResource.getHeight() * ((double) getHeight() / originalWidth));
			ComponentBuilder.applyParams(this.height, scaledWidth, imageResource);
		}
	}

	@Override
	public void onLongPress(int x, int y) {
		
		// Runs compare when either textC or textD is set; without them the long press does nothing
		// here.
		if (textC != null || textD != null) {
			compare(textC, textD);
		}
	}

	
	@Override
	public String toString() {
		return "tagName:"+tagName+";id:"+id+";style:"+style;
	}

	public String getAlignMode() {
		return this.backgroundRepeat;
	}

	/**
	 * Switching to stretching, whether from stretching or from another mode, rescales the image to
	 * the box. Leaving stretching scales it back to image.getSize() when the image has a path and
	 * a two-element size. The focus and down modes are then set to the same value, and 0 is
	 * returned in every case.
	 */
	public byte setAlignMode(String alignMode, CachedImage image) {
		String oldAlignMode = this.backgroundRepeat;

		this.backgroundRepeat = alignMode;
		if (image != null) {
			if (LanguageManager.stretchingKey.equals(oldAlignMode) && LanguageManager.stretchingKey.equals(this.backgroundRepeat)) {
				image.setImage(ImageUtil.scaleImage(image.getImage(), this.getHeight(), this.getWidth()));
			} else if (!LanguageManager.stretchingKey.equals(oldAlignMode) && LanguageManager.stretchingKey.equals(this.backgroundRepeat)) {
				image.setImage(ImageUtil.scaleImage(image.getImage(), this.getHeight(), this.getWidth()));
			} else if (LanguageManager.stretchingKey.equals(oldAlignMode) && !LanguageManager.stretchingKey.equals(this.backgroundRepeat)) {
				if (image.getPath() != null) {
					int[] actualDimension = image.getSize();
					if (actualDimension != null && actualDimension.length == 2) {
						image.setImage(ImageUtil.scaleImage(image.getImage(), actualDimension[0], actualDimension[1]));
					}
				}
			}
		}
		this.backgroundDownRepeat = this.backgroundRepeat;
		this.backgroundFocusRepeat = this.backgroundRepeat;
		return 0;
	}

	public void applyAlignment() {
		applyImageAlignments();
	}

	/**
	 * 以(0,0)为原点、脱离父容器绘制到给定的画布上
	 */
	public void drawToCanvas(Canvas canvas) {
		// Holds RelayoutUtil.LOCK so relayout cannot move the widget while its position is
		// borrowed. setOuterLeft(0) makes left negative by border plus padding (e.g. -4 for 1 and
		// 3), so the content starts at 0. Clearing parent2 makes getScreenX equal getLeft.
		// Position and parent are restored afterwards.
		synchronized (RelayoutUtil.LOCK) {
			final int originalLeft = this.getLeft();
			final int originalTop = this.getTop();
			final Container2 originalParent = this.parent2;
			this.setOuterLeft(0);
			this.setOuterTop(0);
			this.parent2 = null;
			onDraw(canvas);
			this.setLeft(originalLeft);
			this.setTop(originalTop);
			this.parent2 = originalParent;
		}
	}

	/**
	 * 获得组件在容器中的X位置,即不考虑容器的偏移
	 * 
	 * @return
	 */
	public int getRelativeX() {
		// Inner left minus the parent's scroll offset; 0 for a widget without a parent.
		return this.getParent2() != null ? this.getInnerLeft() - this.getParent2().getOffsetX() : 0;
	}

	/**
	 * 组件在容器中的Y位置，即不考虑容器的偏移
	 * 
	 * @return 组件在容器中的Y位置
	 */
	public int getRelativeY() {
		return this.getParent2() != null ? this.getInnerTop() - this.getParent2().getOffsetY() : 0;
	}

	/**
	 * 获得组件的滚动条宽度
	 * 
	 * @return 组件的滚动条宽度
	 */
	public int getScrollbarWidth() {
		// Despite the name, the value is the layout's vertical scroll position:
		// RefreshScrollView's current Y, or TreeScrollView's inner Y, which wins because it is
		// checked last. 0 without a layout.
		int moved = 0;
		if (this.hasLayout()) {
			if (this.getLayout() instanceof RefreshScrollView) {
				RefreshScrollView scrollView = (RefreshScrollView) this.getLayout();
				moved = scrollView.getCurrentScrollY();
			}

			if (this.getLayout() instanceof TreeScrollView) {
				TreeScrollView scrollView = (TreeScrollView) this.getLayout();
				moved =  scrollView.getInnerScrollY();
			}

		}

		return moved;
	}

	/**
	 * 获得带滚动条的布局的滚动条高度
	 * 
	 * @return 滚动条高度
	 */
	public int getScrollbarHeight() {
		// Horizontal scroll position of the layout; TreeScrollView's outer X overrides
		// DHHorizontalScrollView's position because it is checked last.
		int moved = 0;
		if (this.hasLayout()) {
			if (this.getLayout() instanceof DHHorizontalScrollView) {
				DHHorizontalScrollView scrollView = (DHHorizontalScrollView) this.getLayout();
				moved =  scrollView.getScrollPosition();
			}
			if (this.getLayout() instanceof TreeScrollView) {
				TreeScrollView scrollView = (TreeScrollView) this.getLayout();
				moved =  scrollView.getOuterScrollX();
			}

		}

		return moved;
	}
	
	/**
	 * Indicates if this component could be stretched.
	 * 
	 * @return <code>true</code> if the stretching is supported,
	 *         <code>false</code> otherwise.
	 */
	public boolean supportsStretch() {
		return false;
	}
	
	/**
	 * 拉伸图片，同时会把图片的mode设置成"stretching"
	 */
	public void stretchImage(CachedImage image) {
		// With only the width given and stretching supported, the height keeps the image's aspect:
		// a 200x100 image and width 50 gives 100*50/200 = 25, with integer division truncating.
		// With only the height given, the width is derived the same way. With neither, the image's
		// cached size is used, and with both the given values. newWidth goes to the height field
		// and newHeight to the width field, a relayout is queued only on change, and setAlignMode
		// then rescales the image to the new box.
		int origWidth = GraphicsUtil.getImageWidth(image.getImage());
		int origHeight = GraphicsUtil.getImageHeight(image.getImage());
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int newWidth = specifiedWidth;
		int newHeight = specifiedHeight;
		boolean repaintNeeded = false;
		if (!widthSpecified || !heightSpecified) {
			if (widthSpecified && !heightSpecified) { // 指定了宽度,则根据宽度动态改变高度
				if (this.supportsStretch() && origWidth != 0) {
					newHeight = origHeight * specifiedWidth / origWidth;
				} else {
					newHeight = imageHeight;
				}
			} else if (!widthSpecified && heightSpecified) {
				if (this.supportsStretch() && origHeight != 0) {
					newWidth = origWidth * specifiedHeight / origHeight;
				} else {
					newWidth = imageWidth;
				}
			} else { // 两者都没设置时使用图片自身的大小
				newHeight = imageHeight;
				newWidth = imageWidth;
			}
		}
		if (this.getHeight() != newWidth) {
			this.setHeight(newWidth);
			repaintNeeded = true;
		}
		if (this.getWidth() != newHeight) {
			this.setWidth(newHeight);
			repaintNeeded = true;
		}
		if (repaintNeeded) {
			requestRelayout();
		}
		
		this.setAlignMode("stretching", image);
		InputEventManager.requestUpdate();
	}
	
	/**
	 * request relayout when some properties will cause the changes of the layout.
	 */
	public void requestRelayout() {
		// Does nothing for a widget without a parent. Otherwise it queues this widget under its
		// root for relayout and triggers the UI command processor.
		if (this.parent2 != null) {
			RelayoutUtil.addPendingRelayout(getRootContainer(), this);
			
			Logger2.log("image", "image :reLayoutFrom方法");
			
			UiManager.getInstance().commandProcessor.processCmd(null, (byte) 73, null);
		}
	}
	
	

	/**
	 * Only the most recent prefetch request is kept; its own callback and dispose both set this to
	 * null.
	 */
	public HttpRequest prefetchTask = null;

	/** The container that owns a detached widget (indicators, title and menu bars). */
	public BaseWidget owner = null;

	private boolean shown = true;

	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	/** Whether paint draws the widget: shown only marks a widget that takes focus (links, inputs). */
	public boolean isDisplayed() {
		return isEnabled();
	}

	public int getX() {
		return getLeft();
	}

	public void setX(int x) {
		setLeft(x);
	}

	public int getY() {
		return getTop();
	}

	public void setY(int y) {
		setTop(y);
	}

	public int getLeftMargin() {
		return marginLeft;
	}

	public int getTopMargin() {
		return marginTop;
	}

	public boolean hasFocus() {
		return isFocused();
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** Sets the background image from a URL (the script's background property); 1 on change. */
	public byte setCodeBase(String url) {
		// Returns -1 without change for an empty URL or the current path; otherwise the background
		// is replaced through reuseImage and 1 is returned.
		if (StringUtil.isEmpty(url) || (background != null && url.equals(background.getPath()))) {
			return -1;
		}
		background = CachedImageFactory.reuseImage(background, url);
		return 1;
	}

	/** The URL relative paths of this widget resolve against: its page's location. */
	public String getBaseUrl() {
		BaseWindow window = getRootContainer();
		return window != null ? window.location : null;
	}

	public BaseWindow getWindow() {
		return getRootContainer();
	}

	public int getContentWidth() {
		return getInnerWidth();
	}

	/** A widget with auto height takes the height of its content instead of a given one. */
	public void setAutoHeight(boolean auto) {
		// Only flips heightSpecified; no size is recomputed until the next layout.
		heightSpecified = !auto;
	}

	public void setContentWidth(int width) {
		setInnerWidth(width);
	}

	public int getContentHeight() {
		return getInnerHeight();
	}

	/**
	 * The total and offset sizes follow the field convention: the vertical ones read the width
	 * field, the horizontal ones the height field.
	 */
	public int getTotalHeight() {
		return getOuterWidth();
	}

	public int getOffsetHeight() {
		return getWidth();
	}

	public int getOffsetWidth() {
		return getHeight();
	}

	public int getOffsetLeft() {
		return getLeft();
	}

	public int getOffsetTop() {
		return getTop();
	}

	/** The size the widget takes with its margins, as laid out. */
	public int getMeasuredWidth() {
		return getOuterHeight();
	}

	public int getMeasuredHeight() {
		return getOuterWidth();
	}

	public int getPreferredHeight() {
		return getMeasuredHeight();
	}

	/** The on-screen width and height of the view (the swapped width/height fields, as the Android views take them). */
	public int getViewWidth() {
		return getHeight();
	}

	public int getViewHeight() {
		return getWidth();
	}

	/**
	 * Client sizes remove only the borders, keeping padding: a height field of 100 with borders 1
	 * and 1 gives 98.
	 */
	public int getClientWidth() {
		return getHeight() - borderLeft - borderRight;
	}

	public int getClientHeight() {
		return getWidth() - borderTop - borderBottom;
	}

	/** A long press that a container passes on with its code; by default the plain long press. */
	public void onLongPress(int x, int y, int code) {
		onLongPress(x, y);
	}

	public void refresh() {
		InputEventManager.postEvent(this);
	}

	/** After an image came back (onStart), its slices are made again before it is drawn. */
	void drawBackgroundNormal(BaseWidget widget) {
		// Each of these three reloads all of the widget's images, not just one state.
		widget.loadImages();
	}

	void drawBackgroundFocus(BaseWidget widget) {
		widget.loadImages();
	}

	void drawBackgroundDown(BaseWidget widget) {
		widget.loadImages();
	}

	public void onResize(int newWidth, int newHeight) {
	}

	public void onFocusGained(boolean skipChildFocus) {
	}

	public void onFocusLost(boolean skipChildFocus) {
	}

	/** Draws this widget (and, in containers, its children) on the canvas. */
	public void drawTo(Object g) {
		paint(g);
	}

	/**
	 * Only stored here; nothing in this class reads it.
	 */
	private boolean selectable = true;

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
}
