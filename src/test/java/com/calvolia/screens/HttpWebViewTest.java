/*
 * Opens an http link through the UI manager's href handling and checks that the in-app web page
 * activity loaded exactly that URL. The URL is read from Robolectric's WebView shadow, which
 * records the last loaded URL.
 */
package com.calvolia.screens;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.calvolia.adapter.ui.HttpWebView;
import com.calvolia.request.CommandFactory;
import com.calvolia.screens.support.App;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.UiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;

/** An http: link opens in the in-app web page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HttpWebViewTest {

	@After
	public void stop() {
		App.stop();
	}

	@Test
	public void httpLinkOpensInTheWebPage() throws Exception {
		App.start();
		String url = "http://127.0.0.1:1/news.html";
		UiManager.getInstance().openHref(CommandFactory.createAction(url, AppSettings.proxyName));
		// Gives the posted open time to start the web page activity before it is looked up.
		App.idle(300);
		HttpWebView page = App.started(HttpWebView.class);
		// The WebView is taken as the first child of the activity's content frame, so a layout
		// that puts another view first would break this cast.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
	}
}
