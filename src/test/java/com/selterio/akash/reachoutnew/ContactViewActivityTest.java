/*
 * Robolectric tests of the contact screen and its Info, Orders and History tabs against a live
 * test server. open() starts the screen with a "contact" extra made from the account as the server
 * holds it now. Actions that call, navigate or move the account first show a confirming snackbar,
 * and snackbarAction() presses its button. Location changes go to LocationActivity with request
 * code 1, and the answer is saved on the server. Orders are added directly through the server's
 * API so the Orders and History tabs have today's data to show.
 */
package com.selterio.akash.reachoutnew;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selterio.akash.reachoutnew.models.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact screen and its tabs: ContactInfo, ContactOrders, OrderHistorySummary. */
public class ContactViewActivityTest extends ContactTestBase {
    /**
     * Set by open(name), which each test calls after signIn().
     */
    ContactViewActivity activity;

    @Test
    public void showsTheContactInTabsAndPlacesTheCall() throws Exception {
        signIn();
        open("Baner Green Mart");
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Info Orders History", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertEquals("Baner Green Mart", text(activity.findViewById(R.id.contact_name)));
        assertEquals("Baner Road, Pune", text(activity.findViewById(R.id.contact_address)));
        TableLayout info = activity.findViewById(R.id.contact_info_table);
        // The first cell of the first row of the info table shows the account type.
        assertEquals("Type: Retailer", text(((TableRow) info.getChildAt(0)).getChildAt(0)));

        activity.findViewById(R.id.contact_call).performClick();
        assertEquals("Call this account's mobile number?", snackbar(activity));
        snackbarAction(activity);
        // Without the CALL_PHONE permission the confirmed call only opens the dialer, using the
        // account's mobile number as a tel: Uri.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9822000005", call.getDataString());
        // Once the permission is granted, the same action places the call directly with
        // ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.contact_call).performClick();
        snackbarAction(activity);
        assertEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());

