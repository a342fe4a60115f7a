// Stand-in for the embedded web-app runtime SDK (io.dcloud) class NetMgr: the runtime's network
// manager. The pages' WebView does its own loading, so it has nothing to handle.
package io.dcloud.net;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.ICore;

public class NetMgr extends AbsMgr {
	public NetMgr(ICore core) {
		super(core);
	}

	@Override
	public Object processEvent(MgrType mgrType, int event, Object args) {
		return null;
	}
}
