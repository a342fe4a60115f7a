/*
 * Wraps string coordinates, a caption and a description into a PoiItem at a GeoPoint, which
 * getLocation returns.
 */
package com.calvolia.adapter.map;

import com.baidu.mapapi.GeoPoint;
import com.calvolia.engine.StringUtil;

public class MapPointAdapter{
	PoiItem location;
	public MapPointAdapter(String latitude,String longitude,String caption,String description){
		// Unparseable text falls back to 0.0. Degrees are scaled to truncated integer
		// microdegrees, e.g. "12.5" becomes 12500000.
		GeoPoint p = new GeoPoint((int)(StringUtil.parseDouble(latitude,0.0) * 1e6), 
				(int)(StringUtil.parseDouble(longitude,0.0) * 1e6));
		location = new PoiItem(p, caption, description);
	}
	
	public PoiItem getLocation(){
		return location;
	}
	
}
