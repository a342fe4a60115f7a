/*
 * Builds a one-line text description and a few properties for one piece of a route: a walking or
 * driving MKRoute, a bus MKLine or an MKStep. Script code reads these through dispatch. The mode
 * codes follow the search adapter's: "1" walking, "2" driving, "3" transit. appendArrival can be
 * called afterwards to add the arrival stop to the text.
 */
package com.calvolia.adapter.map;

import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKStep;
import com.calvolia.callback.Converter;
import com.calvolia.callback.Dispatcher;
import com.calvolia.engine.StringUtil;

public class RouteSegmentAdapter implements Dispatcher {
	
	
	private String mode = "";
	private String traffic = "";
	private String distance ;
	private String station = "";
	private String stationCount = "";
	private Object source;
	private StringBuffer description;
	public RouteSegmentAdapter(Object source,int type){
		this.source = source;
		this.description = new StringBuffer("");
		if(this.source instanceof MKRoute){
			MKRoute mkRoute = (MKRoute)this.source;
			int rType = mkRoute.getRouteType();
			// Route type 2 maps to walking and 1 to driving, and other types leave mode empty. For
			// example, a 350 m walking route gives "步行350米,".
			if(rType == 2){
				this.mode = "1";
				this.description.append("步行");
			}
			else if(rType == 1){
				this.mode = "2";
			}
			
			distance = String.valueOf(mkRoute.getDistance());
			description.append(distance).append("米").append(",");
		}
		else if(this.source instanceof MKLine){
			MKLine bLine = (MKLine)this.source;
			mode = "3";
			// A line titled T with 4 via stops gives "乘坐T,经过4站,".
			traffic = bLine.getTitle();
			stationCount = String.valueOf(bLine.getNumViaStops());
			if (StringUtil.isEmpty(traffic) ==false) {
				description.append("乘坐").append(traffic);
			}
			if (StringUtil.isEmpty(stationCount)==false) {
				description.append(",经过").append(stationCount).append("站").append(",");
			}
		}
		else if(this.source instanceof MKStep){
			MKStep mkStep = (MKStep)this.source;
			// A negative type leaves mode empty. In every case the step text is appended
			// unchanged.
			if(type >= 0){
				if(type == 2){
					mode = "1";
				}
				else if(type == 1){
					this.mode = "2";
				}
			}
			description.append(mkStep.getContent());
		}
	}
	
	/**
	 * Appends "到达" followed by either the name plus "站", which is also kept as station, or "终点站"
	 * when the name is empty. In the second case station stays "".
	 */
	public void appendArrival(String name){
		description.append("到达");
		if (StringUtil.isEmpty(name) == false) {
			station = name + "站";
			description.append(station);
		} else {
			description.append("终点站");
		}
	}
	@Override
	public Object dispatch(Converter conv, String propname, int special, Object invoke) {
		if (StringUtil.isEqual(propname, "mode")) {
			return mode;
		}
		else if(StringUtil.isEqual(propname, "description")){
			return description != null ? description.toString() : null;
		}
		else if(StringUtil.isEqual(propname, "traffic")){
			return traffic;
		}
		else if(StringUtil.isEqual(propname, "range")){
			// range is null unless the source was an MKRoute.
			return distance;
		}
		else if(StringUtil.isEqual(propname, "station")){
			return station;
		}
		else if(StringUtil.isEqual(propname, "stationCount")){
			return stationCount;
		}
		return null;
	}

}
