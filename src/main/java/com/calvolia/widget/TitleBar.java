/*
 * Draws a navigation bar with a title and optional left and right button areas, turns touches on
 * those areas into actions on the owner, and keeps one badge indicator that all bars share.
 * updateLayout and refreshLayout size both button areas from their icons or label widths, then
 * call readByte(title) to fit and place the title in the space between them. setLeftText and
 * setRightText change labels and re-measure, and they write to the opposite side when their flag
 * is false. onTouchDown records which side was pressed, and onTouchUp fires that side's action
 * only if the release lands on a pressed area. onHide recomputes the badge count from the download
 * queue and the selection count.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadManager;
import com.calvolia.settings.AppSettings;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;

import java.util.ArrayList;

/**
 * Sizes are in device pixels scaled by Config.density, and drawing offsets are taken from
 * getScreenX() and getScreenY().
 */
public class TitleBar extends BaseWidget implements ClickListener {
	private static final int sidePadding = 10 * Config.density;
	private static final int innerPadding = 8 * Config.density;
	/**
	 * Labels measuring wider than this sample string are ellipsized to this width by setLeftText
	 * and setRightText.
	 */
	private static final int maxTextWidth = GraphicsUtil.measureTextWidth(GraphicsUtil.createDefaultTextStyle(), LanguageManager.maxLabelSample, GraphicsUtil.createDefaultPaint());
	private static final int titleOffsetY = (Resources.getNavBgImage().getHeight() - Resources.getNavLineImage().getHeight()) >> 1;
	/**
	 * Static, so every TitleBar shares one badge, and its visibility flag is shared too.
	 */
	private static StringItem indicator = null;
	private static boolean indicatorVisible = false;

	/**
	 * 0 keeps the bar at the top; any other value places it at the bottom (see setPosition).
	 */
	private int position = 0;
	
	/**
	 * 0 aligns the title after the left area, 1 centers it between the areas, and any other value
	 * uses the right-side branch in readByte.
	 */
	private int titleAlign = 1;
	
	/**
	 * Only mode 0 ellipsizes and positions the title in readByte; in other modes titleX keeps its
	 * last value.
	 */
	private int layoutMode = 0;
	
	/**
	 * The Label fields hold the text as given, and the Display fields hold the possibly ellipsized
	 * text that is measured and drawn.
	 */
	private String leftLabel = LanguageManager.backMenu;
	private String leftDisplay = LanguageManager.backMenu;
	private String rightLabel = LanguageManager.menu;
	private String rightDisplay = LanguageManager.menu;
	
	private int leftAreaWidth;
	private int rightAreaWidth;
	/**
	 * Field initializers run while both area widths are still 0, so titleX and titleMaxWidth start
	 * from the screen width alone until readByte recomputes them.
	 */
	private int titleX = leftAreaWidth + sidePadding;
	private int lowerPadding;
	private int barHeight = 90;
	private int leftTextWidth;
	private int rightTextWidth;
	private int rightTextX;
	private int leftTextX;
	private int titleMaxWidth = Config.screenWidth - leftAreaWidth - rightAreaWidth - 2 * sidePadding;
	private int rightAreaX;
	private int titleY = 0;
	private String title;
	private String displayTitle;
	private Object leftIcon = null;
	private Object rightIcon = null;
	public int leftIconWidth = 0;
	public int rightIconWidth = 0;
	private int pendingCount = 0;
	public boolean indicatorEnabled = true;
	private int iconWidth = 0;
	/**
	 * Frames drawn behind a pressed button, chosen by orientation in the constructor and in
	 * refreshLayout.
	 */
	private Object[] iconImages = null;
	/**
	 * Separator image drawn at the inner edge of each button area; its width is added to every
	 * area width.
	 */
	private CachedImage style = null;
	private ArrayList<MenuItem2> items = null;
	public MenuItem2 item;

	public BaseWindow parentPage;
	boolean leftPressed = false;
	boolean rightPressed = false;
	boolean pressed = false;
	public boolean hasRightArea = false;
	
	/**
	 * Creates the list on first use, so it is never null after this call; clearItems sets it back
	 * to null.
	 */
	public ArrayList<MenuItem2> getItems() {
		if (this.items == null) {
			this.items = new ArrayList<MenuItem2>();
		}
		return this.items;
	}
	
