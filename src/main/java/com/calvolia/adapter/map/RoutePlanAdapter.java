/*
 * Turns one Baidu route plan into a flat JsArray of RouteItem entries for script code and answers
 * property reads through dispatch. The constructor stores the plan, gives it a time-based routeId
 * and builds the list once. Walking and driving plans contribute their steps. Transit plans
 * alternate walking segments and bus lines, with boarding and alighting stops attached. Script
 * code reads the distance as "range", the transit text as "description" and the list as
 * "getRoutesTraffic". mode stays empty until setMode is called.
 */
package com.calvolia.adapter.map;

import com.b.a.b.JsArray;
import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKRoutePlan;
import com.baidu.mapapi.MKStep;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.calvolia.bridge.Position;
import com.calvolia.bridge.RouteItem;
import com.calvolia.callback.Converter;
import com.calvolia.callback.Dispatcher;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.ComponentWrapper;
import com.calvolia.widget.MapPoint;

public class RoutePlanAdapter implements Dispatcher  {

	public String getRouteId() {
		return routeId;
	}

	private String mode = "";
	private String distance;
	public String routeId;
	private Object source;
	private String description ="";
	private JsArray routes;
	private boolean arrived;
	public RoutePlanAdapter(Object data){
		this.source = data;
		this.routes = new JsArray();
		// The id is "route_" followed by the current time in milliseconds.
		routeId = "route_"+ System.currentTimeMillis();
		buildRoutes();
	}
	public Object getSource(){
		return this.source;
	}
	
	public JsArray getRoutes(){
		return this.routes;
	}
	
