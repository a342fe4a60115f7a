/*
 * Runs Baidu MKSearch queries for places in a city, places near a point, and walking, driving or
 * transit routes, then hands the results to script code. handleCommand unpacks a script argument
 * array, keeps any SearchObject it carries as callback and calls one of the search methods. Each
 * search method replaces the shared results field with an empty JsArray and returns that array at
 * once. The listener registered in the constructor fills the array when the search finishes and
 * then dispatches code 18 to callback with owner as context. Because results and callback are
 * single fields, a listener always writes into the array of the most recent search call and
 * notifies the most recent callback.
 */
package com.calvolia.adapter.map;

import com.b.a.b.JsArray;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.calvolia.adapter.Logger2;
import com.calvolia.bridge.Position;
import com.calvolia.bridge.Route;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.bridge.SearchObject;
import com.calvolia.callback.Converter;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.DataWrapper;
import com.calvolia.widget.MapPoint;

import java.util.ArrayList;

public class MapSearchAdapter{
	private MKSearch search;
	/**
	 * 外部对象，用于作为函数执行的当前上下文
	 */
	public Object owner;

	
	/**
	 * 存放结果集，用于承接数据，最后作为返回值交由js使用
	 */
	public JsArray results;
	/**
	 * The script callback notified after each search. It is replaced only when a command carries a
	 * SearchObject in its callback slot; otherwise the previous one is reused.
	 */
	private SearchObject callback;
	
