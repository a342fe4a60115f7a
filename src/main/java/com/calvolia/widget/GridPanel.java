/*
 * Lays out the enabled items held in listeners in one of two ways: as a stack of full-width
 * ListItem2 rows when the key is "1", or otherwise as a grid of square TextItem cells. It then
 * sizes the panel from the last child. readByte sets the key and swaps the items in listeners
 * between the two forms, which show only after updateHeight rebuilds the children. Key presses and
 * clickItem reach items along the focusNext chain.
 */
package com.calvolia.widget;

import com.calvolia.callback.ValueLookup;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;

public class GridPanel extends Container2 implements ValueLookup {

	public int columns = 4;
	public int columnCount = 0;
	public String align = "auto";

	public int cellWidth = 0;
	public int cellHeight = 0;

	/**
	 * Column key; readByte keeps its integer value from 1 to 5 and falls back to "4" otherwise.
	 */
	private String proxyValue = "4";

	public String proxyName = null;

	public GridPanel(int w, int h) {
		super(w, h, false);
		this.edgeAction = 2;
	}

	@Override
	public void onScroll(int delta) {

		// The width ends at the last child's far edge: three list rows 100 wide put the last one
		// at 200, giving 300; with no children the width is 0.
		if (this.lastChild != null) {
			this.setWidth(this.lastChild.getTop() + this.lastChild.getWidth());
		} else {
			this.setWidth(0);
		}

	}

	// key codes 8 to 16 click the first nine items
	@Override
	public boolean acceptsKey(int keyCode) {
		// A code k from 8 to 16 clicks item k minus 8 and returns true even when no item sits at
		// that position.
		if (keyCode == 8) {
			this.clickItem(0);
			return true;
		} else if (keyCode == 9) {
			this.clickItem(1);
			return true;
		} else if (keyCode == 10) {
			this.clickItem(2);
			return true;
		} else if (keyCode == 11) {
			this.clickItem(3);
			return true;
		} else if (keyCode == 12) {
			this.clickItem(4);
			return true;
		} else if (keyCode == 13) {
			this.clickItem(5);
			return true;
		} else if (keyCode == 14) {
			this.clickItem(6);
			return true;
		} else if (keyCode == 15) {
			this.clickItem(7);
			return true;
		} else if (keyCode == 16) {
			this.clickItem(8);
			return true;
		}

		return false;

	}

	BaseWidget currentListener;

	public BaseWidget getItemAt(int i) {
		int k = 0;
		BaseWidget item = this.firstChild;
		while (item != null) {
			if (i == k) {
				return item;
			}

			k++;
			item = item.focusNext;
		}

		return null;
	}

	public void clickItem(int index) {

		currentListener = this.getItemAt(index);

		// Fires only for an existing item that has a listener, always with the fixed arguments 0,
		// 0 and -5.
		if (currentListener != null && currentListener.getListener() != null) {
			currentListener.getListener().componentClick(currentListener, 0, 0, -5);
		}
	}

	@Override
	public BaseWidget findNextFocusable(BaseWidget current, int step) {

		int loops;
		BaseWidget wg = null;

		// Without a current item, a negative step gives lastChild and any other step gives
		// firstChild. Otherwise the code follows as many links as the absolute value of step, and
		// running off either end yields null.
		if (current == null) {
			if (step < 0) {
				if (this.lastChild != null) {
					return this.lastChild;
				}
			} else {
				if (this.firstChild != null) {
					return this.firstChild;
				}
			}
			return null;
		}

		wg = current;

		loops = Math.abs(step);
		for (int i = 0; i < loops && wg != null; i++) {
			if (step < 0) {
				wg = wg.focusPrev;
			} else {
				wg = wg.focusNext;
			}
		}

		return wg;

	}

	public int cellSize;

	public void setMinSize(int minSize) {
		this.cellSize = minSize;
	}

	public DateTimeComponent dateField;

	public boolean autoSize = true;

