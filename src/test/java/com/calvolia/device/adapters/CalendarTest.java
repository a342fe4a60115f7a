/*
 * Each test registers SystemCalendar as the content provider for "com.android.calendar" and starts
 * the script engine. The test wires engine.sources so that queries 41 and 40 reach a
 * CalendarEvents instance. The script's setField calls are only recorded in engine.commands, and
 * the test replays them into createEvent as MSCCore would. Insert then writes through
 * CalendarEvents into the provider's database, which the test queries directly.
 */
package com.calvolia.device.adapters;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.calvolia.adapter.CalendarEvents;
import com.calvolia.device.adapters.support.SystemCalendar;
import com.calvolia.device.adapters.support.Device;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The page's Calendar object: its commands reach the calendar adapter as MSCCore hands them on
 * (41 new event, 42 a field, 40 insert, 43 delete), and the event lands in the system calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	@Test
	public void eventIsCreatedWithItsReminderAndDeleted() throws Exception {
		SystemCalendar calendar = Robolectric.buildContentProvider(SystemCalendar.class).create("com.android.calendar").get();
		Device.activity();
		Device engine = Device.engine();
		CalendarEvents events = new CalendarEvents();
		// Type 41 returns listEvents() and type 40 returns queryEvents(param). Every other type
		// answers null.
		engine.sources = (type, param) -> type == 41 ? events.listEvents() : type == 40 ? events.queryEvents(param) : null;
		Device.run("var c = new Calendar(); c.setField('title', 'Review'); c.setField('starttime', '2024-5-6 9:30:0');"
				+ "c.setField('endtime', '2024-5-6 10:0:0'); c.setField('address', 'Room 2'); c.setField('notifyTime', '15');");
		// Five setField calls give five commands, each with type 42. cmd[1] holds three values for
		// createEvent: the first is passed untyped, the other two are strings.
		for (Object[] cmd : engine.commands) {
			Object[] field = (Object[]) cmd[1];
			assertEquals((byte) 42, cmd[0]);
			events.createEvent(field[0], (String) field[1], (String) field[2]);
		}
		// insert returns the new event's path, which is checked against its row _id below.
		String path = (String) Device.run("Calendar.insert(c)");

		Cursor e = calendar.db.rawQuery("select calendar_id, title, dtstart, eventLocation, _id from events", null);
		e.moveToFirst();
		Calendar start = Calendar.getInstance();
		// dtstart holds milliseconds. Read back in the default time zone, it shows the 9:30 that
		// was given.
		start.setTimeInMillis(e.getLong(2));
		assertEquals("3,Review,9:30,Room 2", e.getString(0) + "," + e.getString(1) + ","
				+ start.get(Calendar.HOUR_OF_DAY) + ":" + start.get(Calendar.MINUTE) + "," + e.getString(3));
		assertEquals("/events/" + e.getLong(4), path);
		Cursor r = calendar.db.rawQuery("select event_id, minutes from reminders", null);
		r.moveToFirst();
		// A notifyTime of "15" becomes a reminder row of 15 minutes tied to the event's _id.
		assertEquals(e.getLong(4) + ",15", r.getLong(0) + "," + r.getInt(1));

		Device.run("Calendar.del('" + path + "')");
		// The delete is the last command recorded. It has type 43 and carries the event path in
		// cmd[1].
		Object[] del = engine.commands.get(engine.commands.size() - 1);
		assertEquals((byte) 43, del[0]);
		CalendarEvents.deleteEvent((String) del[1]);
		assertEquals(0, calendar.db.rawQuery("select * from events", null).getCount());
	}

	@Test
	public void eventWithoutANotifyTimeGivesItsPathAndGetsNoReminder() throws Exception {
		SystemCalendar calendar = Robolectric.buildContentProvider(SystemCalendar.class).create("com.android.calendar").get();
		Device.activity();
		Device engine = Device.engine();
		CalendarEvents events = new CalendarEvents();
		engine.sources = (type, param) -> type == 41 ? events.listEvents() : type == 40 ? events.queryEvents(param) : null;
		Device.run("var c = new Calendar(); c.setField('title', 'Lunch'); c.setField('starttime', '2024-5-6 12:0:0');");
		// Here the command types are not checked. Only the two fields given are replayed.
		for (Object[] cmd : engine.commands) {
			Object[] field = (Object[]) cmd[1];
			events.createEvent(field[0], (String) field[1], (String) field[2]);
		}
		// The provider starts empty, so its first event gets _id 1 and the path "/events/1".
		assertEquals("/events/1", Device.run("Calendar.insert(c)"));
		// Without a notifyTime, no reminder row is written.
		assertEquals(0, calendar.db.rawQuery("select * from reminders", null).getCount());
	}
}
