/*
 * Drives LocationActivity under Robolectric against the shadowed system LocationManager and checks
 * how the screen finishes. It finishes either with result code 1 and a JSON fix under "location",
 * or with code 2 and a text under "message". The shared gps shadow switches the GPS provider on or
 * off and injects fixes. No permission dialog runs, so each test sets permissions on the
 * application shadow and calls onRequestPermissionsResult itself. The answer helper is the one
 * place that reads the finishing state, the result code and the extra.
 */
package com.selterio.akash.reachoutnew;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.Gson;
import com.selterio.akash.reachoutnew.models.SelteRioLocation;
import com.selterio.akash.reachoutnew.utilities.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Shadow of the LocationManager the activity gets from the application, so the provider state
     * and simulated fixes set here are the ones the screen sees.
     */
    private final ShadowLocationManager gps = shadowOf((LocationManager)
            RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE));

    @Test
    public void answersTheGpsFixAndReusesItForFiveMinutes() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // first use: it asks for fine and coarse in one request (Android 12 ignores fine alone)
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        assertArrayEquals(new String[]{FINE[0], Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The grant on the application shadow comes before the callback, so any later permission
        // check against the application passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        activity.onRequestPermissionsResult(1, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.5308);
        fix.setLongitude(73.8475);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
        // The fix is delivered through the main looper, and idling it runs the listener before
        // answer() expects the screen to have finished.
        shadowOf(getMainLooper()).idle();
        String json = answer(activity, 1, "location");
        SelteRioLocation location = new Gson().fromJson(json, SelteRioLocation.class);
        assertEquals(18.5308, location.getLatitude(), 1e-9);
        assertEquals(73.8475, location.getLongitude(), 1e-9);

        // asked again soon, it answers the same fix at once; six minutes later it waits for a new one
        // (the app reads the wall clock, which Robolectric leaves running: the stored time is moved back)
        assertEquals(json, answer(Robolectric.buildActivity(LocationActivity.class).setup().get(), 1, "location"));
        // Moving the stored request time back six minutes puts it past the five-minute reuse
        // window. A fresh screen therefore stays open waiting for a new fix instead of answering
        // the stored one.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SHARED_PREF_NAME, 0).edit()
                .putLong(AppConstants.LAST_REQ_TIME, System.currentTimeMillis() - 6 * 60000).commit();
        assertFalse(Robolectric.buildActivity(LocationActivity.class).setup().get().isFinishing());
    }

    @Test
    public void answersAMessageWhenNoFixCanBeHad() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationActivity denied = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // Permission was never granted in this test, so the denial passed to the callback leads
        // straight to code 2.
        denied.onRequestPermissionsResult(1, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Location permission denied", answer(denied, 2, "message"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        LocationActivity waiting = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // Eleven seconds of looper time with no simulated fix lets the screen's wait run out, so
        // its limit must lie below that.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("Unable to get your location, try again", answer(waiting, 2, "message"));

        // With permission granted but the provider off, a new screen answers at once without
        // waiting for a fix.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("Location (GPS) is turned off",
                answer(Robolectric.buildActivity(LocationActivity.class).setup().get(), 2, "message"));
    }

    /** Checks the screen has finished with this result code and returns the extra. */
    private static String answer(LocationActivity activity, int resultCode, String key) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadow.getResultCode());
        // getStringExtra returns null for an absent key, so asking for the wrong key fails the
        // equality checks instead of throwing.
        return shadow.getResultIntent().getStringExtra(key);
    }
}
