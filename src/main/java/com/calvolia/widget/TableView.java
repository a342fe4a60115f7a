/*
 * A scrollable grid of text labels built from pipe-separated lines in an XML "table" element.
 * loadTable stores the element and parses it on a background thread (run, initFromSource,
 * loadFromTable, parseRow, parseCell): each line adds one row of default height, and each column
 * widens to its widest measured cell. padToView then adds filler rows and a filler column to cover
 * the view, and layoutCells positions every label. Sizes are kept as decimal strings in colWidths
 * and rowHeights and read back with parseSize. Keys and touches move a selected cell and push
 * scroll offsets to the host Paragraph and its animators. Here width holds the summed row heights
 * and height the summed column widths.
 */
package com.calvolia.widget;

import java.util.ArrayList;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.androidLayout.PageSwitcher;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;

public class TableView extends Container2 implements Runnable {
	/**
	 * Index is the column; filler entries added by padToView sit after the first colCount entries.
	 */
	private ArrayList<String> colWidths;
	/**
	 * Index is the row; filler entries sit after the parsed rows.
	 */
	private ArrayList<String> rowHeights;
	/**
	 * The selected label, or null; while it is null, tryMove returns true without scrolling.
	 */
	public TextLabel current;
	/**
	 * Font height plus padding on both sides; for example a font of 16 with padding 3 gives 22.
	 */
	public int defaultSize;
	public int selectedCol;
	public int selectedRow;
	/**
	 * Rows of labels; parsed rows may be ragged, and layoutCells appends empty labels for any
	 * position it finds missing.
	 */
	private ArrayList<ArrayList<TextLabel>> cells;
	public String defaultText;
	private org.a.b.b_2 tableData;
	boolean editable;
	boolean dirty5;
	/**
	 * Defaults are 1 and 0; they are replaced only when the attributes parse as integers.
	 */
	int freezeRows;
	int freezeCols;
	int gap;
	int bottomBarHeight;
	/**
	 * Set by run after parsing; until then paintTable draws only the background and the border.
	 */
	private boolean loaded;
	/**
	 * The Paragraph that scrolls this table; with no host, tryMove refuses to move once a cell is
	 * selected.
	 */
	Paragraph host;
	int viewWidth;
	int viewHeight;
	int scrollX;
	int scrollY;
	boolean wrapText;
	/**
	 * colCount and rowCount describe the parsed data only; rebuild trims anything beyond them
	 * before padding again.
	 */
	int colCount;
	int rowCount;

	public TableView(int x, int y, int width, int height, boolean editable,
			Paragraph host2) {
		super(width, height);
		this.colWidths = new ArrayList<String>();
		this.rowHeights = new ArrayList<String>();
		this.defaultSize = Config.fontHeight + Config.cellPadding * 2;
		this.selectedCol = 0;
		this.selectedRow = 0;
		this.cells = null;
		this.defaultText = LanguageManager.msc1;
		this.tableData = null;
		this.editable = false;
		this.dirty5 = false;
		this.freezeRows = 1;
		this.freezeCols = 0;
		this.gap = 0;
		this.bottomBarHeight = Config.screenHeight - 25;
		this.loaded = false;
		this.host = null;
		this.viewWidth = 0;
		this.viewHeight = 0;
		this.scrollX = 0;
		this.scrollY = 0;
		this.wrapText = false;
		this.colCount = 0;
		this.rowCount = 0;
		// Host and view size are assigned last, replacing the defaults set above.
		this.host = host2;
		this.viewWidth = width;
		this.viewHeight = height;
	}

	/**
	 * element is the "table" element. Parsing runs off the caller's thread, so cells and sizes are
	 * not ready when this returns; paintTable draws only background and border until run sets
	 * loaded.
	 */
	public void loadTable(Object element) {
		this.tableData = (org.a.b.b_2) element;
		StringUtil.startThread((Runnable) this);
	}

