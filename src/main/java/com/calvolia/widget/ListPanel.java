/*
 * Stacks ListCell children vertically, adding each cell's getOuterWidth plus indent to the panel's
 * inner height, and keeps them in a chain linked through firstChild and focusNext. Each bulk
 * setter walks that chain and pushes a panel flag into every cell. animateRemove slides a cell out
 * on a background thread while shifting later cells up, then unlinks it and relayouts the current
 * page. movingItem marks the cell being removed, and the touch handlers check it. getValue joins
 * the values of checked cells when collectNames is on.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.callback.Disposable;

import java.util.Vector;

public class ListPanel extends CheckGroup  
{
	/**
	 * Static, so setBatchMode on any panel changes the mode that insertItem reads in every panel.
	 */
	public static boolean batchMode = false;
	public boolean collectNames = false;
	public boolean markedMode = false;
	public int indent = 1;
	public boolean itemEnabled = true;
	public boolean autoLayout = true;
	private boolean movable = true;
	
	/**
	 * Set by animateRemove before its thread starts and cleared by that thread once the cell is
	 * unlinked; while it is set, touches outside the cell's buttons are handled differently.
	 */
	public ListCell movingItem;
	
	public ListPanel(int w) {
		super(w);
	}
	
	/**
	 * Grows inner height before placing the cell: with inner height 0, width 40 and indent 1,
	 * inner becomes 41 and top is 41-40+1=2; a second cell of width 40 gets inner 82 and top 43.
	 * value must be a ListCell or the cast throws.
	 */
	public int insertItem(Object key, BaseWidget value)
	{
		setInnerHeight(getInnerHeight() + value.getOuterWidth() + indent);
		value.setTop(getInnerHeight() - value.getOuterWidth() + indent);
		final ListCell listCell = (ListCell) value;
		// Uses the same scroll direction and lock state as setBatchMode so cells added later match
		// the existing ones.
		if(batchMode){
			listCell.startScrollLeft();
			listCell.locked = true;
		}else{
			listCell.startScrollRight();
			listCell.locked = false;
		}

		listCell.arrowVisible = markedMode;
		return super.appendChild(value);
	}
	
	public boolean getMovable() {
		return movable;
	}
	
	public void setMovable(boolean movable) {
		this.movable = movable;
	}
	
	public synchronized void startMove(final ListCell item){
		// Passes condition true, so the slide starts only if the cell reports its condition met
		// when the thread runs.
		animateRemove(item, true);
	}
	@Override
	public boolean removeChild(BaseWidget child){
		// Drops the child from listeners too, so the vector holds no entry for a removed child.
		this.listeners.remove(child);
		return super.removeChild(child);
	}
	public synchronized void animateRemove(final ListCell item, final boolean condition){
		// A cell not found in this panel's chain starts no thread and leaves movingItem untouched.
		if(!containsItem(item)){
			return;
		}
		movingItem = item;
		// Slides the item out step by step, shifting the following items up, then removes it
		new Thread(){
			public void run(){
				// The thread slides its own cell: the panel's movingItem may be set to another cell
				// by a later delete while this one still runs, and is cleared once this cell is out.
				ListCell movingItem = item;
				// When condition is true the slide only starts if the item reports its condition
				// met at the moment the thread runs; otherwise the item stays and the count is
				// unchanged.
				if(!condition || item.isConditionMet()){
					if(movingItem == null){
						return;
					}
					int top = movingItem.getTop();
					// Each frame moves by delta/7 where delta is two sevenths of the item's outer
					// width; for a width of 70 delta is 20 and the step is 2. A width under 25
					// would give a step of 0, so the step is at least 1.
					int delta = movingItem.getOuterWidth()/7*2;
					int slideStep = Math.max(delta/7, 1);					

					if(movingItem != null){
						// Runs while the cell's outer width is not negative; it ends early only
						// through one of the two removal branches, a break on error, or that width
						// dropping below zero.
						while(movingItem != null && movingItem.getOuterWidth()>=0){
							try{
								// With cells after this one, each following cell moves up by
								// slideStep; for the last cell the cell itself moves up instead.
								if(movingItem.focusNext != null){
									BaseWidget next = movingItem.focusNext;
									while(next != null){
										next.setTop(next.getTop() - slideStep);
										next = next.focusNext;
									}
								}else{
									movingItem.setTop(movingItem.getTop() - slideStep);
								}
								// Each frame narrows the cell and its parent by slideStep and
								// shifts the cell left five times as far.
								movingItem.setOuterWidth(movingItem.getOuterWidth() - slideStep);
								movingItem.setLeft(movingItem.getLeft() - slideStep*5);
								
								movingItem.parent2.setWidth(movingItem.parent2.getWidth()-slideStep);
								
								if(movingItem.focusNext != null){
									// Stops once the next cell has risen to the removed cell's
									// original top: that cell is snapped to that top, the removed
									// cell is unlinked and counted out, and the page is relaid
									// out.
									if(movingItem.focusNext.getTop()<=top){
										movingItem.focusNext.setTop(top);
										removeChild(movingItem);
										childCount--;
										ListPanel.this.movingItem = null;
										RelayoutUtil.relayoutForm((Page)UiManager.getCurrentFrame());
										InputEventManager.flushUi();
										return;
									}
								}else{
									// The last cell has no follower, so it stops after rising by
									// delta; with width 70, delta 20 and step 2 take ten frames.
									if(movingItem.getTop() <= (top - delta)){
										removeChild(movingItem);
										childCount--;
										ListPanel.this.movingItem = null;
										RelayoutUtil.relayoutForm((Page)UiManager.getCurrentFrame());
										InputEventManager.flushUi();
										return;
									}
								}
								// Pauses 1 ms per frame and flushes the UI so each step is drawn.
								Thread.sleep(1);
								InputEventManager.flushUi();
							}catch(Throwable ex){
								Logger2.logException(ex);
								ex.printStackTrace();
								break;
							}
						}
					}
				}
			}
		}.start();
	}
	/**
	 * Walks the whole chain with equals and reports true if any child matches.
	 */
	private boolean containsItem(ListCell item){
		BaseWidget child = this.firstChild;
		boolean exists = false;
		while(child != null){
			if(child.equals(item)){
				exists = true;
			}
			child = child.focusNext;
		}
		return exists;
	}

	/**
	 * Every child is cast to ListCell; only cells both selected and showing a checkbox are kept,
	 * in chain order, giving an empty Vector for an empty panel.
	 */
	public Vector getCheckedItems()
	{
		Vector items = new Vector();

		BaseWidget child = firstChild;
		while (child != null)
		{
			ListCell item = (ListCell)child;
			if (item.isSelected() && item.checkboxVisible)
			{
				items.addElement(child);
			}
			child = child.focusNext;
		}

		return items;
	}
	
	@Override
	public void onTouchDown(int x, int y) {
		if(movingItem != null 
				&& (!ComponentBuilder.isWithinBounds(getLeft()+x, y-movingItem.getTop(), movingItem.deleteButton)
						&& !ComponentBuilder.isWithinBounds(getLeft()+x, getTop()+y, movingItem.editIcon))){ 
			movingItem.startSlideIn(); 
			movingItem.startSwipeOut();
		}else{
			super.onTouchDown(x, y);
		}
	}
	
	@Override
	public boolean[] onTouchMove(int x, int y) {
		return super.onTouchMove(x, y);
	}
	
	@Override
	public void onTouchUp(int x, int y) {
		if(movingItem != null 
				&& (!ComponentBuilder.isWithinBounds(getLeft()+x, y-movingItem.getTop(), movingItem.deleteButton)
						&& !ComponentBuilder.isWithinBounds(getLeft()+x, getTop()+y, movingItem.editIcon))){ 
		}else{
			super.onTouchUp(x, y);
		}
	}
	
	@Override
	public Object getValue()
	{
		String s = null;
		if (collectNames)
		{
			StringBuffer sb = new StringBuffer();

			Vector checked = getCheckedItems();
			if (checked != null)
			{
				for (int i = 0, len = checked.size(); i < len; i++)
				{
					Object item = checked.elementAt(i);
					if (item instanceof ListCell)
					{
						ListCell p = (ListCell)item;
						if (p.value != null && !"".equals(p.value))
						{
							sb.append(p.value);
							sb.append(";");
						}
					}
				}
			}

			if (sb.length() > 0)
			{
				// Removes the separator left after the last value.
				sb.deleteCharAt(sb.length() - 1);
			}

			s = sb.toString();
		}

		return s;
	}

	@Override
	public void dispose()
	{
		if (firstChild != null)
		{
			BaseWidget child = firstChild;
			while (child != null)
			{
				// The next link is read first because the loop then clears it.
				BaseWidget nextChild = child.focusNext;
				child.focusPrev = null;
				child.focusNext = null;
				child.parent2 = null;
				child.dispose();
				child = nextChild;
			}
		}

		firstChild = null;
		lastChild = null;
		focused = null;

		listener = null;
		parent2 = null;
		data = null;

		Vector listeners = this.listeners;
		if (listeners != null)
		{
			for (int i = 0, len = listeners.size(); i < len; i++)
			{
				Object listener = listeners.elementAt(i);
				// Only listeners that implement Disposable are disposed; the vector itself is then
				// dropped.
				if (listener instanceof Disposable)
				{
					((Disposable)listener).dispose();
				}
			}
		}
		this.listeners = null;
	}
	
	@Override
	public void updateHeight(int width) {
		super.updateHeight(width);
		setAutoLayout(autoLayout);
		setInnerHeight(0);
		BaseWidget child = this.firstChild;
		while(child != null){
			if(child.isShown()){
				setInnerHeight(getInnerHeight() + child.getOuterWidth() + indent);
				child.setInnerTop(getOuterTop() - getTop() + getInnerHeight() - child.getOuterWidth());
				child.setInnerLeft(getOuterLeft() - getLeft());
			}
			child = child.focusNext;
		}
	}

	public void setBatchMode(boolean isBatchMode)
	{
		// The static flag is written first, then only this panel's cells are updated.
		batchMode = isBatchMode;		
		BaseWidget child = firstChild;
		while (child != null)
		{
			if(child instanceof ListCell){
				ListCell listCell = (ListCell)child;
				if (isBatchMode)
				{
					listCell.startScrollLeft();
					listCell.locked = true;
				}
				else
				{
					listCell.startScrollRight();
					listCell.locked = false;
				}
			}
			child = child.focusNext;
		}
		
	}
	public boolean isMarkedMode(){
		return markedMode;
	}
	/**
	 * Returns -1 when the mode is unchanged, 0 otherwise; only cells whose arrow state differs are
	 * laid out again.
	 */
	public byte setMarkedMode(boolean arrowVisible){
		if(markedMode == arrowVisible){
			return (byte) -1;
		}
		markedMode = arrowVisible;
		BaseWidget child = firstChild;
		while(child != null){
			if(child instanceof ListCell){
				ListCell item = (ListCell)child;
				if(item.arrowVisible != arrowVisible){
					item.arrowVisible = arrowVisible;
					item.layoutParts();
				}
			}
			child = child.focusNext;
		}
		return (byte) 0;
	}
	
	public boolean isCollectNames(){
		return collectNames; 
	}
	/**
	 * Returns -1 when unchanged and 1 otherwise.
	 */
	public byte setCollectNames(boolean checkBoxVisible){
		if(collectNames == checkBoxVisible){
			return (byte) -1;
		}
		collectNames = checkBoxVisible;
		BaseWidget child = firstChild;
		while(child != null){
			if(child instanceof ListCell){
				ListCell item = (ListCell)child;
				if(item.checkboxVisible != checkBoxVisible){
					item.checkboxVisible = checkBoxVisible;
					item.layoutParts();
				}
			}
			child = child.focusNext;
		}
		return (byte) 1;
	}
	
	public int getIndent(){
		return indent;
	}
	/**
	 * Returns -1 when unchanged, else 1. Changed cells take the new indent as cutline, so inner
	 * height grows by the cell's width alone: width 40 and indent 2 add 40, and top becomes inner
	 * height minus 40. Inner height is added to, not reset.
	 */
	public byte setIndent(int newIndent){
		if(indent == newIndent){
			return (byte) -1;
		}
		indent = newIndent;
		BaseWidget child = firstChild; 
		while(child != null){
			if(child instanceof ListCell){
				ListCell item = (ListCell)child;
				if(item.cutlineHeight != newIndent){
					item.cutlineHeight = indent;
					setInnerHeight(getInnerHeight() + item.getOuterWidth() - item.cutlineHeight + indent);
					item.setTop(getInnerHeight() - item.getOuterWidth() - item.cutlineHeight + indent);
				}
			}
			child = child.focusNext; 
		}
		return 1;
	}
	
	/**
	 * indent is overwritten per cell, so it ends with the value set by the last ListCell visited,
	 * which is 0 whenever that cell is lastChild. Always returns 1.
	 */
	public byte setAutoLayout(boolean autoLayout){
		this.autoLayout = autoLayout; 
		BaseWidget child = firstChild;
		while(child != null){
			if(child instanceof ListCell){
				ListCell item = (ListCell)child;
				item.showCutline = this.autoLayout;
				if(this.autoLayout && child != lastChild){
					item.cutlineHeight = 1;
					indent = 1;
				}else{
					item.cutlineHeight = 0;
					indent = 0;
				}
				setInnerHeight(getInnerHeight() + item.getOuterWidth() - item.cutlineHeight + indent);
				item.setTop(getInnerHeight() - item.getOuterWidth() - item.cutlineHeight + indent);
			}
			child = child.focusNext; 
		}
		return (byte) 1;
	}
	
	public boolean isItemEnabled(){
		return itemEnabled;
	}
	
	/**
	 * Returns -1 when unchanged, 0 otherwise; only selected cells also have their content enabled
	 * or disabled.
	 */
	public byte setItemEnabled(boolean enabled){
		if(itemEnabled == enabled){
			return (byte) -1;
		}
		itemEnabled = enabled;
		BaseWidget child = firstChild;
		while(child != null){
			if(child instanceof ListCell){
				ListCell item = (ListCell)child;
				if(item.arrowEnabled != enabled){
					item.arrowEnabled = enabled;
				}
				if(item.isSelected()){
					ListCell.setEnabledRecursive(item.content, itemEnabled);
				}
			}
			child = child.focusNext;
		}
		return (byte) 0;
	}
	/**
	 * Content that is not a ListCell is ignored; a ListCell is inserted and then takes the panel's
	 * checkbox and arrow settings before its layout runs.
	 */
	public void addItem(Object dataSet, StyledElement content){
		if(content instanceof ListCell){
			insertItem(dataSet, (ListCell)content);
			((ListCell)content).checkboxVisible = collectNames;
			((ListCell)content).arrowEnabled = itemEnabled;
			((ListCell)content).layoutParts();
		}
	}
	
	// Replaces the item at the given position, or appends it when the position is past the end
	public void onAttach(int position, Object child){
		// With three cells, position 1 replaces the second cell and currPos ends at 2, so nothing
		// is appended; position 3 or 5 exits the loop at 3 and appends.
		if(!(child instanceof ListCell)){
			return;
		}
		ListCell items = (ListCell)child;
		BaseWidget panelItems = this.firstChild;
		int currPos = 0;
		while(panelItems != null){
			if(position == currPos){
				if(!panelItems.equals(items)){
					items.setLeft(panelItems.getLeft());
					items.setTop(panelItems.getTop());
					items.setHeight(panelItems.getHeight());
					// The replaced cell takes over the old cell's neighbours and its place as
					// firstChild or lastChild.
					if(firstChild == panelItems){
						this.firstChild = items;
					}
					if(lastChild == panelItems){
						lastChild = items;
					}
					// The old cell's links are cleared after the splice, detaching it from the
					// chain.
					if(panelItems.focusPrev != null){
						items.focusPrev = panelItems.focusPrev;
						panelItems.focusPrev.focusNext = items;
						panelItems.focusPrev = null;
					}
					if(panelItems.focusNext != null){
						items.focusNext = panelItems.focusNext;
						panelItems.focusNext.focusPrev = items;
						panelItems.focusNext = null;
					}
				}
				currPos++;
				break;
			}
			currPos++;
			panelItems = panelItems.focusNext;
		}
		if(position >= currPos){
			appendChild(items);
		}
		// Parent, layout and listener are set whether the cell replaced another or was appended.
		items.setParent(this);
		items.layoutParts();
		items.setListener(this);
		// Relayout runs only when the current frame is a Page; an update is requested in every
		// case.
		if(UiManager.getCurrentFrame() instanceof Page){
			RelayoutUtil.relayoutForm((Page)UiManager.getCurrentFrame());
		}
		InputEventManager.requestUpdate();
	}
}