	/**
	 * Builds the shared indicator once, sets its mode from the frame flags, sizes the bar for the
	 * current orientation, and lays out the labels.
	 */
	public TitleBar() {
		style = Resources.getNavLineImage();
		
		if (indicator == null) {
			// Badge callback: "0" or an empty value hides and disables it; any other value enables
			// it, but it stays hidden while a FileBrowser is the current frame.
			indicator = new StringItem(){
				@Override
				public void readByte(String resolvedValue) {
					if ("0".equals(resolvedValue) || "".equals(resolvedValue)) {
						indicator.setEnabled(false); 
						indicatorVisible = false;
					}else{
						if (FrameManager.getCurrentFrame() instanceof FileBrowser) {
							indicatorVisible = false;
						} else {
							indicatorVisible = true;
						}
						indicator.setEnabled(true);
					}
					this.normalizeUrl(resolvedValue);
					InputEventManager.postEvent(this);
				}
			};
		}
		
		// The badge mode is later read back in onHide: 2 counts both sources, 0 counts only
		// selections, 1 counts only pending downloads, and -1 never shows the badge.
		int minWidth = -1;
		if (FrameManager.cacheEnabled && FrameManager.transitionsEnabled && FrameManager.preloadEnabled) {
			minWidth = 2;
		} else if (FrameManager.cacheEnabled && FrameManager.transitionsEnabled) {
			minWidth = 0;
		} else if (FrameManager.preloadEnabled) {
			minWidth = 1;
		}
		indicator.setMinWidth(minWidth);
		
		if (UiManager.getInstance() != null) {
			UiManager.getInstance().addPending(indicator);
		}

		// The text style must exist before the orientation branch below, because that branch uses
		// its font size to center titleY.
		textStyle = GraphicsUtil.createTextStyle(0, 0, 0);

		if (Resources.getNavBgImage() != null) {
			// Landscape uses the bar and focus-bar images; portrait uses the background image and
			// left frames. The drawable height goes to setWidth here, and onDraw reads getHeight()
			// as the horizontal extent, which matches setHeight(screenWidth) below.
			if (Config.screenWidth > Config.screenHeight) {
				if (Resources.getNavBarImage() != null) {
					this.setWidth(GraphicsUtil.getDrawableHeight(Resources.getNavBarImage()));
					// Centers the text baseline vertically; for example, a bar 60 high and a font
					// 20 high give titleY = 20.
					titleY = (GraphicsUtil.getDrawableHeight(Resources.getNavBarImage()) - GraphicsUtil.getFontSize(textStyle)) >> 1;
				}
				if (Resources.getNavFocusBarImage() != null) {
					iconImages = Resources.getNavFocusFrames();
					iconWidth = GraphicsUtil.getDrawableHeight(Resources.getNavFocusBarImage());
				}
			} else {
				this.setWidth(GraphicsUtil.getDrawableHeight(Resources.getNavBgImage().getImage()));
				iconImages = Resources.getNavLeftFrames2();
				titleY = (Resources.getNavBgImage().getHeight() - GraphicsUtil.getFontSize(textStyle)) >> 1;
				iconWidth = Resources.getNavBtnLeftFocusImage().getHeight();
			}
		} else {
			this.setWidth(barHeight);
		}
		this.setHeight(Config.screenWidth);
		this.setTop(0);
		this.setLeft(0);
		
		// With the flag false, each setter writes to the opposite side, so the menu label goes
		// through setLeftText to the right and the back label goes through setRightText to the
		// left.
		if(!AppSettings.enableUpdate){
			setLeftText(rightDisplay, AppSettings.enableUpdate);
		    setRightText(leftDisplay, AppSettings.enableUpdate);
		}
		
		if (this.isEnabled()) {
			updateLayout();
		}
		
		if (FrameManager.focusEnabled) {
			initIndicator();
		}
	}
	
	/**
	 * Styles the badge as a padded, stretchable background image sized to its text; it runs only
	 * when focus is enabled, but it runs again for each new bar because the indicator is shared.
	 */
	private void initIndicator() {
		if (indicator != null) {
			indicator.setPaddingLeft(8 * Config.density);
			indicator.setPaddingRight(8 * Config.density);
			
			indicator.setLayout((byte) 4);
			indicator.backgroundRepeat = LanguageManager.patch3Key;
			indicator.backgroundOffset[0] = 8 * Config.density;
			indicator.backgroundOffset[1] = 8 * Config.density;
			indicator.setMarginAll(0);
			indicator.loadImage(Config.imageDir + "push.png");
			indicator.setData(GraphicsUtil.createTextStyle(0, 0, 4));
			indicator.setBackgroundColor(0x00ffffff);
			
			indicator.growToContentWidth();
			indicator.resizeToContentWidth();
			
			indicator.growToContentHeight();
			indicator.resizeToContentHeight();
			
		}
	}
	
