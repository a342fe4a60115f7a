/*
 * Keeps child widgets in a doubly linked list, threaded through each child's focusNext and
 * focusPrev with firstChild and lastChild as its ends, and drives three paths over that list.
 * Drawing runs from onDraw into paintChildren. Pointer input runs from onTouchDown through
 * pointerPressed and dispatchPointer, then onTouchMove into routePointer, then onTouchUp through
 * flushPointer into releaseChild. Keys run from handleKeyAction or dispatchKeyToChild through
 * getTargetChild and handleKey, then moveFocus, findNextFocusable and changeFocus. The field
 * focused is shared by all three paths, and hitPending links a press to its later move and
 * release. getFocusState writes focusState and partialVisible, which updateScroll and focusChild
 * read afterwards, so it has to run before them.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Container that keeps its children in a doubly linked list and routes
 * drawing, pointer and key events to them.
 */
public class Container2 extends BaseWidget {

	/** Text style applied to the canvas before the children are clipped and drawn. */
	public Object renderState = GraphicsUtil.createDefaultTextStyle();
	/**
	 * When true, a child's vertical extent in getFocusState and updateScroll is cut to the part
	 * that fits inside its parent's width. It also stops moveFocus from treating leftover content
	 * below the last child as a reason to keep moving focus.
	 */
	public boolean clipChildren = false;

	private boolean locked2 = false;
	public boolean isLocked2() {
		return locked2;
	}

	public void setLocked2(boolean locked) {
		this.locked2 = locked;
	}
	/**
	 * When set and the focused child is wholly off screen (state 0), the next changeFocus only
	 * scrolls to that child through updateScroll and clears this flag, without moving focus.
	 */
	public boolean backPending = false;
	/**
	 * 0: not visible, 1: fully visible, 2: partly visible
	 */
	public int focusState = 1;
	/**
	 * Head of the child list. It is null exactly when the list is empty; addChild, insertChild,
	 * removeChild and clearChildList keep it in step with lastChild.
	 */
	public BaseWidget firstChild = null;

	public BaseWidget lastChild = null;

	/**
	 * Last text accepted by setText2, compared against new text so that repeating the same text
	 * does no work.
	 */
	public String text3 = null;

	/**
	 * onFocusGained and onFocusLost select or deselect a child only when this is 2.
	 * getDeepestFocused stops descending into a container whose value is 1.
	 */
	public int navMode = 2;

	/**
	 * 2: the OK key moves focus into the children, 1: the OK key notifies the listener
	 */
	public int focusMode = 1;

	/**
	 * 2: pass the key to the parent at an edge, 3: wrap the focus around
	 */
	public int edgeAction = 3;

	/**
	 * 1: focus reached the last child, 2: the first child, 0: neither
	 */
	public int focusResult = 0;


	/**
	 * When 3, setText2 also applies height and width to the newly built background.
	 */
	public int styleType = 0;

	long timestamp = 0;


	/**
	 * flag indicate some child component is partly  in the view port. 
	 */
	public boolean partialVisible = false;

	/**
	 * keyEvent direction
	 */
	public boolean forward = true;
	/**
	 * Content length compared by moveFocus against offsetY + getWidth() to decide whether the end
	 * of the content is reached. onDraw also uses it as the clip height while a
	 * PagedScrollContainer is pulling or animating.
	 */
	public int fixedWidth = 0;
	/**
	 * Used as the clip width when a PagedScrollContainer scrolls horizontally. isSelectableX uses
	 * it as the scroll limit fixedHeight - height.
	 */
	public int fixedHeight = -1;
	/**
	 * Set by setKeyDirection; when true, moveFocus searches with findNextFocusableWrapped instead
	 * of findNextFocusable.
	 */
	public boolean reverseNav;
	/**
	 * Child currently holding the selection. It is read and written by the pointer, key and focus
	 * code alike, and may be null.
	 */
	public BaseWidget focused = null;

	protected boolean needsLayout = false;

	/**
	 * Flag indicating that a pointer press is pending and will be routed to a
	 * child component later.
	 */
	protected boolean hitPending = false;

	protected int scrollOffset = 0;

	/**
	 * registered listeners
	 */
	public Vector<StyledElement> listeners = new Vector<StyledElement>();
	/**
	 * Takes the height from the first argument and the width from the second. It marks the
	 * container shown, and sets pressed so getTargetChild descends into it when it is focused. It
	 * sets edgeAction to 2, so a key at an edge is handed to the parent instead of wrapping.
	 */
	public Container2(int bottom, int right, boolean size) {
		super();
		super.setHeight(bottom);
		super.setWidth(right);
		setShown(true);
		listeners = new Vector<StyledElement>();
		pressed = true;
		edgeAction = 2;

	}

	/**
	 * Builds with the third flag false.
	 */
	public Container2(int bottom, int right) {
		this(bottom, right, false);
	}

	/**
	 * Appends at the tail in constant time. The item's own links are cleared first so links left
	 * from another list do not leak in. No duplicate check is made, unlike insertChild, so the
	 * caller must not append a widget that is already in this list.
	 */
	public void addChild(BaseWidget stackItem, boolean isHor) {
		// A shown child makes the container shown as well, so it can be drawn.
		if (stackItem != null && stackItem.isShown()) setShown(true);
		
		if (null != stackItem) {
			stackItem.setParent(this);
			stackItem.focusNext=null;
			stackItem.focusPrev=null;
			// In an empty list the new item becomes both head and tail.
			if (this.firstChild == null) {
				firstChild = stackItem;
				lastChild = firstChild;

			} else {
				lastChild.focusNext = stackItem; // 设置当前节点的下一节点
				stackItem.focusPrev = lastChild;
				lastChild = stackItem;
			}
			// Called only after the links are set, so the child already sees itself in the list
			// when it is notified.
			stackItem.onAttachedTo(this);
		}

	}



	/**
	 * Null is ignored, and the result is 0 in every case.
	 */
	public int appendChild(BaseWidget stackItem) {
		if (null != stackItem)
			addChild(stackItem, false);
		return 0;
	}

	/**
	 * Sets the parent, then inserts with isHor and keepSequent both true; the success flag is
	 * dropped.
	 */
	public void insertChild(BaseWidget preChild, BaseWidget child) {
		child.setParent(this);
		insertChild(preChild, child, true, true);
	}

	public boolean insertChild(BaseWidget preChild, BaseWidget child, boolean isHor) {
		return insertChild(preChild, child, isHor, true);
	}

