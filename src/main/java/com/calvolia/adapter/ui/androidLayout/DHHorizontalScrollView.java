/*
 * Hosts a widget page inside a horizontal scroll view and turns raw touches into clicks, manual
 * horizontal drags, swipe callbacks and animated page snapping. The view tree is this view, then a
 * horizontal LinearLayout, then an AbsoluteLayout whose only child paints the page with
 * page.drawToCanvas. onInterceptTouchEvent decides whether a horizontal drag belongs to this view,
 * skipping drags over a nested HorizontalScrollView, a focusable inline editor or a WebView.
 * onTouchEvent routes press, move and release. onTouchEnd either dispatches a click or asks the
 * PagedScrollContainer for a snap target, which startPageScroll animates through the Scroller and
 * computeScroll. pressDownX/pressDownY, lastX, _isIntercept and pageChangePending carry state from
 * one call to the next.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.FormScreen;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.ListLayout;
import com.calvolia.widget.PagedScrollContainer;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.SeekBar2;
import com.calvolia.widget.SeekButton;
import com.calvolia.widget.TabBar;

/**
 * Serves as an AbsoluteLayoutProvider by handing out the inner AbsoluteLayout that holds the
 * page-drawing view.
 */
public class DHHorizontalScrollView extends HorizontalScrollView implements AbsoluteLayoutProvider {
	private BaseWidget page;
	private final String tag = "DHHorizontalScrollView";
	private AbsoluteLayout contentLayout;
	
	/**
	 * Horizontal velocity in pixels per second, read from the tracker at touch end; divided by 50
	 * it becomes the container's verticalVelocity.
	 */
	int velocityX=0;
    /**
     * pressDownX and pressDownY come from the ACTION_DOWN seen in onInterceptTouchEvent, and every
     * later threshold test measures from them; lastX is the previous x of a manual drag and stays
     * -1 until the first press.
     */
    private int pressDownY=0,lastX=-1;
    private int pressDownX=0;
    /**
     * While true, onTouchEvent moves the scroll position itself and does not hand the event to
     * HorizontalScrollView's own handling.
     */
    public boolean _isIntercept = false;
    /**
     * Set when a press arrives within the press-delay window, so that the matching ACTION_UP is
     * swallowed as well.
     */
    boolean ignoreTouch;
    /**
     * Set by startPageScroll when the snap lands on a different page, and cleared by computeScroll
     * after firePageChanged has run once.
     */
    public boolean pageChangePending = false;
	private GestureDetector gestureDetector;
	VelocityTracker velocityTracker;
	Scroller scroller; 
	

    private LinearLayout container;

	/**
	 * setPage must run before initView, because initView casts the page field to size the content
	 * layout.
	 */
	public DHHorizontalScrollView(Context context, PagedScrollContainer page) {
		super(context);
		setPage(page);
		initView(context,page);
	}
	
	
	public void setPage(BaseWidget page) {
		this.page = page;
	}
	
	public BaseWidget getPage() {
		return page;
	}
	

	@Override
	public AbsoluteLayout asAbsoluteLayout() {
		return contentLayout;
	}
	
	
	/**
	 * The page's order doubles as a pending horizontal scroll position that is applied once after
	 * layout and then reset to -1, so -1 means nothing is pending; for example, order 480 scrolls
	 * to x 480.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (getPage().getOrder() != -1) {
			Logger2.logMsc("qa11 DHHorizontalView onLayout scrollTo "+getPage().getOrder());
			scrollTo(getPage().getOrder(),getScrollY());
			getPage().setOrder(-1);
		}
	}

	/**
	 * The scroll bar is shown only while the container's pullingTop is set, and fading edges are
	 * switched off.
	 */
	public void initView(Context context, final PagedScrollContainer currentPage) {
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);		
		this.setFadingEdgeLength(0);
		
		if (!currentPage.pullingTop) {
			this.setHorizontalScrollBarEnabled(false);
		}
		this.setHorizontalFadingEdgeEnabled(false);
		
		container = new LinearLayout(context);		
		container.setOrientation(LinearLayout.HORIZONTAL);
		// Color.alpha(0) evaluates to 0, so the background is fully transparent.
		container.setBackgroundColor(Color.alpha(0));		

		contentLayout=new AbsoluteLayout(context);

