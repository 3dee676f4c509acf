/*
 * Checks OrderViewActivity against the server's orders. It lists an order's details, hands the
 * order to OrderEditActivity for a result, and deletes it. It shows the edit and delete buttons
 * only for an order made today. The static order and contact helpers fetch a record from the
 * server's read endpoints and turn it into the string extra the screens expect.
 * OrderCreateActivityTest and OrderEditActivityTest use those helpers too.
 */
package com.selterio.akash.reachoutnew;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.selterio.akash.reachoutnew.models.Account;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import server.CompanyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderViewActivityTest extends ServerTestBase {

    @Test
    public void showsTodaysOrderWithItsQuantitiesThenEditsAndDeletesIt() throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("order", order(server, 1));
        final OrderViewActivity activity = Robolectric.buildActivity(OrderViewActivity.class, intent).setup().get();
        final ViewGroup table = (ViewGroup) activity.findViewById(R.id.order_details);
        // The three rows must be in place before the texts are read; they run from the product
        // name through each variant and its quantity.
        waitFor(() -> table.getChildCount() == 3);
        assertEquals("ORD00001", ((TextView) activity.findViewById(R.id.order_id)).getText().toString());
        assertEquals("Aundh Agri Point", ((TextView) activity.findViewById(R.id.order_contact)).getText().toString());
        assertEquals(Arrays.asList("NPK 19-19-19", "", "500 g", "6", "", "1 kg", "0"), texts(table));

        activity.findViewById(R.id.edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OrderEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // 1008 is the request code under which the edit result comes back.
        assertEquals(1008, edit.requestCode);
        assertTrue(edit.intent.getStringExtra("order").contains("\"order_id\":\"ORD00001\""));
        // Feeding back RESULT_OK with a message stands for a finished edit, and the view must show
        // that message.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("message", "Order updated successfully"));
        waitFor(() -> shown(activity.getWindow().getDecorView(), "Order updated successfully") != null);

        activity.findViewById(R.id.delete).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Order deleted successfully", shadowOf(activity).getResultIntent().getStringExtra("delete_status"));
        // Once the order is deleted, the server no longer finds its details.
        assertEquals("Order 1 not found", call(server, "api/read/order_details", "{\"order_id\": 1}", null).getString("message"));
    }

    @Test
    public void onlyTodaysOrdersOpenEditable() throws Exception {
        signIn();
        // An order created now for account 6 is made today and takes the next id, shown as
        // ORD00007.
        call(server, "api/create/order", null, "{\"account_id\": 6, \"details\": [{\"product_id\": 2, \"variant_qty\": {\"2\": 1}}]}");
        Intent contact = new Intent().putExtra("contact", contact(server, 6));
        ContactViewActivity contactView = Robolectric.buildActivity(ContactViewActivity.class, contact).setup().get();
        final ViewGroup list = (ViewGroup) contactView.findViewById(R.id.recycler_contact_order);
        // The account's list holds three orders, the new one among them.
        waitFor(() -> list.getChildCount() == 3);

        tap(list, "ORD00007");
        // Tapping an order row starts the view for a result; the intent is taken and replayed in a
        // separate OrderViewActivity.
        Intent today = shadowOf(contactView).getNextStartedActivityForResult().intent;
        tap(list, "ORD00003");
        Intent old = shadowOf(contactView).getNextStartedActivityForResult().intent;
        OrderViewActivity todays = Robolectric.buildActivity(OrderViewActivity.class, today).setup().get();
        assertTrue(todays.findViewById(R.id.edit).isShown() && todays.findViewById(R.id.delete).isShown());
        OrderViewActivity olds = Robolectric.buildActivity(OrderViewActivity.class, old).setup().get();
        // The older order hides both buttons but still shows its contact.
        assertFalse(olds.findViewById(R.id.edit).isShown() || olds.findViewById(R.id.delete).isShown());
        assertEquals("Shivaji Nagar Seeds", ((TextView) olds.findViewById(R.id.order_contact)).getText().toString());
    }

    // ---- helpers shared by the order tests ----

    /** Order id as the order lists receive it. */
    public static String order(CompanyServer server, int id) throws Exception {
        return listed(server, "api/read/order", "id", id).toString();
    }

    /** Account id as the contact list passes it on. */
    public static String contact(CompanyServer server, int id) throws Exception {
        // The listed record is parsed into Account with dates read as day/month/year, and
        // serialize() produces the extra that ContactViewActivity and OrderCreateActivity are
        // given.
        return new GsonBuilder().setDateFormat("dd/MM/yyyy").create()
                .fromJson(listed(server, "api/read/contact", "id", id).toString(), Account.class).serialize();
    }
}
