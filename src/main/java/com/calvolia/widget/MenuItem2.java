/*
 * A menu entry widget that paints itself in one of several styles and manages an expandable list
 * of child entries. Inside a CardGridLayout, onDraw draws a grid card with optional borders, a
 * focus image and a count badge; elsewhere displayMode 0 draws a flat coloured row, 1 a tree row
 * from list images, and 2 a wheel row highlighted at the wheel's centre. The caption is kept in
 * text2 and fitted into displayText by updateHeight and relayout, and readByte and setText both
 * change it. Children are collected by addChild, placed into childGroup by buildGroup and detached
 * recursively by clearTree and clearChildren, while the ready flag set by the touch methods
 * decides whether onTouchUp opens a submenu.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadManager;

import java.util.ArrayList;

/**
 * A single selectable menu entry.
 * Child MenuItem2s can be collected with addChild() and placed into a
 * nested DateWheel by buildGroup().
 */
public class MenuItem2 extends BaseWidget2 implements Checkable {

    /**
     * Icon column width: the width of the digit 9 in the size-16 style plus 3 pixels on each side,
     * so a 10-pixel digit gives 16.
     */
    protected static final int iconWidth = GraphicsUtil
            .measureCharWidth(GraphicsUtil.createTextStyle(0, 0, 16), '9') + 3 * 2;

    public static Object captionFont = GraphicsUtil.createTextStyle(0, 0, 8);
    
    public static Object titleFont = GraphicsUtil.createTextStyle(0, 0, 16);
    
    public static Object defaultImage = GraphicsUtil.setFontSizeCode(
    		GraphicsUtil.createDefaultTextStyle(), 4);
    
    /**
     * Subtraction binds tighter than the shift, so this is (background height - caption font size)
     * >> 1, which centres the caption vertically; a 40-pixel background and a 16-pixel font give
     * 12.
     */
    public static final int captionY = Resources.getListItemBgImage()
    		.getHeight() - GraphicsUtil.getFontSize(captionFont)
    		>> 1;
    
    /**
     * Same centring, measured against the date-time background; drawing mode 2 starts from it.
     */
    public static final int captionYWide = Resources.getDateTimeNowBgImage()
    		.getHeight()	- GraphicsUtil.getFontSize(captionFont)
    		>> 1;
    
    /**
     * The list background's height, used as a square icon cell: mode 1 starts its caption after it
     * and updateHeight takes it off the fitting width.
     */
    public static int itemWidth = Resources.getListItemBgImage().getHeight();

    public static int iconCenterX = itemWidth >> 1;

	public static int iconCenterY = itemWidth >> 1;

	/**
	 * The y where the separator line image starts, so that the line ends at the bottom of an
	 * itemWidth-tall row.
	 */
	public static int lowerRowOffset = itemWidth - Resources.getMenuBgLineImage().getHeight();

    public boolean showRightBorder;

    public boolean showBottomBorder;
    
    /**
     * The nested wheel holding the children once buildGroup has run; clearTree detaches it and
     * sets it back to null.
     */
    public DateWheel childGroup = null;
    
    
    /**
     * Children queued by addChild; an empty list makes the entry a leaf for the touch handlers and
     * for isCheckable.
     */
    public ArrayList<MenuItem2> children = null;
    
    
    public boolean expanded6 = false;
    
    /**
     * In compact layout the icon and caption are indented by iconWidth instead of one Config.UNIT.
     */
    private boolean compact = false;
    private boolean firstPaint = true;
    
    /**
     * Set by addChild to show that children were added.
     */
    public boolean modified = false;
	
	public int lineIndex = 0;
	
    public boolean hasIcon = false; 
    
	public int displayMode = 0;
	
	/**
	 * Stored only while displayMode is 2.
	 */
	public int selectionIndex = 0;
	
	private StringItem pushButton = null;
	
	/**
	 * Set by the touch handlers and dispatchClick; when onTouchUp finds it true on an entry with
	 * children, it opens the submenu.
	 */
	public boolean ready = false;

