/*
 * Runs a multi-step order form in one fragment container, with the activity as the hub. Fragments
 * send codes to OnFragmentResponse, which either swaps the shown fragment or changes the list of
 * order lines. Products and product fields are read from the server first. The pending counter
 * tracks those reads, and loaded() shows the first screen when the counter reaches zero. Every
 * fragment gets the same contact, products and productFields arguments, and the review also gets
 * the lines as JSON. Submit posts the order with its lines to submitUrl and returns the server's
 * message with RESULT_OK. A subclass changes the flow through load(), loaded() and submitUrl.
 */
package com.selterio.akash.reachoutnew;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterio.akash.reachoutnew.fragments.OrderReviewFragment;
import com.selterio.akash.reachoutnew.fragments.OrderTopProductFragment;
import com.selterio.akash.reachoutnew.fragments.SearchByCategoryFragment;
import com.selterio.akash.reachoutnew.fragments.SelectedProductFragment;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.models.OnFragmentInteractionListener;
import com.selterio.akash.reachoutnew.models.Order;
import com.selterio.akash.reachoutnew.models.OrderDetail;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.utilities.OrderRespCodes;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.Utility;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes an order for the "contact" extra: top products / search / search by category -> variant
 * quantities -> review -> submit. OrderEditActivity reuses the same flow for an existing order.
 */
public class OrderCreateActivity extends AppCompatActivity implements VolleyCallBacks, OnFragmentInteractionListener {
    /**
     * Each request's tag picks its branch in onSuccess and onError.
     */
    static final String PRODUCTS_REQ = "Products";
    static final String FIELDS_REQ = "ProductFields";
    static final String DETAILS_REQ = "OrderDetails";
    static final String SUBMIT_REQ = "SubmitOrder";