	public MapSearchAdapter() {
		search = new MKSearch();
		// The search engine is bound to the shared BaiduMapHolder.mapManager when the adapter is
		// constructed.
		search.init(BaiduMapHolder.mapManager, new MKSearchListener() {
			
			public void onGetWalkingRouteResult(MKWalkingRouteResult result,
					int type) {
				// 获取步符合条件的行路线结果
				try {
				Logger2.log("MapSearch", "搜索到步行路线结果:" + result);
				if (result != null) {
					// Plans that have at least one route are stored as a Route keyed by the plan
					// index i. Each is tagged "1", so script code can tell walking from driving
					// ("2") and transit ("3").
					for(int i =0;i< result.getNumPlan();i++){
						
						for(int j=0; j<result.getPlan(i).getNumRoutes();j++){
							
							DataWrapper wrapper = new DataWrapper(result.getPlan(i));//搜索到的步行路线结果,以对应关系利用MatchGroup字符串交互时存放
							wrapper.setKey("1");//加入路线交通方式
							Route route = new Route(wrapper);
							results.put(i, route);
							
						}
					}
				}
				else{
					Logger2.log("MapSearch", ":没有搜索到步行路线,MKWalkingRouteResult对象为空");
				}
				// The callback also fires when result is null, so script code then sees an empty
				// array. An exception thrown earlier in the try skips the callback.
				ScriptBridge.dispatchAsync(owner, callback, 18, null, true);
				} catch (Exception e) {
					e.printStackTrace();
					Logger2.logWithLevel("MapSearch", ":步行线路的搜索出现异常，可能搜索对象MKSearch为空", "E");
				}
				
			}
			
			public void onGetTransitRouteResult(MKTransitRouteResult result, int type) {
				// 获取公交符合条件的行路线结果
				try {
					Logger2.log("MapSearch", "搜索到公交线路结果:" + result);
					if (result != null) {
						
						// Transit plans are stored one per index without an inner route loop,
						// tagged "3".
						for(int i =0;i< result.getNumPlan();i++){		
							DataWrapper wrapper = new DataWrapper(result.getPlan(i));//搜索到的公交路线结果,以对应关系利用MatchGroup字符串交互时存放
							wrapper.setKey("3");//加入路线交通方式
							Route route = new Route(wrapper);
							results.put(i, route);
						}
					}
					else{
						Logger2.log("MapSearch", ":没有搜索到公交线路,MKTransitRouteResult对象为空");
					}
					ScriptBridge.dispatchAsync(owner, callback, 18, null, true);
				} catch (Exception e) {
					e.printStackTrace();
					Logger2.logWithLevel("MapSearch", ":公交线路的搜索出现异常，可能搜索对象MKSearch为空", "E");
				}
			}
			
			// The listener methods that are not needed have empty bodies, because the
			// MKSearchListener interface requires all of them.
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				// 获取联想关键字详情搜索结果,不用
				
			}
			
			public void onGetRGCShareUrlResult(String arg0, int arg1) {
				// 检索位置短串分享链接结果，不用
				
			}
			
			public void onGetPoiResult(MKPoiResult result, int arg1, int arg2) {
				//获取poi点的结果
				try {
				Logger2.log("MapSearch", "搜索到点结果:" + result);
				if(result != null){
					ArrayList<MKPoiInfo> data = result.getAllPoi();
					if (data != null) {
						for (int i = 0; i < data.size(); i++) {
							MKPoiInfo info = data.get(i);
							// Microdegree integers are turned back into degree strings by float
							// division, e.g. 12500000 gives "12.5". MapPoint takes longitude
							// first.
							String lat = ""+info.pt.getLatitudeE6()/1e6f+"";
							String lng = ""+info.pt.getLongitudeE6()/1e6f+"";
							MapPoint p = new MapPoint(lng,lat);
							p.setCaption(info.name);
							p.setDescription(info.address);
							p.setPhone(info.phoneNum);
							Position poi = new Position(p);
							results.put(i, poi);
						}
					}
					else{
						Logger2.log("MapSearch", "没有搜索到点,MKPoiResult对象为空");
					}
				}
				// A null result logs nothing but still triggers the callback with an empty array.
				ScriptBridge.dispatchAsync(owner, callback, 18, null, true);	
				} catch (Exception e) {
					e.printStackTrace();
					Logger2.logWithLevel("MapSearch", ":点的搜索出现异常，可能搜索对象MKSearch为空", "E");
				}
			}
			
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				//获取POIdetail结果，不用
				
			}
			
			public void onGetDrivingRouteResult(MKDrivingRouteResult result,
					int type) {
				// 获取自驾符合条件的线路搜索结果
				try {
					Logger2.log("MapSearch", "搜索到自驾线路结果：" + result);
					
					if (result != null) {
						for (int i = 0; i < result.getNumPlan(); i++) {
							for (int j = 0; j < result.getPlan(i).getNumRoutes(); j++) {

								DataWrapper wrapper = new DataWrapper(result.getPlan(i));// 搜索到的自驾路线结果,以对应关系利用MatchGroup字符串交互时存放
								wrapper.setKey("2");// 加入路线交通方式
								Route route = new Route(wrapper);
								results.put(i, route);
							}
						}
					}
					else{
						Logger2.log("MapSearch", ":没有搜索到自驾线路,MKDrivingRouteResult对象为空");
					}
					} catch (Exception e) {
						e.printStackTrace();
						Logger2.logWithLevel("MapSearch", ":自驾线路的搜索出现异常，可能搜索对象MKSearch为空", "E");
					}
				// The driving callback sits outside the try, so it fires even after an exception
				// while reading the result.
				ScriptBridge.dispatchAsync(owner, callback, 18, null, true);
			}
			
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				//获取公交车信息，不用
				
			}
			
