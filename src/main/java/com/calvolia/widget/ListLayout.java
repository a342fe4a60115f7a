/*
 * A wrap-around list that places its ListItems vertically inside a PagedScrollContainer with the
 * selected item centred. updateHeight sizes the layout, stacks the optional left and right
 * ValueField slots and the scroller along the height, and fills the scroller with items above and
 * below the selection, cloning items already placed. scrollBy shifts every scroller child, moves
 * children leaving one edge to the other, and changes the selection when a child lands exactly
 * centred. Drags scroll directly; a release on empty space starts a thread that decays the fling
 * and then snaps the centre item into place.
 */
package com.calvolia.widget;

import java.util.Vector;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.callback.ValueLookup;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;

public class ListLayout extends Container2 implements ValueLookup{
	
	/**
	 * Slots are created on first non-empty text; touching the left one moves to the next item, the
	 * right one to the previous item.
	 */
	private ValueField leftSlot;
	private ValueField rightSlot;
	
	//可见项的上边界
	private int scrollMin = 0;
	//可见项的下边界
	private int scrollMax = 0;

	public PagedScrollContainer scroller = null;
	
	//单列和双列
	private String mode= "single";
	/**
	 * Master list in insertion order; the scroller's children are these items or copies of them.
	 */
	Vector<ListItem> items = new Vector<ListItem>();
	/**当前选中项*/
	ListItem selected = null;
	
