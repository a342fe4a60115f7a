/*
 * Boots the embedded web runtime through SplashActivity and checks the screen in stages. After
 * create and start, the splash view is present; after resume, the start page sits in a WebView and
 * the splash is gone. The page's script is then played by hand: onPageFinished is called on the
 * WebView's client, and the UI calls go through the javascript interface __dcloud, reached by
 * reflection. The runtime's singleton is destroyed after each test.
 */
package com.calvolia.sdk.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvolia.sdk.support.Loop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import io.dcloud.DHInterface.SplashView;
import io.dcloud.EntryProxy;
import io.dcloud.splash.SplashActivity;

/**
 * The embedded web app started on its own: the splash screen, then the boot app's start page in a
 * WebView; the page asks for its title bar (NavView) through the runtime's script bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppTest {

	@After
	public void stopRuntime() {
		if (EntryProxy.getInstnace() != null) {
			EntryProxy.getInstnace().destroy();
		}
	}

	/**
	 * Depth-first search that checks v itself first and then each child in order; it returns the
	 * first view of the given type, or null.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void splashThenStartPageWithItsTitleBar() throws Exception {
		// Only create and start run here, so the splash is checked before the activity resumes.
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create().start();
		final View root = controller.get().findViewById(android.R.id.content);
		assertNotNull(find(root, SplashView.class));

		controller.resume().visible();
		// The WebView appears later, so the tree is searched again while the looper runs, for up
		// to 10 s.
		assertTrue("start page not shown", Loop.until(() -> find(root, WebView.class) != null, 10000));
		WebView page = find(root, WebView.class);
		assertEquals("file:///android_asset/apps/MSCDEMO/www/index.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(null, find(root, SplashView.class));

		// the page has loaded and its script asks for the title bar, as index.html does
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		// The shadow WebView runs no page script, so the load is finished by hand. exec is looked
		// up by reflection because the bridge's class is not known at compile time. It takes a
		// service name, an action and a JSON argument string.
		Object bridge = shadowOf(page).getJavascriptInterface("__dcloud");
		Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class);
		exec.invoke(bridge, "UI", "createView", "[\"Navigator\",\"nav\",{\"dock\":\"top\"}]");
		exec.invoke(bridge, "UI", "execView", "[\"nav\",\"setTitleText\",[\"MSC Demo\"]]");
		exec.invoke(bridge, "UI", "execView", "[\"nav\",\"setRight\",[[{\"icon\":\"back.png\"},{\"icon\":\"back.png\"}]]]");
		// getTitle answers with a JSON string, which is why the expected value carries quotes.
		assertEquals("\"MSC Demo\"", exec.invoke(bridge, "UI", "execView", "[\"nav\",\"getTitle\",[]]"));
		exec.invoke(bridge, "UI", "appendView", "[\"nav\"]");

		// The title bar is searched for from the WebView's parent, or from the content root when
		// the parent is not a View.
		TextView title = find(page.getParent() instanceof View ? (View) page.getParent() : root, TextView.class);
		assertNotNull("no title bar", title);
		assertEquals("MSC Demo", title.getText().toString());
		// Appending the bar into the layout leaves the title it reports unchanged.
		assertEquals("\"MSC Demo\"", exec.invoke(bridge, "UI", "execView", "[\"nav\",\"getTitle\",[]]"));
	}
}