	@Override
	public void run() {
		// The selection is reset only after cells exist, and a redraw is then requested from this
		// thread.
		try {
			StringUtil.yieldThread();
			this.initFromSource(this.tableData);
			this.loaded = true;
			this.resetSelection();
			InputEventManager.requestUpdate();
		} catch (Throwable ignored) {
			// On any Throwable the cells are dropped; loaded stays false if parsing failed, so
			// paint skips the cells.
			ignored.printStackTrace();
			this.cells = null;
			System.gc();
		}
	}

	private void initFromSource(Object data) {
		this.cells = new ArrayList<ArrayList<TextLabel>>();
		// Missing or childless data still yields a blank grid: padToView fills the whole view with
		// filler rows and one column as wide as the view.
		if (data == null || (data != null && XmlHelper.getChildCount(data) < 1)) {
			this.padToView();
			this.layoutCells();
			this.updateView();
		} else {
			this.loadFromTable(data);
			StringUtil.yieldThread();
		}
	}

	public void hitTestChild(final int x, final int y) {
		int x2 = 0;
		// Takes the first column whose right edge lies past x; for widths 40 and 60, x = 50
		// selects column 1. If x lies beyond every column, selectedCol is left unchanged. Rows are
		// found the same way.
		for (int i = 0; i < this.colWidths.size(); ++i) {
			x2 += this.parseSize(this.colWidths.get(i));
			if (x < x2) {
				this.selectedCol = i;
				break;
			}
		}
		int y2 = 0;
		for (int j = 0; j < this.rowHeights.size(); ++j) {
			y2 += this.parseSize(this.rowHeights.get(j));
			if (y < y2) {
				this.selectedRow = j;
				break;
			}
		}
		this.setCurrentCell(this.selectedCol, this.selectedRow);
	}

	@Override
	public void onTouchDown(final int x, final int y) {
		// Touches with negative y do not change the selection, but layout is marked dirty either
		// way.
		if (y >= 0) {
			this.hitTestChild(x, y);
		}
		this.setLayoutDirty(true);
	}

	@Override
	public void onTouchUp(final int x, final int y) {
	}

	@Override
	public void onDraw(final Object aMIDP2DRenderer) {
		this.paintTable(aMIDP2DRenderer);
	}

	public void paintTable(final Object aMIDP2DRenderer) {
		final int rx = this.getScreenX();
		final int ry = this.getScreenY();
		// Fills white, using height as the horizontal size and width as the vertical size, and
		// clips the cells to that box.
		GraphicsUtil.setPaintColor(aMIDP2DRenderer, 16777215, this.renderContext);
		GraphicsUtil.fillRect(aMIDP2DRenderer, rx, ry, this.height, this.width, this.renderContext);
		GraphicsUtil.clipCanvas(aMIDP2DRenderer, rx, ry, this.height, this.width);
		if (this.loaded) {
			this.paintCells(aMIDP2DRenderer, rx, ry);
		}
		GraphicsUtil.restoreCanvas(aMIDP2DRenderer);
		GraphicsUtil.setPaintColor(aMIDP2DRenderer, ColorTheme.tableBorder, this.renderContext);
		GraphicsUtil.drawRectOutline(aMIDP2DRenderer, rx, ry, this.height, this.width, this.renderContext);
	}

