// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.MKDrivingRouteResult: the plans of a
// driving route search.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKDrivingRouteResult {
	final List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	public int getNumPlan() {
		return plans.size();
	}

	public MKRoutePlan getPlan(int i) {
		return plans.get(i);
	}
}