	int offsetX = 0;

	int offsetY = 0;

	/** Card-grid caption: side padding and the lines the caption was wrapped into. */
	private int textPadding = 0;
	/**
	 * The card caption lines; setTextLines shows only the first one.
	 */
	private ArrayList<String> textLines = null;
	
	/**
	 * Drawing uses getHeight() as the horizontal size and getWidth() as the vertical one. The
	 * children list is created here so addChild and buildGroup need no null check.
	 */
	public MenuItem2() {
		setHeight(Config.ITEM_HEIGHT / 2);
		children =	new ArrayList<MenuItem2>();
		captionStyle = captionFont; // the caption is drawn in the font updateHeight fits it to
	}
	
	public MenuItem2(String input) {
		this();
		setHeight(Config.ITEM_HEIGHT / 2);
		// captionStyle was set by this(), so the caption is fitted with the caption font.
		readByte(input);
	}
	
	/** An option is selected when it is its box's chosen (default) item. */
	public void setSelected(boolean selected) {
		setFocused(selected);
	}

	public void setTextPadding(int padding) {
		textPadding = padding;
	}

	/** The caption width left inside the card's side padding. */
	public int getTextWidth() {
		// getHeight() is the card's horizontal size here, so a 100-pixel card with padding 8
		// leaves 84.
		return getHeight() - textPadding * 2;
	}

	/** The card shows the first wrapped line of its caption. */
	public void setTextLines(ArrayList<String> lines) {
		textLines = lines;
		// A null or empty list leaves the displayed caption unchanged.
		if (lines != null && lines.size() > 0) {
			displayText = lines.get(0);
		}
	}

	public void initButton() {
		createPushButton();
	}
	
	@Override
	public boolean hasPendingDraw(Object canvas) {
		return true;
	}
	
	public void setDisplayMode(int mode) {
		displayMode = mode;
	}
	
	public void setSelectionIndex(int index) {
		// In other modes the index is ignored.
		if (displayMode == 2) {
			selectionIndex = index;
		}
	}
	
	private void createPushButton() {
		// Built once; until initButton runs, onDraw draws no count badge.
		if (pushButton == null) {
			pushButton = new StringItem();
			pushButton.setMinWidth(Config.UNIT * 8);
			pushButton.minHeight  = Config.UNIT * 8;
			pushButton.setLayout((byte) 4);
			pushButton.setLabel(LanguageManager.pushLabel);
			pushButton.marginLeft = 16;
			pushButton.marginRight = 16;
			pushButton.setTextAlignment((byte) 0);
			pushButton.loadImage(Config.SKIN_PATH + "push.png");
			pushButton.setData(GraphicsUtil.createTextStyle(0, 0, 4));
			pushButton.setBackgroundColor(16777215);
			pushButton.growToContentWidth();
			pushButton.resizeToContentWidth();
			pushButton.growToContentHeight();
			pushButton.resizeToContentHeight();
		}
	}
	