	/**
	 * Static and shared by all instances; ListItem.applySizes uses them as label background
	 * colours, FLING_DISTANCE for the selected item.
	 */
	static int SNAP_DISTANCE = 8621977;
	static int FLING_DISTANCE = 1934037;
	public ListLayout(int width, int height){
		super(width, height);
		setFocusable(false);
		
		scroller = new PagedScrollContainer(width, height){
			/** last event location's x */
			public int lastX = 0;
			/** used for flinging */
			int flingVelocity = 0;
			
			/** used for the settle animation */
			public int pendingOffset = 0;
			public boolean settled = true;
			public int snapStep = Config.unit * 2;
			/** sign of the settle movement that brings the centre item back to the centre */
			public int snapDirection = 1;
			@Override
			public void onTouchDown(int x, int y) {
				super.onTouchDown(x, y);
				lastX = x;
				
				// Registers this layout with the current container on touch-down and on each drag.
				UiManager.getCurrentContainer().setCommandBar(ListLayout.this);
			}
			
			public synchronized boolean[] onDrag(int x, int y) {
				UiManager.getCurrentContainer().setCommandBar(ListLayout.this);
				
				int moveDistance;
		
				// Velocities below 15 count as no fling, so slow drags end without momentum.
				flingVelocity = computeVelocity(x, verticalHistory);
				
				if(flingVelocity < 15) flingVelocity = 0;
				
				moveDistance = x - lastX;
			
				lastX = x;
				// A drag cancels any pending snap, and lastX is updated so the next drag moves
				// only by the new difference.
				settled = true;
				
				ListLayout.this.scrollBy(moveDistance, true);
				
				setLayoutDirty(false);
				return new boolean[2];
			}
			@Override
			public void onTouchUp(int x, int y) {
				// A release over a child goes to that child in child coordinates and skips the
				// fling, so a tap on an item makes that item centre itself.
				BaseWidget child = firstChild;
				while(child != null){
					if(ComponentBuilder.isWithinBounds(x,y, child)){
						child.onTouchUp(x - child.getLeft(), y - child.getTop());
						return;
					}else
						child = child.focusNext;
				}

				startFling();
			}
			
			public void startFling(){
				new Thread(){
					@Override
					public void run() {
						try {
							// Loops until the velocity has dropped to -1 and no snap is pending;
							// lower velocities sleep longer, from 15 ms at 15 or more up to 90 ms
							// at 0, while -1 sleeps 10 ms.
							while(flingVelocity >= 0 || !settled){
								step();
								if(flingVelocity >=15){
									Thread.sleep(15);
								}else if(flingVelocity >=12){
									Thread.sleep(18);
								}else if(flingVelocity >=9){
									Thread.sleep(19);
								}else if(flingVelocity >=7){
									Thread.sleep(20);
								}else if(flingVelocity == 6){
									Thread.sleep(30);
								}else if(flingVelocity == 5){
									Thread.sleep(40);
								}else if(flingVelocity == 4){
									Thread.sleep(50);
								}else if(flingVelocity == 3){
									Thread.sleep(60);
								}else if(flingVelocity == 2){
									Thread.sleep(70);
								}else if(flingVelocity == 1){
									Thread.sleep(80);
								}else if(flingVelocity == 0){
									Thread.sleep(90);
								}else{	
									Thread.sleep(10);
								}
								
								InputEventManager.postEvent(ListLayout.this);
	
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			
			}
			
			// This is synchronized because it changes fling state from the fling thread. The
			// velocity decays by GraphicsUtil.shadowOffset on each step; once it is no longer
			// positive, it is set to -1 and the remaining offset is paid out in steps of at most
			// snapStep.
			public synchronized void step() {
				int delta;
				
				if (flingVelocity > 0) {
					// When getVerticalDirection() returns 4 the delta is positive, otherwise
					// negative.
					delta = getVerticalDirection() == 4 ? flingVelocity : -flingVelocity;
					
					//scroll the content by the given amount
					ListLayout.this.scrollBy(delta, true);
					
					// decrease fling velocity
					flingVelocity -= GraphicsUtil.shadowOffset;
				}else {
					flingVelocity = -1;
				
					//calculate graceful scroll
					if (!settled) {
						// Snap example: pendingOffset 5 with snapStep 2 scrolls 2, then 2, then 1,
						// and marks the list settled.
						if (pendingOffset >= snapStep) {
							delta = snapStep;
							pendingOffset -= snapStep;
						}else {
							delta = pendingOffset;
							settled = true;
						}
						
						
						//scroll the content by the given amount
						delta = snapDirection * delta;
						ListLayout.this.scrollBy(delta, true);
					}
					
					//停止后将中线所在的项对齐到中间
					if(flingVelocity <= 0 && settled && ListLayout.this.scroller != null){
						// Finds a child whose span covers the centre line but whose top is not the
						// centred top, and schedules a snap over the distance between them; if no
						// child qualifies, settled stays true and the fling loop ends.
						int scrollerCenterY = ListLayout.this.scroller.getHeight()>>1;
						ListItem o;
						for(BaseWidget child = ListLayout.this.scroller.firstChild;child!=null;child= child.focusNext){
							o = (ListItem)child;
							int top = o.getInnerLeft();
							int h = o.getOuterHeight();
							int theoreticalTop  = (ListLayout.this.scroller.getHeight() - o.getOuterHeight())>>1;
							if(theoreticalTop != top && top <= scrollerCenterY && scrollerCenterY <= top + h ){
								settled = false;
								pendingOffset = Math.abs(top - theoreticalTop);
								snapDirection = top < theoreticalTop ? 1 : -1;
								return;
							}
						}
					}
				}
				
			}
			
			
		};
		scroller.setFocusable(false);
	}
	
	/**
	 * Sets the left slot's text, creating the slot on first use; returns 1 on a change and -1 for
	 * empty or unchanged text.
	 */
	public byte normalizeUrl( String left) {
		if(!StringUtil.isEmpty(left)){
			if(leftSlot == null)
				leftSlot = new ValueField(){
					@Override
					public void onTouchUp(int keyCode, int mask) {
						// Picks the item after the selection, wrapping to the scroller's first
						// child, and scrolls it to the centre; scrollBy switches the selection
						// once that item lands centred.
						if(ListLayout.this.selected != null && ListLayout.this.scroller != null){
							ListItem selectedItem = null;
							if(ListLayout.this.selected.focusNext instanceof ListItem)
								selectedItem = (ListItem) ListLayout.this.selected.focusNext;
							else if(ListLayout.this.scroller.firstChild instanceof ListItem)
								selectedItem = (ListItem)ListLayout.this.scroller.firstChild;
							if(selectedItem != null){
								int selectedNewY = ListLayout.this.scroller.getOuterHeight() - selectedItem.getOuterHeight() >> 1;
								int y = selectedNewY- selectedItem.getInnerLeft();
								ListLayout.this.scrollBy(y, true);
							}
						}
					}
				};
			if(!StringUtil.isEqual(left,leftSlot.value)){
				leftSlot.readByte(left);
				
				return 1;
			}
		}
		return -1;
	}
	public String getLeftSlot(){
		return leftSlot != null ? leftSlot.value : null ;
	}
	public byte setRightSlot(String value){
		if(!StringUtil.isEmpty(value)){
			if(rightSlot == null)
				rightSlot = new ValueField(){
					@Override
					public void onTouchUp(int keyCode, int mask) {

						if(ListLayout.this.selected != null && ListLayout.this.scroller != null){
							ListItem selectedItem = null;
							// Mirror of the left slot: the item before the selection, wrapping to
							// the scroller's last child.
							if(ListLayout.this.selected.focusPrev instanceof ListItem)
								selectedItem = (ListItem) ListLayout.this.selected.focusPrev;
							else if(ListLayout.this.scroller.lastChild instanceof ListItem)
								selectedItem = (ListItem)ListLayout.this.scroller.lastChild;
							if(selectedItem != null){
								int selectedNewY = ListLayout.this.scroller.getOuterHeight() - selectedItem.getOuterHeight() >> 1;
								int y = selectedNewY- selectedItem.getInnerLeft();
								ListLayout.this.scrollBy(y, true);
							}
						}
					}
				};
			if(!StringUtil.isEqual(value, rightSlot.value)){
				rightSlot.readByte(value);
				return 1;
			}
		}
		return -1;
	}
	public String getRightSlot(){
		return rightSlot != null ? rightSlot.value : null ;
	}
	
	
	@Override
	public String getKey() {
		return mode;
	}
	@Override
	public byte readByte(String selectMode){
		if(!StringUtil.isEmpty(selectMode) && !StringUtil.isEqual(mode,selectMode)){
			if(StringUtil.isEqual(selectMode,"single")){
				mode = "single";
			}else if(StringUtil.isEqual(selectMode,"double")){
				mode = "double";
			}
		}
		return -1;
	}
	
	public int getSpacing() {
		return FLING_DISTANCE;
	}

	/**
	 * Changes the static value for every ListLayout and ListItem but reapplies it only to this
	 * layout's selected item; other items pick it up on their next selection change.
	 */
	public void setSpacing(int spacing) {
		if(FLING_DISTANCE != spacing){
			FLING_DISTANCE = spacing;
			if(selected!= null)
				selected.applySizes();
		}
	}
	
	/** The colour of the selected item's label (the script's selectedcolor). */
	private int selectedColor = ColorTheme.fontColor;

	public int getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(int color) {
		selectedColor = color;
	}

	public String getSelectedMode(){
		return selected != null ? selected.getMode(): null;
	}
	/**
	 * The first item added, or any item already flagged selected, becomes the selection and the
	 * previous one is deselected; this happens even for a duplicate, which returns -1 and is not
	 * added again.
	 */
	public byte addItem(ListItem item){
		if(item != null && items!=null){
			if(selected == null || item.isSelected()){
				if(selected != null)
					selected.setSelected(false);
				selected = item;
				item.setSelected(true);
			}
			if(!items.contains(item)){
				item.setOwner(this);
				items.add(item);
				return 1;
			}
		}
		return -1;
	}
	@Override
	public void updateHeight(int pWidth) {
		scrollMin = 0;
		scrollMax = 0;
		int index = 0;
		int width = 0;
		int selectedIndex = 0;
		int h =0;
		if(items != null && items.size() > 0){
			for(;index<items.size();index ++){
				ListItem item = items.get(index);
				if(item != null){
					item.layoutLabels();
					h+=item.getOuterHeight();
					
					// An item matches the selection by identity, id or title; when several match,
					// the last one wins and sets the layout width.
					if(item == selected
							|| StringUtil.isEqual(item.id, selected.id)
							|| StringUtil.isEqual(item.getTitle(), selected.getTitle())){
						selected = item;
						selected.setSelected(true);
						width = item.getOuterWidth();
						selectedIndex = index;
					}
				}
			}
		}
		
		int containerHeight = 0;
		// With widthIsPercent, the height is widthValue when widthPercentValue is -1, otherwise
		// that percentage of the content width (50 of 400 gives 200); without it, the height is
		// the summed item heights capped at pWidth.
		if(widthIsPercent)
			if(widthPercentValue==-1)
				containerHeight = widthValue;
			else
				containerHeight  = (int) (ComponentBuilder.getContentWidth((StyledElement) this) * widthPercentValue/100.0F);
		else{
			if(h > pWidth)
				containerHeight = pWidth;
			else
				containerHeight = h;
		}
		
		
		setHeight(containerHeight);
		setWidth(width);
		
	
		// Slots and scroller are stacked along the height: height 500 with both slots 40 long puts
		// the scroller at 40 with length 420, and the right slot at 460.
		int leftLength = 0;
		int rightLength  = 0;
		if(leftSlot != null && leftSlot.getContentWidth() > 0){
			if(!containsChild(leftSlot))
				appendChild(leftSlot);
			if(leftSlot.getWidth() != width){
				leftSlot.setPendingLayout(true);
				leftSlot.heightValue = width;
				leftSlot.updateHeight(leftSlot.getHeight());
			}
			leftLength = leftSlot.getHeight();
			leftSlot.setLeft(0);
		}
		if(rightSlot != null && rightSlot.getContentWidth() > 0){ 
			if(!containsChild(rightSlot))
				appendChild(rightSlot);
			if(rightSlot.getWidth() != width){
				rightSlot.setPendingLayout(true);
				rightSlot.heightValue = width;
				rightSlot.updateHeight(rightSlot.getHeight());
			}
			rightLength = rightSlot.getHeight();
			rightSlot.setLeft(containerHeight-rightLength);
		}
		
		if(scroller != null){
			if(!containsChild(scroller))
				appendChild(scroller);
			scroller.setWidth(width);
			scroller.setHeight(containerHeight - leftLength - rightLength);
			scroller.setLeft(leftLength);
			
		}
		if(items != null && selected!=null && scroller != null){
			// Rebuilding starts from an empty scroller with the selection centred: scroller height
			// 420 and item height 60 give a top of 180.
			scroller.clearChildren();
			int count = items.size();
			if(count >  0){
				int containerCenterY = scroller.getHeight();
				int firstItemY = (containerCenterY - selected.getOuterHeight()) >>1;
				int y = firstItemY;
				selected.setInnerLeft(y);
				selected.setInUse(true);
				int prevIndex = selectedIndex -1;
				int selectedIdx = selectedIndex + 1;
				Vector reverseChildren = new Vector();
				Vector normalChildren = new Vector();
				ListItem item = null;
				ListItem temp = null;
				boolean needPrefix = true;
				boolean needSuffix = true;
				//前面的循环
				while(needPrefix || prevIndex >=0 ){
					prevIndex = prevIndex < 0 ? items.size()-1 : prevIndex;
					item = items.get(prevIndex);
					
					y = y - item.getOuterHeight();
					//增加停止循环的条件
					if(y + item.getOuterHeight() < 0)
						needPrefix = false;
					temp = item;
					// An item that is already placed, including the selection, is copied into a
					// new ListItem with the same id, parent, owner, mode and texts, so one item
					// can appear more than once.
					if(temp.isInUse()){
						temp = new ListItem(item.getHeight(),item.getOuterWidth());
						temp.id = item.id;
              	temp.parent = item.parent;
              	temp.setOwner(item.getOwner());
						temp.readByte(item.getMode());
						temp.normalizeUrl(item.getTitle());
						temp.setSubtitle(item.getSubtitle());
						temp.setNote(item.getNote());
						temp.setTag(item.getTag());
						temp.setExtra(item.getExtra());
						temp.layoutLabels();
					}else{
						item.setInUse(true);
					}
					prevIndex --;
					temp.setInnerLeft(y);
					reverseChildren.add(temp);
				}
				//后面的循环
				while(needSuffix || selectedIdx<= items.size()-1){
					selectedIdx = selectedIdx > items.size()-1 ? 0 : selectedIdx;
					item = items.get(selectedIdx);
					
					int tempY = containerCenterY - firstItemY;
					firstItemY = firstItemY - item.getOuterHeight();
					if(tempY >= containerCenterY)
						needSuffix = false;
					
					temp = item;
					if(temp.isInUse()){
						temp = new ListItem(item.getHeight(),item.getOuterWidth());
						temp.id = item.id;
              	temp.parent = item.parent;
              	temp.setOwner(item.getOwner());
						temp.readByte(item.getMode());
						temp.normalizeUrl(item.getTitle());
						temp.setSubtitle(item.getSubtitle());
						temp.setNote(item.getNote());
						temp.setTag(item.getTag());
						temp.setExtra(item.getExtra());
						temp.layoutLabels();
					}else{
						item.setInUse(true);
					}
					selectedIdx ++;
					temp.setInnerLeft(tempY);
					normalChildren.add(temp);
				}
				
				// Children are appended top to bottom: the upper items reversed, then the
				// selection, then the lower items.
				int size = reverseChildren.size();
				for(int i=size-1;i>=0;i--)
					scroller.appendChild((BaseWidget) reverseChildren.get(i));
				scroller.appendChild(selected);
				size = normalChildren.size();
				for(int i=0;i<=size-1;i++)
					scroller.appendChild((BaseWidget) normalChildren.get(i));
				//可见项的范围
				scrollMin = ((ListItem) reverseChildren.get(reverseChildren.size()-1)).getInnerLeft();
				scrollMax = ((ListItem) normalChildren.get(normalChildren.size()-1)).getInnerLeft() + ((ListItem) normalChildren.get(normalChildren.size()-1)).getOuterHeight();
				
			}
		}
	}
	
	public void scrollBy(int delta, boolean allowReselect){
		ListItem newSelected = null;
		boolean reselect = false;
		Vector removeChildren = new Vector();
		if(this.scroller!=null){
			scrollMin = scrollMin + delta;
			scrollMax = scrollMax + delta;

			if(delta < 0){//向上滑
				for(BaseWidget child = this.scroller.firstChild;child!=null;){
					ListItem childLabel = (ListItem)child;
					int lableHeight = childLabel.getOuterHeight();
					int y = childLabel.getInnerLeft() + delta;
					// A child wholly above the top moves to the bottom bound and the bounds
					// advance by its height; moved children are re-appended so child order stays
					// top to bottom.
					if(delta < 0 && y < - lableHeight) {
						childLabel.setInnerLeft(scrollMax);
						scrollMin = scrollMin + lableHeight;
						scrollMax = childLabel.getInnerLeft() + lableHeight;
						removeChildren.add(childLabel);
					} else {
						childLabel.setInnerLeft(y);
						// Selection changes only when a child's top equals the centred top
						// exactly, so a scroll that skips past that value selects nothing.
						if(y == this.scroller.getHeight() - lableHeight >>  1) {
							newSelected = childLabel;
							reselect = true;
						}
					}
					child = child.focusNext;
				}
				if(removeChildren != null){
					 //move to end
		          int count = removeChildren.size();
		          for (int i = 0; i < count; i++) {
		              BaseWidget child = (BaseWidget)removeChildren.get(i);
		              this.scroller.removeChild(child);
		              this.scroller.appendChild(child);
		          }
	          
				}
			}else if(delta > 0){//向下滑
				for(BaseWidget child = this.scroller.lastChild;child!=null;child = child.focusPrev){
					ListItem childLabel = (ListItem)child;
					int labelHeight = childLabel.getOuterHeight();
					int y = childLabel.getInnerLeft() + delta;
					// Children are visited bottom-up; one whose top passes the scroller's height
					// moves above the top bound, and the rest are re-appended in their original
					// order, which leaves the moved ones first.
					if(delta > 0 && y >this.scroller.getHeight() ) {
						childLabel.setInnerLeft(scrollMin - childLabel.getOuterHeight());
						scrollMin = scrollMin - labelHeight;
						scrollMax = scrollMax - labelHeight;
					} else{
						childLabel.setInnerLeft(y);
						if(y == this.scroller.getHeight() - labelHeight >>  1) {
							newSelected = childLabel;
							reselect = true;
						}
						removeChildren.add(childLabel);
					}	
				}
				if(removeChildren != null){
					 //move to end
		          int count = removeChildren.size();
		          for (int i = count-1; i >= 0 ; i--) {
		              BaseWidget child = (BaseWidget)removeChildren.get(i);
		              this.scroller.removeChild(child);
		              this.scroller.appendChild(child);
		          }
				}
				
				
			}
			
			// When a different child lands centred it becomes the selection; compare runs only if
			// the title changed and either style field is non-null.
			if (reselect == true && newSelected != null && selected !=null && newSelected != selected) {
				boolean notifyChange = false;
				if(newSelected.titleLabel != null && selected.titleLabel != null && !StringUtil.isEqual(newSelected.getTitle(),selected.getTitle()))
					notifyChange = true;
				selected.setSelected(false);
				newSelected.setSelected(true);
				selected = newSelected;
				if(notifyChange && (styleSourceCopy != null || styleOverride != null)){
					compare(styleSourceCopy, styleOverride);
				}
			}	
		}
	}
}
