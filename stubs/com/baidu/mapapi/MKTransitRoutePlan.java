// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.MKTransitRoutePlan: one transit plan,
// its walking parts (routes) and its rides (lines).
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRoutePlan {
	final List<MKRoute> routes = new ArrayList<MKRoute>();
	final List<MKLine> lines = new ArrayList<MKLine>();
	String content;
	int distance;

	public int getDistance() {
		return distance;
	}

	public String getContent() {
		return content;
	}

	public int getNumRoute() {
		return routes.size();
	}

	public MKRoute getRoute(int i) {
		return i < routes.size() ? routes.get(i) : null;
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKLine getLine(int i) {
		return lines.get(i);
	}
}
