// Stand-in for the embedded web-app runtime SDK (io.dcloud) interface ICore: the runtime core
// that owns the managers, with the listener a host hears the core's start and stop on.
package io.dcloud.DHInterface;

import android.content.Context;

public interface ICore extends ISysEventListener {

	Object dispatchEvent(IMgr.MgrType mgrType, int event, Object args);

	Context obtainContext();

	void onPause();

	void onResume();

	void dispose();

	interface ICoreStatusListener {
		void onCoreReady(ICore core);

		void onCoreInitEnd(ICore core);

		boolean onCoreStop();
	}
}
