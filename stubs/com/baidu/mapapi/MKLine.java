// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.MKLine: the bus or metro ride of a
// transit plan, from the stop where one gets on to the stop where one gets off.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKLine {
	final List<GeoPoint> points = new ArrayList<GeoPoint>();
	String title;
	int numViaStops;
	MKPoiInfo getOn;
	MKPoiInfo getOff;
	int distance;

	public String getTitle() {
		return title;
	}

	public int getNumViaStops() {
		return numViaStops;
	}

	public MKPoiInfo getGetOnStop() {
		return getOn;
	}

	public MKPoiInfo getGetOffStop() {
		return getOff;
	}

	public int getDistance() {
		return distance;
	}
}