	@Override
	public void onDraw(Object canvas) {
		if (parent2 instanceof CardGridLayout) {
			int startX = this.getScreenX();
		    int startY = this.getScreenY();
			int width = this.getWidth();
			int height = this.getHeight();
			CachedImage icon = Resources.getLineImage();
			if (this.showRightBorder) {
			    // The right border is a strip one line-image thick at startX + height, filled with
			    // the line image rotated by 90 degrees.
			    GraphicsUtil.clipCanvas(canvas, startX + height, startY, icon.getHeight(), width);
			    GraphicsUtil.drawRotatedImage(canvas, icon.getImage(), 0, 0, icon.getWidth(), icon.getHeight(), 
			    		90, startX + height, startY, 0);
			    GraphicsUtil.restoreCanvas(canvas);
			}
			if (this.showBottomBorder) {
				GraphicsUtil.clipCanvas(canvas, startX, startY + width, height, icon.getHeight());
				GraphicsUtil.drawRotatedImage(canvas, icon.getImage(), 0, 0, icon.getWidth(), icon.getHeight(), 
						0, startX, startY + width, 0);
				GraphicsUtil.restoreCanvas(canvas);
			}
			// In a grid the highlight also needs UiManager.focusVisible. A hidden or unfocused item
			// is never drawn selected.
			if (isShown() && isFocused()) {
				if (UiManager.focusVisible) {
				    this.selected = true;
				} else {
					this.selected = false;
				}
			}
			else {
				this.selected = false;
			}
			// A dirty layout also draws the focus image, so a press shows before focus moves; the
			// caption colour then depends on whether the image was drawn.
			if (this.selected || this.isLayoutDirty()) {
				GraphicsUtil.clipCanvas(canvas, startX, startY, height, width);
				CachedImage button = Resources.getGridBgFocusImage();
				GraphicsUtil.drawImage(canvas, button.getImage(), startX + (height - button.getWidth()) / 2, 
						startY + (width - button.getHeight()) / 2, 0);
			    GraphicsUtil.restoreCanvas(canvas);
			    GraphicsUtil.setPaintColor(canvas, 0, renderContext);
			}
			else {
				GraphicsUtil.setPaintColor(canvas, 3355443, renderContext);
			}
			// Centred using the parent grid's captionStyle, not this item's own style.
			GraphicsUtil.drawText(canvas, displayText, startX + (height - GraphicsUtil.measureTextWidth(((CardGridLayout)this.parent2).captionStyle, 
					displayText, renderContext)) / 2,
					startY + (width - GraphicsUtil.getFontSize(((CardGridLayout)this.parent2).captionStyle)) / 2, 51, 
					renderContext);
			// The badge needs all three FrameManager flags and a built button. It shows pending
			// download tasks plus InfoCenterPage.selectedCount, only when that sum is above zero,
			// and sits at the card's top right (x = startX + height - content width).
			if (FrameManager.focusEnabled && FrameManager.cacheEnabled && FrameManager.transitionsEnabled) {
				if (pushButton != null) {
                    int taskCount = 0;
				    if (DownloadManager.getInstance().taskQueue != null) {
				    	taskCount = DownloadManager.getInstance().taskQueue.countPending();
				    }
				    if (InfoCenterPage.selectedCount + taskCount > 0) {
					    pushButton.setText(String.valueOf(taskCount + InfoCenterPage.selectedCount));
				    	pushButton.setX(startX + height - pushButton.getContentWidth());
				    	pushButton.setY(startY);
				    	pushButton.paint(canvas);
				    }
				}
			}
		}
		else {
		// check if focused
		int startX = this.getScreenX();
	    int startY = this.getScreenY();
		int width = this.getWidth();
		int height = this.getHeight();
		
		// Outside a grid, selection follows focus alone and ignores UiManager.focusVisible.
		if (this.isShown() && this.isFocused()) {
			this.selected = true;
		}
		else {
			this.selected = false;
		}
		if (this.displayMode == 0) {	
			if (this.selected) {
				GraphicsUtil.setPaintColor(canvas, ColorTheme.menuItemFocusBgColor, renderContext);
				GraphicsUtil.fillRect(canvas, startX, startY, height, width, renderContext);
				GraphicsUtil.setPaintColor(canvas, ColorTheme.menuItemFocusFontColor, renderContext);
			}
			else {
				if (this.isEnabled()) {
					GraphicsUtil.setPaintColor(canvas, ColorTheme.menuItemNormalBgColor, renderContext);
					GraphicsUtil.fillRect(canvas, startX, startY, height, width, renderContext);
					GraphicsUtil.setPaintColor(canvas, ColorTheme.menuItemNormalFontColor, renderContext);
				}
				else {
					GraphicsUtil.setPaintColor(canvas, ColorTheme.menuItemDisableBgColor, renderContext);
					GraphicsUtil.fillRect(canvas, startX, startY, height, width, renderContext);
					GraphicsUtil.setPaintColor(canvas, ColorTheme.menuItemDisableFontColor, renderContext);
				}
			}
			 // The whole row is clipped to the parent's horizontal size before the icon and
			 // caption are drawn.
			 GraphicsUtil.clipCanvas(canvas, startX, startY, 
					parent2.getHeight(), width);
			// Draw the item icon
			if (this.icon != null) {
				// In compact layout the icon clip starts iconWidth further right.
				if (this.compact) {
					GraphicsUtil.clipCanvas(canvas, startX + iconWidth, startY,
							width, width);	    		
				}
				else {
		            GraphicsUtil.clipCanvas(canvas, startX, startY, width, width);
				}
		        // The icon x is shifted by the parent DateWheel's index, which layoutChildPosition
		        // sets, so the parent must be a DateWheel.
		        GraphicsUtil.drawImage(canvas, icon.getImage(), startX + width / 2 + ((DateWheel)this.parent2).index, 
						startY + this.getWidth() / 2, 
						17);
		        GraphicsUtil.restoreCanvas(canvas);
			}
			if (this.firstPaint) {
				this.firstPaint = false;
			}
			// Draw the caption string
			GraphicsUtil.applyTextStyle(canvas, captionStyle, renderContext);
			// The caption starts 10 pixels after the parent's position, the caption x that
			// layoutChildPosition computes.
			GraphicsUtil.drawText(canvas, this.displayText, startX + ((DateWheel)this.parent2).position + 10, 
					startY + Config.TEXT_MARGIN, 51, 
					renderContext);
			// Undoes the row clip, so the separator below is not clipped by it.
			GraphicsUtil.restoreCanvas(canvas);
				// Draw the seperator on the lower border
				GraphicsUtil.setPaintColor(canvas,  ColorTheme.menuLine, renderContext);
				// The separator is drawn on the row's last pixel line.
				GraphicsUtil.drawLineSegment(canvas, startX, startY + width - 1, 
						startX + height, startY + width - 1, renderContext);
			
		}
		else if (this.displayMode == 1) {
			// isSelected becomes true exactly when the plain background is drawn, and only then is
			// the separator image tiled below.
			boolean isSelected = false;
			GraphicsUtil.setPaintColor(canvas, ColorTheme.fontColor, renderContext);
			// Selected with a dirty layout is the pressed state, which uses the pressed
			// background.
			if (this.selected && this.isLayoutDirty()) {
			    GraphicsUtil.setPaintColor(canvas, ColorTheme.unusedColor10, renderContext);
			    ImageUtil.tileHorizontal(canvas, Resources.getListItemBgDownImage()
			    		.getImage(), startX, startY, height, width);
			    GraphicsUtil.drawImage(canvas, Resources.getListItemIconImage()
						.getImage(), iconCenterX + startX, iconCenterY + startY, 17);
			}
			else if (this.selected) {
				// The focus background needs a visible focus or a dirty layout; without either, a
				// selected row looks unselected.
				if (UiManager.focusVisible || this.isLayoutDirty()) {
	 				GraphicsUtil.setPaintColor(canvas, ColorTheme.unusedColor10, renderContext);
				    ImageUtil.tileHorizontal(canvas, Resources.getListItemBgFocusImage()
				    		.getImage(), startX, startY, height, width);				
				    GraphicsUtil.drawImage(canvas, Resources.getListItemIconOpenImage()
							.getImage(), iconCenterX + startX, iconCenterY + startY, 17);
				}
				else {
			        isSelected = true;
			        ImageUtil.tileHorizontal(canvas, Resources.getListItemBgImage()
			        		.getImage(), startX, startY, height, width);
			        GraphicsUtil.drawImage(canvas, Resources.getListItemIconImage()
							.getImage(), iconCenterX + startX, iconCenterY + startY, 17);
		        }
			}
			else {
			    isSelected = true;			    
			    ImageUtil.tileHorizontal(canvas, Resources.getListItemBgImage()
			    		.getImage(), startX, startY, height, width);
			    GraphicsUtil.drawImage(canvas, Resources.getListItemIconImage()
						.getImage(), iconCenterX + startX, iconCenterY + startY, 17);
			}
			// Draw the directory icon
			if (this.expanded2) {
				// The open tree image is chosen by selection, not by whether the subtree is shown.
				if (this.selected) {
				    GraphicsUtil.drawImage(canvas, 
				    		Resources.getTreeOpenImg()
				    		.getImage(), iconCenterX + startX, iconCenterY + startY, 
					    		17);
				}
				else {
					GraphicsUtil.drawImage(canvas, 
							Resources.getTreeCloseImg()
							.getImage(), iconCenterX + startX, iconCenterY + startY, 
						   17);
				}
			}
			if (isSelected) {
				ImageUtil.tileHorizontal(canvas, Resources.getMenuBgLineImage()
						.getImage(), startX, startY + lowerRowOffset, height, width);
			}
			GraphicsUtil.applyTextStyle(canvas, captionFont, renderContext);
			// The caption starts after the square icon cell of width itemWidth.
			GraphicsUtil.drawText(canvas, this.displayText, startX + itemWidth, 
					startY + captionY, 51, renderContext);
		}
		else if (this.displayMode == 2) {
			// Centres the date-time line image horizontally, and the text with it.
			int captionX = (height - Resources.getDateTimeLineImage().getWidth()) >> 1;
			int captionY = captionYWide;
			int titleY = (Resources.getDateTimeNowBgImage()
					.getHeight() - GraphicsUtil.getFontSize(titleFont)) >> 1;
			// A row background overrides the default y values; a 40-pixel row with a 16-pixel
			// caption font gives captionY 12.
			if (this.background != null && this.background.getHeight() > 0) {
				int rowHeight = this.background.getHeight();
				captionY = (rowHeight - GraphicsUtil.getFontSize(captionFont)) >> 1;
				titleY = (rowHeight - GraphicsUtil.getFontSize(titleFont)) >> 1;
			}
			int captionColor = ColorTheme.fontColor;
			Object archor = defaultImage;
			// the row resting at the centre of an idle wheel is highlighted
			boolean selected = (this.parent2 instanceof DateWheel) && ((DateWheel)this.parent2).pendingScroll == 0 && ((DateWheel)this.parent2).settled &&
				!((DateWheel)this.parent2).isLayoutDirty() && this.getTop() == width * DateTimeComponent.centerIndex;
			if (selected) {
				captionColor = ColorTheme.unusedColor31;
				archor = titleFont;
				captionX = (height - Resources.getDateTimeLineImage().getWidth()) >> 1;
			}
			else {
				// Rows that are not highlighted use the caption y with the default style.
				titleY = captionY;
			}
			GraphicsUtil.applyTextStyle(canvas, archor, renderContext);
			GraphicsUtil.setPaintColor(canvas, captionColor, renderContext);
			// Mode 2 draws the full text2, not the fitted displayText.
			GraphicsUtil.drawText(canvas, this.text2, startX + captionX, 
					startY + titleY, 49, 
					renderContext);
		}
		}
	}
	
	
	@Override
	public void updateHeight(int availHeight) {
		super.updateHeight(availHeight);
		if ((this.parent2 != null) && !(this.parent2 instanceof CardGridLayout)) {
			// Inside a non-grid parent the fitting width loses the itemWidth icon cell; in a grid,
			// or with no parent, the whole availHeight is used.
			this.displayText = TextWrapper.create().fitFirstLine(this.text2, availHeight - itemWidth, captionFont, false, renderContext);
		}
		else {
			this.displayText = TextWrapper.create().fitFirstLine(this.text2, availHeight, captionFont, false, renderContext);
		}
    }
	
