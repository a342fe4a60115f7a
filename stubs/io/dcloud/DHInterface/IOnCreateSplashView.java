// Stand-in for the embedded web-app runtime SDK (io.dcloud) interface IOnCreateSplashView: lets the
// host give the splash view shown while an app starts (null: none).
package io.dcloud.DHInterface;

import android.content.Context;

public interface IOnCreateSplashView {
	SplashView onCreateSplashView(Context context, IMgr mgr, IApp app);
}
