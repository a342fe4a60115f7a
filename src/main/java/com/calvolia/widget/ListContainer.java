/*
 * Stacks child widgets one after another by top offset, using each child's getWidth as its length
 * along the stack and the container's height across it. Keeps its own childCount and every item's
 * savedIndex in step through add, insert, remove and clear. Clicks on items are forwarded to a
 * ComponentListener as event 12. relayoutItems and stackEnabledItems recompute tops and the
 * container's length, and onScroll passes the resulting change to the parent.
 */
package com.calvolia.widget;

import com.calvolia.engine.StringUtil;

public class ListContainer extends PagedScrollContainer implements ClickListener {
	private boolean clearOnDisable = false;
	private ComponentListener listener3 = null;
	public int visibleLimit = 20;
	/**
	 * getItemCount returns this counter, so only children added or removed through this class's
	 * methods are counted.
	 */
	public int childCount = 0;

	public ListContainer(int height, int width) {
		super(height, width);
		this.bgColor = -1;
		this.setHeight(height);
		this.setWidth(width + 2);
		this.setListener((ClickListener) this);
		this.edgeAction = 2;
		this.navMode = 2;
	}

	@Override
	public void notifyParent(boolean notify) {
	}

	/**
	 * Only BaseWidget2 children are reported; for event type 4 x becomes half the container
	 * height, e.g. 200 gives 100.
	 */
	@Override
	public void componentClick(BaseWidget widget, int x, int y, int eventType) {
		if (widget instanceof BaseWidget2) {
			if (this.listener3 != null) {
				if (eventType == 4) {
					x = this.getHeight() / 2;
				}

				this.listener3.onComponentEvent(this, (BaseWidget2) widget, x, y, 12);
			}

		}
	}

	/**
	 * Places the item right after the current last child, or at top when the list is empty, and
	 * extends the container to the item's far edge. The count is raised before assignIndex, so the
	 * first item added gets savedIndex 1.
	 */
	public void addItem(BaseWidget2 item, int top, boolean indexed) {
		if (item != null) {
			item.setLeft(0);
			if (this.getItemCount() != 0 && this.lastChild != null) {
				item.setTop(this.lastChild.getTop() + this.lastChild.getWidth());
			} else {
				item.setTop(top);
			}

			item.setHeight(this.height);
			item.setListener((ClickListener) this);
			++this.childCount;
			if (this.childCount > 0) {
				this.setWidth(item.getTop() + item.getWidth());
			}

			this.assignIndex(item, indexed);
			super.appendChild(item);
		}
	}

	/**
	 * Non-menu items always take the current count as their index.
	 */
	public void assignIndex(BaseWidget2 item, boolean indexed) {
		if (item instanceof MenuItem2) {
			// Only the first nine menu items get an index, 1 to 9, as positions count from one
			if (this.getItemCount() < 10 && indexed) {
				item.savedIndex = this.getItemCount();
			} else {
				item.savedIndex = -1;
			}
		} else {
			item.savedIndex = this.getItemCount();
		}

	}

