/*
 * A ContentProvider backed by an in-memory SQLite database, where each URI's first path segment
 * names the table. A URI with a second segment addresses one row by its id in place of the
 * caller's selection. onCreate must run before any other call, since it creates db and seeds the
 * single calendar.
 */
package com.calvolia.device.adapters.support;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The system calendar's provider, in memory: calendars (one, "Home"), events and reminders. */
public class SystemCalendar extends ContentProvider {
	public SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path gives a database that lives only in memory and is lost with the provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table calendars(_id integer primary key, name text)");
		db.execSQL("create table events(_id integer primary key, calendar_id, title, dtstart, dtend, eventLocation,"
				+ " description, hasAlarm, duration, visibility, eventTimezone)");
		db.execSQL("create table reminders(_id integer primary key, event_id, method, minutes)");
		// The one calendar has id 3.
		db.execSQL("insert into calendars values(3, 'Home')");
		return true;
	}

	private static String where(Uri uri, String selection) {
		// For example, calendars/3 gives "_id = 3" and drops the selection, while a bare
		// "calendars" keeps the selection as given.
		return uri.getPathSegments().size() > 1 ? "_id = " + ContentUris.parseId(uri) : selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// db.insert's row id, or -1 on failure, is appended to the URI that was passed in.
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(uri.getPathSegments().get(0), where(uri, selection), args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
