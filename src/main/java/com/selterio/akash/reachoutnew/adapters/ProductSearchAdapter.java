/*
 * Lists products from a search, showing each product's name, and passes a tap on a row to the
 * listener with its position. changeDataSet swaps in a new list reference. Binding and
 * getItemCount read whichever list is current.
 */
package com.selterio.akash.reachoutnew.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.models.OnItemClickListener;
import com.selterio.akash.reachoutnew.models.Product;

import java.util.ArrayList;

public class ProductSearchAdapter extends RecyclerView.Adapter<ProductSearchAdapter.ViewHolder> {

    private ArrayList<Product> products;
    private OnItemClickListener onItemClickListener;

    public ProductSearchAdapter(ArrayList<Product> products,OnItemClickListener onItemClickListener) {
        this.products = products;
        this.onItemClickListener=onItemClickListener;
    }

    /**
     * Only the reference is replaced; the rows redraw once a notify method is called on the
     * adapter.
     */
    public void changeDataSet(ArrayList<Product> products) {
        this.products = products;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_product_search, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product product = products.get(position);
        // Null entries in the list are allowed and show "N/A" in both fields. For a real product,
        // the second line shows fixed text.
        if(product!=null) {
            holder.name.setText(product.getName());
            holder.cat_sub.setText("subCategory");
        }
        else {
            holder.cat_sub.setText("N/A");
            holder.name.setText("N/A");
        }

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView cat_sub;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.product_name);
            cat_sub = (TextView) itemView.findViewById(R.id.product_cat_sub);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // With a null listener, rows are shown but taps on them are ignored.
            if(onItemClickListener!=null)
                onItemClickListener.OnItemClick(view,getAdapterPosition());
        }
    }
}