	private void paintCells(final Object aMIDP2DRenderer, final int rx, final int ry) {
		if (this.current != null) {
			// highlight the column and the row of the current cell
			GraphicsUtil.setPaintColor(aMIDP2DRenderer, ColorTheme.tableFocusBgColor2, this.renderContext);
			// One strip covers the current column over the full table height, and the other covers
			// the current row across the full table width.
			GraphicsUtil.fillRect(aMIDP2DRenderer, rx + this.current.cellX, ry, this.current.cellWidth, this.width, this.renderContext);
			GraphicsUtil.fillRect(aMIDP2DRenderer, rx, ry + this.current.cellY, this.height, this.current.lineHeight, this.renderContext);
		}
		final int rows = this.cells.size();
		for (int i = 0; i < rows; ++i) {
			final int columns = this.cells.get(i).size();
			for (int column = 0; column < columns; ++column) {
				final TextLabel cell = this.cells.get(i).get(column);
				cell.paint(aMIDP2DRenderer, rx, ry);
				final int flags = cell.takeBorderFlags();
				// pass the drawn border on to the neighbouring cell so it is not drawn twice
				if (flags != 15) {
					if ((flags & 0x2) == 0x2) {
						if ((flags & 0x1) != 0x1) {
							if (i < rows - 1) {
								this.cells.get(i + 1).get(column).maskBorder(11);
							}
						}
					} else if (column < columns - 1) {
						this.cells.get(i).get(column + 1).maskBorder(7);
					}
				}
			}
		}
	}

	/**
	 * Walks every rowHeights by colWidths position, filler included, so the grid always matches
	 * the size lists. Positions are running sums: widths 40 and 60 put cells at x 0 and 40.
	 */
	public void layoutCells() {
		int y = 0;
		int j = 0;
		while (j < this.rowHeights.size()) {
			final int lh = this.parseSize(this.rowHeights.get(j));
			int x = 0;
			int i = 0;
			while (i < this.colWidths.size()) {
				final int cw = this.parseSize(this.colWidths.get(i));
				TextLabel cell = null;
				try {
					// A missing row or column shows up as an exception here and is treated as an
					// empty slot.
					cell = this.cells.get(j).get(i);
				} catch (Exception ex) {
				}
				if (cell == null) {
					cell = new TextLabel("");
					try {
						// Appending works because columns are visited in order, so the first
						// missing index always equals the row's size; a missing row is likewise
						// added at index j.
						this.cells.get(j).add(cell);
					} catch (Exception ignored) {
						this.cells.add(new ArrayList<TextLabel>());
						this.cells.get(j).add(cell);
					}
					cell.offsetX4 = j;
					cell.offsetY4 = i;
				}
				cell.cellWidth = cw;
				cell.lineHeight = lh;
				cell.cellX = x;
				cell.cellY = y;
				// paint draws the label at its offset with its width
				cell.offsetX = x;
				cell.offsetY = y;
				cell.width = cw;
				++i;
				x += cw;
			}
			++j;
			y += lh;
		}
	}

	public int parseSize(final Object size) {
		// Null counts as 0; a non-numeric string throws NumberFormatException.
		return (size == null) ? 0 : Integer.parseInt((String) size);
	}


	public ArrayList<TextLabel> parseRow(final String row, final int rowIndex) {
		ArrayList<TextLabel> cellList = new ArrayList<TextLabel>();
		// Empty lines return null and add no row height.
		if (row == null || row.equals("")) {
			return null;
		}
		this.rowHeights.add("" + this.defaultSize);
		String[] cellTexts = StringUtil.splitTokens(row, "|");
		// Every cell in a row gets the default row height, whatever its text.
		for (int j = 0; cellTexts != null & j < cellTexts.length; ++j) {
			cellList.add(this.parseCell(cellTexts[j], rowIndex, j));
		}
		return cellList;
	}

	public TextLabel parseCell(final String text, final int x, final int y) {
		if (text == null) {
			return null;
		}
		final TextLabel cell = new TextLabel(text);
		cell.setLineHeight(this.defaultSize);
		cell.offsetX4 = x;
		cell.offsetY4 = y;
		int width = cell.measure();
		// Each column keeps its widest measured cell; a column first measured at 30 and later at
		// 45 ends up as "45". New columns are appended, so y must equal the current count.
		if (this.colWidths.size() < y + 1) {
			this.colWidths.add("" + width);
		} else if (width > this.parseSize(this.colWidths.get(y))) {
			this.colWidths.set(y, "" + width);
		}
		return cell;
	}

