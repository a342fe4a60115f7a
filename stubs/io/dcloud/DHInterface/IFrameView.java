// Stand-in for the embedded web-app runtime SDK (io.dcloud) interface IFrameView: the frame a
// webview is shown in, and the app it belongs to.
package io.dcloud.DHInterface;

public interface IFrameView {
	IApp obtainApp();
}
