/*
 * Lists contact accounts in a RecyclerView, showing the name, phone, address, account type, a
 * Picasso-loaded picture and a line saying how long ago the contact was visited. The constructor
 * loads a font from the app's assets once, and every ViewHolder applies it to its text views. Each
 * ViewHolder listens for taps on its edit and take-order buttons and on the whole row. onClick
 * dispatches by view id to one of three ItemClickListener callbacks, passing the row's adapter
 * position. The stored context is used for Picasso and for the toast shown on an unknown id.
 */
package com.selterio.akash.reachoutnew.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.utilities.ItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder>{

    private ArrayList<Account> accounts;
    private ItemClickListener clickListener;
    private ItemClickListener editListener;
    private ItemClickListener takeOrderListener;
    private Context context;
    private Typeface typeface;

    public ContactAdapter(ArrayList<Account> accounts, Context context,ItemClickListener clicklistener,ItemClickListener editListener,ItemClickListener takeOrderListener) {
        this.accounts = accounts;
        this.context=context;
        this.clickListener=clicklistener;
        this.editListener=editListener;
        this.takeOrderListener=takeOrderListener;
        // The font is read once here so all rows share one Typeface instead of loading it per row.
        // ViewHolders read this field, which is already set because holders are only created after
        // the adapter is constructed.
        this.typeface= Typeface.createFromAsset(context.getAssets(),"vidaloka_regular.ttf");
    }

    public ContactAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_contact, parent, false);
        return new ContactAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactAdapter.ViewHolder holder, int position) {
        Account account = accounts.get(position);


        holder.name.setText(account.getName());
        holder.phone.setText(account.getMobile_no());
        holder.address.setText(account.getAddress());

        //loading image via Picasso
        Picasso.with(context).load("http://203.0.113.10:8080/"+account.getImage_url()).placeholder(R.drawable.placeholder).into(holder.contact_picture);

        // Worked cases: 1 gives "Visited yesterday", 5 gives "Visited 5 days ago" and -1 gives
        // "Visited unknown days ago". A value of 0 takes the middle branch and reads "Visited 0
        // days ago".
        int days = account.getLast_visited();
        String visitText;
        if (days == 1)
            visitText = "Visited yesterday";
        else if (days != -1)
            visitText = "Visited " +days + " days ago";
        else
            visitText="Visited unknown days ago";


        holder.lastVisited.setText(visitText);
        holder.contactType.setText("Type: " + account.getType());


    }

    @Override
    public int getItemCount() {
      return accounts.size();
    }

    /**
     * A single holder handles three click sources: the edit button, the take-order button and the
     * row view itself.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView phone;
        TextView address;
        TextView lastVisited;
        TextView contactType;
        ImageButton edit;
        ImageButton takeOrder;
        ImageView contact_picture;


        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.contact_name);
            phone = (TextView) itemView.findViewById(R.id.contact_number);
            address = (TextView) itemView.findViewById(R.id.contact_address);
            lastVisited = (TextView) itemView.findViewById(R.id.last_visited);
            contactType = (TextView) itemView.findViewById(R.id.contact_type);
            edit = (ImageButton) itemView.findViewById(R.id.edit_contact);
            takeOrder = (ImageButton) itemView.findViewById(R.id.take_order);
            contact_picture=(ImageView)itemView.findViewById(R.id.contact_picture);

            edit.setOnClickListener(this);
            takeOrder.setOnClickListener(this);
            // The row view itself also reports clicks, which reach clickListener through the
            // View.NO_ID case in onClick.
            itemView.setOnClickListener(this);

            name.setTypeface(typeface);
            phone.setTypeface(typeface);
            address.setTypeface(typeface);
            lastVisited.setTypeface(typeface);
            contactType.setTypeface(typeface);
        }

        @Override
        public void onClick(View view) {
            // The edit and take-order buttons carry their layout ids, and the row reports
            // View.NO_ID. Each matching listener is called only when it is non-null.
            switch (view.getId()) {
                case R.id.edit_contact: {
                    if (editListener != null)
                        editListener.onItemClick(view, getAdapterPosition());
                    break;
                }
                case R.id.take_order: {
                    if(takeOrderListener!=null)
                        takeOrderListener.onItemClick(view,getAdapterPosition());
                    break;
                }

                case View.NO_ID: {
                    // the item view itself has no id
                  if (clickListener != null)
                        clickListener.onItemClick(view, getAdapterPosition());
                    break;
                }
                // A click from a view with any other id only shows a toast and calls no listener.
                default: {
                    Toast.makeText(context, "Invalid Id", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
