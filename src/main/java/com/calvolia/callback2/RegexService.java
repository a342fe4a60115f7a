package com.calvolia.callback2;

import com.calvolia.app2.CoreCallback;

/**
 * handle returns a result for the named action; onComplete receives a finished result object.
 * Plugins loaded by name through ClassFactory get the core with setCore and the Android context
 * with init before they handle actions.
 */
public interface RegexService {
	public Object handle(String action, Object params);

	public void onComplete(Object o);

	public void setCore(CoreCallback core);

	public void init(Object context);
}
