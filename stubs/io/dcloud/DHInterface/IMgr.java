// Stand-in for the embedded web-app runtime SDK (io.dcloud) interface IMgr: the kinds of manager
// the core routes events to.
package io.dcloud.DHInterface;

public interface IMgr {
	enum MgrType {
		AppMgr, NetMgr, FeatureMgr, WindowMgr
	}
}