	private void buildRoutes(){
		// For walking and driving plans, every step of every route is appended under consecutive
		// keys 0, 1, 2 and so on, each wrapped with its route's type.
		if(source instanceof MKRoutePlan) {
			//如果是自驾线路或步行线路时的处理方式
			MKRoutePlan mkRoutePlan = (MKRoutePlan) source;
			
			distance = String.valueOf(mkRoutePlan.getDistance());
			int size = mkRoutePlan.getNumRoutes();
			int keyIndex = 0;
			for (int i = 0; i < size; i++) {
				MKRoute route = mkRoutePlan.getRoute(i);
				// source is overwritten with each route in turn, so after construction getSource
				// returns the last route visited rather than the plan.
				source = route;
				int type = route.getRouteType();
				int sz = route.getNumSteps();
				for (int j = 0; j < sz; j++) {
					//最后一个step只到达终点就足够了
					if(arrived == true) return;
					MKStep step = route.getStep(j);
					if(StringUtil.isEqual(step.getContent(), "到达终点")) {
						arrived = true;
					}
					ComponentWrapper wrapper = new ComponentWrapper(step, type);
					RouteItem item = new RouteItem(wrapper);
					this.routes.put(keyIndex, item);//自驾线路步行线路的数据均用RouteItem对象包
					keyIndex++;
				}
			}
		}
		else if(source instanceof MKTransitRoutePlan){
			//如果是公交线路
			MKTransitRoutePlan mkTransitRoutePlan = (MKTransitRoutePlan) source;
			//获取距离
			distance = String.valueOf(mkTransitRoutePlan.getDistance());
			//获取全路段详细信息
			description = mkTransitRoutePlan.getContent();
			//获取路段个数
			int size = mkTransitRoutePlan.getNumRoute();
			//获取公交路线个数
			int nrSize = mkTransitRoutePlan.getNumLines();
			
			// Segments and lines are interleaved, so the loop runs over the longer of the two
			// lists and skips whichever has run out.
			int sz = Math.max(size, nrSize);
			int keyIndex = 0;
			
			boolean isRouteFirst = false;
			// If the first route has index 0, each pass adds the segment before the line;
			// otherwise the line comes first. A null first route also gives line-first order. For
			// example, 3 routes and 2 lines in route-first order give keys 0 to 4 as R0, L0, R1,
			// L1, R2.
			MKRoute first = mkTransitRoutePlan.getRoute(0);
			if(first != null && first.getIndex() == 0){
				isRouteFirst = true;
			}
			for(int i = 0 ; i <sz ; i++){
				
				ComponentWrapper routeWrapper = null;
				MKLine line = null;
				ComponentWrapper lineWrapper = null;
				MKRoute route = null;
				RouteItem startItem = null;
				RouteItem endItem = null;
				if(isRouteFirst){
					if (i< size) {
						route = mkTransitRoutePlan.getRoute(i);
						routeWrapper = new ComponentWrapper(route, -1);
						startItem = new RouteItem(routeWrapper);
						routes.put(keyIndex, startItem);
						keyIndex++;
					}
					if (i<nrSize) {
						line = mkTransitRoutePlan.getLine(i);
						lineWrapper = new ComponentWrapper(line, -1);
						endItem = new RouteItem(lineWrapper);
						routes.put(keyIndex, endItem);
						keyIndex++;
					}
				}
				else{
					if (i<nrSize) {
						line = mkTransitRoutePlan.getLine(i);
						lineWrapper = new ComponentWrapper(line, -1);
						endItem = new RouteItem(lineWrapper);
						routes.put(keyIndex, endItem);
						keyIndex++;
					}
					if (i< size) {
						route = mkTransitRoutePlan.getRoute(i);
						routeWrapper = new ComponentWrapper(route, -1);
						startItem = new RouteItem(routeWrapper);
						routes.put(keyIndex, startItem);
						keyIndex++;
					}
				}
				
				
				String start = null;
				String end = null;
				Position startPos = null;
				Position endPos = null;
				// For the line read in this pass, the boarding stop supplies start and the
				// alighting stop supplies end. Each stop gets a MapPoint built longitude first
				// from microdegrees.
				if (line !=null) {
					MKPoiInfo startStop = line.getGetOnStop();
					if (startStop != null) {
						start = startStop.name;
						if (startStop.pt != null) {
							MapPoint startPoint = new MapPoint(""+startStop.pt.getLongitudeE6() / 1e6f+"", 
									""+startStop.pt.getLatitudeE6() / 1e6f+"");
							startPoint.setCaption(startStop.name);
							startPos = new Position(startPoint);
						}
					}
					MKPoiInfo endStop = line.getGetOffStop();
					if (endStop != null) {
						end = endStop.name;
						if (endStop.pt != null) {
							MapPoint endPoint = new MapPoint(""+endStop.pt.getLongitudeE6() / 1e6f+"", 
									""+endStop.pt.getLatitudeE6() / 1e6f+"");
							endPoint.setCaption(endStop.name);
							endPos = new Position(endPoint);
						}
					}
				}
				// The segment item is labelled with, and placed at, the boarding stop of the same
				// pass's line. The line item is labelled with, and placed at, the alighting stop.
				if (routeWrapper != null && StringUtil.isEmpty(start)==false) {
					routeWrapper.setValue(start);
				}
				if (startItem != null && startPos !=null) {
					startItem.setPosition(startPos);
				}
				if (lineWrapper != null) {
					if (StringUtil.isEmpty(end) ==false) {
						lineWrapper.setValue(end);
					}
				}
				else if (routeWrapper != null) {
					if ( StringUtil.isEmpty(start)) {
						routeWrapper.setValue(start);
					}
				}
				if (endItem != null && endPos !=null) {
					endItem.setPosition(endPos);
				}
				
				
				
			}
			
		}
	}
	
	@Override
	public Object dispatch(Converter conv, String propname, int special, Object invoke) {
		// "routeTime" and unknown names return null. "range" is null when the source was neither
		// plan type, and "description" stays "" for walking and driving plans.
		if (StringUtil.isEqual(propname, "mode")) {
			return mode;
		}
		else if(StringUtil.isEqual(propname, "description")){
			return description;
		}
		else if(StringUtil.isEqual(propname, "range")){
			return distance;
		}
		else if(StringUtil.isEqual(propname, "routeTime")){
			return null;
		}
		else if(StringUtil.isEqual(propname, "getRoutesTraffic")){
			return routes;
		}
		return null;
	}
	
	/**
	 * 设置当前搜索线路的交通意图
	 * @param mode
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}
	
	public String getMode() {
		return mode;
	}
	
	
	

}
