/*
 * Shows the splash screen: the activity registers itself as "splash" so other code can close it
 * through ActivityRegistry, starts EntryProxy, and passes the launch intent's extras to EntryProxy
 * once the splash view reports ready.
 */
package io.dcloud.splash;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import io.dcloud.DHInterface.SplashView;
import io.dcloud.EntryProxy;
import io.dcloud.adapter.util.AndroidResources;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "splash" tag lets ActivityRegistry.finishActivity("splash") finish this activity
		// without a reference to it.
		ActivityRegistry.register("splash", this);
		// Runs before the ready callback that calls getInstnace().
		EntryProxy.init(this, null, false);
		setContentView(new io.dcloud.DHInterface.SplashView(this, new io.dcloud.DHInterface.SplashView.ISplashReadyListener(){

			@Override
			public void onSplashReady() {
				EntryProxy.getInstnace().onCreate(getIntent().getExtras());
			}
			
		}));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AndroidResources.splashBacking = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("SplashActivity onDestroy");
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean r = false;
		// Returning true consumes Back, so it does not finish the splash; other keys get default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Log.d("splash", "splash try back finish");
			r = true;
		}else{
			r = super.onKeyUp(keyCode, event);
		}
		return r;
	}
}
