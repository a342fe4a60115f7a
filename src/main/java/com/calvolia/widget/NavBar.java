/*
 * Bottom navigation bar with two text slots, a top label for the current page and a bottom label
 * for the next page, each trimmed and centred in half of the bar and mirrored onto an attached
 * TitleBar as an icon or text. Touch down picks a slot and swaps its colour fields to the pressed
 * theme colours; touch up restores the normal colours and dispatches a key code to the parent for
 * the slot under the pointer. Which side maps to which slot depends on mirrorLayout and, inside a
 * FileBrowser, on the current app's file selector settings. It also rebuilds the parent
 * FormScreen's main list from styleRules or pageArray and reports switch changes through
 * listener5.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.settings.AppSettings;

public class NavBar extends BaseWidget implements ClickListener{
	/**
	 * Static and recomputed by each constructor: the y at which the font sits centred in the
	 * footer strip at the bottom of the screen.
	 */
	public static int textBaselineY = 0;
	
	private MenuItem2 currentPage;	//顶部标签
	protected int topTextX;			//顶部标签位置
	protected int bottomTextX;		//下部标签位置
	public TitleBar pageView = null;
	private String topText = "";
	private String bottomText = "";
	int bottomScrollX = 0;
	int bottomScrollY = 0;
	/**
	 * These fields hold theme colour values, not geometry; onTouchUp resets them to the normal
	 * colours and activateTop or activateBottom sets the pressed ones.
	 */
	protected int topRectX = ColorTheme.footBgColor1Start , topRectY = ColorTheme.footBgColor1End , topRectW = ColorTheme.footBgColor2Start , topRectH = ColorTheme.footBgColor2End;
	protected int bottomRectX = ColorTheme.footBgColor1Start , bottomRectY = ColorTheme.footBgColor1End , bottomRectW = ColorTheme.footBgColor2Start , bottomRectH = ColorTheme.footBgColor2End;
	protected int textY = 0;
	public ClickListener listener5 = null;
	/** The main list's switch items for on and off. */
	public BaseWidget checkedValue = null;
	public BaseWidget uncheckedValue = null;
	private MenuItem2 nextPage = null;
	public MenuItem2[] pageArray = null;
	private int scrollStep = Config.scale * 8;
	/**
	 * Evaluated before the constructor sets the size, so the constructor computes it again.
	 */
	int midX = height / 2;
	boolean bottomActive = false;
	boolean topActive = true;
	boolean pointerDown = false;
	protected int textX;
	protected int titleY;
	protected int textHeight;
	public NavBar() {
		this.setWidth(Config.footHeight);
		this.setHeight(Config.screenWidth);
		this.setTop(Config.screenHeight - Config.footHeight);
		this.setLeft(0);
		this.midX = height / 2;
		// Both branches give a text start of 0 and a textY of half the screen width.
		if (AppSettings.mirrorLayout){
			this.textX = 0;
			this.textY = Config.screenWidth / 2;
		} else {
			this.textX = 0;
			this.textY = Config.screenWidth / 2;
		}
		titleY = Config.screenHeight - Config.footHeight/2;
		// Example: screenHeight 800, footHeight 60, font 20 gives 740 + (60 - 20) / 2 = 760.
		textBaselineY = Config.screenHeight - Config.footHeight + (Config.footHeight - GraphicsUtil.getFontSize(font)) / 2;
		this.textHeight = this.height / 2;
		// Starts the bottom slot with the close bar item; pageView is still null here, so no
		// TitleBar is updated.
		this.showNextPage(FrameManager.getInstance().closeBar);
		this.setFocusable(false);
	}
	
	/**
	 * down true lays out the bottom label, false the top one; each is cut to its first line within
	 * textHeight px and centred in one half.
	 */
	public void layoutTexts(boolean down){
		if (AppSettings.mirrorLayout){
			if (down){
				// Mirrored: bottom is centred in the left half and top in the right half, e.g.
				// screenWidth 480, textHeight 240, text width 100 gives bottom 70 and top 240 + 70
				// = 310.
				bottomScrollX = 0;
				bottomScrollY = 0;
				// On an exception the previous bottomText is kept and still measured.
				try {
					bottomText = TextWrapper.create().fitFirstLine(bottomText, this.textHeight, font, false,renderContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				int width = GraphicsUtil.measureTextWidth(font, bottomText,renderContext);
				bottomTextX = (this.textHeight - width) / 2;
			} else {
				topText = TextWrapper.create().fitFirstLine(topText, this.textHeight, font, false,renderContext);
				int width = GraphicsUtil.measureTextWidth(font, topText,renderContext);
				int startTop = Config.screenWidth - this.textHeight;
				topTextX = startTop + (this.textHeight - width) / 2;
			}
		} else {
			// Not mirrored the halves swap: bottom goes to 480 + 70 - 240 = 310 and top to 70 with
			// the same numbers.
			if (down){
				bottomText = TextWrapper.create().fitFirstLine(bottomText, this.textHeight, font, false,renderContext);
				int width = GraphicsUtil.measureTextWidth(font, bottomText,renderContext);
				int startTop = Config.screenWidth;
				bottomTextX = startTop + (this.textHeight - width) / 2 - this.textHeight;
			} else {
				topText = TextWrapper.create().fitFirstLine(topText, this.textHeight, font, false,renderContext);
				int width = GraphicsUtil.measureTextWidth(font, topText,renderContext);
				topTextX = (this.textHeight - width) / 2;
			}
		}
	}
	
	/**
	 * Same arithmetic as layoutTexts, but the branch is chosen by the compat argument instead of
	 * mirrorLayout, with compat true taking the mirrored layout and no exception guard.
	 */
	public void layoutTextsNoCompat(boolean compat, boolean down){
		if (compat){
			if (down){
				bottomScrollX = 0;
				bottomScrollY = 0;
				bottomText = TextWrapper.create().fitFirstLine(bottomText, this.textHeight, font, false,renderContext);
				int width = GraphicsUtil.measureTextWidth(font, bottomText,renderContext);
				bottomTextX = (this.textHeight - width) / 2;
			} else {
				topText = TextWrapper.create().fitFirstLine(topText, this.textHeight, font, false,renderContext);
				int width = GraphicsUtil.measureTextWidth(font, topText,renderContext);
				int startTop = Config.screenWidth - this.textHeight;
				topTextX = startTop + (this.textHeight - width) / 2;
			}
		} else {
			if (down){
				bottomText = TextWrapper.create().fitFirstLine(bottomText, this.textHeight, font, false,renderContext);
				int width = GraphicsUtil.measureTextWidth(font, bottomText,renderContext);
				int startTop = Config.screenWidth;
				bottomTextX = startTop + (this.textHeight - width) / 2 - this.textHeight;
			} else {
				topText = TextWrapper.create().fitFirstLine(topText, this.textHeight, font, false,renderContext);
				int width = GraphicsUtil.measureTextWidth(font, topText,renderContext);
				topTextX = (this.textHeight - width) / 2;
			}
		}
	}
	

	
	/**
	 * 设置当前位置
	 * @param item 当前位置
	 */
	public void setPage(MenuItem2 item) {
		// A null item is ignored; otherwise the top label takes the item's text and is laid out
		// again.
		if (item != null) {
			this.currentPage = item;
			topText = this.currentPage.getText();
			this.resetLayout();
			this.layoutTexts(false);
			
			// The close bar item shows the back image as the right icon, but only when both the
			// image and pageView exist; other items show their icon, or their text when they have
			// none.
			if (item.equals(FrameManager.getInstance().closeBar)) {
				if (Resources.getNavBackImage().getImage() != null && pageView != null) {
					pageView.setRightIcon(Resources.getNavBackImage().getImage());
				}
			} else {
				if (pageView != null) {
					if (item.icon != null) {
						pageView.setRightIcon(item.icon.getImage());
					} else {
						pageView.setRightText(topText, AppSettings.mirrorLayout);
					}
				}
			}
		}
	}
	
	public void readByte(String title) {
		// Null or empty titles are ignored; unlike setPage, neither currentPage nor pageView is
		// touched.
		if (title != null && !title.equals("")) {
			this.topText = title;
			this.resetLayout();
			this.layoutTexts(false);
		}
	}
	
	/**
	 * 显示下一页
	 * @param item 下一页菜单项
	 */
	public void showNextPage(MenuItem2 item) {
		// Like setPage but for the bottom slot and the TitleBar's left side; pageView.item is also
		// set, and for the close bar only when the back image exists.
		if (item != null) {
			this.nextPage = item;
			bottomText = this.nextPage.getText();
			this.resetLayout();
			this.layoutTexts(true);
			if (item.equals(FrameManager.getInstance().closeBar)) {
				if (Resources.getNavBackImage().getImage() != null && pageView != null) {
					pageView.item = item;
					pageView.setLeftIcon(Resources.getNavBackImage().getImage());
				}
			} else {
				if (pageView != null) {
					pageView.item = item;
					if (item.icon != null) {
						pageView.setLeftIcon(item.icon.getImage());
					} else {
						pageView.setLeftText(bottomText, AppSettings.mirrorLayout);
					}
				}
			}
		}
	}
	
	public void normalizeUrl(String title) {
		// Replaces only the bottom text; nextPage keeps its item, and the text is pushed to the
		// TitleBar's left side.
		if (title != null && !"".equals(title)) {
			bottomText = title;
			this.resetLayout();
			this.layoutTexts(true);
			if (pageView != null) {
				pageView.setLeftText(bottomText, AppSettings.mirrorLayout);
			}
		}
	}
	
	@Override
	public void dispose(){
		// The icons of the styleRules entries are disposed and the array dropped before base
		// disposal.
		if (styleRules != null){
			for (int i = 0; i < styleRules.length; i++){
				if (styleRules[i].icon != null){
					styleRules[i].icon.dispose();
				}
			}
		}
		styleRules = null;
		super.dispose();
		pageView = null;
	}
	
	
	public void activateTop(){
		// Marks the top slot active and switches its colour fields to the pressed theme colours
		// until the next touch up.
		if (this.topText != null) {
			topActive = true;
			topRectX = ColorTheme.footPressBgColor1Start;
			topRectY = ColorTheme.footPressBgColor1End;
			topRectW = ColorTheme.footPressBgColor2Start;
			topRectH = ColorTheme.footPressBgColor2End;
		}
	}
	
	public void activateBottom(){
		if (this.bottomText != null) {
			bottomActive = true;
			bottomRectX = ColorTheme.footPressBgColor1Start;
			bottomRectY = ColorTheme.footPressBgColor1End;
			bottomRectW = ColorTheme.footPressBgColor2Start;
			bottomRectH = ColorTheme.footPressBgColor2End;
		}
	}


	/**
	 * Draws nothing itself.
	 */
	@Override
	public void onDraw(Object g) {	
	}
	
	@Override
	public void onTouchDown(int x, int y) {
		// Set first so onTouchUp acts on this press; the branches below can clear it to cancel the
		// press.
		pointerDown = true;
		super.onTouchDown(x,y);
		int waitMode = 0;
		// The wait mode is read only from a BaseWindow parent and is 0 otherwise.
		if (parent2 instanceof BaseWindow) {
			waitMode = ((BaseWindow)parent2).waitingMode;
		}
		boolean focus = false;
		// Focus counts as held while a shown edit text exists, or while a visible popup is open
		// and the window's waiting mode is 1.
		if (LayoutManager.getInstance().editText != null && LayoutManager.getInstance().editText.isShown()){
			focus = true;
		}else if (PopupManager.currentPopup != null && !PopupManager.currentPopup.hidden){
			if(waitMode==1){
				focus = true;
			}
		}
		//判断是否按下顶部信息栏
		if (StringUtil.inRect(x, y , this.getLeft(), 0, this.textHeight, Config.footHeight)) {
			if (focus) { 
				if (AppSettings.mirrorLayout){
					activateBottom();
				} else {
					pointerDown = false;
				}
			} else {
				activateBottom();
			}
		} else if (StringUtil.inRect(x, y ,this.getLeft() + this.height - this.textHeight, this.width - Config.footHeight, this.textHeight, Config.footHeight)) {
			if (focus) {
				if (AppSettings.mirrorLayout){
					pointerDown = false;
				} else {
					activateTop();
				}
			} else {
				activateTop();
			}
		}
	}
	
	/**
	 * 触摸顶部时放开
	 */
	private void onTopTap(int x, int y) {
		// The key goes to the parent when the top slot has text or the bottom slot was activated
		// on touch down.
		if (this.hasTopText() || this.bottomActive) {
			parent2.dispatchKeyToChild(BaseWidget.MIN_TOUCH_X);
		}
	}
	
	/**
	 * 触摸底部时放开
	 */
	private void onBottomTap(int x, int y) {
		if (this.hasBottomText() || this.topActive) {
			parent2.dispatchKeyToChild(BaseWidget.MIN_TOUCH_Y);
		}
	}
	
	@Override
	public void onTouchUp(int x,int y) {
		// Skipped when the press was cancelled on touch down or never started.
		if (pointerDown) {
			topRectX = ColorTheme.footBgColor1Start;
			topRectY = ColorTheme.footBgColor1End;
			topRectW = ColorTheme.footBgColor2Start;
			topRectH = ColorTheme.footBgColor2End;
			
			bottomRectX = ColorTheme.footBgColor1Start;
			bottomRectY = ColorTheme.footBgColor1End;
			bottomRectW = ColorTheme.footBgColor2Start;
			bottomRectH = ColorTheme.footBgColor2End;
			
			// When true, the left and right areas swap handlers; this applies only inside a
			// FileBrowser whose app has the file selector enabled, with left placement giving true
			// when not mirrored and right placement giving true when mirrored.
			boolean highToLeft = false;
			if (this.parent2 != null && (this.parent2 instanceof FileBrowser) ) {
				if (AppManager.currentApp.fileSelectorEnabled) {
					if (AppManager.currentApp.fileSelectorLeft) {
						highToLeft = !AppSettings.mirrorLayout;
					} else {
						highToLeft = AppSettings.mirrorLayout;
					}
				}
			}
			
			// Without the swap, the left area fires onTopTap and the right area fires onBottomTap.
			if (!highToLeft) {
				if (StringUtil.inRect(x, y , this.getLeft(), this.width - Config.footHeight, this.textHeight, Config.footHeight)) {
					onTopTap(x, y);
				} else if (StringUtil.inRect(x, y, this.getLeft() + this.height - this.textHeight, this.width - Config.footHeight, this.textHeight, Config.footHeight)) {
					onBottomTap(x, y);
				}
			} else {
				if (StringUtil.inRect(x, y , this.getLeft(), this.width - Config.footHeight, this.textHeight, Config.footHeight)) {
					onBottomTap(x, y);
				} else if (StringUtil.inRect(x, y, this.getLeft() + this.height - this.textHeight, this.width - Config.footHeight, this.textHeight, Config.footHeight)) {
					onTopTap(x, y);
				}
			}
			// Cleared only after dispatch, so the tap handlers still see the flags set on touch
			// down.
			bottomActive = false;
			topActive = false;
		}
		pointerDown = false;
	}
	
	@Override
	public boolean[] onTouchMove(int x,int y) {
		// Reports two false flags for every move.
		return new boolean[2];
	}
	
	/**
	 * 重载页内容
	 */
	public void reloadPages() {
		if (parent2 != null) {	
			// The parent is cast to FormScreen and its main list content is cleared before items
			// are added again.
			if (((FormScreen)parent2).mainList != null && ((FormScreen)parent2).mainList.contentWidget != null) {
				((FormScreen)parent2).mainList.contentWidget.clearChildren();
			}
			
			// pageArray items are added first, then styleRules entries, skipping the menu and
			// search bars, the home bar when focus is disabled and the close bar when scrolling is
			// disabled.
			if (styleRules != null && styleRules.length != 0) {
				addPageItems();
				for (int i = 0; i < styleRules.length; i++) {
					if ((styleRules[i] == FrameManager.getInstance().homeBar && !FrameManager.focusEnabled) 
							|| styleRules[i] == FrameManager.getInstance().menuBar 
							|| styleRules[i] == FrameManager.getInstance().searchBar
							|| (styleRules[i] == FrameManager.getInstance().closeBar && !FrameManager.scrollEnabled)) {
						continue;
					}
					((FormScreen)parent2).mainList.addItem(styleRules[i], false);
				}
			} else if (pageArray != null) {
				// Without styleRules, only the pageArray items are added.
				addPageItems();
			}
		}
	}
	
	/** Tells the bar's listener which switch item now stands for the given state. */
	public void notifyChange(boolean on, boolean checked) {
		// Example: on true and checked false differ, so uncheckedValue is reported to listener5
		// with zero coordinates and code; nothing is sent if either is null.
		BaseWidget item = on == checked ? checkedValue : uncheckedValue;
		if (item != null && listener5 != null) {
			listener5.componentClick(item, 0, 0, 0);
		}
	}

	public void relayout() {
		resetLayout();
	}

	public void addPageItems() {
		if (pageArray != null) {
			for (int i = 0; i < pageArray.length; i++) {
				((FormScreen)parent2).mainList.addItem(pageArray[i], false);
			}
		}
	}
	
	@Override
	public void componentClick(BaseWidget widget, int x,int y,int ex) {
		// Each click from a child only calls UiManager.flushPending.
		UiManager.flushPending();
	}
	
	public boolean hasTopText() {
		return this.topText != null && !this.topText.equals("");
	}
	
	public boolean hasBottomText() {
		return bottomText != null && !this.bottomText.equals("");
	}
	
	public MenuItem2 getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(MenuItem2 currentPage) {
		this.currentPage = currentPage;
	}

	public MenuItem2 getNextPage() {
		return nextPage;
	}

	public void setNextPage(MenuItem2 nextPage) {
		this.nextPage = nextPage;
	}
	
	@Override
	public void updateSelected(boolean down,boolean needCss){
		
	}
	
	public void resetLayout(){
		try {
			titleY = Config.screenHeight - Config.footHeight/2;
			// Shifting right by one halves the screen width.
			textY = Config.screenWidth >> 1;
		} catch (Exception e){
		} 
	}
	
	public String getBottomText() {
		return bottomText;
	}

	public void reloadBottom() {
		// Requires pageView and the bottom text to be non-null; text equal to the back-menu label
		// is not pushed to the TitleBar.
		if (!getBottomText().equals(LanguageManager.backMenu)) {
			pageView.setLeftText(getBottomText(), AppSettings.mirrorLayout);
		}
	}
}
