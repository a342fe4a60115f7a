/*
 * Lays out widget trees on the screen. relayoutChildList walks a list of elements, sizes each
 * widget by its kind and appends it to a target container, passing a running value from one
 * element to the next. relayoutForm fits a Page's docked children, current item and body into the
 * display. The Page fields screenWidth, screenHeight, scrollOffset2 and statusBarHeight serve as
 * the top, bottom, left and right edges of the free area, and each docked child shrinks them in
 * list order. addPendingRelayout records windows and changed views in the static pendingFrames
 * queue and the needsFullRelayout flag; relayoutPending later drains the queue, either posting a
 * full relayoutForm through a platform callback or running a partial pass in relayoutFrame.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.BaseTouchLayout;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.mscapp.MscAppController;

import java.util.List;
import java.util.Vector;

public class RelayoutUtil {

	/**
	 * Monitor taken by relayoutFrameLocked, so relayoutFrame runs under it for queued windows
	 * whose hasLayoutEnd() is false.
	 */
	public static Object LOCK = new Object();
	public static int pendingCount = 0;
	/**
	 * Set by addPendingRelayout when a queued Paragraph's layer is not 5, and cleared only inside
	 * the callback that relayoutFrame posts. While it stays true, every relayoutFrame call takes
	 * the full path, including calls for other windows processed before that callback runs.
	 */
	public static boolean needsFullRelayout = false;
	/**
	 * Created lazily by addPendingRelayout and holds each window at most once; relayoutPending
	 * empties it and sets it back to null in its finally block.
	 */
	private static Vector<BaseWindow> pendingFrames = null;

	public RelayoutUtil() {
		super();
	}

    /**
     * Does nothing when target.listeners is null. screenTop is passed both as the container width
     * and as the starting running value, and the returned running value is dropped.
     */
    public static void relayout(PagedScrollContainer target, int childCalculateTotalH,final int screenTop, 
            int scrollOffset, Object userData) {
        if(target.listeners != null) {
            setLayoutPending(target, true);
            relayoutChildList(target, target.listeners, screenTop, screenTop, userData);
        }
    }


    /**
     * Only XmlDocument and Paragraph targets change; for any other type the call does nothing. The
     * flag is read by relayoutChildList, which on an empty list clears it, refreshes a shown
     * target and unlinks its child chain.
     */
    static void setLayoutPending(PagedScrollContainer target, boolean flag) {
        if(target instanceof XmlDocument) {
            target.resetPending = flag;
            ((XmlDocument)target).lineLayout.computeContentHeight();
        }else if(target instanceof Paragraph) {
            target.resetPending = flag;
            ((Paragraph)target).lineLayout.computeContentHeight();
        }
    }
    

    /**
     * Returns the running value after the last element. Each appended widget replaces it with what
     * target.appendChild returns, text frames replace it with ComponentBuilder.layoutText's
     * result, and a visible Spacing resets it to containerWidth. Nested Containers recurse into
     * the same target, so their children are appended flat into it.
     */
    static int relayoutChildList(PagedScrollContainer target, 
            List<StyledElement> viewList,int containerWidth,int childCalculateTotalH, Object userData) {
        final int N = viewList.size();
        // On an empty list the running value comes back unchanged. Only a target whose
        // resetPending flag is set, as setLayoutPending leaves it, is refreshed and has firstChild
        // and lastChild cleared, and the flag is cleared so this happens once.
        if(N == 0) {
            if(target.resetPending) {
                target.resetPending = false;
                if(target.isShown()) {
                    target.refresh();
                }
                target.firstChild = null;
                target.lastChild = null;
            }
            return childCalculateTotalH;
        }else {
            for(int i = 0; i < N; i++) {
                StyledElement view = null;
                // If get throws, view stays null. null fails every instanceof test below, so that
                // element is skipped and the loop goes on.
                try {
                    view = viewList.get(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(view instanceof ToggleAnimPanel || view instanceof ToggleAnimPanelAlt) {
                    continue;
                }
                
                // Always true for a non-null element, so percentage margins, paddings and borders
                // are resolved before any sizing below reads them.
                if(view instanceof StyledElement) {
                	applyPercentMargins(view);
                }
                
                if(view instanceof Spacing) {
                	if(((Spacing)view).isVisible()) {
                        // A visible Spacing begins a new group, so the form helper is reset
                        // and the running value restarts at containerWidth.
                        if(target instanceof Paragraph) {
                            ((Paragraph)target).lineLayout.newLine();
                            childCalculateTotalH = containerWidth;
                        }else if(target instanceof XmlDocument){
                            ((XmlDocument)target).lineLayout.newLine();
                            childCalculateTotalH = containerWidth;
                        }
                    }
                }else if(view instanceof BaseWidget) {
                    BaseWidget widget = (BaseWidget) view;
                    // Invisible widgets are neither sized nor appended and leave the running value
                    // as it is.
                    if(!widget.isVisible()){
                        continue;
                    }
                    // A ScalablePanel whose parent is an XmlDocument is skipped entirely.
                    if(widget instanceof ScalablePanel && widget.parent instanceof XmlDocument) {
                        continue;
                    }
                    // A NumberField is registered as a break in the target's line layout before it
                    // is sized in its own branch further down.
                    if(widget instanceof NumberField) {
                        if(target instanceof Paragraph) {
                            ((Paragraph)target).lineLayout.addBreak((NumberField)widget);
                        }else if(target instanceof XmlDocument) {
                            ((XmlDocument)target).lineLayout.addBreak((NumberField)widget);
                        }
                        
                    }
                    // Width rule shared with SeekBar2: a percent of -1 means widthValue is used as
                    // plain pixels; otherwise the percentage of the content width is truncated,
                    // e.g. content width 301 at 50 gives 150.
                    if(widget instanceof PhoneBookComponent) {
                        if(widget.widthIsPercent) {
                            if(widget.widthPercentValue==-1){
                                widget.setWidth(widget.widthValue);
                            }else
                                widget.setWidth((int)(ComponentBuilder.getContentWidth((StyledElement)widget)*widget.widthPercentValue/100));
                        }else {
                            // A widget without a percent width fills the container through
                            // setOuterWidth.
                            widget.setOuterWidth(containerWidth);
                        }
                        if(widget.heightIsPercent) {
                            if(widget.heightPercentValue==-1){
                                widget.setHeight(widget.heightValue);
                            }else {
                            	// Unlike width, the percentage height is rounded up: content
                            	// height 201 at 50 gives 100.5, then 101.
                            	widget.setHeight((int)Math.ceil(ComponentBuilder.getContentHeight(widget)*widget.heightPercentValue/100f));
                            }
                        }else {
                            // Without a percent height, the outer height becomes the content
                            // height.
                            widget.setOuterHeight(ComponentBuilder.getContentHeight(widget));
                        }
                        
                    }else if(widget instanceof Paragraph) {
                    	// Paragraphs for which isPinned() is true are neither sized nor
                    	// appended.
                    	if(((Paragraph) widget).isPinned()){
                    		continue;
                    	}else{
                        // Layer-7 paragraphs are sized and placed by applyFixedChildren during
                        // relayoutForm and relayoutFrame instead of being appended here.
                        if(((Paragraph)widget).layer ==7) { // 置顶视图
                            continue;               // 后续特殊处理
                        }
                        // the width goes into the horizontal extent (setHeight, as setOuterHeight below)
                        if(widget.widthIsPercent) {
                            if(widget.widthPercentValue==-1){
                                widget.setHeight(widget.widthValue);
                            }else {
                                widget.setHeight((int)(ComponentBuilder.getContentWidth((StyledElement)widget)*widget.widthPercentValue/100));
                            }
                        }else {
                            widget.setOuterHeight(containerWidth);
                        }
                        // applyPercentBounds sets scrollX and scrollY before layout, so the
                        // paragraph lays out at its final inner width.
                        applyPercentBounds(widget);
                        ((Paragraph)widget).layout(widget.getInnerWidth());
                        }
                    }else if(widget instanceof DateTimeComponent) {
                        // date/time components keep their size here
                    }else if(widget instanceof SeekBar2) {
                        // Same width rule as PhoneBookComponent; the seek bar then rebuilds itself
                        // at its inner width.
                        if(widget.widthIsPercent) {
                            if(widget.widthPercentValue==-1){
                                widget.setWidth(widget.widthValue);
                            }else{
                                widget.setWidth((int)(ComponentBuilder.getContentWidth((StyledElement)widget)*widget.widthPercentValue/100));
                            }
                        }else {
                            widget.setOuterWidth(containerWidth);
                        }
                        ((SeekBar2)widget).relayout(widget.getInnerWidth());
                    }else if(widget instanceof NumberField) {
                        // A percent width goes through updateHeight, and -1 takes the pixel width.
                        // Only a non-percent width takes the container width.
                        if(widget.widthIsPercent && widget.widthPercentValue!=-1) {
                            widget.updateHeight((int) (ComponentBuilder.getContentWidth((StyledElement)widget)*widget.widthPercentValue/100));
                        }else if(widget.widthIsPercent && widget.widthPercentValue==-1){
                            widget.updateHeight(widget.widthValue);
                        }else {
                            widget.updateHeight(containerWidth);
                        }
                    }else if(widget instanceof PixelMaskItem) {
                        // The preview is rebuilt only after updateHeight has applied the container
                        // width.
                        widget.updateHeight(containerWidth);
                        ((PixelMaskItem)widget).rebuildPreview();
                    }else if(widget instanceof Canvas2) {
                        // canvases keep their current size
                    }else if(widget instanceof FormItem) {
                        ((FormItem)widget).relayout(containerWidth);
                    }else {
                        widget.updateHeight(containerWidth);
                    }
                    // Every visible BaseWidget that reaches this line is appended, including
                    // DateTimeComponent and Canvas2, which are not resized. A result of zero or
                    // less resets the running value: with containerWidth 320, a return of -5 gives
                    // 320.
                    childCalculateTotalH = target.appendChild(widget);
                    childCalculateTotalH = (childCalculateTotalH>0)?childCalculateTotalH:containerWidth;
                }else if(view instanceof Frame) {
                    if(view instanceof ToggleField) {
                        ToggleField toggle = (ToggleField)view;
                        if(!toggle.isVisible()) {
                            continue;
                        }
                        // The toggle itself is the frame whose font is measured and laid out.
                        Frame textView = toggle;
                        // reserve the height of the toggle icon or the font, whichever is larger
                        int h = 0;
                        // State 2 measures the pressed ("Down") images, other states the normal
                        // ones; type3 == 2 picks the radio images, any other type3 the checkbox
                        // images. h is the larger of the font size and the image height: font 16
                        // with a 20-pixel image gives 20.
                        if(toggle.getState() == 2) {
                            if(toggle.type3 == 2) {
                                if(GraphicsUtil.getFontSize(textView.font) > Resources.getRadioBgDownImage().getHeight())
                                    h = GraphicsUtil.getFontSize(textView.font);
                                else
                                    h = Resources.getRadioBgDownImage().getHeight();
                            }else {
                                if(GraphicsUtil.getFontSize(textView.font) > Resources.getCheckBoxBgDownImage().getHeight())
                                    h = GraphicsUtil.getFontSize(textView.font);
                                else
                                    h = Resources.getCheckBoxBgDownImage().getHeight();
                            }
                        }else if(toggle.type3 == 2) {
                            if(GraphicsUtil.getFontSize(textView.font) > Resources.getRadioBgImage().getHeight())
                                h = GraphicsUtil.getFontSize(textView.font);
                            else
                                h = Resources.getRadioBgImage().getHeight();
                        }else {
                            if(GraphicsUtil.getFontSize(textView.font) > Resources.getCheckBoxBgImage().getHeight())
                                h = GraphicsUtil.getFontSize(textView.font);
                            else
                                h = Resources.getCheckBoxBgImage().getHeight();
                        }
                        // The reserved height is taken off the running value. If that goes
                        // negative, it restarts at containerWidth minus h: running 10, h 20 and
                        // containerWidth 320 give -10, then 300.
                        childCalculateTotalH -= h;
                        childCalculateTotalH = (childCalculateTotalH>=0)?childCalculateTotalH:(containerWidth - h);
                        // If layoutText throws, the trace is printed and the running value stays
                        // at the reduced figure before the clamp below.
                        try {
                            childCalculateTotalH = ComponentBuilder.layoutText(childCalculateTotalH, containerWidth, 
                                    toggle.type3, 
                                    target, textView, userData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                        // Same clamp as for widgets: a result of zero or less becomes
                        // containerWidth.
                        childCalculateTotalH = (childCalculateTotalH>0)?childCalculateTotalH:containerWidth;
                    }else {
                        Frame textView = (Frame)view;
                        if(!textView.isVisible()) {
                            continue;
                        }
                        int h = 0;
                        // The mode byte passed to layoutText is 0 for a frame without a background
                        // whose align is not "a", and 3 otherwise.
                        if(textView.background == null && !"a".equals(textView.align)) {
                            h = 0;
                        }else {
                            h = 3;
                        }
                        try {
                            // Exceptions from layoutText are swallowed here without a trace, and
                            // the running value keeps its previous figure.
                            childCalculateTotalH = ComponentBuilder.layoutText(childCalculateTotalH, containerWidth, (byte) h, target, textView, userData);
                        } catch (Exception e) {
                        }
                        childCalculateTotalH = (childCalculateTotalH>0)?childCalculateTotalH:containerWidth;
                    }
                }else if(view instanceof DateTimeField) {
                    // The date and time parts are appended directly, date first, without sizing
                    // and without changing the running value; a null or invisible part is left
                    // out.
                    DateTimeField field = (DateTimeField)view;
                    if(!field.isVisible()) {
                        continue;
                    }
                    DateTimeComponent fieldDate = field.getDateField();
                    DateTimeComponent fieldTime = field.getTimeField();
                    if(fieldDate != null && fieldDate.isVisible()) {
                        target.appendChild(fieldDate);
                    }
                    if(fieldTime != null && fieldTime.isVisible()) {
                        target.appendChild(fieldTime);
                    }
                }else if(view instanceof Container) {
                    Container c = (Container) view;
                    if(!c.isVisible()) {
                        continue;
                    }
                    
                    // An invisible Container hides its whole subtree. A visible one passes its
                    // children through with the same target and width, and its result carries on
                    // as the running value.
                    childCalculateTotalH = relayoutChildList(target, c.children,containerWidth, childCalculateTotalH, userData);
                }
            }
        }
        
        return childCalculateTotalH;
    }

    /**
     * Only Paragraphs are changed. minWidth and minHeight act as percentages, with -1 meaning
     * unset. The horizontal offset is a share of the parent's outer width: parent width 400 with
     * minWidth 25 gives scrollX 100. The vertical offset is a share of Config.getFontSize(), not
     * of the parent's height.
     */
    static void applyPercentBounds(BaseWidget textView) {
        if(textView instanceof Paragraph) {
            Paragraph para = (Paragraph)textView;
            // The left offset applies only when hasLeft and fixed are both set and the parent is a
            // BaseWidget.
            if(para.hasLeft && para.fixed && para.parent != null && para.parent instanceof BaseWidget) {
                if(para.minWidth!=-1) {
                    float percentValue = para.minWidth;
                    int viewWidth = (int)(((BaseWidget)para.parent).getOuterWidth()*percentValue/100);
                    para.scrollX = viewWidth;
                }
            }
            // The top offset applies only when hasTop and dirty are both set and the parent is a
            // BaseWidget.
            if(para.hasTop && para.dirty && para.parent != null && para.parent instanceof BaseWidget) {
                if(para.minHeight!=-1) {
                    float percentValue = para.minHeight;
                    int viewHeight = (int)(percentValue*Config.getFontSize()/100);
                    para.scrollY = viewHeight;
                }
            }
            
        }
    }

    /**
     * Every margin, padding and border value is a percentage of the element's content width, even
     * for top and bottom. With content width 310 and marginTopValue 5, the top margin becomes 15.
     * Per-side values apply only when greater than zero, so a side at 0 keeps whatever it had.
     */
    public static void applyPercentMargins(StyledElement view) {
    	int cWidth = ComponentBuilder.getContentWidth(view);
    	if(view.marginAll) {
    		view.setMarginAll((int)(cWidth*view.marginAllValue/100));
        }
        
        // Per-side margins run after marginAll, so a positive side value overrides the all-sides
        // figure for that side only.
        if(view.marginTopValue > 0) {
        	view.setMarginTop((int)(cWidth*view.marginTopValue/100));
        }
        
        if(view.marginBottomValue > 0) {
        	view.setMarginBottom((int)(cWidth*view.marginBottomValue/100));
        }
        
        if(view.marginLeftValue > 0) {
        	view.setMarginLeft((int)(cWidth*view.marginLeftValue/100));
        }
        
        if(view.marginRightValue > 0) {
        	view.setMarginRight((int)(cWidth*view.marginRightValue/100));
        }
        
        if(view.paddingAll) {
        	view.setPaddingAll((int)(cWidth*view.paddingAllValue/100));
        }
        
        // Paddings follow the same order: the all-sides value first, then positive per-side
        // overrides.
        if(view.paddingTopValue > 0) {
        	view.setPaddingTop((int)(cWidth*view.paddingTopValue/100));
        }
        
        if(view.paddingBottomValue > 0) {
        	view.setPaddingBottom((int)(cWidth*view.paddingBottomValue/100));
        }
        
        if(view.paddingLeftValue > 0) {
        	view.setPaddingLeft((int)(cWidth*view.paddingLeftValue/100));
        }
        
        if(view.paddingRightValue > 0) {
        	view.setPaddingRight((int)(cWidth*view.paddingRightValue/100));
        }
        
        // Borders differ from margins and paddings: when borderAll is set, per-side border values
        // are ignored.
        if(view.borderAll) {
        	view.setBorderAll((int)(cWidth*view.borderAllValue/100));
        }else {
        	if(view.borderTopValue > 0) {
            	view.setBorderTop((int)(cWidth*view.borderTopValue/100));
            }
            
            if(view.borderBottomValue > 0) {
            	view.setBorderBottom((int)(cWidth*view.borderBottomValue/100));
            }
            
            if(view.borderLeftValue > 0) {
            	view.setBorderLeft((int)(cWidth*view.borderLeftValue/100));
            }
            
            if(view.borderRightValue > 0) {
            	view.setBorderRight((int)(cWidth*view.borderRightValue/100));
            }
        }
    }

    /*
     * zTool_formScreenRelayout
     */
    public static synchronized void relayoutForm(final Page frame) {
        // A null frame does nothing. The method sets the free area from the button bar, docks the
        // body's itemList children with layoutChildren, fits the current item, sizes frame2 and
        // links its indicators, then rebuilds the page's child list.
        if (frame != null) {
            // 其他部分的布局
            if(frame.buttonBar != null && frame.buttonBar.isVisible()) {
                // A position-0 buttonBar sits above the content, so the free area starts below
                // it. Any other position takes its height off the bottom.
                if(frame.buttonBar.getPosition() == 0) {
                    // With the bar at position 0, top 0 and getWidth 48 on an 800 display, the
                    // free area runs from 48 to 800; at another position it runs from 0 to 752.
                    frame.screenWidth = frame.buttonBar.getTop() + frame.buttonBar.getWidth();
                    frame.screenHeight = Config.displayHeight;
                }else {
                    frame.screenWidth = 0;
                    frame.screenHeight = Config.displayHeight - frame.buttonBar.getWidth();
                }
            }
            else {
                frame.screenWidth = 0;
                frame.screenHeight = Config.displayHeight;
            }
			// The left edge starts at 0 and the right edge at Config.displayWidth. layoutChildren
			// then moves these edges inward as it places docked children.
			frame.scrollOffset2 = 0;
			frame.statusBarHeight = Config.displayWidth;
			if (frame.frame2 != null) {
				if (frame.frame2.itemList != null) {
					// Besides placing docked children, this is where a layer-4 child becomes
					// currentItem and sets loading.
					layoutChildren(frame, frame.frame2.itemList);
					if (frame.currentItem != null) {
						BaseWidget item = frame.currentItem;
						// width is the horizontal span and offset the vertical span of what
						// remains after docking, e.g. right 480 minus left 0 gives 480, and bottom
						// 800 minus top 48 gives 752.
						int width = frame.statusBarHeight - frame.scrollOffset2;
						int height = item.getHeight();
						int offset = frame.screenHeight - frame.screenWidth;
                        // A Paragraph current item keeps its own size and position here.
                        if(item instanceof Paragraph) {
                            frame.currentItem = item;
                        }else if(item instanceof FormItem) {
                            ((FormItem)item).resize(width, offset);
                            // A FormItem is resized to the full free area and placed at its
                            // top-left corner.
                            item.setLeft(frame.scrollOffset2);
                            item.setTop(frame.screenWidth);
                        }else {
                            // An item taller than the free area goes inside frame.loader, which is
                            // created once at the free area's rectangle and reused on later
                            // passes. The item sits at 0,0 inside it and is narrowed by the scroll
                            // bar width.
                            if (height > offset) {
                                if(!(item instanceof FormItem)) {
                                    if (frame.loader == null) {
                                        frame.loader = new PagedScrollContainer(
                                                frame.scrollOffset2, frame.screenWidth, width, 
                                                offset, true);
                                        frame.loader.overscrolled = true;
                                    }
                                    item.setLeft(0);
                                    item.setTop(0);
                                    item.updateHeight(width - Config.scrollBarWidth);
                                    item = frame.loader;
                                    frame.loader.refreshOffset();
                                }
                            } else {
                                // An item that fits is placed at the free area's corner and given
                                // offset through setHeight.
                                item.setLeft(frame.scrollOffset2);
                                item.setTop(frame.screenWidth);
                                item.setHeight(offset);
                            }
                            if (frame.currentItem == null) {
                                frame.currentItem = item;
                            }

                        }
						
					}
					// frame2 is resized only while loading is false; a layer-4 child found by
					// layoutChildren sets it to true and so keeps frame2's previous size.
					if (frame.frame2 != null && !frame.loading) {
						int offset = frame.screenHeight - frame.screenWidth;
						// The expression reduces to right edge minus left edge: displayWidth 480,
						// right 480 and left 0 give 480. As elsewhere here, setHeight takes the
						// horizontal span and setWidth the vertical span.
						frame.frame2.setHeight(Config.displayWidth
								- (Config.displayWidth - frame.statusBarHeight + frame.scrollOffset2));
						frame.frame2.setWidth(offset);
						frame.frame2.setInnerLeft(frame.scrollOffset2);
						frame.frame2.setInnerTop(frame.screenWidth);
						frame.frame2.relayout();
						// The top indicator gets frame2 as parent2, is laid out at frame2's
						// viewWidth and sits above the content at minus its own height, e.g. -40
						// for a height of 40.
						if(frame.frame2.getTopIndicator() != null){
							frame.frame2.getTopIndicator().parent2 = frame.frame2;
							frame.frame2.getTopIndicator().layout(frame.frame2.viewWidth);
							frame.frame2.getTopIndicator().setTop(-frame.frame2.getTopIndicator().getHeight());
							// Appends the indicator to the tail of frame2's focusNext/focusPrev
							// chain unless it is already last, so repeated passes do not link it
							// twice.
							if(frame.frame2.lastChild != null && !frame.frame2.lastChild.equals(frame.frame2.getTopIndicator())) {
								frame.frame2.lastChild.focusNext= frame.frame2.getTopIndicator();
								frame.frame2.getTopIndicator().focusPrev = frame.frame2.lastChild;
								frame.frame2.lastChild= frame.frame2.getTopIndicator();
							}else if(frame.frame2.lastChild == null) {
								// With an empty chain, the indicator becomes both its first and
								// last element.
								frame.frame2.firstChild = frame.frame2.getTopIndicator();
								frame.frame2.lastChild= frame.frame2.getTopIndicator();
							}
						}
                        if(frame.frame2.getBottomIndicator() != null) {
                            frame.frame2.getBottomIndicator().parent2 = frame.frame2;
                            frame.frame2.getBottomIndicator().layout(frame.frame2.viewWidth);
                            // The footer uses footerTop here. The partial relayout path places the
                            // footer below the content in the same way.
                            int top = frame.frame2.getContentHeight();
                            frame.frame2.getBottomIndicator().setTop(top);
                            // Linked after the top indicator, so the chain ends content, top
                            // indicator, bottom indicator.
                            if(frame.frame2.lastChild != null && !frame.frame2.lastChild.equals(frame.frame2.getBottomIndicator())) {
                                frame.frame2.lastChild.focusNext= frame.frame2.getBottomIndicator();
                                frame.frame2.getBottomIndicator().focusPrev = frame.frame2.lastChild;
                                frame.frame2.lastChild= frame.frame2.getBottomIndicator();
                            }else if(frame.frame2.lastChild == null) {
                                frame.frame2.firstChild = frame.frame2.getBottomIndicator();
                                frame.frame2.lastChild= frame.frame2.getBottomIndicator();
                            }
                        }
                        // For frameType 3, the page's own width, height and background are passed
                        // to ComponentBuilder.applyParams.
                        if(frame.frameType == 3) {
                            ComponentBuilder.applyParams(frame.getWidth(), frame.getHeight(), frame.background);
                        }
					}
				} else {
					// Without an itemList, frame2 keeps the size its own relayout gives it and is
					// placed at the left edge and Config.contentTop.
					if (frame.frame2 != null && !frame.loading) {
						frame.frame2.relayout();
						frame.frame2.setLeft(frame.scrollOffset2);
						frame.frame2.setTop(Config.contentTop);
					}					
				}
			}
			// On a FavoritePage, each visible layer-5 Paragraph among frame2's listeners, except a
			// PageView, is sized against the free area and moved to its computed scrollX and
			// scrollY.
			if(frame instanceof FavoritePage && frame.frame2 != null) {
                if(frame.frame2.listeners != null) {
                    int size = frame.frame2.listeners.size();
                    for(int i = 0; i<size; i++) {
                        if(frame.frame2.listeners.get(i) instanceof Paragraph 
                                && frame.frame2.listeners.get(i).isVisible() &&
                                !(frame.frame2.listeners.get(i) instanceof PageView)) {
                            Paragraph para = (Paragraph)frame.frame2.listeners.get(i);
                            // Example: free area 480 by 752 with minWidth 25 puts the paragraph's
                            // left at 120.
                            if(para.layer == 5) {
                                int width = frame.statusBarHeight - frame.scrollOffset2;
                                int height = frame.screenHeight - frame.screenWidth;
                                applyPercentSize(para, width, height);
                                para.setLeft(para.scrollX);
                                para.setTop(para.scrollY);
                            }
                        }
                    }
                }
            }
			// Children are re-added in a fixed order, which is also the z and focus order: the top
			// buttonBar, the boxes, the bottom buttonBar, then layoutData.
			frame.clearChildren();
			if (frame.buttonBar != null && frame.buttonBar.getPosition() == 0) {
				frame.appendChild((BaseWidget) frame.buttonBar);
			}
            // applyFixedChildren only sizes and positions layer-7 paragraphs; it appends nothing,
            // so their place in the child order comes from the boxes appended next.
            if (frame.frame2 != null && frame.frame2.itemList != null) {
                applyFixedChildren(frame, frame.frame2.itemList);
            }
			layoutBoxes(frame);
			if (frame.buttonBar != null && frame.buttonBar.getPosition() == 1) {
				frame.appendChild((BaseWidget) frame.buttonBar);
			}
			frame.appendChild((BaseWidget) frame.layoutData);
			
			// The native layout manager attaches the page only when autoLayout is set;
			// relayoutFrame's partial pass attaches in every case.
			if(frame.autoLayout){	
				Logger2.logMsc("LayoutTool formScreenRelayout start layoutNative " + frame);
				LayoutManager.getInstance().attachView(frame);
			}	
            
            // Requested on every non-null call, whichever branch ran above.
            InputEventManager.requestUpdate();
		}

	}
    
    /**
     * Only when both the width and the height are percentages does the target lay itself out
     * alone. If its outer width and height come out the same as before, the page is just
     * reattached; any change, or a target that is not percent-sized on both axes, falls back to a
     * full relayoutForm of the page.
     */
    public static synchronized void relayoutSingle(final Paragraph target, final Page frame) {
		System.out.println("kjw aloneRelayout Thread " + Thread.currentThread());
        if(target.widthIsPercent && target.heightIsPercent) {
            int top = target.getOuterWidth();
            int left = target.getOuterHeight();
            target.layout(target.getInnerWidth());
           int tTop = target.getOuterWidth();
           int tLeft = target.getOuterHeight();
           if(top == tTop && left ==tLeft) {
        	   LayoutManager.getInstance().attachView(frame);
           } else {
        	    relayoutForm(frame);
           }
        }else {
            relayoutForm(frame);
        }
        InputEventManager.requestUpdate();
	}


	/**
	 * The docked boxes (itemVector) other than layer 4 are appended first. Then the scroll wrapper is appended if one
	 * exists, otherwise the current item, and the body only when there is no current item.
	 */
	public static void layoutBoxes(Page frame) {
		if (frame.itemVector != null) {
			addChildrenTo(frame.itemVector, frame);
		}
		// Once frame.loader exists, it is appended in place of currentItem, whether or not the
		// item still overflows.
		if (frame.currentItem != null) {
			if (frame.loader != null) {
				frame.appendChild(frame.loader);
			} else {
				frame.appendChild(frame.currentItem);
			}
		}else {
			frame.appendChild(frame.frame2);
		}
	}
	
	/**
	 * Every element is cast to BaseWidget, so any other element type throws ClassCastException.
	 * Layer-4 boxes are left out.
	 */
	private static void addChildrenTo(Vector<StyledElement> children,Container2 parent) {
        int count = children.size();
        for (int i = 0; i < count; i++) {
            BaseWidget widget = (BaseWidget) children.get(i);
            if (widget.layer != 4) {
                parent.appendChild(widget);
            }
        }
	}
	
    /**
     * Moves every child in the focus chain left by half the surplus: target 400 and content 300
     * give 50, so a child at 60 moves to 10. When the content is wider, the offset is negative and
     * the children move right.
     */
    protected static void centerHorizontal(int targetWidth,int contentWidth,Container2 container) {
        if(!shouldAlign(targetWidth, contentWidth, container)) return;
        int offset = (targetWidth - contentWidth) / 2;
        for (BaseWidget child = container.firstChild;child != null;child = child.focusNext) {
            child.setLeft(child.getLeft() - offset);
        }
    }
    
    /**
     * Uses the same half-difference as centerHorizontal but moves each child's inner left rather
     * than its left.
     */
    protected static void centerVertical(int targetHeight,int contentHeight,Container2 container) {
        if (!shouldAlign(targetHeight, contentHeight, container)) {
			return;
		}
        int offset = (targetHeight - contentHeight) / 2;
        for (BaseWidget child = container.firstChild;
                child != null; child = child.focusNext) {
            child.setInnerLeft(child.getInnerLeft() - offset);
        }
    }
	
    /**
     * True for any container whose widthIsPercent is false. A percent-width container aligns only
     * when its content is longer than the target and it is a Paragraph with alignOverflow set,
     * e.g. content 500 over target 400.
     */
    private static boolean shouldAlign(int targetLength, int contentLength, Container2 container) {
		return (container.widthIsPercent && contentLength > targetLength
				&& container instanceof Paragraph && ((Paragraph) container).alignOverflow)
				|| !container.widthIsPercent;
	}
    
    /**
     * Shifts each child's inner left by the full difference, not half: target 400 and content 300
     * give 100.
     */
    protected static void alignBottom(int targetHeight,int contentHeight,Container2 container) {
        if (!shouldAlign(targetHeight, contentHeight, container))
            return;
        int offset = targetHeight - contentHeight;
        for (BaseWidget child = container.firstChild; child != null; child = child.focusNext) {
            child.setInnerLeft(child.getInnerLeft() - offset);
        }
    }
    
    /**
     * Shifts each child's left by the full difference, so the content's far side lines up with the
     * target's.
     */
    protected static void alignRight(int targetHeight,int contentHeight,Container2 container) {
        if (!shouldAlign(targetHeight, contentHeight, container)) return;
        final int offset = targetHeight - contentHeight;
        for (BaseWidget child = container.firstChild; child != null; child = child.focusNext) {
            child.setLeft(child.getLeft() - offset);
        }
    }

	/**
	 * An empty or missing queue returns at once, but the finally block still requests an update.
	 * Each queued window is laid out in order, under LOCK when hasLayoutEnd() is false, and its
	 * pendingViews are dropped afterwards. An exception stops the loop, and the finally block
	 * discards the windows that were not yet reached.
	 */
	public static synchronized void relayoutPending() {
        try {
            if (pendingFrames == null || pendingFrames.isEmpty()) {
                return;
            }
            BaseWindow pendingFrame = null;
            int size = pendingFrames.size();
            for (int i = 0; i < size; i++) {
                pendingFrame = pendingFrames.elementAt(i);
                if (pendingFrame.hasLayoutEnd()) {
                    relayoutFrame(pendingFrame);
                }else{
                	relayoutFrameLocked(pendingFrame);
                }
                // The full path only posts a callback and never reads pendingViews; the partial
                // path has already read them synchronously. Clearing them here therefore loses
                // nothing either path needs.
                if (pendingFrame.pendingViews != null) {
                    pendingFrame.pendingViews.removeAllElements();
                    pendingFrame.pendingViews = null;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            InputEventManager.requestUpdate();
            if(pendingFrames != null) {
                pendingFrames.removeAllElements();
                pendingFrames = null;
            }
        }
    }

	/**
	 * Holds both the class monitor and LOCK while relayoutFrame runs.
	 */
	private synchronized static void  relayoutFrameLocked(BaseWindow pendingFrame){
		synchronized (LOCK) {
			relayoutFrame(pendingFrame);
		}
	}
	
    /**
     * With needsFullRelayout set, a full relayoutForm is posted as a callback; the window must
     * then be a Page for the cast inside it. Otherwise the recorded views are mapped to their
     * layout roots, the free area is recomputed, frame2 is resized only if its size or parent
     * changed, and the page's children are rebuilt.
     */
    private static void relayoutFrame(BaseWindow pendingFrame) {
    	final BaseWindow window = pendingFrame;
		if (needsFullRelayout) {
			// 全量刷新
            Logger2.log("dhsLayout", "frame location:" + window.location + ";frameId:" + window.id);
            // The posted work clears needsFullRelayout only after relayoutForm has run, so windows
            // handled before then also post full callbacks.
            PlatformUtil2.postCallbackWhat5(new Converter() {

				@Override
				public Object convert(Object src) {
					relayoutForm((Page) window);
					MscAppController.refreshDisplayViews();
					needsFullRelayout = false;
					InputEventManager.requestUpdate();
					updateRelayoutState();
					return null;
				}
			}, null);

		} else {
			// 局部刷新
			Vector views = pendingFrame.pendingViews;
			// With no recorded views, only the current frame is touched: its root layout is
			// refreshed when it is a BaseTouchLayout, and an update is requested.
			if (views != null) {
                Logger2.log("dhsLayout", "frame location:" + window.location + ";frameId:" + window.id + " relayout recordered component");
                boolean parentChanged = false;
                Vector temp = new Vector();
                try {
                    for (int i = 0; i < views.size(); i++) {
                        StyledElement childView = (StyledElement) views
                                .elementAt(i);
                        // climb to the nearest ancestor that is not a layer-5 widget
                        while (true) {
                            // Reaching the Page maps to its body frame2 and sets parentChanged,
                            // which forces frame2 to be resized below.
                            if (childView instanceof Page) {
                                childView = ((Page)window).frame2;
                                parentChanged = true;
                                break;
                            }
                            // Parsed as (BaseWidget with layer not 5) or (no parent). The climb
                            // stops at the first non-layer-5 widget or at a root, so a layer-5
                            // widget inside a layer-0 Paragraph records that Paragraph.
                            if (childView instanceof BaseWidget
                                    && ((BaseWidget) childView).layer != 5 
                                    || childView.parent == null) {
                                break;
                            }
                            if (childView.parent != null){
                                childView = childView.parent;
                            }
                        }
                        // temp holds each layout root once, even when several changed views share
                        // it.
                        if(!temp.contains(childView)){
                            temp.addElement(childView);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while collecting roots falls back to a full relayoutForm of the
                    // page and skips the rest of the partial pass.
                    e.printStackTrace();
                    relayoutForm((Page) pendingFrame);
                    return;
                }
				Page frame = (Page) pendingFrame;
				// 总高度
				int totalHeight = Config.displayHeight;
				// Same free-area rule as relayoutForm: a visible bar at position 0 moves the top
				// edge down, any other position moves the bottom edge up.
				if (frame != null && frame.buttonBar != null && frame.buttonBar.isVisible()) {
					int otherH = totalHeight - frame.buttonBar.getWidth();
					if (frame.buttonBar.getPosition() == 0) {
						frame.screenWidth = frame.buttonBar.getTop() + frame.buttonBar.getWidth();
						frame.screenHeight = Config.displayHeight;					}
					else {
						frame.screenWidth = 0;
						frame.screenHeight = Config.displayHeight - frame.buttonBar.getWidth();
					}
				}
				else {
					frame.screenWidth = 0;
					frame.screenHeight = Config.displayHeight;
				}
				// Left and right edges reset to 0 and displayWidth before the docked children move
				// them inward again.
				frame.scrollOffset2 = 0;
				frame.statusBarHeight = Config.displayWidth;
				Vector<StyledElement> components = frame.frame2.itemList;
				if (components != null) {
					int len = components.size();
					for (int i = 0; i < len; i++) {
						BaseWidget child = (BaseWidget)components.get(i);
						 // Unlike layoutChildren, margins are resolved for every child, even
						 // invisible ones, and invisible children are not moved off screen.
						 applyPercentMargins((StyledElement)child);
						if(!child.isVisible()) {
						    continue;
						}
						// The percent flags and values are saved because the Paragraph branches
						// below overwrite them for layout; they are restored after the switch.
						final boolean tempWP = child.widthIsPercent;
						final boolean tempHP = child.heightIsPercent;
						final float tempH = child.heightPercentValue;
						final float tempW = child.widthPercentValue;
						final int tempHV = child.heightValue;
                        final int tempWV = child.widthValue;
						// Layer 0 docks left, 1 right, 2 top, 3 bottom, and 4 marks the current
						// item; any other layer is neither sized nor placed.
						switch (child.layer) {
							case 0:
								child.setEnabled3(false);
					            // The long expression reduces to bottom edge minus top edge, e.g.
					            // 800 - (800 - 800) - 48 = 752. A Paragraph is resized only when
					            // it is one of the recorded roots or its height differs from that
					            // span.
					            if (child instanceof Paragraph 
					                    && (temp.contains(child) || Config.displayHeight
                                        - (Config.displayHeight - frame.screenHeight)
                                        - frame.screenWidth != child.getHeight())){
					                ((Paragraph)child).setHeight(Config.displayHeight
                                            - (Config.displayHeight - frame.screenHeight)
                                            - frame.screenWidth);
                                   
                                    if(tempWP) {
                                        if(((Paragraph)child).widthPercentValue==-1){
                                            ((Paragraph)child).setWidth(((Paragraph)child).widthValue);
                                        }else if(((Paragraph)child).parent2!=null) {
                                        	((Paragraph)child).setWidth((int)(ComponentBuilder.getContentWidth((StyledElement)child)*((Paragraph)child).widthPercentValue/100));
                                        }
                                    }
                                    ((Paragraph)child).heightIsPercent = true;
                                    ((Paragraph)child).heightPercentValue = -1;
                                    ((Paragraph)child).layout(child.getWidth());
                                    
					            }
								// The child sits at the left edge, and the left edge then moves
								// right by the child's width.
								child.setLeft(frame.scrollOffset2);
								child.setTop(frame.screenWidth);
								if (child.isVisible()) {
									frame.scrollOffset2 += child.getWidth();
								}
								break;
							case 1:
								child.setEnabled3(false);
					            if (child instanceof Paragraph
					                    && (temp.contains(child) || Config.displayHeight
                                        - (Config.displayHeight - frame.screenHeight)
                                        - frame.screenWidth != child.getHeight())){
					                ((Paragraph)child).setHeight(Config.displayHeight
                                            - (Config.displayHeight - frame.screenHeight)
                                            - frame.screenWidth);
                                   
                                    if(tempWP) {
                                        if(((Paragraph)child).widthPercentValue==-1){
                                            ((Paragraph)child).setWidth(((Paragraph)child).widthValue);
                                        }else if(((Paragraph)child).parent2!=null) {
                                            ((Paragraph)child).setWidth((int)(ComponentBuilder.getContentWidth((StyledElement)child)*((Paragraph)child).widthPercentValue/100));
                                        }
                                    }
                                    ((Paragraph)child).heightIsPercent = true;
								    ((Paragraph)child).heightPercentValue = -1;
								    ((Paragraph)child).layout(child.getWidth());
                                    
					            }
								// Right-docked: a 60-wide child with the right edge at 480 sits at
								// 420, and the right edge becomes 420.
								child.setLeft(frame.statusBarHeight
										- child.getWidth());
								child.setTop(frame.screenWidth);
								if (child.isVisible()) {
									frame.statusBarHeight -= child.getWidth();
								}
								break;
							case 2:
								child.setEnabled3(false);
								// The expression reduces to right edge minus left edge; a recorded
								// root or a width mismatch triggers the resize.
								if (child instanceof Paragraph
										&& (temp.contains(child) || Config.displayWidth
										- (Config.displayWidth - frame.statusBarHeight)
										- frame.scrollOffset2 != child.getWidth())) {
									((Paragraph)child).setWidth(Config.displayWidth
											- (Config.displayWidth - frame.statusBarHeight)
											- frame.scrollOffset2);
						              if(tempHP) {
		                                    ((Paragraph)child).setHeight(((Paragraph)child).heightValue);
		                                }
                                    ((Paragraph)child).widthIsPercent = true;
                                    ((Paragraph)child).widthValue = ((Paragraph)child).getWidth();
                                    ((Paragraph)child).layout(child.getInnerWidth());
									
								}
								// The child sits at the top edge, and the top edge then moves down
								// by its height.
								child.setLeft(frame.scrollOffset2);
								child.setTop(frame.screenWidth);
								if (child.isVisible()) {
									frame.screenWidth += child
											.getHeight();
								}
								break;
							case 3:
								child.setEnabled3(false);
								if (child instanceof Paragraph
										&& (temp.contains(child) || Config.displayWidth
										- (Config.displayWidth - frame.statusBarHeight)
										- frame.scrollOffset2 != child.getWidth())) {
									((Paragraph)child).setWidth(Config.displayWidth
											- (Config.displayWidth - frame.statusBarHeight)
											- frame.scrollOffset2);
									if(tempHP) {
										((Paragraph)child).setHeight(((Paragraph)child).heightValue);
									}
									((Paragraph)child).widthIsPercent = true;
                                    ((Paragraph)child).widthValue = ((Paragraph)child).getWidth();
                                    ((Paragraph)child).layout(child.getInnerWidth());
									
								}
								child.setLeft(frame.scrollOffset2);
								// Bottom-docked: a 50-high child with the bottom edge at 800 sits
								// at 750, and the bottom edge becomes 750.
								child.setTop(frame.screenHeight
										- child.getHeight());
								if (child.isVisible()) {
									frame.screenHeight -= child.getHeight();
								}
								break;
							case 4: {
								// Sets loading, which keeps frame2 from being resized below.
								frame.loading = true;
								if (frame.currentItem == null) {
									frame.currentItem = child;
								}
								break;
							}
						}
						// Restores the saved settings, so the temporary heightIsPercent, -1 and
						// widthValue overrides made for layout do not persist.
						child.widthIsPercent = tempWP;
						child.heightIsPercent = tempHP;
						child.heightPercentValue = tempH;
						child.widthPercentValue = tempW;
						child.heightValue = tempHV;
	                    child.widthValue = tempWV;
						// Runs inside the child loop, so once a current item exists it is refitted
						// after each later child; the last pass uses the final edges.
						if (frame.currentItem != null) {
							BaseWidget item = frame.currentItem;
							int width = frame.statusBarHeight - frame.scrollOffset2;
							int height = item.getHeight();
							int offset = frame.screenHeight - frame.screenWidth;
							if(item instanceof Paragraph) {
		                        frame.currentItem = item;
		                    }else if(item instanceof TreeView) {
		                        // A TreeView is placed and sized to the free area directly. Its
		                        // animators are moved to the far edges minus the scroll bar width,
		                        // and it is scrolled by width.
		                        TreeView tree = (TreeView)item;
		                    	item.setLeft(frame.scrollOffset2);
		                    	item.setTop(frame.screenWidth);
		                    	tree.setWidth(width);
		                    	tree.setHeight(offset);
		                    	if(tree.bottomAnimator!=null) {
		                    		tree.bottomAnimator.setLeft(tree.getWidth() - Config.scrollBarWidth);
		                    	}
		                    	if(tree.topAnimator!=null) {
		                    		tree.topAnimator.setTop(tree.getHeight() - Config.scrollBarWidth);
		                    	}
		                    	tree.scrollTo(width);
		                    }else {
		                        // Same overflow rule as relayoutForm, except that overscrolled is
		                        // set on every pass here rather than only when the loader is
		                        // created.
		                        if (height > offset) {
		                            if (frame.loader == null) {
		                                frame.loader = new PagedScrollContainer(
		                                        frame.scrollOffset2, frame.screenWidth, width, 
		                                        offset, true);
		                            }
		                            frame.loader.overscrolled = true;
		                            item.setLeft(0);
		                            item.setTop(0);
		                            item.updateHeight(width - Config.scrollBarWidth);
		                            item = frame.loader;
		                            frame.loader.refreshOffset();
		                        } else {
		                            item.setLeft(frame.scrollOffset2);
		                            item.setTop(frame.screenWidth);
		                            item.setHeight(offset);
		                        }
		                        if (frame.currentItem == null) {
		                            frame.currentItem = item;
		                        }
		                    }
						}
					}
				}
				 // frame2 needs resizing if its current size differs from the free area's spans;
				 // parentChanged forces the resize as well.
				 boolean update = false;
				if(frame.frame2.getWidth() != Config.displayWidth - (Config.displayWidth - frame.statusBarHeight + frame.scrollOffset2)
						|| frame.frame2.getHeight() != frame.screenHeight - frame.screenWidth) {
					update = true;
				}
                int offset = frame.screenHeight - frame.screenWidth;
				// Without a size change or a Page root, frame2 keeps its layout and its indicators
				// stay linked as they were.
				if(update || parentChanged) {
	                if (frame.frame2 != null && !frame.loading) {
	                    frame.frame2.setHeight(Config.displayWidth
	                            - (Config.displayWidth - frame.statusBarHeight + frame.scrollOffset2));
	                    frame.frame2.setWidth(offset);
	                    frame.frame2.setInnerLeft(frame.scrollOffset2);
	                    frame.frame2.setInnerTop(frame.screenWidth);
	                    frame.frame2.relayout();
	                    // Same indicator placement and focus-chain linking as in relayoutForm.
	                    if(frame.frame2.getTopIndicator() != null){
	                        frame.frame2.getTopIndicator().parent2 = frame.frame2;
	                        frame.frame2.getTopIndicator().layout(frame.frame2.viewWidth);
	                        frame.frame2.getTopIndicator().setTop(-frame.frame2.getTopIndicator().getHeight());
	                        if(frame.frame2.lastChild != null && !frame.frame2.lastChild.equals(frame.frame2.getTopIndicator())) {
	                            frame.frame2.lastChild.focusNext= frame.frame2.getTopIndicator();
	                            frame.frame2.getTopIndicator().focusPrev = frame.frame2.lastChild;
	                            frame.frame2.lastChild= frame.frame2.getTopIndicator();
	                        }else if(frame.frame2.lastChild == null) {
	                            frame.frame2.firstChild = frame.frame2.getTopIndicator();
	                            frame.frame2.lastChild= frame.frame2.getTopIndicator();
	                        }
	                    }
	                    if(frame.frame2.getBottomIndicator() != null) {
	                        frame.frame2.getBottomIndicator().parent2 = frame.frame2;
	                        frame.frame2.getBottomIndicator().layout(frame.frame2.viewWidth);
	                        frame.frame2.getBottomIndicator().setTop(frame.frame2.getContentHeight());
	                        if(frame.frame2.lastChild != null && !frame.frame2.lastChild.equals(frame.frame2.getBottomIndicator())) {
	                            frame.frame2.lastChild.focusNext= frame.frame2.getBottomIndicator();
	                            frame.frame2.getBottomIndicator().focusPrev = frame.frame2.lastChild;
	                            frame.frame2.lastChild= frame.frame2.getBottomIndicator();
	                        }else if(frame.frame2.lastChild == null) {
	                            frame.frame2.firstChild = frame.frame2.getBottomIndicator();
	                            frame.frame2.lastChild= frame.frame2.getBottomIndicator();
	                        }
	                        
	                    }
	                }
				}
				// Rebuilds the children in relayoutForm's order: top bar, fixed layer-7
				// paragraphs, boxes, bottom bar, then layoutData.
				frame.clearChildren();
				if (frame.buttonBar != null
						&& frame.buttonBar.getPosition() == 0) {
					frame.appendChild((BaseWidget) frame.buttonBar);
				}
				applyFixedChildren(frame, frame.frame2.itemList);
				layoutBoxes(frame);
				if (frame.buttonBar != null
						&& frame.buttonBar.getPosition() == 1) {
					frame.appendChild((BaseWidget) frame.buttonBar);
				}
				frame.appendChild((BaseWidget) frame.layoutData);
				// The partial path always reattaches the page to the native layout manager,
				// without checking autoLayout.
				LayoutManager.getInstance().attachView(frame);				
				temp.removeAllElements();
				// Updates are requested only for the window currently shown.
				if(pendingFrame.equals(UiManager.getCurrentFrame())) {
				InputEventManager.requestUpdate();
				}
                updateRelayoutState();
			} else {
				if(pendingFrame.equals(UiManager.getCurrentFrame())) {
	                if(pendingFrame.getRootLayout() instanceof BaseTouchLayout) {
	                    BaseTouchLayout toucn = (BaseTouchLayout)pendingFrame.getRootLayout();
	                    toucn.refreshLayout();
	                }
	                InputEventManager.requestUpdate();
				}
			}
		}
	}

    /**
     * Copies TransitionManager.isDazzling() into its need-relayout flag.
     */
    private static void updateRelayoutState() {
    	if(TransitionManager.isDazzling()){
    		TransitionManager.setNeedRelayout(true);
    	}else{
    		TransitionManager.setNeedRelayout(false);
    	}
		
	}
	
	/**
	 * false when the queue is null or empty.
	 */
	public static boolean hasPendingRelayout() {
        return pendingFrames == null ? false : !pendingFrames.isEmpty();
    }
	
    /**
     * A MapPage handles the request itself and is never queued. Any other BaseWindow is queued
     * once; other objects are ignored. A Paragraph view whose layer is not 5 switches every
     * pending window to the full path, while any non-null view is recorded once in the window's
     * pendingViews for the partial path.
     */
    public static void addPendingRelayout(Object appen,StyledElement view) {
        if(appen instanceof MapPage) {
            ((MapPage)appen).requestRelayout();
        }else if(appen instanceof BaseWindow) {
            BaseWindow frame = (BaseWindow) appen;
            final Object pageLayer = frame;
            if (pendingFrames == null) {
                pendingFrames = new Vector<BaseWindow>(1);
            }
            if (!pendingFrames.contains(pageLayer)) {
                pendingFrames.addElement((BaseWindow)pageLayer);
            }
            
            if(view != null) {
                if(view instanceof Paragraph) {
                    if(((Paragraph)view).layer != 5) {
                        needsFullRelayout = true;
                    }
                }
                // A null view queues only the window, and the partial path then just refreshes the
                // root layout if no view was recorded.
                if(frame.pendingViews == null) {
                    frame.pendingViews = new Vector<StyledElement>();
                }
                if(!frame.pendingViews.contains(view)){
                    frame.pendingViews.addElement(view);
                }
            }
        }
        
        
    }

    /**
     * Works relative to a given area: minWidth and minHeight are percentages for scrollX and
     * scrollY, and -1 means unset. With width 480 and minWidth 25, scrollX is 120. A percent width
     * truncates, while a percent height rounds up: 33 of 752 gives 248.16, then 249. The paragraph
     * is then laid out at its inner width.
     */
    private static void applyPercentSize(final Paragraph view, final int width,
            final int offset) {
        // The horizontal offset applies only when fixed is set, the vertical one only when dirty
        // is set.
        if (view.fixed) {
            if (view.minWidth != -1) {
                float percentValue = view.minWidth;
                view.scrollX = (int) (percentValue * width / 100);
            }

        }
        if (view.dirty) {
            if (view.minHeight != -1) {
                float percentValue = view.minHeight;
                view.scrollY = (int) (percentValue * offset / 100);
            }

        }
        if (view.widthIsPercent) {
            if(view.widthPercentValue!=-1){
                view.setOuterWidth((int) (width * view.widthPercentValue / 100));
            }
            
        }
        if(view.heightIsPercent) {
            if(view.heightPercentValue!=-1){
            view.setOuterHeight((int) Math.ceil(offset * view.heightPercentValue / 100));
            }
        }
        view.layout(view.getInnerWidth());
    }

    /**
     * Handles only visible layer-7 Paragraphs, and only while frame.getFrame() is non-null. Sizes
     * are measured against the document's outer width and Config.getFontSize(). Any element that
     * is not a BaseWidget throws on the cast.
     */
    private static void  applyFixedChildren(Page frame,Vector<StyledElement> views) {
        if(views ==null) return;
        int size = views.size();
        for(int i = 0;i<size;i++) {
            BaseWidget view = (BaseWidget)views.get(i);
            if(!view.isVisible()) continue;
            if(view instanceof Paragraph) {
                Paragraph paragraph = (Paragraph)view;
                if(paragraph.layer == 7 && frame.getFrame() != null) {
                    XmlDocument doc = frame.getFrame();
                    final int width = doc.getOuterWidth();
                    final int height = Config.getFontSize();
                    // Position comes from percentages: with a document outer width of 480 and
                    // minWidth 25, scrollX is 120.
                    if (paragraph.minWidth != -1) {
                        float percentValue = paragraph.minWidth;
                        paragraph.scrollX = (int) (percentValue * width / 100);
                    }
                    if (paragraph.minHeight != -1) {
                        float percentValue = paragraph.minHeight;
                        paragraph.scrollY = (int) (percentValue * height / 100);
                    }
                    // widthValue is derived from the percentage, e.g. 50 of 480 gives 240. It is
                    // used as the outer width only when widthIsPercent is set.
                    if (paragraph.widthPercentValue != -1) {
                        paragraph.widthValue = (int) (paragraph.widthPercentValue * width / 100);
                    }
                    if (paragraph.widthIsPercent) {
                        paragraph.setOuterWidth(paragraph.widthValue);
                    }else {
                    	paragraph.setOuterWidth(doc.getInnerWidth()); //全屏fixed的特殊处理
                    }
                    if (paragraph.heightPercentValue != -1) {
                        paragraph.heightValue = (int) Math.ceil(paragraph.heightPercentValue * height / 100f);
                    }
                    if(paragraph.heightIsPercent) {
                        paragraph.setOuterHeight(paragraph.heightValue);
                    }
                    // Both dimensions are clamped to the reference size, so an outer width of 500
                    // against 480 becomes 480.
                    if(paragraph.getOuterWidth()>width) {
                    	paragraph.setOuterWidth(width);
                    }
                    if(paragraph.getOuterHeight()>height) {
                    	paragraph.setOuterHeight(height);
                    }
                    paragraph.layout(paragraph.getInnerWidth());
                    // After layout, a non-percent width is replaced by the paragraph's
                    // contentHeight.
                    if(!paragraph.widthIsPercent){
                    	paragraph.setOuterWidth(paragraph.contentHeight);
                    }
                    // The final position is applied after the size settles, and alignment is
                    // applied last.
                    paragraph.setLeft(paragraph.scrollX);
                    paragraph.setTop(paragraph.scrollY);
                    paragraph.applyAlignment();
                }
            }
        }
    }
	
	/**
	 * Places each visible child against the page's free-area edges, moving them inward in list
	 * order: with left 0 and right 480, a 100-wide layer-0 child sits at 0 and moves the left edge
	 * to 100, then an 80-wide layer-1 child sits at 400 and moves the right edge to 400. Layer 4
	 * marks the current item only when the frame is a Page.
	 */
	private static void layoutChildren(BaseWindow frame,Vector<StyledElement> components) {
        int len = components.size();
        for (int i = 0; i < len; i++) {
            BaseWidget child = (BaseWidget)components.get(i);
            if(!child.isVisible()) {
                // Invisible children skip docking and consume no edge space; they are pushed far
                // below the display, e.g. 800 gives 8,000,000.
                child.setTop(Config.displayHeight * 10000);
                continue;
            }
            // The percent settings are saved before the Paragraph branches overwrite them, and
            // restored after the switch.
            final boolean tempWP = child.widthIsPercent;
            final boolean tempHP = child.heightIsPercent;
            final float tempH = child.heightPercentValue;
            final float tempW = child.widthPercentValue;
            final int tempHV = child.heightValue;
            final int tempWV = child.widthValue;
            switch (child.layer) {
                case 0:
                    child.setEnabled3(false);
                    // Unlike the partial pass, a Paragraph is always resized here. Its height
                    // takes the vertical span, and a percent width is recomputed: -1 means the
                    // pixel widthValue, and otherwise only a paragraph with a non-null parent2 is
                    // recomputed.
                    if (child instanceof Paragraph) {
                        ((Paragraph)child).setHeight(frame.screenHeight
                                - frame.screenWidth);
                        if(tempWP) {
                            if(((Paragraph)child).widthPercentValue==-1){
                                ((Paragraph)child).setWidth(((Paragraph)child).widthValue);
                            }else if(((Paragraph)child).parent2!=null) {
                            	((Paragraph)child).setWidth((int)(ComponentBuilder.getContentWidth((StyledElement)child)*((Paragraph)child).widthPercentValue/100));
                            }
                        }
                        ((Paragraph)child).heightIsPercent = true;
                        ((Paragraph)child).heightPercentValue = -1;
                        ((Paragraph)child).layout(child.getWidth());
                    }
                    child.setLeft(frame.scrollOffset2);
                    child.setTop(frame.screenWidth);
                    if (child.isVisible()) {
                        frame.scrollOffset2 += child.getWidth();
                    }
                    break;
                case 1:
                    child.setEnabled3(false);
                    if (child instanceof Paragraph) {
                        ((Paragraph)child).setHeight(frame.screenHeight
                                - frame.screenWidth);
                        if(tempWP) {
                            if(((Paragraph)child).widthPercentValue==-1){
                                ((Paragraph)child).setWidth(((Paragraph)child).widthValue);
                            }else if(((Paragraph)child).parent2!=null) {
                                ((Paragraph)child).setWidth((int)(ComponentBuilder.getContentWidth((StyledElement)child)*((Paragraph)child).widthPercentValue/100));
                            }
                        }
                        ((Paragraph)child).heightIsPercent = true;
                        ((Paragraph)child).heightPercentValue = -1;
                        ((Paragraph)child).layout(child.getWidth());
                    }
                    child.setLeft(frame.statusBarHeight
                            - child.getWidth());
                    child.setTop(frame.screenWidth);
                    if (child.isVisible()) {
                        frame.statusBarHeight -= child.getWidth();
                    }
                    break;
                case 2:
                    child.setEnabled3(false);
                    // Top-docked paragraphs take the whole current horizontal span as their outer
                    // width.
                    if (child instanceof Paragraph) {
                        
                        ((Paragraph)child).setOuterWidth(frame.statusBarHeight
                                - frame.scrollOffset2); 
                        if(tempHP) {
                            ((Paragraph)child).setHeight(((Paragraph)child).heightValue);
                        }
                        ((Paragraph)child).widthIsPercent = true;
                        ((Paragraph)child).widthValue = ((Paragraph)child).getWidth();
                        ((Paragraph)child).layout(child.getInnerWidth());
                    }
                    child.setLeft(frame.scrollOffset2);
                    child.setTop(frame.screenWidth);
                    if (child.isVisible()) {
                        frame.screenWidth += child
                                .getHeight();
                    }
                    break;
                case 3:
                    child.setEnabled3(false);
                    if (child instanceof Paragraph) {
                        ((Paragraph)child).setWidth(frame.statusBarHeight
                                - frame.scrollOffset2);
                        if(tempHP) {
                            ((Paragraph)child).setHeight(((Paragraph)child).heightValue);
                        }
                        ((Paragraph)child).widthIsPercent = true;
                        ((Paragraph)child).widthValue = ((Paragraph)child).getWidth();
                        ((Paragraph)child).layout(child.getInnerWidth());
                    }
                    // The bottom-docked child is placed by its inner position and outer height,
                    // while the bottom edge shrinks by getHeight.
                    child.setInnerLeft(frame.scrollOffset2);
                    child.setInnerTop(frame.screenHeight
                            - child.getOuterHeight());
                    if (child.isVisible()) {
                        frame.screenHeight -= child.getHeight();
                    }
                    break;
                case 4: {
                    if (frame instanceof Page) {
                        ((Page)frame).loading = true;
                        if (((Page)frame).currentItem == null) {
                            ((Page)frame).currentItem = child;
                        }
                    }
                    break;
                }
            }
            child.widthIsPercent = tempWP;
            child.heightIsPercent = tempHP;
            child.heightPercentValue = tempH;
            child.widthPercentValue = tempW;
            child.heightValue = tempHV;
            child.widthValue = tempWV;
            // Alignment runs after the saved settings are restored, for every visible child.
            child.applyAlignment();
        }
	}
}