        // With activity checking on, starting an intent that no installed activity handles fails.
        // The directions action therefore falls back to its snackbar.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no maps app here
        activity.findViewById(R.id.contact_show_direction).performClick();
        snackbarAction(activity);
        assertEquals("Google Maps is needed to navigate", snackbar(activity));
    }

    @Test
    public void changeLocationSavesJ3sAnswerOnTheServer() throws Exception {
        signIn();
        open("Katraj Kisan Seva");
        activity.findViewById(R.id.contact_change_location).performClick();
        assertEquals("Set this account's location to where you are now?", snackbar(activity));
        snackbarAction(activity);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The request code is checked because the screen matches the location result by it.
        assertEquals(1, asked.requestCode);
        // Result code 1 carries a real fix, which the screen saves and confirms with a snackbar.
        shadowOf(activity).receiveResult(asked.intent, 1, locationAnswer(18.4601, 73.8552));
        waitFor(() -> "Location updated successfully".equals(snackbar(activity)));
        JSONObject saved = serverAccount("Katraj Kisan Seva");
        assertEquals(18.4601, saved.getDouble("latitude"), 1e-9);
        assertEquals(73.8552, saved.getDouble("longitude"), 1e-9);
        // Only the position changes; the mobile number and distributor stay as they were.
        assertEquals("9822000007", saved.getString("mobile_no"));
        assertEquals(4, saved.getInt("distributor_id"));
    }

    @Test
    public void noLocationShowsWhyAndKeepsTheAccount() throws Exception {
        signIn();
        open("Katraj Kisan Seva");
        activity.findViewById(R.id.contact_change_location).performClick();
        snackbarAction(activity);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A failure code of 2 shows LocationActivity's own message, while a cancel shows a generic
        // one. In neither case is the seed latitude changed.
        shadowOf(activity).receiveResult(asked, 2, new Intent().putExtra("message", "Location permission denied"));
        assertEquals("Location permission denied", snackbar(activity));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals("Failed to receive location", snackbar(activity));
        assertEquals(18.4575, serverAccount("Katraj Kisan Seva").getDouble("latitude"), 1e-9);
    }

    @Test
    public void ordersTabListsTheLast30DaysAndTakesAnOrder() throws Exception {
        signIn();
        open("Shivaji Nagar Seeds");
        final RecyclerView list = activity.findViewById(R.id.recycler_contact_order);
        waitFor(() -> list.getChildCount() == 2);
        // The order IDs are read from the bound rows in display order.
        assertEquals(Arrays.asList("ORD00003", "ORD00005"), orderIds(list));
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult view = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OrderViewActivity.class.getName(), view.intent.getComponent().getClassName());
        // The order view is started for a result with code 1006. For an order not from today, the
        // "flag" extra is set to false.
        assertEquals(1006, view.requestCode);
        assertFalse(view.intent.getBooleanExtra("flag", true));

        activity.findViewById(R.id.fab_take_order).performClick();
        Intent take = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderCreateActivity.class.getName(), take.getComponent().getClassName());
        assertEquals("Shivaji Nagar Seeds", new Gson().fromJson(take.getStringExtra("contact"), Account.class).getName());
        // Starting an order from this screen passes the account along as JSON and finishes the
        // contact screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ordersTabLeavesOutOlderOrdersAndOpensTodaysEditable() throws Exception {
        signIn();
        // Account id 1 is Deccan Agro Traders, so the new order is the one the Orders tab must
        // list.
        createOrder(1);
        open("Deccan Agro Traders");
        final RecyclerView list = activity.findViewById(R.id.recycler_contact_order);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("ORD00007"), orderIds(list));
        list.getChildAt(0).performClick();
        // Today's order is opened with no "flag" extra at all, unlike the older order above.
        assertFalse(shadowOf(activity).getNextStartedActivityForResult().intent.hasExtra("flag"));
    }

    @Test
    public void historyTabListsAccountsByOrdersMostFirst() throws Exception {
        signIn();
        // Two extra orders for account id 3, Kothrud Krishi Kendra, lift its count to 3 so it
        // heads the history.
        createOrder(3);
        createOrder(3);
        open("Deccan Agro Traders");
        ((ViewPager) activity.findViewById(R.id.contact_view_pager)).setCurrentItem(2);
        waitFor(() -> activity.findViewById(R.id.order_history_table) != null
                && ((TableLayout) activity.findViewById(R.id.order_history_table)).getChildCount() == 11);
        TableLayout table = activity.findViewById(R.id.order_history_table);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < table.getChildCount(); i += 2)
            rows.add(text(((TableRow) table.getChildAt(i)).getChildAt(0)) + " " + text(((TableRow) table.getChildAt(i)).getChildAt(2)));
        assertEquals(Arrays.asList("Kothrud Krishi Kendra 3", "Shivaji Nagar Seeds 2"), rows.subList(0, 2));
        // Accounts tied at one order are compared as a set, since the test does not fix their
        // order.
        assertEquals(new HashSet<>(Arrays.asList("Deccan Agro Traders 1", "Baner Green Mart 1", "Aundh Agri Point 1")),
                new HashSet<>(rows.subList(2, 5)));
    }

    private void open(String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactViewActivity.class).putExtra("contact", contact(name));
        activity = Robolectric.buildActivity(ContactViewActivity.class, intent).setup().get();
    }

    /** Another order taken today for the account, straight on the stand-in. */
    private void createOrder(int accountId) throws Exception {
        // The order is posted straight to the server's create API with one line, variant "2" of
        // product 2 with quantity 1. It must return the success message.
        assertEquals("Order created successfully", call(server, "api/create/order", null,
                "{\"account_id\": " + accountId + ", \"details\": [{\"product_id\": 2, \"variant_qty\": {\"2\": 1}}]}").getString("message"));
    }

    private static List<String> orderIds(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            ids.add(text(list.getChildAt(i).findViewById(R.id.order_id)));
        return ids;
    }

    /**
     * Takes Object so that both findViewById results and table cells can be passed without a cast
     * at the call site.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
