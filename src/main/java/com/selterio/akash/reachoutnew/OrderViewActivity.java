/*
 * Shows one order passed in as JSON through the launching intent: its id, account and creation
 * time in header fields, then a table of its products with per-variant quantities. Loading is
 * chained. The variant list is fetched first to build an id-to-name map, and only after it arrives
 * are the order's details requested, so variant names are known when rows are drawn. Replies are
 * routed by request tag in onSuccess. Edit opens an editor for a result and reloads the details on
 * success. Delete posts the order id, and its tagged reply closes the screen with a status
 * message.
 */
package com.selterio.akash.reachoutnew;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selterio.akash.reachoutnew.models.Order;
import com.selterio.akash.reachoutnew.models.OrderDetail;
import com.selterio.akash.reachoutnew.models.ProductVariant;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderViewActivity extends AppCompatActivity implements VolleyCallBacks{

    /**
     * Request tags that onSuccess switches on to tell which reply it has, so each must be distinct
     * and must match the tag sent with its request.
     */
    final String ORDER_DETAILS_REQ = "OrderDetails";
    final String VARIANTS_REQ = "ProductVariants";
    final String ORDER_DELETE_REQ = "DeleteOrder";

    LinearLayout mainLayout;
    Toolbar appBar;

    TextView order_id, order_contact, order_time;

    Button edit, delete;

    private Order order;
    /**
     * Maps a variant id to a variant name. It is filled from the variants reply and read by
     * displayOrders, which falls back to the bare id for variants it lacks.
     */
    private SparseArray<String> variantMap;

    SimpleDateFormat format;
    Gson gson;

    TableLayout order_details;

    SelteRioAPI api;

    /**
     * When false, the edit and delete buttons are hidden; it defaults to true if the launching
     * intent carries no "flag" extra.
     */
    boolean modifiable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_view);

        // Display format for the creation time. Gson below uses a different, day-first pattern to
        // parse dates inside the order JSON, so the two patterns must not be swapped.
        format = new SimpleDateFormat("EEE, MMM d, yyyy hh:mm a", Locale.ENGLISH);
        variantMap = new SparseArray<>();
        gson = new GsonBuilder()
                .setDateFormat("dd/MM/yyyy HH:mm:ss")
                .create();

        // The order arrives serialized in the "order" extra, and everything below dereferences it,
        // so the launcher must supply it.
        order = gson.fromJson(getIntent().getStringExtra("order"), Order.class);
        modifiable = getIntent().getBooleanExtra("flag", true);

        appBar = (Toolbar) findViewById(R.id.toolbar);
        mainLayout = (LinearLayout) findViewById(R.id.order_view_activity);
        order_id = (TextView) findViewById(R.id.order_id);
        order_contact = (TextView) findViewById(R.id.order_contact);
        order_time = (TextView) findViewById(R.id.order_time);
        order_details = (TableLayout) findViewById(R.id.order_details);
        edit = (Button) findViewById(R.id.edit);
        delete = (Button) findViewById(R.id.delete);

        if(!modifiable) {
            edit.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }
        //Display the app bar on top
        setSupportActionBar(appBar);
        //Display the title in app bar
        getSupportActionBar().setTitle("View Order");
        //Set the UP button on the app bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        order_id.setText(order.getOrder_id());
        order_contact.setText(order.getAccount());
        order_time.setText(format.format(order.getCreated()));

        api = new SelteRioAPI(this, getClass().getSimpleName());
        // Starts the load chain with the variant list; the order details request is sent only from
        // the variants reply.
        api.authenticatedRequest("http://203.0.113.1:8080/api/read/variants", Request.Method.GET, null, VARIANTS_REQ, null, this);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is set on the delete payload, so the server identifies the order by
                // id alone.
                Order del = new Order();
                del.setId(order.getId());

                api.authenticatedRequest("http://203.0.113.1:8080/api/delete/order", Request.Method.POST, del, ORDER_DELETE_REQ, null, OrderViewActivity.this.getApplicationContext());
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OrderEditActivity.class);
                intent.putExtra("order", order.serialize());
                // Request code 1008 is matched in onActivityResult to reload the details after an
                // edit.
                startActivityForResult(intent, 1008);
            }
        });
    }

    @Override
    public void onSuccess(String result, String tag) {
        try {
            // The body is parsed before the tag is checked, so every reply, including the delete
            // reply, must be a JSON object; otherwise the catch shows the read-error snackbar and
            // no branch runs.
            JSONObject json = new JSONObject(result);
            switch (tag){
                case VARIANTS_REQ: {
                    JSONArray arr = json.getJSONArray("items");
                    for(int i = 0; i< arr.length(); i++){
                        ProductVariant pv = gson.fromJson(arr.getJSONObject(i).toString(), ProductVariant.class);
                        variantMap.put(pv.getId(), pv.getName());
                    }

                    // The details request is issued here rather than in onCreate, so variantMap is
                    // complete before displayOrders uses it.
                    SelteRioExtraRequestParams params = new SelteRioExtraRequestParams();
                    params.setOrder_id(order.getId());

                    api.authenticatedRequest("http://203.0.113.1:8080/api/read/order_details",
                            Request.Method.GET,
                            null,
                            ORDER_DETAILS_REQ,
                            params,
                            OrderViewActivity.this);
                    break;
                }
                case ORDER_DETAILS_REQ: {
                    JSONArray arr = json.getJSONArray("items");
                    List<OrderDetail> details = new ArrayList<>();
                    for(int i=0; i< arr.length(); i++){
                        details.add(gson.fromJson(arr.getJSONObject(i).toString(), OrderDetail.class));
                    }

                    displayOrders(details);
                    break;
                }
                case ORDER_DELETE_REQ: {
                    // Returns a status text to the caller with RESULT_OK, then closes this screen.
                    Intent ret = new Intent();
                    ret.putExtra("delete_status", "Order deleted successfully");
                    setResult(RESULT_OK, ret);
                    finish();
                    break;
                }
            }
        } catch (JSONException e) {
            Snackbar.make(mainLayout, R.string.server_response_read_error, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(int errorCode, String tag, String error) {
        Snackbar.make(mainLayout, R.string.server_error, Snackbar.LENGTH_LONG).show();
        Log.v("SelteRio", error);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        //This method defines the action taken when an option or back button is pressed
        switch (item.getItemId()){
            // The Up button closes the screen; any other item returns false so the framework may
            // handle it.
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1008:
                // Reloads only when the editor reports success with a result intent. variantMap is
                // already filled, so the details can be fetched directly, and the editor's
                // "message" extra is shown as a snackbar.
                if(data != null && resultCode == RESULT_OK){
                    SelteRioExtraRequestParams params = new SelteRioExtraRequestParams();
                    params.setOrder_id(order.getId());

                    api.authenticatedRequest("http://203.0.113.1:8080/api/read/order_details",
                            Request.Method.GET,
                            null,
                            ORDER_DETAILS_REQ,
                            params,
                            OrderViewActivity.this);

                    Snackbar.make(mainLayout, data.getStringExtra("message"), Snackbar.LENGTH_LONG).show();
                }
        }
    }

    void displayOrders(List<OrderDetail> orders){
        // Clearing first keeps a reload after editing from appending a second copy of the rows.
        order_details.removeAllViews();
        for(OrderDetail ord : orders){
            // Adds one title row per order detail holding the product name, followed by one row
            // per variant entry.
            TableRow title_row = (TableRow) LayoutInflater.from(OrderViewActivity.this).inflate(R.layout.table_order_title, order_details, false);
            TextView product_name = (TextView) title_row.getChildAt(0);
            product_name.setText(ord.getProduct().getName());
            order_details.addView(title_row);

            Map<Integer, Integer> variant_qty = ord.getVariant_qty();
            for(Integer variant : variant_qty.keySet()){
                TableRow order_row = (TableRow) LayoutInflater.from(OrderViewActivity.this).inflate(R.layout.table_order_variant, order_details, false);
                TextView product_variant = (TextView) order_row.getChildAt(1);
                TextView variant_quantity = (TextView) order_row.getChildAt(2);
                // Child 1 gets the variant name and child 2 the quantity. A variant id missing
                // from variantMap is shown as its number; for example, id 7 with no entry displays
                // "7".
                product_variant.setText(variantMap.get(variant, "" + variant));
                variant_quantity.setText("" + variant_qty.get(variant));
                order_details.addView(order_row);
            }

        }
    }

}
