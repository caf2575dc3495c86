/*
 * Reads calendars and event fields through the CalendarContract provider and matches them against
 * calendar specs. Accounts get small integer ids from a shared static list, which getCalendars
 * reads under the same class lock that getAccountId takes. eventValues turns a spec into calendar
 * ids through selectedCalendars, which lists every calendar through getCalendars, and then filters
 * all events by those ids.
 */
package net.ixletro.android.tasker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Calendars, event titles and locations from CalendarContract. A calendar is named
 * "account:calendar"; a spec is such names joined by "/", "!" in front selecting all the others.
 */
public final class CalendarHelper
{
    /** Account names seen in specs; an account's id is its index here. */
    private static final List<String> ACCOUNTS = new ArrayList<String>();

    private CalendarHelper()
    {
    }

    /** The calendar part of an "account:calendar" name; null when there is none. */
    static String getCalendarName(String name)
    {
        // The calendar part is the text after the first colon, trimmed: "Work : Home" gives
        // "Home", while "Work:" or a name with no colon gives null.
        int i = name.indexOf(':');
        String cal = i < 0 ? "" : name.substring(i + 1).trim();
        return cal.length() == 0 ? null : cal;
    }

    /** An id for the account part of an "account:calendar" name; -1 when it names no account. */
    static synchronized int getAccountId(String name)
    {
        int i = name.indexOf(':');
        String account = i < 0 ? "" : name.substring(0, i).trim();
        // A name without a colon, or with a blank account part, gets no id.
        if (account.length() == 0)
            return -1;
        // Ids are list positions and entries are never removed, so an account keeps its id for the
        // life of the process.
        if (!ACCOUNTS.contains(account))
            ACCOUNTS.add(account);
        return ACCOUNTS.indexOf(account);
    }

    /**
     * Calendar names (with "account:" in front when withAccount) to their ids, sorted; only those
     * of account accountId unless it is -1, only visible ones when visibleOnly.
     */
    static Map<String, Long> getCalendars(ContentResolver cr, int accountId, boolean visibleOnly, boolean withAccount)
    {
        Map<String, Long> map = new TreeMap<String, Long>();
        // The constant "1" makes the WHERE clause always true, so the account condition can be
        // appended with AND in either case.
        String sel = visibleOnly ? Calendars.VISIBLE + "=1" : "1";
        String [] args = null;
        if (accountId >= 0)
        {
            sel += " AND " + Calendars.ACCOUNT_NAME + "=?";
            synchronized (CalendarHelper.class)
            {
                // The list is read under the class lock because getAccountId may be adding to it
                // at the same time.
                args = new String[] { ACCOUNTS.get(accountId) };
            }
        }
        try (Cursor c = cr.query(Calendars.CONTENT_URI,
                new String[] { Calendars._ID, Calendars.ACCOUNT_NAME, Calendars.CALENDAR_DISPLAY_NAME }, sel, args, null))
        {
            while (c != null && c.moveToNext())
                map.put(withAccount ? c.getString(1) + ":" + c.getString(2) : c.getString(2), c.getLong(0));
        }
        catch (SecurityException e)
        {
            // Without calendar permission the result is an empty map.
            map.clear();
        }
        return map;
    }

    /** The distinct event titles of the calendars the spec selects (all when it is empty). */
    static List<String> getTitles(ContentResolver cr, String spec)
    {
        return eventValues(cr, spec, Events.TITLE);
    }

    /** The distinct event locations of the calendars the spec selects (all when it is empty). */
    static List<String> getLocations(ContentResolver cr, String spec)
    {
        return eventValues(cr, spec, Events.EVENT_LOCATION);
    }

    private static List<String> eventValues(ContentResolver cr, String spec, String column)
    {
        // A null spec is treated as empty, so every calendar counts.
        Set<Long> ids = selectedCalendars(cr, spec == null ? "" : spec.trim());
        Set<String> values = new TreeSet<String>();
        try (Cursor c = cr.query(Events.CONTENT_URI, new String[] { Events.CALENDAR_ID, column }, null, null, null))
        {
            while (c != null && c.moveToNext())
                if ((ids == null || ids.contains(c.getLong(0))) && !TextUtils.isEmpty(c.getString(1)))
                    values.add(c.getString(1));
        }
        catch (SecurityException e)
        {
            values.clear();
        }
        return new ArrayList<String>(values);
    }

    /** The ids of the calendars a spec selects; null (all) for an empty spec or one holding a variable. */
    private static Set<Long> selectedCalendars(ContentResolver cr, String spec)
    {
        // A leading ! inverts the selection, so the ids are those of calendars that do not match
        // the rest of the spec.
        boolean invert = spec.startsWith("!");
        if (invert)
            spec = spec.substring(1);
        // A spec holding a variable cannot be resolved here, so it selects all calendars, as does
        // "!" on its own.
        if (spec.length() == 0 || VarUtils.containsVariable(spec))
            return null;
        Set<Long> ids = new HashSet<Long>();
        for (Map.Entry<String, Long> e : getCalendars(cr, -1, false, true).entrySet())
            if (StringMatcher.matches(spec.replaceAll("\\s*([:/])\\s*", "$1"), e.getKey()) != invert)
                ids.add(e.getValue());
        return ids;
    }
}
