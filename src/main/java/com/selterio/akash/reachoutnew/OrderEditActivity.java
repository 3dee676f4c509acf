package com.selterio.akash.reachoutnew;

import com.android.volley.Request;
import com.google.gson.GsonBuilder;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.models.Order;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;

/**
 * Edits the "order" extra: its details go to the same review as in OrderCreateActivity; add more
 * uses the same product picking; submit updates the order.
 */
public class OrderEditActivity extends OrderCreateActivity {

    @Override
    void load() {
        getSupportActionBar().setTitle("Edit Order");
        Order extra = new GsonBuilder().setDateFormat("dd/MM/yyyy HH:mm:ss").create()
                .fromJson(getIntent().getStringExtra("order"), Order.class);
        account = new Account();
        account.setId(extra.getAccount_id());
        account.setName(extra.getAccount());
        // Only the id, account and details are sent back
        order = new Order();
        order.setId(extra.getId());
        order.setAccount_id(extra.getAccount_id());
        submitUrl = "http://203.0.113.10:8080/api/update/order";

        SelteRioExtraRequestParams params = new SelteRioExtraRequestParams();
        params.setOrder_id(extra.getId());
        pending = 1;
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/order_details", Request.Method.GET, null, DETAILS_REQ, params, this);
        loadProducts();
    }

    @Override
    void loaded() {
        if (current == null)
            showReview();
        else
            super.loaded();
    }
}
