/*
 * Shows contacts near a location, read from the server, with row taps that open a contact, edit
 * it, or start an order for it. Pull-to-refresh does not fetch anything itself: it starts
 * LocationActivity through the host activity with request code 1, and the read request is sent
 * only when refresh is called with a location. The accounts list is shared with ContactAdapter and
 * refilled in place from each successful response, while onError only stops the spinner.
 */
package com.selterio.akash.reachoutnew.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.selterio.akash.reachoutnew.ContactEditActivity;
import com.selterio.akash.reachoutnew.ContactViewActivity;
import com.selterio.akash.reachoutnew.LocationActivity;
import com.selterio.akash.reachoutnew.OrderCreateActivity;
import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.adapters.ContactAdapter;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.models.SelteRioLocation;
import com.selterio.akash.reachoutnew.utilities.AppConstants;
import com.selterio.akash.reachoutnew.utilities.ItemClickListener;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment implements VolleyCallBacks
{
    RecyclerView                        recyclerView;
    SwipeRefreshLayout                  refreshLayout;
    ContactAdapter                      adapter;
    ArrayList<Account>                  accounts;
    SelteRioAPI                         api;
    ItemClickListener                   clickListener;
    ItemClickListener                   editListener;
    ItemClickListener                   takeOrderListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        // The three listeners are built before the adapter because its constructor takes them.
        // They read accounts only when a row is tapped, and by then the list exists.
        clickListener = new ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                Account account = accounts.get(position);
                Intent intent = new Intent(getContext(),ContactViewActivity.class);
                intent.putExtra("contact",account.serialize());
                // Started from the fragment with no result expected. Edit and order instead go
                // through the host activity with codes 1001 and 1007, so their results reach the
                // activity.
                startActivity(intent);
            }
        };

        editListener = new ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                Account account = accounts.get(position);
                Intent intent = new Intent(getContext(),ContactEditActivity.class);
                intent.putExtra("contact",account.serialize());
                getActivity().startActivityForResult(intent,1001);
            }
        };

        takeOrderListener = new ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                Account account = accounts.get(position);
                Intent intent = new Intent(getContext(),OrderCreateActivity.class);
                intent.putExtra("contact",account.serialize());
                getActivity().startActivityForResult(intent, 1007);
            }
        };

        // ContactAdapter receives this list and reads it directly, so later loads clear and refill
        // it instead of assigning a new one.
        accounts    = new ArrayList<>();
        adapter     = new ContactAdapter( accounts, getActivity(), clickListener, editListener, takeOrderListener );
        api         = new SelteRioAPI(this, this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // These ids are also looked up through the host activity, so they resolve against the
        // whole activity.
        refreshLayout   =   (SwipeRefreshLayout)getActivity().findViewById(R.id.refresh_contact);
        recyclerView    =   (RecyclerView)getActivity().findViewById(R.id.recycler_contact);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager( new LinearLayoutManager( getContext()));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                Intent intent = new Intent(getContext(),LocationActivity.class);
                // The spinner started by the swipe keeps turning until a later refresh request
                // finishes.
                getActivity().startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Sends the nearby-contacts request with the location passed as the request object and the
     * count parameter set to AppConstants.CONTACT_COUNT. It uses refreshLayout, so it can only be
     * called after onViewCreated.
     */
    public void refresh( SelteRioLocation location )
    {
        SelteRioExtraRequestParams params = new SelteRioExtraRequestParams();
        params.setCount(AppConstants.CONTACT_COUNT);
        refreshLayout.setRefreshing(true);
        api.authenticatedRequest("http://203.0.113.13:8080/api/read/contact_near", Request.Method.GET, location, "contactNear", params, getContext());
    }

    @Override
    public void onSuccess(String response, String requestTag)
    {
        // The tag is not checked, so every success is parsed as a contact list.
        refreshLayout.setRefreshing(false);
        try
        {
            JSONArray res               = new JSONObject( response ).getJSONArray( "items" );
            // Contact dates are parsed as day/month/year with no time part.
            GsonBuilder gsonBuilder     = new GsonBuilder().setDateFormat("dd/MM/yyyy");
            Gson gson                   = gsonBuilder.create();
            // If the items array is missing, the exception is thrown first and the old list
            // remains.
            accounts.clear();
            for( int i = 0; i < res.length(); i++ )
            {
                JSONObject jsonObject = res.getJSONObject( i );
                accounts.add(gson.fromJson(jsonObject.toString(), Account.class));
            }
            adapter.notifyDataSetChanged();
        }
        catch( JSONException ex )
        {
            Toast.makeText(getContext(),"Unable to parse response",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(int errorStatusCode, String requestTag, String errorResponse)
    {
        // On failure the current list stays as it was; only the spinner stops and the error body
        // is logged.
        refreshLayout.setRefreshing(false);
        Log.v("SelteRio", errorResponse);
    }
}
