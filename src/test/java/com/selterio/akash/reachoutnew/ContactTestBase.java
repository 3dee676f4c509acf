package com.selterio.akash.reachoutnew;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.selterio.akash.reachoutnew.models.Account;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account screens' tests: the stand-in's accounts, the location's answer, snackbars. */
public abstract class ContactTestBase extends ServerTestBase {

    /** The account as the stand-in lists it now (null when none has that name). */
    protected JSONObject serverAccount(String name) throws Exception {
        return listed(server, "api/read/contact", "name", name);
    }

    /** The `contact` extra as the contacts list passes it. */
    protected String contact(String name) throws Exception {
        return new GsonBuilder().setDateFormat("dd/MM/yyyy").create().fromJson(serverAccount(name).toString(), Account.class).serialize();
    }

    /** Runs LocationActivity with the GPS at lat,lng and returns its answer. */
    protected static Intent locationAnswer(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, shadowOf(location).getResultCode());
        return shadowOf(location).getResultIntent();
    }

    /** Presses the picture button with a camera app at hand; returns the intent the camera gets. */
    protected static Intent camera(Activity activity, View button) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        button.performClick();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Text of the snackbar showing now (null when none). */
    protected static String snackbar(Activity activity) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text, found);
        return found.isEmpty() ? null : found.get(found.size() - 1).getText().toString();
    }

    /** Presses the action of the snackbar showing now. */
    protected static void snackbarAction(Activity activity) {
        snackbar(activity);
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_action, found);
        found.get(found.size() - 1).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void collect(View view, int id, List<TextView> found) {
        if (view.getId() == id)
            found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), id, found);
    }
}
