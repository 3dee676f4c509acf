/*
 * Checks the contacts list on the main screen. When the main screen starts, it asks
 * LocationActivity for a location. The test builds that activity, simulates a GPS fix and hands
 * its result back. The list must then hold eight accounts, nearest first, with type and last-visit
 * texts. Account pictures must arrive at the expected widths. Pulling the list down must ask for
 * the location again, and after that answer the same account must stay first. answerLocation
 * consumes one recorded request each time it runs, so each of its two calls handles a separate
 * request.
 */
package com.selterio.akash.reachoutnew.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterio.akash.reachoutnew.LocationActivity;
import com.selterio.akash.reachoutnew.MainActivity;
import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactFragmentTest extends ServerTestBase {
    @Test
    public void nearestAccountsFirstAndPullingAsksForTheLocationAgain() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);

        // the location screen it asked for gets a GPS fix at Shivaji Nagar and answers
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission and the enabled GPS provider are set before answerLocation builds the
        // location screen.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.5308);
        fix.setLongitude(73.8475);
        fix.setTime(System.currentTimeMillis());
        // This consumes the request MainActivity made when it started.
        answerLocation(shadow, manager, fix);

        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_contact);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // One more idle lets the RecyclerView lay out its rows. findViewHolderForAdapterPosition
        // gives null for a position that has not been laid out.
        shadowOf(getMainLooper()).idle();
        assertEquals(8, list.getAdapter().getItemCount());
        assertRow(list, 0, "Shivaji Nagar Seeds", "Type: Retailer", "Visited 3 days ago");
        assertRow(list, 1, "Deccan Agro Traders", "Type: Super Distributor", "Visited 45 days ago");
        assertRow(list, 2, "Sahyadri Supplies", "Type: Super Distributor", "Visited unknown days ago");
        // The visit texts depend on the seeded order dates relative to today.
        assertRow(list, 3, "Kothrud Krishi Kendra", "Type: Distributor", "Visited yesterday");
        // pictures: the account's own (16 px in the seed) or the server's no-photo one (64 px); Picasso
        // hands finished pictures over in batches after a delay, so the clock is moved on
        for (int i = 0; i < 40 && (pictureWidth(list, 0) != 16 || pictureWidth(list, 2) != 64); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(16, pictureWidth(list, 0));
        assertEquals(64, pictureWidth(list, 2));

        final SwipeRefreshLayout refresh = pullDown(list);
        // No new fix is simulated this time. The test only needs the refresh to finish with the
        // same first row.
        answerLocation(shadow, manager, null);
        waitFor(() -> !refresh.isRefreshing());
        assertRow(list, 0, "Shivaji Nagar Seeds", "Type: Retailer", "Visited 3 days ago");
    }

    /** Checks the main screen asked for the location, runs that screen and hands its answer back. */
    private static void answerLocation(ShadowActivity main, LocationManager manager, Location fix) {
        // If MainActivity has asked for nothing, this is null and the next line throws.
        ShadowActivity.IntentForResult ask = main.getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(1, ask.requestCode);
        LocationActivity gps = Robolectric.buildActivity(LocationActivity.class, ask.intent).setup().get();
        if (fix != null)
            shadowOf(manager).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        // Delivers the location screen's result code and intent to MainActivity as the system
        // would, under request code 1.
        main.receiveResult(ask.intent, shadowOf(gps).getResultCode(), shadowOf(gps).getResultIntent());
    }

    private static void assertRow(RecyclerView list, int position, String name, String type, String visited) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
        assertEquals(type, ((TextView) row.findViewById(R.id.contact_type)).getText().toString());
        assertEquals(visited, ((TextView) row.findViewById(R.id.last_visited)).getText().toString());
    }

    private static int pictureWidth(RecyclerView list, int position) {
        ImageView picture = (ImageView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.contact_picture);
        // The picture must already be a BitmapDrawable, or the cast throws.
        return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth();
    }

    /**
     * Drags a finger 600 px down the list and lets go: the spinner starts. Its listener is called
     * when the spinner's view animation ends, which needs a drawn frame Robolectric never makes,
     * so the test calls it as that frame would.
     */
    private static SwipeRefreshLayout pullDown(View list) {
        // The list must sit directly inside the SwipeRefreshLayout.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        long down = SystemClock.uptimeMillis();
        // The finger goes down at y 100, moves to 700 in 20 px steps with rising event times, and
        // lifts at 700, a 600 px drag.
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 20)
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        assertTrue(refresh.isRefreshing());
        // Reads the support library's private field by the name "mListener", so a library that
        // names it differently makes this fail.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        return refresh;
    }
}
