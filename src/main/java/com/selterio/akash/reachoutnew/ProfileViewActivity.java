/*
 * Shows the signed-in employee's profile as a table of contact and posting details, followed by
 * sales and target figures loaded from the server. The state list is fetched once and cached in
 * the application controller, because the State row needs a name for the employee's state id.
 * fillStaffData then builds the table and sends three requests, for month stats, year stats and
 * targets. Each reply, matched by tag in onSuccess, rewrites a placeholder row in place. Tapping a
 * sales row opens StatsViewActivity with the raw stats JSON kept from that reply.
 */
package com.selterio.akash.reachoutnew;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.selterio.akash.reachoutnew.models.Employee;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.models.State;
import com.selterio.akash.reachoutnew.utilities.ApplicationController;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.Utility;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileViewActivity extends AppCompatActivity implements VolleyCallBacks{

    final String STATE_REQ_TAG = "STATE_REQ";
    final String GET_MONTH_STATS_TAG = "MONTH_STAT_REQ";
    final String GET_YEAR_STATS_TAG = "YEAR_STAT_REQ";
    final String GET_TARGET_TAG = "TARGET_REQ";

    Toolbar appBar;
    TextView name;
    TableLayout detailsTable;
    SelteRioAPI api;
    Employee user;

    /**
     * Placeholder rows created by fillStaffData and kept so the stats and target replies can
     * rewrite them later.
     */
    TableRow monthQtyStatsRow, yearQtyStatsRow;
    TableRow monthTargetStatsRow, yearTargetStatsRow;

    /**
     * Raw JSON of the month and year stats replies, handed to StatsViewActivity when a sales row
     * is tapped.
     */
    String yearSaleData, monthSaleData;

    /**
     * Full English month name, used as the key into the target object, for example "March".
     */
    SimpleDateFormat monthFormat;

    View.OnClickListener monthSaleClickListener, yearSaleClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_view);

        appBar = (Toolbar) findViewById(R.id.toolbar);
        name = (TextView) findViewById(R.id.staff_name);
        detailsTable = (TableLayout) findViewById(R.id.staff_details);

        //Display the app bar on top
        setSupportActionBar(appBar);
        //Display the title in app bar
        getSupportActionBar().setTitle("Profile");
        //Set the UP button on the app bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        api = new SelteRioAPI(this, getClass().getSimpleName());

        user = ApplicationController.getInstance().getEmployee();
        monthFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH);

        monthSaleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sale = new Intent(getApplicationContext(), StatsViewActivity.class);
                sale.putExtra("dataType", "month");
                sale.putExtra("data", monthSaleData);
                startActivity(sale);
            }
        };

        yearSaleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sale = new Intent(getApplicationContext(), StatsViewActivity.class);
                sale.putExtra("dataType", "year");
                sale.putExtra("data", yearSaleData);
                startActivity(sale);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // States are requested only when no map is cached; otherwise the table is rebuilt at once.
        // Because this runs on every start, the table and stats reload each time the screen
        // returns to the foreground.
        if(ApplicationController.getInstance().getStateMap() == null){
            api.authenticatedRequest("http://203.0.113.1:8080/api/read/states", Request.Method.GET, null, STATE_REQ_TAG, null, this);
        }else{
            fillStaffData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels by the same tag given to the SelteRioAPI constructor, so pending requests of
        // this screen are dropped when it stops.
        api.cancelPendingRequest(getClass().getSimpleName());
    }

    @Override
    public void onSuccess(String response, String tag) {
        switch (tag){
            case STATE_REQ_TAG:{
                try {
                    // Builds a state id to name map and caches it globally so later starts skip
                    // the request, then fills the table.
                    Map<Integer, String> stateMap = new HashMap<Integer, String>();
                    List<State> statesList;
                    statesList = Utility.extractItemsFromJsonArray(response, "items", State.class);

                    for(State x : statesList){
                        stateMap.put(x.getId(), x.getName());
                    }

                    ApplicationController.getInstance().setStateMap(stateMap);
                    fillStaffData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case GET_MONTH_STATS_TAG: {
                String totPrice;
                try {
                    JSONObject json = new JSONObject(response);
                    // total_price is read as an int and prefixed with the rupee sign. A missing or
                    // unreadable field makes the row show "N/A" and leaves the saved data
                    // unchanged.
                    totPrice = "\u20B9 " + Integer.valueOf(json.getInt("total_price")).toString();
                    monthSaleData = response;
                } catch (JSONException e) {
                    totPrice = "N/A";
                }

                // The label passed here replaces the placeholder row's whole text, including its
                // original label.
                updateRowData(monthQtyStatsRow, "Total sales this month ", totPrice);
                //setting the listener to show detailed sales data
                monthQtyStatsRow.setOnClickListener(monthSaleClickListener);
                break;
            }
            case GET_YEAR_STATS_TAG: {
                String totPrice;
                try {
                    JSONObject json = new JSONObject(response);
                    totPrice = "\u20B9 " + Integer.valueOf(json.getInt("total_price")).toString();
                    yearSaleData = response;
                } catch (JSONException e) {
                    totPrice = "N/A";
                }

                updateRowData(yearQtyStatsRow, "Total sales this year ", totPrice);
                //setting the listener to show detailed sales data
                yearQtyStatsRow.setOnClickListener(yearSaleClickListener);
                break;
            }
            case GET_TARGET_TAG: {
                String month_target, year_target;
                Date d = new Date();
                try {
                    JSONObject json = new JSONObject(response);
                    json = json.getJSONObject("target");

                    // The target object is keyed by month name. A missing key for the current
                    // month throws, so both targets show "-"; an empty value shows "-" for the
                    // month only.
                    month_target = json.getString(monthFormat.format(d));
                    if(month_target.equals(""))
                        month_target = "-";
                    else
                        month_target = "\u20B9 " + month_target;

                    // The year target is the sum of every value in the target object, skipping
                    // empty and non-numeric ones. For example, January "1000", February "" and
                    // March "500" give the rupee sign and "1500.0", since Double.toString keeps
                    // one decimal.
                    Double targetSum = 0.0;
                    Iterator<String> iter = json.keys();
                    while(iter.hasNext()){
                        String val = json.getString(iter.next());
                        if(!val.equals("")){
                            try{
                                targetSum += Double.parseDouble(val);
                            }catch (NumberFormatException e){
                                //skip
                            }
                        }
                    }
                    year_target = "\u20B9 " + targetSum.toString();

                } catch (JSONException e) {
                    month_target = "-";
                    year_target = "-";
                }

                updateRowData(monthTargetStatsRow, "Target this month ", month_target);
                updateRowData(yearTargetStatsRow, "Target this year ", year_target);
                break;
            }
        }
    }

    @Override
    public void onError(int errorCode, String requestTag, String error) {
        // Any failed request shows its error and closes the profile, so a single failing stats
        // call ends the whole screen.
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void fillStaffData(){
        //Displays the name of user on the profile bar in big size
        name.setText(user.getName());

        // The table is cleared first because this runs on every start and would otherwise
        // duplicate rows. Optional fields are added only when non-null, while Username is always
        // added.
        detailsTable.removeAllViews();
        if(user.getMobile_no() != null) insertRow("Mobile No.", user.getMobile_no());
        if(user.getEmail() != null) insertRow("Email ID", user.getEmail());
        insertRow("Username", user.getUsername());
        if(user.getDesignation() != null) insertRow("Designation", user.getDesignation());
        if(user.getArea() != null) insertRow("Area", user.getArea());
        if(user.getHeadquarters() != null) insertRow("H.Q.", user.getHeadquarters());
        // The state is stored as an id and shown by name through the cached state map, which
        // onStart sets before calling this method.
        if(user.getState() != null) insertRow("State", ApplicationController.getInstance().getState(user.getState()));
        if(user.getZone() != null) insertRow("Zone", user.getZone());

        // Placeholders show "..." until the replies arrive. The references must be assigned before
        // the requests below are sent.
        monthQtyStatsRow = insertRow("Total products sold this month ", "...");
        monthTargetStatsRow = insertRow("Target this month ", "...");
        yearQtyStatsRow = insertRow("Total products sold this year ", "...");
        yearTargetStatsRow = insertRow("Target this year", "...");

        api.authenticatedRequest("http://203.0.113.1:8080/api/read/order_stats_by/month", Request.Method.GET, null, GET_MONTH_STATS_TAG, null, ProfileViewActivity.this.getApplicationContext());
        api.authenticatedRequest("http://203.0.113.1:8080/api/read/order_stats_by/year", Request.Method.GET, null, GET_YEAR_STATS_TAG, null, ProfileViewActivity.this.getApplicationContext());

        // The target request is scoped to this employee's id; the stats requests carry no extra
        // parameters.
        SelteRioExtraRequestParams params = new SelteRioExtraRequestParams();
        params.setEmp_id(user.getId());
        api.authenticatedRequest("http://203.0.113.1:8080/api/read/target", Request.Method.GET, null, GET_TARGET_TAG, params, ProfileViewActivity.this.getApplicationContext());
    }

    private TableRow insertRow(String key, String value){
        // Inflating with the table as parent but without attaching gives the row the table's
        // layout params; the row is added explicitly below.
        TableRow row = (TableRow) LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_table_row, detailsTable, false);
        updateRowData(row, key, value);
        detailsTable.addView(row);
        return row;
    }

    private void updateRowData(TableRow row, String key, String value){
        TextView k = (TextView) row.getChildAt(0);
        // The key is bolded with a colon appended; for example, key "Area" and value "North"
        // render as a bold "Area:" followed by "North".
        k.setText(Html.fromHtml("<b>"+key+":</b> " + value));
        k.setTextColor(Color.parseColor("#7b7c7c"));
    }

}