	@Override
	public void updateHeight(int passedHeight) {

		this.clearChildren();

		StyledElement item = null;
		int index = 0;

		this.setOuterHeight(passedHeight);

		int minSize;

		if (this.getKey().equals("1")) {
			// List mode: each row is screenWidth wide and placed at top index times that width.
			// With a screenWidth of 480, the third enabled row sits at 960 and the icon offsets
			// are 240.
			minSize = Config.screenWidth;
			for (int j = 0; j < listeners.size(); j++) {
				BaseWidget child = (BaseWidget) listeners.get(j);

				if (child instanceof ListItem2) {

					ListItem2 item2 = (ListItem2) child;

					if (item2.isEnabled()) {

						if (item2.caption == null && item2.getIcon() == null) {
							item2.leftWidth = 0;
							item2.iconOffsetX = 0;
							item2.iconOffsetY = 0;
						} else {
							item2.leftWidth = minSize;
							item2.iconOffsetX = minSize / 2;
							item2.iconOffsetY = minSize / 2;
						}

						item2.setWidth(minSize);
						item2.setTop(item2.getWidth() * index);
						item2.updateHeight(passedHeight);

						this.appendChild(item2);

						index++;
					}

				}

			}
		} else {
			// Grid mode: the cell side is the smallest of screen width, screen height and passed
			// height, divided by the key. With a 480 by 800 screen, height 600 and key "4", the
			// cell is 120, there are 5 columns, and item 7 lands at left 240, top 120. A cell side
			// of 0 makes the columns division throw.
			minSize = Math.min(Math.min(Config.screenWidth, Config.screenHeight), passedHeight);
			this.setMinSize(minSize);

			this.setCellSize(minSize);

			this.columns = (passedHeight / cellWidth);

			for (int i = 0; i < listeners.size(); i++) {
				item = listeners.get(i);

				if (item instanceof TextItem) {
					TextItem textItem = (TextItem) item;
					if (textItem.isEnabled()) {
						textItem.setOuterHeight(cellWidth);
						textItem.setOuterWidth(cellHeight);
						textItem.setLeft(((passedHeight - (cellWidth * this.columns)) / 2) + ((index % columns) * cellWidth));
						textItem.setTop((index / columns) * cellHeight);
						textItem.updateHeight(cellWidth);

						this.appendChild(textItem);

						index++;
					}
				}

			}
		}

		this.onScroll(0);
	}

	public void setCellSize(int screenChanged) {
		this.cellHeight = this.cellWidth = screenChanged / StringUtil.parseInt(getKey(), 4);
	}

	@Override
	public String getKey() {
		return this.proxyValue;
	}

	@Override
	public byte readByte(String value) {
		byte result;
		// Returns -1 when the clamped key is unchanged and 1 otherwise; "7", "0" or an unparsable
		// value all become "4".
		String oldValue = this.getKey();

		try {
			this.proxyValue = value;
			int ivalue = Integer.parseInt(value);
			if (ivalue > 5) {
				this.proxyValue = "4";
			} else if (ivalue <= 0) {
				this.proxyValue = "4";
			}

		} catch (Exception e) {

			this.proxyValue = "4";
		}

		if (StringUtil.isEqual(oldValue, this.getKey())) {
			result = -1;
		} else {

			// The direction follows the laid-out first child. Under key "1", TextItem cells
			// convert to ListItem2; otherwise ListItem2 rows go back to TextItem. Each is replaced
			// in place, so order is kept.
			if ("1".equals(this.getKey()) && this.firstChild instanceof TextItem) {
				for (int i = 0; i < this.listeners.size(); i++) {
					StyledElement item = this.listeners.get(i);
					if (item instanceof TextItem) {
						ListItem2 listItem = ComponentBuilder.toListItem((TextItem) item);
						this.listeners.set(i, listItem);
					}
				}
			} else if (this.firstChild instanceof ListItem2) {
				for (int i = 0; i < this.listeners.size(); i++) {
					StyledElement item = this.listeners.get(i);
					if (item instanceof ListItem2) {
						TextItem listItem = ComponentBuilder.toMenuItem((ListItem2) item);
						this.listeners.set(i, listItem);
					}
				}
			}
			result = 1;
		}

		return result;
	}

	@Override
	public void applyAlignment() {

		BaseWidget child = this.firstChild;

		while (child != null) {

			child.applyAlignment();

			child = child.focusNext;
		}

	}

}
