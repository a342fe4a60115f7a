/*
 * Drives a column of MenuItem2 cells in one of two ways: as a focus-driven list that scrolls
 * offsetY and toggles arrow buttons, or, when mode is 1, as a looping date or time wheel that the
 * finger drags directly. In the wheel mode onTouchDown, onTouchMove and onTouchUp feed shiftCells,
 * which moves the cells and recycles those pushed past either end with values wrapped by
 * hitTestChild. A release sets velocity, pendingScroll, settled and reverse, and startAnimations
 * then runs animateStep on its own thread until the wheel is aligned. When every sibling wheel in
 * a Paragraph rests, computeDateOffset pulls the day wheel back to a day its month has.
 * Throughout, getWidth is the extent along the stacking direction and getHeight the size across
 * it.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.settings.AppSettings;

public class DateWheel extends ListContainer {
	/**
	 * largeFont is used only to measure the wheel label, and smallFont to draw it.
	 */
	public static Object largeFont = GraphicsUtil.setFontSizeCode(GraphicsUtil.createDefaultTextStyle(), 8);
	public static Object smallFont = GraphicsUtil.setFontSizeCode(GraphicsUtil.createDefaultTextStyle(), 4);
	public static final int edgePadding = Config.density * 2;
	public static final int textPadding = Config.density * 2;
	/**
	 * Distance the snap animation moves per frame; animateStep takes it out of pendingScroll.
	 */
	public static final int scrollStep = Config.density * 2;
	private ArrowButton prevArrow;
	private ArrowButton nextArrow;
	/**
	 * Text of the centre cell when this wheel last came to rest; checkDayInMonth and sibling
	 * wheels read it as the year, month or day.
	 */
	public String selectedValue;

	/**
	 * Extent of one cell along the stacking direction, taken from the most recently added or
	 * inserted cell.
	 */
	protected int itemSize;
	/**
	 * Number of rows shown before the list scrolls; the container's extent stops growing beyond
	 * it.
	 */
	private int visibleCount = 0;
	/**
	 * Once any cell with an icon image is added, it stays true, so every later cell also reserves
	 * that width.
	 */
	private boolean headerShown = false;
	public int index = 0;
	public int position = 0;
	/**
	 * Set by excute; while it is set, moveFocus clamps at the ends instead of wrapping and then
	 * clears it.
	 */
	boolean autoScrollPending = false;
	boolean bounceBack = false;
	boolean dirty3 = false;
	/**
	 * Upper bound for the across size that addCell computes from cell text.
	 */
	public int maxWidth = Config.screenWidth;
	private long lastTouchTime2 = 0;
	public BaseWidget headerCell = null;
	public boolean showBorder = AppSettings.enableUpdate;
	/**
	 * When true, drawTo tiles the date-time line image along the trailing edge after the children.
	 */
	public boolean hasFooter = false;

	/**
	 * 1 selects the wheel behaviour; other values give the list behaviour.
	 */
	public int mode = 0;
	/**
	 * Bounds used by wrapYear; years wrap around inside them, both included.
	 */
	public int minValue = 0;
	public int maxValue = 0;
	private boolean nested = false;
	/**
	 * Index of the focused cell among all items, disabled ones included.
	 */
	int focusIndex = 0;
	/**
	 * Disabled cells counted by layoutWheelCells; moveFocus treats the last enabled row as the
	 * end.
	 */
	int hiddenCount = 0;
	/**
	 * Set when a cell is added and cleared by the first draw; refreshArrows does nothing while it
	 * is set.
	 */
	public boolean needsLayout2 = true;
	/**
	 * When true, layoutWheelCells moves the wheel down by the room the disabled cells would have
	 * taken.
	 */
	public boolean loopable = true;
	/**
	 * Extra distance setScrollPosition allows past the end of the content.
	 */
	int tailPadding = 0;
	public int lastY = 0;
	/**
	 * Drag speed measured during a move, clamped to 0 or 15..20; onTouchUp hands it to velocity.
	 */
	int flingVelocity = 0;
	/**
	 * Distance still to shift so that a cell lines up; animateStep uses it up scrollStep at a
	 * time.
	 */
	public int pendingScroll = 0;
	/**
	 * False while pendingScroll still has to be applied; the animation thread keeps running until
	 * it is true and velocity is 0.
	 */
	public boolean settled = true;
	/** The state of the switch item the wheel shows (the file browser's main list). */
	public boolean checked = false;
	/**
	 * Direction of the snap: true makes animateStep shift the cells by negative amounts.
	 */
	public boolean reverse = false;
	// The wheel's own fling speed (mode 1), the layout's column count and a layer drawn over the cells.
	int velocity = 0;
	int columns = 0;
	BaseWidget overlay = null;
	/** The date picker's highlight frame behind the centre row (mode 1); not a background of the wheel. */
	CachedImage frame = null;
	boolean upward = false;

	public DateWheel(int width) {
		super(width, 0);
		this.visibleLimit = 0;
		// Rows that fit between title and footer, minus one; e.g. (800 - 60 - 60) / 40 - 1 = 16.
		this.visibleCount = (Config.screenHeight - Config.titleHeight - Config.footerHeight) / Config.itemHeight - 1;
		this.columns = 3;
		clipChildren = true;
	}

	/** EmptyView flips the popup above its anchor when it does not fit below. */
	public void setUpward(boolean upward) {
		this.upward = upward;
	}

	public void setNested(boolean nested) {
		this.nested = nested;
	}

	public boolean getNested() {
		return this.nested;
	}

	public void addCell(MenuItem2 cell, boolean showIcon) {
		cell.setCompact(false);
		needsLayout2 = true;
		itemSize = cell.getWidth();
		// getItemCount is read before the cell is added, so the new cell takes the next free slot;
		// e.g. three cells of extent 40 put it at 120.
		cell.setTop(getItemCount() * itemSize);
		childCount++;
		super.addChild(cell, false);
		super.assignIndex(cell, showIcon);
		// When the root is a Page with a button bar, a single cell drives the right button and
		// becomes the layout's page; a second cell switches it to the menu image or menu text and
		// clears the page.
		if (getRootContainer() != null) {
			if (getRootContainer() instanceof Page) {
				Page page = (Page) getRootContainer();
				if (page.buttonBar != null) {
					if (childCount == 1) {
						if (cell.equals(FrameManager.getInstance().closeBar)) {
							page.buttonBar.setRightIcon(Resources.getNavBackImage().getImage());
						} else {
							page.buttonBar.setRightIcon(null);
							if (cell.icon != null) {
								page.buttonBar.setRightIcon(cell.icon.getImage());
							} else {
								page.buttonBar.setRightText(cell.getText2(), AppSettings.enableUpdate);
							}
						}
						page.layoutData.setPage(cell);
					} else {
						if (Resources.getNavMenuImage().getImage() != null) {
							page.buttonBar.setRightIcon(Resources.getNavMenuImage().getImage());
						} else {
							page.buttonBar.setRightText(LanguageManager.menu, AppSettings.enableUpdate);
						}
						page.layoutData.setPage(null);
					}
					if (!page.buttonBar.hasRightArea) {
						page.buttonBar.hasRightArea = true;
					}
				}
			}
		}
		// The across size is text width, plus icon width if showIcon, plus the cell's extent if
		// icons are shown, plus 20, plus edgePadding when neither applies; e.g. 100 + 24 + 20 =
		// 144.
		int textWidth = GraphicsUtil.measureTextWidth(font, cell.getText2(), renderContext);
		int extraWidth = 0;
		int cellCount = 0;
		if (showIcon) {
			extraWidth += MenuItem2.iconWidth;
			cellCount = cellCount + 1;
		}
		if (headerShown || (cell.icon != null && cell.icon.getImage() != null)) {
			extraWidth += cell.getWidth();
			headerShown = true;
			cellCount = cellCount + 1;
		}
		boolean firstTime = (cell.children != null && cell.children.size() > 0) ? true : false;
		int padding = 20;
		int rowHeight = textWidth + extraWidth + padding + (cellCount > 0 ? 0 : edgePadding);
		// Only growth is applied, capped at maxWidth, and it is copied to this cell and to every
		// cell reached through focusPrev so all rows share one size.
		if (rowHeight > this.getHeight()) {
			rowHeight = Math.min(rowHeight, maxWidth);
			setHeight(rowHeight);
			cell.setHeight(rowHeight);
			BaseWidget current = cell.focusPrev;
			while (current != null) {
				current.setHeight(rowHeight);
				current = current.focusPrev;
			}
		}
		// The extent follows the cells only up to visibleCount rows; after that it stays fixed and
		// scrolling shows the rest.
		if (getItemCount() <= visibleCount) {
			setWidth((getItemCount()) * itemSize);
		}
		cell.layoutChildPosition(firstTime, headerShown);
		refreshOffset();
	}

	@Override
	public BaseWidget getDeepestFocused() {
		// Goes down into a cell's child group only when that group is nested, so the innermost
		// focused widget is returned.
		if (focused instanceof MenuItem2) {
			MenuItem2 child = (MenuItem2) focused;
			if (child.childGroup != null && child.childGroup.nested) {
				return child.childGroup.getDeepestFocused();
			}
		}
		return focused;
	}

	@Override
	public BaseWidget getTargetChild(int dir) {
		// A child group that has a parent takes over direction handling; otherwise this container
		// is the target.
		if (focused instanceof MenuItem2) {
			MenuItem2 child = (MenuItem2) focused;
			if (child.childGroup != null) {
				if (child.childGroup.parent2 != null) {
					return child.childGroup.getTargetChild(dir);
				}
			}
		}
		return this;
	}

	@Override
	public void updateSelected(boolean start, boolean up) {
		// Resets the focus index; start focuses the first child, otherwise focus is cleared.
		focusIndex = 0;
		if (start) {
			focused = (MenuItem2) firstChild;
		} else {
			focused = null;
		}
	}

	public int getFooterHeight() {
		return Config.footerHeight;
	}

	public int getTitleHeight() {
		return Config.titleHeight;
	}

	public int getMaxHeight() {
		return Config.maxDisplayHeight;
	}

	@Override
	public boolean isCheckable() {
		// Always returns true.
		if (parent2 instanceof EmptyView) {
			EmptyView panel = (EmptyView) parent2;
			if (panel.getPageCount() <= 1) {
			}
		}
		return true;
	}

	@Override
	public boolean isSelectableX() {
		if (focused != null) {
			MenuItem2 child = (MenuItem2) focused;
			if (child.children.size() != 0) {
				focused.isMovable();
			}
		}
		return true;
	}

	@Override
	public void onScroll(int offset) {
		if (this.parent2 != null) {
			// Once attached, an extent over the display limit is clamped and the current frame's
			// layout is reset; otherwise the bottom edge is placed at screenHeight - titleHeight,
			// e.g. 800 - 60 - 200 = 540 for an extent of 200.
			if (getWidth() > Config.maxDisplayHeight) {
				setWidth(Config.maxDisplayHeight);
				FrameManager.getCurrentFrame().getLayoutData().resetLayout();
			} else {
				setTop(Config.screenHeight - Config.titleHeight - getWidth());
			}
		}
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setVisibleCount(int cellCount) {
		this.visibleCount = cellCount;
	}

	@Override
	public void onLeftChanged(int leftAmount) {
		// The wheel mode moves its cells itself, so the list's offset handling runs only in other
		// modes.
		if (mode != 1) {
			handleKey(leftAmount);
			refreshOffset();
		}
	}

	@Override
	public void onTopChanged(int topAmount) {
		if (mode != 1) {
			handleKey(topAmount);
			// The offset is refreshed here only on BlackBerry; the arrows are updated on every
			// platform.
			if (Config.platformName.equals("BlackBerry")) {
				refreshOffset();
			}
			updateArrows();
		}
	}

	@Override
	public boolean moveFocus(int dir) {
		// CardGridLayout subclasses use the parent's movement and report no edge.
		if (this instanceof CardGridLayout) {
			super.moveFocus(dir);
			return false;
		}
		// With at most one row that is not hidden, focus cannot move.
		if (getItemCount() - hiddenCount <= 1) {
			return false;
		}
		focusIndex = focusIndex + dir;
		// Stepping past either end wraps around unless autoScrollPending is set, in which case it
		// stops at the end and clears the flag.
		if (focusIndex > getItemCount() - 1) {
			if (autoScrollPending) {
				focusIndex = getItemCount() - 1;
				autoScrollPending = false;
			} else {
				focusIndex = 0;
			}
		} else if (focusIndex < 0) {
			if (autoScrollPending) {
				focusIndex = 0;
				autoScrollPending = false;
			} else {
				focusIndex = getItemCount() - 1;
			}
		}
		BaseWidget2 next = getItemAt(focusIndex);
		if (next.isEnabled()) {
			focused = next;
		} else {
			// skip disabled cells, wrapping around at both ends
			while (true) {
				focusIndex = focusIndex + dir;
				if (focusIndex < 0) {
					focusIndex = getItemCount() - 1;
				}
				if (focusIndex > getItemCount() - 1) {
					focusIndex = 0;
				}
				next = getItemAt(focusIndex);
				if (next.isEnabled()) {
					focused = getItemAt(focusIndex);
					break;
				}
			}
		}
		// At the first or last enabled row the offset jumps to the start or to its maximum, (items
		// - visibleCount) * itemSize, e.g. (20 - 16) * 40 = 160; true tells the caller the focus
		// hit an end.
		if (focusIndex == 0 || (focusIndex + hiddenCount) == getItemCount() - 1) {
			if ((focusIndex + hiddenCount) == getItemCount() - 1 && getItemCount() > visibleCount) {
				if (dir < 0) {
					offsetY = getItemCount() * itemSize - visibleCount * itemSize;
				} else {
					offsetY = getItemCount() * itemSize - visibleCount * itemSize;
				}
			} else if (focusIndex == 0) {
				offsetY = 0;
			}
			updateArrows();
			return true;
		} else {
			if (dir < 0) {
				if (hasOwnContent()) {
					// Moving up scrolls back one row once the focused cell's bottom is inside the
					// first row, not below 0.
					if (focused.getTop() + focused.getWidth() - offsetY <= itemSize) {
						offsetY = offsetY - itemSize;
					}
					if (offsetY < 0) {
						offsetY = 0;
					}
					updateArrows();
				}
			} else if (hasOwnContent()) {
				int y = focused.getTop() - offsetY;
				// Moving down scrolls one row once the cell reaches the end of the window, or the
				// row before it when the next arrow is enabled, then clamps to the maximum offset.
				if (y >= visibleCount * itemSize || (nextArrow != null && nextArrow.isEnabled() && y >= (visibleCount - 1) * itemSize)) {
					offsetY = offsetY + itemSize;
				}
				if (getItemCount() > visibleCount) {
					if (offsetY > getItemCount() * itemSize - visibleCount * itemSize) {
						offsetY = getItemCount() * itemSize - visibleCount * itemSize;
					}
				}
				updateArrows();
			}
			return false;
		}
	}

	public void updateArrows() {
		try {
			// Arrows change only when the content overflows: prev is disabled at offset 0 and next
			// at the maximum offset, and at either limit this widget is removed from the
			// TaskEngine. Any exception is dropped, and a redraw is always requested.
			if (getItemCount() > visibleCount) {
				if (offsetY == 0) {
					if (prevArrow != null) {
						prevArrow.setEnabled(false);
					}
					TaskEngine.getInstance().removeTask(this);
				} else if (prevArrow != null) {
					prevArrow.setEnabled(true);
				}
				if (offsetY != 0 && offsetY == getItemCount() * itemSize - visibleCount * itemSize) {
					if (nextArrow != null) {
						nextArrow.setEnabled(false);
					}
					TaskEngine.getInstance().removeTask(this);
				} else if (nextArrow != null) {
					nextArrow.setEnabled(true);
				}
			}
			InputEventManager.requestUpdate();
		} catch (Exception e) {
		}
	}

	public void refreshArrows() {
		if (needsLayout2) {
			return;
		}
		if (prevArrow != null) {
			if (offsetY == 0) {
				prevArrow.setEnabled(false);
			} else {
				prevArrow.setEnabled(true);
			}
		}
		if (nextArrow != null) {
			// Here the maximum offset is the total content extent minus the widget's own extent.
			if (offsetY == getItemCount() * itemSize - getWidth()) {
				nextArrow.setEnabled(false);
				TaskEngine.getInstance().removeTask(this);
			} else {
				nextArrow.setEnabled(true);
			}
		}
	}

	@Override
	public boolean insertChild(BaseWidget reference, BaseWidget node, boolean before) {
		boolean added = false;
		MenuItem2 cell = (MenuItem2) node;
		itemSize = cell.getWidth();
		// The size is measured only when the parent inserts the node; across size is text width
		// plus 20, plus the icon width for cells whose savedIndex is not -1.
		if (super.insertChild(reference, node, before)) {
			added = true;
			super.reindexAfter(reference, node);
			cell = (MenuItem2) node;
			int textWidth = GraphicsUtil.measureTextWidth(font, cell.getText2(), renderContext);
			int extraWidth = 10 + 10;
			if (cell.savedIndex != -1) {
				extraWidth += MenuItem2.iconWidth;
			}
			int rowHeight = textWidth + extraWidth;
			if (rowHeight > this.getHeight()) {
				this.setHeight(rowHeight);
				cell.setHeight(rowHeight);
			}
			if (getItemCount() <= visibleCount) {
				setWidth((getItemCount()) * itemSize);
			}
		}
		return added;
	}

	/**
	 * moveFocus scrolls offsetY only when this returns true.
	 */
	public boolean hasOwnContent() {
		return true;
	}

	@Override
	public void drawTo(Object g) {
		if (!isEnabled()) {
			return;
		}
		int drawX = getScreenX();
		int drawY = getScreenY();
		int widgetWidth = getWidth();
		int widgetHeight = getHeight();

		if (needsLayout2) {
			needsLayout2 = false;
		}
		if (getWidth() > visibleCount * itemSize) {
			int visibleHeight = visibleCount * itemSize;
		}
		// The wheel's highlight strip is drawn behind the centre row, whose position is the first
		// cell's extent times DateTimeComponent.centerIndex; the first cell's selectionIndex
		// chooses the label, and pminus and lminus narrow and shift the strip per column.
		if (mode == 1 && firstChild != null) {
			int of = firstChild.getWidth() * DateTimeComponent.centerIndex;
			String string = null;
			int pminus = 0;
			int lminus = 0;
			if (firstChild instanceof MenuItem2) {
				MenuItem2 sb2 = ((MenuItem2) firstChild);
				if (sb2.selectionIndex == 0) {
					string = LanguageManager.yearLabel2;
					pminus = pminus + 2;
					lminus = lminus + 1;
				} else if (sb2.selectionIndex == 1) {
					string = LanguageManager.monthLabel2;
				} else if (sb2.selectionIndex == 2) {
					string = LanguageManager.dayLabel;
					pminus = pminus + 1;
				} else if (sb2.selectionIndex == 3) {
					string = LanguageManager.hourLabel2;
					pminus = pminus + 1;
					lminus = lminus + 1;
				} else if (sb2.selectionIndex == 4) {
					string = LanguageManager.minuteLabel2;
					pminus = pminus + 1;
					// shorten the minute label on narrow screens
					if (Config.screenWidth <= 400) {
						if (string.length() > 3) {
							if (StringUtil.matches(string, "Minuto")) {
								string = "Mn";
							} else {
								string = string.substring(0, 3);
							}
						}
					}
				} else {
					string = "";
				}
			}
			int ytext = MenuItem2.captionYWide;
			Object hbg = Resources.getDateTimeNowBgImage().getImage();
			// A custom frame replaces the default strip and centres the label in it; e.g. frame 40
			// with font 16 gives ytext 12.
			if (frame != null && frame.getImage() != null && frame.getHeight() > 0) {
				hbg = frame.getImage();
				ytext = (frame.getHeight() - GraphicsUtil.getFontSize(MenuItem2.captionFont)) >> 1;
			}
			ImageUtil.tileHorizontal(g, hbg, lminus + drawX, drawY + of, widgetHeight - pminus, widgetWidth);
			GraphicsUtil.setPaintColor(g, ColorTheme.unusedColor44, renderContext);
			GraphicsUtil.applyTextStyle(g, DateWheel.smallFont, renderContext);
			// The label is aligned to the trailing edge: the widget's across size minus the label
			// width, the line image width and textPadding.
			GraphicsUtil.drawText(g,
					string,
					drawX
							+ (widgetHeight
									- GraphicsUtil.measureTextWidth(largeFont, string, renderContext)
									- Resources.getDateTimeLineImage().getWidth()
									- textPadding),
					drawY + ytext + of, 51, renderContext);
		}

		super.drawTo(g);

		if (hasFooter) {
			// The line runs along the trailing edge, inset by edgePadding at both ends.
			ImageUtil.tileArea(g, Resources.getDateTimeLineImage().getImage(), drawX + widgetHeight - Resources.getDateTimeLineImage()
					.getWidth(), drawY + edgePadding, Resources.getDateTimeLineImage().getWidth(), widgetWidth - edgePadding * 2);
		}

		// The overlay is painted last so it lies over the cells.
		if (overlay != null) {
			overlay.drawTo(g);
		}
	}

	protected void layoutTopAnimator() {
		// Gives every cell the container's across size, following the focusNext chain.
		BaseWidget cell = firstChild;
		while (cell != null) {
			if (cell.getHeight() != height) {
				cell.setHeight(height);
			}
			cell = cell.focusNext;
		}
	}

	@Override
	public boolean acceptsKey(int keyCode) {
		// key codes 8 to 15 select the cell with the matching index
		int diff = keyCode - 8;
		// Returns false when no cell has that index; the click is sent even when the cell already
		// had focus.
		if (diff > -1 && keyCode < 16) {
			BaseWidget2 targetCell = getItemAt(diff);
			if (targetCell != null) {
				if (!targetCell.equals(this.getDeepestFocused())) {
					focused = targetCell;
				}
				getItemAt(diff).dispatchClick(0, 0, 12);
				return true;
			}
		}
		return false;
	}

	@Override
	public void excute() {
		// Does nothing while clickable; otherwise, more than 1000 ms after lastTouchTime2 it
		// requests a redraw and arms autoScrollPending.
		if (clickable) {
			return;
		}
		if (System.currentTimeMillis() - lastTouchTime2 > 1000) {
			InputEventManager.requestUpdate();
			autoScrollPending = true;
		}
	}

	/** Lays the items out when a popup opens; CardGridLayout arranges its grid here, a list needs nothing. */
	public void layoutForPopup() {
	}

	public boolean isLoopable() {
		return loopable;
	}

	public void setLoopable(boolean loopable) {
		this.loopable = loopable;
	}

	public void layoutWheelCells() {
		// Stacks only enabled cells, numbers the ones with a savedIndex from 1, and focuses the
		// first enabled cell; focusIndex ends up as idx, which counts only the disabled cells met
		// so far. A child that is not a MenuItem2 stops the pass before the extent is set.
		if (firstChild != null) {
			hiddenCount = 0;
			BaseWidget child = firstChild;
			int cindex = 1;
			int plus = 0;
			int idx = 0;
			int count = 0;
			while (child != null) {
				if (child instanceof MenuItem2) {
					if (((MenuItem2) child).isEnabled()) {
						count++;
						if (((MenuItem2) child).savedIndex != -1) {
							((MenuItem2) child).savedIndex = cindex;
							cindex++;
						}
						((MenuItem2) child).setTop((((MenuItem2) child).getWidth()) * plus);
						plus++;
						focusIndex = idx;
						if (count == 1) {
							focused = (MenuItem2) child;
						}
					} else {
						hiddenCount++;
						idx++;
					}
				} else {
					return;
				}
				child = child.focusNext;
			}
			// The extent covers the enabled rows up to visibleCount of them.
			width = firstChild.getWidth() * plus;
			if (plus > visibleCount) {
				width = visibleCount * firstChild.getWidth();
			}
			if (isLoopable()) {
				// The wheel moves down by the extent of the rows left out; e.g. 10 items with 7
				// enabled and extent 40 move it down by 120.
				int val = firstChild.getWidth() * (getItemCount() - plus);
				setTop(getTop() + val);
			}
		}
	}

	@Override
	public void setScrollPosition(int velocity, int direction, int start) {
		// Only vertical scrolling is handled: a nonzero start with zero velocity sets the offset
		// directly, otherwise velocity * stepSize, clamped to the content end plus tailPadding.
		if (direction != Scroller2.horizontalMode) {
			if (velocity == 0 && start != 0) {
				offsetY = start;
			} else {
				offsetY = velocity * Config.stepSize;
			}

			if (offsetY > fixedWidth - getWidth() + tailPadding) {
				offsetY = fixedWidth - getWidth() + tailPadding;
			}
		}
	}

	@Override
	public void updateHeight(int size) {
		// The wheel manages its own layout; otherwise a larger size grows the height, and any
		// other size restacks the enabled items.
		if (mode == 1) {
			return;
		}
		if (height < size) {
			height = size;
		} else {
			stackEnabledItems();
			refreshOffset();
		}
	}

	@Override
	public void onTouchDown(int puX, int puY) {
		// Recording the Y and marking the layout dirty route the following moves to the wheel drag
		// code.
		if (mode == 1) {
			lastY = puY;
			setLayoutDirty(true);
		} else {
			super.onTouchDown(puX, puY);
		}
	}

	@Override
	public boolean[] onTouchMove(int puX, int puY) {
		if (isLayoutDirty() && mode == 1) {
			flingVelocity = computeVelocity(puY, horizontalHistory);
			// Speeds are capped at 20 and those under 15 count as none; e.g. 18 stays 18, 25
			// becomes 20, 12 becomes 0.
			if (flingVelocity > 20) {
				flingVelocity = 20;
			}
			if (flingVelocity < 15) {
				flingVelocity = 0;
			}
			int y = (puY - lastY);
			lastY = puY;
			// Dragging stops any running fling and cancels a snap before the cells follow the
			// finger.
			velocity = 0;
			settled = true;
			shiftCells(y);
			InputEventManager.flushUi();
			UiManager.getCurrentContainer().setFocusedItem((PagedScrollContainer) this);
			return new boolean[2];
		} else {
			return super.onTouchMove(puX, puY);
		}
	}

	@Override
	public void onTouchUp(int puX, int puY) {
		if (mode == 1 && firstChild != null) {
			settled = true;
			setLayoutDirty(false);
			velocity = flingVelocity;
			flingVelocity = 0;
			int cellSize = firstChild.getWidth();
			// Java's % keeps the sign of the top, so remainder can be negative when the first cell
			// sits above the origin.
			int remainder = firstChild.getTop() % cellSize;
			// Distance covered by a fling that starts at speed v and loses shadowOffset per frame,
			// taken modulo one cell; for v = 10 and shadowOffset 2 this gives 10 + 8 + 6 + 4 + 2 =
			// 30.
			int steps = (velocity + GraphicsUtil.shadowOffset - 1) / GraphicsUtil.shadowOffset;
			int travel = (steps * velocity - GraphicsUtil.shadowOffset * steps * (steps - 1) / 2) % cellSize;
			// distance still needed after the fling so that a cell ends up aligned
			if (velocity > 0) {
				if (getVerticalDirection() == 3) {
					int back = -travel;
					if (remainder < 0) {
						pendingScroll = (back + remainder) % cellSize + cellSize;
					} else if (back + remainder < 0) {
						pendingScroll = (back + remainder) % cellSize + cellSize;
					} else {
						pendingScroll = (back + remainder) % cellSize;
					}
				} else if (remainder < 0) {
					if (travel + remainder < 0) {
						pendingScroll = (travel + remainder) % cellSize;
					} else {
						pendingScroll = cellSize - (travel + remainder) % cellSize;
					}
				} else {
					pendingScroll = cellSize - (travel + remainder) % cellSize;
				}
				// Keeps the distance within 0 to cellSize - 1.
				pendingScroll = Math.abs(pendingScroll) % cellSize;
			}
			if (velocity == 0) {
				// snap to the nearest cell
				if (remainder > 0) {
					settled = false;
					if (remainder <= cellSize >> 1) {
						reverse = true;
						pendingScroll = remainder;
					} else {
						reverse = false;
						pendingScroll = firstChild.getWidth() - remainder;
					}
				} else if (remainder < 0) {
					settled = false;
					if (Math.abs(remainder) <= cellSize >> 1) {
						reverse = false;
						pendingScroll = -remainder;
					} else {
						reverse = true;
						pendingScroll = firstChild.getWidth() + remainder;
					}
				}
			} else if (velocity > 0 && pendingScroll > 0) {
				// A fling that still needs alignment after it ends takes its snap direction from
				// getVerticalDirection, reversed for direction 3.
				if (getVerticalDirection() == 3) {
					reverse = true;
				} else {
					reverse = false;
				}
				settled = false;
			}
			boolean animate;
			// A wheel already aligned on a cell takes its centre value; the day wheel still checks
			// the day against the month, so resting on a day the month lacks starts its own
			// pull-back animation.
			if (velocity == 0 && settled) {
				MenuItem2 centerCell = (MenuItem2) getCenterCell();
				if (centerCell != null) {
					selectedValue = centerCell.text2;
				}
				if (centerCell != null && centerCell.selectionIndex == 2) {
					checkDayInMonth();
					if (pendingScroll > 0) {
						settled = false;
						reverse = false;
						animate = true;
					} else {
						animate = false;
					}
				} else {
					animate = false;
				}
			} else {
				animate = true;
			}
			if (animate) {
				startAnimations();
			}
		} else {
			super.onTouchUp(puX, puY);
		}
	}

	public void shiftCells(int delta) {
		BaseWidget child = firstChild;
		// cells moved past one end are recycled at the other end with the wrapped value
		while (child != null) {
			MenuItem2 cell = (MenuItem2) child;
			int nextTop = cell.getTop() + delta;
			// A cell pushed past the far end takes the value childCount lower and moves to the
			// front; e.g. extent 200, cell 40 and 5 cells turn "07" at 205 into "02" at -35.
			if (nextTop > getWidth()) {
				cell.setText(hitTestChild(Integer.parseInt(cell.getText2()) - DateWheel.this.childCount, cell.selectionIndex));
				cell.setTop(nextTop - getWidth() - cell.getWidth());
			} else if (nextTop < -cell.getWidth()) {
				cell.setText(hitTestChild(Integer.parseInt(cell.getText2()) + DateWheel.this.childCount, cell.selectionIndex));
				cell.setTop(nextTop + cell.getWidth() + getWidth());
			} else {
				cell.setTop(nextTop);
			}
			child = child.focusNext;
		}
	}

	public void startAnimations() {
		// Each call starts a new thread; animateStep is synchronized, so steps from several
		// threads do not overlap. Frames are 20 ms apart while moving, each posts a redraw event,
		// and an exception ends the loop.
		new Thread() {
			@Override
			public void run() {
				while (velocity != 0 || !settled) {
					try {
						animateStep();
						if (velocity > 0 || !settled) {
							int sleepMillis = 20;
							Thread.sleep(sleepMillis);
						}
						InputEventManager.postEvent(DateWheel.this);
					} catch (Exception ex) {
						ex.printStackTrace();
						break;
					}
				}
			}
		}.start();
	}

	public synchronized void animateStep() {
		if (mode == 1) {
			// Fling phase: cells move by velocity, positive for direction 2 and negative
			// otherwise, and velocity drops by shadowOffset each frame. A velocity that steps
			// below zero is reset to 0 by the next step.
			if (velocity > 0) {
				int y = velocity;
				int d = 2;
				int dir = getVerticalDirection();
				if (dir == d) {
					y = y;
				} else {
					y = -y;
				}
				shiftCells(y);
				velocity = velocity - GraphicsUtil.shadowOffset;
			} else {
				int offset = 0;
				if (!settled) {
					// Snap phase: e.g. pendingScroll 10 with scrollStep 4 moves 4, 4, then 2 and
					// sets settled.
					if (pendingScroll >= scrollStep) {
						offset = scrollStep;
						pendingScroll -= scrollStep;
					} else {
						offset = pendingScroll;
						settled = true;
					}
					if (reverse) {
						offset = -offset;
					}
					shiftCells(offset);
				}
				velocity = 0;
				if (velocity == 0 && settled && parent2 instanceof Paragraph) {
					// once all wheels rest, pull the day wheel back if the day does not exist in the month
					BaseWidget tchild = ((Paragraph) parent2).firstChild;
					DateWheel selectedCell = null;
					String year = "";
					String month = "";
					String day = "";

					while (tchild != null) {
						if (tchild instanceof DateWheel) {
							DateWheel dateCell = (DateWheel) tchild;
							// Any sibling wheel still moving stops the check; the last wheel to
							// rest runs it.
							if (dateCell == null || dateCell.velocity != 0 || !dateCell.settled) {
								return;
							}
							DateWheel tchild2 = dateCell;
							MenuItem2 item = (MenuItem2) tchild2.getCenterCell();
							if (item != null) {
								int type = item.selectionIndex;
								// Only this wheel refreshes its selectedValue here; siblings use the
								// value they kept when they last stopped.
								if (tchild2 == DateWheel.this) {
									tchild2.selectedValue = item.text2;
								}
								if (type == 0) {
									year = tchild2.selectedValue;
								} else if (type == 1) {
									month = tchild2.selectedValue;
								} else if (type == 2) {
									selectedCell = tchild2;
									day = tchild2.selectedValue;
								}
							}
						}
						tchild = tchild.focusNext;
					}
					if (selectedCell != null) {
						// The day wheel restarts its own animation only when its day is past the
						// month's end; a missing year or month wheel leaves the string empty.
						selectedCell.pendingScroll = computeDateOffset(year, month, day);
						if (selectedCell.pendingScroll > 0) {
							selectedCell.settled = false;
							selectedCell.reverse = false;
							selectedCell.startAnimations();
						}
					}
				}
			}
		} else {
			super.stepScrollY();
		}
	}

	private void checkDayInMonth() {
		DateWheel prev1;
		// The two wheels before this one in the focus chain are taken as the month and then the
		// year, and both must be at rest; otherwise pendingScroll is left as it is.
		if (focusPrev != null && focusPrev instanceof DateWheel) {
			prev1 = (DateWheel) focusPrev;
		} else {
			prev1 = null;
		}
		DateWheel prev2 = null;
		if (prev1 != null && prev1.velocity == 0 && prev1.settled) {
			if (prev1.focusPrev != null && prev1.focusPrev instanceof DateWheel) {
				prev2 = (DateWheel) prev1.focusPrev;
			} else {
				prev2 = null;
			}
			if (prev2 != null && prev2.velocity == 0 && prev2.settled) {
				pendingScroll = computeDateOffset(prev2.selectedValue, prev1.selectedValue, selectedValue);
			}
		}
	}

	// Distance by which the day wheel must scroll back when the chosen day is past the end of the month.
	public int computeDateOffset(String year, String month, String day) {
		int pindex = 0;
		// Months must be two-digit strings, as hitTestChild produces. February backs off to day 29
		// in leap years and day 28 otherwise; e.g. day 31, non-leap, extent 40 gives 3 * 40 = 120.
		// The 30-day months back off from 31 by one cell, and other months give 0.
		if (month.equals("02")) {
			boolean isLeap = DateTimeComponent.isLeapYear(Integer.parseInt(year));
			int pminus = Integer.parseInt(day) - 29;
			if (pminus >= 0) {
				if (isLeap) {
					pindex = firstChild.getWidth() * (pminus + 0);
				} else {
					pindex = firstChild.getWidth() * (pminus + 1);
				}
			}
		} else if (month.equals("04") || month.equals("06") || month.equals("09") || month.equals("11")) {
			int pminus = Integer.parseInt(day) - 30;
			if (pminus > 0) {
				pindex = firstChild.getWidth() * (pminus + 0);
			}
		}
		return pindex;
	}

	// Returns the cell in the centre row, or null.
	public BaseWidget getCenterCell() {
		BaseWidget child = firstChild;
		while (child != null) {
			// Only an exact match counts, so this is null while the wheel is between cells; e.g. 5
			// cells of extent 40 need a top of 80.
			if (child.getTop() == (childCount - 1 >> 1) * firstChild.getWidth()) {
				return child;
			}
			child = child.focusNext;
		}
		return null;
	}

	// Wraps the value into the range of the given wheel type and pads it with leading zeros.
	public String hitTestChild(int value, int type) {
		if (type == 0) {
			value = wrapYear(value);
		} else if (type == 1) {
			value = wrapMonth(value);
		} else if (type == 2) {
			value = wrapDay(value);
		} else if (type == 3) {
			value = wrapHour(value);
		} else if (type == 4) {
			value = wrapMinute(value);
		}
		// Years are padded to four digits, e.g. 5 gives "0005", and anything at or below 0 gives
		// "0001"; other types are padded to two digits.
		if (type == 0) {
			if (value <= 0) {
				return "0001";
			} else if (value < 10) {
				return "000" + value;
			} else if (value < 100) {
				return "00" + value;
			} else if (value < 1000) {
				return "0" + value;
			} else {
				return "" + value;
			}
		}
		return value < 10 ? "0" + value : "" + value;
	}

	private int wrapYear(int value) {
		// A single correction wraps one step past either bound; e.g. min 1900 and max 2100 turn
		// 1898 into 2099 and 2102 into 1901.
		if (value < this.minValue) {
			value = maxValue - (this.minValue - value) + 1;
		}
		if (value > maxValue) {
			value = value - maxValue + this.minValue - 1;
		}
		return value;
	}

	private int wrapMonth(int value) {
		// Keeps months in 1..12 with one correction: 0 gives 12, -1 gives 11, 13 gives 1.
		if (value < 0) {
			value += 12;
		}
		if (value == 0) {
			value = 12;
		}
		if (value > 12) {
			value -= 12;
		}
		return value;
	}

	private int wrapDay(int value) {
		// Keeps days in 1..31 the same way: 0 gives 31, 32 gives 1.
		if (value < 0) {
			value += 31;
		}
		if (value == 0) {
			value = 31;
		}
		if (value > 31) {
			value -= 31;
		}
		return value;
	}

	private int wrapHour(int value) {
		// Keeps hours in 0..23: -1 gives 23, 24 gives 0.
		if (value < 0) {
			value += 24;
		}
		if (value >= 24) {
			value -= 24;
		}
		return value;
	}

	private int wrapMinute(int value) {
		// Keeps minutes in 0..59: -1 gives 59, 60 gives 0.
		if (value < 0) {
			value += 60;
		}
		if (value >= 60) {
			value -= 60;
		}
		return value;
	}

	/**
	 * Scroll arrow drawn only while enabled: the focus colour when pressed, otherwise white,
	 * filled one pixel in from each side and from the bottom, with its label image centred and the
	 * clip restored afterwards.
	 */
	public class ArrowButton extends BaseWidget {
		Object label;

		public boolean pressed3;

		@Override
		public void onDraw(Object g) {
			int drawX = getScreenX();
			int drawY = getScreenY();
			int widgetWidth = getHeight();
			int widgetHeight = getWidth();

			if (isEnabled()) {
				if (pressed3) {
					GraphicsUtil.setPaintColor(g, ColorTheme.menuItemFocusBgColor, renderContext);
				} else {
					GraphicsUtil.setPaintColor(g, ColorTheme.white, renderContext);
				}
				GraphicsUtil.clipCanvas(g, drawX + 1, drawY, widgetWidth - 2, widgetHeight - 1);
				GraphicsUtil.fillRect(g, drawX + 1, drawY, widgetWidth - 2, widgetHeight - 1, renderContext);
				GraphicsUtil.drawImage(g, label, widgetWidth / 2 + drawX, drawY + widgetHeight / 2, 17);
				GraphicsUtil.restoreCanvas(g);
			}
		}
	}
}