	public void relayout() {
		    if ((this.parent2 != null) && !(this.parent2 instanceof CardGridLayout)) {
			    // The fitting width is the item size minus the parent's caption x and 20 pixels of
			    // margin, using the default text style.
			    this.displayText = TextWrapper.create().fitFirstLine(this.text2, 
			    		this.getHeight() - ((DateWheel)this.parent2).position - 10 - 10, 
						GraphicsUtil.createDefaultTextStyle(), false, renderContext);
		    }
	    // The size never falls below half of Config.ITEM_HEIGHT; above that it takes the parent's
	    // size when there is a parent.
	    if (height <= Config.ITEM_HEIGHT / 2) {
			    height = Config.ITEM_HEIGHT / 2;
			}
			else {
				if (this.parent2 != null) {
				     this.setHeight(this.parent2.getHeight());				
				}
			}			
	}
	
	/**
	 * Writes into the parent DateWheel: index is the icon x offset and position the caption x.
	 * With no icon, or under an AttachmentPage header, both share one indent. With an icon the
	 * caption moves past a square cell as wide as the row is tall, so with UNIT 8 and a 30-pixel
	 * row, index is 8 and position 38.
	 */
	public void layoutChildPosition(boolean resetAttributes, boolean resetIcon) {
    	DateWheel aux = (DateWheel) this.parent2;
    	if (aux == null) {
    		return;
    	}
    	if ((this.icon == null && !resetIcon) || this.parent2 == null || ((DateWheel)this.parent2).headerCell instanceof AttachmentPage) {
    		if (this.compact) {
    			aux.position = aux.index = iconWidth;
    		}
    		else {
    			aux.position = aux.index = 1 * Config.UNIT;
    		}
    	}
    	else {
    		if (this.compact) { 
    			int ch = iconWidth + this.getWidth();
    		    aux.position = ch;
    		    aux.index = iconWidth;
    		}
    		else {
    			int ch = 1 * Config.UNIT + this.getWidth();
    		    aux.position = ch;
    		    aux.index = 1 * Config.UNIT;
    		}
        }
	}
	
	
	@Override
	public void dispose() {
		super.dispose();
		// The child list is dropped after the superclass has released its own state.
		this.children = null;
	}
	
	
	/**
	 * Acts only while childGroup is attached to a parent. It removes the group, un-nests it,
	 * clears every item in it through the focusNext chain and drops the group; the items must all
	 * be MenuItem2.
	 */
	static public void clearTree(MenuItem2 obj) {
		if ((obj.childGroup != null) && (obj.childGroup.parent2 != null)) {
			obj.childGroup.parent2.removeChild(obj.childGroup);
			obj.childGroup.setNested(false);
			obj.childGroup.parent2 = null;
			MenuItem2 p = (MenuItem2) obj.childGroup.firstChild;
			while (p != null) {
				clearTree(p);
				p = (MenuItem2) p.focusNext;
			}
			obj.childGroup = null;
		}		
	}
	