	/**
	 * Returns false for a null child, for a child equal to preChild, or for a child found by a
	 * linear scan of the list. A null preChild inserts at the head; otherwise the child goes right
	 * after preChild. Example: with list A,B, insertChild(A,C) gives A,C,B, while insertChild(B,C)
	 * gives A,B,C and makes C the lastChild.
	 */
	public boolean insertChild(BaseWidget preChild, BaseWidget child, boolean isHor, boolean keepSequent) {
		if (null == child) return false;
		if (preChild == child) return false;
		BaseWidget mlCell = firstChild;
		while (mlCell != null) {
			if (child.equals(mlCell)) return false;
			mlCell = mlCell.focusNext;
		}
		// Head insertion. With keepSequent set, each following child's top grows by the new
		// child's width; for example, a 40-wide child moves B from top 0 to top 40.
		if (preChild == null) {
			if (firstChild == null) {
				firstChild = child;
				lastChild = child;
			} else {
				if(child==firstChild)return false;
				firstChild.focusPrev = child;
				child.focusNext = firstChild;
				child.focusPrev=null;
				firstChild = child;
			}
			child.setTop(0);
			child.setParent(this);
			if (keepSequent){
				BaseWidget current = child.focusNext;
				while (current != null) {
					current.setTop(current.getTop() + child.width);

					current = current.focusNext;
				}
			}
			child.onAttachedTo(this);
		} else {
			// The child's old links are cleared before it is spliced in between preChild and its
			// follower.
			child.focusNext = null;
			child.focusPrev = null;
			child.setParent(this);
			BaseWidget follower = preChild.focusNext;
			// preChild is not checked for membership; if it has no predecessor, it is made the
			// head.
			if(preChild.focusPrev == null){
				firstChild = preChild;
			}
			preChild.focusNext = null;
			if (follower != null) {
				follower.focusPrev = child;
			}
			preChild.focusNext = child;
			child.focusNext = follower;
			// lastChild changes only when the child lands at the tail.
			if(child.focusNext==null){
				lastChild =child;
			}
			child.focusPrev = preChild;
			child.onAttachedTo(this);


		}
		return true;
	}


	public boolean isEmpty() {
		return (firstChild == null);
	}

	/**
	 * Works only when enabled. It applies renderState, clips to the container's area, lets
	 * paintChildren set a nested clip per child, then restores. For a PagedScrollContainer with a
	 * layout, the clip height becomes fixedWidth while pulling or animating, and the clip width
	 * becomes fixedHeight under horizontal scrolling.
	 */
	public void onDraw(Object canvas) {
		super.onDraw(canvas);
		if (isEnabled()) {
			int absX = getScreenX();
			int absY = getScreenY();
			int availW = getHeight();
			int availH = getInnerHeight();
			PagedScrollContainer container;
			
			if (hasLayout() && (this instanceof PagedScrollContainer)){
				container = (PagedScrollContainer)this;
				if(container.isTopPulling() || container.bottomAnimator!=null)
					availH = fixedWidth;
				if(container.hasHorizontalScroll()){
					availW = fixedHeight;
				}
				// The clip starts at the screen Y shifted by the gap between the outer top and the
				// inner top.
				int top = absY + getOuterTop() - getTop();
				GraphicsUtil.applyTextStyle(canvas, renderState, renderContext);
				GraphicsUtil.clipCanvas(canvas, absX, top, availW, availH);
			} else{
				GraphicsUtil.applyTextStyle(canvas, renderState, renderContext);
				GraphicsUtil.clipCanvas(canvas, absX, absY
						+ getOuterTop() - getTop(), availW, availH);
			}
			
			paintChildren(canvas, absX, absY, availW, availH);
			// Pairs with clipCanvas above; removing either one leaves the canvas clip unbalanced
			// for whatever draws next.
			GraphicsUtil.restoreCanvas(canvas);
		}
	}

	/** Selects the given child (the focus moves to it). */
	public void select(BaseWidget child) {
		// Null is ignored. The focused field is not assigned here.
		if (child != null) {
			child.updateSelected(true, false);
		}
	}

