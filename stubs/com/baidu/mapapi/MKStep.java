// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.MKStep: one instruction of a walking
// or driving route, at its point.
package com.baidu.mapapi;

public class MKStep {
	private final GeoPoint point;
	private final String content;

	MKStep(GeoPoint point, String content) {
		this.point = point;
		this.content = content;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getContent() {
		return content;
	}
}
