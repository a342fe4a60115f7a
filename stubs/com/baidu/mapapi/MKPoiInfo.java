// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.MKPoiInfo: one place of a search
// result or one stop of a bus line.
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	public String address;
	public String city;
	public String phoneNum;
	public GeoPoint pt;
}
