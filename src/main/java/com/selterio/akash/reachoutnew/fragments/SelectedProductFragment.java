/*
 * Collects a quantity for each of one product's variants and submits them as a new order. onCreate
 * turns the product's variant ids into display labels through the fields' variant map.
 * onViewCreated inflates one labelled row per variant. On submit, each row's label is mapped back
 * to its id through the inverse map, and an OrderDetail goes to the host only if some quantity is
 * positive.
 */
package com.selterio.akash.reachoutnew.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.models.OnFragmentInteractionListener;
import com.selterio.akash.reachoutnew.models.OrderDetail;
import com.selterio.akash.reachoutnew.models.Product;
import com.selterio.akash.reachoutnew.models.ProductFields;
import com.selterio.akash.reachoutnew.utilities.OrderRespCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectedProductFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Created in the constructor so it is ready when onCreate deserializes the arguments.
     */
    Gson gson;
    Product product;
    Account account;
    ProductFields fields;
    /**
     * Display labels, in the key order of product.getVariants(), which sets the row order on
     * screen.
     */
    ArrayList<String> variants;
    /**
     * Label to variant id, used at submit to recover each row's id from its displayed label.
     */
    Map<String, Integer> variantMap;

    TextView contactName, contactType, productName, productCode;
    LinearLayout variantContainer;
    Button submit;

    public SelectedProductFragment() {
        gson = new Gson();
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            product = gson.fromJson(getArguments().getString("product"), Product.class);
            account = gson.fromJson(getArguments().getString("contact"), Account.class);
            fields = gson.fromJson(getArguments().getString("productFields"), ProductFields.class);

            variants = new ArrayList<String>();
            // If the product's variant keys are {3, 5} and vMap is {3: "Small", 5: "Large"},
            // variants becomes ["Small", "Large"] and the inverse map gives "Small" to 3.
            variantMap = fields.getInverseVariantMap();
            Map<Integer, String> vMap = fields.getVariantsMap();
            for(Integer v : product.getVariants().keySet()){
                this.variants.add(vMap.get(v));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_selected_product, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contactName = (TextView) getActivity().findViewById(R.id.contact_name);
        contactType = (TextView) getActivity().findViewById(R.id.contact_type);
        productName = (TextView) getActivity().findViewById(R.id.product_name);
        productCode = (TextView) getActivity().findViewById(R.id.product_code);
        variantContainer = (LinearLayout) getActivity().findViewById(R.id.variant_container);
        submit = (Button) getActivity().findViewById(R.id.submit);

        contactName.setText(account.getName());
        contactType.setText(account.getType());
        productName.setText(product.getName());
        productCode.setText(product.getCode());
        for (String variant : variants){
            // Rows are inflated against variantContainer without attaching, so they get its layout
            // params, then added explicitly.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View v = inflater.inflate(R.layout.item_order_variant,variantContainer, false);
            TextView label = (TextView) v.findViewById(R.id.label);
            label.setText(variant);

            variantContainer.addView(v);
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot send duplicate orders; it is re-enabled
                // only when nothing was ordered.
                submit.setEnabled(false);

                OrderDetail detail = new OrderDetail();
                HashMap<Integer, Integer> variant_qty = new HashMap<>();

                int n = variantContainer.getChildCount();
                boolean orderFound = false;
                for (int i = 0; i < n; i++){
                    // Each row must be a LinearLayout with the label at child 0 and the quantity
                    // field at child 2; changing item_order_variant breaks these casts.
                    LinearLayout container = (LinearLayout) variantContainer.getChildAt(i);
                    TextView textView = (TextView) container.getChildAt(0);
                    EditText editText = (EditText) container.getChildAt(2);
                    String label = textView.getText().toString();
                    String quantityText = editText.getText().toString();
                    Integer variantId = variantMap.get(label);
                    // An empty quantity counts as zero.
                    Integer quantity = quantityText.isEmpty() ? 0 : Integer.parseInt(quantityText);
                    // Every row is recorded, zeros included: entries "" and "4" for ids 3 and 5
                    // give {3: 0, 5: 4}, and orderFound becomes true.
                    variant_qty.put(variantId, quantity);

                    if(quantity > 0){
                        orderFound = true;
                    }
                }
                // If every quantity is zero or empty, show a message, re-enable submit and send
                // nothing.
                if(orderFound == false){
                    Snackbar.make(variantContainer, R.string.no_order_message, Snackbar.LENGTH_LONG).show();
                    submit.setEnabled(true);
                    return;
                }

                // The detail carries both the product id and the full product object.
                detail.setProduct_id(product.getId());
                detail.setVariant_qty(variant_qty);
                detail.setProduct(product);

                // The serialized detail goes to the host under the new-order code; submit stays
                // disabled after this.
                mListener.OnFragmentResponse(OrderRespCodes.FRAGMENT_RESP_NEW_ORDER, detail.serialize());
            }
        });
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
}
