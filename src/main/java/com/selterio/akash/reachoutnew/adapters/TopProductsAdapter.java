/*
 * Binds a list of Product objects to RecyclerView rows that show the name and the code. A tap on a
 * row becomes a callback with that row's adapter position. The adapter keeps the caller's list as
 * given, so changes to that list need the adapter's notify calls before they show.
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

/**
 * Grid cells of the popular products, with name and code. Tapping a cell reports its position.
 */
public class TopProductsAdapter extends RecyclerView.Adapter<TopProductsAdapter.ViewHolder> {

    /**
     * The caller's list as passed in. Counting and binding read it each time.
     */
    private ArrayList<Product> products;
    private OnItemClickListener onItemClickListener;

    public TopProductsAdapter(ArrayList<Product> products, OnItemClickListener onItemClickListener) {
        this.products = products;
        this.onItemClickListener = onItemClickListener;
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
        holder.name.setText(product.getName());
        // The product code goes into the product_cat_sub view.
        holder.code.setText(product.getCode());
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView code;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.product_name);
            code = (TextView) itemView.findViewById(R.id.product_cat_sub);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With a null listener, taps are ignored. getAdapterPosition() can return
            // RecyclerView.NO_POSITION (-1) while a row is being removed, and a listener that
            // indexes the list has to allow for that.
            if (onItemClickListener != null)
                onItemClickListener.OnItemClick(view, getAdapterPosition());
        }
    }
}
