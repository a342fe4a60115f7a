/*
 * Builds a map page by hand the way the page side does. The pieces are a Host MapActivity, a
 * Script engine, a UiManager with a NativeCallDispatcher, and a MapPage parsed from markup and
 * laid out in a MapViewLayout set as the content view. Scripts then add shapes, plus a transit
 * route found by a search. The overlays on BaiduMapHolder's single map are checked by class. The
 * map is then drawn at a fixed 480x640 into Labels, which records each string and its position so
 * a label can be matched to its point.
 */
package com.calvolia.sdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.TransitOverlay;
import com.calvolia.adapter.map.BaiduMapHolder;
import com.calvolia.adapter.map.CircleOverlay;
import com.calvolia.adapter.map.LineOverlay;
import com.calvolia.adapter.map.PolygonOverlay;
import com.calvolia.adapter.map.PolylineOverlay;
import com.calvolia.adapter.ui.androidLayout.MapViewLayout;
import com.calvolia.app2.NativeCallDispatcher;
import com.calvolia.engine.StringUtil;
import com.calvolia.sdk.support.Loop;
import com.calvolia.sdk.support.Script;
import com.calvolia.widget.MapPage;
import com.calvolia.widget.UiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A map page (type mapview) as the page side builds it, its map with the markup's position, and
 * the page's script drawing a point, a line, a circle, a polyline, a polygon and a transit route
 * its search found: each is on the map, and the points' labels are drawn where they lie.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPageTest {
	/** The launcher activity is a map activity; this one stands in for it. */
	public static class Host extends MapActivity {
		@Override
		protected boolean isRouteDisplayed() {
			return false;
		}
	}

	/**
	 * Labels records only the drawText(String, float, float, Paint) overload, together with the x
	 * and y of each string.
	 */
	static class Labels extends Canvas {
		final List<String> texts = new ArrayList<String>();
		final List<float[]> at = new ArrayList<float[]>();

		Labels(Bitmap b) {
			super(b);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			at.add(new float[] { x, y });
		}
	}

	@Test
	public void scriptDrawsPointsAndShapesOnTheMap() throws Exception {
		Host activity = (Host) Script.activity(Host.class);
		Script script = Script.engine();
		// The UiManager is built with this script and given a dispatcher; the object itself is not
		// kept.
		new UiManager(script).handler = new NativeCallDispatcher();
		MapPage page = new MapPage("_self");
		page.parseNode(StringUtil.parse(("<msc type=\"mapview\"><body><map longitude=\"116.40\" latitude=\"39.91\" scale=\"14\">"
				+ "<position id=\"gate\" longitude=\"116.397477\" latitude=\"39.908692\" label=\"天安门\">北京</position>"
				+ "</map></body></msc>").getBytes("UTF-8")), null);
		MapViewLayout layout = new MapViewLayout(activity, page);
		page.setLayout(layout);
		activity.setContentView(layout);
		// The condition never holds, so this simply runs the loop for 300 ms while the map
		// settles.
		Loop.until(() -> false, 300);

		script.run("var p = createPosition(116.397155, 39.916345); p.caption = '故宫'; drawPosition(p);"
				+ "var q = createPosition(116.427060, 39.902780);"
				+ "addObject(new Line(p, q)); addObject(new Circle(p, 300));"
				+ "var pl = new Polyline([p, q]); addObject(pl);"
				+ "var pg = new Polygon([p, q, createPosition(116.411320, 39.913510)]); addObject(pg);", page.nativeView);
		Loop.until(() -> false, 300);

		// a transit route found by the page's search is drawn too
		script.run("var s = createSearch(); s.onComplete = function() { addObject(s.searchResult[0]); routed = true; };"
				+ "var routed = false; s.searchRoute(createPosition(116.397477, 39.908692), q, '3', '北京');", page.nativeView);
		// routed turns true only after onComplete has added the first search result to the map.
		assertTrue(Loop.until(() -> Boolean.TRUE.equals(run(script, "routed", page.nativeView)), 10000));
		Loop.until(() -> false, 300);

		// getInstance returns the map that the layout created.
		BaiduMapHolder map = BaiduMapHolder.getInstance();
		List<Class<?>> kinds = new ArrayList<Class<?>>();
		for (Overlay o : map.getOverlays()) {
			kinds.add(o.getClass());
		}
		// Overlays are checked by class only, not by count or order.
		for (Class<?> k : new Class<?>[] { LineOverlay.class, CircleOverlay.class, PolylineOverlay.class, PolygonOverlay.class,
				TransitOverlay.class }) {
			assertTrue(k + " in " + kinds, kinds.contains(k));
		}
		// Measuring and laying out at a fixed size fixes the projection, so the pixel of a
		// geographic point can be computed before drawing.
		map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 480, 640);
		Labels canvas = new Labels(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		assertTrue(canvas.texts.toString(), canvas.texts.contains("天安门") && canvas.texts.contains("故宫"));
		// GeoPoint takes latitude first, in millionths of a degree. For example, 39.916345 becomes
		// 39916345, which is the point the script captioned earlier.
		Point palace = map.getProjection().toPixels(new GeoPoint(39916345, 116397155), null);
		float[] drawn = canvas.at.get(canvas.texts.indexOf("故宫"));
		// the label is centred over the point, on the line of text that ends there
		assertEquals(palace.x, drawn[0], 1);
		// y is allowed 20 pixels, since the text line sits above the point, while x must match
		// within 1.
		assertEquals(palace.y, drawn[1], 20);
	}

	private static Object run(Script script, String js, Object window) {
		try {
			return script.run(js, window);
		} catch (Exception e) {
			// Checked exceptions are wrapped so the helper can be used inside the lambda of
			// Loop.until.
			throw new IllegalStateException(e);
		}
	}
}
