// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.MKSearch (the vendor's search servers
// can't be had): POI searches and route plans are answered from the data file stub/mapsearch.txt
// in the app's assets (its head says the format). A POI matches when its name or address holds
// the keyword, in the city asked for or within the radius; a route matches when its ends lie
// within ROUTE_TOLERANCE metres of the requested ones (the closest pair wins). Results reach the
// listener on the main thread, with error 0, or a null result and error 100 when nothing matched.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MKSearch {
	public static final String DATA_FILE = "stub/mapsearch.txt";
	public static final int ERROR_RESULT_NOT_FOUND = 100;
	static final double ROUTE_TOLERANCE = 1000;
	private MKSearchListener listener;
	private Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		this.context = BMapManager.b;
		return listener != null;
	}

	private List<String[]> read(String kind) {
		List<String[]> rows = new ArrayList<String[]>();
		if (context == null) {
			return rows;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(DATA_FILE), "UTF-8"));
			try {
				for (String line; (line = in.readLine()) != null;) {
					String[] cols = line.split("\t");
					if (!line.startsWith("#") && cols[0].equals(kind)) {
						rows.add(cols);
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rows;
	}

	static GeoPoint point(String latLng) {
		String[] p = latLng.split(",");
		return new GeoPoint((int) Math.round(Double.parseDouble(p[0].trim()) * 1e6),
				(int) Math.round(Double.parseDouble(p[1].trim()) * 1e6));
	}

	static double distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6), lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1, dLng = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static int length(List<GeoPoint> points) {
		double d = 0;
		for (int i = 1; i < points.size(); i++) {
			d += distance(points.get(i - 1), points.get(i));
		}
		return (int) Math.round(d);
	}

	private static boolean matches(String[] poi, String key) {
		return key == null || poi[2].contains(key) || poi[3].contains(key);
	}

	private static MKPoiInfo poi(String[] cols) {
		MKPoiInfo info = new MKPoiInfo();
		info.city = cols[1];
		info.name = cols[2];
		info.address = cols[3];
		info.phoneNum = cols[4];
		info.pt = point(cols[5] + "," + cols[6]);
		return info;
	}

	public int poiSearchInCity(String city, String key) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (String[] cols : read("poi")) {
			if ((city == null || cols[1].equals(city)) && matches(cols, key)) {
				found.add(poi(cols));
			}
		}
		deliverPoi(found);
		return 0;
	}

	public int poiSearchNearBy(String key, GeoPoint center, int radius) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (String[] cols : read("poi")) {
			MKPoiInfo info = poi(cols);
			if (matches(cols, key) && distance(center, info.pt) <= radius) {
				found.add(info);
			}
		}
		deliverPoi(found);
		return 0;
	}

	private void deliverPoi(final ArrayList<MKPoiInfo> found) {
		handler.post(new Runnable() {
			public void run() {
				listener.onGetPoiResult(found.isEmpty() ? null : new MKPoiResult(found), 0,
						found.isEmpty() ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
	}

	/** The row whose first and last points lie closest to start and end, within the tolerance. */
	private String[] bestRoute(String kind, MKPlanNode start, MKPlanNode end) {
		String[] best = null;
		double bestScore = Double.MAX_VALUE;
		for (String[] cols : read(kind)) {
			List<GeoPoint> ends = endsOf(kind, cols);
			double ds = distance(start.pt, ends.get(0));
			double de = distance(end.pt, ends.get(1));
			if (ds <= ROUTE_TOLERANCE && de <= ROUTE_TOLERANCE && ds + de < bestScore) {
				best = cols;
				bestScore = ds + de;
			}
		}
		return best;
	}

	private static List<GeoPoint> endsOf(String kind, String[] cols) {
		List<GeoPoint> ends = new ArrayList<GeoPoint>();
		if ("transit".equals(kind)) {
			String[] segments = cols[2].split("\\|");
			ends.add(segmentPoints(segments[0]).get(0));
			List<GeoPoint> last = segmentPoints(segments[segments.length - 1]);
			ends.add(last.get(last.size() - 1));
		} else {
			String[] steps = cols[1].split("\\|");
			ends.add(point(steps[0]));
			ends.add(point(steps[steps.length - 1]));
		}
		return ends;
	}

	private static List<GeoPoint> segmentPoints(String segment) {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		if (segment.startsWith("walk ")) {
			for (String p : segment.substring(5).split(";")) {
				points.add(point(p));
			}
		} else {
			String[] f = segment.substring(5).split(";");
			points.add(point(f[2].substring(f[2].indexOf('@') + 1)));
			points.add(point(f[3].substring(f[3].indexOf('@') + 1)));
		}
		return points;
	}

	private static MKRoute route(String[] cols, int type) {
		MKRoute route = new MKRoute();
		route.routeType = type;
		for (String step : cols[1].split("\\|")) {
			GeoPoint p = point(step);
			route.points.add(p);
			String[] f = step.split(",", 3);
			route.steps.add(new MKStep(p, f.length > 2 ? f[2] : ""));
		}
		route.distance = length(route.points);
		return route;
	}

	private MKRoutePlan plan(String kind, int type, MKPlanNode start, MKPlanNode end) {
		String[] cols = bestRoute(kind, start, end);
		if (cols == null) {
			return null;
		}
		MKRoutePlan plan = new MKRoutePlan();
		plan.routes.add(route(cols, type));
		return plan;
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		// startCity and endCity are ignored, and only start.pt and end.pt are matched against the
		// data file; the SDK can also resolve a node by its name within the given city.
		final MKRoutePlan plan = plan("walk", MKRoute.ROUTE_TYPE_WALKING, start, end);
		handler.post(new Runnable() {
			public void run() {
				MKWalkingRouteResult result = null;
				if (plan != null) {
					result = new MKWalkingRouteResult();
					result.plans.add(plan);
				}
				listener.onGetWalkingRouteResult(result, plan == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKRoutePlan plan = plan("drive", MKRoute.ROUTE_TYPE_DRIVING, start, end);
		handler.post(new Runnable() {
			public void run() {
				MKDrivingRouteResult result = null;
				if (plan != null) {
					result = new MKDrivingRouteResult();
					result.plans.add(plan);
				}
				listener.onGetDrivingRouteResult(result, plan == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		// The data file is read and matched on the calling thread before the result is posted,
		// while the SDK sends the search to its servers and returns at once.
		String[] cols = bestRoute("transit", start, end);
		MKTransitRoutePlan plan = null;
		if (cols != null) {
			plan = new MKTransitRoutePlan();
			plan.content = cols[1];
			String[] segments = cols[2].split("\\|");
			for (int i = 0; i < segments.length; i++) {
				List<GeoPoint> points = segmentPoints(segments[i]);
				if (segments[i].startsWith("walk ")) {
					MKRoute walk = new MKRoute();
					walk.routeType = MKRoute.ROUTE_TYPE_WALKING;
					walk.index = i;
					walk.points.addAll(points);
					walk.distance = length(points);
					plan.routes.add(walk);
					plan.distance += walk.distance;
				} else {
					String[] f = segments[i].substring(5).split(";");
					MKLine line = new MKLine();
					line.title = f[0];
					line.numViaStops = Integer.parseInt(f[1].trim());
					line.getOn = stop(f[2]);
					line.getOff = stop(f[3]);
					line.points.addAll(points);
					line.distance = length(points);
					plan.lines.add(line);
					plan.distance += line.distance;
				}
			}
		}
		final MKTransitRoutePlan found = plan;
		handler.post(new Runnable() {
			public void run() {
				MKTransitRouteResult result = null;
				if (found != null) {
					result = new MKTransitRouteResult();
					result.plans.add(found);
				}
				listener.onGetTransitRouteResult(result, found == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	private static MKPoiInfo stop(String field) {
		MKPoiInfo info = new MKPoiInfo();
		info.name = field.substring(0, field.indexOf('@'));
		info.pt = point(field.substring(field.indexOf('@') + 1));
		return info;
	}
}
