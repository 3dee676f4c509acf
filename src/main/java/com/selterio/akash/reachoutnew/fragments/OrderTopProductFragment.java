/*
 * Shows the popular products from the arguments in a two-column grid, and switches to a one-column
 * list of name or code matches when the user types in the search box. onCreate parses the contact
 * and the product array, copying popular products into topProducts. onViewCreated binds the views
 * and installs the grid adapter. afterTextChanged swaps adapters and layout managers as the query
 * becomes empty or non-empty. Each pick goes to the host through the listener set in onAttach, as
 * a product's serialized form or a request to search by category.
 */
package com.selterio.akash.reachoutnew.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.adapters.ProductSearchAdapter;
import com.selterio.akash.reachoutnew.adapters.TopProductsAdapter;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.models.OnFragmentInteractionListener;
import com.selterio.akash.reachoutnew.models.OnItemClickListener;
import com.selterio.akash.reachoutnew.models.Product;
import com.selterio.akash.reachoutnew.utilities.OrderRespCodes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderTopProductFragment extends Fragment implements TextWatcher {

    private OnFragmentInteractionListener mListener;
    /**
     * Latest search result; the search adapter's click handler indexes into it by position, so it
     * is reassigned together with every changeDataSet call.
     */
    private ArrayList<Product> filteredProducts;
    private Account account;
    /**
     * Subset of products whose getPopular() is true, in argument order; backs the grid adapter and
     * its click lookup.
     */
    private ArrayList<Product> topProducts;
    /**
     * Every parsed product, popular or not; filter searches over this full list.
     */
    private ArrayList<Product> products;

    TextView contactName;
    TextView contactType;
    EditText searchBox;
    Button searchByCategory;
    ProductSearchAdapter searchAdapter;
    TopProductsAdapter topProductsAdapter;
    RecyclerView productsRecycler;
    /**
     * Both layout managers are kept so switching between grid and list reuses them instead of
     * creating new ones on each keystroke.
     */
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;

    public OrderTopProductFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Gson gson = new Gson();
            // The contact arrives as a JSON string and is deserialized with Gson.
            account = gson.fromJson(getArguments().getString("contact"), Account.class);
            try {
                // The products argument is a JSON array string; each element is turned back into
                // text so Gson can map it to Product.
                JSONArray pData = new JSONArray(getArguments().getString("products"));
                products = new ArrayList<Product>();
                topProducts = new ArrayList<Product>();
                for(int i = 0; i < pData.length(); i++){
                    Product p = gson.fromJson(pData.getJSONObject(i).toString(), Product.class);
                    products.add(p);
                    // Popular products are added to both lists, so search still finds them.
                    if(p.getPopular()){
                        topProducts.add(p);
                    }
                }
            } catch (JSONException e) {
                // A malformed products argument shows a toast and closes the host activity.
                Toast.makeText(getContext(), "Error reading products", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        } else {
            Toast.makeText(getContext(), "No arguments passed", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_top_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up in the host activity's hierarchy rather than in view, so these ids
        // must resolve there.
        contactName = (TextView) getActivity().findViewById(R.id.contact_name);
        contactType = (TextView) getActivity().findViewById(R.id.contact_type);
        searchBox = (EditText) getActivity().findViewById(R.id.search_box);
        searchByCategory = (Button) getActivity().findViewById(R.id.search_by_category);
        productsRecycler = (RecyclerView) getActivity().findViewById(R.id.recycler_product);

        contactName.setText(account.getName());
        contactType.setText(account.getType());

        topProductsAdapter = new TopProductsAdapter(topProducts, new OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                // position indexes topProducts, the same list the grid adapter was built from.
                Product product = topProducts.get(position);
                mListener.OnFragmentResponse(OrderRespCodes.FRAGMENT_RESP_SELECTED_PROD, product.serialize());
            }
        });

        productsRecycler.setAdapter(topProductsAdapter);
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        productsRecycler.setLayoutManager(gridLayoutManager);
        productsRecycler.setItemAnimator(new DefaultItemAnimator());

        searchByCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null payload: the host only needs the response code to open category search.
                mListener.OnFragmentResponse(OrderRespCodes.FRAGMENT_RESP_SEARCH_BY_CATEGORY, null);
            }
        });

        // The fragment is its own watcher; only afterTextChanged does any work.
        searchBox.addTextChangedListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mListener = null;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * An empty box restores the grid; any other text filters and shows the list. Typing "a"
     * installs the list, typing "b" next only refreshes it, and deleting both characters swaps the
     * grid back in.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String input = s.toString();
        if(input.length() == 0){
            // Nothing to do when the grid is already shown or has not been built yet.
            if(productsRecycler.getAdapter() instanceof TopProductsAdapter || topProductsAdapter == null){
                // Do nothing
            }else {
                if(gridLayoutManager == null){
                    gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                }
                productsRecycler.setLayoutManager(gridLayoutManager);
                productsRecycler.setAdapter(topProductsAdapter);
            }
        } else {

            filteredProducts = filter(input);
            // The search adapter is created on the first non-empty query and reused afterwards
            // with each new result list.
            if(searchAdapter == null){
                searchAdapter = new ProductSearchAdapter(filteredProducts, new OnItemClickListener() {
                    @Override
                    public void OnItemClick(View v, int position) {
                        Product product = filteredProducts.get(position);
                        // Clearing the box fires afterTextChanged with empty text, which restores
                        // the grid before the selection is reported.
                        searchBox.setText("");
                        mListener.OnFragmentResponse(OrderRespCodes.FRAGMENT_RESP_SELECTED_PROD, product.serialize());
                    }
                });
            }else {
                searchAdapter.changeDataSet(filteredProducts);
            }
            // If the list is already showing, only refresh it; otherwise the one-column layout
            // manager and adapter are swapped in together.
            if(productsRecycler.getAdapter() instanceof ProductSearchAdapter){
                searchAdapter.notifyDataSetChanged();
            }else {
                if(linearLayoutManager == null){
                    linearLayoutManager = new LinearLayoutManager(getActivity());
                }
                productsRecycler.setLayoutManager(linearLayoutManager);
                productsRecycler.setAdapter(searchAdapter);
            }
        }
    }

    /**
     * Trims and lowercases the query, then keeps each product whose lowercased name or code
     * contains it; else-if adds a product once even when both match. For " AB ", a product named
     * "Tab" matches by name and one coded "AB12" by code. A query of only spaces trims to "" and
     * matches every product.
     */
    private ArrayList<Product> filter(String input) {
        input = input.trim().toLowerCase();
        ArrayList<Product> result = new ArrayList<Product>();
        for (Product p : products) {
            if (p.getName().toLowerCase().contains(input)) {
                result.add(p);
            } else if (p.getCode().toLowerCase().contains(input)) {
                result.add(p);
            }
        }
        return result;
    }
}