	/**
	 * Clears the subtrees of every sibling, this entry included, so opening one entry closes any
	 * other open one.
	 */
	static public void clearChildren(MenuItem2 obj) {
		if (obj.parent2 != null) {
			MenuItem2 p = (MenuItem2) obj.parent2.firstChild;
			while (p != null) {
					clearTree(p);
				p = (MenuItem2) p.focusNext;
			}
		}
	}
	
	public void addChild(MenuItem2 obj) {
		// Adding does not display the child; buildGroup must run to place it.
		this.children.add(obj);
		this.modified = true;
	}
	
	public void buildGroup()  {
		if (this.childGroup == null) {
		    this.childGroup = new DateWheel(Config.ITEM_HEIGHT / 2);		    
		}
		for (int i = 0; i < this.children.size(); i++) {
			this.childGroup.addCell(this.children.get(i), this.compact);
		}		
	}
	
	@Override
	public Object getValue() {
		return this.name2;
	}
	@Override
	public void setValue(Object obj) {
		// The value must be a String, or the cast throws a ClassCastException.
		this.name2 = (String) obj;
	}
	
	public void setCompact(boolean option) {
		this.compact = option;
	}
	
	@Override
	public void onTouchDown(int x, int y) {
		// A leaf closes the open subtrees of its siblings and becomes ready. An entry with
		// children becomes ready unless its own group is already nested; in that case the tap
		// closes the group and ready stays false, so onTouchUp does not reopen it. With a null
		// child list, ready stays false.
		this.ready = false;
	    this.setLayoutDirty(true);
	    if (this.children != null) {
	        if (this.children.size() == 0) {
	            clearChildren(this);
	            this.ready = true;
	        }
	        else {
	        	this.ready = true;
	            if (this.childGroup != null && this.childGroup.getNested()) {
	                clearChildren(this);
	                this.ready = false;
	            }	        
	        }
	    }		
	}
	
