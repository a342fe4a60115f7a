// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.MKWalkingRouteResult: the plans of a
// walking route search.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKWalkingRouteResult {
	final List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	public int getNumPlan() {
		return plans.size();
	}

	public MKRoutePlan getPlan(int i) {
		return plans.get(i);
	}
}
