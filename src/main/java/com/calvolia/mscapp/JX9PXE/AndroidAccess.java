/*
 * Hosts the app in a Baidu map activity and forwards nearly every Android callback to one
 * MscAppController delegate. onCreate binds resource ids, obtains the controller, starts it and
 * hands it the launching intent. Lifecycle, key, touch, configuration, result, new-intent and menu
 * callbacks reach the delegate, mostly behind a null check, while the superclass keeps its own
 * handling; Umeng analytics and PlatformUtil2 also take part.
 */
package com.calvolia.mscapp.JX9PXE;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.baidu.mapapi.MapActivity;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.mscapp.MscAppController;
import com.umeng.analytics.MobclickAgent;

public class AndroidAccess extends MapActivity {
	/**
	 * Set in onCreate and nulled in onDestroy; the guarded callbacks skip it while it is null.
	 */
	private MscAppController delegate = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	//资源id绑定
    	ResourceBinder.bindResourceIds();
    	// 获取MscAppController实例
    	delegate = MscAppController.getInstance(this);
    	// With no controller the activity runs on with only the superclass behaviour.
    	if(delegate != null){
        	//调用应用入口
        	delegate.onCreate(savedInstanceState);
        	//处理外部应用传入的参数
        	delegate.loadIntentParams(getIntent());        		
    	}
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	//处理屏幕触摸事件
    	delegate.onTouchEvent(event);
    	
        return super.onTouchEvent(event);
    }

    @Override
    public void onStop() {
    	//应用退出事件处理
    	if(delegate != null){
	        delegate.onStop();
    	}
    	super.onStop();
    }
    @Override
	public void onStart() {
		// The superclass starts before the delegate; onStop reverses this order.
		super.onStart();
    	if(delegate != null){
	        delegate.onStart();
    	}
	}
    
    @Override
    public void onPause() {
    	//应用程序暂停后处理
    	if(delegate != null){
	        delegate.onPause();
    	}
        super.onPause();
        // The analytics pause is recorded last, after the delegate and the superclass; onResume
        // records its resume last too.
        MobclickAgent.onPause(this);
    }
 
	@Override
    public void onResume() {
    	//应用程序重用后再次获得焦点
    	if(delegate != null){
    		delegate.onResume();
    	}
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
    @Override
    public void onDestroy() {
    	//调用应用销毁处理
    	if(delegate != null){
	        delegate.onDestroy2();
    	}
    	delegate = null;
        super.onDestroy();
    }
    /***
     * 处理长按按钮事件
     */
    @Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    	if(delegate == null){
    		// False marks the key unhandled, so the system default applies; onKeyDown and onKeyUp
    		// follow the same rule.
    		return false;
    	}
    	return delegate.onKeyLongPress(keyCode, event);
	}

    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(delegate == null){
    		return false;
    	}
		return delegate.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		//响应keyUp事件
		if(delegate == null){
    		return false;
    	}
		return delegate.onKeyUp(keyCode, event);
	}


	/***
     * 横竖屏切换时通知代理
     */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try{
			// Orientation is read after the superclass applies the change; any exception is
			// printed and swallowed.
			super.onConfigurationChanged(newConfig);
			//获得当前的横竖屏
			int orientation = getResources().getConfiguration().orientation;
	    	//交给代理处理
	    	if(delegate!=null){
	    		delegate.onConfigurationChanged(orientation, newConfig);
	    	}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The delegate sees each result first; the superclass runs only when PlatformUtil2 returns
		// false.
		delegate.onActivityResult(requestCode, resultCode, data);
		if(!PlatformUtil2.onActivityResult(requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if(delegate != null){
			delegate.onNewIntent(intent);
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}


	/****************************************
	* 应用菜单
	****************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		boolean result = false;
		// With menuDisabled set, false keeps the menu hidden; otherwise the delegate adds its
		// items and true shows it.
		if(!PlatformUtil2.menuDisabled){
			super.onCreateOptionsMenu(menu);
			//新增并设置menu
			delegate.onCreateOptionsMenu(menu);	
			result = true;
		}
		return result;
	}
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		delegate.resetOptionsMenu(menu);	
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		// Checked before each opening, so setting menuDisabled later still hides the menu.
		if(!PlatformUtil2.menuDisabled){
			super.onPrepareOptionsMenu(menu);	
			result = true;
		}
		return result;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The delegate is not consulted on item selection.
		boolean result= super.onOptionsItemSelected(item);

		return result ;
	}
	@Override
	protected boolean isRouteDisplayed() {
		// Tells the map base class that no route is shown.
		return false;
	}
}
