/*
 * A list row widget that paints a tiled background, an optional expand/collapse marker, an
 * optional icon and one line of text, with a separator along the bottom edge. The constructor
 * sizes the row from the list background image and picks leftWidth, the horizontal space kept
 * before the text, from the icon style, and setIcon recomputes it. In this class the width field
 * carries the row's vertical size and height its horizontal extent, and onDraw and drawBackground2
 * measure with them that way. Link-style accessors keep url, target, hint, focused and state, and
 * several of them are exposed again under other names. An icon load finishes in onResult, which
 * installs the image and posts the widget to InputEventManager.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.callback.Disposable;
import com.calvolia.callback.ResultCallback;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;

/**
 * 列表项基类：图标、展开状态与单行文字。
 * 
 * @see com.calvolia.widget.BaseWidget
 */
public class BaseWidget2 extends BaseWidget implements Disposable,
		ResultCallback,Command {

	/**
	 * One layout unit from Config; ListItem2.layout adds it as a fixed gap to leftWidth.
	 */
	protected static int cellSize = Config.unitSize * 1;

	public String caption = null;

	protected int iconOffsetX;

	protected int iconOffsetY;

	public CachedImage icon = null;

	protected String hint = null;

	/**
	 * Read by both getState and getKind; only setState writes it.
	 */
	private byte state = 0;

	/**
	 * represents the URL of the linked resource.
	 */
	protected String url = null;

	protected boolean focused = false;

	/**
	 * represents target value of the link
	 */
	protected String target = "_self";

	public String name2 = null;

	/**
	 * 图标样式，2表示带展开图标
	 */
	public int type2 = 2;

	/**
	 * Whether the item is expanded.
	 */
	public boolean expanded2 = false;

	public String text2 = "";

	/**
	 * The value -1 means no overlay; any other colour is filled over the normal background in
	 * drawBackground2.
	 */
	private int backColor = -1;

	// 控件的背景色，内部2个参数。
	protected int bgColor2 = ColorTheme.commonStartColor;

	protected int borderColor2 = ColorTheme.commonEndColor;

	protected int textColor = ColorTheme.fontColor;

	protected int pressedTextColor = ColorTheme.listItemFocusFontColor;

	protected int lineColor = ColorTheme.menuLine;

	/**
	 * The text onDraw actually draws; readByte updates it together with text2.
	 */
	protected String displayText = text2;

	protected int savedIndex = -1;

	/**
	 * Horizontal pixels before the text starts, measured from the widget's left edge.
	 */
	public int leftWidth;

	public BaseWidget2(int iconType) {
		setShown(true);
		type2 = iconType;
		// The row's vertical size comes from the background image's height, so a row of that image
		// is exactly one tile high.
		setWidth(Resources.getListItemBgImage().getHeight());
		this.setHeight(Config.defaultHeight);
		// Style 2 keeps one square cell, width by width, for the expand marker; other styles keep
		// none.
		if (type2 == 2) {
			// 风格2，也就是有展开和剪头的。
			leftWidth = this.width;
		} else {
			// 风格1，也就是不带展开和收缩的。
			leftWidth = 0;
		}

		setPendingLayout(true);

	}

	public BaseWidget2() {
		this(1);
	}

	/**
	 * @param c
	 */
	public void setIcon(CachedImage c) {
		icon = c;
		// Any icon set, or a null one, resets leftWidth to one cell; a style-2 row with an icon
		// gets two cells, e.g. width 40 gives 80, one for the marker and one for the icon.
		leftWidth = this.width;
		if (icon != null) {
			if (type2 == 2) {
				leftWidth = this.width * 2;
			}
		}
	}

	public CachedImage getIcon() {
		return icon;
	}

	public void setExpanded(boolean b) {
		this.expanded2 = b;
	}

	public boolean isExpanded() {
		return expanded2;
	}

	public void setType(int t) {
		this.type2 = t;
	}

	public String getText2() {
		return text2 == null ? "" : text2;
	}

	/**
	 * Stores the text only when it is non-null and differs from the current text2; returns 0 on a
	 * change and -1 otherwise, so "A" then "A" gives 0 then -1.
	 */
	public byte readByte(String s) {
		byte res = -1;
		if (s != null) {
			if (!s.equals(this.text2)) {
				this.text2 = s;
				this.displayText = s;
				res = 0;
			}
		}
		return res;
	}

	public void onLayoutChanged() {

	}

	public boolean hasPendingDraw(Object g) {

		return true;
	}

	public void drawBackground2(Object g, int clipx, int clipy, int clipwidth,
			int clipheight) {
		// Picks one of three tiled images: focus when focus highlighting is visible and the row is
		// selected, pressed when the layout is dirty and the row is selected, otherwise the normal
		// image plus the optional backColor fill.
		if (UiManager.focusVisible && this.selected) { // 按下去画一个小点点
			ImageUtil.tileArea(g, Resources.getListItemBgFocusImage().getImage(), clipx,
					clipy, clipwidth, clipheight);

		} else if (isLayoutDirty() && selected) {

			ImageUtil.tileArea(g, Resources.getListItemBgDownImage().getImage(), clipx,
					clipy, clipwidth, clipheight);

		} else {
			ImageUtil.tileArea(g, Resources.getListItemBgImage().getImage(), clipx,
					clipy, clipwidth, clipheight);

			if (backColor != -1) {
				GraphicsUtil.setPaintColor(g, backColor, renderContext);
				GraphicsUtil.fillRect(g, clipx, clipy, clipwidth, clipheight,
						renderContext);

			}
		}
	}

	@Override
	public void onDraw(Object graphics) {
		int clipx = getScreenX();
		int clipy = getScreenY();
		int clipheight = this.getHeight();
		int clipwidth = this.getWidth();

		// Selection is recomputed on every draw, so the background and text colour always follow
		// the current focus.
		selected = false;
		if (isShown() && hasFocus()) {
			selected = true;
		}

		// Height and width go in this order so drawBackground2's clipwidth gets the horizontal
		// extent and clipheight the row's vertical size.
		drawBackground2(graphics, clipx, clipy, clipheight, clipwidth);
		// 根据不同的选择样式
		if (type2 == 2) {
			ImageUtil.drawStateIcon(graphics, clipx + clipwidth / 2, clipy
					+ clipwidth / 2, this.width, 1, expanded2, true, false,
					renderContext,0);

			if (icon != null) {
				// The icon sits in the second square cell, right of the marker, clipped to
				// leftWidth so it cannot spill into the text.
				GraphicsUtil.clipCanvas(graphics, clipx + clipwidth, clipy, leftWidth, clipwidth);
				CachedImage.drawImageAligned(clipx + clipwidth + clipwidth / 2,
						clipy + clipwidth / 2, 
						 icon.getWidth(),icon
						 .getHeight(), 0, 0, 
						 icon,
						graphics,17);
				GraphicsUtil.restoreCanvas(graphics);
			}

		} else {

			if (icon != null) {
				GraphicsUtil.clipCanvas(graphics, clipx, clipy, leftWidth, clipwidth);
				CachedImage.drawImageAligned( clipx + clipwidth / 2,
						clipy + clipwidth / 2, 
						  icon.getWidth(),icon
						 .getHeight(), 0, 0, 
						 icon, graphics,17);
				GraphicsUtil.restoreCanvas(graphics);

			}
		}

		GraphicsUtil.applyTextStyle(graphics, textStyle, renderContext);
		// The pressed text colour is used when selected with focus visible, and whenever the
		// layout is dirty regardless of selection.
		if (UiManager.focusVisible && this.selected || isLayoutDirty()) {

			GraphicsUtil.setPaintColor(graphics, this.pressedTextColor, renderContext);
		} else {
			GraphicsUtil.setPaintColor(graphics, this.textColor, renderContext);
		}

		// The baseline is the row bottom minus half the space the font leaves; a row of 40 with
		// font size 16 gives clipy + 40 - 12 = clipy + 28.
		GraphicsUtil.drawText(graphics,
				displayText,
				leftWidth + clipx + 2,// 为了显示偏中些
				(clipy + clipwidth) - (clipwidth - GraphicsUtil.getFontSize(GraphicsUtil.readTextStyle(graphics, renderContext))) / 2,
				83, renderContext);

		GraphicsUtil.setPaintColor(graphics, lineColor, renderContext);
		GraphicsUtil.drawLineSegment(graphics, clipx, clipy + clipwidth - 1,
				clipx + clipheight, clipy + clipwidth - 1,renderContext);

	}

	public boolean hitsIcon(int x, int y) {
		boolean res = false;
		// Only x is tested and y is ignored; only style-2 rows report a hit.
		if (x < leftWidth && this.type2 == 2) {
			res = true;
		}
		return res;
	}

	/**
	 * @return the listener
	 */
	public ClickListener getClickListener() {
		return listener;
	}

	public void setName2(String s) {
		this.name2 = s;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String nu) {
		url = nu;
	}

	@Override
	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean f) {
		focused = f;
	}

	public byte getState() {
		return state;
	}

	public String getHint() {
		return hint;
	}

	@Override
	public String getTarget() {
		return target;
	}

	/** The command kind that handleClick dispatches on, as set through setType. */
	public byte getKind() {
		return state;
	}

	/** An item marked default (a select's chosen option) is the focused one. */
	public boolean isDefault() {
		return isFocused();
	}

	public void setDefault(boolean b) {
		setFocused(b);
	}

	public String getCache() {
		// Returns the hint field.
		return getHint();
	}

	public String getHref() {
		return getUrl();
	}

	/** The cache directive sent with the item's request. */
	public String getMethod() {
		// Chains through getCache, so it yields the hint field as well.
		return getCache();
	}

	public void setState(byte s) {
		state = s;
	}

	public void setHint(String s) {
		hint = s;
	}

	@Override
	public void setTarget(String string) {
		target = string;
	}

	/**
	 * Release resources allocated by this widget.
	 * Subclass must call super.dispose() for correct release of superclass
	 * referenced objects
	 */
	@Override
	public void dispose() {
		super.dispose();
		// Only icons whose path is local go back to CachedImageFactory; other icons are not
		// released here.
		if (icon != null && StringUtil.isLocalPath(icon.getPath()))
		{
			CachedImageFactory.releaseImage(icon);
		}
	}

	@Override
	public void onSignal(byte t) {
		// Forwards the signal only for icons that are not local or that use the cache; a local,
		// uncached icon gets nothing.
		if (icon != null
				&& (!StringUtil.isLocalPath(icon.getPath()) || icon
						.isUseCache())){
			icon.onSignal(t);
		}
	}

	@Override
	public void onStart() {
		// Same filter as onSignal.
		if (icon != null
				&& (!StringUtil.isLocalPath(icon.getPath()) || icon
						.isUseCache())){
			icon.onStart();
		}
	}

	@Override
	public boolean handleEnter(boolean select, Page page) {
		// Hands the focused flag, hint and url to prefetch and returns its result.
		return prefetch(select, focused, hint, url);

	}

	@Override
	public void onResult(CachedImage cim, Object tag, int type) {
		// setIcon is virtual, so a subclass such as ListItem2 also re-runs its layout before the
		// widget is posted.
		setIcon(cim);
		InputEventManager.postEvent(this);
	}
}
