/*
 * Checks the signed-in employee's profile screen. After signing in through the login screen, it
 * waits until the staff details table shows twelve texts and none of them contains "...". It then
 * compares those texts with the seeded details and with this month's total, this year's total and
 * this month's target, each read straight from the server. Tapping the month's total must start
 * StatsViewActivity with dataType "month" and the same month figures.
 */
package com.selterio.akash.reachoutnew;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileViewActivityTest extends ServerTestBase {

    @Test
    public void showsStaffDetailsSalesAndTargetsAndOpensTheMonthsFigures() throws Exception {
        signIn();
        ProfileViewActivity activity = Robolectric.buildActivity(ProfileViewActivity.class).setup().get();
        final View table = activity.findViewById(R.id.staff_details);
        // The table fills in as server answers are run on the main looper, which waitFor idles
        // between checks.
        waitFor(() -> texts(table).size() == 12 && !texts(table).toString().contains("..."));

        JSONObject month = call(server, "api/read/order_stats_by/month", null, null);
        int year = call(server, "api/read/order_stats_by/year", null, null).getInt("total_price");
        // The target object is keyed by English month name, so in March this reads the "March"
        // entry for emp_id 2.
        String target = call(server, "api/read/target", "{\"emp_id\": 2}", null).getJSONObject("target")
                .getString(new SimpleDateFormat("MMMM", Locale.ENGLISH).format(new Date()));
        String monthTotal = "Total sales this month : \u20B9 " + month.getInt("total_price");
        assertEquals("Ravi Kulkarni", ((TextView) activity.findViewById(R.id.staff_name)).getText().toString());
        assertEquals(Arrays.asList("Mobile No.: 9800000002", "Email ID: ravi@selterio.example", "Username: ravi",
                "Designation: Area Sales Manager", "Area: Pune City", "H.Q.: Pune", "State: Maharashtra", "Zone: West",
                monthTotal, "Target this month : \u20B9 " + target,
                "Total sales this year : \u20B9 " + year, "Target this year : \u20B9 750000.0"), texts(table));

        tap(table, monthTotal);
        Intent figures = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatsViewActivity.class.getName(), figures.getComponent().getClassName());
        assertEquals("month", figures.getStringExtra("dataType"));
        // Parsing the extra and printing it again lets both sides go through the same JSON writer,
        // so the check compares content and key order, not spacing.
        assertEquals(month.toString(), new JSONObject(figures.getStringExtra("data")).toString());
    }
}
