// Stand-in for the embedded web-app runtime SDK (io.dcloud) interface IFeature: a native feature
// the pages' script calls by name (registered with SDK.registerJsApi).
package io.dcloud.DHInterface;

public interface IFeature {
	void init(AbsMgr featureMgr, String featureName);

	String execute(IWebview webview, String action, String[] args);

	void dispose(String appId);
}