	/**
	 * Only the last non-blank text child supplies rows, each non-empty line (the XML parser ends
	 * lines with \n) split on "|" into cells. A leading line break is stripped only from the first
	 * child.
	 */
	private void loadFromTable(final Object element) {
		if (element != null) {
			if (cells == null) {
				cells = new ArrayList<ArrayList<TextLabel>>();
			} else {
				cells.clear();
			}
			try {
				// A missing or non-numeric attribute leaves the default in place.
				freezeRows = Integer.parseInt(XmlHelper.getAttr(element, "freezeRows"));
			} catch (Exception ex) {}
			try {
				freezeCols = Integer.parseInt(XmlHelper.getAttr(element, "freezeCols"));
			} catch (Exception ex2) {}
			final int len = XmlHelper.getChildCount(element);
             String[] rows = null;
            for (int k = 0; k < len; ++k) {
                 Object obj = XmlHelper.getChildAt(element, k);
                 if (XmlHelper.isString(obj)) {
                     String rawText = StringUtil.normalizeText(XmlHelper.asString(obj));
                     if (k == 0) {
                         if (rawText.startsWith("\r\n")) {
                             rawText = rawText.substring(2);
                         }
                         if (rawText.startsWith("\n")) {
                             rawText = rawText.substring(1);
                         }
                     }
                     if (!rawText.trim().equals("")) {
                         rows = StringUtil.splitTokens(rawText, "\r\n");
                     }
                 }
             }
            this.tableData = null;
			// Each row string is released once parsed. rowCount counts every line, even lines that
			// yield no cells; colCount is the longest row, so "a|b" and "c|d|e" give 3 columns and
			// 2 rows.
			for (int j = 0; rows != null && j < rows.length; ++j) {
				ArrayList<TextLabel> cellList = this.parseRow(rows[j], j);
				rows[j] = null;
				if (cellList != null) {
					this.colCount = Math.max(this.colCount, cellList.size());
					cells.add(cellList);
				}
				++this.rowCount;
			}
			this.padToView();
			this.updateView();
			InputEventManager.requestUpdate();
		}
	}

	public void resetSelection() {
		this.setCurrentCell(0, 0);
	}

