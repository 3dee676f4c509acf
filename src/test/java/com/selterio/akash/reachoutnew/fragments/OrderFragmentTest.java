/*
 * Tests the Orders tab of the main screen against the server started by ServerTestBase. The first
 * test taps today's only order and checks the view and edit requests. It then creates an order
 * through the API, pulls to refresh, and deletes one order after first cancelling the
 * confirmation. Last, it stops the server and checks the error toast. The second test selects
 * orders with a long press and shares twice before any answer arrives. It then checks that a
 * single chooser is started for one PDF listing both orders. open() sets the main and list fields
 * that the tests and relayout() use.
 */
package com.selterio.akash.reachoutnew.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.selterio.akash.reachoutnew.MainActivity;
import com.selterio.akash.reachoutnew.OrderEditActivity;
import com.selterio.akash.reachoutnew.OrderViewActivity;
import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderFragmentTest extends ServerTestBase {
    /**
     * Posted as the create body. The tests expect it to appear as ORD00007 for Baner Green Mart,
     * with "Urea Gold(UG-03)" and "1 kg: 2" in the report.
     */
    static final String NEW_ORDER = "{\"account_id\": 5, \"details\": [{\"product_id\": 3, \"variant_qty\": {\"2\": 2}}]}";
    MainActivity main;
    ViewGroup list;
    /**
     * A field rather than a local, because the waitFor lambda in the second test assigns it.
     */
    Intent chooser;

    @Test
    public void todaysOrdersViewEditRefreshAndDeleteAfterConfirming() throws Exception {
        signIn();
        open(1);
        assertEquals(Arrays.asList("ORD00001", "Aundh Agri Point"), texts(list).subList(0, 2));
        tap(list, "ORD00001");
        ShadowActivity.IntentForResult view = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OrderViewActivity.class.getName(), view.intent.getComponent().getClassName());
        // Viewing an order uses request code 1006; the edit button below uses 1008.
        assertEquals(1006, view.requestCode);
        list.getChildAt(0).findViewById(R.id.edit_order).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OrderEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1008, edit.requestCode);
        assertTrue(edit.intent.getStringExtra("order").contains("\"id\":1,"));

        // The order is created on the server behind the screen's back, so it only shows up after
        // the pull to refresh.
        call(server, "api/create/order", null, NEW_ORDER);
        pull((SwipeRefreshLayout) main.findViewById(R.id.refresh_order));
        waitFor(() -> list.getChildCount() == 2);
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.refresh_order)).isRefreshing());
        // The new order is listed first, since the server answers orders newest first.
        assertEquals(Arrays.asList("ORD00007", "Baner Green Mart"), texts(list).subList(0, 2));

        list.getChildAt(1).findViewById(R.id.delete_order).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this order?", shadowOf(confirm).getMessage().toString());
        // Cancelling must leave the order in place. The second press of delete opens a new dialog,
        // which getLatestAlertDialog returns.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        list.getChildAt(1).findViewById(R.id.delete_order).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the row is gone and the success text is shown somewhere in the window.
        waitFor(() -> list.getChildCount() == 1 && shown(main.getWindow().getDecorView(), "Order deleted successfully") != null);
        assertEquals("ORD00007", texts(list).get(0));
        // The server itself no longer has order 1, while order 7 keeps its single product.
        assertEquals("Order 1 not found", call(server, "api/read/order_details", "{\"order_id\": 1}", null).getString("message"));
        assertEquals(1, call(server, "api/read/order_details", "{\"order_id\": 7}", null).getJSONArray("items").length());

        // With the server stopped, the next refresh can only fail, which the app must report with
        // this toast.
        server.stop();
        pull((SwipeRefreshLayout) main.findViewById(R.id.refresh_order));
        waitFor(() -> "Unable to reach the server".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharesAPdfReportOfTheSelectedOrders() throws Exception {
        signIn();
        call(server, "api/create/order", null, NEW_ORDER);
        open(2);
        View share = main.findViewById(R.id.share_order);
        // The share button stays hidden until an order is selected.
        assertFalse(share.isShown());
        list.getChildAt(0).performLongClick();
        assertTrue(share.isShown());
        // shared, then shared again with one more order before any answer came: one report of both
        share.performClick();
        relayout();
        list.getChildAt(0).performLongClick();
        relayout();
        list.getChildAt(1).performClick();
        share.performClick();
        // The toast and the hidden button are checked before any report answer is let in.
        assertEquals("Generating Report", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShown());
        // waitFor idles the looper each round and keeps the started intent in chooser once there
        // is one.
        waitFor(() -> (chooser = shadowOf(main).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        byte[] pdf;
        // The PDF is read back through the content resolver from the EXTRA_STREAM URI.
        // ServerTestBase clears FileProvider's cached roots before each test.
        try (InputStream in = main.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            pdf = in.readAllBytes();
        }
        // Checks the PDF signature; ISO-8859-1 maps each byte to one char.
        assertTrue(new String(pdf, "ISO-8859-1").startsWith("%PDF-"));
        // iText extracts the text of page 1. Every expected string must appear there, and the
        // assertion message includes the whole text.
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf), 1);
        for (String shown : new String[]{"ORD00001", "Aundh Agri Point", "NPK 19-19-19(NP-04)", "500 g: 6",
                "ORD00007", "Baner Green Mart", "Urea Gold(UG-03)", "1 kg: 2"})
            assertTrue(shown + " in " + text, text.contains(shown));
        assertEquals("Report generated successfully", ShadowToast.getTextOfLatestToast());
        // No second activity was started, so both shares ended in one report.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Lays the list out as the next frame would, without letting the server's answers in. */
    void relayout() {
        // Measures the list at exactly its current size and lays it out at the same bounds. The
        // looper is not idled, so pending server answers stay queued.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Opens the main screen's Orders tab with its count of today's orders. */
    void open(final int orders) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains every intent MainActivity started at launch, such as a location request, so the
        // later checks see only the intents the test causes. The loop body is empty.
        while (shadowOf(main).getNextStartedActivity() != null || shadowOf(main).getNextStartedActivityForResult() != null)
            ;
        tap(main.findViewById(R.id.tab_layout), "Orders");
        list = (ViewGroup) main.findViewById(R.id.recycler_order);
        // Waits until the list holds the given number of rows.
        waitFor(() -> list.getChildCount() == orders);
    }

    /**
     * A finger pulling the list down from its top. The spinner then calls the app's listener when
     * its settling animation ends, which needs drawn frames Robolectric doesn't make: call it.
     */
    static void pull(SwipeRefreshLayout v) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at mid-width, y 10, moves to 800 in 40 px steps, and lifts at 800.
        // All the events share one timestamp.
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 10; y <= 800; y += 40)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 800, 0));
        assertTrue(v.isRefreshing());
        // Reads the private listener field by reflection, so this depends on the library's field
        // name "mListener".
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
    }
}
