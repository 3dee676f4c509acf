/*
 * Gets one GPS fix for the caller and finishes with it as the activity result. Once permission is
 * in place, requestLocation either reuses a stored fix younger than LOCATION_UPDATE_INTERVAL, or
 * registers for GPS updates and arms a timeout. The first fix, the timeout, a denial and GPS being
 * off all end in answer(), which sets the result at most once and finishes. Each fresh fix is
 * saved with its time in shared preferences for later callers. onDestroy cancels both the pending
 * timeout and the location updates.
 */
package com.selterio.akash.reachoutnew;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.selterio.akash.reachoutnew.models.SelteRioLocation;
import com.selterio.akash.reachoutnew.utilities.AppConstants;

/**
 * Answers startActivityForResult(.., 1) with result code 1 and extra "location" (SelteRioLocation
 * JSON), or with another code and extra "message".
 */
public class LocationActivity extends AppCompatActivity implements LocationListener {
    /**
     * Equals Activity.RESULT_FIRST_USER. It stays distinct from RESULT_OK (-1) and from
     * RESULT_CANCELED (0), which the caller gets when the activity finishes without setResult.
     */
    static final int RESULT_LOCATION = 1;
    static final int RESULT_NO_LOCATION = 2;

    LocationManager locationManager;
    SharedPreferences preferences;
    Handler handler;
    /**
     * Posted in requestLocation and removed in onDestroy. It answers with no location if no fix
     * arrives in time.
     */
    Runnable timeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        preferences = getSharedPreferences(AppConstants.SHARED_PREF_NAME, MODE_PRIVATE);
        handler = new Handler();
        timeout = new Runnable() {
            @Override
            public void run() {
                answer(RESULT_NO_LOCATION, "message", "Unable to get your location, try again");
            }
        };

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            // from Android 12 a request for the fine location alone is ignored: coarse goes with it
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        else
            requestLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry, the fine location grant, is checked. An empty array, as from an
        // interrupted request, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            requestLocation();
        else
            answer(RESULT_NO_LOCATION, "message", "Location permission denied");
    }

    void requestLocation() {
        // Only the GPS provider is used, so a disabled GPS ends the request even if other
        // providers are available.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            answer(RESULT_NO_LOCATION, "message", "Location (GPS) is turned off");
            return;
        }
        // A recent enough fix is answered from the preferences
        String last = preferences.getString(AppConstants.LOCATION_KEY, null);
        // A missing time reads as 0, so the difference is the whole clock value and a fresh fix is
        // requested. Example: with an interval of 60000 ms and a fix saved 30 s ago, 30000 <
        // 60000, so the saved JSON is returned.
        if (last != null && System.currentTimeMillis() - preferences.getLong(AppConstants.LAST_REQ_TIME, 0) < AppConstants.LOCATION_UPDATE_INTERVAL) {
            answer(RESULT_LOCATION, "location", last);
            return;
        }
        // The timeout is armed before registering, so a fix that never arrives still ends the
        // activity.
        handler.postDelayed(timeout, AppConstants.LOCATION_REQUEST_EXPIRE_TIME);
        // A minimum distance of 0 lets any fix trigger onLocationChanged, and the first one
        // finishes the activity.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, AppConstants.LOCATION_REQUEST_INTERVAL_TIME, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        SelteRioLocation selteRioLocation = new SelteRioLocation();
        selteRioLocation.setLatitude(location.getLatitude());
        selteRioLocation.setLongitude(location.getLongitude());
        String json = selteRioLocation.serialize();
        preferences.edit()
                .putString(AppConstants.LOCATION_KEY, json)
                .putLong(AppConstants.LAST_REQ_TIME, System.currentTimeMillis())
                .apply();
        // The stored value and the returned value are the same JSON, so cached and fresh answers
        // look alike to the caller.
        answer(RESULT_LOCATION, "location", json);
    }

    void answer(int resultCode, String key, String value) {
        // Once finish() has run, a fix that comes after the timeout, or a second fix, must not set
        // the result again.
        if (isFinishing())
            return;
        Intent data = new Intent();
        data.putExtra(key, value);
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Without these calls the timeout could still run, and GPS could keep listening, after the
        // activity is gone.
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