    View mainLayout;
    Toolbar appBar;
    SelteRioAPI api;
    Gson gson;
    Account account;
    Order order;
    String products, productFields;
    /**
     * Order lines collected during the flow. NEW_ORDER appends to it, and UPDATE_ORDER and
     * DETAILS_REQ replace it wholesale.
     */
    ArrayList<OrderDetail> orders;
    /**
     * The fragment shown last, null until the first show(). onBackPressed and a subclass's
     * loaded() decide by it.
     */
    Fragment current;
    /**
     * Reads still awaited. Only successful replies count it down.
     */
    int pending;
    /**
     * A field rather than a constant, so a subclass can send the same order body to another
     * endpoint.
     */
    String submitUrl = "http://203.0.113.10:8080/api/create/order";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_create);

        gson = new Gson();
        orders = new ArrayList<>();
        appBar = (Toolbar) findViewById(R.id.toolbar);
        mainLayout = findViewById(R.id.order_fragment_container);
        setSupportActionBar(appBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        api = new SelteRioAPI(this, getClass().getSimpleName());
        // Must run after api is created, because load() sends requests through it.
        load();
    }

    void load() {
        getSupportActionBar().setTitle("Take Order");
        account = gson.fromJson(getIntent().getStringExtra("contact"), Account.class);
        order = new Order();
        // The order starts with only the account id, and its lines are attached at submit time.
        order.setAccount_id(account.getId());
        loadProducts();
    }

    // Products (popular flag for this account) and product fields; loaded() runs once all are in
    void loadProducts() {
        SelteRioExtraRequestParams params = new SelteRioExtraRequestParams();
        params.setAccount_id(account.getId());
        // Uses += so reads a subclass has already counted stay counted. Edit sets 1, and this call
        // makes it 3.
        pending += 2;
        // params carry the account id. The reply is read in onSuccess as an object with an "items"
        // array.
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/product", Request.Method.GET, null, PRODUCTS_REQ, params, this);
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/product_fields", Request.Method.GET, null, FIELDS_REQ, null, this);
    }

    void loaded() {
        show(new OrderTopProductFragment(), arguments());
    }

    Bundle arguments() {
        // A new Bundle per call, so extras added for one fragment ("product", "orders") do not
        // carry over to the next.
        Bundle args = new Bundle();
        args.putString("contact", account.serialize());
        args.putString("products", products);
        args.putString("productFields", productFields);
        return args;
    }

    // One container; the fragments look their views up in the activity, so only one at a time
    void show(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        current = fragment;
        // replace is used without the back stack, so Back is handled in onBackPressed.
        // commitAllowingStateLoss lets a network callback after onSaveInstanceState switch screens
        // without throwing, though that change can be lost if state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.order_fragment_container, fragment).commitAllowingStateLoss();
    }

    void showReview() {
        Bundle args = arguments();
        args.putString("orders", gson.toJson(orders));
        show(new OrderReviewFragment(), args);
    }

    @Override
    public void OnFragmentResponse(String code, String data) {
        switch (code) {
            // Both selection codes lead to the same variant screen, with the chosen product's JSON
            // under "product".
            case OrderRespCodes.FRAGMENT_RESP_SELECTED_PROD:
            case OrderRespCodes.FRAGMENT_RESP_SELECTED_PROD_BY_CATEGORY:
                Bundle args = arguments();
                args.putString("product", data);
                show(new SelectedProductFragment(), args);
                break;
            case OrderRespCodes.FRAGMENT_RESP_SEARCH_BY_CATEGORY:
                show(new SearchByCategoryFragment(), arguments());
                break;
            case OrderRespCodes.FRAGMENT_RESP_NEW_ORDER:
                // One line is appended per NEW_ORDER, so picking the same product twice gives two
                // lines.
                orders.add(gson.fromJson(data, OrderDetail.class));
                showReview();
                break;
            case OrderRespCodes.FRAGMENT_RESP_UPDATE_ORDER:
                // The review sends back its whole edited list, which replaces the current one. The
                // screen does not change.
                orders = gson.fromJson(data, new TypeToken<ArrayList<OrderDetail>>(){}.getType());
                break;
            case OrderRespCodes.FRAGMENT_RESP_ADD_MORE_ORDER:
                // Goes back to the first picking screen. In the edit subclass this reaches
                // super.loaded(), because current is already set by then.
                loaded();
                break;
            case OrderRespCodes.FRAGMENT_RESP_SUBMIT_ORDER:
                // An empty order is not sent, and the submit view is enabled again so the user can
                // retry.
                if (orders.isEmpty()) {
                    Snackbar.make(mainLayout, "Add a product first", Snackbar.LENGTH_LONG).show();
                    findViewById(R.id.submit).setEnabled(true);
                    return;
                }
                // Lines are attached only here, so edits made in the review up to this point are
                // included.
                order.setDetails(orders);
                api.authenticatedRequest(submitUrl, Request.Method.POST, order, SUBMIT_REQ, null, this);
                break;
        }
    }

    @Override
    public void onSuccess(String response, String tag) {
        try {
            switch (tag) {
                case PRODUCTS_REQ:
                    // Only the "items" array is kept, as a string for the fragment arguments. A
                    // reply without it throws JSONException.
                    products = new JSONObject(response).getJSONArray("items").toString();
                    break;
                case FIELDS_REQ:
                    productFields = response;
                    break;
                case DETAILS_REQ:
                    // In edit mode the existing lines become the starting list.
                    orders = Utility.extractItemsFromJsonArray(response, "items", OrderDetail.class);
                    break;
                case SUBMIT_REQ:
                    Intent ret = new Intent();
                    // optString falls back to the default text when there is no "message" key, but
                    // the reply must still parse as a JSON object.
                    ret.putExtra("message", new JSONObject(response).optString("message", "Order saved successfully"));
                    setResult(RESULT_OK, ret);
                    finish();
                    // The return keeps a submit reply away from the pending counter.
                    return;
            }
            // Example: creating counts 2 reads. The first success leaves 1 and the second leaves
            // 0, which shows the first screen.
            if (--pending == 0)
                loaded();
        } catch (JSONException e) {
            // The counter is not decremented on a parse failure, so loaded() does not run for this
            // batch.
            Snackbar.make(mainLayout, "Unable to parse response", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(int errorCode, String tag, String error) {
        Snackbar.make(mainLayout, Utility.errorMessage(error), Snackbar.LENGTH_LONG).show();
        // Only a failed submit enables the submit view again. Failed reads are only reported.
        if (tag.equals(SUBMIT_REQ))
            findViewById(R.id.submit).setEnabled(true);
    }

    // Back from picking a product returns to the review once something is ordered
    @Override
    public void onBackPressed() {
        // Example: on the variant screen with 2 lines, Back shows the review. With no lines, or on
        // the review itself, Back behaves normally.
        if (orders.isEmpty() || current instanceof OrderReviewFragment)
            super.onBackPressed();
        else
            showReview();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                return true;
        }
        return false;
    }
}
