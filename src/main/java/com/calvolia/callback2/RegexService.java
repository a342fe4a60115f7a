package com.calvolia.callback2;

/**
 * handle returns a result for the named action; onComplete receives a finished result object.
 */
public interface RegexService {
	public Object handle(String action, Object params);

	public void onComplete(Object o);
}
