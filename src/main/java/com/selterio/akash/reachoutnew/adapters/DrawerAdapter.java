/*
 * Fills a list of icon-and-label rows. Each DrawerItem supplies a text and an image resource id,
 * which onBindViewHolder puts into the row's text and image views. The constructor loads a font
 * from assets once and applies it to every row's label; the context is used only for that and is
 * not kept. A tap anywhere on a row is passed to the single OnItemClickListener with the row's
 * adapter position. The caller therefore maps positions back to the order of its drawerItems list.
 */
package com.selterio.akash.reachoutnew.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.models.DrawerItem;
import com.selterio.akash.reachoutnew.models.OnItemClickListener;

import java.util.ArrayList;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    private ArrayList<DrawerItem> drawerItems;
    private OnItemClickListener clickListener;
    private Typeface customTypeFace;

    public DrawerAdapter(ArrayList<DrawerItem> drawerItems, Context context,OnItemClickListener clickListener) {
        this.drawerItems = drawerItems;
        this.clickListener=clickListener;
        customTypeFace=Typeface.createFromAsset(context.getAssets(),"vidaloka_regular.ttf");
        }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_drawer, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DrawerItem drawerItem = drawerItems.get(position);
        holder.textView.setText(drawerItem.getText());
        // getImg is handed to setImageResource, so it must hold a drawable resource id rather than
        // a path or bitmap.
        holder.imageView.setImageResource(drawerItem.getImg());
    }

    @Override
    public int getItemCount() {
        return drawerItems.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.drawer_action_text);
            imageView = (ImageView) itemView.findViewById(R.id.drawer_action_image);
            // The label font is set once per holder at creation, not on every bind, because the
            // Typeface never changes between rows.
            textView.setTypeface(customTypeFace);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With a null listener, rows are still created but taps on them do nothing.
            if(clickListener!=null)
                clickListener.OnItemClick(view,getAdapterPosition());
        }
    }
}
