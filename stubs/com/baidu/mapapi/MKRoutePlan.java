// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.MKRoutePlan: one walking or driving
// plan, made of routes.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKRoutePlan {
	final List<MKRoute> routes = new ArrayList<MKRoute>();

	public int getNumRoutes() {
		return routes.size();
	}

	public MKRoute getRoute(int i) {
		return routes.get(i);
	}

	public int getDistance() {
		int d = 0;
		for (MKRoute r : routes) {
			d += r.distance;
		}
		return d;
	}
}