			public void onGetAddrResult(MKAddrInfo result, int type) {
				//获得经纬度的结果MKAddrInfo,不用调用
			}
		});
	}
	
	public JsArray searchPoiInCity(String city,String poi_name) {
		// A fresh JsArray is returned at once and filled later by the listener; callers must
		// wait for the callback before reading it.
		results = new JsArray();
		search.poiSearchInCity(city, poi_name);//第一个参数表示城市名，第二个参数表示关键字
		return results;
	}
	
	/**
	 * Converts both MapPoints to microdegree GeoPoints and starts the search that matches mode. A
	 * null endpoint leaves that node without a point. Double.parseDouble throws on non-numeric
	 * text, and the catch swallows it, so an empty array is still returned.
	 */
	public JsArray searchRoute(MapPoint start,MapPoint end,String mode,String cityName) {
		results = new JsArray();
		try {
			MKPlanNode stNode = new MKPlanNode();
			MKPlanNode enNode = new MKPlanNode();
			if (start != null) {
				stNode.pt = new GeoPoint((int)(Double.parseDouble(start.getLatitude()) * 1E6), 
						(int)(Double.parseDouble(start.getLongitude()) * 1E6)); 
			}
			if (end != null) {
				enNode.pt = new GeoPoint((int)(Double.parseDouble(end.getLatitude()) * 1E6), 
						(int)(Double.parseDouble(end.getLongitude()) * 1E6)); 
			}
			
			//根据自定义的交通意图设定交通模式
			if (StringUtil.equalsText(mode, "1")) {
				// Mode "1" walks, "2" drives and "3" uses transit within cityName. Any other value
				// starts no search, so the listener never fills this array or calls back for it.
				search.walkingSearch(null, stNode, null, enNode);//步行
			}
			else if (StringUtil.equalsText(mode, "2")) {
				search.drivingSearch(null, stNode, null, enNode);//自驾
			}
			else if (StringUtil.equalsText(mode, "3")) {
				search.transitSearch(cityName, stNode, enNode);//公交
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}
	
	public JsArray searchPoiNearby(Position center, String radius, String key,
			String units) {
		results = new JsArray();
		// Unlike searchRoute, a failure while parsing the centre coordinates is not caught here
		// and reaches the caller. The radius is parsed as an int, falling back to 0.
		GeoPoint geo = new GeoPoint((int)(Double.parseDouble(((MapPoint)center.item).getLatitude()) * 1E6), 
				(int)(Double.parseDouble(((MapPoint)center.item).getLongitude()) * 1E6)); 
		search.poiSearchNearBy(key, geo, StringUtil.parseInt(radius, 0));
		return results;
	}

	/**
	 * Dispatches a script command by name. arg must be an Object[] whose slots are read by
	 * position: searchPosition takes [keyword, city, callback]; searchRoute takes [start Position,
	 * end Position, mode, city, callback]; searchPositionInRegion takes [centre Position, radius,
	 * key, units, callback].
	 */
	public void handleCommand(Converter paramConverter, String command,
			int arity, Object arg) {
		if (command.equals("searchPosition")) {
			if (((Object[])arg)[2] instanceof SearchObject) {
				callback = (SearchObject)((Object[])arg)[2];
			}
			// The keyword in slot 0 and the city in slot 1 are passed in the (city, keyword) order
			// the method takes.
			searchPoiInCity((String)((Object[])arg)[1], (String)((Object[])arg)[0]);
		}
		else if (command.equals("searchRoute")) {
			if (((Object[])arg)[4] instanceof SearchObject) {
				callback = (SearchObject)((Object[])arg)[4];
			}
			// Without two Position endpoints no search starts, although the callback has already
			// been stored. Each Position's item must be a MapPoint.
			if (((Object[])arg)[0] instanceof Position && ((Object[])arg)[1] instanceof Position) {
				Position sPos = (Position)((Object[])arg)[0];
				Position ePos = (Position)((Object[])arg)[1];
				searchRoute((MapPoint)sPos.item, 
						(MapPoint)ePos.item, 
						(String)((Object[])arg)[2], 
						(String)((Object[])arg)[3]);
			}		
		}
		else if (command.equals("searchPositionInRegion")) {
			if (((Object[])arg)[4] instanceof SearchObject) {
				callback = (SearchObject)((Object[])arg)[4];
			}
			if (((Object[])arg)[0] instanceof Position) {
				searchPoiNearby((Position)((Object[])arg)[0], //Position
						(String)((Object[])arg)[1], //poi位置的半径
						(String)((Object[])arg)[2], //检索radius内的key所代表的点 
						(String)((Object[])arg)[3]);
			}
		}
	}

}
