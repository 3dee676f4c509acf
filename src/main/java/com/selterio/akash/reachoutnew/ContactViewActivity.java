/*
 * Shows one contact, passed as the JSON extra "contact", in three swiped tabs (info, orders,
 * history), and each tab's fragment is built from that same JSON string. Fragments report back
 * through OnFragmentResponse, where a "CALL" code starts a call to the number given as data. A
 * location result for request code 1 becomes a partial account update sent to the server. The
 * in-memory account and the Info tab change only once that request succeeds. newLocation carries
 * the coordinates from onActivityResult to onSuccess, so onSuccess relies on a location result
 * having come first.
 */
package com.selterio.akash.reachoutnew;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.selterio.akash.reachoutnew.adapters.ViewPagerAdapter;
import com.selterio.akash.reachoutnew.fragments.ContactInfo;
import com.selterio.akash.reachoutnew.fragments.ContactOrders;
import com.selterio.akash.reachoutnew.fragments.OrderHistorySummary;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.models.OnFragmentInteractionListener;
import com.selterio.akash.reachoutnew.models.SelteRioLocation;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.Utility;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;

public class ContactViewActivity extends AppCompatActivity implements OnFragmentInteractionListener, VolleyCallBacks {
    /**
     * Tag of the location update request. onSuccess does not look at the tag, because this is the
     * only request the activity sends.
     */
    static final String LOCATION_REQ = "UpdateLocation";

    CoordinatorLayout mainLayout;
    Toolbar appBar;
    TabLayout tabLayout;
    ViewPager pager;
    /**
     * Kept as a field so onSuccess can push the changed account into the Info tab.
     */
    ContactInfo contactInfo;
    Account account;
    /**
     * Set in onActivityResult and read again in onSuccess, after the server has accepted the new
     * coordinates.
     */
    SelteRioLocation newLocation;
    SelteRioAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_view);

        String contact = getIntent().getStringExtra("contact");
        // Parsed copy of the contact, used for its id and changed locally once an update is
        // confirmed.
        account = new Gson().fromJson(contact, Account.class);
        api = new SelteRioAPI(this, getClass().getSimpleName());

        mainLayout = (CoordinatorLayout) findViewById(R.id.contact_view_activity);
        appBar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        pager = (ViewPager) findViewById(R.id.contact_view_pager);

        setSupportActionBar(appBar);
        getSupportActionBar().setTitle("View Contact");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same JSON string goes to every tab. Tab order follows the order of the addFragment
        // calls: Info is 0, Orders 1, History 2.
        contactInfo = ContactInfo.newInstance(contact);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(contactInfo, "Info");
        adapter.addFragment(ContactOrders.newInstance(contact), "Orders");
        adapter.addFragment(OrderHistorySummary.newInstance(contact), "History");
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public void OnFragmentResponse(String code, String data) {
        switch (code) {
            case "CALL":
                // Without the call permission the dialer opens with the number
                boolean canCall = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                // data goes into the "tel:" URI as it is. ACTION_CALL needs CALL_PHONE, and
                // ACTION_DIAL does not.
                startActivity(new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + data)));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // LocationActivity answers 1 when it has a fix. Any other code goes to the else
                // branch, including RESULT_CANCELED with null data when the user backs out.
                if (resultCode == LocationActivity.RESULT_LOCATION) {
                    newLocation = new Gson().fromJson(data.getStringExtra("location"), SelteRioLocation.class);
                    // A fresh Account with only the id, latitude and longitude set; every other
                    // field stays null.
                    Account update = new Account();
                    update.setId(account.getId());
                    update.setLatitude(newLocation.getLatitude());
                    update.setLongitude(newLocation.getLongitude());
                    api.authenticatedRequest("http://203.0.113.10:8080/api/update/contact", Request.Method.POST, update, LOCATION_REQ, null, this);
                } else {
                    // Null data gives the fixed text. Otherwise the "message" extra is shown, for
                    // example "Location (GPS) is turned off".
                    Snackbar.make(mainLayout, data == null ? "Failed to receive location" : data.getStringExtra("message"), Snackbar.LENGTH_LONG).show();
                }
                break;
            case 1006:
                // Request 1006 only shows its "delete_status" text, and only for a RESULT_OK
                // answer that carries data. Any other result is ignored.
                if (resultCode == RESULT_OK && data != null)
                    Snackbar.make(mainLayout, data.getStringExtra("delete_status"), Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onSuccess(String response, String tag) {
        // The local account changes only here, after the server has confirmed the update, so a
        // failed request leaves the old coordinates on screen.
        account.setLatitude(newLocation.getLatitude());
        account.setLongitude(newLocation.getLongitude());
        contactInfo.updateData(account);
        Snackbar.make(mainLayout, "Location updated successfully", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onError(int errorCode, String tag, String error) {
        // The local account and the Info tab keep their previous coordinates.
        Snackbar.make(mainLayout, Utility.errorMessage(error), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        // Returning false for any other item leaves it to the default menu handling.
        return false;
    }
}
