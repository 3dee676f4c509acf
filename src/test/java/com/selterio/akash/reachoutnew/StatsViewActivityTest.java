/*
 * Builds the stats screen from the year's figures fetched from the server, then checks the title
 * and the table. The table must show a header row, then one row per product in the order the JSON
 * lists them.
 */
package com.selterio.akash.reachoutnew;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatsViewActivityTest extends ServerTestBase {

    @Test
    public void showsProductQuantityAndPriceRowsOfTheYear() throws Exception {
        signIn();
        JSONObject year = call(server, "api/read/order_stats_by/year", null, null);
        Intent intent = new Intent().putExtra("dataType", "year").putExtra("data", year.toString());
        StatsViewActivity activity = Robolectric.buildActivity(StatsViewActivity.class, intent).setup().get();
        assertEquals("Yearly Sale Data", activity.getSupportActionBar().getTitle());

        List<String> expected = new ArrayList<>(Arrays.asList("Product", "Quantity", "Price"));
        JSONObject products = year.getJSONObject("product_qty");
        for (Iterator<String> names = products.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray qtyPrice = products.getJSONArray(name);
            // Each product gives three cells. For example, "NPK 19-19-19" with [6, 540] gives "NPK
            // 19-19-19", "6" and "₹ 540", which is the seeded row the last assertion looks for.
            expected.addAll(Arrays.asList(name, qtyPrice.getString(0), "\u20B9 " + qtyPrice.getString(1)));
        }
        List<String> shown = texts(activity.findViewById(R.id.stats_table));
        // texts() also collects visible empty TextViews, so empty strings are removed before
        // comparing.
        shown.removeAll(Arrays.asList(""));
        assertEquals(expected, shown);
        assertTrue(String.join("|", shown).contains("NPK 19-19-19|6|\u20B9 540"));
    }
}
