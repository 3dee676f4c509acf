/*
 * Lists orders and supports a multi-select mode alongside plain row, edit and delete taps. Binding
 * and click handling share selectedList, keyed by order id, and the selectionActive flag. A long
 * press adds the pressed order and turns selection on, later taps toggle membership, and removing
 * the last selected order turns selection off. selectedListener receives 1 when the mode is
 * entered and 0 when it ends, and onBindViewHolder shades selected rows grey. Outside selection
 * mode, taps go by view id to the edit, delete or row listener. Callers read choices through
 * getSelectedOrders and reset them with clearSelection.
 */
package com.selterio.akash.reachoutnew.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.models.OnItemClickListener;
import com.selterio.akash.reachoutnew.models.Order;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {

    private Context context;
    private List<Order> orders;
    /**
     * Keyed by order id, so an order cannot be selected twice, and the check during binding is a
     * map lookup.
     */
    private Map<String,Order> selectedList;
    private boolean selectionActive;
    private OnItemClickListener clickListener;
    private OnItemClickListener editListener;
    private OnItemClickListener deleteListener;
    private OnItemClickListener selectedListener;
    private Typeface typeface;
    /**
     * Built once and reused for every row: shortened English day and month names, then a 12-hour
     * time with an AM/PM marker.
     */
    private SimpleDateFormat format;

    public OrdersAdapter(Context context, List<Order> orders,OnItemClickListener clickListener,OnItemClickListener editListener,OnItemClickListener deleteListener,OnItemClickListener selectedListener){
        this.context=context;
        this.orders=orders;
        this.clickListener=clickListener;
        this.editListener=editListener;
        this.deleteListener=deleteListener;
        this.selectedListener=selectedListener;
        this.typeface=Typeface.createFromAsset(context.getAssets(),"vidaloka_regular.ttf");
        this.selectedList=new HashMap<>();
        selectionActive=false;
        format=new SimpleDateFormat("EEE, MMM d, yyyy hh:mm a", Locale.ENGLISH);
    }

    /**
     * Builds a new list from the map's values. Its order follows HashMap iteration, not the row
     * order of orders.
     */
    public List<Order> getSelectedOrders(){
        List<Order> orders=new ArrayList<>();
        for(String key:selectedList.keySet()){
            orders.add(selectedList.get(key));
        }
        return orders;
    }

    /**
     * notifyDataSetChanged redraws every row so the grey selection backgrounds are cleared.
     */
    public void clearSelection(){
        selectedList.clear();
        selectionActive=false;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_order_group, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Order order = orders.get(position);
        holder.order_id.setText(order.getOrder_id());
        holder.contact.setText(order.getAccount());
        holder.time.setText(format.format(order.getCreated()));
        // The background is set on both branches because a recycled root may still be grey from a
        // previously selected order.
        if(selectedList.containsKey(order.getOrder_id()))
            holder.root.setBackgroundColor(Color.parseColor("#a8aaad"));
        else
            holder.root.setBackgroundColor(Color.parseColor("white"));
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        View root;
        TextView order_id;
        TextView contact;
        TextView time;
        ImageButton edit;
        ImageButton delete;

        ViewHolder(View root){
            super(root);
            this.root=root;
            order_id=(TextView)root.findViewById(R.id.order_id);
            contact=(TextView)root.findViewById(R.id.account);
            time=(TextView)root.findViewById(R.id.created);
            edit=(ImageButton)root.findViewById(R.id.edit_order);
            delete=(ImageButton)root.findViewById(R.id.delete_order);

            root.setOnClickListener(this);
            // The long press is only wired when selectedListener exists, since onLongClick and
            // onClick call it directly. Without it, selection mode is never entered.
            if(selectedListener!=null)
                root.setOnLongClickListener(this);
            // A missing listener hides its button with INVISIBLE, which keeps the button's space
            // so every row keeps the same layout.
            if(editListener!=null)
                edit.setOnClickListener(this);
            else
                edit.setVisibility(View.INVISIBLE);
            if(deleteListener!=null)
                delete.setOnClickListener(this);
            else
                delete.setVisibility(View.INVISIBLE);

            order_id.setTypeface(typeface);
            contact.setTypeface(typeface);
            time.setTypeface(typeface);
        }

        @Override
        public void onClick(View view) {

            // While selecting, every click from this holder, including the edit and delete
            // buttons, toggles the row's selection instead of reaching those listeners.
            if (selectionActive) {
                int pos=getAdapterPosition();
                Order order=orders.get(getAdapterPosition());
                if(selectedList.containsKey(order.getOrder_id())){
                    selectedList.remove(order.getOrder_id());
                    // Example: with two orders selected, tapping each in turn removes them. After
                    // the second tap the map is empty, so the mode ends and selectedListener
                    // receives 0.
                    if(selectedList.keySet().size()==0){
                        selectionActive=false;
                        selectedListener.OnItemClick(view,0);
                    }
                }
                else
                    selectedList.put(order.getOrder_id(),orders.get(pos));
                // All rows are redrawn because the shading of the tapped row has changed.
                notifyDataSetChanged();
            }

            else {
                switch (view.getId()) {
                    case R.id.edit_order: {
                        if (editListener != null)
                            editListener.OnItemClick(view, getAdapterPosition());
                        break;
                    }
                    case R.id.delete_order: {
                        if (deleteListener != null)
                            deleteListener.OnItemClick(view, getAdapterPosition());
                        break;
                    }
                    // The row view has no id, so a tap on the row body arrives here as View.NO_ID.
                    case View.NO_ID: {
                        if (clickListener != null)
                            clickListener.OnItemClick(view, getAdapterPosition());
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press always adds the order and re-sends 1 to selectedListener, even when
            // selection mode is already active.
            Order order=orders.get(getAdapterPosition());
            selectedList.put(order.getOrder_id(),order);
            selectionActive=true;
            selectedListener.OnItemClick(view,1);
            notifyDataSetChanged();

            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

    }


}