	public void setCurrentCell(final int col, final int row) {
		if (this.current != null) {
			// If row or col is out of range, the old label loses its highlight but current still
			// points to it.
			this.current.highlighted = false;
		}
		try {
			(this.current = this.cells.get(row).get(col)).highlighted = true;
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean isCheckable() {
		// Left: dispatchKeyToChild maps key -3 here.
		return this.tryMove((byte) 3);
	}

	@Override
	public boolean isSelectableX() {
		return this.tryMove((byte) 4);
	}

	@Override
	public boolean isSwipeable() {
		// Up: tryMove scrolls for the current row first, and the selection then moves one row up.
		if (this.tryMove((byte) 1)) {
			--this.selectedRow;
			this.clampSelection();
			this.setCurrentCell(this.selectedCol, this.selectedRow);
			return true;
		}
		if (this.host == null) {
			return false;
		}
		this.host.offsetY += Config.scrollStep;
		if (this.host.offsetY > 0) {
			this.host.offsetY = 0;
		}
		return false;
	}

	public void syncScroll(final boolean immediate) {
		// The immediate and deferred paths are exclusive: immediate scrolls vertically, and
		// deferred aligns horizontally when a top animator exists.
		if (this.host != null && this.host.topAnimator != null && !immediate) {
			this.alignToCell();
		}
		if (immediate) {
			this.syncScrollOffsets();
		}
	}

	@Override
	public boolean isDraggable() {
		if (this.tryMove((byte) 2)) {
			++this.selectedRow;
			this.clampSelection();
			this.setCurrentCell(this.selectedCol, this.selectedRow);
			// Moving down re-scrolls at once so the new row stays in view.
			this.syncScroll(true);
			return true;
		}
		if (this.host == null) {
			return false;
		}
		this.host.offsetY -= Config.scrollStep;
		if (this.host.offsetY + this.width < this.viewHeight) {
			this.host.offsetY = this.viewHeight - this.width;
		}
		this.host.bottomAnimator.setPosition(this.host.offsetY);
		return false;
	}

	public boolean tryMove(final byte dir) {
		// With no selection yet, callers are told to go ahead.
		if (this.current == null) {
			return true;
		}
		if (this.host == null) {
			return false;
		}
		switch (dir) {
			case 3: {
				// A cell wider than the view whose left edge is still hidden scrolls the host by
				// one step, capped at 0, and keeps the selection.
				if (this.current.cellWidth > this.viewWidth && this.offsetX + this.current.cellX < this.getLeft()) {
					final Paragraph host = this.host;
					host.offsetX += Config.scrollStep;
					if (this.host.offsetX > 0) {
						this.host.offsetX = 0;
					}
					return false;
				}
				--this.selectedCol;
				this.clampSelection();
				this.setCurrentCell(this.selectedCol, this.selectedRow);
				// A wide cell is placed with its right edge at the view's right edge; a narrow one
				// pulls the host offset back to its own left edge if it is off to the left.
				if (this.current.cellWidth > this.viewWidth) {
					this.offsetX = this.getLeft() + this.viewWidth - (this.current.cellX + this.current.cellWidth);
					if (this.host.topAnimator != null) {
						this.host.topAnimator.computeOffset(-this.host.offsetX, this.height);
					}
				} else if (this.host.topAnimator != null && this.current.cellX - this.host.offsetX < 0) {
					this.host.offsetX = this.current.cellX;
					this.host.topAnimator.computeOffset(this.host.offsetX, this.height);
				}
				return true;
			}
			case 4: {
				// A wide cell whose right edge is still hidden scrolls this table left by one
				// step, but no further than viewWidth - height; for a content width of 500 and a
				// view of 300, that limit is -200.
				if (this.current.cellWidth > this.viewWidth && this.offsetX + this.current.cellX + this.current.cellWidth >= this.getLeft() + this.viewWidth) {
					this.offsetX -= Config.scrollStep;
					if (this.offsetX + this.height < this.viewWidth) {
						this.offsetX = this.viewWidth - this.height;
					}
					if (this.host.topAnimator != null) {
						this.host.topAnimator.computeOffset(-this.offsetX, this.height);
					}
					return false;
				}
				++this.selectedCol;
				this.clampSelection();
				this.setCurrentCell(this.selectedCol, this.selectedRow);
				if (this.current.cellWidth > this.viewWidth) {
					this.offsetX = this.getLeft() - this.current.cellX;
					if (this.host.topAnimator != null) {
						this.host.topAnimator.computeOffset(-this.offsetX, this.height);
					}
				} else if (this.host.topAnimator != null && this.current.cellX + this.current.cellWidth + this.offsetX > this.host.offsetX + this.viewWidth) {
					this.host.offsetX = this.current.cellX + this.current.cellWidth - this.viewWidth;
					this.host.topAnimator.computeOffset(this.host.offsetX, this.height);
				}
				return true;
			}
			case 1: {
				if (this.host != null && this.host.bottomAnimator != null) {
					final int r = 0;
					int topC = 0;
					int height2 = 0;
					int rr = 0;
					// height2 ends up as the height of the selected row
					while (rr <= this.selectedRow) {
						height2 += this.parseSize(this.rowHeights.get(rr));
						if (rr == this.selectedRow - 1) {
							topC = height2;
						}
						if (rr == this.selectedRow) {
							height2 -= topC;
						}
						++rr;
					}
					// The host offset is moved back to the current cell's top minus one row
					// height, and is never allowed below 0.
					if (this.current.cellY - height2 - this.host.offsetY < r) {
						this.host.offsetY = this.current.cellY - height2;
					}
					if (this.host.offsetY < 0) {
						this.host.offsetY = 0;
					}
					this.host.bottomAnimator.setPosition(this.host.offsetY);
					return true;
				}
				return true;
			}
			case 2: {
				if (this.host != null && this.host.bottomAnimator != null) {
					final int r = 0;
					int topC = 0;
					int height2 = 0;
					int rr = 0;
					// height2 ends up as the height of the selected row
					while (rr <= this.selectedRow) {
						height2 += this.parseSize(this.rowHeights.get(rr));
						if (rr == this.selectedRow - 1) {
							topC = height2;
						}
						if (rr == this.selectedRow) {
							height2 -= topC;
						}
						++rr;
					}
					// For cellY 220, row height 22, scrollable height 200 and offset 0, the bottom
					// (242) is past 200, so the offset becomes -42.
					if (this.current.cellY + height2 - this.host.offsetY > this.host.getScrollableHeight()) {
						this.host.offsetY = this.host.getScrollableHeight() - (height2 + this.current.cellY);
					}
					this.host.bottomAnimator.setPosition(this.host.offsetY);
					return true;
				}
				// Without a bottom animator, the move is allowed with no scrolling.
				return true;
			}
			default: {
				return true;
			}
		}
	}

	public void syncScrollOffsets() {
		if (this.host != null && this.host.bottomAnimator != null) {
			final int r = 0;
			int topC = 0;
			int height2 = 0;
			int rr = 0;
			// height2 ends up as the height of the selected row
			while (rr <= this.selectedRow) {
				height2 += this.parseSize(this.rowHeights.get(rr));
				if (rr == this.selectedRow - 1) {
					topC = height2;
				}
				if (rr == this.selectedRow) {
					height2 -= topC;
				}
				++rr;
			}
			// A row above the view sets the offset to -cellY; a row below it gives cellY + height2
			// - scrollable, so 220, 22 and 200 give 42.
			if (this.current.cellY + this.host.offsetY < 0) {
				this.host.offsetY = -this.current.cellY;
			} else if (this.current.cellY + height2 + this.host.offsetY > this.host.getScrollableHeight()) {
				this.host.offsetY = this.current.cellY + height2 - this.host.getScrollableHeight();
			}
			this.host.bottomAnimator.setPosition(this.host.offsetY);
		}
	}

	public void alignToCell() {
		if (this.host == null || this.current == null || this.host.topAnimator == null) {
			return;
		}
		// Cells at least as wide as the view, or cut off on the left, are aligned to their left
		// edge; one cut off on the right is aligned to its right edge, so view 300, cellX 280 and
		// width 60 give -40.
		if (this.current.cellWidth >= this.viewWidth) {
			this.host.offsetX = 0 - this.current.cellX;
		} else if (this.current.cellX + this.offsetX < 0) {
			this.host.offsetX = 0 - this.current.cellX;
		} else if (this.current.cellX + this.offsetX + this.current.cellWidth > this.viewWidth + 0) {
			this.host.offsetX = this.viewWidth + 0 - this.current.cellX - this.current.cellWidth;
		}
		this.host.topAnimator.computeOffset(-this.offsetX, this.height);
	}

	@Override
	public void handleKeyAction(final int keyCode) {
	}

	@Override
	public void dispatchKeyToChild(final int keyCode) {
		// -1 moves up, -2 down, -3 left and -4 right.
		if (keyCode == -4) {
			this.isSelectableX();
		} else if (keyCode == -2) {
			this.isDraggable();
		} else if (keyCode == -3) {
			this.isCheckable();
		} else if (keyCode == -1) {
			this.isSwipeable();
		}
	}

	@Override
	public boolean isMovable() {
		return true;
	}

	public void clampSelection() {
		// Clamps to the size lists, filler included. With an empty list, an index of 0 or more
		// becomes -1.
		if (this.selectedCol < 0) {
			this.selectedCol = 0;
		} else if (this.selectedCol >= this.colWidths.size()) {
			this.selectedCol = this.colWidths.size() - 1;
		}
		if (this.selectedRow < 0) {
			this.selectedRow = 0;
		} else if (this.selectedRow >= this.rowHeights.size()) {
			this.selectedRow = this.rowHeights.size() - 1;
		}
	}

	public int colOffset(final int count) {
		int sum = 0;
		if (this.colWidths == null) {
			return 0;
		}
		// Sums the first count entries, capped at the list size; widths 40, 60 and 25 give 100 for
		// a count of 2 and 125 for a count of 10. After dispose, the null lists give 0.
		for (int limit = Math.min(count, this.colWidths.size()), i = 0; i < limit; ++i) {
			sum += this.parseSize(this.colWidths.get(i));
		}
		return sum;
	}

	public int rowOffset(final int count) {
		int sum = 0;
		if (this.rowHeights == null) {
			return 0;
		}
		for (int limit = Math.min(count, this.rowHeights.size()), i = 0; i < limit; ++i) {
			sum += this.parseSize(this.rowHeights.get(i));
		}
		return sum;
	}

	public void reset() {
	}

	@Override
	public void dispose() {
		super.dispose();
		this.reset();
		this.host = null;
		this.colWidths = null;
		this.rowHeights = null;
		this.cells = null;
	}

	// fills the remaining view with empty rows and one extra column
	private void padToView() {
		// Starts from the parsed data only, so filler from an earlier pass must already be trimmed
		// (rebuild does this).
		this.width = this.rowOffset(this.rowCount);
		this.height = this.colOffset(this.colCount);
		if (this.width < this.viewHeight) {
			final int diff = this.viewHeight - this.width;
	         // Rounds up, so the filler always reaches the view; a 290 gap with rows of 22 adds 14
	         // rows, making 418 in all.
	         int rows = (diff % this.defaultSize == 0) ? (diff / this.defaultSize) : (diff / this.defaultSize + 1);
	        for (int i = 0; i < rows; ++i) {
				this.rowHeights.add("" + this.defaultSize);
			}
			this.width = this.rowOffset(this.rowHeights.size());
		}
		if (this.height < this.viewWidth) {
			final int diff = this.viewWidth - this.height;
			// A single filler column takes exactly the remaining width.
			this.colWidths.add("" + diff);
			this.height = this.colOffset(this.colWidths.size());
		}
		this.layoutCells();
	}

	private void updateView() {
		if (this.host != null) {
			// The host receives this.height, the summed column widths.
			this.host.setContentHeight(this.height);
			this.host.addChild(this, true);
			this.host.updateHorizontalScroller();
		} else {
			// a table in a form page has no host: the page lays it out again at its loaded size
			this.requestRelayout();
		}
		if (this.host != null && (this.host.topAnimator != null || this.host.bottomAnimator != null)) {
			this.host.setHasLayout(true);
		}
        // Requires parent2 and its parent2 to be set, and the outer one to be a BaseWindow, which
        // is then shown as the current page.
        LayoutManager.getInstance().attachView(this.parent2.parent2);
		final PageSwitcher iSwitcher = PageSwitcher.getInstance();
		iSwitcher.showPage((BaseWindow) this.parent2.parent2);
	}

	void rebuild() {
		if (this.rowHeights != null) {
			// Drops filler rows and columns beyond the parsed counts so padToView can refill them
			// for the new view size; the cell labels beyond them stay in cells and are reused by
			// layoutCells.
			for (int i = this.rowHeights.size() - 1; i >= this.rowCount; --i) {
				this.rowHeights.remove(i);
			}
		}
		if (this.colWidths != null) {
			for (int i = this.colWidths.size() - 1; i >= this.colCount; --i) {
				this.colWidths.remove(i);
			}
		}
		this.padToView();
		if (this.host != null) {
			// The animators are cleared, and the host is then given the new content sizes and
			// offset.
			this.host.topAnimator = null;
			this.host.bottomAnimator = null;
			this.host.setContentHeight(this.height);
			this.host.fixedWidth = this.width;
			this.host.updateHorizontalScroller();
			this.host.refreshOffset();
		}
	}
}
