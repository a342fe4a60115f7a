/*
 * Groups list items in a chain that starts at firstChild, runs through focusNext and focusPrev,
 * and ends at lastChild, and switches them between two item types through checkMode. In check mode
 * ListItem2 children get type2 2. Otherwise they keep type 1 or 4, or are reset to 1. appendChild
 * makes the group each item's listener and copies the first item's type2 and height onto later
 * items. getValue builds the group's value from the expanded type-2 items. componentClick maps
 * MenuItem2 states to delete, expand and collapse actions on the focused item or on all items.
 * setItemAt and truncate edit the chain directly, then ask the current Page to relayout and
 * request a redraw.
 */
package com.calvolia.widget;

import com.calvolia.callback.ValueLookup;
import com.calvolia.device.LanguageManager;

import java.util.Vector;

public class CheckGroup extends ListContainer implements ValueLookup,ComponentListener2,Checkable{

    /**
     * When true, appended ListItem2 children are forced to type2 2, and getKey answers "normal".
     */
    public boolean checkMode = false;
    public int maxLeftWidth = 0;
    protected boolean readOnly = false;

    public int selectedId = -1;
    boolean changed = false;
    public int groupIndex = 0;

    /**
     * type2 of the first ListItem2 appended to an empty group, copied onto every later item.
     */
    private int savedType = 1;

    /**
     * height of that first item, copied onto later items the same way.
     */
    private int savedValue = 0;

    BaseWidget2 anchor = null;

    public boolean autoFocus = true;

    /**
     * The i argument goes to the superclass with a second argument of 0, and checkMode is set
     * before initState, which only acts in check mode.
     */
    public CheckGroup(int i, boolean paramBoolean){
        super(i,0);
        setClearOnDisable(true);
        checkMode = paramBoolean;
        needsLayout = true;
        initState();
    }

    protected void initState(){
        if(checkMode){
            updateCheckState();
        }
    }

    @Override
    public String getKey(){
        return checkMode?"normal":"checkbox";
    }

    @Override
    public byte readByte(String paramString){
        int type;
        if(paramString.equals("checkbox")){
            if(checkMode) return -1;
            checkMode = true;
            type = 2;
        }else{
            if(!checkMode) return -1;
            checkMode = false;
            type = 1;
        }

        BaseWidget2[] itemArray = getAllItems();
        // Item types are updated only when the first child is a ListItem2. getAllItems casts
        // every child to BaseWidget2 and fails on any other child.
        if(itemArray.length > 0 && itemArray[0] instanceof ListItem2){
            for(int i=0;i<itemArray.length;i++){
                ((ListItem2)itemArray[i]).setType(type);
                ((ListItem2) itemArray[i]).layout();
            }
        }
        return 1;
    }

    public CheckGroup(int i){
        this(i,false);
    }

    /**
     * Casts every child to BaseWidget2 and returns the savedIndex of the first focused one, or 0
     * when none is focused.
     */
    public int getSelectedIndex(){
        for (BaseWidget localComponent = this.firstChild; localComponent != null;localComponent = localComponent.focusNext) {
            if (((BaseWidget2)localComponent).isFocused()) {
                return ((BaseWidget2)localComponent).savedIndex;
            }
        }
        return 0;
    }

    /** The child with the given id, or null. */
    public BaseWidget getItem(String id) {
        for (BaseWidget child = this.firstChild; child != null; child = child.focusNext) {
            if (id != null && id.equals(child.id)) {
                return child;
            }
        }
        return null;
    }

    /** The first child that is focused, or null. */
    public BaseWidget2 getSelected() {
        for (BaseWidget child = this.firstChild; child != null; child = child.focusNext) {
            if (((BaseWidget2) child).isFocused()) {
                return (BaseWidget2) child;
            }
        }
        return null;
    }

