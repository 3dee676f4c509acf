/*
 * Shows order lines for review, one row per OrderDetail, with the product name and an editable
 * quantity box for each variant the line holds. onBindViewHolder rebuilds the row's variant
 * sub-views from that line's variant-to-quantity map. It looks up each variant's label in the
 * shared variantMap, using the same Integer ids as the quantity map. Edits to any quantity box are
 * reported through qtyChangeListener with that variant's sub-view and the row position, so the
 * caller can read the new text from the view. The remove button reports through deleteListener.
 */
package com.selterio.akash.reachoutnew.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.models.OnItemClickListener;
import com.selterio.akash.reachoutnew.models.OrderDetail;

import java.util.ArrayList;
import java.util.Map;

public class OrderReviewRecyclerAdapter extends RecyclerView.Adapter<OrderReviewRecyclerAdapter.ViewHolder> {

    private ArrayList<OrderDetail> orders;
    private Map<Integer,String> variantMap;
    private Context context;
    private OnItemClickListener qtyChangeListener;
    private OnItemClickListener deleteListener;

    public OrderReviewRecyclerAdapter(ArrayList<OrderDetail> orders, Map<Integer, String> variantMap, Context context, OnItemClickListener qtyChangeListener,OnItemClickListener deleteListener) {
        this.orders = orders;
        this.variantMap=variantMap;
        this.context=context;
        this.qtyChangeListener=qtyChangeListener;
        this.deleteListener=deleteListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_order_edit, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        OrderDetail orderDetail = orders.get(position);
        holder.name.setText(orderDetail.getProduct().getName());
        // A recycled holder still contains the previous row's variant views, so clearing first
        // keeps them from piling up across binds.
        holder.variant_container.removeAllViews();
        Map<Integer, Integer> variant_qty=orderDetail.getVariant_qty();
        for(Integer id:variant_qty.keySet()){
            // Inflated with a null parent, so the layout params from the item's root element are
            // not applied before the view is added to the container below.
            View itemView= LayoutInflater.from(context).inflate(R.layout.order_variant_item,null);
            TextView title=(TextView)itemView.findViewById(R.id.label);
            EditText qty=(EditText)itemView.findViewById(R.id.value);

            title.setText(variantMap.get(id));
            // Appending "" turns the Integer into its decimal text; for example, a quantity of 3
            // becomes "3".
            qty.setText(variant_qty.get(id)+"");
            // The watcher is attached after setText, so the initial fill does not report a change.
            // It is handed the variant's own sub-view so the listener can reach both the edited
            // box and its label.
            qty.addTextChangedListener(new CustomTextChangeListener(itemView,position));
            holder.variant_container.addView(itemView);

        }

        holder.variant_container.setVisibility(View.VISIBLE);
        // With no deleteListener, the remove button gets no handler from this adapter.
        if(deleteListener!=null){
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read through holder.getAdapterPosition at click time, so it
                    // reflects the row's current place rather than the position at bind time.
                    deleteListener.OnItemClick(view,holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout variant_container;
        ImageButton deleteBtn;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.product_name);
            variant_container = (LinearLayout) itemView.findViewById(R.id.variant_container);
            deleteBtn=(ImageButton)itemView.findViewById(R.id.remove);
        }
    }

    /**
     * Holds the sub-view and the position it was given when the watcher was created at bind time,
     * and passes both on unchanged for every edit.
     */
    private class CustomTextChangeListener implements TextWatcher{
        private View view;
        private int pos;
        CustomTextChangeListener(View view,int pos){
            this.view=view;
            this.pos=pos;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(qtyChangeListener!=null){
                qtyChangeListener.OnItemClick(view,pos);
            }
        }
    }
}
