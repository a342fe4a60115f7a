package com.calvolia.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.adapter.ui.androidLayout.PhoneBookLayout;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.screens.support.App;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.PhoneBookComponent;
import com.calvolia.widget.UiManager;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A page script fills a <phonebook> from the app's database; its rows are grouped by letter and the letter index jumps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneBookTest {

	@After
	public void stop() {
		App.stop();
	}

	/** The layout built once the data set's rows were read (the one from the page's first layout is empty). */
	private static PhoneBookLayout shownLayout(PhoneBookComponent pb) {
		App.waitFor(() -> pb.getLayout() instanceof PhoneBookLayout && ((PhoneBookLayout) pb.getLayout()).adapter != null
				&& ((View) pb.getLayout()).getHeight() > 0, 5000);
		return (PhoneBookLayout) pb.getLayout();
	}

	@Test
	public void contactsGroupedByLetterAndIndexJumps() throws Exception {
		App.start();
		new File(App.jsdata(), "pb.db").createNewFile();
		BaseWindow page = App.open("<form title='P' showStyle='none'><head><script>"
				+ "var db = new DataBase(); db.open('jsdata:pb.db');"
				+ "db.exec('create table c(url, path, title, icon, author, date, category, tag, color, extra, size, summary, nameAtoZ, link)');"
				+ "db.exec(\"with recursive n(i) as (select 1 union all select i + 1 from n where 30 > i) insert into c"
				+ " select '', '', case when i > 20 then 'Carl' else 'Ann' end || i, '', '', '', '', '', '', '', '', 'M',"
				+ " case when i > 20 then 'carl' else 'ann' end, '' from n\");"
				+ "db.exec(\"insert into c values('', '', 'Bob', '', '', '', '', '', '', '', '', 'F', 'bob', '')\");"
				+ "document.getElementById('pb').dataset = db.query('select * from c order by nameAtoZ, title');"
				+ "</script></head><body><phonebook id='pb' width='300' height='400'/></body></form>");
		PhoneBookComponent pb = (PhoneBookComponent) UiManager.findElement(page, "pb");
		PhoneBookLayout layout = shownLayout(pb);
		ListView list = (ListView) layout.findViewById(ResourceIds.seekbarId);
		assertEquals(31, list.getCount());
		assertEquals("A", header(list, 0));
		assertEquals(null, header(list, 1));

		View index = layout.findViewById(ResourceIds.progressBarId);
		float y = index.getHeight() * 2.5f / 26; // the index's third letter, C
		long now = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, index.getWidth() / 2f, y, 0));
		App.waitFor(() -> list.getFirstVisiblePosition() > 0, 10000);
		assertTrue("jumped to C: " + list.getFirstVisiblePosition(), list.getFirstVisiblePosition() > 10);
		assertEquals("C", header(list, 21));
		assertEquals("B", header(list, 20));

		// the finger moved up to A, whose group starts at row 0, takes the list back to its top (before: row 0 was skipped)
		index.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, index.getWidth() / 2f, index.getHeight() * 0.5f / 26, 0));
		assertTrue("back at A: " + list.getFirstVisiblePosition(), App.waitFor(() -> list.getFirstVisiblePosition() == 0, 10000));

		// Bob removed and the adapter told: C's group now starts at row 20 (before: the index kept 21, row 20 had no header)
		pb.contacts.remove(20);
		layout.adapter.notifyDataSetChanged();
		assertEquals("C", header(list, 20));
	}

	/** The page sets the same data set again to refresh the list: its rows are read again, not lost. */
	@Test
	public void sameDataSetSetAgainKeepsTheContacts() throws Exception {
		BaseWindow page = openAnnsPhoneBook("");
		PhoneBookComponent pb = (PhoneBookComponent) UiManager.findElement(page, "pb");
		shownLayout(pb);
		ScriptBridge.executeJs("document.getElementById('pb').dataset = ds;", page.nativeView);
		App.idle(50); // the rows are read in a callback posted to the main thread
		assertEquals(1, pb.contacts.size()); // before: 0, the data set's cursor was closed before it was read again
	}

	@Test
	public void contactDialledOrMessagedFromTheList() throws Exception {
		App.start();
		new File(App.jsdata(), "pb2.db").createNewFile();
		// the recent-calls theme: a row's body dials ("left"), its right button messages ("right")
		BaseWindow page = App.open("<form title='P' showStyle='none'><head><script>"
				+ "var db = new DataBase(); db.open('jsdata:pb2.db');"
				+ "db.exec('create table c(url, path, title, icon, author, date, category, tag, color, extra, size, summary, nameAtoZ, link)');"
				+ "db.exec(\"insert into c values('', '', 'Ann', '', '', '', '13800138000', '', '', '', 'O', 'F', 'ann', '')\");"
				+ "var pb = document.getElementById('pb'), phone = new CallManager(); pb.style = 'theme:recent01';"
				+ "pb.onclick = function(item, type) { if (type == 'left') phone.call(item.mobile);"
				+ " else SMSHandler.sendSmsInSys(item.mobile, 'hi ' + item.cname); };"
				+ "pb.dataset = db.query('select * from c');"
				+ "</script></head><body><phonebook id='pb' width='300' height='400'/></body></form>");
		PhoneBookComponent pb = (PhoneBookComponent) UiManager.findElement(page, "pb");
		ListView list = (ListView) shownLayout(pb).findViewById(ResourceIds.seekbarId);
		View row = list.getChildAt(0);

		row.findViewById(ResourceIds.gridViewId).performClick();
		assertEquals("tel:13800138000", next().getDataString());

		row.findViewById(ResourceIds.imageView03Id).performClick();
		Intent sms = next();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800138000", sms.getDataString());
		assertEquals("hi Ann", sms.getStringExtra("sms_body"));
	}

	/** Short "#rgb" colours in the markup, for the group letters and the rows, are taken in their long form. */
	@Test
	public void shortHexColoursFromTheMarkupAreUsed() throws Exception {
		BaseWindow page = openAnnsPhoneBook(" levelbackground='#abc' leftbgcolor='#def'");
		PhoneBookComponent pb = (PhoneBookComponent) UiManager.findElement(page, "pb");
		assertEquals(0xffaabbcc, pb.selectedIndex);
		ListView list = (ListView) shownLayout(pb).findViewById(ResourceIds.seekbarId);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(0xffddeeff, ((ColorDrawable) row.findViewById(ResourceIds.gridViewId).getBackground()).getColor());
	}

	/** A page whose phone book (with the given attributes) is set the data set ds, Ann's one row. */
	private static BaseWindow openAnnsPhoneBook(String attributes) throws Exception {
		App.start();
		new File(App.jsdata(), "pb3.db").createNewFile();
		return App.open("<form title='P' showStyle='none'><head><script>"
				+ "var db = new DataBase(); db.open('jsdata:pb3.db');"
				+ "db.exec('create table c(url, path, title, icon, author, date, category, tag, color, extra, size, summary, nameAtoZ, link)');"
				+ "db.exec(\"insert into c values('', '', 'Ann', '', '', '', '', '', '', '', '', 'F', 'ann', '')\");"
				+ "var ds = db.query('select * from c'); document.getElementById('pb').dataset = ds;"
				+ "</script></head><body><phonebook id='pb' width='300' height='400'" + attributes + "/></body></form>");
	}

	/** The next activity the app started, once the click's script (run off the main thread) started one. */
	private static Intent next() {
		Intent[] got = new Intent[1];
		App.waitFor(() -> (got[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		assertTrue("an activity was started", got[0] != null);
		return got[0];
	}

	/** The group letter the list shows above a row, null where the row starts no group. */
	private static String header(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) {
			row = list.getAdapter().getView(position, null, list);
		}
		View bar = row.findViewById(ResourceIds.mainLayoutId);
		return bar.getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(ResourceIds.snowId)).getText().toString() : null;
	}
}
