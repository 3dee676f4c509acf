/*
 * Shows the contact from the arguments and hands the category list and all products to
 * SearchByCategoryAdapter in a one-column list. onCreate deserializes the contact, the product
 * fields and the product array. onViewCreated binds the header views and builds the adapter. A
 * tapped row's item_data text is forwarded to the host through the listener set in onAttach.
 */
package com.selterio.akash.reachoutnew.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.adapters.SearchByCategoryAdapter;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.models.OnFragmentInteractionListener;
import com.selterio.akash.reachoutnew.models.OnItemClickListener;
import com.selterio.akash.reachoutnew.models.Product;
import com.selterio.akash.reachoutnew.models.ProductFields;
import com.selterio.akash.reachoutnew.utilities.OrderRespCodes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchByCategoryFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private Account account;
    /**
     * Supplies the category list handed to the adapter.
     */
    private ProductFields fields;
    /**
     * Every product from the arguments, in order; unlike the top-products screen there is no
     * popular filter.
     */
    private List<Product> products;

    TextView contactName;
    TextView contactType;
    RecyclerView recyclerView;

    public SearchByCategoryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Gson gson = new Gson();
            account = gson.fromJson(getArguments().getString("contact"), Account.class);
            // Product fields arrive as a JSON string under "productFields".
            fields = gson.fromJson(getArguments().getString("productFields"), ProductFields.class);
            try {
                // Each array element is turned back into text so Gson can map it to Product.
                JSONArray pData = new JSONArray(getArguments().getString("products"));
                products = new ArrayList<Product>();
                for(int i = 0; i < pData.length(); i++){
                    Product p = gson.fromJson(pData.getJSONObject(i).toString(), Product.class);
                    products.add(p);
                }
            } catch (JSONException e) {
                // A malformed products argument shows a toast and closes the host activity.
                Toast.makeText(getContext(), "Error reading products", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_by_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ids are looked up in the host activity's hierarchy, not in view.
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.search_by_category_container);
        contactName = (TextView) getActivity().findViewById(R.id.contact_name);
        contactType = (TextView) getActivity().findViewById(R.id.contact_type);

        contactName.setText(account.getName());
        contactType.setText(account.getType());

        OnItemClickListener clickListener = new OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                // The product is taken from the tapped row's item_data text (its JSON) rather
                // than its position, so what is sent is exactly what is displayed.
                TextView itemData = (TextView) v.findViewById(R.id.item_data);
                String product = itemData.getText().toString();
                // The row's JSON text is sent as is, so the host must parse it; it goes under the
                // by-category code, not the one used for grid or search picks.
                mListener.OnFragmentResponse(OrderRespCodes.FRAGMENT_RESP_SELECTED_PROD_BY_CATEGORY, product);
            }
        };

        SearchByCategoryAdapter adapter = new SearchByCategoryAdapter(fields.getCategories(), products, clickListener, getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Items are laid out in a single vertical column.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so a host that does not implement the listener fails
        // here, before any argument is read.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to an activity it is no longer
        // attached to.
        mListener = null;
    }
}