    /**
     * Indexes below 1 are ignored, and every child whose savedIndex matches is selected, so
     * duplicates are all selected. The result is always -1.
     */
    public int selectItem(int paramInt){
        if(paramInt>=1){
            for (BaseWidget localComponent = this.firstChild; localComponent != null;localComponent = localComponent.focusNext) {
                if (((BaseWidget2)localComponent).savedIndex == paramInt) {
                    ((BaseWidget2)localComponent).updateSelected(true, false);
                }
            }
        }
        return -1;
    }

    /**
     * BaseWidget2 is tested before ListCell, so a child of both types is only expanded or
     * collapsed. Children of neither type are skipped.
     */
    public void setAllEnabled(boolean enable){
        for (BaseWidget localComponent = this.firstChild; localComponent != null;localComponent = localComponent.focusNext) {
            if((localComponent instanceof BaseWidget2)){
                ((BaseWidget2)localComponent).setExpanded(enable)   ;
            }else if((localComponent instanceof ListCell)){
                ((ListCell)localComponent).setSelected(enable)	;
            }
        }
    }

    /**
     * Returns null rather than an empty array when no child is both expanded and of type2 2.
     * getValue depends on that null.
     */
    public BaseWidget2[] getExpandedItems()
    {
        Vector localVector = new Vector();
        for (BaseWidget localComponent = this.firstChild; localComponent != null;localComponent = localComponent.focusNext) {
            BaseWidget2 localComponent2 = (BaseWidget2)localComponent;
            if ((localComponent2.isExpanded()) && (localComponent2.type2 == 2)) {
                localVector.addElement(localComponent2);
            }

        }

        BaseWidget2[] arrayOfComponent = null;
        if (!localVector.isEmpty()) {
            arrayOfComponent = new BaseWidget2[localVector.size()];
            localVector.copyInto(arrayOfComponent);
        }
        return arrayOfComponent;
    }

    /**
     * Always returns an array, empty when the group has no children.
     */
    public BaseWidget2[] getAllItems() {
        Vector localVector = new Vector();
        for (BaseWidget localComponent = this.firstChild; localComponent != null;localComponent = localComponent.focusNext) {
            localVector.addElement((BaseWidget2)localComponent);
        }

        BaseWidget2[] arrayOfComponent = new BaseWidget2[localVector
                .size()];
        localVector.copyInto(arrayOfComponent);
        return arrayOfComponent;
    }

    @Override
    public void componentClick(BaseWidget component, int press, int x,
                               int y){
        if ((component instanceof MenuItem2)) {
            MenuItem2 cell = (MenuItem2)component;

            if (cell.getState() == 9) {
                // Without a focused item the click ends here, so it does not reach
                // super.componentClick either.
                if (focused == null)
                    return;
                UiManager.getInstance().messageBox.setFirstButtonListener();
                UiManager.getInstance().messageBox.addClickListener(new ClickListener(){
                    @Override
                    public void componentClick(BaseWidget paramComponent, int paramInt1, int paramInt2, int paramInt3) {
                        UiManager.getInstance().messageBox.hide();
                        removeExpandedItems();
                        onScroll(0);
                    }
                });
                UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title,
                        LanguageManager.sureDeleteFileText, null, 2, (byte) 6, false, false,
                        null);
            }else if (cell.getState() == 6) {
            }else if (cell.getState() == 9) {
                PopupManager.hideCurrentPopup();
                if (focused == null) {
                    return;
                }
                setAllEnabled(true);
            }else if (cell.getState() == 8) {
                PopupManager.hideCurrentPopup();
                if (focused == null) {
                    return;
                }
                ((BaseWidget2)focused).setExpanded(false);
                updateCheckState();
            }else if (cell.getState() == 7) {
                PopupManager.hideCurrentPopup();
                if (focused == null) {
                    return;
                }
                ((BaseWidget2)focused).setExpanded(true);
                updateCheckState();
            }else if (cell.getState() == 10) {
                PopupManager.hideCurrentPopup();
                if (focused == null) {
                    return;
                }
                setAllEnabled(false);
            }

        }

