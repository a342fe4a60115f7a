/*
 * Hosts a ScrollView whose overridden drawing paints a target widget and whose touch handling
 * forwards gestures to that widget. The ScrollView sends every touch event to handleTouch first,
 * which turns Android actions into widget calls. A down records the press point and registers this
 * layout with LayoutManager as the dragged view. Moves beyond a small threshold go to the active
 * seek bar, the command bar scroller or a stroke canvas, and can fire swipes. Up and cancel hand
 * the touch-up to StringUtil.execute through postTouchUp. A down that arrives within Config's
 * press delay of the last accepted touch is ignored together with its matching up.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.widget.FormScreen;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.ListLayout;
import com.calvolia.widget.SeekBar2;
import com.calvolia.widget.StrokeCanvasItem;
import com.calvolia.widget.UiManager;

public class BaseTouchLayout extends AbsoluteLayout implements AbsoluteLayoutProvider{
	private ScrollView scrollView;    
	private com.calvolia.widget.BaseWidget target;
	private AbsoluteLayout contentLayout;
	/**
	 * Press point from the last accepted ACTION_DOWN; moves, swipes and the cancel check all
	 * measure against it.
	 */
	private int pressX;
	private int pressY;
	private final String logTag="DHBaseView";
	
	/**
	 * Both stay -1 until a down lands on a visible target, and that down then records them.
	 */
	private int savedPressY=-1;
	private int savedTop=-1;
	
	/**
	 * Set when a down comes too soon after the previous one, so that the matching up is skipped as
	 * well; moves are not gated by it.
	 */
	boolean ignoreTouch=false;
	
	public BaseTouchLayout(Context context,com.calvolia.widget.BaseWidget target){
		super(context);
		setTarget(target);
		initScrollView(context);
	}
	
	public void setTarget(com.calvolia.widget.BaseWidget target){
		this.target=target;
	}

	public com.calvolia.widget.BaseWidget getTarget(){
		return target;
	}
	
	/**
	 * With a null target nothing is built, so scrollView and contentLayout stay null,
	 * asAbsoluteLayout returns null and refreshLayout does nothing.
	 */
	public void initScrollView(Context context){
		if(getTarget()!=null){
			scrollView=new ScrollView(context){
			
				@Override
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					// Never intercepting leaves events aimed at child views with those children.
					return false;
				}				
				@Override
				public boolean onTouchEvent(MotionEvent event){
					boolean handled = false;
					try{
					    // While input is locked, events are neither forwarded nor scrolled.
					    if(InputEventManager.isEventLocked()) {
					        return false;
					    }
					    
						int action = event.getAction();
						int x = (int)event.getX();
						int y = (int)event.getY();
						// The widget sees the event before ScrollView scrolling, and invalidate
						// redraws it with any state the widget changed.
						handleTouch(action, x, y);
						invalidate();
						// Once a layout is registered as dragged, ScrollView still processes the
						// event, but its result is dropped and false is returned.
						if(LayoutManager.getInstance().getDraggedView()==null){
							handled = super.onTouchEvent(event);
						}
						else{
							super.onTouchEvent(event);
						}
						
					}catch(Exception ex){
						// Exceptions are logged and swallowed, and the event reports as unhandled.
						Logger2.logMsc(logTag+" onTouchEvent Exception");
						ex.printStackTrace();
					}
					return handled;
				}
				
				
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					if(LayoutManager.getInstance().overlay.getChildAt(0)!=null) {
					    PageSwitcher.getInstance().onReady();
					}

					// The target is painted over the ScrollView's own drawing: drawTo first, then
					// drawToCanvas.
					if(target!=null){
						target.drawTo(canvas);	
						target.drawToCanvas(canvas);
					}
				}
			};
			AbsoluteLayout.LayoutParams scrollLayoutParam=new AbsoluteLayout.LayoutParams(target.getOuterHeight(),target.getOuterWidth(), 0, 0);
			addView(scrollView,scrollLayoutParam);
			
			scrollView.setBackgroundColor(Color.WHITE);
			// ViewGroups skip onDraw unless this is cleared, and the target is painted from
			// onDraw.
			scrollView.setWillNotDraw(false);
			
			contentLayout=new AbsoluteLayout(context);
			// A zero-sized View placed at offsets taken from the target's outer size makes the
			// AbsoluteLayout measure at least that far, which gives the ScrollView an extent to
			// scroll over.
			contentLayout.addView(new android.view.View(context),new AbsoluteLayout.LayoutParams(0, 0,target.getOuterHeight(), target.getOuterWidth()));
			contentLayout.setBackgroundColor(Color.alpha(0));
			contentLayout.setWillNotDraw(false);
			scrollView.removeView(contentLayout);
			// A ScrollView accepts only one direct child, so contentLayout is that child and
			// anything else must be added inside it.
			scrollView.addView(contentLayout);
			
			scrollView.setFadingEdgeLength(0);
			scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			scrollView.setVerticalFadingEdgeEnabled(false);
			scrollView.setVerticalScrollBarEnabled(false);
		}		
	}
	
	/**
	 * Always returns true; ACTION_DOWN and ACTION_UP are the only actions gated by the press-delay
	 * check.
	 */
	public boolean handleTouch(int action,int x,int y){

		if(action == MotionEvent.ACTION_CANCEL){
			Logger2.logWithLevel(logTag, "qzk "+logTag + " call MotionEvent.ACTION_CANCEL when _y= "+y +" Before press--mPressY= "+pressY, "E");
			int lineSpace = GraphicsUtil.lineSpacingB; 
			// A cancel after more vertical travel than lineSpacingB counts as a scroll. For
			// example, with a spacing of 20 and pressY 100, a cancel at y 130 clears background
			// work, while one at y 110 still delivers a touch-up.
			if(Math.abs(y-pressY) > lineSpace){//点击超出范围，清空后台任务
				target.setLayoutDirty(false);
				TaskEngine.getBackgroundInstance().clearBackground();
			}else{
				postTouchUp(x, y);
			}
		}
		else if(action==MotionEvent.ACTION_DOWN){
			// Example: with a delay of 300 ms, a last touch at 1000 and now at 1200, the down is
			// ignored. lastTouchTime is not updated then, so the window keeps counting from the
			// last accepted down.
			if(Math.abs(System.currentTimeMillis()-Config.getLastTouchTime())<Config.getPressDelayTime()){
				ignoreTouch=true;
			}else{
				Logger2.logMsc(logTag+" ACTION_DOWN gogo "+(System.currentTimeMillis()-Config.getLastTouchTime()));
				Config.setLastTouchTime(System.currentTimeMillis());
				
				ignoreTouch=false;
				pressX=x;
				pressY=y;
				// Only a visible target becomes the dragged view, and that in turn makes the
				// ScrollView's onTouchEvent drop its own result.
				if(getTarget().isVisible()){
					LayoutManager.getInstance().setDraggedView(this);
					savedPressY=y;
					savedTop=getTop();
				}			
				target.onTouchDown(x, y);
				PlatformUtil2.refreshAndroidLayout();
				PlatformUtil2.hideSoftInput();
			}
		}
		else if(action==MotionEvent.ACTION_UP){
			if(!ignoreTouch){
				Logger2.logMsc(logTag+" ACTION_UP gogo ");
				if(getTarget().isVisible()){
					LayoutManager.getInstance().setDraggedView((BaseTouchLayout) null);
				}
			
				postTouchUp(x, y);
				if(getTarget().getRootContainer()!=null){
					getTarget().getRootContainer().currentPage=false;
				}
			}
		}
		else if(action==MotionEvent.ACTION_MOVE){
			
			// Both axes are tested, x against lineSpacing and y against lineSpacingB, so small
			// jitter after a press is not treated as movement.
			if(Math.abs(x-pressX)>GraphicsUtil.lineSpacing ||
					Math.abs(y-pressY)>GraphicsUtil.lineSpacingB){ // 移动超出一定范围才会有滑动
			  FormScreen fs = UiManager.getCurrentContainer();
		       if(fs!=null){
		           SeekBar2 sb=fs.getCurrentSeekBar();
	              ListLayout listLayout =fs.getCommandBar();
	              // Routing order is the active seek bar, then the command bar scroller, then a
	              // StrokeCanvasItem target. Coordinates are made relative to the control's screen
	              // X.
	              if(sb!=null && sb.seekButton!=null){
	                  Logger2.log(logTag, "move-seekBar-"+x+"yyyyy:---"+y);
	                  sb.seekButton.updateValueFromPosition(x-sb.seekButton.getScreenX(), sb);                        
	              } else if(listLayout!=null&&listLayout.scroller!=null){
	                  listLayout.scroller.onTouchMove(x-listLayout.scroller.getScreenX(),y);
	              }else if(getTarget() instanceof StrokeCanvasItem){
	                  target.onTouchMove(x,y);
	              }
		       }else if(getTarget() instanceof StrokeCanvasItem){
                  target.onTouchMove(x,y);
              }

		             // Each move more than 200 px from pressX fires a swipe, so a single long drag
		             // can fire it repeatedly. For example, pressX 400 and x 150 give 250, which
		             // fires left.
		             if(pressX-x>200){
		               if(getTarget().getRootContainer()!=null){
		                   getTarget().getRootContainer().onSwipe("left");
		                   
		               }
		             }
		             if(x-pressX>200){
		               if(getTarget().getRootContainer()!=null){
		                   getTarget().getRootContainer().onSwipe("right");
		                   
		                  }
		             }	
			}
		}
		
		return true;
	}
	
	//把抬起事件交给任务执行
	private void postTouchUp(final int x,final int y){
		StringUtil.execute(new Runnable(){
			@Override
			public void run() {
			      FormScreen fs = UiManager.getCurrentContainer();
		       if(fs!=null){
			           SeekBar2 sb=fs.getCurrentSeekBar();
                  ListLayout listLayout =fs.getCommandBar();
                  if(sb!=null && sb.seekButton!=null){
                      sb.seekButton.onTouchUp(x-sb.seekButton.getScreenX(), y-sb.seekButton.getScreenY());                        
                      Logger2.log(logTag, "-up=seekbar"+x+"yyyyy:---"+y);
                      fs.setCurrentSeekBar(null);
                      fs.setLayoutDirty(false);
                  } else if(listLayout!=null&&listLayout.scroller!=null){
                      listLayout.scroller.onTouchUp(x-listLayout.scroller.getScreenX(), y-listLayout.scroller.getScreenY());
                      fs.setCommandBar(null);
                      fs.setLayoutDirty(false);
                  }else{
                      target.onTouchUp(x,y);
                  }
		       }else{
		           target.onTouchUp(x,y);
		       }
			
			}
			 
		});
	}
	
	@Override
	public AbsoluteLayout asAbsoluteLayout() {
		return contentLayout;
	}

	/**
	 * Keeps the current width, height and left and replaces only the top. Off the main thread, the
	 * change is posted and the size is read when the callback runs.
	 */
	public void setVerticalPosition(final int verticalPosition) {
	  if (PlatformUtil2.isMainThread()) {
	    LayoutParams lp=new AbsoluteLayout.LayoutParams(getWidth(),getHeight(),getLeft(),verticalPosition);
	    setLayoutParams(lp);
	  } else {
	    Converter callback = new Converter() {
        @Override
        public Object convert(Object input) {
          LayoutParams lp=new AbsoluteLayout.LayoutParams(BaseTouchLayout.this.getWidth(),BaseTouchLayout.this.getHeight(),BaseTouchLayout.this.getLeft(),verticalPosition);
          BaseTouchLayout.this.setLayoutParams(lp);
          BaseTouchLayout.this.invalidate();
          return null;
        }
       };
       PlatformUtil2.postCallback(callback, null);
	  }
	}
	
	/**
	 * The invalidation goes through LayoutManager, and any failure there is printed rather than
	 * thrown.
	 */
	public void refreshLayout(){
		if (scrollView!=null) {
			try{
				if(LayoutManager.getInstance()!=null){
					LayoutManager.getInstance().postInvalidateView(scrollView);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	
}
