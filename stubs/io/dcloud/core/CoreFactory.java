// Stand-in for the embedded web-app runtime SDK's core start-up (io.dcloud.core): hands the host's
// listeners to the runtime core (DCloudCore) and starts it.
package io.dcloud.core;

import android.content.Context;
import android.widget.FrameLayout;

import io.dcloud.DHInterface.ICore;
import io.dcloud.DHInterface.IOnCreateSplashView;
import io.dcloud.sdk.SDK;

public class CoreFactory {
	public static ICore start(Context context, FrameLayout container, SDK.IntegratedMode mode, String[] args,
			ICore.ICoreStatusListener listener, IOnCreateSplashView splash) {
		DCloudCore core = DCloudCore.getInstance();
		core.coreStatusListener = listener;
		core.splashView = splash;
		core.init(context, container, mode, args);
		return core;
	}
}