	/**
	 * Recomputes both area widths, text positions and the title fit from the current labels and
	 * icons. The left width changes only when item is set: a state-3 item uses the back image, or
	 * the text if there is no back image, and other states use the left icon or the text.
	 */
	public void updateLayout() {
		leftTextWidth = GraphicsUtil.measureTextWidth(textStyle, leftDisplay, GraphicsUtil.createDefaultPaint());
		rightTextWidth = GraphicsUtil.measureTextWidth(textStyle, rightDisplay, GraphicsUtil.createDefaultPaint());

		if (item != null) {
			if (item.getState() == 3) {
				if (Resources.getNavBackImage().getImage() != null) {
					// An area is its content width plus the separator width plus innerPadding on
					// both sides; for example, text 40 wide with a separator 2 wide and density 1
					// gives 40+2+16 = 58.
					leftAreaWidth = GraphicsUtil.getDrawableWidth(Resources.getNavBackImage().getImage()) + style.getWidth() + innerPadding * 2;
				} else {
					leftAreaWidth = leftTextWidth + style.getWidth() + innerPadding* 2;
				}
			} else {
				if (leftIcon != null) {
					leftAreaWidth = GraphicsUtil.getDrawableWidth(leftIcon) + style.getWidth() + innerPadding * 2;
				} else {
					leftAreaWidth = leftTextWidth + style.getWidth() + innerPadding * 2;
				}
			}
		}
		
		if (hasRightArea) {
			if (rightIcon != null) {
				rightAreaWidth = GraphicsUtil.getDrawableWidth(rightIcon) + style.getWidth() + innerPadding * 2;
			} else {
				rightAreaWidth = rightTextWidth + style.getWidth() + innerPadding * 2;
			}
		} else {
			// Without a right area its width is 0, so the right hit box in the touch handlers
			// becomes empty.
			rightAreaWidth = 0;
		}

		lowerPadding = innerPadding;
		// Right text starts after the separator and padding; for example, 480 - 58 + 8 + 2 = 432.
		rightTextX = Config.screenWidth - rightAreaWidth + innerPadding + style.getWidth();
		leftTextX = leftAreaWidth - style.getWidth();
		rightAreaX = Config.screenWidth - rightAreaWidth;
		
		readByte(title);
	}