	@Override
	public void moveTo(int absoluteX, int absoluteY) {
		// Any move with a drag listener counts as a long press: popups and dialogs close, the
		// device vibrates and the listener gets the down point in screen coordinates.
		if (this.getDragListener() != null) {
			PopupManager.hideCurrentPopup();
			DialogManager.closeCurrentDialog();
			GraphicsUtil.vibrate(-1);
			this.getDragListener().onLongPress(this.getScreenX() + 
				this.downX, this.getScreenY() + this.downY);			
		}
	}
	
	@Override
	public void onTouchUp(int x, int y) {
		if (this.displayMode == 1) {
			// nothing to expand in this mode
		}
		else if (this.children != null && this.children.size() != 0) {
            if ((this.children.size() == 0) && 
                        !this.ready) {
                clearChildren(this);
            }
            else if (this.ready) {
                clearChildren(this);
	            // PopupManager.currentPopup must be set here, because the submenu opens through
	            // it.
	            PopupManager.currentPopup.openSubmenu(this);
            }	
		}	
	}
	
	@Override
	public void dispatchClick(int x, int y, int status) {
		// Forcing ready means a click opens the submenu even when no touch-down came first; the
		// click listener is told afterwards.
		this.ready = true;
		this.onTouchUp(0, 0);
		if (this.listener != null) {
			this.listener.componentClick(this, x, y, status);
		}	
	}
	