		// The anonymous child paints nothing of its own; every draw is delegated to the page
		// widget.
		contentLayout.addView(new View(context){
			@Override
			protected void onDraw(Canvas arg0) {
				super.onDraw(arg0);
				page.drawToCanvas(arg0);
			}			
		});
		PagedScrollContainer p= (PagedScrollContainer)page;
		
		// Width comes from fixedHeight and height from getScrollableHeight, placed at 0,0; this
		// width also bounds manual scrolling.
		AbsoluteLayout.LayoutParams lParam = new AbsoluteLayout.LayoutParams(
					p.fixedHeight,p.getScrollableHeight(), 0, 0);
		
		container.addView(contentLayout, lParam);
		addView(container);
		invalidate();
		// The Scroller only holds animation state; computeScroll turns it into actual scroll
		// positions.
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(new HorizontalGestureListener());
	}
	
	/**
	 * The tracker is obtained lazily and fed every event that reaches onTouchEvent, so onTouchEnd
	 * can read a velocity.
	 */
	public void recordVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int _x =(int) ev.getX();
		int _y = (int)ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			    pressDownY = _y;
			    pressDownX = _x;
			    lastX = (int) ev.getX();
			    break;
			case MotionEvent.ACTION_MOVE:
				// A vertical move beyond lineSpacingB withdraws the claim, but the horizontal test
				// below runs afterwards and can claim the gesture again.
				if (Math.abs(_y - pressDownY) > GraphicsUtil.lineSpacingB) {
					_isIntercept = false;
				}
				
				// Example: a press at (100,200) and a move to (160,210) give dx 60 and dy 10, so
				// the gesture is claimed if lineSpacing is below 60 and nothing nested lies under
				// the finger.
				if (Math.abs(_x - pressDownX) > GraphicsUtil.lineSpacing && Math.abs(_x - pressDownX) > Math.abs(_y - pressDownY)) {
					page.setLayoutDirty(false);
					// intercept only when no nested horizontal view or web view is under the finger
					if(!containsHorizontalViewAt(this,(int) ev.getRawX(),(int) ev.getRawY())){
						if(!containsWebViewAt(this,(int) ev.getRawX(),(int) ev.getRawY())){
							_isIntercept = true;
							// Resetting lastX here makes the first manual scroll step measure from
							// the point of interception, not from the original press.
							lastX = (int) ev.getX();
							Logger2.log(tag, "dev DHHorizontalView.onInterceptTouchEvent() Action Move--isIntercept= "+_isIntercept+" _x= "+_x+" ,mPressedX= "+pressDownX);
						}
					}
				}
				break;				
		}
		// The flag persists between calls and is cleared in onTouchEnd or when a drag is cancelled.
		return _isIntercept;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
		recordVelocity(event);
	    // Velocity is recorded before this check, so events that arrive while input is locked
	    // still count toward the fling speed.
	    if( InputEventManager.isEventLocked()) {
	    	return false;
	    }
	    boolean result = false;
		final int _x =(int) event.getX();
		final int _y = (int)event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// ignore a press that follows the previous one too quickly
				if (Math.abs(System.currentTimeMillis() - Config.getLastTouchTime()) < Config.getPressDelayTime()) {
					System.out.println("qa DHHorizontalView return "+ " sT "+System.currentTimeMillis() + " cT "+Config.getLastTouchTime() + " plus "+(System.currentTimeMillis() - Config.getLastTouchTime()));
					ignoreTouch = true;
					return true;
				}
				System.out.println("qa DHHorizontalView gogo "+ " sT "+System.currentTimeMillis() + " cT "+Config.getLastTouchTime() + " plus "+(System.currentTimeMillis() - Config.getLastTouchTime()));
				// Storing the time makes the next press within getPressDelayTime get ignored.
				Config.setLastTouchTime(System.currentTimeMillis());

				ignoreTouch = false;
				// A TabBar parent gets view-relative coordinates, and a SeekButton page forwards
				// to its parent; any other page gets content coordinates, so x 50 at scrollX 320
				// becomes 370.
				if (page.parent2 instanceof TabBar) {
					TabBar tabBar = (TabBar) page.parent2;
					tabBar.onTouchDown(_x, _y);
				} else {
					if(page instanceof SeekButton){
						SeekButton seekButton=(SeekButton)(page.parent2);
						seekButton.onTouchDown(_x, _y);
					}else{
						page.onTouchDown(_x + getScrollX(), _y + getScrollY());
					}
				}
				PlatformUtil2.refreshAndroidLayout();
				break;
			case MotionEvent.ACTION_UP:
				if(ignoreTouch) {
					return true;
				}
				 // Clears the root container's pressed flag before the release is handled.
				 if(getPage().getRootContainer()!=null)
					 getPage().getRootContainer().pressed=false;
				onTouchEnd(_x, _y);				
				break;
				
			case MotionEvent.ACTION_MOVE:{
					
				if (Math.abs(_x - pressDownX) > GraphicsUtil.lineSpacing) {
					page.setLayoutDirty(false);
					TaskEngine.getBackgroundInstance().clearBackground();
				}	
				
				if (Math.abs(_y - pressDownY) > GraphicsUtil.lineSpacingB) {
					page.setLayoutDirty(false);
					TaskEngine.getBackgroundInstance().clearBackground();
				}	
				
				checkPageSwipe(event);
				
				((PagedScrollContainer)page).setDragOffset(_x - pressDownX);

				// An active seek bar or command-bar scroller consumes the move before container
				// dragging or manual scrolling; the command-bar x is made relative by subtracting
				// the scroller's screen x.
				FormScreen newCurrentContainer=UiManager.getCurrentContainer();
				if(newCurrentContainer!=null){
					SeekBar2 newCurentSeekBar=newCurrentContainer.getCurrentSeekBar();
					if(newCurentSeekBar!=null&&newCurentSeekBar.seekButton!=null){
						newCurentSeekBar.seekButton.updateValueFromPosition(_x, newCurentSeekBar);
						InputEventManager.requestUpdate();
						return true;
					}
					
					ListLayout newCurentScrollBar=newCurrentContainer.getCommandBar();
					if(newCurentScrollBar!=null&&newCurentScrollBar.scroller!=null){
						newCurentScrollBar.scroller.onTouchMove(_x-newCurentScrollBar.scroller.getScreenX(), _y);
						InputEventManager.requestUpdate();
						return true;
					}					
				}
				if(((PagedScrollContainer)page).isDragging()){
					return true;
				}
				if(_isIntercept){ //if intercept touchEvent then scroll by myself;
					try{
						int xPosition = (int) event.getX();
						int scrollX = getScrollX();
			            // Moving the finger left scrolls right: with scrollX 100, lastX 300 and x
			            // 280, newX is 120, kept within 0 and the content layout's width.
			            int deltaX = lastX - xPosition;
			            lastX = xPosition;
			            int newX = scrollX + deltaX;
			            if (newX <= 0) { 
				                newX = 0;
				            } else if (newX > contentLayout.getWidth()) {
				            	newX= contentLayout.getWidth() ;
				            }
			            scrollTo(newX, getScrollY());
			            return true; 
					}catch(Throwable t){
						t.printStackTrace();
					}
				}
				  
							
					break;
				}				

			default:
				break;
			// A cancel after a horizontal move beyond lineSpacing only drops the claim; any other
			// cancel is handled like a release, with click and snap.
			case MotionEvent.ACTION_CANCEL:{
				Logger2.logWithLevel(tag, "dev DHHorizontalView.onTouch call MotionEvent.ACTION_CANCEL when _y= "+event.getY()+" Before press--mPressedY= "+pressDownY, "E");
				if (Math.abs(_x - pressDownX) > GraphicsUtil.lineSpacing) {
					page.setLayoutDirty(false);
					TaskEngine.getBackgroundInstance().clearBackground();
					_isIntercept = false;
				}else
					onTouchEnd(_x, _y);				
				break;
			}
		}
		
		try{
			// With a dragged view present, the base handling still runs but its result is dropped,
			// so the method returns false.
			if(!_isIntercept) {
				if(LayoutManager.getInstance().getDraggedView()!=null) {
					super.onTouchEvent(event);
				}
				else
					result = super.onTouchEvent(event);
			}

		}catch(Throwable t){
			t.printStackTrace();
		}
		return result;
		}
		catch (Exception e) {
			Logger2.logMsc("DHScollView onTouchEvent Exception");
			e.printStackTrace();
			return false;
		}
	}
	


	/**
	 * Reports a swipe once the finger has moved more than 200 px at an edge, and can do so on
	 * every qualifying move. Example: with fixedHeight 960, pageStep 320 and scrollX 640, a press
	 * at 500 that is now at 250 reports "left".
	 */
	private void checkPageSwipe(MotionEvent event) {
		if((getScrollX()+((PagedScrollContainer)page).pageStep)>=((PagedScrollContainer)page).fixedHeight){
			if(pressDownX-(int) event.getX()>200)
				if(getPage().getRootContainer()!=null) {
					getPage().getRootContainer().onSwipe("left");
				}
		}
			

		
		if(getScrollX()<=0){
			if((int) event.getX()-pressDownX>200)
				
				if(getPage().getRootContainer()!=null) {
				Logger2.log("ontounchmove", "ontounch");
				
					getPage().getRootContainer().onSwipe("right");
				}
		}
	}

	
	private void onTouchEnd(final int xx , final int yy) {
			
	
        // Both deltas must stay under the tap thresholds for a click, which is handed to
        // StringUtil.execute as a runnable using the release coordinates.
        if ((Math.abs(xx- pressDownX) < GraphicsUtil.lineSpacing & Math.abs(yy - pressDownY) <= GraphicsUtil.lineSpacingB)) {
	            StringUtil.execute(new Runnable() {
	                @Override
	                public void run() {
	                    dispatchClick(xx, yy);
	                }
	            });
	        }
        
        
        {
        	// The units argument of 1000 gives pixels per second.
        	velocityTracker.computeCurrentVelocity(1000);
        	velocityX=(int)velocityTracker.getXVelocity();
        }
		// Snapping applies only to paged, scroll-enabled containers that are not dragging. The
		// candidate is the current page offset plus the drag distance; for page 2, pageStep 320, a
		// press at 400 and a release at 250 it is 640 + 150 = 790. A velocity of -1500 gives
		// verticalVelocity 30.
		if((page instanceof PagedScrollContainer)&&((PagedScrollContainer)page).isScrollEnabled()&&((PagedScrollContainer)page).paged&&!((PagedScrollContainer)page).isDragging()){
		
			
			PagedScrollContainer p= (PagedScrollContainer)page;
			int cp=p.currentPage;
			int pageStep = p.pageStep;					
			p.verticalVelocity=Math.abs(velocityX/50);
			((PagedScrollContainer) page).computeSnapTarget(cp*pageStep+(pressDownX-xx));
			startPageScroll();
        }
        
		// Any seek bar or command bar still active gets its release, and the form then drops it
		// and relays out.
		FormScreen _currentContainer=UiManager.getCurrentContainer();
		if(_currentContainer!=null){
			SeekBar2 _currentSeekBar=_currentContainer.getCurrentSeekBar();
			if(_currentSeekBar!=null) {
				if(_currentSeekBar.seekButton!=null){
					_currentSeekBar.seekButton.onTouchUp(xx, yy);
					_currentContainer.setCurrentSeekBar((SeekBar2)null);
					_currentContainer.setLayoutDirty(false);					
				}
			}
			
			ListLayout _currentScrollBar=_currentContainer.getCommandBar();
			if(_currentScrollBar != null) {
				if(_currentScrollBar.scroller!=null){
					_currentScrollBar.scroller.onTouchUp(xx, yy);
					_currentContainer.setCommandBar((ListLayout)null);
					_currentContainer.setLayoutDirty(false);
				}				
			}
			
		}	
		
        // Clearing the flag makes the next gesture start unclaimed.
        _isIntercept = false;
        page.setLayoutDirty(false);
    }

    /**
     * HorizontalScrollView calls this on release with the fling speed; only non-paged or
     * scroll-disabled containers let it run.
     */
    @Override
    public void fling(int velocity) {
        // paged containers snap to pages instead of flinging
        if (!((PagedScrollContainer)page).isScrollEnabled() || !((PagedScrollContainer)page).paged) {
            super.fling(velocity);
        }
    }
    
    /**
     * computeSnapTarget must have set snapTarget first. When pageStep is non-zero, the target page
     * becomes current and a page change is flagged if it differs. The scroll then animates over
     * 300 ms; from scrollX 790 to snapTarget 960 the delta is 170.
     */
    public void startPageScroll() {
        PagedScrollContainer horizontalContainer = ((PagedScrollContainer)page);
        if(horizontalContainer.pageStep!=0){
            int destination = horizontalContainer.getTargetPageIndex();
            if(horizontalContainer.currentPage!=destination){
                pageChangePending = true;
            }
            horizontalContainer.setCurrentPage(destination);
        }
        int deltaX = ((PagedScrollContainer) page).snapTarget - getScrollX();
        scroller.startScroll(getScrollX(), 0, deltaX, 0, 300);
        
        // Calling computeScroll at once applies the first animation frame without waiting for a
        // redraw.
        this.computeScroll();
        this.invalidate();
        
    }

    /**
     * Uses the same coordinate rules as the press routing in onTouchEvent, so a press and its
     * click land at matching positions.
     */
    private void dispatchClick(int _x, int _y) {
        if (page.parent2 instanceof TabBar) {
            TabBar tabBar = (TabBar) page.parent2;
            tabBar.onTouchUp(_x, _y);
        } else {
            page.onTouchUp(getScrollX() + _x, getScrollY() + _y);
        }
    }
    
    /**
     * Each frame scrolls to the Scroller's current x with y forced to 0 and posts another redraw;
     * when the animation ends with a change pending, firePageChanged runs exactly once.
     */
    @Override
	public void computeScroll() {
    	if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            
            postInvalidate();
            
            if (scroller.isFinished()) {
            	if(pageChangePending){
            		Logger2.logMsc("onPageChanged");
            		((PagedScrollContainer)page).firePageChanged();
            		pageChangePending = false; 
            	}
	               	
            }
        }
    	else{
    		scroller.abortAnimation();	
    	}
        super.computeScroll();
    }

	public void scrollToPosition(int x, int y) {
		super.scrollTo(x, y);
	}
	
	public int getScrollPosition() {
		return getScrollX();
	}
	
	
	/**
	 * Searches depth first, starting at the children so this view itself never matches, for a
	 * nested HorizontalScrollView or a focusable InlineEditText containing the raw screen point,
	 * and returns at the first hit.
	 */
	private boolean containsHorizontalViewAt(ViewGroup dv,int _x,int _y){
		int count=dv.getChildCount();
		boolean result=false;
		for(int i=0;i<count;i++){
			if(dv.getChildAt(i) instanceof ViewGroup){
				ViewGroup nextHor=(ViewGroup)dv.getChildAt(i);
				if(nextHor instanceof HorizontalScrollView){
					result=isPointInView(_x, _y, nextHor);
					if(result){
						return result;
					}
				}
				
				if(nextHor.getChildCount()>0&&!result){
					result=containsHorizontalViewAt(nextHor,_x,_y);
					if(result){
						return result;
					}
				}
			}	
			if(dv.getChildAt(i) instanceof LayoutManager.InlineEditText){
				View v=dv.getChildAt(i);
				Logger2.log("DHHorizontalView", "dev isContainHorizontalViewOrDHTextField() _childTextField.isFocusable()= " + v.isFocusable());
				if (v.isFocusable()) {
					// A hit on a focusable editor ends the search at once.
					result=isPointInView(_x, _y, v);
					if(result){
						return result;
					}
				}
			}
			
		}
		return result;
	}
	
	
	/**
	 * Compares a screen point with the view's on-screen origin and its size; a null view gives
	 * false.
	 */
	private boolean isPointInView(int _x, int _y,View _view) {
		if(_view!=null) {
			int[] location = new int[2];
			_view.getLocationOnScreen(location);
			if(StringUtil.isInRect(_x, _y, location[0], location[1], _view.getWidth(), _view.getHeight())){
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * Searches depth first for a WebView containing the screen point; once the result is true it
	 * stays true and deeper searches are skipped.
	 */
	private boolean containsWebViewAt(ViewGroup dv,int _x,int _y){
		int count=dv.getChildCount();
		boolean result=false;
		for(int i=0;i<count;i++){
			if(dv.getChildAt(i) instanceof ViewGroup){
				ViewGroup nextHor=(ViewGroup)dv.getChildAt(i);
				if(nextHor instanceof WebView){
					if(nextHor != null) {
						int[] location = new int[2];
						nextHor.getLocationOnScreen(location);
						if(StringUtil.isInRect(_x, _y, location[0], location[1], nextHor.getWidth(), nextHor.getHeight())){
							result=true;
						}
					}
				}
				
				if(nextHor.getChildCount()>0&&!result){
					result=containsWebViewAt(nextHor,_x,_y);
				}
			}
			
		}
		
		return result;
	}
	
}
