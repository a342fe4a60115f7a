/*
 * An in-memory contacts provider built on raw_contacts and data tables, with views that take each
 * raw contact's display name from its name data row. Queries read the views, chosen by the first
 * path segment. Inserts copy ids into contact_id so that each raw contact is its own contact.
 * Every delete is followed by removing data rows whose raw contact is gone.
 */
package com.calvolia.device.adapters.support;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The system contacts provider, in memory: raw contacts (each its own contact) with their data
 * rows; contacts, and data/phones, /emails, /postals as views of them.
 */
public class SystemContacts extends ContentProvider {
	public SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// autoincrement keeps deleted ids from being reused, and deleted defaults to 0.
		db.execSQL("create table raw_contacts(_id integer primary key autoincrement, contact_id integer, aggregation_mode, deleted default 0)");
		StringBuilder cols = new StringBuilder();
		// Builds the generic columns data1 to data15.
		for (int i = 1; i <= 15; i++) {
			cols.append(", data").append(i);
		}
		db.execSQL("create table data(_id integer primary key autoincrement, raw_contact_id integer, contact_id integer, mimetype" + cols + ")");
		// The left join keeps raw contacts that have no name row, with a null display_name. Both
		// display_name and sort_key come from the name row's data1, and a raw contact with two
		// name rows appears twice.
		db.execSQL("create view v_raw as select r.*, n.data1 as display_name, n.data1 as sort_key from raw_contacts r"
				+ " left join data n on n.raw_contact_id = r._id and n.mimetype = 'vnd.android.cursor.item/name'");
		db.execSQL("create view v_contacts as select _id, display_name, sort_key from v_raw");
		db.execSQL("create view v_data as select d.*, r.display_name, r.sort_key from data d join v_raw r on r._id = d.raw_contact_id");
		return true;
	}

	private static String kind(Uri uri) {
		String path = uri.getPath();
		// Maps the path ending to a mimetype suffix; any other path gives null and no mimetype
		// filter.
		return path.endsWith("/phones") ? "phone_v2" : path.endsWith("/emails") ? "email_v2"
				: path.endsWith("/postals") ? "postal-address_v2" : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String table = uri.getPathSegments().get(0);
		// Any segment other than raw_contacts or contacts reads the data view, as data/phones
		// does.
		String view = "raw_contacts".equals(table) ? "v_raw" : "contacts".equals(table) ? "v_contacts" : "v_data";
		String kind = kind(uri);
		if (kind != null) {
			// For example, data/emails with "contact_id = ?" becomes "mimetype =
			// 'vnd.android.cursor.item/email_v2' and (contact_id = ?)". The parentheses keep an
			// "or" in the caller's selection inside the filter.
			selection = "mimetype = 'vnd.android.cursor.item/" + kind + "'" + (selection != null ? " and (" + selection + ")" : "");
		}
		return db.query(view, projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		long id = db.insert(table, null, values);
		// Any table other than raw_contacts is treated as data, with contact_id copied from
		// raw_contact_id. This matches raw contacts, whose contact_id is their own _id. If the
		// insert fails, id is -1 and the update matches nothing.
		db.execSQL("raw_contacts".equals(table) ? "update raw_contacts set contact_id = _id where _id = " + id
				: "update data set contact_id = raw_contact_id where _id = " + id);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Unlike SystemCalendar, update and delete ignore an id segment in the URI and use only
		// the selection.
		return db.update(uri.getPathSegments().get(0), values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n = db.delete(uri.getPathSegments().get(0), selection, args);
		// Deleting raw contacts therefore also removes their data rows.
		db.execSQL("delete from data where raw_contact_id not in (select _id from raw_contacts)");
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
