/*
 * Creates the map first through BaiduMapHolder.create, then runs each search from script. search()
 * resets the global found, builds a Search whose onComplete stores show(result), starts the call,
 * and waits until found is no longer null. The test then compares the returned strings for a place
 * search, a region search, and walking, driving and transit routes. The script engine and its
 * globals are shared by every call.
 */
package com.calvolia.sdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.map.BaiduMapHolder;
import com.calvolia.sdk.support.Loop;
import com.calvolia.sdk.support.Script;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A map page's script searching (its map made first, as the map page makes it): places in a city
 * and around a point, a walking, a driving and a transit route, each handed back to the search's
 * onComplete as positions or routes with their steps.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {
	private Script script;

	/** Runs one search; show(result) is what its onComplete makes of the result. */
	private String search(String show, String call) throws Exception {
		// found is reset to null first, so a result left by the previous search is never taken for
		// this one.
		script.run("found = null; var s = new Search(); s.onComplete = function() { found = (" + show + ")(s.searchResult); };"
				+ "s." + call + ";");
		// Prefixing an empty string turns a null found into the text "null", so the wait ends only
		// once onComplete has stored a non-null value.
		assertTrue(call, Loop.until(() -> !"null".equals(run("'' + found")), 10000));
		return (String) run("found");
	}

	@Test
	public void placesAndRoutesComeBackToTheScript() throws Exception {
		Activity activity = Script.activity();
		BaiduMapHolder.create(activity, PlatformUtil2.licenseKey);
		script = Script.engine();
		script.run("var found;"
				+ "function steps(r) { var t = r[0].getRoutesTraffic(), d = []; for (var i = 0; i < t.length; i++) d.push(t[i].description); return d.join('/'); }"
				+ "var gate = new Position('116.397477', '39.908692'), palace = new Position('116.397155', '39.916345'),"
				+ " station = new Position('116.427060', '39.902780');");

		assertEquals("1 天安门 010-65118080", search("function(r) { return r.length + ' ' + r[0].caption + ' ' + r[0].phone; }",
				"searchPosition('天安门', '北京')"));
		assertEquals("天安门,故宫博物院,王府井书店", search(
				"function(r) { var c = []; for (var i = 0; i < r.length; i++) c.push(r[i].caption); return c.join(','); }",
				"searchPositionInRegion(gate, '1500', '', '')"));
		assertEquals("1 从天安门出发向北步行/穿过端门继续向北/到达终点", search("function(r) { return r[0].mode + ' ' + steps(r); }",
				"searchRoute(gate, palace, '1', '北京')"));
		// This expects mode 2 and four steps, checking only the step count for the driving route.
		assertEquals("2 4", search("function(r) { return r[0].mode + ' ' + r[0].getRoutesTraffic().length; }",
				"searchRoute(gate, station, '2', '北京')"));
		String transit = search("function(r) { return r[0].mode + ' ' + r[0].description + ' ' + steps(r); }",
				"searchRoute(gate, station, '3', '北京')");
		// The walking distances vary, so the pattern accepts any digits for them.
		assertTrue(transit, transit.matches("3 1路公交车转步行 步行\\d+米,到达天安门东站/乘坐1路,经过3站,到达东单路口东站/步行\\d+米,到达终点站"));
	}

	private Object run(String js) {
		try {
			return script.run(js);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