	/**
	 * Stores the title and fits it between the wider of the two areas mirrored on both sides, so a
	 * centered title stays centered on the screen. A null title is ignored.
	 */
	public void readByte(String t) {
		if (t != null) {
			title = t;
			displayTitle = t;
			
			int keepWidth = Math.max(rightAreaWidth, leftAreaWidth);
			// For example, on a 480 screen with areas 100 and 60, keepWidth is 100, so
			// titleMaxWidth = 280 and text wider than 280 - 2*sidePadding is ellipsized.
			titleMaxWidth = Config.screenWidth - keepWidth * 2;
			if (layoutMode == 0) {
				if(GraphicsUtil.measureTextWidth(textStyle, displayTitle, GraphicsUtil.createDefaultPaint()) > titleMaxWidth - sidePadding * 2){
					displayTitle = TextWrapper.create().ellipsizeLine(title, titleMaxWidth - sidePadding * 2, textStyle, true, false, GraphicsUtil.createDefaultPaint());
				}
				
				if (titleAlign == 0) {
					titleX = leftAreaWidth + sidePadding;
				} else if (titleAlign == 1) {
					// Centered case: text 200 wide gives titleX = 100 + (280 - 200)/2 = 140.
					titleX = keepWidth + (titleMaxWidth - GraphicsUtil.measureTextWidth(textStyle, displayTitle, GraphicsUtil.createDefaultPaint())) / 2;
				} else {
					titleX = Config.screenWidth - rightAreaWidth - sidePadding;
				}
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public int getRightAreaWidth() {
		return rightAreaWidth;
	}

	/**
	 * With showRight false the text goes to the right side instead, and the method returns without
	 * its own updateLayout call. Otherwise it stores the label, ellipsizes it to maxTextWidth, and
	 * re-measures.
	 */
	public void setLeftText(String text, boolean showRight) {
		if (text != null) {
			// A state-3 item drops the left icon so that the back image or text is shown.
			if (item != null && item.getState() == 3) {
				leftIcon = null;
			}
			if (!showRight) {
				setRightText(text, true);
				return;
			} else {
				leftLabel = text;
				leftDisplay = text;

				if (GraphicsUtil.measureTextWidth(textStyle, leftDisplay, GraphicsUtil.createDefaultPaint()) > maxTextWidth) {
					leftDisplay = TextWrapper.create().ellipsizeLine(leftDisplay, maxTextWidth, GraphicsUtil.createDefaultTextStyle(), true, false, renderContext);
				}
				
				// Widths change only when the measured text width differs; empty text collapses
				// the area to 0. updateLayout then recomputes leftAreaWidth with innerPadding
				// whenever item is set, so this sidePadding-based value lasts only when item is
				// null.
				if(GraphicsUtil.measureTextWidth(textStyle, leftDisplay, GraphicsUtil.createDefaultPaint()) != leftTextWidth){
					leftTextWidth = GraphicsUtil.measureTextWidth(textStyle, leftDisplay, GraphicsUtil.createDefaultPaint());
					if (text.equals(""))
						leftAreaWidth = 0;
					else
						leftAreaWidth = leftTextWidth + style.getWidth() + sidePadding * 2;
					leftTextX = leftAreaWidth - style.getWidth();
				}
			}
		}
		updateLayout();
	}

	/**
	 * leftIconWidth is the span onDraw uses to center the icon horizontally; updateLayout uses the
	 * icon for the area width only when item is set and not in state 3.
	 */
	public void setLeftIcon(Object icon) {
		leftIcon = icon;
		leftIconWidth = innerPadding * 2
				+ GraphicsUtil.getDrawableWidth(icon) + GraphicsUtil.getDrawableWidth(style.getImage());
		updateLayout();
	}

	/**
	 * A null icon clears it but leaves the widths unchanged; unlike setLeftIcon, this method does
	 * not re-fit the title.
	 */
	public void setRightIcon(Object icon) {
		rightIcon = icon;
		if (icon != null) {
			rightIconWidth = innerPadding * 2
					+ GraphicsUtil.getDrawableWidth(icon) + GraphicsUtil.getDrawableWidth(style.getImage());
			rightAreaWidth = GraphicsUtil.getDrawableWidth(icon) + style.getWidth() + innerPadding * 2;
			
			rightAreaX = Config.screenWidth - rightAreaWidth;
		}
	}

	/**
	 * Mirror of setLeftText: showLeft false sends the text to the left side. On a width change it
	 * repositions the right area and re-fits the title directly instead of calling updateLayout,
	 * which would later reset the width to 0 when hasRightArea is false.
	 */
	public void setRightText(String text, boolean showLeft) {
		if (text != null) {
			if (!showLeft) {
				setLeftText(text, true);
			} else {
				rightLabel = text;
				rightDisplay = text;

				if (GraphicsUtil.measureTextWidth(textStyle, rightDisplay, GraphicsUtil.createDefaultPaint()) > maxTextWidth) {
					rightDisplay = TextWrapper.create().ellipsizeLine(rightDisplay, maxTextWidth, textStyle, true, false, renderContext);
				}

				if(GraphicsUtil.measureTextWidth(textStyle, rightDisplay, GraphicsUtil.createDefaultPaint()) != rightTextWidth){
					rightTextWidth = GraphicsUtil.measureTextWidth(textStyle, rightDisplay, GraphicsUtil.createDefaultPaint());
					if (text.equals(""))
						rightAreaWidth = 0;
					else
						rightAreaWidth = rightTextWidth + style.getWidth() + innerPadding * 2;
					
					rightTextX = Config.screenWidth - rightAreaWidth + innerPadding + style.getWidth();
					rightAreaX = Config.screenWidth - rightAreaWidth;
					
					readByte(title);
				}
			}
		}
	}

	public void setPosition(int position) {
		this.position = position;
		if (this.position == 0) {
			this.setTop(0);
		} else {
			// The bottom position leaves exactly one background-image height above the screen
			// bottom.
			this.setTop(Config
					.screenHeight - Resources.getNavBgImage().getHeight());
		}
	}

	public int getPosition() {
		return this.position;
	}

	public void resetPressed() {
		leftPressed = false;
		rightPressed = false;
		pressed = false;
	}

	/**
	 * Reads "display" and "position" attributes; only "false", "top" and "bottom" have an effect,
	 * and other values are ignored.
	 */
	public void applyProperties(Object element) {
		if(element !=null){
			String display = XmlHelper.getAttr(element, "display");
			if (display != null && "false".equals(display)) {
				this.setEnabled(false);
			}
			String position = XmlHelper.getAttr(element, "position");
			if (position != null) {
				if ("top".equals(position)) {
					setPosition(0);
				} else if ("bottom".equals(position)) {
					setPosition(1);
				}
			}
		}
	}
	
	@Override
	public void onTouchDown(int x, int y) {
		pressed = true;
		super.onTouchDown(x, y);
		
		int waitingMode = 0;
		if (owner instanceof BaseWindow) {
			waitingMode = ((BaseWindow) owner).waitingMode;
		}
		// While the loading dialog is shown and the owning window waits in mode 1, presses do not
		// mark either side. The left area cancels the press only when the update flag is off, and
		// the right area only when it is on.
		boolean processingMode = UiManager.getInstance().loadingDialog.contentView.isEnabled() && waitingMode == 1;
		// Hit boxes start at y 0 and are one background image high; the right box begins at
		// screenWidth - rightAreaWidth.
		if (StringUtil.contains(x, y, getScreenX(), 0, leftAreaWidth, Resources.getNavBgImage().getHeight())) {
			if (processingMode) {
				if (!AppSettings.enableUpdate) {
					pressed = false;
				}
			} else {
				leftPressed = true;
			}
		} else if (StringUtil.contains(x, y, Config.screenWidth - rightAreaWidth, 0, rightAreaWidth, Resources.getNavBgImage().getHeight())) {
			if (processingMode) {
				if (AppSettings.enableUpdate) {
					pressed = false;
				}
			} else {
				rightPressed = true;
			}
		}
	}
	
	@Override
	public void onTouchUp(int x, int y) {
		if (pressed) {
			// The file browser may swap the actions of the two bar buttons
			boolean swapSides = false;
			// Swapping applies only when the owner is a FileBrowser, the app asks for swapped
			// buttons and swapped sides, and the update flag is off.
			if (owner != null && owner instanceof FileBrowser && AppManager.currentApp.swapButtons) {
				if (AppManager.currentApp.swapSides) {
					swapSides = !AppSettings.enableUpdate;
				} else {
					swapSides = false;
				}
			}

			int screenX = this.getScreenX();
			if (!swapSides) {
				if (StringUtil.contains(x, y, screenX, 0, leftAreaWidth, Resources.getNavBgImage().getHeight())) {
					fireLeftAction(x, y);
				} else if (StringUtil.contains(x, y, Config.screenWidth - rightAreaWidth, 0, rightAreaWidth, Resources.getNavBgImage().getHeight())) {
					fireRightAction(x, y);
				}
			} else {
				// The pressed flags are swapped before hit-testing, so pressing and releasing the
				// left area fires the right action through rightPressed, and the other way round.
				boolean wasLeftPressed = leftPressed;
				leftPressed = rightPressed;
				rightPressed = wasLeftPressed;
				if (StringUtil.contains(x, y, screenX, 0, leftAreaWidth, Resources.getNavBgImage().getHeight())) {
					fireRightAction(x, y);
				} else if (StringUtil.contains(x, y, Config.screenWidth - rightAreaWidth, 0, rightAreaWidth, Resources.getNavBgImage().getHeight())) {
					fireLeftAction(x, y);
				}
			}
			
			// Flags are cleared whether or not an action fired, so a release outside both areas
			// cancels the press.
			leftPressed = false;
			rightPressed = false;
		}
		pressed = false;
	}
	
	private void fireLeftAction(int x, int y) {
		// The owner must be a Container2; the action is sent as a key code, and it fires only if
		// the release side matches the recorded press.
		if (leftPressed) ((Container2) owner).dispatchKeyToChild(BaseWidget.MIN_TOUCH_X);
	}
	
	private void fireRightAction(int x, int y) {
		if (rightPressed) ((Container2) owner).dispatchKeyToChild(BaseWidget.MIN_TOUCH_Y);
	}
	
	@Override
	public void componentClick(BaseWidget src, int pointer, int x, int y) {}
	
	/**
	 * Repeats the constructor's orientation sizing and updateLayout's width work, and also pins
	 * the badge to the right edge; call it after the screen orientation changes.
	 */
	public void refreshLayout() {
		if (Config.screenWidth > Config.screenHeight) {
			if (Resources.getNavBarImage() != null) {
				this.setWidth(GraphicsUtil.getDrawableHeight(Resources.getNavBarImage()));
				titleY = (GraphicsUtil.getDrawableHeight(Resources.getNavBarImage()) - GraphicsUtil.getFontSize(textStyle)) >> 1;
			}
			if (Resources.getNavFocusBarImage() != null) {
				iconImages = Resources.getNavFocusFrames();
				iconWidth = GraphicsUtil.getDrawableHeight(Resources.getNavFocusBarImage());
			}
		} else {
			this.setWidth(GraphicsUtil.getDrawableHeight(Resources.getNavBgImage().getImage()));
			iconImages = Resources.getNavLeftFrames2();
			titleY = (Resources.getNavBgImage().getHeight() - GraphicsUtil.getFontSize(textStyle)) >> 1;
			iconWidth = Resources.getNavBtnLeftFocusImage().getHeight();
		}
		
		// The badge's outer height is used as its horizontal footprint from the inner right edge.
		indicator.setInnerLeft(this.getInnerWidth() - indicator.getOuterHeight());

		leftTextWidth = GraphicsUtil.measureTextWidth(textStyle, leftDisplay, GraphicsUtil.createDefaultPaint());
		rightTextWidth = GraphicsUtil.measureTextWidth(textStyle, rightDisplay, GraphicsUtil.createDefaultPaint());

		if (item != null) {
			if (item.getState() == 3) {
				if (Resources.getNavBackImage().getImage() != null) {
					leftAreaWidth = GraphicsUtil.getDrawableWidth(Resources.getNavBackImage().getImage()) + style.getWidth() + innerPadding * 2;
				} else {
					leftAreaWidth = leftTextWidth + style.getWidth() + innerPadding * 2;
				}
			} else {
				if (leftIcon != null) {
					leftAreaWidth = GraphicsUtil.getDrawableWidth(leftIcon) + style.getWidth() + innerPadding * 2;
				} else {
					leftAreaWidth = leftTextWidth + style.getWidth() + innerPadding * 2;
				}
			}
		}
		
		if (hasRightArea) {
			if (rightIcon != null) {
				rightAreaWidth = GraphicsUtil.getDrawableWidth(rightIcon) + style.getWidth() + innerPadding * 2;
			} else {
				rightAreaWidth = rightTextWidth + style.getWidth() + innerPadding * 2;
			}
		} else {
			rightAreaWidth = 0;
		}

		lowerPadding = innerPadding;
		
		rightAreaX = Config.screenWidth - rightAreaWidth;
		rightTextX = Config.screenWidth - rightAreaWidth + innerPadding + style.getWidth();
		leftTextX = leftAreaWidth - style.getWidth();
		
		readByte(title);
	}

	@Override
	public void onDraw(Object obj) {
		if (this.isEnabled()) {
			int absX = this.getScreenX();
			int absY = this.getScreenY();
			int w = this.getHeight();
			int barHeight = Resources.getNavBgImage().getHeight();
			if (Config.screenWidth > Config.screenHeight) {
				barHeight = GraphicsUtil.getDrawableHeight(Resources.getNavBarImage());
			}
			GraphicsUtil.clipCanvas(obj, absX, absY, w, barHeight);
			if (Config.screenWidth > Config.screenHeight) {
				if (Resources.getNavBarImage() != null) {
					ImageUtil.tileArea(obj, Resources.getNavBarImage(), absX, absY, w, barHeight);
				}
			} else {
				if (Resources.getNavBgImage().getImage() != null) {
					ImageUtil.tileArea(obj, Resources.getNavBgImage()
							.getImage(), absX, absY, w, barHeight);
				}
			}

			if (leftPressed) {
				if (iconImages != null && iconImages.length != 0) {
					// Pressed frames are vertically centered using iconWidth as their height, and
					// drawn at the height of the middle frame, iconImages[1].
					ImageUtil.drawThreePartOffset(obj, iconImages, absX, absY
							+ (barHeight - iconWidth) / 2, leftAreaWidth,
							GraphicsUtil.getDrawableHeight(iconImages[1]),
							Resources.radiusSmall);
				}
			} else {
				Object[] frames = Resources.getNavLeftFrames();
				if (frames != null && frames.length != 0) {
					ImageUtil.drawThreePartOffset(obj, frames, absX, absY,
							leftAreaWidth, barHeight, Resources.radiusSmall);
				}
			}
			
			if (hasRightArea) {
				if (rightPressed) {
					if (iconImages != null && iconImages.length != 0) {
						ImageUtil.drawThreePartOffset(obj, iconImages, rightAreaX, absY
								+ (barHeight - iconWidth) / 2, rightAreaWidth,
								GraphicsUtil.getDrawableHeight(iconImages[1]),
								Resources.radiusSmall);
					}
				} else {
					Object[] frames = Resources.getNavRightFrames();
					if (frames != null && frames.length != 0) {
						ImageUtil.drawThreePartOffset(obj, frames, rightAreaX, absY, rightAreaWidth, barHeight, Resources.radiusSmall);
					}
				}
			}
			
			GraphicsUtil.applyTextStyle(obj, GraphicsUtil.createTextStyle(0, 0, 8), renderContext);

			GraphicsUtil.setPaintColor(obj, ColorTheme.headFontColor, renderContext);
			
			GraphicsUtil.applyTextStyle(obj, textStyle, renderContext);
			
			// With the update flag on, left content is always drawn and right content only with a
			// right area; with it off, right content is always drawn and left content only with a
			// right area, matching the label swap in the constructor.
			if(AppSettings.enableUpdate){
				
				if (leftIcon != null){
					GraphicsUtil.drawImage(obj, leftIcon, (leftIconWidth - GraphicsUtil.getDrawableWidth(leftIcon)) / 2 + absX, (height - GraphicsUtil.getDrawableHeight(leftIcon)) / 2 + absY, 0);
				}
				else{
					if (item != null) {
						// The back image replaces the left text only for the frame manager's close
						// bar in state 3; a left label is drawn only when item is set.
						if(item.equals(FrameManager.getInstance().closeBar) && item.getState() == 3){
							if (Resources.getNavBackImage().getImage() != null) {
								GraphicsUtil.drawImage(obj, Resources.getNavBackImage().getImage(), innerPadding + absX + GraphicsUtil.getDrawableWidth(style.getImage()) / 2, (height - GraphicsUtil.getDrawableHeight(Resources.getNavBackImage().getImage())) / 2 + absY, 0);
							} else {
								GraphicsUtil.drawText(obj, leftDisplay, innerPadding + absX + GraphicsUtil.getDrawableWidth(style.getImage()) / 2, absY + titleY, 0, renderContext);
							}
						}else
							GraphicsUtil.drawText(obj, leftDisplay, innerPadding + absX+ GraphicsUtil.getDrawableWidth(style.getImage()) / 2, absY + titleY, 0, renderContext);
					}
				}

				if(style.getImage() != null)
					GraphicsUtil.drawImage(obj, style.getImage(), leftTextX + absX, titleOffsetY + absY, 0);
				
				if(hasRightArea){
					if (rightIcon != null)
						GraphicsUtil.drawImage(obj, rightIcon, Config.screenWidth + absX - GraphicsUtil.getDrawableWidth(rightIcon) - innerPadding, (height - GraphicsUtil.getDrawableHeight(rightIcon)) / 2 + absY, 0);
					else
						GraphicsUtil.drawText(obj, rightDisplay, absX + rightTextX, absY + titleY, 0, renderContext);
					
					if(style.getImage() != null)
						GraphicsUtil.drawImage(obj, style.getImage(), rightAreaX + absX, titleOffsetY + absY, 0);
					
					// parentPage is refreshed from the parent whenever possible, and it must be
					// set before the page-type check.
					Container2 container = this.getParent2();
					if (container != null &&  container instanceof BaseWindow) {
						parentPage = (BaseWindow) container;
					}
					if (indicatorVisible && indicatorEnabled && parentPage.pageType != 13) {
						indicator.drawTo(obj);
					}
				}
				
			}else{
				if (rightIcon != null)
					GraphicsUtil.drawImage(obj, rightIcon, Config.screenWidth + absX - GraphicsUtil.getDrawableWidth(rightIcon) - innerPadding, (height - GraphicsUtil.getDrawableHeight(rightIcon)) / 2 + absY, 0);
				else
					GraphicsUtil.drawText(obj, rightDisplay, absX + rightTextX, absY + titleY, 0, renderContext);
				
				if(style.getImage() != null)
					GraphicsUtil.drawImage(obj, style.getImage(), rightAreaX + absX, titleOffsetY + absY, 0);
			
				if(hasRightArea){
					
					if (leftIcon != null)
						GraphicsUtil.drawImage(obj, leftIcon, (leftIconWidth - GraphicsUtil.getDrawableWidth(leftIcon)) / 2 + absX, (height - GraphicsUtil.getDrawableHeight(leftIcon)) / 2 + absY, 0);
					else{
						if (item != null) {
							if(item.equals(FrameManager.getInstance().closeBar) && item.getState() == 3){
								if (Resources.getNavBackImage().getImage() != null) {
									GraphicsUtil.drawImage(obj, Resources.getNavBackImage().getImage(), innerPadding + absX + GraphicsUtil.getDrawableWidth(style.getImage()) / 2, (height - GraphicsUtil.getDrawableHeight(Resources.getNavBackImage().getImage())) / 2 + absY, 0);
								} else {
									GraphicsUtil.drawText(obj, leftDisplay, innerPadding + absX + GraphicsUtil.getDrawableWidth(style.getImage()) / 2, absY + titleY, 0, renderContext);
								}
							}else
								GraphicsUtil.drawText(obj, leftDisplay, innerPadding + absX + GraphicsUtil.getDrawableWidth(style.getImage()) / 2, absY + titleY, 0, renderContext);
						}
					}

						if(style.getImage() != null)
							GraphicsUtil.drawImage(obj, style.getImage(), leftTextX + absX, titleOffsetY + absY, 0);
				}
			
			}
			
			GraphicsUtil.applyTextStyle(obj, textStyle, renderContext);
			
			GraphicsUtil.setPaintColor(obj, ColorTheme.fontColor, renderContext);
			// The title is drawn last, so it sits above the button frames; restoreCanvas undoes
			// the clip set at the start.
			GraphicsUtil.drawText(obj, displayTitle, absX + this.titleX, absY + titleY, 51, renderContext);

			GraphicsUtil.restoreCanvas(obj);
		}
	}


	/**
	 * After this, getItems returns a new empty list.
	 */
	public void clearItems() {
		super.dispose();
		items = null;
	}

	@Override
	public void onHide() {
		if (indicatorEnabled) {
			// The badge is recounted only when the current frame differs from the app's current
			// page, focus is enabled, and the indicator exists.
			if (FrameManager.getCurrentFrame() != null && !StringUtil.equalsPage(FrameManager.getCurrentFrame(), AppManager.getCurrentPage()) && FrameManager.focusEnabled && indicator != null) {
				DownloadManager manager = DownloadManager.getInstance();
				
				if (manager != null && manager.taskQueue != null) {
					pendingCount = manager.taskQueue.countPending();
				}

				indicatorVisible = false;

				int minWidth = indicator.getMinWidth();

				int count = InfoCenterPage.selectedCount;

				// Example with 3 selections and 2 pending downloads: mode 0 shows 3, mode 1 shows
				// 2, mode 2 shows 5, and mode -1 stays hidden although "5" is still passed to the
				// badge.
				int nonActive = (manager != null && manager.taskQueue != null) ? pendingCount : 0;
				// Shown on the badge; the sum of both counts unless a mode below narrows it
				int shownCount = count + nonActive;

				switch (minWidth) {
					case 0: 
						if (count > 0) {
							indicatorVisible = true;
							shownCount = count;
						} 
						break;
					case 1: 
						if (nonActive > 0) {
							indicatorVisible = true;
							shownCount = nonActive;
						} 
						break;
					case 2: 
						if (shownCount > 0) {
							indicatorVisible = true;
						} 
						break;
					default:
						break;
				}

				if (indicatorVisible) {
					indicator.setInnerTop(getScreenY());
				}
				// The count is passed even when it is 0 or the badge is hidden, so the badge text
				// always matches the latest count.
				indicator.normalizeUrl(String.valueOf(shownCount));
				indicator.setInnerLeft(this.getInnerWidth() - indicator.getOuterHeight());
			}
			// A FileBrowser frame hides the badge after the count, whatever the mode decided.
			if (FrameManager.getCurrentFrame() instanceof FileBrowser) {
				indicatorVisible = false;
			}
		}
		
		// Runs even when the indicator is disabled, so the layout is refreshed on every hide.
		updateLayout();
	}
	
}