	/**
	 * Walks up the parent chain and returns 0 at a container that has no parent.
	 */
	public int getLayoutOffset() {
		return parent2!=null? parent2.getLayoutOffset():0;
	}
	/**
	 * Skips children lying wholly outside the root component, horizontally and, unless type is
	 * "marquee", vertically. The skip is bypassed when Config.phoneModel starts with "H60-L0". Each
	 * child draws inside its own clip, and an exception is printed so the remaining children still
	 * draw.
	 */
	protected void paintChildren(Object canvas, int absX, int absY, int availW, int availH) {
		// Example of the horizontal skip: with the root at absolute X 0 and outer width 320, a
		// child at X 400 is skipped, and so is a child from X -100 with width 50 (right edge -50 <
		// 0). Vertical edges use >= and <=, so a child that only touches the root's top or bottom
		// edge is skipped, while horizontal tests are strict.
		BaseWidget component = firstChild; 
		while (component != null) {
			if(Config.phoneModel == null?true:!(Config.phoneModel.startsWith("H60-L0"))){
				BaseWidget root = LayoutManager.getRootComponent(component);
				int x1 = component.getAbsoluteX();
				int x2 = x1 + component.getOuterWidth();
				int x3 = root.getAbsoluteX();
				if(x1 > root.getOuterWidth() || x2 < x3){
					component = component.focusNext;
					continue;
				}
				
				int y1 = component.getAbsoluteY();
				int y2 = y1 + component.getOuterHeight();
				int y3 = root.getAbsoluteY();
				int y4 = root.getOuterHeight();
				if((type == null || !type.equalsIgnoreCase("marquee")) && (y1 >= y4 || y2 <= y3)){
					component = component.focusNext;
					continue;
				}
			}
			try {
				// The container clip is set afresh for each child, so one child's drawing cannot
				// narrow the next child's clip.
				GraphicsUtil.clipCanvas(canvas, absX
								+ getOuterLeft() - getLeft(), absY
								+ getOuterTop() - getTop(), availW, availH);
				component.drawTo(canvas);
				GraphicsUtil.restoreCanvas(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
			component = component.focusNext;
		}
	}

	/**
	 * Sets hitPending so the later move and release reach the children. It stops at the first
	 * child that dispatchPointer accepts, so among overlapping children the earliest in the list
	 * wins.
	 */
	public void pointerPressed(int x, int y) {
		hitPending = true;
		BaseWidget component = firstChild;
		while (component != null) {
			if (dispatchPointer(component, x, y))
				break;
			component = component.focusNext;
		}
	}
	public boolean acceptsPointer(int x,int y){
		return true;
	}
	/**
	 * Returns true when the point lies inside an enabled child, and passes child-local coordinates
	 * (point minus left and top). ListCells and plain widgets are selected through updateFocus.
	 * Nested containers are handled inline and always become focused.
	 */
	public boolean dispatchPointer(BaseWidget component, int x, int y) {
		
		
		if (component == null)
			return false;
		if (ComponentBuilder.isWithinBounds(x, y, component)) {
			if ((!component.isEnabled2()) || (!component.isEnabled())){
				return false;
			}
			// A child of a Paragraph that lays itself out is refused, so the paragraph takes the
			// touch as one unit.
			if(component.parent2 instanceof Paragraph && ((Paragraph) component.parent2).isLayoutSelf()){
				return false;
			}
			if(component instanceof ListCell){
				updateFocus(component);
				component.onTouchDown(x - component.getLeft(), y
						- component.getTop());
			}
			else if (component instanceof Container2) {
					// For a container other than the focused one, hitTestChild finds the leaf
					// under the point. The old selection is dropped only if such a leaf exists,
					// and a Paragraph with a click URL takes the selection even without one.
					if (((Container2) component).acceptsPointer(x - component.getLeft(), y
						- component.getTop())) {
						if(component != focused){
							BaseWidget focusedChild = 
								((Container2) component).hitTestChild(x - component.getLeft(), y
									- component.getTop());
							if (focused != null) {
								if(focusedChild!=null)
									focused.updateSelected(false, true);
							} else if(component instanceof Paragraph && ((Paragraph)component).getClickUrl()!=null)
							{
								focused = component;
								focused.updateSelected(true, true);
							}
							if(focusedChild!= null){
								focused = component;
								focused.selected = true;
							}
						} else{
						  // The touched container is already focused; it is reselected if it lost
						  // its focused look.
						  if (focused != null && !focused.isFocused() && focused!=null) {
							  focused.updateSelected(true, true);
						  }
						}
					}
					focused = component;
					component.onTouchDown(x - component.getLeft(), y
							- component.getTop());
			}else{
				   updateFocus(component);
				   component.onTouchDown(x - component.getLeft(), y
						- component.getTop());
			}
				// Reached for any enabled container under the point, even when acceptsPointer
				// refuses, so pointerPressed stops searching.
				return true;
		}
		return false;
	}

	/**
	 * Moves the selection to the touched child.
	 */
	private void updateFocus(BaseWidget component) {
		// Between two StringItems, the old one is deselected only if it belongs to another Frame,
		// so items of one Frame can stay selected together. This method itself never assigns
		// focused.
		if(component instanceof StringItem && focused instanceof StringItem){
			Frame item = ((StringItem)component).owner;
			if(((StringItem)focused).owner != item)
				focused.updateSelected(false, true);
			component.updateSelected(true, true);
		}
		else if (component != focused) {
			// A hidden child neither takes the selection nor clears the old one.
			if (focused == null && component.isShown()) {
				component.updateSelected(true, true);
			} else if (focused != null && component.isShown()){
			   focused.updateSelected(false, true);
				component.updateSelected(true, true);
			}
		} else{
			if (focused != null && !focused.isFocused() && focused!=null) {
				focused.updateSelected(true, true);
			}
		}
		// Marks the child dirty unless UiManager.paused is set; an HtmlPage is marked even when
		// hidden.
		if((component.isShown() || component instanceof HtmlPage)&& !UiManager.paused){
			component.setLayoutDirty(true);
		}
	}

	/**
	 * Signals a touch pointer down occurred at the specified coordinates. The
	 * pointer coordinates are relative to the top-left corner of this
	 * component.
	 * 
	 * @param x
	 *            the x coordinate of the pointer press
	 * @param y
	 *            the y coordinate of the pointer press
	 */
	public void onTouchDown(int x, int y) {
		// Calls the base setLayoutDirty, which skips this class's override; that override only
		// cascades on false in any case. The coordinates are shifted by the scroll offsets into
		// content space before routing.
		super.setLayoutDirty(true);
		 pointerPressed(getOffsetX() + x, offsetY + y);
	}

	/**
	 * releaseChild runs on every child, not only on the one that was hit, so each child gets its
	 * disabled flag cleared and its dirty flag reset. Nothing happens unless a press is pending,
	 * and the flag is cleared afterwards.
	 */
	public void flushPointer(int x, int y) {
		if (hitPending) {
			BaseWidget component = firstChild;
			while (component != null) {
				releaseChild(component, x, y);
				component = component.focusNext;
			}
			hitPending = false;


		}
	}

	/**
	 * Signals that the pointer is being moved and the coordinates are
	 * relative to the top-left corner of this component.
	 * 
	 * @param x1
	 *            the x coordinate of the pointer movement
	 * @param y1
	 *            the y coordinate of the pointer movement
	 * @return boolean array of size 2, indicating whether the component's
	 *         state changed as a result of this event, and/or whether its
	 *         value changed, respectively.
	 *if evnet  this class doesn't handle ,then children deal with it!
	 */
	public boolean[] onTouchMove(int x1, int y1) {
		
			// Once the pointer moves past touchSlop from the down position, any pending background
			// task for this widget is removed when a drag listener, textD or textC is set.
			if (Math.abs(getScreenX() + x1 - downX) > touchSlop
					|| Math.abs(getScreenY() + y1 - downY) > touchSlop) {
				// Records when the pointer moved past touchSlop.
				lastTouchTime = System.currentTimeMillis();
				if (getDragListener() != null
						|| !StringUtil.isEmpty(textD)
						|| !StringUtil.isEmptyValue(textC))
					TaskEngine.getBackgroundInstance().removeTask(this);
			}
			// Routing happens whether or not the slop was exceeded.
			return routePointer(x1, y1);

	}

	/**
	 * Clears the disabled flag first, undoing routePointer's drag-off marking. A child is refused
	 * if it is disabled, or locked and not a text input type. For the focused, clickable child
	 * with no pending event, onLongPress runs before the listener's componentClick, and both run
	 * before the child's onTouchUp.
	 */
	public boolean releaseChild(BaseWidget component, int x, int y) {
		if(component != null)component.setDisabled(false);
		
		if (ComponentBuilder.isWithinBounds(x, y, component)) {
			if ((!component.isEnabled2()) || (!component.isEnabled()) ||(component.isLocked() && !(component instanceof TextInputField ||component instanceof InputField || component instanceof TextAreaView))){
				if (component != null) {
					component.setLayoutDirty(false);
				}
				return false;
			}
			 
			component.setLayoutDirty(false);
			if (component == focused && !component.isPendingEvent()
					&& component.clickable){
				 	component.onLongPress(x - component.getLeft(), y
									- component.getTop(), 12);
					if (component.getListener() != null)
									component.getListener().componentClick(component,
							x - component.getLeft(), y - component.getTop(), 11);
			}
			
				component.onTouchUp(x - component.getLeft(), y
							- component.getTop());
			
			return true;
		}
		if (component != null) {
			component.setLayoutDirty(false);
		}
		return false;
	}

	/**
	 * Order: base release, clear this container's pending flag, flush the children in content
	 * coordinates, refresh a FormScreen's button bar, then clear dirty flags through the whole
	 * subtree.
	 */
	public void onTouchUp(int x,int y){
		super.onTouchUp(x, y);
		setPendingEvent(false);
		flushPointer(getOffsetX() + x, offsetY + y);
		if(this instanceof FormScreen && ((FormScreen)this).buttonBar!=null)((FormScreen)this).buttonBar.refresh();
		setLayoutDirty(false);
	}
	/**
	 * Disables the focused child when the pointer leaves it and passes the
	 * movement on to the child under the pointer.
	 */
	protected boolean[] routePointer(int x, int y) {
		// Stays {false,false} unless a press is pending and a child lies under the point.
		boolean[] changeFlags = new boolean[] { false, false };
		if(focused!=null){
			// The focused child is marked disabled while the pointer is dragged off it and
			// re-enabled when the pointer comes back.
			if(!ComponentBuilder.isWithinBounds(x, y, focused)){
				focused.setDisabled(true);
			}else{
				focused.setDisabled(false);
			}
		}
		if (hitPending) {
			changeFlags = routePointerToChild(x, y);
		} 
		return changeFlags;
	}
	/**
	 * Only true cascades to the children. Re-enabling happens per child in releaseChild or
	 * routePointer.
	 */
	public void setDisabled(boolean disabled){
		super.setDisabled(disabled);
		if(disabled){
			BaseWidget comp = firstChild;
			while (comp != null) {
				comp.setDisabled(true);
				comp = comp.focusNext;
			}
		}
	}

	/**
	 * The first enabled child containing the point gets the move. Both arms of the conditional
	 * call onTouchMove on that same child, since they differ only when focused is not the
	 * component.
	 */
	protected boolean[] routePointerToChild(int x, int y) {
		BaseWidget component = firstChild;
		while (component != null) {
			if (ComponentBuilder.isWithinBounds(x, y, component) && component.isEnabled()&& component.isEnabled2()) {
				boolean[] changeFlags = (focused == component) ? focused
						.onTouchMove(x - component.getLeft(), y
								- component.getTop())
						: component.onTouchMove(x - component.getLeft(), y
								- component.getTop());
				return changeFlags;
			}
			component = component.focusNext;
		}
		return new boolean[] { false, false };
	}

	/**
	 * Drops the list ends; see clearChildList.
	 */
	public void clearChildren() {
		clearChildList(true);
	}
	/**
	 * @see com.calvolia.widget.BaseWidget#setTop(int)
	 */
	public void setTop(int top) {
		super.setTop(top);
		
	}
	/**
	 * @see com.calvolia.widget.BaseWidget#setLeft(int)
	 */
	public void setLeft(int left) {
		super.setLeft(left);
		
	}
	
	/**
	 * Only the ends are cleared. Children keep their links and parent, and focused is left as it
	 * was.
	 */
	public void clearChildList(boolean unbind) {
		firstChild = null;
		lastChild = null;
	}


	/**
	 * Searches from the tail through focusPrev and returns false if the widget is absent. Example:
	 * removing B from A,B,C gives A.focusNext = C and C.focusPrev = A, with both of B's links
	 * nulled.
	 */
	public boolean removeChild(BaseWidget stackItem) {
		boolean res = true;
		BaseWidget item = lastChild;
		while (true) {
			if (item == null) {
				res = false;
				break;
			}
			if (item.equals(stackItem))
				break;
			item = item.focusPrev;
		}

		if (!res) {
			return false;
		} else {
			// The parent is cleared before unlinking, in all three cases below.
			stackItem.parent2 = null;
			if (stackItem == firstChild) {
				BaseWidget oldHead = firstChild;
				firstChild = firstChild.focusNext;
				if (firstChild != null)
					firstChild.focusPrev = null;
				oldHead.focusNext = null;
				if (firstChild == null)
					lastChild = null;
			} else if (stackItem == lastChild) {
				lastChild = lastChild.focusPrev;
				if (lastChild != null)
					lastChild.focusNext = null;
				if (lastChild == null)
					firstChild = null;
			} else {
				// A middle node must have both neighbours; the guards return false if either link
				// is missing.
				if (stackItem.focusPrev == null)
					return false;
				if (stackItem.focusNext == null)
					return false;
				stackItem.focusPrev.focusNext = stackItem.focusNext;
				stackItem.focusNext.focusPrev = stackItem.focusPrev;
				stackItem.focusPrev = null;
				stackItem.focusNext = null;
			}
		}
		return true;
	}

	/**
	 * Follows pressed focused containers down to the widget that should get the key. A Paragraph
	 * with no focused child and no horizontal scroll bar hands the key to its parent.
	 */
	public BaseWidget getTargetChild(int keyCode) {
		// Descends only through pressed focused widgets. Example: if this container focuses a
		// pressed container C, and C's focused child is not pressed, C is returned. Each container
		// on the way has its key direction set.
		BaseWidget target;
		if (focused != null && focused.pressed) {
			if (focused instanceof Container2) {
				((Container2)focused).setKeyDirection(keyCode);
				target = ((Container2)focused).getTargetChild(keyCode);
			} else {
				target = focused;
			}
		} else {
			target = this;
		}
		if(target instanceof Container2)
			((Container2)target).setKeyDirection(keyCode);
		// A Paragraph with no focused child and no horizontal animator passes the key up to its
		// parent.
		if(target instanceof Paragraph && ((Paragraph)target).focused == null && ((Paragraph)target).topAnimator ==null)
		{
			target = target.parent2;
		}
		return target;
	}
	
	
	/**
	 * For a Paragraph with a horizontal scroll bar, this moves focus to the next fully visible child.
	 * Otherwise it scrolls right by Config.scrollStep, clamped to fixedHeight - height. Returns
	 * false once the clamp is hit, so the caller moves focus instead.
	 */
	public boolean isSelectableX(){
		if(this instanceof Paragraph){
			Paragraph  p = (Paragraph) this;
			if(p.topAnimator !=null){
				BaseWidget next = findNextFocusable(focused,1);
				if(getFocusState(next) == 1 ){
					changeFocus(focused, next, true);
					return true;
				}
				else{
					// Example: with scrollStep 20, fixedHeight 500, height 300 and offsetX 190,
					// offsetX becomes 210, which exceeds 200. It is clamped to 200, the animator
					// is moved twice, and the method returns false.
					offsetX += Config.scrollStep;
					
					p.topAnimator.setPosition(offsetX);
					if(offsetX > fixedHeight - height){
						offsetX = fixedHeight - height;
						p.topAnimator.setPosition(offsetX);
						return false;
					}
					return true;
				}
			}
		}
		
		return false;
	}
	/**
	 * Left-hand counterpart of isSelectableX: it moves focus to the previous fully visible child,
	 * or else scrolls left. Example: offsetX 10 with step 20 gives -10, which is clamped to 0 and
	 * returns false. A non-Paragraph or a Paragraph without an animator also returns false, so
	 * handleKey moves the focus.
	 */
	public boolean isCheckable(){
		if(this instanceof Paragraph && ((Paragraph)this).topAnimator !=null){
			
			BaseWidget target = findNextFocusable(focused,-1);
			if(getFocusState(target) == 1){
				changeFocus(focused, target, true);
				return true;
			}
			else{
				offsetX -= Config.scrollStep;
				((Paragraph)this).topAnimator.setPosition(offsetX);
				if(offsetX < 0){
					offsetX = 0;
					((Paragraph)this).topAnimator.setPosition(offsetX);
					return false;
				}
				return true;
			}
		}
		else return false;
	}
	/**
	 * Acts only when neither this container nor its focused child accepts the key. Codes -1 and -2
	 * move focus unless isDraggable or isSwipeable takes the key. Codes -3 and -4 try horizontal
	 * scrolling first. Code -5 activates the focused child.
	 */
	public void handleKey(int keyCode) {
		if((!acceptsKey(keyCode)) && (focused == null || !focused.acceptsKey(keyCode))){
			switch (keyCode) {
			case -1:
				if(!isDraggable())
					moveFocus(-1);
				break;
			case -2:
				if(!isSwipeable())moveFocus(1);
				break;
			case -3:
				if(!isCheckable())moveFocus(-1);
				break;
			case -4:
				if(!isSelectableX())moveFocus(1);
				break;
			case -5:
					forward = true;
					if(isMovable())break;
					if(focused instanceof Container2){
						if(focused.isShown())focused.setLayoutDirty(false);
							Container2 focusedChild = (Container2)focused;
							// In mode 2, an empty container gets the click itself; otherwise focus
							// moves into its children.
							if(focusedChild.focusMode == 2){
								if(focusedChild.isEmpty())
									focusedChild.dispatchClick(1, 1, -5);
								else{
									if(forward)
										focusedChild.focusNext();
									else focusedChild.focusPrevious();
								}
							}
							else if(focusedChild.focusMode == 1 && focusedChild.listener !=null){
								focusedChild.listener.componentClick(focusedChild, 0, 0, 100);
								
							}
						}
						else if(focused instanceof SelectBox||focused instanceof TextAreaView||focused instanceof InputField ||focused instanceof TextInputField){
							if(focused!=null && focused.isEnabled2()) {
								focused.setLayoutDirty(false);
								focused.onLongPress(1, 1, 4);
								focused.dispatchClick(1, 1, 4 );}
							
						}else if(focused!=null && focused.isEnabled2() && !focused.isLocked()){
							focused.setLayoutDirty(false);
							focused.onLongPress(1, 1, 4);
							focused.dispatchClick(1, 1, 4 );
							
						}
						
							break;
			}
		}
	}
	//deal with keyEvent step
	protected void setKeyDirection(int keyCode) {
		// Mapping: -1 is backward with reverseNav, -2 is forward with reverseNav, -4 and -5 are
		// forward without it, and -3 is backward without it. Any other code leaves both flags as
		// they were.
		switch (keyCode) {
		case -1:
			forward = false;
			reverseNav = true;
			break;

		case -2:
			forward = true;
			reverseNav = true;
			break;

		case -4:
		case -5:
			forward = true;
			reverseNav = false;
			break;

		case -3:
			forward = false;
			reverseNav = false;
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * getTargetChild also sets the key direction down the focus chain. For -5, the focused child
	 * is marked dirty first; input widgets are marked even when locked. An EmptyView forwards
	 * every code except the two touch constants to the target's onLeftChanged and turns off
	 * InputEventManager.allowEvents.
	 */
	public void handleKeyAction(int keyCode) {
		setKeyDirection(keyCode);
		BaseWidget target = getTargetChild(keyCode);
		
		if(focused instanceof SelectBox||focused instanceof TextAreaView ||focused instanceof InputField ||focused instanceof TextInputField ){
			if(keyCode == -5 && focused!=null && focused.isEnabled2() && focused.isShown())
			focused.setLayoutDirty(true);
		}else{
		if(keyCode == -5 && focused!=null && focused.isEnabled2() && !focused.isLocked() && focused.isShown())focused.setLayoutDirty(true);
		}
		if(this instanceof EmptyView){
			if(keyCode !=BaseWidget.MIN_TOUCH_X && keyCode != BaseWidget.MIN_TOUCH_Y){
				target.onLeftChanged(keyCode);
				InputEventManager.allowEvents = false;
			}
		}
	}
	/**
	 * notifies the target child which to handle keyEvent
	 * 
	 * @param keyCode
	 *            the key code
	 */
	public void dispatchKeyToChild(int keyCode) {
		// Clearing dirty cascades through the target's subtree. When the target is a Container2,
		// onTopChanged leads to handleKey on that deepest pressed container.
		BaseWidget target = getTargetChild(keyCode);
		target.setLayoutDirty(false);
		target.onTopChanged(keyCode);
	}
	/**
	 * Moves the focus in the given direction; at an edge of the container
	 * edgeAction decides what happens.
	 */
	public boolean moveFocus(int keyCode) {
		// The search overwrites focusResult with 1 or 2 when it runs off an end. Example: focused
		// is lastChild and keyCode is 1, so the search returns null with focusResult 1. If offsetY
		// + getWidth() is still below fixedWidth and clipChildren is off, changeFocus(last, null)
		// notifies the parent. Otherwise edgeAction applies: 2 sends -4 to the parent, and 3 wraps
		// to the first child.
		focusResult = 0;
		if (keyCode < 0) forward = false;
		else forward = true;
		try {
			
			if (focused == lastChild) {
				focusResult = 1;
			} else if (focused == firstChild) {
				focusResult = 2;
			}
		
			BaseWidget lastFocus = focused;
			BaseWidget temp = null;
			
			if (reverseNav) {
				temp = findNextFocusableWrapped( focused, keyCode);
			} else {
				temp = findNextFocusable( focused , keyCode);
			}
			if ((focused != null && focusResult != 2) || offsetY != 0 || keyCode >= 0) {
				if ((focused != null && focusResult != 1)
						|| (offsetY + getWidth() < fixedWidth && !clipChildren) || keyCode <= 0) {
					// Reached while moving inside the list, while content remains to scroll, or
					// for keyCode 0 or below.
					changeFocus(lastFocus, temp, keyCode > 0);
				}
				else {
					// bottom edge reached
					switch (edgeAction) {
					case 2:
						if(parent2!=null)
							parent2.handleKey(-4);
						break;
					case 3:
						focusNext();
						break;
					default:
						break;
					}
				}
			}
			else {
				// top edge reached
				switch (edgeAction) {
				case 2:
					if(parent2!=null)
						parent2.handleKey(-3);
					break;
				case 3:
					focusPrevious();
					break;
				default:
					break;
				}
			}
		
		} catch (Exception e) {
			// Any exception is printed and swallowed, and the edge flag is still returned.
			e.printStackTrace();
		}
		// True when the last search, or the starting position, left focus at an edge.
		return (focusResult == 1 || focusResult == 2);
	}

	public void changeFocus(BaseWidget preFocused, BaseWidget nextFocused,
			boolean moveForward) {
		// Example: with backPending set and the focused child fully off screen, only the view
		// scrolls and the flag clears.
		if(focused!=null && getFocusState(focused) == 0 &&backPending){
			updateScroll();
			backPending = false;
		}
		else{
			int flag;
			if (nextFocused != null && nextFocused.isShown()) {
				flag = getFocusState(nextFocused);
				switchFocus(nextFocused, flag);
			} else {
				flag = 0;
			}
			// State 0 (next missing, hidden or off screen) notifies the parent, state 1 calls
			// onFocusTaken, and state 2 (partly visible) goes to focusChild.
			switch (flag) {
			case 0:
				onFocusChanged(moveForward,nextFocused);
				break;
			case 1:
				onFocusTaken(nextFocused, moveForward);
				break;
			case 2:
				focusChild(nextFocused, moveForward);
				break;
			}
		}
	}

	/**
	 * Computes a scroll offset that brings focused into view. partialVisible, as last set by
	 * getFocusState, chooses top or bottom alignment. Example, not partial: top 900, viewport
	 * length 800, extent 100 and layout offset 0 give 900 - 700 = 200. Partial: layout offset 200,
	 * viewport start 0 and top -50 give 200 - 50 = 150. With no focused child the offset is 0.
	 */
	public void updateScroll() {
		int scrollOffset = 0 ;
		if(focused!=null){
			int top = focused.getScreenY();
			int screenTop = getViewportStart();
			int screenBottom = getViewportLength();
			int extent = focused.getWidth();
			if (focused.parent2.clipChildren) {
				if (focused.getTop() + focused.getWidth() > focused.parent2.getWidth())
					extent = focused.parent2.getWidth() - focused.getTop();
				else
					extent = focused.getWidth();
			}
			else
				extent = focused.getWidth();
			// For a StringItem, the extent is multiplied by its line count and the top comes from
			// getAbsoluteX2.
			if(focused instanceof StringItem){
				extent = ((StringItem)focused).getLineCount()*extent;
				top = ((StringItem)focused).getAbsoluteX2();
			}
			scrollOffset = partialVisible?(getLayoutOffset() - (screenTop - top))
					:top - (screenBottom - extent)+getLayoutOffset();
		}
		// This class only forwards the offset up the parent chain.
		setScrollOffset(scrollOffset);
		if(parent2!=null){
			// The vertical scroller is corrected only when parent2 is a PagedScrollContainer.
			if(parent2 instanceof PagedScrollContainer){
				Scroller2 s = ((PagedScrollContainer)parent2).getVerticalScroller();
				if(s!=null) s.computeOffset(getLayoutOffset(), ((PagedScrollContainer)parent2).getScrollContentHeight());
			}
		}
	}

	public void setOffsetY(int offsetY) {
		if(parent2!=null)
			parent2.setOffsetY(offsetY);
	}
	public void setScrollOffset(int offsetY) {
		if(parent2!=null)
			parent2.setScrollOffset(offsetY);
	}
	/**
	 * Selection is swapped when next is visible (nonzero state) or this is a ListContainer, and
	 * next differs from a non-null focused. A ListItem2 is selected even when nothing was focused.
	 * This method never assigns focused.
	 */
	public void switchFocus(BaseWidget next, int focusState) {
		if((focusState !=0|| (this instanceof ListContainer)) 
				&& ((focused != null && next != focused && next != null) || (next != null && next instanceof ListItem2))){
			if (focused != null)
				focused.updateSelected(false, false);
			next.updateSelected(true, false);
		}
	}

	public void onFocusChanged(boolean forward,BaseWidget nextFocused) {
		// Forwards up the parent chain through notifyParent.
		notifyParent(forward);

	}

	public void onFocusTaken(BaseWidget nextFocused, boolean forward) {

	}

	/**
	 * Handles a partly visible child. A container either passes focus on to its own focused child
	 * or, having none, becomes focused here and notifies the parent. A non-container that is not
	 * taller than the screen triggers updateScroll only when compact. A taller one notifies the
	 * parent unless partialVisible is set.
	 */
	public void focusChild(BaseWidget nextFocused, boolean forward) {
		if(nextFocused instanceof Container2 || !ComponentBuilder.exceedsScreenHeight(nextFocused)){
			if(nextFocused instanceof Container2){
				if(((Container2) nextFocused).focused!=null)
					((Container2)nextFocused).changeFocus(null,((Container2) nextFocused).focused,forward);
				else{
					focused = nextFocused;
					notifyParent(forward);
					}
				
			}
		else{
			if(ComponentBuilder.isCompact(nextFocused)){
				updateScroll();
			}
		}
		}else{
			if(!partialVisible)
				notifyParent(forward);
		}
	}

	public void notifyParent(boolean forward) {
		if (parent2 != null) parent2.notifyParent(forward);
	}

	/**
	 * Deselects the current child, then takes the first child, or the next focusable child after
	 * it if that one is fully visible. If neither qualifies, focused keeps its old child, which is
	 * then reselected.
	 */
	public void focusNext() {
		if (focused != null)
			focused.updateSelected(false, false);
		if (firstChild != null) {
			if (parent2 != null)parent2.forward = true;
			if (firstChild.isEnabled() && firstChild.isShown())focused = firstChild;
			 else{
				BaseWidget next = findNextFocusable(   firstChild,1);
				if(getFocusState(next) == 1)focused = next;
			}
			if (focused != null)focused.updateSelected(true, false);

		}
	}

	protected void focusPrevious() {
		if (focused != null)focused.updateSelected(false, false);
		if (parent2 != null)parent2.forward = false;
		// lastChild is dereferenced without a check, so the list must be non-empty.
		if (lastChild.isEnabled() && lastChild.isShown())focused = lastChild;
		else{
			BaseWidget pre = findNextFocusable(  null,  -1);
			if(getFocusState(pre) == 1)focused = pre;
		}
		if (focused != null)focused.updateSelected(true, false);
		
	
	}
	/**
	 * The direction comes from the topmost ancestor's forward field.
	 */
	public boolean isForwardDirection(){
		return parent2!=null?parent2.isForwardDirection():forward;
	}

	/**
	 * With no focused child, the selection state is passed to the first or last focusable child
	 * according to direction, and then applied to the container itself. A Paragraph that lays
	 * itself out skips that step.
	 */
	public void updateSelected(boolean selected, boolean useFocusBg) {
		if (focused == null){
			if(!(this instanceof Paragraph && ((Paragraph)this).isLayoutSelf())){
				BaseWidget focused2 ;
				if(isForwardDirection())focused2 = findNextFocusable(null, 1);
				else 
					focused2 = findNextFocusable(null, -1);
				if(focused2!=null)
					focused2.updateSelected(selected, useFocusBg);
			}
		}
		super.updateSelected(selected, useFocusBg);
	}

	public void onFocusGained(boolean skipChildFocus) {
		super.onFocusGained(skipChildFocus);
		// Only navMode 2 selects a child. A forward parent picks the first focusable child,
		// otherwise the last, and the pick must be fully or partly visible.
		if (navMode != 1 && navMode == 2 && !isEmpty() && !skipChildFocus) {
			BaseWidget next;
			if (parent2 != null ? parent2.forward : true)
				next = findNextFocusableWrapped(null, 1);
			else
				next = findNextFocusable(null, -1);
			int state = getFocusState(next);
			if (state == 1 || state == 2) {
				focused = next;
				if (focused != null && focused.isShown())
					focused.updateSelected(true, false);
			}
		}
	}

	public void onFocusLost(boolean skipChildFocus) {
		super.onFocusLost(skipChildFocus);
		if (navMode != 1 && navMode == 2 && !isEmpty() && focused != null && focused.isShown())
			focused.updateSelected(false, false);
	}

	

	public int getViewportStart() {
		// With isEnabled3 true, the values come from UiManager; otherwise they come from Config.
		return isEnabled3() ? UiManager.getAvailableWidth()
				: Config.viewportStart;
	}

	public int getViewportEnd() {
		return isEnabled3() ? UiManager.getAvailableHeight()
				: Config.viewportEnd;
	}

	public int getViewportLength() {
		return isEnabled3() ? UiManager.getViewportLength()
				: Config.viewportLength;
	}

	/**
	 * return the visibility state of the given child
	 * 
	 * @param stackItem
	 * @return 0x00:not visible,0x01:fully visible,0x02:partly visible
	 */
	public  int getFocusState(BaseWidget stackItem) {
			// Example: viewport start 100 and length 500 with a child at top 50 and height 100
			// give 150 > 100 and 50 < 600. The child starts above 100 and ends before 600, so
			// partialVisible is set and the result is 2. A container whose isEnabled3 is false
			// counts as fully visible without measurement.
			if(stackItem == null){
				focusState = 0;
				return 0;
			}
			else if(stackItem instanceof Container2 && !stackItem.isEnabled3()){
				focusState = 1;
				return 1;
			}else{
			partialVisible = false;
			if (stackItem != null) {
				int tmp = 0;
				int top = stackItem.getScreenY();
				if (stackItem.parent2 != null && stackItem.parent2.clipChildren) {
					if (stackItem.getTop() + stackItem.getWidth() > stackItem.parent2.getWidth())
						tmp = stackItem.parent2.getWidth() - stackItem.getTop();
					else
						tmp = stackItem.getWidth();
				}else{
					tmp = stackItem.getWidth();
				}
				if(stackItem instanceof StringItem){
					tmp = ((StringItem)stackItem).getLineCount()*tmp;
					top = ((StringItem)stackItem).getAbsoluteX2();
				}		
				
				int startY = getViewportStart();
				int endY = getViewportLength();
				if (top + tmp > startY && top < startY+ endY) { // 未完全出屏
					if (top >= startY&& top + tmp <= startY + endY ) { // 完全重合
						// A Paragraph with a horizontal animator also needs the child to fit
						// horizontally, within 5 pixels of slack. Otherwise 0 is returned without
						// updating focusState.
						if(this instanceof Paragraph && ((Paragraph)this).topAnimator !=null ){
							if(stackItem.getScreenX() >=getScreenX() && stackItem.getScreenX() + stackItem.height <= getScreenX() + height+5){
								focusState = 1;
								return 1;
							}
							return 0;
						}else{
							focusState = 1;
							return 1;
						}
					}else { 
						if(top + tmp < startY + endY)partialVisible = true;
						focusState = 2;
							return 2; 
					}
				}else {  
					
						// For a hidden child, partialVisible is true when it lies above the
						// viewport and false when below, which sets the alignment updateScroll
						// uses.
						if(top >= startY + endY ){
							partialVisible = false;
						}else if(top + tmp <=startY){
							partialVisible = true;
						}
						focusState = 0;
					return 0; 
				}
			}
			focusState = 0;
			return 0;
		}
}


	/**
	 * find next focusable child component
	 * 		 
	 * @param lastFocus the child to start from, or null to start at an end
	 * @param moveType negative to move backwards, otherwise forwards
	 * @return the next shown and enabled child, or null
	 */
	public BaseWidget findNextFocusable(  BaseWidget lastFocus,int moveType)  {
		// Walks in the given direction, skipping hidden children, and recurses past shown but
		// disabled ones. A null start begins at the matching end. Example: with A shown but
		// disabled and B shown and enabled, findNextFocusable(null,1) recurses from A and returns
		// B. Running off an end sets focusResult to 1 (forward) or 2 (backward) and returns null.
		if (firstChild == null) return null;
		BaseWidget target ;
		if (lastFocus != null) {
			target = adjustFocusTarget(lastFocus, moveType);
			do {
				if(moveType<0){
					target = target.focusPrev;
				}
				else target = target.focusNext;
			} while (target != null && !target.isShown());
			if (target == null){
				if (moveType > 0) {
					focusResult = 1 ;
				} else {
					focusResult = 2 ;
				}
				return null;
			}
			if(target.isShown() && target.isEnabled()){
				focusResult = 0 ;
				return target;
			} else {
				focusResult = 0 ;
				return findNextFocusable( target,moveType);
			}
		} else {
			if (moveType <0) {
				if(lastChild.isEnabled() && lastChild.isShown()) target = lastChild;
				 else target = findNextFocusable( lastChild,  moveType);
			} else {
				 if(firstChild.isEnabled() && firstChild.isShown())target = firstChild;
				 else target = findNextFocusable(firstChild,  moveType);
			}
			return target;
		}
	}
	/**
	 * Hook that lets a subclass change the starting child; here the start is returned unchanged.
	 */
	protected BaseWidget adjustFocusTarget(BaseWidget next, int moveType) {
		// Container disables the logic by default, but derived can enable.
		return next;
	}


	/**
	 * Same search as findNextFocusable here; moveFocus and onFocusGained call it when they want
	 * the wrapping variant.
	 */
	public BaseWidget findNextFocusableWrapped(BaseWidget lastFocus, int moveType) {
		  return findNextFocusable(lastFocus,moveType);
	}

	/**
	 * Descends while focused is a container with navMode other than 1 that has its own focused
	 * child. It returns the widget where the descent stops, which may be null.
	 */
	public BaseWidget getDeepestFocused() {
		BaseWidget focusedChild = null;
		if (focused instanceof Container2
				&& ((Container2) focused).navMode != 1
				&& ((Container2) focused).focused != null) {
			focusedChild = ((Container2) focused)
					.getDeepestFocused();
		} else {
			if (focused instanceof Container2) {
				focusedChild = focused;
			} else {
				focusedChild = focused;
			}
		}
		return focusedChild;
	}

	/**
	 * Each next link is saved before the current child is unlinked and disposed, so the walk
	 * reaches every child. The container then drops its own references.
	 */
	public void dispose() {
		super.dispose();
		if (firstChild != null) {
			BaseWidget focusedChild = firstChild;
			BaseWidget temp=null;
			while (focusedChild != null) {
				 temp = focusedChild.focusNext;
				focusedChild.focusPrev = null;
				focusedChild.focusNext = null;
				focusedChild.dispose();
				focusedChild.parent2 = null;
				focusedChild = temp;
			}
		}
		firstChild = null;
		lastChild = null;
		focused = null;
		listener = null;
		parent2 = null;
		renderContext = null;
		background = null;
		
		
	}

	/**
	 * Next is saved before each call, so a child that unlinks itself still lets the walk go on.
	 * The walk stops after lastChild.
	 */
	public void onSignal(byte signal) {
		super.onSignal(signal);
		if (firstChild != null) {
			BaseWidget focusedChild = firstChild;
			BaseWidget temp=null;
			while (focusedChild != null) {
				 temp = focusedChild.focusNext;
				 focusedChild.onSignal(signal);
				if (focusedChild!=null && focusedChild.equals(lastChild))break;
				focusedChild = temp;
			}
		}
	}

	/**
	 * @see com.calvolia.widget.BaseWidget#onStart()
	 */
	public void onStart() {
		super.onStart();
		// On the page with module id "mod:moreScreen", each ListPanel whose focused child is a
		// ListCell refreshes that cell's badge before the children are started.
		if (this instanceof Page && ("mod:moreScreen").equals(((Page) this).moduleId)) {
			Page page = (Page) this;
			BaseWidget component1 = page.content.firstChild;
			while (component1 != null) {
				if (component1 instanceof ListPanel && ((ListPanel) component1).focused instanceof ListCell)
							((ListCell) ((ListPanel) component1).focused).refreshBadge();
				component1 = component1.focusNext;
			}
		}

		if (firstChild != null) {
			BaseWidget focusedChild = firstChild;
			BaseWidget temp=null;
			while (focusedChild != null) {
				 temp = focusedChild.focusNext;
				 focusedChild.onStart();
				if (focusedChild!=null && focusedChild.equals(lastChild))break;
				focusedChild = temp;
			}
		}
	}

	/**
	 * The flag is threaded through the children in list order, each child receiving the previous
	 * child's result; the page is passed on as null.
	 */
	public boolean handleEnter(boolean isCallback,Page page) {
		BaseWidget comp = firstChild;
		while (comp != null) {
			isCallback = comp.handleEnter(isCallback,null);
			comp = comp.focusNext;
		}
		return isCallback;
	}


	/**
	 * Scans from the tail and compares with equals.
	 */
	public boolean containsChild(BaseWidget component) {
		BaseWidget focusedChild = lastChild;
		boolean res = false;
		while (focusedChild != null) {
			if (focusedChild.equals(component)) {
				res = true;
				break;
			}
			focusedChild = focusedChild.focusPrev;
		}
		return res;
	}

	/**
	 * Only false cascades to the whole subtree; true marks this container alone.
	 */
	public void setLayoutDirty(boolean layoutDirty) {
		super.setLayoutDirty(layoutDirty);
		if (!layoutDirty) {
			BaseWidget comp = firstChild;
			while (comp != null)  {
				comp.setLayoutDirty(false);
				comp = comp.focusNext;
			}
		}
	}
	
	public void onScroll(int offset){
		
	}
	/**
	 * Key entry used by dispatchKeyToChild.
	 */
	public void onTopChanged(int delta){
		handleKey(delta);
	}
	
	/**
	 * set status
	 * 
	 * @param status_
	 * @return 0 if the status changed, -1 if it is unchanged or reset to -1
	 */
	public byte setStatus(int status_)
	{
		
		// Example: with status 3, setStatus(3) returns -1 and changes nothing, setStatus(-1)
		// stores -1 and returns -1, and setStatus(5) stores 5 and returns 0.
		if (status_ == this.status)
			return -1;
		if (status_ == -1)
		{
			this.status = status_;
			return -1;
		}
		else
		{
			this.status = status_;
			return 0;
		}
	}

	/**
	 * Get Status in Hex
	 * 
	 * @return String;
	 */
	public String getStatusHex()
	{
		// Example: 255 gives "ff", and -1 gives "ffffffff", since negative values print as their
		// 32-bit two's complement.
		return Integer.toHexString(status);
	}
	
	
	public byte setText2(String t)
	{
		// Null or unchanged text returns -1 without touching the background; new text is stored
		// and the background image rebuilt.
		if (null != t && !t.equals(text3)) {
			text3 = t;
			background = CachedImageFactory.reuseImage(background, t);
			if (styleType == 3)
				ComponentBuilder.applyParams(height, width, background);
			return 0;
		}
		return -1;

	}

	
	/**
	 * Finds the widget under a point given in this container's coordinates. An empty container, or
	 * a Paragraph that lays itself out, returns itself if shown. A shown leaf returns at once,
	 * while a match in a nested container is kept only until a later matching child overwrites it;
	 * the result may be null.
	 */
	private BaseWidget hitTestChild(int x, int y) {
		BaseWidget hit = null; // 初始化命中组件为空
		// 如果容器没有子组件，则将其本身作为命中组件。
		if (firstChild == null) {
			if (isShown()) hit = this;
		} else if (this instanceof Paragraph && isShown() && ((Paragraph) this).isLayoutSelf()) {
			// 如果该容器是段落并且段落展开则将其本身作为命中组件
			hit = this;
		} else {

			// otherwise search the children under the point
			BaseWidget child = firstChild;
			while (child != null) {
				if (ComponentBuilder.isWithinBounds(x, y, child)) {
					if (child instanceof Container2)
						hit = ((Container2) child)
								.hitTestChild(x
										- child.getLeft(), y
										- child.getTop());
					else {
						if (child.isShown())
							return child;
					}
				}
				child = child.focusNext;
			}
		}
		return hit;
	}
	/**
	 * Null is ignored, duplicates found by equals are skipped, and the vector is recreated if it
	 * was null.
	 */
	public void addListener(StyledElement listener){
		if(listener!=null){
			if(listeners==null)listeners = new Vector<StyledElement>();
			if(!listeners.contains(listener))listeners.add(listener);
		}
	}
	/**
	 * Recursive. Checkable children apply their pending state. A PagedScrollContainer's listeners
	 * are added to a list that is local to this call and passed to UiManager.resetInputs, and such
	 * a container is not descended into. Other containers are searched recursively.
	 */
	public void collectListeners(Container2 container) {
		ArrayList<StyledElement> list = new ArrayList<StyledElement> ();
		BaseWidget comp = container.firstChild;
		while (comp != null)  {
				if(comp instanceof Checkable)
					((Checkable)comp).applyPending();
				else if(comp instanceof Container2){
					if(comp instanceof PagedScrollContainer){
						if(((PagedScrollContainer)comp).listeners.size()>0){
							list.addAll(((PagedScrollContainer)comp).listeners);
							UiManager.resetInputs(list);
						}
					}else{
					collectListeners((Container2)comp);}
				}
			comp = comp.focusNext;
		}
	}
	/**
	 * @see com.calvolia.widget.BaseWidget#getDefaultSelection()
	 */
	public int getDefaultSelection() {
		// No default selection is offered: the result is 0.
		return 0;
	}
	
	public String getTypeName(){
		return LanguageManager.leftTopKey;
	}
}
