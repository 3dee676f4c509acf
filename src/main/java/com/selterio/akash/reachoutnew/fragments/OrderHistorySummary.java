/*
 * Shows one account's order history as a two-column table of customer name and number of orders,
 * sorted from most orders to fewest. The account arrives as JSON in the fragment arguments. The
 * history request is sent once the view exists, and onSuccess parses the reply and hands it to
 * addRows, which builds the rows. Pending requests are cancelled when the fragment stops.
 */
package com.selterio.akash.reachoutnew.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OrderHistorySummary#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderHistorySummary extends Fragment implements VolleyCallBacks {
    /**
     * Key under which newInstance stores the account JSON and onCreate reads it back.
     */
    private static final String ARG_ACCOUNT = "param1";
    private static final String ORDER_HISTORY_TAG = "orderHistory";

    private SelteRioAPI api;
    private Account account;
    TableLayout tableLayout;

    public OrderHistorySummary() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param account Account serialized as JSON.
     * @return A new instance of fragment OrderHistorySummary.
     */
    public static OrderHistorySummary newInstance(String account) {
        OrderHistorySummary fragment = new OrderHistorySummary();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Gson gson = new Gson();
            account = gson.fromJson(getArguments().getString(ARG_ACCOUNT), Account.class);
            // The api is created only when arguments exist, so the fragment must be made through
            // newInstance before onViewCreated uses it.
            api = new SelteRioAPI(this, getClass().getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_history_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SelteRioExtraRequestParams extraRequestParams = new SelteRioExtraRequestParams();
        // The history is requested by the account's mobile number.
        extraRequestParams.setAccount(account.getMobile_no());
        // Looked up in the activity, so the activity's layout must contain this table.
        tableLayout = (TableLayout) getActivity().findViewById(R.id.order_history_table);
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/order_history", Request.Method.GET,
                null, ORDER_HISTORY_TAG, extraRequestParams, getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels by the same name the api was built with in onCreate.
        api.cancelPendingRequest(getClass().getSimpleName());
    }

    @Override
    public void onSuccess(String response, String tag) {
        switch (tag) {
            case ORDER_HISTORY_TAG:
                try {
                    JSONObject orderHistory = new JSONObject(response);
                    // Items is an object mapping each customer to an order count, not an array.
                    JSONObject items = orderHistory.getJSONObject("items");
                    addRows(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Error reading Order history", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onError(int code, String tag, String message) {
        Log.v("SelteRio", message);
        Toast.makeText(getContext(), "Error fetching Order history", Toast.LENGTH_LONG).show();
    }

    /**
     * Add rows to this data table, sorted by number of orders in descending order.
     *
     * @param data JsonObject containing the rows to add to the table.
     */
    private void addRows(JSONObject data) {
        // Groups customers by their count so rows can be emitted count by count.
        Iterator<String> keys = data.keys();

        // Make the reverse map. With count as the key and accounts as arrayList.
        Integer noOrders;
        Map<Integer, List<String>> mapData = new HashMap<>();
        List<String> tempList;
        List<Integer> orderValues = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                noOrders = data.getInt(key);
            } catch (JSONException e) {
                // A count that is not an integer is treated as zero orders.
                noOrders = 0;
            }

            if (mapData.containsKey(noOrders)) {
                mapData.get(noOrders).add(key);
            } else {
                tempList = new ArrayList<>();
                tempList.add(key);
                mapData.put(noOrders, tempList);
                // Each distinct count is recorded once, when its list is first made.
                orderValues.add(noOrders);
            }
        }
        Collections.sort(orderValues);
        // Ascending sort then reverse gives descending order. For example, {A:3, B:5, C:3} becomes
        // the map {3:[A,C], 5:[B]} with values [5, 3]. That gives row B 5 first, then A and C with
        // 3 each, in key iteration order.
        Collections.reverse(orderValues);

        TableRow tableRow;
        TextView customerName, noOfOrders;
        TextView border;

        for (Integer value : orderValues) {
            for (String customer : mapData.get(value)) {
                // Inflate the table row.
                tableRow = (TableRow) LayoutInflater.from(getContext())
                        .inflate(R.layout.item_table_row_two_columns, null);

                customerName = (TextView) tableRow.getChildAt(0);
                // The count goes into child index 2 of the row layout.
                noOfOrders = (TextView) tableRow.getChildAt(2);

                border = new TextView(getContext());
                border.setBackgroundColor(Color.parseColor("#dddddd"));
                // A one-pixel-high view added after every row serves as a separator line.
                border.setHeight(1);

                customerName.setText(customer);
                // Locale.ENGLISH keeps the digits in Western form whatever the device locale.
                noOfOrders.setText(String.format(Locale.ENGLISH, "%d", value));

                tableLayout.addView(tableRow);
                tableLayout.addView(border);
            }
        }
    }
}
