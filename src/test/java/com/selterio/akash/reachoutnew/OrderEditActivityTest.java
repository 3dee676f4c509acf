/*
 * Opens OrderEditActivity on order 1, fetched through OrderViewActivityTest.order, and checks that
 * it starts on the review of that order. It then changes a quantity, adds a product found by
 * search and submits. Finally it checks the screen's result message and the value and details the
 * server stored.
 */
package com.selterio.akash.reachoutnew;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selterio.akash.reachoutnew.fragments.OrderReviewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.selterio.akash.reachoutnew.OrderCreateActivityTest.qty;
import static com.selterio.akash.reachoutnew.OrderViewActivityTest.order;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OrderEditActivityTest extends ServerTestBase {

    @Test
    public void changesTodaysOrderAndReturnsTheMessage() throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("order", order(server, 1));
        final OrderEditActivity activity = Robolectric.buildActivity(OrderEditActivity.class, intent).setup().get();
        final View screen = activity.findViewById(R.id.order_fragment_container);
        // Waits for the review fragment and its single product row.
        waitFor(() -> activity.current instanceof OrderReviewFragment
                && ((ViewGroup) activity.findViewById(R.id.recycler_order)).getChildCount() == 1);
        assertEquals("Edit Order", activity.getSupportActionBar().getTitle());
        // Read in order: the contact name, an empty text, the product with 6 of 500 g and 0 of 1
        // kg, then the two buttons.
        assertEquals(Arrays.asList("Aundh Agri Point", "", "NPK 19-19-19", "500 g", "6", "1 kg", "0", "Add more", "Submit order"),
                texts(screen));

        qty(screen, "1 kg", "2");
        tap(screen, "Add more");
        ((EditText) activity.findViewById(R.id.search_box)).setText("leaf");
        tap(screen, "Leaf Guard");
        qty(screen, "500 g", "1");
        tap(screen, "Add to order");
        tap(screen, "Submit order");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Order updated successfully", shadowOf(activity).getResultIntent().getStringExtra("message"));

        // The multipliers 6 and 2 are the quantities left in the review row, and the whole sum
        // works out to 540 + 340 + 260 = 1140.
        assertEquals(6 * 90 + 2 * 170 + 260, new JSONObject(order(server, 1)).getInt("value"));
        JSONArray details = call(server, "api/read/order_details", "{\"order_id\": 1}", null).getJSONArray("items");
        assertEquals(2, details.length());
        // Variant 1 keeps its 6, and variant 2 now holds the 2 typed beside 1 kg.
        assertEquals("{\"1\":6,\"2\":2}", details.getJSONObject(0).getJSONObject("variant_qty").toString());
        // The product added by search is stored as a second detail.
        assertEquals(8, details.getJSONObject(1).getInt("product_id"));
    }
}
