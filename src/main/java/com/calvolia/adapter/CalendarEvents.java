/*
 * Adds events to the platform calendar content provider and deletes them again. The provider
 * authority is chosen once, from the SDK level, when the class loads, and each instance looks up a
 * calendar id and content resolver. A caller gets a ContentValues from createValues, fills it one
 * key at a time with putValue, then hands it to insertEvent, which inserts the event plus an
 * optional reminder and returns the new event's path; deleteByPath removes an event by that path.
 */
package com.calvolia.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.calvolia.engine.StringUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarEvents
{

    /**
     * Static, so deleteByPath, which has no instance, uses the same authority as the inserts do.
     */
    private static String calendarsUri = "";
    private static String eventsUri = "";
    private static String remindersUri = "";
    /**
     * Reset to null when the calendar lookup throws; putValue then retries the lookup.
     */
    ContentResolver resolver;
    String calendarId = "";

    static
    {
        if (Integer.parseInt(Build.VERSION.SDK) >= 8)
        {
            calendarsUri = "content://com.android.calendar/calendars";
            eventsUri = "content://com.android.calendar/events";
            remindersUri = "content://com.android.calendar/reminders";
        }
        else
        {
            calendarsUri = "content://calendar/calendars";
            eventsUri = "content://calendar/events";
            remindersUri = "content://calendar/reminders";
        }
    }

    public CalendarEvents()
    {
        // resolver has no initializer, so this test always passes and the lookup runs once per
        // instance.
        if (resolver == null)
        {
            loadCalendarId();
        }
    }

    /**
     * Keeps the last non-empty _id among all calendar rows, so rows with ids 1 and 3 leave
     * calendarId as 3. Returns true whenever the query did not throw, even when there are no rows;
     * an exception clears resolver and gives false.
     */
    private boolean loadCalendarId()
    {
        Cursor l = null;
        try
        {
            resolver = PlatformInfo.applicationInstance.getContentResolver();
            String[] projection = new String[] {"_id", "name"};
            Uri calendar = Uri.parse(calendarsUri);
            l = PlatformInfo.applicationInstance.managedQuery(calendar, projection, null, null, null);
            if (l != null && l.moveToFirst())
            {
                int id = l.getColumnIndex("_id");
                do
                {
                    String idstr = l.getString(id);
                    if (idstr != null && idstr.length() > 0)
                    {
                        this.calendarId = idstr;
                    }
                } while (l.moveToNext());
            }
            return true;
        }
        catch (Exception ex)
        {
            resolver = null;
        }
        finally
        {
            if (l != null && PlatformInfo.androidSdkVersion < 14)
            {
                l.close();
            }
        }
        return false;
    }

    /**
     * calendar_id is copied from calendarId at this moment, so a later successful lookup does not
     * change values already created.
     */
    public Object createValues()
    {
        ContentValues ct = new ContentValues();
        ct.put("calendar_id", this.calendarId);
        return ct;
    }

    /**
     * Nothing is written for null values, for a non-ContentValues object or for a lookup that
     * fails again; unknown keys are ignored.
     */
    public void putValue(Object values, String key, String value)
    {
        if (values == null)
            return;

        if (resolver == null)
        {
            if (!this.loadCalendarId())
            {
                return;
            }
        }
        if (values instanceof ContentValues)
        {
            ContentValues v = (ContentValues) values;
            if ("title".equals(key))
            {
                v.put("title", value);
            }
            else if ("type".equals(key))
            {
            }
            else if ("starttime".equals(key))
            {
                // Month 1 becomes Calendar month 0, since Calendar counts months from 0. The
                // result is stored as epoch milliseconds in the device's default time zone.
                String[] vd = StringUtil.split(value, " ");
                String[] dp = StringUtil.split(vd[0], "-");
                String[] tp = StringUtil.split(vd[1], ":");

                Calendar cal = Calendar.getInstance();
                // value format: 2008-1-2 23:0:0
                cal.set(Calendar.YEAR, StringUtil.parseInt(dp[0], 0));
                cal.set(Calendar.MONTH, StringUtil.parseInt(dp[1], 0) - 1);
                cal.set(Calendar.DAY_OF_MONTH, StringUtil.parseInt(dp[2], 0));

                cal.set(Calendar.HOUR_OF_DAY, StringUtil.parseInt(tp[0], 0));
                cal.set(Calendar.MINUTE, StringUtil.parseInt(tp[1], 0));
                cal.set(Calendar.SECOND, StringUtil.parseInt(tp[2], 0));

                v.put("dtstart", cal.getTime().getTime());

            }
            else if ("endtime".equals(key))
            {
                // Parsed the same way as starttime and stored as dtend.
                String[] vd = StringUtil.split(value, " ");
                String[] dp = StringUtil.split(vd[0], "-");
                String[] tp = StringUtil.split(vd[1], ":");

                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, StringUtil.parseInt(dp[0], 0));
                cal.set(Calendar.MONTH, StringUtil.parseInt(dp[1], 0) - 1);
                cal.set(Calendar.DAY_OF_MONTH, StringUtil.parseInt(dp[2], 0));

                cal.set(Calendar.HOUR_OF_DAY, StringUtil.parseInt(tp[0], 0));
                cal.set(Calendar.MINUTE, StringUtil.parseInt(tp[1], 0));
                cal.set(Calendar.SECOND, StringUtil.parseInt(tp[2], 0));

                v.put("dtend", cal.getTime().getTime());
            }
            else if ("address".equals(key))
            {
                v.put("eventLocation", value);
            }
            else if ("notifyTime".equals(key))
            {
                // The notifyTime text is stored under duration; insertReminder reads it back as a
                // number and uses it as the reminder's minutes.
                v.put("hasAlarm", 1);
                v.put("duration", value);
            }
            else if ("memo".equals(key))
            {
                v.put("description", value);
                v.put("visibility", 0);
            }
        }

    }

    /**
     * A null path does nothing, and any exception from the resolver is swallowed.
     */
    public static void deleteByPath(String path)
    {
        if (path != null)
        {
            try
            {
                ContentResolver resolver = PlatformInfo.applicationInstance.getContentResolver();
                // The path insertEvent gave, under the authority the events went to.
                Uri uri = Uri.parse(eventsUri).buildUpon().path(path).build();
                resolver.delete(uri, null, null);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * e must be the ContentValues from createValues. The device's time-zone id is added to it in
     * place, matching the local times putValue stored, and the returned path is what deleteByPath
     * takes.
     */
    public String insertEvent(Object e)
    {
        Uri uri = Uri.parse(CalendarEvents.eventsUri);
        ( (ContentValues) e).put("eventTimezone", TimeZone.getDefault().getID());
        Uri ret = resolver.insert(uri, (ContentValues) e);
        insertReminder(ret, (ContentValues) e);
        return ret.getPath();

    }

    private void insertReminder(Uri eventUri, ContentValues event)
    {
        // The new event's id is the last segment of its inserted URI.
        long id = Long.parseLong(eventUri.getLastPathSegment());
        Long duration = event.getAsLong("duration");
        // No notifyTime, no reminder.
        if (duration == null)
            return;

        ContentValues reminder = new ContentValues();
        reminder.put("event_id", id);
        reminder.put("method", 1);
        reminder.put("minutes", duration);
        resolver.insert(Uri.parse(CalendarEvents.remindersUri), reminder);
    }

    // The names MSCCore calls for the script's Calendar object: the new event's values (41), a
    // field set (42), insert returning the event's path (40), delete by that path (43).
    public Object listEvents() { return createValues(); }
    public void createEvent(Object values, String key, String value) { putValue(values, key, value); }
    public Object queryEvents(Object values) { return insertEvent(values); }
    public static void deleteEvent(String path) { deleteByPath(path); }
}