	/**
	 * After a successful insert the count rises, indexes after the new child shift up and the
	 * container grows by the child's length; tops are not recomputed here.
	 */
	@Override
	public boolean insertChild(BaseWidget previous, BaseWidget child, boolean after) {
		if (super.insertChild(previous, child, after)) {
			++this.childCount;
			this.reindexAfter(previous, child);
			this.setWidth(this.getWidth() + child.getWidth());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The new child gets the previous item's index plus one, or 0 with no previous item, and every
	 * later sibling moves up by one, e.g. indexes 1,2,3 with an insert after 1 become
	 * 1,2(new),3,4.
	 */
	public void reindexAfter(BaseWidget previous, BaseWidget child) {
		if (child instanceof BaseWidget2) {
			BaseWidget2 item = (BaseWidget2) child;
			if (previous == null) {
				item.savedIndex = 0;
			} else {
				item.savedIndex = ((BaseWidget2) previous).savedIndex + 1;
			}

			while (item != null) {
				item = (BaseWidget2) item.focusNext;
				if (item != null) {
					item.savedIndex++;
				}
			}

		}
	}

	public void resetVisibleLimit() {
		this.visibleLimit = 0;
	}

	public boolean removeItem(BaseWidget child, boolean relayout) {
		return this.removeChild(child, relayout, true);
	}

	/**
	 * Focus is moved off the child first, and its successor is read before removal so the items
	 * after it can be renumbered.
	 */
	public boolean removeChild(BaseWidget child, boolean relayout, boolean reindex) {
		if (child.isFocused()) {
			super.moveFocus(1);
		}

		BaseWidget next = child.focusNext;
		boolean removed = super.removeChild(child);
		if (removed) {
			--this.childCount;
			if (reindex) {
				this.updateFocus(next);
			}
		}

		if (removed && relayout) {
			this.stackEnabledItems();
		}

		return removed;
	}

	/**
	 * Lowers savedIndex by one for the given item and every item after it.
	 */
	public void updateFocus(BaseWidget first) {
		if (first instanceof BaseWidget2) {
			BaseWidget2 item = (BaseWidget2) first;
			if (item != null) {
				item.savedIndex--;
			}

			while (item != null) {
				item = (BaseWidget2) item.focusNext;
				if (item != null) {
					item.savedIndex--;
				}
			}

		}
	}

	@Override
	public void clearChildren() {
		super.clearChildren();
		this.childCount = 0;
	}

	public int getItemCount() {
		return this.childCount;
	}

	/**
	 * Counts from zero by position in the chain, unlike savedIndex which addItem counts from one;
	 * past the end returns null.
	 */
	public BaseWidget2 getItemAt(int index) {
		BaseWidget child = this.firstChild;

		for (int position = 0; child != null; child = child.focusNext) {
			if (index == position) {
				return (BaseWidget2) child;
			}

			++position;
		}

		return null;
	}

	public BaseWidget2 findByName(String name) {
		for (BaseWidget child = this.firstChild; child != null; child = child.focusNext) {
			if (StringUtil.matches(name, child.getName())) {
				return (BaseWidget2) child;
			}
		}

		return null;
	}

	/**
	 * Walks from the last child backwards, reading focusPrev from a child after removing it, and
	 * restacks once at the end rather than after each removal.
	 */
	public int removeExpandedItems() {
		BaseWidget child = this.lastChild;

		int removedCount;
		for (removedCount = 0; child != null; child = child.focusPrev) {
			if (((BaseWidget2) child).isExpanded()) {
				this.removeItem(child, false);
				this.onItemRemoved((BaseWidget2) child);
				++removedCount;
			}
		}

		this.stackEnabledItems();
		return removedCount;
	}

	/**
	 * Returns the first selected item; with none selected it returns the last child, and null for
	 * an empty list.
	 */
	public BaseWidget2 getSelectedItem() {
		BaseWidget2 item = null;
		for (BaseWidget child = this.firstChild; child != null; child = child.focusNext) {
			item = (BaseWidget2) child;
			if (item.selected) {
				break;
			}
		}

		return item;
	}

	// Stacks the enabled children one below another
	public void stackEnabledItems() {
		BaseWidget child = this.firstChild;

		int offset;
		for (offset = 0; child != null; child = child.focusNext) {
			BaseWidget2 item = (BaseWidget2) child;
			// Disabled items keep their old top and add no length, e.g. lengths 30, disabled 40,
			// 20 give tops 0 and 30 and a total of 50.
			if (item.isEnabled()) {
				item.onLayoutChanged();
				item.setTop(offset);
				offset += child.getWidth();
			}
		}

		this.setWidth(offset);
		this.fixedWidth = offset;
	}

	public boolean hasPendingDraw(Object target) {
		return true;
	}

	public void onItemRemoved(BaseWidget2 item) {
	}

	/**
	 * Deselecting drops this container's focus and its parent's when clearOnDisable is set;
	 * otherwise the parent's focus is cleared only if it points to this container.
	 */
	@Override
	public void updateSelected(boolean selected, boolean notify) {
		if (selected) {
			super.updateSelected(selected, notify);
		} else {
			super.onHoverChanged(true);
			if (this.clearOnDisable) {
				this.focused = null;
				this.parent2.focused = null;
			} else if (this.parent2 != null && this.parent2.getDeepestFocused() == this) {
				this.parent2.focused = null;
			}

			this.onHoverChanged(notify);
		}

	}

	public void setComponentListener(ComponentListener listener) {
		this.listener3 = listener;
	}

	public ComponentListener getComponentListener() {
		return this.listener3;
	}

	@Override
	public void dispose() {
		// Both listeners are dropped before the base dispose runs.
		this.listener = null;
		this.listener3 = null;
		super.dispose();
	}

	@Override
	public void onScroll(int offset) {
		// The given offset is ignored; the parent receives how much the content length changed.
		int delta = this.relayoutItems();
		if (this.parent2 != null) {
			this.parent2.onScroll(delta);
		}

	}

	// Restacks the items only; the parent is not asked to lay out again (an item's resize runs
	// inside the parent's layout)
	public void restackItems() {
		relayoutItems();
	}

	// Stacks all children and returns how far the content extends past the current width
	public int relayoutItems() {
		BaseWidget child = this.firstChild;

		int offset;
		for (offset = 0; child != null; child = child.focusNext) {
			BaseWidget2 item = (BaseWidget2) child;
			item.onLayoutChanged();
			item.setTop(offset);
			offset = item.getWidth() + offset;
		}

		if (this.lastChild == null) {
			this.setWidth(0);
			return 0;
		} else {
			// Overflow is the last child's far edge minus the current length, e.g. length 100 with
			// a last child at 80 of length 50 gives 30 and a new length of 130; a negative value
			// shrinks the container.
			int overflow = this.lastChild.getTop() + this.lastChild.getWidth() - this.width;
			this.setWidth(this.width + overflow);
			return overflow;
		}
	}

	public void setClearOnDisable(boolean clear) {
		this.clearOnDisable = clear;
	}

	@Override
	public boolean handleEnter(boolean handled, Page page) {
		// The handled flag is threaded through every child in order, each called with a null page.
		for (BaseWidget child = this.firstChild; child != null; child = child.focusNext) {
			handled = child.handleEnter(handled, null);
		}

		return handled;
	}
}
