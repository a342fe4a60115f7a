/*
 * Implements one tab of a TabBar as a container holding three text labels (left, center and right)
 * and optional normal, down and focus icons. Its look depends on the parent bar: with no parent,
 * or when the bar reports top position, the default style uses flat label colors and CSS text
 * colors; otherwise it uses tab-bottom background images and icons. layout places the labels using
 * the bar's tabWidth. paint draws the background, an icon chosen by state, the bar's arrow and
 * then the inherited content. performClick turns the url into an Action and opens it, unless a
 * preceding setActive(true) asked it to skip one navigation.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.LanguageManager;
import com.calvolia.device.Config;
import com.calvolia.settings.AppSettings;
import com.calvolia.callback.ResultCallback;
import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.css.CssStyle;
import com.calvolia.engine.TaskEngine;
import com.calvolia.engine.StringUtil;

/**
 * layout, drawBorder, paint and updateHeight cast parent to TabBar without a null check, so the
 * button must be attached to a TabBar before it is laid out or painted.
 */
public class TabBarButton extends Container2 implements ResultCallback,
		Command {
	/**
	 * Every inset defined as 0 * Config.scale is zero whatever the scale; only the non-zero
	 * multipliers below grow with it.
	 */
	public static final int BORDER_LEFT = 0 * Config.scale;
	public static final int BORDER_TOP = 0 * Config.scale;
	public static final int BORDER_RIGHT = (0) * Config.scale;
	/**
	 * One percent of the screen width in integer arithmetic, e.g. screenWidth 720 gives 720 * 1 /
	 * 100 = 7; used as the bottom border in the default style.
	 */
	public static final int DIVIDER_WIDTH = Config.screenWidth * 1 / 100;
	public static final int LABEL_INSET = 0 * Config.scale;

	public static final int CORNER_RADIUS_X = (8) * Config.scale;
	public static final int CORNER_RADIUS_Y = (8) * Config.scale;
	public static final Object FOCUS_BORDER_IMAGE = GraphicsUtil
			.createTextStyle(0, 0, 4);
	public static final Object DOWN_BORDER_IMAGE = GraphicsUtil
			.createTextStyle(0, 0, 4);
	public static final int NORMAL_INSET = (0) * Config.scale;
	public static final int NORMAL_INSET_TOP = 0 * Config.scale;
	public static final int PUSH_CORNER_X = (8) * Config.scale;
	public static final int PUSH_CORNER_Y = (8) * Config.scale;
	public static final int LABEL_INSET_TOP = 0 * Config.scale;

	public static final Object LEFT_BACKGROUND = GraphicsUtil
			.createTextStyle(0, 0, 8);
	public static final Object PRESSED_BORDER_IMAGE = GraphicsUtil
			.createTextStyle(0, 0, 4);
	public static final Object FOCUS_LABEL_IMAGE = GraphicsUtil
			.createTextStyle(0, 0, 4);
	public static final CachedImage TAB_BOTTOM_NORMAL = CachedImageFactory
			.loadImage(Config.imagePath + "tab-bottom-normal.png");
	public static final CachedImage TAB_BOTTOM_FOCUS = CachedImageFactory
			.loadImage(Config.imagePath + "tab-bottom-focus.png");
	public static final CachedImage TAB_BOTTOM_DOWN = CachedImageFactory
			.loadImage(Config.imagePath + "tab-bottom-down.png");

	/**
	 * Per-instance text style; setFontSize changes this object in place and then reapplies it
	 * through updateFont.
	 */
	public Object font = GraphicsUtil.createTextStyle(0, 0, 8);
	/**
	 * These fields keep the text passed to the setters; layout wraps them again into the labels on
	 * every pass, so they must stay in sync with the setters.
	 */
	String leftText, centerText, rightText;
	String url = null;
	String linkTitle = null;
	boolean selected3 = false;

	public boolean colorsLocked = false;
	String target = "_self";
	boolean prefetch = false;
	String cache = null;

	StringItem leftLabel = null, centerLabel = null, rightLabel = null;
	/**
	 * -1 in the shadow and color fields below means unset; applyTextColors skips any color still
	 * at -1.
	 */
	int layoutMode = ColorTheme.white;
	CachedImage normalImage = null, downImage = null, focusImage = null;
	int paddingLeft2 = 0, paddingTop2 = 0, paddingRight2 = 0, paddingBottom2 = 0;
	int shadowLeft = -1, shadowTop = -1, shadowRight = -1, shadowBottom = -1;
	int textColor = -1, textColorFocus = -1, textColorDown = -1;
	// set by setActive(true): the next performClick() does not navigate
	private boolean navigationPending = false;
	String fontSize2 = null;

	public TabBarButton(int width, int height) {
		super(width, height);
		setShown(false);
		leftLabel = new StringItem();
		centerLabel = new StringItem();
		rightLabel = new StringItem();
		rightLabel.setMarginAll(0);
		leftLabel.setBorderAll(0);
		centerLabel.setBorderAll(0);
		rightLabel.setBorderAll(0);
		leftLabel.setPaddingAll(0);
		centerLabel.setPaddingAll(0);
		rightLabel.setPaddingAll(0);
		appendChild(leftLabel);
		appendChild(centerLabel);
		appendChild(rightLabel);
	}

	public byte getType() {
		return 0;
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public String getLeftText() {
		// Returns the label's current text, which layout may replace with a width-fitted version
		// of leftText, rather than the stored field.
		return leftLabel.label;
	}

	/**
	 * Stores the raw text for later re-wrapping and shows it right away; always returns 1.
	 */
	public byte setLeftText(String leftText) {
		this.leftText = leftText;
		leftLabel.setLabel(leftText);
		return 1;
	}

	public String getCenterText() {
		return centerLabel.label;
	}

	public byte setCenterText(String centerText) {
		this.centerText = centerText;
		centerLabel.setLabel(centerText);
		return 1;
	}

	public String getRightText() {
		return rightLabel.label;
	}

	public byte setRightText(String rightText) {
		this.rightText = rightText;
		rightLabel.setLabel(rightText);
		return 1;
	}

	public FormScreen getForm() {
		return null;
	}

	public String getUrl() {
		return url;
	}

	public boolean isSelected() {
		return selected3;
	}

	public String getTarget() {
		return target;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSelected(boolean selected3) {
		this.selected3 = selected3;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/** prefetch="true": the page behind the tab is loaded ahead. */
	public void setPrefetch(boolean prefetch) {
		this.prefetch = prefetch;
	}

	/** The cache directive sent with the tab's request. */
	public void setCache(String cache) {
		this.cache = cache;
	}

	public String getCache() {
		return cache;
	}

	public byte getKind() {
		return 0;
	}

	@Override
	public void setActive(boolean active) {
		// Only activation arms the skip; deactivation leaves the flag as it is, and performClick
		// is what clears it.
		super.setActive(active);
		if (active) {
			navigationPending = true;
		}
	}

	/**
	 * Skips navigation exactly once after setActive(true), then always clears the flag at the end,
	 * so the following click navigates normally. An empty or null url opens nothing.
	 */
	public void performClick() {
		if (!navigationPending) {
			// Runs the inherited compare on the textB pair only when at least one of them is set.
			if (textB != null || textBAlt != null) {
				compare(textB, textBAlt);
			}
			String url = this.url;
			if (!StringUtil.isEmpty(url)) {
				Action action;
				// Network urls get a request carrying the link title when it has text; any
				// other url is handed to CommandFactory as-is and gets no title.
				if (StringUtil.isNetworkUrl(url)) {
					HttpRequest linkAction = CommandFactory
							.createRequest(AppSettings.proxyName);
					linkAction.setUrl(url);
					String linkTitle = this.linkTitle;
					if (!StringUtil.isEmpty(linkTitle)) {
						linkAction.title = linkTitle;
					}
					action = linkAction;
				} else {
					action = CommandFactory.create(url, AppSettings.proxyName);
				}
				// The target defaults to "_self" unless setTarget changed it.
				action.setTarget(target);
				UiManager.getInstance().openHref(action);
			}
		}
		navigationPending = false;
	}

	/**
	 * Marks the button and all three labels pressed so they can be drawn in their pressed state
	 * together; release undoes the same four flags.
	 */
	public void press() {
		setPressed(true);
		leftLabel.setPressed(true);
		centerLabel.setPressed(true);
		rightLabel.setPressed(true);
		isPressed();
	}

	public void release() {
		setPressed(false);
		leftLabel.setPressed(false);
		centerLabel.setPressed(false);
		rightLabel.setPressed(false);
	}

	/**
	 * Selection is updated before the label focus flags; the compare on the styleSourceBackup pair
	 * runs only when fireEvent is true and one of them is set.
	 */
	public void focus(boolean fireEvent) {
		updateSelected(true, true);
		leftLabel.focused = true;
		centerLabel.focused = true;
		rightLabel.focused = true;
		if (fireEvent && (styleSourceBackup != null || styleSourceBackupAlt != null)) {
			compare(styleSourceBackup, styleSourceBackupAlt);
		}
	}

	/**
	 * Mirrors focus: clears selection and label focus, then runs compare on the textA pair when
	 * fireEvent is true and one of them is set.
	 */
	public void blur(boolean fireEvent) {
		updateSelected(false, true);
		leftLabel.focused = false;
		centerLabel.focused = false;
		rightLabel.focused = false;
		if (fireEvent && (textA != null || textAAlt != null)) {
			compare(textA, textAAlt);
		}
	}

	/**
	 * Lays out the button along swapped axes: the button's width comes from label widths plus
	 * vertical padding and margins, and the width argument goes to setHeight. paint reads its
	 * width from getHeight() and its height from getWidth() to match.
	 */
	void layout(int width) {
		// When the bar's heightIsPercent flag is set, the button simply takes the width of the
		// bar's scroll panel.
		if (((TabBar) parent).heightIsPercent) {
			setWidth(((TabBar) parent).scrollPanel.getWidth());
		} else if (isDefaultStyle()) {
			// Two stacked labels get the extra Spacing.defaultHeight and Spacing.defaultHeight gap between them; a
			// single label does not.
			if (!StringUtil.isEmpty(leftLabel.label)
					&& !StringUtil.isEmpty(centerLabel.label)) {
				setWidth(centerLabel.getWidth() + leftLabel.getWidth()
						+ paddingTop + paddingBottom + marginTop
						+ marginBottom + Spacing.defaultHeight + Spacing.defaultHeight);
			} else {
				setWidth(centerLabel.getWidth() + leftLabel.getWidth()
						+ paddingTop + paddingBottom + marginTop
						+ marginBottom);
			}
		} else {
			// In the bottom style the size comes from the tab-bottom image height plus vertical
			// padding and margins, whatever the labels hold.
			setWidth(TAB_BOTTOM_NORMAL.getHeight() + paddingTop
					+ paddingBottom + marginBottom + marginTop);
		}
		setHeight(width);
		// Reattaches rightLabel when it has no parent2, so the steps below always act on an
		// attached label.
		if (rightLabel.parent2 == null) {
			appendChild(rightLabel);
		}
		int offsetX = getOuterLeft() - getLeft();
		int offsetY = getOuterTop() - getTop();
		if (!StringUtil.isEmpty(leftText)) {
			// Text is refitted from the stored raw strings each pass; in the default style the
			// right label may use the full width instead of the content width.
			leftLabel.setTextWithinWidth(leftText, getContentWidth());
		}
		if (!StringUtil.isEmpty(rightText)) {
			if (isDefaultStyle()) {
				rightLabel.setTextWithinWidth(rightText, getWidth());
			} else {
				rightLabel.setTextWithinWidth(rightText, getContentWidth());
			}
		}
		if (!StringUtil.isEmpty(centerLabel)) {
			centerLabel.setTextWithinWidth(centerText, getContentWidth());
		}
		// Centers using each label's height against the content width, e.g. content width 100,
		// label height 20 gives (100 - 20) / 2 = 40 plus offsetX.
		int leftX = (getContentWidth() - leftLabel.getHeight()) / 2 + offsetX;
		leftLabel.setX(leftX);
		int centerX = (getContentWidth() - centerLabel.getHeight()) / 2 + offsetX;
		centerLabel.setX(centerX);
		rightLabel.setVisible(true);
		centerLabel.setVisible(true);
		int leftY;
		int centerY;
		if (!StringUtil.isEmpty(leftLabel.label)
				&& !StringUtil.isEmpty(centerLabel.label)) {
			// With both labels filled they are centered as a stack, e.g. content height 60, font
			// size 16, centerLabel width 20: (60 - 16 - 20) / 2 = 12 plus offsetY. centerLabel
			// then sits one font size lower, plus two Spacing.defaultHeight gaps in the default
			// style.
			leftY = (getContentHeight() - GraphicsUtil.getFontSize(font) - centerLabel
					.getWidth()) / 2 + offsetY;
			// A loaded normal icon takes space above centerLabel, so centerLabel is shifted down
			// by the icon height after centering icon and label together.
			if (normalImage != null && normalImage.getImage() != null) {
				centerY = (getContentHeight() - normalImage.getHeight() - centerLabel
						.getWidth()) / 2 + offsetY + normalImage.getHeight();
			} else if (isDefaultStyle()) {
				centerY = GraphicsUtil.getFontSize(font) + leftY
						+ Spacing.defaultHeight + Spacing.defaultHeight;
			} else {
				centerY = GraphicsUtil.getFontSize(font) + leftY;
			}
		} else {
			if (!StringUtil.isEmpty(leftLabel.label)) {
				leftY = (getContentHeight() - GraphicsUtil.getFontSize(font))
						/ 2 + offsetY;
			} else {
				// An empty label is parked at y 0 instead of being centered.
				leftY = 0;
			}
			if (!StringUtil.isEmpty(centerLabel.label)) {
				if (normalImage != null && normalImage.getImage() != null) {
					centerY = (getContentHeight() - normalImage.getHeight() - centerLabel
							.getWidth()) / 2 + offsetY + normalImage.getHeight();
				} else {
					centerY = (getContentHeight() - centerLabel.getWidth()) / 2
							+ offsetY;
				}
			} else {
				centerY = 0;
			}
		}
		centerLabel.setY(centerY);
		leftLabel.setY(leftY);
		rightLabel.resizeToContentWidth();
		rightLabel.resizeToContentHeight();
		// Pins rightLabel to the top-right corner of the content area after sizing it to its text;
		// it is hidden when its label is empty.
		int rightX = offsetX + (getContentWidth() - rightLabel.getWidth());
		rightLabel.setX(rightX);
		rightLabel.setY(offsetY);
		if (StringUtil.isEmpty(rightLabel.label)) {
			rightLabel.setVisible(false);
		}
	}

	/**
	 * Sets the style defaults that applyStyleSet later lets CSS override. In the default style the
	 * side padding is half of one percent of the screen width times the scale, e.g. screenWidth
	 * 480 gives 480 / 100 = 4, then 2, then 2 * scale.
	 */
	public void initStyle(BaseWindow theme) {
		if (isDefaultStyle()) {
			paddingLeft = Config.screenWidth * 1 / 100 / 2 * Config.scale;
			paddingRight = Config.screenWidth * 1 / 100 / 2 * Config.scale;
			borderBottom = DIVIDER_WIDTH;
			setBorderBottom(borderBottom);
			leftLabel.setTextAlignment((byte) 4);
			leftLabel.setData(font);
			leftLabel.setBackgroundColor(3355443);
			leftLabel.setFocusedColor(3355443);
			leftLabel.setNormalColor(3355443);
			leftLabel.setMarginAll(LABEL_INSET);
			centerLabel.setTextAlignment((byte) 4);
			centerLabel.setData(DOWN_BORDER_IMAGE);
			centerLabel.setBackgroundColor(11711154);
			centerLabel.setFocusedColor(11711154);
			centerLabel.setNormalColor(11711154);
			rightLabel.backgroundOffset[0] = CORNER_RADIUS_X;
			rightLabel.backgroundOffset[1] = CORNER_RADIUS_Y;
			rightLabel.setTextAlignment((byte) 4);
			rightLabel.backgroundRepeat = LanguageManager.patch3Key;
			rightLabel.backgroundPatch[0] = Config.scale * 8;
			rightLabel.backgroundPatch[1] = Config.scale * 8;
			rightLabel.loadImage(Config.imagePath + "push.png");
			rightLabel.setBackgroundColor(16777215);
			rightLabel.setNormalColor(16777215);
			rightLabel.setFocusedColor(16777215);
			rightLabel.setData(FOCUS_BORDER_IMAGE);
		} else {
			// The bottom style loads a new handle for each tab-bottom image from the shared
			// constants' paths and stretches all three over the button.
			background = CachedImageFactory.loadImage(TAB_BOTTOM_NORMAL
					.getPath());
			backgroundDown = CachedImageFactory.loadImage(TAB_BOTTOM_DOWN.getPath());
			backgroundFocus = CachedImageFactory.loadImage(TAB_BOTTOM_FOCUS
					.getPath());
			backgroundRepeat = LanguageManager.stretchKey;
			backgroundDownRepeat = LanguageManager.stretchKey;
			backgroundFocusRepeat = LanguageManager.stretchKey;
			backgroundOffset[0] = 0;
			backgroundOffset[1] = 0;
			backgroundDownOffset[0] = 0;
			backgroundDownOffset[1] = 0;
			backgroundFocusOffset[0] = 0;
			backgroundFocusOffset[1] = 0;
			marginLeft = 0;
			marginTop = 0;
			setPaddingAll(NORMAL_INSET_TOP);
			setBorderBottom(NORMAL_INSET);
			// In both styles rightLabel gets a push.png background split into 8 * scale patches,
			// with offsets from the corner constants.
			rightLabel.backgroundOffset[0] = PUSH_CORNER_X;
			rightLabel.backgroundOffset[1] = PUSH_CORNER_Y;
			rightLabel.setTextAlignment((byte) 4);
			rightLabel.backgroundRepeat = LanguageManager.patch3Key;
			rightLabel.backgroundPatch[0] = Config.scale * 8;
			rightLabel.backgroundPatch[1] = Config.scale * 8;
			rightLabel.loadImage(Config.imagePath + "push.png");
			rightLabel.setData(PRESSED_BORDER_IMAGE);
			rightLabel.setBackgroundColor(16777215);
			rightLabel.setFocusedColor(16777215);
			rightLabel.setNormalColor(16777215);
			Logger2.debug("" + rightLabel.getHeight());
			leftLabel.setTextAlignment((byte) 4);
			leftLabel.setBackgroundColor(13421772);
			leftLabel.setFocusedColor(13421772);
			leftLabel.setNormalColor(13421772);
			leftLabel.setData(LEFT_BACKGROUND);
			leftLabel.setMarginAll(LABEL_INSET_TOP);
			centerLabel.setTextAlignment((byte) 4);
			centerLabel.setData(FOCUS_LABEL_IMAGE);
			centerLabel.setBackgroundColor(13421772);
			centerLabel.setFocusedColor(16777215);
			centerLabel.setNormalColor(16777215);
		}
	}

	/**
	 * The bottom style uses the inherited border. The default style draws borders only on the
	 * bar's selected tab and only when some side is thicker than zero; each side is filled
	 * separately, and a side whose color is -1 is skipped.
	 */
	protected void drawBorder(Object g, int x, int y, int width, int height) {
		if (!isDefaultStyle()) {
			super.drawBorder(g, x, y, width, height);
		} else if (((TabBar) parent).selectedTab.equals(this)
				&& (borderTop > 0 || borderBottom > 0 || borderLeft > 0 || borderRight > 0)) {
			if (borderTopColor != -1) {
				GraphicsUtil.setPaintColor(g, borderTopColor, renderContext);
				GraphicsUtil.fillRect(g, x, y, width, borderTop, renderContext);
			}
			if (borderBottomColor != -1) {
				GraphicsUtil.setPaintColor(g, borderBottomColor, renderContext);
				GraphicsUtil.fillRect(g, x, y + height - borderBottom, width,
						borderBottom, renderContext);
			}
			if (borderLeftColor != -1) {
				GraphicsUtil.setPaintColor(g, borderLeftColor, renderContext);
				GraphicsUtil.fillRect(g, x, y, borderLeft, height, renderContext);
			}
			if (borderRightColor != -1) {
				GraphicsUtil.setPaintColor(g, borderRightColor, renderContext);
				GraphicsUtil.fillRect(g, x + width - borderRight, y,
						borderRight, height, renderContext);
			}
		}
	}

	/**
	 * Left empty so the inherited paint path draws no background; paint draws it itself through
	 * paintOwnBackground before the icon.
	 */
	protected void drawBackground(Object g, int x, int y, int width, int height) {
	}

	protected void paintOwnBackground(Object g, int x, int y, int width,
			int height) {
		super.drawBackground(g, x, y, width, height);
	}

	@Override
	public void paint(Object g) {
		// Paints nothing while the button is not displayed; the clip is opened and closed around
		// all drawing.
		if (isDisplayed()) {
			int x = getScreenX();
			int y = getScreenY();
			int width = getHeight();
			int height = getWidth();
			beginClip(g);
			paintOwnBackground(g, x, y, width, height);
			// The icon is anchored at the horizontal middle, and its y moves up by half the center
			// label's height when that label has text.
			int imageX = x + getHeight() / 2;
			int imageY = getWidth() / 2 + y;
			if (!StringUtil.isEmpty(centerLabel.label)) {
				imageY -= centerLabel.getHeight() / 2;
			}
			if (!isDefaultStyle()) {
				// Icon choice in the bottom style: pressed uses focusImage, the bar's selected tab
				// uses downImage, anything else uses normalImage; each falls back to normalImage
				// when its own image is null.
				if (isPressed()) {
					if (focusImage != null) {
						GraphicsUtil.drawImage(g, focusImage.getImage(), imageX,
								imageY, 17);
					} else if (normalImage != null) {
						GraphicsUtil.drawImage(g, normalImage.getImage(), imageX,
								imageY, 17);
					}
				} else if (((TabBar) parent).selectedTab.equals(this)) {
					if (downImage != null) {
						GraphicsUtil.drawImage(g, downImage.getImage(), imageX,
								imageY, 17);
					} else if (normalImage != null) {
						GraphicsUtil.drawImage(g, normalImage.getImage(), imageX,
								imageY, 17);
					}
				} else if (normalImage != null) {
					GraphicsUtil.drawImage(g, normalImage.getImage(), imageX,
							imageY, 17);
				}
			}
			((TabBar) parent).drawArrow(g, this);
			// Runs after the background, icon and arrow, so whatever it draws lands on top of
			// them.
			super.paint(g);
			endClip(g);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		leftLabel.dispose();
		centerLabel.dispose();
		rightLabel.dispose();
		// Each cached image is released and its field cleared, so later calls no longer reach the
		// released image.
		CachedImageFactory.releaseImage(normalImage);
		normalImage = null;
		CachedImageFactory.releaseImage(downImage);
		downImage = null;
		CachedImageFactory.releaseImage(focusImage);
		focusImage = null;
	}

	@Override
	public boolean handleEnter(boolean immediate, Page context) {
		// Hands the tab's prefetch flag, url and cache directive to the inherited prefetch.
		return prefetch(immediate, prefetch, url, cache);
	}

	@Override
	public void applyStyleSet(BaseWindow theme) {
		initStyle(theme);
		super.applyStyleSet(theme);
		if (parent != null && ((TabBar) parent).styleSet != null) {
			applyStyle(((TabBar) parent).styleSet);
		}
		applyStyle(styleSet);
	}

	/**
	 * Applies only in the default style. "color" sets all three text colors first, so
	 * "color_focus" and "color_down" can then override their own one, e.g. color and color_focus
	 * set, color_down absent: the down color keeps the "color" value.
	 */
	public void applyStyle(CssStyle css) {
		if (css != null && isDefaultStyle()) {
			String color = css.getProperty("color");
			if (color != null) {
				int value = StringUtil.parseColor(color);
				textColor = value;
				textColorFocus = value;
				textColorDown = value;
			}
			String colorFocus = css.getProperty("color_focus");
			if (colorFocus != null) {
				textColorFocus = StringUtil.parseColor(colorFocus);
			}
			String colorDown = css.getProperty("color_down");
			if (colorDown != null) {
				textColorDown = StringUtil.parseColor(colorDown);
			}
			String size = css.getProperty("font-size");
			if (size != null) {
				fontSize2 = size;
			}
			applyTextColors();
		}
	}

	/**
	 * Maps textColor to the left label's background color, textColorFocus to its focused color and
	 * textColorDown to its normal color; only values other than -1 are applied, and a stored font
	 * size is reapplied on every call.
	 */
	private void applyTextColors() {
		if (textColor != -1) {
			leftLabel.setBackgroundColor(textColor);
		}
		if (textColorFocus != -1) {
			leftLabel.setFocusedColor(textColorFocus);
		}
		if (textColorDown != -1) {
			leftLabel.setNormalColor(textColorDown);
		}
		if (fontSize2 != null) {
			setFontSize(fontSize2);
		}
	}

	/**
	 * Always returns true; the new size is rebuilt into the shared font and applied with a copy of
	 * the current paint.
	 */
	public boolean setFontSize(String size) {
		ComponentBuilder.setFontSize(font, size);
		updateFont(font, paint);
		return true;
	}

	public void updateFont(Object currentFont, Object source) {
		this.currentFont = currentFont;
		// The paint is copied before the text style is applied, so the source object is not the
		// one being styled here.
		paint = GraphicsUtil.copyPaint(source);
		GraphicsUtil.applyTextStyle(null, this.currentFont, paint);
	}

	@Override
	public void updateHeight(int width) {
		layout(((TabBar) parent).tabWidth);
	}

	private boolean isDefaultStyle() {
		// A button with no parent counts as default style, so the icon setters below do nothing
		// until the button is in a bar that is not in top position.
		return parent == null ? true : ((TabBar) parent).isTopPosition();
	}

	public String getDownImagePath() {
		return downImage != null ? downImage.getPath() : "";
	}

	public String getNormalImagePath() {
		return normalImage != null ? normalImage.getPath() : "";
	}

	public String getFocusImagePath() {
		return focusImage != null ? focusImage.getPath() : "";
	}

	/**
	 * Swaps the icon through the image cache and registers this button as listener with id 1;
	 * always returns 1, even when the default style ignores the call.
	 */
	public byte setNormalImage(String path) {
		if (!isDefaultStyle()) {
			normalImage = CachedImageFactory.reuseImageWithListener(normalImage, path,
					this, 1);
		}
		return 1;
	}

	public byte setDownImage(String path) {
		if (!isDefaultStyle()) {
			downImage = CachedImageFactory.reuseImageWithListener(downImage, path, this, 2);
		}
		return 1;
	}

	public byte setFocusImage(String path) {
		if (!isDefaultStyle()) {
			focusImage = CachedImageFactory.reuseImageWithListener(focusImage, path, this,
					3);
		}
		return 1;
	}

	/**
	 * Only the normal icon (id 1) triggers a screen update when loaded; down and focus icons are
	 * picked up at the next repaint.
	 */
	public void onResult(CachedImage image, Object data, int id) {
		if (id == 1) {
			InputEventManager.requestUpdate();
		}
	}

	@Override
	public void pointerPressed(int x, int y) {
		// Press time and screen position are recorded, and the button is queued on the background
		// task engine, only when a drag listener, textD or textC is present; the pressed state and
		// the inherited handling follow in every case.
		if (getDragListener() != null
				|| !StringUtil.isEmpty(textD)
				|| !StringUtil.isEmpty(textC)) {
			lastTouchTime = System.currentTimeMillis();
			TaskEngine.getBackgroundInstance().addTask(this);
			downX = getScreenX() + x;
			downY = getScreenY() + y;
		}
		super.setPressed(true);
		super.pointerPressed(x, y);
	}

}
