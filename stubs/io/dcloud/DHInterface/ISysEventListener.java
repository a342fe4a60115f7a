// Stand-in for the embedded web-app runtime SDK (io.dcloud) interface ISysEventListener: the
// system events the host activity passes on to the runtime.
package io.dcloud.DHInterface;

public interface ISysEventListener {

	enum SysEventType {
		onStop, onPause, onResume, OnKeyDown, OnKeyUp, onKeyLongPress, OnCreateOptionMenu, OnActivityResult
	}

	boolean onExecute(SysEventType type, Object args);
}
