// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.MKPlanNode: the start or end of a
// route search, by point or by name.
package com.baidu.mapapi;

public class MKPlanNode {
	public GeoPoint pt;
	public String name;
}
