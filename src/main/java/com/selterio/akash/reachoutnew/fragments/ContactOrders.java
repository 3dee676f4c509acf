/*
 * Lists one account's orders from the last 30 days and lets the user open one or start a new one.
 * onCreate parses the account JSON from the arguments and builds the API client, the orders list
 * and an adapter over that same list. onViewCreated binds the adapter and sends an authenticated
 * GET. The reply comes back through this fragment's VolleyCallBacks methods, and onSuccess refills
 * the shared list in place before notifying the adapter. Tapping an order opens the order view;
 * orders created on an earlier calendar day are sent with a false "flag" extra.
 */
package com.selterio.akash.reachoutnew.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selterio.akash.reachoutnew.OrderCreateActivity;
import com.selterio.akash.reachoutnew.OrderViewActivity;
import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.adapters.OrdersAdapter;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.models.OnItemClickListener;
import com.selterio.akash.reachoutnew.models.Order;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.utilities.ApplicationController;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactOrders extends Fragment implements VolleyCallBacks{
    /**
     * Bundle key for the account JSON.
     */
    private static final String ARG_ACCOUNT = "param1";
    private Account account;
    /**
     * This same list instance is handed to the adapter. onSuccess therefore clears and refills it
     * instead of replacing it, and the adapter sees the change after notifyDataSetChanged.
     */
    private List<Order> orders;

    CoordinatorLayout mainLayout;
    RecyclerView recyclerView;
    FloatingActionButton fab;
    OrdersAdapter adapter;
    SelteRioAPI api;

    public static ContactOrders newInstance(String account) {
        ContactOrders fragment = new ContactOrders();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            account = new Gson().fromJson(getArguments().getString(ARG_ACCOUNT), Account.class);
            // The fragment is passed as the callback, and its simple class name goes along as a
            // tag.
            api = new SelteRioAPI(this, getClass().getSimpleName());
            orders = new ArrayList<Order>();
            OnItemClickListener viewListener = new OnItemClickListener() {
                @Override
                public void OnItemClick(View view, int position) {
                    // The position indexes the shared list, which matches the adapter's rows.
                    Order currentOrder = orders.get(position);
                    Intent i = new Intent(getContext(), OrderViewActivity.class);
                    i.putExtra("order", currentOrder.serialize());
                    Calendar today = Calendar.getInstance();
                    Calendar orderDate = Calendar.getInstance();
                    // toMidNight below sets both calendars to the start of their day. An order at
                    // 09:15 today and "now" at 17:40 both become today at 00:00, so they compare
                    // equal and no flag is added. Any earlier day compares unequal.
                    orderDate.setTime(currentOrder.getCreated());
                    // Orders not created today are opened read-only
                    if (toMidNight(orderDate).compareTo(toMidNight(today)) != 0) {
                        i.putExtra("flag", false);
                    }
                    // Started through the activity with request code 1006, so the activity
                    // receives the result.
                    getActivity().startActivityForResult(i, 1006);
                }
            };
            adapter = new OrdersAdapter(getContext(), orders, viewListener, null, null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinator_contact_view_order);
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_take_order);
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_contact_order);

        // Without an account the list is never bound and no request is sent.
        if (account != null) {
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Request the orders of the last 30 days
            SelteRioExtraRequestParams requestParams = new SelteRioExtraRequestParams();
            requestParams.setAccount_id(account.getId());
            Calendar calendar = Calendar.getInstance();
            requestParams.setEnd_date(calendar.getTime());
            // The end date is now, and the start date is the same time of day 30 days earlier.
            calendar.add(Calendar.DATE, -30);
            requestParams.setStart_date(calendar.getTime());
            // The employee id comes from the application-wide ApplicationController instance.
            requestParams.setEmp_id(ApplicationController.getInstance().getEmployee().getId());
            // Sent with tag "REQUEST2". The reply arrives in onSuccess or onError below.
            api.authenticatedRequest
                    ("http://203.0.113.10:8080/api/read/order", Request.Method.GET, null, "REQUEST2", requestParams, getContext());

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), OrderCreateActivity.class);
                    i.putExtra("contact", account.serialize());
                    startActivity(i);
                    // Finishes the host activity, so the order-creation screen replaces this one.
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onSuccess(String response, String tag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply without an "items" array throws here, before the list is cleared, so the old
            // orders stay. A failure later in the loop leaves the list partly refilled and the
            // adapter not notified.
            JSONArray orderArray = jsonObject.getJSONArray("items");
            // Order dates are parsed as day/month/year followed by hours:minutes:seconds.
            Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy HH:mm:ss").create();
            orders.clear();
            for (int i=0; i<orderArray.length(); i++) {
                JSONObject temp = orderArray.getJSONObject(i);
                orders.add(gson.fromJson(temp.toString(), Order.class));
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException je) {
            Toast.makeText(getContext(), "Unable to parse response", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(int statusCode, String tag, String message) {
        // The server message goes only to the verbose log; the user sees a generic toast.
        Log.v("SelteRio", message);
        Toast.makeText(getContext(), "Error fetching orders", Toast.LENGTH_LONG).show();
    }

    /**
     * Changes the given calendar in place and returns that same object; a null argument comes back
     * as null. Both calendars compared above are fresh instances, so nothing else sees this
     * change.
     */
    private Calendar toMidNight(Calendar calendar) {
        if (calendar != null) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar;
    }
}
