package com.calvolia.adapter.gps;

/**
 * The name MscAppController knows the GPS switch by; the members are BaiduGpsManager's.
 */
public class GpsManager extends BaiduGpsManager {
}