	@Override
	public boolean isMovable() {
		// Asking this question also runs onTouchUp, so it can open a submenu when ready is set.
		this.onTouchUp(0, 0);
		return true;
	}
	

	@Override
	public boolean isCheckable() {
		boolean retVal = false;
		if (this.children == null) {
		    retVal = false;;
		}
		else if (this.children.size() == 0) {
		    retVal = false;;
		}
		else {
			// True only when there is at least one child; as a side effect, the entry's own open
			// subtree is closed.
			if (this.childGroup != null && this.childGroup.getNested()) {
				clearTree(this);
			}
			retVal = true;;
		}		
		return retVal;
	}

	@Override
	public String getTypeName() {
		return "txt";
	}

	@Override
	public void applyPending() {
	}

	@Override
	public void setPendingValue(Object arg) {
	}
	
	@Override
	public boolean handleEnter(boolean startTop, Page currentFrame) {
		
		return this.prefetch(startTop, this.focused, this.hint, this.url);
	}
	
	@Override
	public byte readByte(String token) {
		// Returns 0 when the caption changed and -1 when the token is null or the same. A change
		// refits displayText at the current size and, on a FavoritePage, copies the caption into
		// its button bar.
		if (token != null && !token.equals(this.text2)) {
			this.text2 = token;
			this.updateHeight(this.height);
			if (UiManager.getCurrentFrame() instanceof FavoritePage) {
				UiManager.getCurrentFrame().buttonBar.readByte(this.text2);
			}
			return 0;
		}
		return -1;
	}

	/** The caption, as the menus' callers set it (readByte is the caption setter). */
	@Override
	public void setText(String text) {
		readByte(text);
	}
	
}
