/*
 * Opens small form pages through the Pages helper and lets their scripts run. Script values are
 * then read with Pages.run, and what was drawn is read through Pages.texts or a drawn bitmap. The
 * After method stops the app after every case, and stops the stub server when a case started one.
 * Changes a script makes to the layout are checked only after waitFor, await or draw.
 */
package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calvolia.app.AppManager;
import com.calvolia.bridge.support.Pages;
import com.calvolia.settings.AppSettings;
import com.calvolia.stubserver.MscStubServer;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.UiManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** A page's script runs when the page opens and changes what the page shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageScriptTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set only by the XMLHttpRequest case and null elsewhere, which is why stop checks it.
	 */
	private MscStubServer server;

	@After
	public void stop() {
		Pages.stop();
		if (server != null) {
			server.stop();
		}
	}

	/** A script's XMLHttpRequest fetches an XML file from the server; its handler gets readyState 4 and the text, and responseXML walks to text and attributes. */
	@Test
	public void xmlHttpRequestGetsTheFile() throws Exception {
		String xml = "<list><item id='a' kind='x'>one</item><item id='b'>two</item></list>";
		// The file is written under files/ in the folder the server serves, so the URL path
		// /files/list.xml finds it.
		Files.write(new File(tmp.newFolder("files"), "list.xml").toPath(), xml.getBytes("UTF-8"));
		server = MscStubServer.start(tmp.getRoot(), 0);
		AppSettings.serverUrl = server.url();
		Pages.start();
		BaseWindow page = Pages.open("<form title='X' showStyle='none'><head><script>"
				+ "var got = ''; var x = new XMLHttpRequest();"
				+ "x.onreadystatechange = function() { if (x.readyState == 4) got = x.status + ':' + x.responseText; };"
				+ "x.open('GET', 'http://127.0.0.1:" + server.port() + "/files/list.xml'); x.send(null);"
				+ "</script></head><body><span id='s'>x</span></body></form>");
		// await polls the script expression until it is true; the handler sets got only at
		// readyState 4.
		Pages.await(page, "got != ''");
		assertEquals("200:" + xml, Pages.run(page, "got"));
		// t is the text node inside the first item, so its data is "one" and its length 3.
		// attributes[1] is the second attribute of item a, kind.
		assertEquals("list,2,one,3,kind=x", Pages.run(page, "var d = x.responseXML, t = d.documentElement.firstChild.firstChild, a = d.getElementById('a').attributes[1];"
				+ "[d.documentElement.tagName, d.getElementsByTagName('item').length, t.data, t.length, a.name + '=' + a.value].join()"));
	}

	/** The script sets an element's text and an input's value; a tap on the button runs its function. */
	@Test
	public void pageScriptChangesElementsAndAnswersClicks() {
		Pages.start();
		BaseWindow page = Pages.open("<form title='T' showStyle='none'><head><script>"
				+ "var clicks = 0; function go() { document.getElementById('t').text = 'clicked ' + ++clicks; }"
				+ "document.getElementById('t').text = 'changed'; document.getElementById('in').value = 'typed';"
				+ "</script></head><body><span id='t'>before</span><input type='text' id='in' name='in' value='v0'/>"
				+ "<input type='button' id='b' value='go' onclick='go()'/></body></form>");
		Pages.waitFor(() -> String.join("", Pages.texts).contains("changed"), 10000); // laid out as posted by the script
		// Both checks matter: "changed" shows and "before" no longer does, so the text was
		// replaced rather than added.
		assertTrue(Pages.texts.toString(), String.join("", Pages.texts).contains("changed") && !String.join("", Pages.texts).contains("before"));
		assertEquals("typed", Pages.run(page, "document.getElementById('in').value"));

		// The tap runs go() once, raising clicks to 1, and draw refreshes the texts before the
		// check.
		Pages.tap(page, "b");
		Pages.draw();
		assertTrue(Pages.texts.toString(), String.join("", Pages.texts).contains("clicked 1"));
	}

	/** A span, a checkbox and a radio a script makes with document.createElement and appends to the page show there. */
	@Test
	public void createdElementsShowInThePage() {
		Pages.start();
		BaseWindow page = Pages.open("<form title='T' showStyle='none'><head><script>"
				+ "var d = document.createElement('span'); d.id = 'made'; d.visible = true; d.text = 'made by script';"
				+ "var c = document.createElement('checkbox'); c.id = 'box'; c.checked = true;"
				+ "var r = document.createElement('radio'); r.id = 'one';"
				+ "document.getElementById('p').appendChild(d); document.getElementById('p').appendChild(c); document.getElementById('p').appendChild(r);"
				+ "</script></head><body><div id='p'><span id='s'>first</span></div></body></form>");
		Pages.waitFor(() -> String.join("", Pages.texts).endsWith("checkboxcheckbox"), 10000); // laid out as posted by the script
		// the radio's label is its constructor's "checkbox" too
		String shown = String.join("", Pages.texts);
		// "first" followed by "made by script" shows the appended span came after the markup's own
		// span.
		assertTrue(Pages.texts.toString(), shown.contains("firstmade by script") && shown.endsWith("checkboxcheckbox"));
		// c.checked was set true and r's was never set, so the result reads "true false".
		assertEquals("made by script true false", Pages.run(page, "document.getElementById('made').text + ' ' + document.getElementById('box').checked + ' ' + document.getElementById('one').checked"));
	}

	/**
	 * What a script draws on a page canvas shows in the page's pixels; colours read back from a
	 * context draw as set, and a closed path filled then stroked keeps its closing edge.
	 */
	@Test
	public void canvasDrawingShowsInThePagePixels() {
		Pages.start();
		BaseWindow page = Pages.open("<form title='T' showStyle='none'><head><script>"
				+ "var ctx = document.getElementById('c').getContext('2d');"
				+ "ctx.fillStyle = '#FF0000'; ctx.fillRect(0, 0, 50, 40);"
				+ "ctx.strokeStyle = '#0000FF'; ctx.lineWidth = 4; ctx.beginPath(); ctx.moveTo(60, 20); ctx.lineTo(100, 20); ctx.stroke();"
				+ "var d = document.getElementById('d').getContext('2d'); d.strokeStyle = '#00FF00'; d.lineWidth = 3;"
				+ "d.fillStyle = ctx.fillStyle; d.strokeStyle = ctx.strokeStyle;"
				+ "d.beginPath(); d.moveTo(10, 5); d.lineTo(90, 5); d.lineTo(10, 35); d.closePath(); d.fill(); d.stroke();"
				+ "</script></head><body><canvas id='c' width='100' height='40'/><canvas id='d' width='100' height='40'/></body></form>");
		// draw returns the screen bitmap, and each canvas's pixels are read at offsets from its
		// widget's screen position.
		Bitmap screen = Pages.draw();
		BaseWidget c = (BaseWidget) UiManager.findElement(page, "c");
		int x = c.getScreenX(), y = c.getScreenY();
		// (20, 20) lies in the red 50x40 rectangle, and (80, 20) lies on the 4-wide blue line
		// running from x 60 to 100 at y 20. (80, 35) is touched by neither and shows white.
		assertEquals(Color.RED, screen.getPixel(x + 20, y + 20));
		assertEquals(Color.BLUE, screen.getPixel(x + 80, y + 20));
		assertEquals(Color.WHITE, screen.getPixel(x + 80, y + 35));
		BaseWidget d = (BaseWidget) UiManager.findElement(page, "d");
		x = d.getScreenX();
		y = d.getScreenY();
		// d's green stroke is overwritten by ctx's colours. The triangle (10,5), (90,5), (10,35)
		// fills red at (20, 12) and strokes blue on the top edge at (50, 5). It also strokes blue
		// at (10, 20), on the closing edge along x = 10.
		assertEquals(Color.RED, screen.getPixel(x + 20, y + 12));
		assertEquals(Color.BLUE, screen.getPixel(x + 50, y + 5));
		assertEquals(Color.BLUE, screen.getPixel(x + 10, y + 20));
	}

	/**
	 * The window's handlers get the app's events: a resize (fireWaiting, as after a change of screen
	 * size) reaches onresize on a thread of its own, and leaving the page asks onunload, whose false
	 * keeps the page.
	 */
	@Test
	public void windowHandlersAnswerNativeEvents() {
		Pages.start();
		BaseWindow page = Pages.open("<form title='B' showStyle='none'><head><script>"
				+ "var resized = 0, unloads = 0; window.onresize = function() { resized++; };"
				+ "window.onunload = function() { return ++unloads > 1; };"
				+ "</script></head><body><span id='b'>second</span></body></form>");
		// the window's own objects, and the app's globals (application, the DHS objects) seen through it
		assertEquals("[object MSCDocument] [object Location] second " + AppManager.currentApp.appId + " function",
				Pages.run(page, "[window.document, location, document.getElementById('b').text, application.appid, typeof APS.getNumber].join(' ')"));

		// onresize runs on a thread of its own, so its count is awaited rather than read at once.
		page.fireWaiting();
		Pages.await(page, "resized == 1");

		// as the page switcher asks before it leaves a page: false from onunload keeps it
		assertFalse(UiManager.isFrameReady(page));
		// The ask above raised unloads to 1, and 1 > 1 kept the page; this one raises it to 2, and
		// 2 > 1 lets the page go.
		assertTrue(UiManager.isFrameReady(page));
		assertEquals(2.0, Pages.run(page, "unloads"));
	}

	/** The body's onload runs once the page's scripts ran. */
	@Test
	public void bodyOnloadRuns() {
		Pages.start();
		BaseWindow page = Pages.open("<form title='L' showStyle='none'><head><script>var loaded = 0;</script></head>"
				+ "<body onload='loaded++'><span id='s'>x</span></body></form>");
		Pages.await(page, "loaded == 1"); // before: never ran
	}

	/** A title the script gives the document is the one it reads back (before: the old title stayed). */
	@Test
	public void aScriptSetsTheDocumentTitle() {
		Pages.start();
		BaseWindow page = Pages.open("<form title='Old' showStyle='none'><head></head><body><span id='s'>x</span></body></form>");
		// Setting and reading the title in one run shows the read returns the value just set.
		assertEquals("New", Pages.run(page, "document.title = 'New'; document.title"));
	}
}
