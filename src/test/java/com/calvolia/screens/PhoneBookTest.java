package com.calvolia.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.adapter.ui.androidLayout.PhoneBookLayout;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.screens.support.App;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.PhoneBookComponent;
import com.calvolia.widget.UiManager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page script fills a <phonebook> from the app's database; its rows are grouped by letter and the letter index jumps. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

	@After
	public void stop() {
		App.stop();
	}

	@Test
	public void contactsGroupedByLetterAndIndexJumps() throws Exception {
		App.start();
		AppManager.currentApp.dbAccessLevel = 1; // as global.xml's dbaccess lets an app use its databases
		File jsdata = new File(Config.dataRoot + AppManager.currentApp.appId + "/jsdata/");
		jsdata.mkdirs();
		new File(jsdata, "pb.db").createNewFile();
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
		// the layout built once the data set's rows were read (the one from the page's first layout is empty)
		App.waitFor(() -> pb.getLayout() instanceof PhoneBookLayout && ((PhoneBookLayout) pb.getLayout()).adapter != null
				&& ((View) pb.getLayout()).getHeight() > 0, 5000);
		PhoneBookLayout layout = (PhoneBookLayout) pb.getLayout();
		ListView list = (ListView) layout.findViewById(ResourceIds.seekbarId);
		assertEquals(31, list.getCount());
		assertEquals("A", header(list, 0));
		assertEquals(null, header(list, 1));

		View index = layout.findViewById(ResourceIds.progressBarId);
		float y = index.getHeight() * 2.5f / 26; // the index's third letter, C
		long now = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, index.getWidth() / 2f, y, 0));
		App.waitFor(() -> list.getFirstVisiblePosition() > 0, 3000);
		assertTrue("jumped to C: " + list.getFirstVisiblePosition(), list.getFirstVisiblePosition() > 10);
		assertEquals("C", header(list, 21));
		assertEquals("B", header(list, 20));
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
