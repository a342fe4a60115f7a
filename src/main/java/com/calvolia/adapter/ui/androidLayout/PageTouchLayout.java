/*
 * A transparent layout that passes touches to its target widget. handleTouch records the press
 * point, which later move events are compared against. A plain target gets the press, release and
 * move directly. A ProgressView or NodeView target instead routes through the loading dialog's
 * content view, which gets the touch only when it is focused or a visible popup exists; otherwise
 * the current frame handles the press. Every press also requests an input update and an Android
 * layout refresh.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.callback.Marker;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.DialogPanel;
import com.calvolia.widget.ComponentBuilder;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.NodeView;
import com.calvolia.widget.Page;
import com.calvolia.widget.PopupManager;
import com.calvolia.widget.ProgressView;
import com.calvolia.widget.Resources;
import com.calvolia.widget.UiManager;

/**
 * Transparent touch layout that forwards touch events to its target widget.
 */
public class PageTouchLayout extends BaseTouchLayout implements Marker {

	public static boolean enabled=false;
	/**
	 * The last press point; moves are forwarded only when the pointer has left it.
	 */
	private int pressX2;
	private int pressY2;
	
	
	/**
	 * Clears the background of this layout, its absolute layout and that layout's parent view, if
	 * any, so the page underneath shows through.
	 */
	public PageTouchLayout(Context context, BaseWidget target) {
		super(context, target);
        setBackgroundColor(Color.alpha(0));
        asAbsoluteLayout().setBackgroundColor(Color.alpha(0));
        if(asAbsoluteLayout().getParent() instanceof View){
        	((View) asAbsoluteLayout().getParent()).setBackgroundColor(Color.alpha(0));
        }
	}

	
	/**
	 * Empties the inner absolute layout first, then removes this layout's own children.
	 */
	public void clearChildViews(){
		asAbsoluteLayout().removeAllViews();
		this.removeAllViews();
	}


	/**
	 * Only a DialogPanel target with a non-null container is affected; for any other target the
	 * call does nothing.
	 */
	public void setScrollEnabled(boolean enable) {
		if(getTarget() != null && getTarget() instanceof DialogPanel){
			DialogPanel panel = (DialogPanel)getTarget();
			if(panel.container != null){
				panel.container.scrollEnabled = enable;
				
			}
		}
	}
	
	// 点(x,y)是否在容器内
	private boolean isPointInside(int x, int y,ProgressView _progressView){
		// The test rectangle starts at the view's screen origin but uses the full screen size, not
		// the view's own size; an origin of (0,100) on a 480x800 screen accepts y values up to
		// 900.
		if(StringUtil.isInRect(x, y, _progressView.getScreenX(), _progressView.getScreenY(), Config.screenWidth, Config.screenHeight)){
			return true;
		}else{
			return false;
		}
	}
	
	private boolean isTouchingTarget(ProgressView pv){
		// True when pv is focused, or when a loading dialog and a visible current popup both
		// exist, whatever pv is.
		if(((pv!= null) && (pv.isFocused()) ||
				((UiManager.getInstance().loadingDialog != null) && (PopupManager.currentPopup != null) && (!PopupManager.currentPopup.hidden)))){
				return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * Always returns true, so this layout consumes every touch it receives.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event.getAction(), (int) event.getX(), (int) event.getY());
		return true;
	}

	@Override
	public boolean handleTouch(int action ,int _mouseX , int _mouseY){
		
        switch(action){
			case MotionEvent.ACTION_DOWN:
				pressX2 = _mouseX;
				pressY2 = _mouseY;
				final int x = _mouseX;
                final int y = _mouseY;
				if(getTarget() != null){
					
					if((getTarget() instanceof ProgressView) || 							//系统包含着二级页面例如进度条,选取条.
							(getTarget() instanceof NodeView)){
						
						if(UiManager.getInstance().loadingDialog != null){
							ProgressView _progressView = UiManager.getInstance().loadingDialog.contentView;
							
							// This test passes when the view is focused or a popup is showing,
							// and only when the view is not null.
							if((_progressView != null) && ((_progressView.isFocused()) ||
									((UiManager.getInstance().loadingDialog != null) && (PopupManager.currentPopup != null) && 
											(!PopupManager.currentPopup.hidden)))){
								
								int type = _progressView.getMode();
								// In mode 8 the progress view gets the press only when the point
								// falls on its child's node, measured relative to the child's
								// screen position; any other press goes to the current page unless
								// the mode is 1 or 3.
								if (type == 8) {
									// 点在拖动块的命中区域内时交给该控件处理
									if (_progressView != null && _progressView.child != null && _progressView.child.node != null
											&& ComponentBuilder.isWithinBounds(x - _progressView.child.getScreenX(), y - _progressView.child.getScreenY(), _progressView.child.node)) {
										_progressView.onTouchDown(x, y);
									} else {
										Page currentPage  = (Page) UiManager.getCurrentFrame();
										if (type != 1 && type != 3) {
											currentPage.handlePress(x, y);
										}
									}
									
								} else {
									// In other modes, a point within the progress view's rectangle
									// reaches the view itself, and any other press goes to the
									// current frame unless the mode is 1 or 3.
									if (isPointInside(pressX2, pressY2, _progressView)) {
										_progressView.onTouchDown(pressX2 ,pressY2);
									} else {
										if ( type != 1 && type != 3 ) {
											FrameManager.getCurrentFrame().handlePress(x, y);
										}
									}
								}
							
							}
							
						}
					}else{
						getTarget().onTouchDown(pressX2 ,pressY2);
					}
					

				}
				
				// These run on every press, including when there is no target.
				InputEventManager.requestUpdate();
				PlatformUtil2.refreshAndroidLayout();
				return true;
			case MotionEvent.ACTION_UP:
				
				if(getTarget() != null){
					
					if((getTarget() instanceof ProgressView) || 							//系统包含着二级页面例如进度条,选取条.
							(getTarget() instanceof NodeView)){
						
						// A release reaches the dialog's content view only when isTouchingTarget
						// accepts it.
						if((UiManager.getInstance().loadingDialog != null) && (UiManager.getInstance().loadingDialog.contentView != null) && (isTouchingTarget(UiManager.getInstance().loadingDialog.contentView))){
							UiManager.getInstance().loadingDialog.contentView.onTouchUp(_mouseX ,_mouseY);
						}
					}else{
						getTarget().onTouchUp(_mouseX ,_mouseY);
					}
				}
				
				return true;
			case MotionEvent.ACTION_MOVE:
				
				// 仅在有位移时转发移动事件
				if ((Math.abs(_mouseX - pressX2) > 0) || (Math.abs(_mouseY - pressY2) > 0)) {
					if(getTarget() != null){
						getTarget().onTouchMove(_mouseX ,_mouseY);
					}
				}
				break;
			default:
				break;
		}
		
        return true;
	}
}
