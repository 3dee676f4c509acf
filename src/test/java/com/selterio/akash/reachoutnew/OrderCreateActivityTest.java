/*
 * Runs OrderCreateActivity end to end against the test server. start() signs in, opens the screen
 * for an account and waits until the top-products fragment has rows. The tests then pick products
 * from the top list, the search box or the category tree, fill variant quantities, review and
 * submit. The activity and screen fields hold what start() opened, and row() and products() search
 * within them. After a submit, the order is read back from the server's order endpoints to check
 * its value and per-variant quantities. qty and names are static so OrderEditActivityTest can
 * reuse them.
 */
package com.selterio.akash.reachoutnew;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selterio.akash.reachoutnew.adapters.TopProductsAdapter;
import com.selterio.akash.reachoutnew.fragments.OrderReviewFragment;
import com.selterio.akash.reachoutnew.fragments.OrderTopProductFragment;
import com.selterio.akash.reachoutnew.fragments.SelectedProductFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selterio.akash.reachoutnew.OrderViewActivityTest.contact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderCreateActivityTest extends ServerTestBase {
    OrderCreateActivity activity;
    View screen;

    @Test
    public void takesAnOrderFromTopProductsSearchAndCategory() throws Exception {
        start(8);
        // Tapping a product opens its variant entry, where each variant label has a quantity field
        // beside it.
        tap(screen, "NPK 19-19-19");
        assertNotNull(shown(screen, "500 g"));
        qty(screen, "1 kg", "3");
        tap(screen, "Add to order");
        tap(screen, "Add more");
        ((EditText) activity.findViewById(R.id.search_box)).setText("ts-05");
        tap(screen, "Tomato Hybrid Seeds");
        qty(screen, "500 g", "2");
        tap(screen, "Add to order");
        tap(screen, "Add more");
        tap(screen, "By category");
        tap(screen, "Seeds");
        // the opened row, recycled for another category, comes back closed
        RecyclerView categories = (RecyclerView) screen.findViewById(R.id.search_by_category_container);
        RecyclerView.ViewHolder seeds = categories.findViewHolderForAdapterPosition(1);
        // Binding the Seeds holder to position 0 imitates recycling it for another category, and
        // its expandable part must then be hidden. Rebinding position 1 restores the holder before
        // Seeds is tapped again.
        categories.getAdapter().bindViewHolder(seeds, 0);
        assertEquals(View.GONE, seeds.itemView.findViewById(R.id.expandable_container).getVisibility());
        categories.getAdapter().bindViewHolder(seeds, 1);
        tap(screen, "Seeds");
        tap(screen, "Vegetable");
        tap(screen, "Okra Seeds");
        qty(screen, "1 kg", "1");
        tap(screen, "Add to order");

        // The review lists products in the order they were added.
        assertEquals(Arrays.asList("NPK 19-19-19", "Tomato Hybrid Seeds", "Okra Seeds"), products());
        // Raising NPK's 1 kg quantity from 3 to 4 in the review row is what the stored details
        // must show.
        qty(row("NPK 19-19-19"), "1 kg", "4");
        row("Okra Seeds").findViewById(R.id.remove).performClick();
        assertEquals(Arrays.asList("NPK 19-19-19", "Tomato Hybrid Seeds"), products());
        tap(screen, "Submit order");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Order created successfully", shadowOf(activity).getResultIntent().getStringExtra("message"));

        // The new order is expected first in the account's list, with id 7 and a total value of
        // 1580.
        JSONArray orders = call(server, "api/read/order", "{\"account_id\": 8}", null).getJSONArray("items");
        assertEquals(7, orders.getJSONObject(0).getInt("id"));
        assertEquals(1580, orders.getJSONObject(0).getInt("value"));
        JSONArray details = call(server, "api/read/order_details", "{\"order_id\": 7}", null).getJSONArray("items");
        String held = "";
        for (int i = 0; i < details.length(); i++)
            held += details.getJSONObject(i).getInt("product_id") + "" + details.getJSONObject(i).getJSONObject("variant_qty") + " ";
        // Each detail is written as the product id, its variant_qty JSON and a space. NPK is
        // stored as product 4 with 0 of variant 1 and 4 of variant 2, the 1 kg quantity raised in
        // review. The tomato seeds are product 5 with 2 of variant 1, the 500 g entered. The
        // removed okra is absent.
        assertEquals("4{\"1\":0,\"2\":4} 5{\"1\":2} ", held);
    }

    @Test
    public void anOrderNeedsAQuantityAboveZero() throws Exception {
        start(8);
        tap(screen, "NPK 19-19-19");
        tap(screen, "Add to order");
        // The message is searched for from the root view rather than only the fragment container,
        // and the screen stays on product entry.
        assertNotNull(shown(screen.getRootView(), "Enter a quantity for at least one variant"));
        // Submit stays enabled after each refusal, so the user can try again.
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        assertTrue(activity.current instanceof SelectedProductFragment);

        qty(screen, "1 kg", ""); // an emptied quantity counts as zero
        qty(screen, "500 g", "1");
        tap(screen, "Add to order");
        assertTrue(activity.current instanceof OrderReviewFragment);
        // A zeroed quantity passes the add step but is refused on submit. That refusal arrives
        // asynchronously, hence the waitFor.
        qty(row("NPK 19-19-19"), "500 g", "0");
        tap(screen, "Submit order");
        waitFor(() -> shown(screen.getRootView(), "At least one quantity must be more than zero") != null);
        assertTrue(activity.findViewById(R.id.submit).isEnabled());

        // With the product removed the review is empty, and submitting is refused at once.
        row("NPK 19-19-19").findViewById(R.id.remove).performClick();
        tap(screen, "Submit order");
        assertNotNull(shown(screen.getRootView(), "Add a product first"));
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        assertFalse(activity.isFinishing());
        // The account still has exactly one order, so none of the refused submits created one.
        assertEquals(1, call(server, "api/read/order", "{\"account_id\": 8}", null).getJSONArray("items").length());
    }

    @Test
    public void searchMatchesNameOrCodeIgnoringCaseAndSpaces() throws Exception {
        start(8);
        EditText box = (EditText) activity.findViewById(R.id.search_box);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_product);
        // With an empty box the list shows the top products, here only NPK.
        assertEquals(Arrays.asList("NPK 19-19-19"), names(list));
        box.setText("seeds");
        assertEquals(Arrays.asList("Tomato Hybrid Seeds", "Okra Seeds"), names(list));
        // LG-0 appears in no product name, so it matches a code, as ts-05 did earlier.
        box.setText("LG-0");
        assertEquals(Arrays.asList("Leaf Guard"), names(list));
        box.setText("np");
        assertEquals(Arrays.asList("NPK 19-19-19"), names(list));
        // Surrounding spaces are dropped and case is ignored, so the text matches inside both Okra
        // and Lok.
        box.setText(" oK ");
        assertEquals(Arrays.asList("Okra Seeds", "Wheat Lok-1"), names(list));
        box.setText("xyz");
        assertEquals(Arrays.asList(), names(list));
        box.setText("");
        assertEquals(Arrays.asList("NPK 19-19-19"), names(list));
        // Clearing the box brings back the top-products adapter with its grid layout.
        assertTrue(list.getAdapter() instanceof TopProductsAdapter && list.getLayoutManager() instanceof GridLayoutManager);
    }

    /** Takes an order for the account, as its contact screen starts it; waits for the top products. */
    void start(int account) throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("contact", contact(server, account));
        activity = Robolectric.buildActivity(OrderCreateActivity.class, intent).setup().get();
        screen = activity.findViewById(R.id.order_fragment_container);
        // Both conditions are needed, because the fragment may be in place before its product list
        // has rows to tap.
        waitFor(() -> activity.current instanceof OrderTopProductFragment
                && ((ViewGroup) activity.findViewById(R.id.recycler_product)).getChildCount() > 0);
    }

    /** Types a quantity beside the variant label. */
    static void qty(View scope, String label, String value) {
        // The quantity field is found as a sibling of the label, and every EditText in that parent
        // gets the value. Each label line must therefore hold only its own field.
        ViewGroup line = (ViewGroup) shown(scope, label).getParent();
        for (int i = 0; i < line.getChildCount(); i++)
            if (line.getChildAt(i) instanceof EditText)
                ((EditText) line.getChildAt(i)).setText(value);
    }

    /** The review row of the product. */
    View row(String product) {
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.recycler_order);
        // Only attached children are searched, so the product's row must be on screen.
        for (int i = 0; ; i++)
            if (shown(list.getChildAt(i), product) != null)
                return list.getChildAt(i);
    }

    List<String> products() {
        return names((RecyclerView) screen.findViewById(R.id.recycler_order));
    }

    static List<String> names(RecyclerView list) {
        // Idling first lets pending list changes lay out before the attached children are read;
        // rows scrolled out of view are not counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.product_name)).getText().toString());
        return out;
    }
}
