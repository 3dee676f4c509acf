/*
 * Lets the user review an order in progress for one contact before submitting it. The order lines,
 * product fields and contact arrive as JSON strings in the arguments and are parsed in onCreate.
 * In the list the user can change a variant quantity or remove a line. Each change sends the whole
 * updated order list as JSON to the host activity, which must implement
 * OnFragmentInteractionListener. The submit and add-more buttons send only a response code.
 */
package com.selterio.akash.reachoutnew.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.adapters.OrderReviewRecyclerAdapter;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.models.OnFragmentInteractionListener;
import com.selterio.akash.reachoutnew.models.OnItemClickListener;
import com.selterio.akash.reachoutnew.models.OrderDetail;
import com.selterio.akash.reachoutnew.models.ProductFields;
import com.selterio.akash.reachoutnew.utilities.OrderRespCodes;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderReviewFragment extends Fragment {

    private ArrayList<OrderDetail> orders;
    private ProductFields fields;
    private OnFragmentInteractionListener mListener;
    TextView contactName, contactType;
    RecyclerView orderRecycler;
    Button addMore, submit;
    private Gson gson;
    private Account account;
    /**
     * Maps a variant label to its key, turning the label shown in a row into the key of the
     * quantity map.
     */
    private Map<String, Integer> variantMap;

    public OrderReviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                gson = new Gson();
                // The arguments must carry orders, productFields and contact as JSON strings.
                JSONArray array = new JSONArray(getArguments().getString("orders"));
                orders = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    orders.add(gson.fromJson(array.getJSONObject(i).toString(), OrderDetail.class));
                }
                fields = gson.fromJson(getArguments().getString("productFields"), ProductFields.class);
                account = gson.fromJson(getArguments().getString("contact"), Account.class);
                // Built once here so each quantity edit can look up a label without rebuilding the
                // map.
                variantMap = fields.getInverseVariantMap();
            } catch (JSONException e) {
                Toast.makeText(getContext(), "Error reading orders", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_review, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contactName = (TextView) getView().findViewById(R.id.contact_name);
        contactType = (TextView) getView().findViewById(R.id.contact_type);
        addMore = (Button) getView().findViewById(R.id.add_more);
        submit = (Button) getView().findViewById(R.id.submit);
        orderRecycler = (RecyclerView) getView().findViewById(R.id.recycler_order);

        contactName.setText(account.getName());
        contactType.setText(account.getType());
        // The adapter receives the label-keyed variants of the product fields; the first listener
        // handles a quantity edit and the second a line removal.
        orderRecycler.setAdapter(new OrderReviewRecyclerAdapter(orders, fields.getVariantsMap(), getContext(), new OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                EditText value;
                TextView labelText;
                // v is the edited row, whose label names the variant and whose value holds the
                // typed quantity.
                value = (EditText) v.findViewById(R.id.value);
                labelText = (TextView) v.findViewById(R.id.label);

                Log.v("SelteRio", "Pos: " + position);
                Map<Integer, Integer> variantQty = orders.get(position).getVariant_qty();
                String label = labelText.getText().toString();
                Integer val;
                try {
                    val = Integer.parseInt(value.getText().toString());
                } catch (NumberFormatException e) {
                    // Empty or non-numeric input is stored as quantity 0.
                    val = 0;
                }
                // Overwrites the quantity for that variant in the line's own map; for example,
                // typing 12 on a row sets that row's variant entry to 12.
                variantQty.put(variantMap.get(label), val);
                // The host receives the full updated list each time, not just the changed line.
                mListener.OnFragmentResponse(OrderRespCodes.FRAGMENT_RESP_UPDATE_ORDER, gson.toJson(orders));
            }
        }, new OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                // The list is changed first, then the host is told, then the adapter is refreshed.
                orders.remove(position);
                mListener.OnFragmentResponse(OrderRespCodes.FRAGMENT_RESP_UPDATE_ORDER, gson.toJson(orders));
                orderRecycler.getAdapter().notifyDataSetChanged();
            }
        }));
        orderRecycler.setItemAnimator(new DefaultItemAnimator());
        orderRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot submit the same order again while the host
                // handles it.
                submit.setEnabled(false);
                mListener.OnFragmentResponse(OrderRespCodes.FRAGMENT_RESP_SUBMIT_ORDER, null);
            }
        });
        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnFragmentResponse(OrderRespCodes.FRAGMENT_RESP_ADD_MORE_ORDER, null);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The fragment cannot work without a host that takes its responses, so attaching to
            // any other context fails at once.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detaching.
        mListener = null;
    }
}
