// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.MKRoute: a driving (type 1) or
// walking (type 2) route, or the walking part of a transit plan (index = its place in the plan).
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKRoute {
	public static final int ROUTE_TYPE_DRIVING = 1;
	public static final int ROUTE_TYPE_WALKING = 2;
	final List<GeoPoint> points = new ArrayList<GeoPoint>();
	final List<MKStep> steps = new ArrayList<MKStep>();
	int routeType;
	int distance;
	int index;

	public int getRouteType() {
		return routeType;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int i) {
		return steps.get(i);
	}

	public int getDistance() {
		return distance;
	}

	public int getIndex() {
		return index;
	}

	public GeoPoint getStart() {
		return points.isEmpty() ? null : points.get(0);
	}

	public GeoPoint getEnd() {
		return points.isEmpty() ? null : points.get(points.size() - 1);
	}
}
