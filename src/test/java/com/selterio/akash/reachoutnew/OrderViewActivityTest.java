package com.selterio.akash.reachoutnew;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.utilities.ApplicationController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.CompanyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderViewActivityTest extends ServerTestBase {

    @Test
    public void showsTodaysOrderWithItsQuantitiesThenEditsAndDeletesIt() throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("order", order(server, 1));
        final OrderViewActivity activity = Robolectric.buildActivity(OrderViewActivity.class, intent).setup().get();
        final ViewGroup table = (ViewGroup) activity.findViewById(R.id.order_details);
        waitFor(() -> table.getChildCount() == 3);
        assertEquals("ORD00001", ((TextView) activity.findViewById(R.id.order_id)).getText().toString());
        assertEquals("Aundh Agri Point", ((TextView) activity.findViewById(R.id.order_contact)).getText().toString());
        assertEquals(Arrays.asList("NPK 19-19-19", "", "500 g", "6", "", "1 kg", "0"), texts(table));

        activity.findViewById(R.id.edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OrderEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1008, edit.requestCode);
        assertTrue(edit.intent.getStringExtra("order").contains("\"order_id\":\"ORD00001\""));
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("message", "Order updated successfully"));
        waitFor(() -> find(activity.getWindow().getDecorView(), "Order updated successfully") != null);

        activity.findViewById(R.id.delete).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Order deleted successfully", shadowOf(activity).getResultIntent().getStringExtra("delete_status"));
        assertEquals("Order 1 not found", call(server, "api/read/order_details", "{\"order_id\": 1}", null).getString("message"));
    }

    @Test
    public void onlyTodaysOrdersOpenEditable() throws Exception {
        signIn();
        call(server, "api/create/order", null, "{\"account_id\": 6, \"details\": [{\"product_id\": 2, \"variant_qty\": {\"2\": 1}}]}");
        Intent contact = new Intent().putExtra("contact", contact(server, 6));
        ContactViewActivity contactView = Robolectric.buildActivity(ContactViewActivity.class, contact).setup().get();
        final ViewGroup list = (ViewGroup) contactView.findViewById(R.id.recycler_contact_order);
        waitFor(() -> list.getChildCount() == 3);

        tap(list, "ORD00007");
        Intent today = shadowOf(contactView).getNextStartedActivityForResult().intent;
        tap(list, "ORD00003");
        Intent old = shadowOf(contactView).getNextStartedActivityForResult().intent;
        OrderViewActivity todays = Robolectric.buildActivity(OrderViewActivity.class, today).setup().get();
        assertTrue(todays.findViewById(R.id.edit).isShown() && todays.findViewById(R.id.delete).isShown());
        OrderViewActivity olds = Robolectric.buildActivity(OrderViewActivity.class, old).setup().get();
        assertFalse(olds.findViewById(R.id.edit).isShown() || olds.findViewById(R.id.delete).isShown());
        assertEquals("Shivaji Nagar Seeds", ((TextView) olds.findViewById(R.id.order_contact)).getText().toString());
    }

    // ---- helpers shared by the order and profile tests ----

    /** The stand-in's answer to path for the signed-in employee; params: extra params JSON, body: POST body. */
    public static JSONObject call(CompanyServer server, String path, String params, String body) throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/" + path
                + (params == null ? "" : "?params=" + URLEncoder.encode(params, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + ApplicationController.getInstance().getAccessToken());
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Order id as the order lists receive it. */
    public static String order(CompanyServer server, int id) throws Exception {
        JSONArray items = call(server, "api/read/order", null, null).getJSONArray("items");
        for (int i = 0; ; i++)
            if (items.getJSONObject(i).getInt("id") == id)
                return items.getJSONObject(i).toString();
    }

    /** Account id as the contact list passes it on. */
    public static String contact(CompanyServer server, int id) throws Exception {
        JSONArray items = call(server, "api/read/contact", null, null).getJSONArray("items");
        for (int i = 0; ; i++)
            if (items.getJSONObject(i).getInt("id") == id)
                return new GsonBuilder().setDateFormat("dd/MM/yyyy").create()
                        .fromJson(items.getJSONObject(i).toString(), Account.class).serialize();
    }

    /** Every text shown in the tree, depth first. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    public static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text))
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the text: the nearest clickable view from it upward gets the click. */
    public static void tap(View root, String text) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.isClickable())
            v = (View) v.getParent();
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