        super.componentClick(component,press,x,y);
    }

    protected void updateCheckState()
    {
        if (this.focused == null) {
            return;
        }
        if (this.focused != null) {
            BaseWidget2 localComponent = (BaseWidget2)this.focused;
        }
        for (BaseWidget localComponent = this.firstChild; localComponent != null;localComponent = localComponent.focusNext) {
            if (!((BaseWidget2)localComponent).isExpanded());
        }
        return;
    }

    public void onMove(int paramInt1, int paramInt2){
    }

    public boolean[] onTouchMove(int paramInt1, int paramInt2){
        return super.onTouchMove(paramInt1, paramInt2);
    }

    @Override
    public void updateHeight(int paramInt){
        setOuterHeight(paramInt);
        for (BaseWidget localComponent = this.firstChild; localComponent != null;
             localComponent = localComponent.focusNext)
            localComponent.updateHeight(getInnerWidth());
    }

    @Override
    public void onHoverChanged(boolean paramBoolean){
        if ((UiManager.getCurrentContainer() != null)
                && (UiManager.getCurrentContainer().layoutData != null))
            UiManager.getCurrentContainer().layoutData.styleRules = null;
    }

    @Override
    public void onPressChanged(boolean paramBoolean)
    {
        if ((FrameManager.getCurrentFrame() != null)
                && (FrameManager.getCurrentFrame().layoutData != null)){
            if(checkMode){
                FrameManager.getCurrentFrame().layoutData.styleRules = styleRules;
            }else{
                FrameManager.getCurrentFrame().layoutData.styleRules = null;
            }
        }
        if ((this.focused == null) || (getFocusState(this.focused) == 1)){
            return;
        }
        notifyParent(!partialVisible);
    }

    @Override
    public String getTypeName(){
        return "txt";
    }

    @Override
    public Object getValue(){
        BaseWidget2[] array = getExpandedItems();
        StringBuffer sb = new StringBuffer();
        if((array!=null)&&(array[0].type2==2)){
            for(int i=0,imax=array.length;i<imax;i++){
                if((array[i].name2!=null)&&!"".equals(array[i].name2)){
                    sb.append(array[i].name2).append(";");
                }
            }
            if(sb.length()>0){
                sb.deleteCharAt(sb.length()-1);
            }
            return sb.toString();
        }
        return null;
    }

    @Override
    public void applyPending(){
        collectListeners(this);
    }

    @Override
    public void setPendingValue(Object value){
    }

    @Override
    public int appendChild(BaseWidget child){
        if ((child instanceof ListItem2)) {
            ListItem2 item = (ListItem2)child;
            item.setListener(this);

            if (getItemCount() == 0) {
                savedType = item.type2;
                savedValue = item.height;
            } else {
                item.type2 = savedType;
                item.height = savedValue;
            }
            if (checkMode){
                if (item.type2 != 2) {
                    item.type2 = 2;
                    item.layout();
                }
            } else if ((item.type2 == 1) || (item.type2 == 4)) {
                //keep
            }else{
                item.type2 = 1;
                item.layout();
            }

            // Runs for each ListItem2 before childCount grows and the item receives its index.
            updateSelected(true, false);
            childCount++;
            assignIndex(item, false);
            addListener(item);

            return super.appendChild(item);
        } else {
            addListener(child);
            return super.appendChild(child);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Finds the child at position paramInt by walking focusNext and splices component into its
     * place, giving it the old child's left and top and a height of the group height minus 2. If
     * the walk runs out, component is appended at the tail instead. For example, with 3 children,
     * setItemAt(5, c) makes c the fourth. Objects that are not BaseWidget2 are ignored, and
     * replacing a child with an equal object leaves the chain unchanged.
     */
    public void setItemAt(int paramInt, Object paramObject) {
        if ((paramObject instanceof BaseWidget2)) {
            BaseWidget2 component = (BaseWidget2)paramObject;
            Object localObject1 = this.firstChild;
            int curr=0;
            while (localObject1 != null) {
                if (paramInt != curr){
                    curr++;
                    localObject1 = ((BaseWidget)localObject1).focusNext;
                    continue;
                }
                // The old child is unlinked on both sides so it no longer points into the chain.
                if (!((BaseWidget)localObject1).equals(component)) {
                    component.setLeft(((BaseWidget) localObject1).getLeft());
                    component.setTop(((BaseWidget) localObject1).getTop());
                    component.setHeight(this.height - 2);
                    // lastChild and firstChild are retargeted before the neighbour links are
                    // moved, so a sole child is replaced as both head and tail.
                    if (this.firstChild == localObject1) {
                        this.firstChild = component;
                    }
                    if (this.lastChild == localObject1) {
                        this.lastChild = component;
                    }
                    if (((BaseWidget) localObject1).focusPrev != null) {
                        component.focusPrev = ((BaseWidget) localObject1).focusPrev;
                        ((BaseWidget) localObject1).focusPrev.focusNext = component;
                        ((BaseWidget) localObject1).focusPrev = null;
                    }
                    if (((BaseWidget) localObject1).focusNext != null) {
                        component.focusNext = ((BaseWidget) localObject1).focusNext;
                        ((BaseWidget) localObject1).focusNext.focusPrev = component;
                        ((BaseWidget) localObject1).focusNext = null;
                    }
                }
                // After a replacement curr ends at paramInt + 1, so the append branch below is
                // skipped.
                curr++;
                break;
            }

            // curr equals the child count only when the walk ran off the end, so any index at or
            // past the end appends. A negative index matches no position and is not appended.
            if (paramInt >= curr) {
                if (this.lastChild == null) {
                    this.firstChild = component;
                } else {
                    // Stacks the new tail after the last child by adding that child's width to its
                    // top, then grows the group width by the component's width.
                    component.setTop(this.lastChild.getTop()
                            + this.lastChild.getWidth());
                    this.lastChild.focusNext = component;
                    component.focusPrev = this.lastChild;
                }
                this.lastChild = component;
                component.setLeft(1);
                component.setHeight(this.height - 2);
                setWidth(getWidth() + component.getWidth());
                childCount++;
            }
            component.setParent(this);
            component.setListener(this);
            if ((UiManager.getCurrentFrame() instanceof Page)) {
                RelayoutUtil.relayoutForm
                        ((Page)UiManager.getCurrentFrame());
            }

            InputEventManager.requestUpdate();
        }

    }


    /**
     * Keeps the first paramInt children, not counting ValueField children, which stay in place.
     * For example, with A, a ValueField V, then B and C, truncate(2) counts A as 1 and B as 2,
     * makes B the last child, drops C, and leaves childCount at 3, the nodes walked. A value of 0
     * clears everything, and a value at or above childCount leaves the chain as it is.
     */
    public void truncate(int paramInt) {
        if (paramInt == 0)
            clearChildren();
        else if (paramInt < childCount) {
            int i= 0;
            childCount = 0;
            for (BaseWidget localComponent = this.firstChild; localComponent != this.lastChild;localComponent = localComponent.focusNext) {
                childCount += 1;
                if ((localComponent instanceof ValueField)){
                    continue;
                }
                if (++i == paramInt) {
                    this.lastChild = localComponent;
                    localComponent.focusNext = null;
                    break;
                }
            }
        }
        // Restacking, relayout and the redraw request run in every case, including when nothing
        // was cut.
        restackItems();

        if ((UiManager.getCurrentFrame() instanceof Page)) {
            RelayoutUtil.relayoutForm((Page)UiManager.getCurrentFrame());
        }

        InputEventManager.requestUpdate();
    }
}
