/*
 * A list row widget that places an optional checkbox, left icon, content paragraph, prompt badge,
 * right icon and arrow across its width. It draws them with a focus gradient, a cutline, an edit
 * icon strip and a sliding delete button, and turns taps into navigation. init builds the fixed
 * parts and styles them, the setText methods create optional parts lazily, and updateHeight and
 * layoutParts rebuild the child list and row height. Touch handlers compare down and up positions
 * to choose between a swipe, a checkbox toggle, a delete move, or opening the row's url.
 * Background threads step the shared fields slideOffset, swipeOffset, animating and scrolling,
 * which onDraw and the touch handlers read.
 */
package com.calvolia.widget;

import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadManager;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.settings.AppSettings;
import com.calvolia.css.CssHelper;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;

public class ListCell extends Container2 implements Command, ClickListener, Checkable {

	/**
	 * Density-scaled margins and icon sizes. The icon constants feed the top and bottom margins of
	 * the left and right icons.
	 */
	static final int deleteMargin = Config.density * 7;
	static final int leftIconMargin = Config.density * 6;
	static final int leftIconWidth = Config.density * 7;
	static final int rightIconWidth = Config.density * 7;
	static final int rightIconMargin = Config.density * 6;
	static final int leftIconHeight = Config.density * 7;
	static final int rightIconHeight = Config.density * 7;
	static final int promptSize = Config.density * 8;
	/**
	 * Pixels each child moves per tick in startScrollLeft and startScrollRight; with density 2
	 * that is 10 px every 4 * animDelay ms.
	 */
	public static final int scrollStep = Config.density * 5;

	/**
	 * How much of the delete button is clipped away from its left in onDraw. It equals the
	 * button's getOuterHeight() when hidden and 0 when fully shown.
	 */
	public int slideOffset;
	public String url;
	public String target;
	public String extra;
	public boolean newWindow;
	public boolean checkboxVisible;
	public boolean arrowVisible;
	public ValueField editIcon;
	public ValueField deleteButton;
	public StringItem checkbox;
	public StringItem prompt;
	public ValueField leftIcon;
	public ValueField rightIcon;
	public ValueField arrowIcon;
	public ValueField arrowActive;
	public ValueField arrowInactive;
	public Paragraph content;

	/**
	 * Script text run by isConditionMet; when it is empty, conditionObject is called instead.
	 */
	public String condition;

	public Object conditionObject;

	/**
	 * Set by setValue2 and applied by applyPending, which reacts only to "true" or "false".
	 */
	private String checkedValue = null;

	/**
	 * Running maximum of the children's getOuterWidth() seen by updateFocus. updateHeight resets
	 * it so each layout recomputes the row height from scratch.
	 */
	public int maxTextWidth = 0;
	public int minMarkWidth = 0;
	public int rowHeight = getInnerWidth();
	private boolean selected = false;
	private Object textColor = com.calvolia.adapter.ui.GraphicsUtil.createTextStyle(0, 0, 4);
	public boolean arrowEnabled = true;
	public CachedImage cutlineImage = Resources.getLineImage();
	/**
	 * Source x offset into the edit-alt image strip, moved in steps of one sixth of the strip
	 * width.
	 */
	public int swipeOffset = 0;
	public boolean showCutline = true;
	/**
	 * Size text for the left icon; a trailing "%" sets widthIsPercent. heightText plays the same
	 * role for the right icon.
	 */
	private String widthText = "";
	private boolean widthIsPercent = false;
	private boolean heightIsPercent = false;
	private String heightText = "";
	public int cutlineHeight = 1;
	/**
	 * True while the delete button is revealed or being revealed. It gates the delete tap, the
	 * edit-icon toggle and plain taps in onTouchUp.
	 */
	public boolean animating = false;
	/**
	 * Locked rows refuse swipes and are laid out with children shifted right so the edit icon
	 * shows.
	 */
	public boolean locked = false;
	/**
	 * touchDownY records the row's screen Y rather than the finger's, so onTouchUp measures how
	 * far the row itself scrolled.
	 */
	int touchDownX = 0;
	int touchDownY = 0;
	/**
	 * Minimum horizontal travel in pixels for a swipe, and maximum row drift that still counts as
	 * one.
	 */
	final int swipeThreshold;
	private boolean scrolling;
	public int animDelay;
	public int longAnimDelay;

	/**
	 * The row registers itself as its own click listener and takes its pressed gradient from the
	 * theme's list focus colours.
	 */
	public ListCell(int width, int height) {
		super(width, height);
		swipeThreshold = 100;
		scrolling = false;
		animDelay = 10;
		longAnimDelay = 50;
		setListener((ClickListener) this);
		downGradientStart = ColorTheme.listItemFocusColor1;
		downGradientEnd = ColorTheme.listItemFocusColor2;
	}

	public void setWidthIsPercent(boolean value) {
		widthIsPercent = value;
	}

	public void setHeightIsPercent(boolean value) {
		heightIsPercent = value;
	}

	public String getWidthText() {
		return widthText;
	}

	public String getHeightText() {
		return heightText;
	}

