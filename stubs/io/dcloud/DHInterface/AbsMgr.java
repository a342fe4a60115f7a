// Stand-in for the embedded web-app runtime SDK (io.dcloud) class AbsMgr: a manager of the core;
// events reach it by processEvent, system events by onExecute.
package io.dcloud.DHInterface;

public abstract class AbsMgr implements IMgr, ISysEventListener {
	protected final ICore core;

	protected AbsMgr(ICore core) {
		this.core = core;
	}

	public abstract Object processEvent(MgrType mgrType, int event, Object args);

	public boolean onExecute(SysEventType type, Object args) {
		return false;
	}

	public void dispose() {
	}
}
