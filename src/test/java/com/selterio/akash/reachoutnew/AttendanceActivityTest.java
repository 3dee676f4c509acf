/*
 * Robolectric tests of the attendance calendar against seeded records. They check each seeded
 * day's colour mark and read-only details, then save today's record and read it back from the
 * server's attendance list. The type saved follows from the two half-day boxes, and reopening the
 * screen shows today's saved halves again. Helpers reach the calendar's day views and their
 * private background mark by reflection, and open waits until attendanceMap holds the expected
 * count.
 */
package com.selterio.akash.reachoutnew;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class AttendanceActivityTest extends ServerTestBase {
    // the seed's records of ravi: days ago, type, note
    private static final Object[][] SEEDED = {{3, 0, "Sick leave"}, {2, 2, "Doctor's appointment in the afternoon"}, {1, 1, null}};

    @Test
    public void coloursTheDaysShowsATappedDayAndSavesToday() throws Exception {
        signIn();
        AttendanceActivity activity = open(0);
        int[] colours = {R.color.attendance_absent, R.color.attendance_present};
        for (Object[] record : SEEDED) {
            Calendar day = daysAgo((Integer) record[0]);
            // Days that fall in the previous month are not on the calendar shown and are skipped,
            // so early in a month some or all seeded days drop out.
            if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH))
                continue;
            View dayView = dayView(activity, day);
            GradientDrawable mark = mark(dayView);
            int type = (Integer) record[1];
            if (type == 2)
                assertEquals(2, mark.getColors().length);
            else
                assertEquals(activity.getColor(colours[type]), mark.getColor().getDefaultColor());
            dayView.performClick();
            // Tapping a past day fills the note and halves from its record, hides Save and
            // disables the note, so the record is shown read-only.
            assertEquals(record[2] == null ? "" : record[2], text(activity, R.id.attendance_note));
            assertEquals(type != 0, check(activity, R.id.first_half).isChecked());
            assertEquals(type == 1, check(activity, R.id.second_half).isChecked());
            assertEquals(View.GONE, activity.findViewById(R.id.attendance_save).getVisibility());
            assertFalse(activity.findViewById(R.id.attendance_note).isEnabled());
        }
        View today = dayView(activity, Calendar.getInstance());
        // Today has no record yet, so it has no mark.
        assertNull(mark(today));
        JSONObject saved = save(activity, true, false, "Client meeting after lunch");
        // Ticking only the first half gives type 2.
        assertEquals(2, saved.getInt("type"));
        assertEquals("Client meeting after lunch", saved.getString("note"));
    }

    @Test
    public void theHalvesTickedGiveTheTypeSaved() throws Exception {
        signIn();
        boolean[][] halves = {{false, true}, {true, true}, {false, false}};
        int[] types = {3, 1, 0};
        for (int i = 0; i < halves.length; i++) {
            // The first round expects no record of today. Later rounds expect the one saved in the
            // round before, so open waits for one more.
            AttendanceActivity activity = open(i == 0 ? 0 : 1);
            if (i > 0) {
                dayView(activity, Calendar.getInstance()).performClick();
                // today's earlier record is shown again
                assertEquals(halves[i - 1][0], check(activity, R.id.first_half).isChecked());
                assertEquals(halves[i - 1][1], check(activity, R.id.second_half).isChecked());
            }
            // Today's record is replaced, not added to, so each round's type is read back from the
            // same day's entry.
            assertEquals(types[i], save(activity, halves[i][0], halves[i][1], "").getInt("type"));
        }
    }

    /** Opens the screen and waits for the month's records (extra: records of today). */
    private AttendanceActivity open(final int extra) throws Exception {
        // The count starts from the extra records of today and adds each seeded record dated in
        // the current month. With all three seeded days in this month and extra 1, it waits for 4
        // entries.
        int expected = extra;
        for (Object[] record : SEEDED)
            if (daysAgo((Integer) record[0]).get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH))
                expected++;
        final AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        final int count = expected;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.attendanceMap.size() == count;
            }
        });
        return activity;
    }

    /** Taps today, ticks the halves, types the note, saves; answers today's record on the server. */
    private JSONObject save(final AttendanceActivity activity, boolean first, boolean second, String note) throws Exception {
        dayView(activity, Calendar.getInstance()).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.attendance_save).getVisibility());
        check(activity, R.id.first_half).setChecked(first);
        check(activity, R.id.second_half).setChecked(second);
        ((EditText) activity.findViewById(R.id.attendance_note)).setText(note);
        activity.findViewById(R.id.attendance_save).performClick();
        // The screen closes itself after a successful save, and only then is the toast checked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("Marked attendance successfully", ShadowToast.getTextOfLatestToast());
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        // The record is looked up in the server's attendance list by its created date, written as
        // dd/MM/yyyy.
        JSONObject held = listed(server, "api/read/attendance", "created", today);
        assertNotNull("today's attendance not held", held);
        return held;
    }

    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    /** The calendar's view of that day on the month shown. */
    private static View dayView(AttendanceActivity activity, Calendar day) throws Exception {
        // CalendarDay.from keeps only the year, month and day, so any Calendar on that date
        // matches.
        View found = find(activity.findViewById(R.id.calendar_attendance), CalendarDay.from(day));
        if (found == null)
            throw new AssertionError("no day view");
        return found;
    }

    private static View find(View view, CalendarDay day) throws Exception {
        // The library's DayView is matched by its simple class name, and its date is read through
        // getDate by reflection. Only a shown view counts.
        if (view.getClass().getSimpleName().equals("DayView")) {
            Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return day.equals(getDate.invoke(view)) && view.isShown() ? view : null;
        }
        // The search is depth-first through the children, and the first match wins.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), day);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The colour mark a decorator gave the day (null when none). */
    private static GradientDrawable mark(View dayView) throws Exception {
        // The private customBackground field is read directly. It must hold a GradientDrawable or
        // null, or the cast throws.
        Field f = dayView.getClass().getDeclaredField("customBackground");
        f.setAccessible(true);
        return (GradientDrawable) f.get(dayView);
    }

    private static CheckBox check(AttendanceActivity activity, int id) {
        return (CheckBox) activity.findViewById(id);
    }

    private static String text(AttendanceActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
