// Stand-in for the embedded web-app runtime SDK (io.dcloud) interface IWebviewStateListener: hears
// a page's states: -1 its webview is made (args: the IWebview), 0 loading started, 1 loaded.
package io.dcloud.DHInterface;

public interface IWebviewStateListener {
	int ON_WEBVIEW_READY = -1;
	int ON_PAGE_STARTED = 0;
	int ON_PAGE_FINISHED = 1;

	Object onCallBack(int type, Object args);
}