	/**
	 * Stores the left icon's size text and its percent flag. Returns 1 when the text differs from
	 * the stored one, and -1 when it is equal or null. A null src leaves all state unchanged.
	 */
	public byte readByte(String src) {
		int ret = -1;
		if (src != null) {
			if (widthText.equals(src) == false) {
				ret = 1;
			}
			setWidthIsPercent(normalizeUrl(src));
			widthText = src;
		}
		return (byte) ret;
	}

	/**
	 * True only for non-null, non-empty text ending in "%": "20%" gives true, "20" gives false.
	 */
	public boolean normalizeUrl(String path) {
		boolean highlighted = (path != null) && "".equals(path) == false
				&& path.endsWith("%");
		return highlighted;
	}

	/**
	 * Same contract as readByte, but for the right icon's size text.
	 */
	public byte setHeightText(String src) {
		int ret = -1;
		if (src != null) {
			if (heightText.equals(src) == false) {
				ret = 1;
			}
			setHeightIsPercent(normalizeUrl(src));
			heightText = src;
		}
		return (byte) ret;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Builds the delete button, the edit icon, the checkbox and three arrow fields. arrowIcon is
	 * the displayed arrow; arrowActive and arrowInactive only supply images that onDraw copies
	 * into it.
	 */
	public void init(BaseWindow window, int mode) {
		deleteButton = new ValueField();
		deleteButton.readByte(Resources.getDeleteImage().getPath());
		// Replaces the text style before measuring, so the delete button's height is its label
		// width plus deleteIconInset on both sides.
		textColor = com.calvolia.adapter.ui.GraphicsUtil.createTextStyle(0, 0, 0);
		deleteButton.setHeight(Resources.deleteIconInset
				* 2
				+ com.calvolia.adapter.ui.GraphicsUtil.measureTextWidth(textColor, LanguageManager.deleteButton,
						renderContext));
		editIcon = new ValueField();
		editIcon.readByte(Resources.getEditImage().getPath());
		checkbox = new StringItem();
		checkbox.setLayout((byte) 1);
		checkbox.setHighlighted(true);
		checkbox.marginRight = Config.density * 6;
		checkbox.setPreferredWidth(com.calvolia.adapter.ui.GraphicsUtil
				.getFontSize(com.calvolia.adapter.ui.GraphicsUtil.createDefaultTextStyle()));
		// Copies the resolved width back as the preferred width and uses it as the height, keeping
		// the checkbox square.
		checkbox.preferredWidth = checkbox.getWidth();
		checkbox.setHeight(checkbox.getWidth());
		String source = Resources.getCheckBoxBgImage().getPath();
		onIconChanged(source);
		arrowIcon = new ValueField();
		arrowIcon.id = "arrow";
		arrowIcon.readByte(Resources.getTreeCloseImage().getPath());
		arrowIcon.marginTop = Config.density * 7;
		arrowIcon.marginBottom = Config.density * 7;
		arrowIcon.marginLeft = Config.density * 6;
		arrowIcon.marginRight = Config.density * 6;
		arrowInactive = new ValueField();
		arrowInactive.id = "arrow";
		arrowInactive.readByte(Resources.getTreeCloseImage().getPath());
		arrowInactive.marginTop = Config.density * 7;
		arrowInactive.marginBottom = Config.density * 7;
		arrowInactive.marginLeft = Config.density * 6;
		arrowInactive.marginRight = Config.density * 6;
		arrowActive = new ValueField();
		arrowActive.id = "arrow_w";
		arrowActive.readByte(Resources.getTreeCloseWImage().getPath());
		arrowActive.marginTop = Config.density * 7;
		arrowActive.marginBottom = Config.density * 7;
		arrowActive.marginLeft = Config.density * 6;
		arrowActive.marginRight = Config.density * 6;
		initParts(window);
	}

	private void onIconChanged(String icon) {
	}

	/**
	 * Builds style type names as "list-<type>-<part>"; for type "plain" the edit icon gets
	 * "list-plain-edit". Only parts that already exist are styled.
	 */
	void initParts(BaseWindow win) {
		String prefix = "list-" + type + "-";
		if (editIcon != null) {
			editIcon.type = prefix + "edit";
			editIcon.applyStyleSet(win);
			editIcon.applyStyleSet(win);
		}
		if (checkbox != null) {
			checkbox.type = prefix + "checkbox";
			checkbox.applyStyleSet(win);
			checkbox.applyStyleSet(win);
		}
		if (leftIcon != null) {
			leftIcon.type = prefix + "lefticon";
			leftIcon.applyStyleSet(win);
			leftIcon.applyStyleSet(win);
		}
		if (content != null) {
			content.type = prefix + "content";
			content.applyStyleSet(win);
			content.applyStyleSet(win);
		}
		if (rightIcon != null) {
			rightIcon.type = prefix + "righticon";
			rightIcon.applyStyleSet(win);
			rightIcon.applyStyleSet(win);
		}
		if (prompt != null) {
			prompt.type = prefix + "prompt";
			prompt.applyStyleSet(win);
			prompt.applyStyleSet(win);
		}
		if (arrowIcon != null) {
			arrowIcon.type = prefix + "arrow";
			arrowIcon.applyStyleSet(win);
			arrowIcon.applyStyleSet(win);
		}
		if (deleteButton != null) {
			deleteButton.type = prefix + "delete";
			deleteButton.applyStyleSet(win);
			deleteButton.applyStyleSet(win);
		}
		if (CssHelper.selectStyle(win.nativeHandle, prefix + "cutline") != null) {
		}
	}

	/**
	 * Clears the children and repositions every part. The checkbox and left icon advance from the
	 * left edge, while the arrow, prompt and right icon advance from the right edge. The width
	 * that remains goes to the content. Each part's getOuterHeight() serves as its horizontal
	 * extent here. Example: an inner width of 300 with a 40 checkbox, a 50 left icon and a 30
	 * arrow leaves the content 180, starting at offset 90.
	 */
	public void layoutParts() {
		clearChildren();
		int left = getOuterLeft() - getLeft();
		int right = getOuterLeft() - getLeft() + getInnerWidth();
		int width = getInnerWidth();
		if (editIcon != null) {
			// Puts the edit icon just past the left edge, so it stays off-screen until
			// startScrollLeft or a locked updateHeight shifts the children right.
			editIcon.setInnerLeft(-(editIcon.getOuterHeight() + (getLeft() - getInnerLeft())));
			updateFocus(editIcon);
		}
		if ((checkbox != null) && checkboxVisible) {
			checkbox.setInnerLeft(left);
			checkbox.setFocused(selected);
			left += checkbox.getOuterHeight();
			width -= checkbox.getOuterHeight();
			updateFocus(checkbox);
		}
		if (leftIcon != null) {
			leftIcon.setInnerLeft(left);
			applyIconSize(widthIsPercent, widthText, leftIcon);
			left += leftIcon.getOuterHeight();
			width -= leftIcon.getOuterHeight();
			updateFocus(leftIcon);
		}
		if ((arrowIcon != null) && arrowVisible) {
			arrowIcon.setInnerLeft(right - arrowIcon.getOuterHeight());
			right -= arrowIcon.getOuterHeight();
			width -= arrowIcon.getOuterHeight();
			updateFocus(arrowIcon);
		}
		if (prompt != null) {
			if (prompt.isShown()) {
				// The prompt shows only the first line that fits the width of a fixed
				// ten-character sample string.
				String firstLine = TextWrapper.create().firstLine(prompt.text8,
						com.calvolia.adapter.ui.GraphicsUtil.measureTextWidth(textColor, "abcdefghig",
								renderContext), textColor, renderContext);
				prompt.normalizeUrl(firstLine);
				prompt.growToContentWidth();
				prompt.growToContentHeight();
				prompt.setInnerLeft(right - prompt.getOuterHeight());
				right -= prompt.getOuterHeight();
				width -= prompt.getOuterHeight();
			}
			// A hidden prompt is still appended as a child but takes no width.
			updateFocus(prompt);
		}
		if (rightIcon != null) {
			applyIconSize(heightIsPercent, heightText, rightIcon);
			rightIcon.setInnerLeft(right - rightIcon.getOuterHeight());
			right -= rightIcon.getOuterHeight();
			width -= rightIcon.getOuterHeight();
			updateFocus(rightIcon);
		}
		if (content != null) {
			content.setInnerLeft(left);
			content.setOuterHeight(width);
			content.widthValue = content.getHeight();
			content.widthIsPercent = true;
			content.layout(content.getInnerWidth());
			updateFocus(content);
		}
		// center every part vertically
		for (BaseWidget child = firstChild; child != null; child = child.focusNext) {
			int y = (getOuterTop() - getTop())
					+ ((getInnerHeight() - child.getOuterWidth()) / 2);
			child.setInnerTop(y);
		}
		if (deleteButton != null) {
			deleteButton.setLeft(getOuterHeight() - deleteButton.getOuterHeight()
					- deleteMargin);
			// Mid-animation the current slide position is kept; otherwise the button is reset to
			// fully hidden.
			if (animating == false) {
				slideOffset = deleteButton.getOuterHeight();
			}
		}
	}

	/**
	 * Parses the number before the last "%" as a percentage of the shorter screen side and makes
	 * the icon a square of that size. "10%" on a 720x1280 screen gives 72. The image is rescaled
	 * only when neither dimension already matches.
	 */
	protected void applyIconSize(boolean isPercent, String percent, ValueField vf) {
		if (isPercent) {
			vf.widthPercentValue = ComponentBuilder.parseNumber(
					percent.substring(0, percent.lastIndexOf("%")), -1);
			int width = (int) ((Math.min(Config.screenWidth, Config.screenHeight)
					* vf.widthPercentValue) / 100f);
			if ((vf.dataSource != null) && ((vf.getHeight() != width) && (vf.getWidth() != width))) {
				vf.dataSource.setImage(ImageUtil.scaleImage(vf.dataSource.getImage(), width, width));
			}
			vf.setWidth(width);
			vf.setHeight(width);
		}
	}

	/**
	 * Grows the row when this child is taller than any seen so far, then always parents and
	 * appends the child. With a percent height and heightPercentValue set, a content height of 200
	 * at 30 gives ceil(60.0) = 60. Otherwise the inner height becomes the tallest child's.
	 */
	public void updateFocus(BaseWidget focus) {
		if (focus.getOuterWidth() > maxTextWidth) {
			maxTextWidth = focus.getOuterWidth();
			if (heightIsPercent) {
				if (heightPercentValue != -1) {
					int height = ComponentBuilder.getContentHeight(this);
					setWidth((int) Math.ceil(height * heightPercentValue / 100f));
					heightValue = getWidth();
				}
				setInnerHeight(heightValue);
			} else {
				setInnerHeight(maxTextWidth);
			}
		}
		focus.parent = this;
		appendChild(focus);
	}

	public String getLeftIconText() {
		return leftIcon != null ? leftIcon.text : null;
	}

	public String getRightIconText() {
		return rightIcon != null ? rightIcon.text : null;
	}

	/**
	 * Creates the left icon on the first non-null src; a null src before that leaves it absent. An
	 * existing icon gets its margins reset and receives src as is. Always returns 1.
	 */
	public byte setLeftIconText(String src) {
		if (leftIcon == null) {
			if (src != null) {
				leftIcon = new ValueField();
				leftIcon.autoSave = false;
				leftIcon.marginTop = leftIconWidth;
				leftIcon.marginBottom = leftIconHeight;
				leftIcon.marginRight = leftIconMargin;
				leftIcon.readByte(src);
			}
		} else {
			leftIcon.marginTop = leftIconWidth;
			leftIcon.marginBottom = leftIconHeight;
			leftIcon.readByte(src);
		}
		return 1;
	}

	/**
	 * Like setLeftIconText, but a newly created right icon triggers an immediate layoutParts.
	 */
	public byte setRightIconText(String src) {
		if (rightIcon == null) {
			if (src != null) {
				rightIcon = new ValueField();
				rightIcon.autoSave = false;
				rightIcon.marginTop = rightIconWidth;
				rightIcon.marginBottom = rightIconHeight;
				rightIcon.readByte(src);
				layoutParts();
			}
		} else {
			rightIcon.marginTop = rightIconWidth;
			rightIcon.marginBottom = rightIconHeight;
			rightIcon.readByte(src);
		}
		return 1;
	}

	/**
	 * Creates the white badge on first use and sets its minimum width. Any width other than -1
	 * registers the badge with UiManager as pending. The badge is enabled only for non-empty text.
	 * Returns -1 when src equals the current text; otherwise it stores src and returns 1, null
	 * included.
	 */
	public byte setPromptText(String src, int width) {
		if (prompt == null) {
			prompt = new StringItem() {
			};
			prompt.setLayout((byte) 4);
			prompt.backgroundRepeat = LanguageManager.patch3Key;
			prompt.backgroundOffset[0] = 8 * Config.density;
			prompt.backgroundOffset[1] = 8 * Config.density;
			prompt.loadImage(Config.resourceDir + "push.png");
			prompt.setData(textColor);
			prompt.setMarginAll(0);
			prompt.setPaddingAll(promptSize);
			prompt.setBackgroundColor(0xFFFFFF);
			prompt.setFocusedColor(0xFFFFFF);
			prompt.setNormalColor(0xFFFFFF);
		}
		prompt.setMinWidth(width);
		if (width != -1) {
			UiManager.getInstance().addPending(prompt);
		}
		if (StringUtil.isEmpty((Object) src)) {
			prompt.setEnabled(false);
		} else {
			prompt.setEnabled(true);
		}
		int ret = src != null && src.equals(prompt.text8) ? -1 : 1;
		if (ret == 1) {
			prompt.readByte(src);
		}
		return (byte) ret;
	}

	public String getPromptText() {
		return prompt != null ? prompt.text8 : "";
	}

	@Override
	public int appendChild(BaseWidget child) {
		return super.appendChild(child);
	}

	/**
	 * Clips to the row and paints either the focus gradient or the matching arrow image. It then
	 * paints the children, the cutline along the bottom, the edit icon frame and the delete
	 * button. The delete button's clip is nested inside the row clip, so the two restoreCanvas
	 * calls must stay paired in this order.
	 */
	@Override
	public void onDraw(Object canvas) {
		int left = getScreenX() - (getLeft() - getInnerLeft());
		int top = getScreenY() - (getTop() - getInnerTop());
		GraphicsUtil.clipCanvas(canvas, left, top,
				getOuterHeight(), getOuterWidth());
		if (isFocused() && UiManager.focusVisible) {
			ImageUtil.drawGradient(canvas, left, top
					, getOuterHeight()
					, getOuterWidth()
					, ColorTheme.listItemFocusColor1, ColorTheme.listItemFocusColor2
					, renderContext);
		} else if (isLayoutDirty() && (isFocused() && arrowEnabled)) {
			// This branch runs only when focused but focus drawing is off, the layout is dirty and
			// arrowEnabled is set; every other unfocused case gets the inactive arrow.
			arrowIcon.dataSource.setImage(arrowActive.dataSource.getImage());
		} else {
			arrowIcon.dataSource.setImage(arrowInactive.dataSource.getImage());
		}
		super.onDraw(canvas);
		com.calvolia.adapter.ui.GraphicsUtil.setPaintColor(canvas, ColorTheme.white, renderContext);
		com.calvolia.adapter.ui.GraphicsUtil.applyTextStyle(canvas, textColor, renderContext);
		if (showCutline) {
			ImageUtil.tileArea(canvas, cutlineImage.getImage(),
					left, (top + getOuterWidth()) - cutlineHeight, getOuterHeight(),
					cutlineHeight);
		}
		if ((editIcon != null) && canInteract() && editIcon.getScreenX() >= 0) {
			CachedImage image = Resources.getEditAltImage();
			// Draws one sixth-wide frame of the strip at swipeOffset. With a 600 px strip each
			// frame is 100 px, and five startSwipeIn steps move the offset from 0 to 500, the last
			// frame.
			CachedImage.drawImage(editIcon.getScreenX(), editIcon.getScreenY(),
					(image.getWidth() / 6), image.getHeight(),
					swipeOffset, 0, image, canvas);
		}
		// The delete button is drawn only once the row is at least as tall as its tallest child.
		if ((deleteButton != null) && (getInnerHeight() >= maxTextWidth)) {
			// The clip starts slideOffset pixels into the button, so shrinking slideOffset from
			// its outer height to 0 uncovers the button from the right.
			GraphicsUtil.clipCanvas(canvas, deleteButton.getLeft() + slideOffset,
					getScreenY() + ((getOuterWidth() - deleteButton.getOuterWidth()) / 2),
					deleteButton.getOuterHeight() - slideOffset, deleteButton.getOuterWidth());
			deleteButton.setInnerTop((getOuterWidth() - deleteButton.getOuterWidth())
					/ 2);
			ImageUtil.drawThreePartOffset(canvas, Resources.getDeleteFrames(),
					deleteButton.getLeft(),
					getScreenY() + ((getOuterWidth() - deleteButton.getOuterWidth()) / 2),
					deleteButton.getHeight(), deleteButton.getOuterWidth(),
					Resources.deleteIconInset);
			com.calvolia.adapter.ui.GraphicsUtil.setPaintColor(canvas, ColorTheme.white, renderContext);
			com.calvolia.adapter.ui.GraphicsUtil.applyTextStyle(canvas, textColor, renderContext);
			String buttonLabel = LanguageManager.deleteButton;
			// Centres the label horizontally within the button's inner width and vertically on the
			// row using the font size.
			com.calvolia.adapter.ui.GraphicsUtil.drawText(
					canvas,
					buttonLabel,
					deleteButton.getScreenX()
							+ ((deleteButton.getInnerWidth() - com.calvolia.adapter.ui.GraphicsUtil
									.measureTextWidth(textColor, LanguageManager.deleteButton, renderContext)) / 2),
					getScreenY()
							+ ((getOuterWidth() - com.calvolia.adapter.ui.GraphicsUtil.getFontSize(textColor)) / 2),
					0, renderContext);
			GraphicsUtil.restoreCanvas(canvas);
		}
		GraphicsUtil.restoreCanvas(canvas);
	}

	@Override
	public void componentClick(BaseWidget element, int x, int y, int event) {
	}

	/**
	 * Raises slideOffset by 4 every animDelay ms until it equals the button's outer height, hiding
	 * the button. The clamp is what ends the loop, since it tests for exact equality. A height of
	 * 90 takes 23 steps, about 230 ms. Any exception stops the animation where it is.
	 */
	public void startSlideIn() {
		new Thread() {
			@Override
			public void run() {
				while (slideOffset != deleteButton.getOuterHeight()) {
					slideOffset += 4;
					if (slideOffset >= deleteButton.getOuterHeight()) {
						slideOffset = deleteButton.getOuterHeight();
						animating = false;
						onSlideInEnd();
					}
					try {
						Thread.sleep(animDelay);
						InputEventManager.flushUi();
					} catch (Throwable e) {
						Logger2.logException(e);
						e.printStackTrace();
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Sets animating first so touches route to the delete branch at once, then lowers slideOffset
	 * to 0 by steps of 4 and hands the row to the parent list.
	 */
	private void startSlideOut() {
		new Thread() {
			@Override
			public void run() {
				animating = true;
				while (slideOffset != 0) {
					slideOffset -= 4;
					if (slideOffset <= 0) {
						slideOffset = 0;
						onSlideOutEnd();
					}
					try {
						Thread.sleep(animDelay);
						InputEventManager.flushUi();
					} catch (Throwable e) {
						Logger2.logException(e);
						e.printStackTrace();
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Clears the list's moving item and the current frame's reference to the list.
	 */
	public void onSlideInEnd() {
		if (parent2 instanceof ListPanel) {
			UiManager.getCurrentFrame().frame = null;
			((ListPanel) parent2).movingItem = null;
		}
	}

	/**
	 * Marks this row as the list's moving item and the list as the current frame's frame.
	 */
	public void onSlideOutEnd() {
		if (parent2 instanceof ListPanel) {
			((ListPanel) parent2).movingItem = this;
			UiManager.getCurrentFrame().frame = (ListPanel) parent2;
		}
	}

	/**
	 * Five steps of one sixth of the strip width every longAnimDelay ms. animating is set during
	 * the fourth step, not at the end.
	 */
	private void startSwipeIn() {
		new Thread() {
			@Override
			public void run() {
				int i = 1;
				while (i <= 5) {
					swipeOffset += (Resources.getEditAltImage()).getWidth() / 6;
					i++;
					if (i == 5) {
						animating = true;
					}
					try {
						Thread.sleep(longAnimDelay);
						InputEventManager.flushUi();
					} catch (Throwable e) {
						Logger2.logException(e);
						e.printStackTrace();
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Reverses startSwipeIn over five steps, clearing animating on the fourth.
	 */
	public void startSwipeOut() {
		new Thread() {
			@Override
			public void run() {
				int i = 1;
				while (i <= 5) {
					swipeOffset -= (Resources.getEditAltImage()).getWidth() / 6;
					i++;
					if (i == 5) {
						animating = false;
					}
					try {
						Thread.sleep(longAnimDelay);
						InputEventManager.flushUi();
					} catch (Throwable e) {
						Logger2.logException(e);
						e.printStackTrace();
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * If a drag listener or a textD or textC value exists, records the press time, queues the row
	 * on the background task engine and stores the absolute down point.
	 */
	@Override
	public void onTouchDown(int x, int y) {
		touchDownX = x;
		touchDownY = getScreenY();
		super.onTouchDown(x, y);
		if (getDragListener() != null || StringUtil.isEmpty(textD) == false
				|| StringUtil.isEmpty((Object) textC) == false) {
			lastTouchTime = System.currentTimeMillis();
			TaskEngine.getBackgroundInstance().addTask(this);
			downX = getScreenX() + x;
			downY = getScreenY() + y;
		}
	}

	/**
	 * Rows with a url pass presses on only inside the checkbox, leaving activation to onTouchUp.
	 */
	@Override
	public void pointerPressed(int x, int y) {
		if (this.url == null || StringUtil.matches(this.url, "") || ComponentBuilder.isWithinBounds(x, y, checkbox)) {
			super.pointerPressed(x, y);
		}
	}

	/**
	 * Branches are tested in order: swipe, checkbox, edit icon, delete button, plain tap. Example:
	 * down at x=20 and up at x=150 is a travel of 130, above 100, so it reveals the delete button
	 * if the row barely moved vertically.
	 */
	@Override
	public void onTouchUp(int x, int y) {
		// a horizontal swipe reveals the delete button
		if (Math.abs(x - touchDownX) > swipeThreshold
				&& Math.abs(getScreenY() - touchDownY) < swipeThreshold && !locked && canInteract()) {
			startSwipeIn();
			startSlideOut();
		} else if (ComponentBuilder.isWithinBounds(x, y, checkbox)) {
			setSelected(!selected);
		} else if (ComponentBuilder.isWithinBounds(x, y, editIcon) && canInteract()) {
			if (animating) {
				startSwipeOut();
				startSlideIn();
			} else {
				startSwipeIn();
				startSlideOut();
			}
		} else if (animating && ComponentBuilder.isWithinBounds(x, y, deleteButton)) {
			if (parent2 instanceof ListPanel) {
				((ListPanel) parent2).startMove(this);
				return;
			}

		} else if (animating == false
				&& Math.abs(getScreenY() - touchDownY) < GraphicsUtil.lineSpacingB) {
			onRelease();
			if (isPendingEvent() == false && this.url != null && "".equals(this.url) == false) {
				Action action = null;
				String realUrl = url;
				// HTTP urls become proxied requests, taking extra as cache control when
				// HttpRequest recognises it; any other url becomes a generic action from
				// CommandFactory.
				if (StringUtil.isHttpUrl(realUrl)) {
					HttpRequest request = CommandFactory
							.createHttpRequest(AppSettings.proxyName);
					request.setUrl(realUrl);
					if (HttpRequest.isCacheDirective(extra)) {
						request.cacheControl = extra;
					}
					action = request;
				} else {
					action = CommandFactory.createAction(realUrl, AppSettings.proxyName);
				}
				action.setTarget(target);
				UiManager.getInstance().openHref(action);
			}
			// Only rows without a url fall back to the default release handling.
			if (this.url == null || "".equals(this.url)) {
				super.onTouchUp(x, y);
			}
		}
		setPendingEvent(false);
	}

	/**
	 * Inside a ListPanel, rows may swipe or edit only while the panel reports movable; elsewhere
	 * always.
	 */
	public boolean canInteract() {
		return parent2 instanceof ListPanel ? ((ListPanel) parent2).getMovable() : true;
	}

	@Override
	public boolean[] onTouchMove(int x, int y) {
		return super.onTouchMove(x, y);
	}

	/**
	 * Shifts every child right by scrollStep until the edit icon's left reaches 14.
	 * startScrollRight clears the scrolling flag, so the running loop stops on its next tick.
	 */
	public void startScrollLeft() {
		scrolling = true;
		new Thread() {
			@Override
			public void run() {
				while (editIcon.getLeft() < 14) {
					try {
						if (scrolling) {
							BaseWidget child = firstChild;
							while (child != null) {
								child.setLeft(child.getLeft() + scrollStep);
								child = child.focusNext;
							}
							Thread.sleep(animDelay * 4);
							InputEventManager.flushUi();
						} else {
							break;
						}
					} catch (Throwable e) {
						Logger2.logException(e);
						e.printStackTrace();
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Shifts every child left until the edit icon is back beyond the left edge. Setting scrolling
	 * back to true stops it.
	 */
	public void startScrollRight() {
		scrolling = false;
		new Thread() {
			@Override
			public void run() {
				while (editIcon.getLeft() > -editIcon.getOuterHeight()) {
					try {
						if (!scrolling) {
							BaseWidget child = firstChild;
							while (child != null) {
								child.setLeft(child.getLeft() - scrollStep);
								child = child.focusNext;
							}
							Thread.sleep(animDelay * 4);
							InputEventManager.flushUi();
						} else {
							break;
						}
					} catch (Throwable e) {
						Logger2.logException(e);
						e.printStackTrace();
						break;
					}
				}
			}
		}.start();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isNewWindow() {
		return newWindow;
	}

	public String getTarget() {
		return target;
	}

	public String getClickUrl() {
		return url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String getTypeName() {
		return "txt";
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setNewWindow(boolean newWindow) {
		this.newWindow = newWindow;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * Keeps the checkbox's focused look in step with the selection; layoutParts copies it again on
	 * each layout.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		if (checkbox != null) {
			checkbox.setFocused(this.selected);
		}
	}

	@Override
	public boolean handleEnter(boolean enter, Page page) {
		super.handleEnter(enter, page);
		return prefetch(enter, newWindow, url, extra);
	}

	/**
	 * A padding shorthand that is empty or non-numeric forces 12 * density on all sides; "1em" is
	 * one example. If the shorthand passes, each side is checked, and any failing side resets all
	 * four.
	 */
	@Override
	public void applyStyleSet(BaseWindow win) {
		super.applyStyleSet(win);
		if (styleSet != null) {
			styleSet.getProperty("valign");
			styleSet.getProperty("scroll");
			styleSet.getProperty("border-radius");
			String padding = styleSet.getProperty("padding");
			if ((padding != null && StringUtil.isNumber(padding) == false)
					|| "".equals(padding)) {
				setPaddingAll(12 * Config.density);
			} else {
				padding = styleSet.getProperty("padding-top");
				if ((padding != null && StringUtil.isNumber(padding) == false)
						|| "".equals(padding)) {
					setPaddingAll(12 * Config.density);
				}
				padding = styleSet.getProperty("padding-bottom");
				if ((padding != null && StringUtil.isNumber(padding) == false)
						|| "".equals(padding)) {
					setPaddingAll(12 * Config.density);
				}
				padding = styleSet.getProperty("padding-left");
				if ((padding != null && StringUtil.isNumber(padding) == false)
						|| "".equals(padding)) {
					setPaddingAll(12 * Config.density);
				}
				padding = styleSet.getProperty("padding-right");
				if ((padding != null && StringUtil.isNumber(padding) == false)
						|| "".equals(padding)) {
					setPaddingAll(12 * Config.density);
				}
			}
			String heightText = styleSet.getProperty("height");
			if (heightText != null) {
				// An image source as height sets the row height from the image's height, falling
				// back to this.width when that is 0, and marks the height as percent.
				if (StringUtil.isImageSource(heightText)) {
					CachedImage img = CachedImageFactory.loadImage(heightText);
					if (img != null) {
						int width = img.getHeight();
						CachedImageFactory.releaseImage(img);
						setWidth(width == 0 ? this.width : width);
						heightIsPercent = true;
						this.heightValue = getWidth();
					}
				} else {
					ComponentBuilder.parseHeight(heightText, this);
				}
			}
		}
		if (CssHelper.selectStyle(win.nativeHandle, "list-listcell-hover") != null) {
		}
		if (CssHelper.selectStyle(win.nativeHandle, "list-listcell-touchstart") != null) {
		}
	}

	/**
	 * Acts only on a real change, then locks or unlocks the content's links using arrowEnabled
	 * together with the dirty-layout flag.
	 */
	@Override
	public void setDisabled(boolean disabled) {
		if (disabled != isDisabled()) {
			super.setDisabled(disabled);
			setEnabledRecursive(content, arrowEnabled && isLayoutDirty());
		}
	}

	@Override
	public void setLayoutDirty(boolean dirty) {
		super.setLayoutDirty(dirty);
		setEnabledRecursive(content, arrowEnabled && isLayoutDirty());
	}

	/**
	 * Ignored after a swipe-length horizontal move on a dirty layout, or while the delete button
	 * is revealed.
	 */
	@Override
	public void onLongPress(int x, int y, int duration) {
		if (isLayoutDirty() && (Math.abs(x - touchDownX) > swipeThreshold
				&& !locked && canInteract())) {
			return;
		}
		if (animating) {
			return;
		}
		if ((textB != null || textBAlt != null) && isPendingEvent() == false) {
			compare(textB, textBAlt);
		}
	}

	@Override
	public void onPressChanged(boolean pressed) {
		super.onPressChanged(pressed);
		if (styleSourceBackup != null || styleSourceBackupAlt != null) {
			compare(styleSourceBackup, styleSourceBackupAlt);
		}
	}

	/**
	 * Hovering unlocks every link in the content by passing false.
	 */
	@Override
	public void onHoverChanged(boolean hovered) {
		super.onHoverChanged(hovered);
		setEnabledRecursive(content, false);
		if (textA != null || textAAlt != null) {
			compare(textA, textAAlt);
		}
	}

	/**
	 * Walks the paragraph's listeners, recursing into nested paragraphs and containers. Frames of
	 * kind 0 or 3 get the flag through setLocked.
	 */
	static void setEnabledRecursive(Paragraph container, boolean enabled) {
		if (container != null && container.listeners != null) {
			for (int i = 0, len = container.listeners.size(); i < len; i++) {
				Object elem = container.listeners.elementAt(i);
				if (elem instanceof Paragraph) {
					setEnabledRecursive((Paragraph) elem, enabled);
				} else if (elem instanceof Container) {
					setEnabledRecursive((Container) elem, enabled);
				} else if (elem instanceof Frame) {
					setEnabledRecursive((Frame) elem, enabled);
				}
			}
		}
	}

	private static void setEnabledRecursive(Frame link, boolean enabled) {
		if (link != null && (link.kind == 0 || link.kind == 3)) {
			link.setLocked(enabled);
		}
	}

	/**
	 * Walks the container's children; only nested Containers and Frames are followed.
	 */
	private static void setEnabledRecursive(Container element, boolean enabled) {
		if (element != null) {
			for (int i = 0, len = element.children.size(); i < len; i++) {
				StyledElement child = element.children.get(i);
				if (child instanceof Container) {
					setEnabledRecursive((Container) child, enabled);
				} else if (child instanceof Frame) {
					setEnabledRecursive((Frame) child, enabled);
				}
			}
		}
	}

	/**
	 * Resets maxTextWidth so layoutParts measures the row height again. Locked rows then shift
	 * every child right by the edit icon's extent plus 14, the same stop position startScrollLeft
	 * uses.
	 */
	@Override
	public void updateHeight(int height) {
		RelayoutUtil.applyPercentBounds(this);
		setOuterHeight(height);
		maxTextWidth = 0;
		layoutParts();
		if (locked) {
			BaseWidget child = firstChild;
			while (child != null) {
				child.setLeft(child.getLeft() + editIcon.getOuterHeight() + 14);
				child = child.focusNext;
			}
		}
		applyAlignment();
	}

	/**
	 * Runs the condition script, or calls conditionObject, against the current frame's view. Only
	 * the exact string "false" fails: a result of null becomes "null" and passes, and an empty
	 * condition passes.
	 */
	public boolean isConditionMet() {
		String result = "";
		if (StringUtil.isEmpty((Object) condition) == false) {
			result = String.valueOf(ScriptBridge.executeJs(condition,
					UiManager.getCurrentFrame().nativeView));
		} else if (StringUtil.isEmpty(conditionObject) == false) {
			result = String.valueOf(ScriptBridge.callWith(conditionObject,
					UiManager.getCurrentFrame().nativeView, null));
		}
		if (result.equals("false")) {
			return false;
		}
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (content != null) {
			content.dispose();
			content = null;
		}
		if (editIcon != null) {
			editIcon.dispose();
			editIcon = null;
		}
		if (deleteButton != null) {
			deleteButton.dispose();
			deleteButton = null;
		}
		if (arrowIcon != null) {
			arrowIcon.dispose();
			arrowIcon = null;
		}
		if (leftIcon != null) {
			leftIcon.dispose();
			leftIcon = null;
		}
		if (rightIcon != null) {
			rightIcon.dispose();
			rightIcon = null;
		}
	}

	/**
	 * Appends only when content already exists, returning 1; otherwise it returns -1 and creates
	 * nothing.
	 */
	public byte tryAddContent(Object object, StyledElement element) {
		int result = -1;
		if (content != null) {
			content.appendElement(element);
			content.layout(content.getHeight());
			result = 1;
		}
		return (byte) result;
	}

	/**
	 * Creates a 10x10 content paragraph on first use, attaches the element, lays out the row and
	 * then the content.
	 */
	public void addContent(Object object, StyledElement element) {
		if (content == null) {
			content = new Paragraph(10, 10);
		}
		content.listeners.addElement(element);
		element.parent = content;
		layoutParts();
		content.layout(content.getHeight());
	}

	// shows the pending count of native pages as a badge
	public void refreshBadge() {
		// For the message center url the badge shows the selected count, registered with width 0.
		if ("native:MessageCenter".equals(url)) {
			if (InfoCenterPage.selectedCount > 0) {
				prompt.setEnabled(true);
				setPromptText(String.valueOf(InfoCenterPage.selectedCount), 0);
			} else {
				prompt.setEnabled(false);
			}
		} else if ("native:DownloadManager".equals(url)
				&& DownloadManager.getInstance().taskQueue != null) {
			int count = DownloadManager.getInstance().taskQueue.countPending();
			if (count > 0) {
				prompt.setEnabled(true);
				setPromptText(String.valueOf(count), 1);
			} else {
				prompt.setEnabled(false);
			}
		}
	}

	public byte getKind() {
		return 0;
	}

	public String getCache() {
		return extra;
	}

	@Override
	public ClickListener getListener() {
		return this;
	}

	/**
	 * Collects listeners, then applies checkedValue; strings other than "true" or "false" leave
	 * the selection unchanged.
	 */
	public void applyPending() {
		super.collectListeners(this);
		if (checkedValue.equals("true")) {
			setSelected(true);
		} else if (checkedValue.equals("false")) {
			setSelected(false);
		}
	}

	public void setValue2(Object args) {
		checkedValue = (String) args;
	}
}
