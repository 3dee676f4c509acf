/*
 * Fills a RecyclerView with announcement rows. onCreateViewHolder inflates the announcement row
 * layout, and its ViewHolder looks up the title, body, time and image views once. onBindViewHolder
 * then fills those views from the list entry at each position. The adapter keeps the list
 * reference it was given, so the item count and binding follow whatever that list currently holds.
 */
package com.selterio.akash.reachoutnew.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.models.Announcement;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AnnouncementsAdapter extends RecyclerView.Adapter<AnnouncementsAdapter.ViewHolder> {

    private List<Announcement> announcements;
    private Context context;

    public AnnouncementsAdapter(List<Announcement> announcements, Context context) {
        this.announcements = announcements;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_announcement, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Announcement announcement = announcements.get(position);
        String photoURL=announcement.getImage_url();

        // A null or empty path means there is no picture. Visibility is set on both branches
        // because a recycled holder may still carry the state of an earlier row.
        if(photoURL!=null&& !(photoURL).equals("")){
            Log.v("SelteRio","SOMETHING: " + announcement.getImage_url()+" ;");

            holder.image.setVisibility(View.VISIBLE);
            // The stored path is appended to a fixed server base, and the placeholder drawable
            // shows until Picasso finishes loading into the view.
            Picasso.with(context).load("http://203.0.113.10:8080/"+photoURL).placeholder(R.drawable.placeholder).into(holder.image);
        }
        else {
            Log.v("SelteRio","NO IMAGE");
            // GONE rather than INVISIBLE makes the row collapse the image's space instead of
            // leaving a blank gap.
            holder.image.setVisibility(View.GONE);
        }
        holder.title.setText(announcement.getTitle());
        holder.body.setText(announcement.getBody());
        // Gives day-month-year with a 12-hour clock. The "a" marker is needed because hh alone
        // cannot tell morning from afternoon, and Locale.ENGLISH keeps that marker in English on
        // any device.
        SimpleDateFormat format=new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
        holder.date.setText(format.format(announcement.getCreated()));

    }

    @Override
    public int getItemCount() {
        return announcements.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView body;
        TextView date;
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.announcement_title);
            body=(TextView)itemView.findViewById(R.id.announcement_body);
            date=(TextView)itemView.findViewById(R.id.announcement_time);
            image=(ImageView)itemView.findViewById(R.id.announcement_image);
        }
    }

}
