/*
 * Shows comments in a RecyclerView, with each row giving the comment's category as its title, its
 * text and its creation time. Every ViewHolder registers itself on its edit and delete buttons.
 * onClick routes a tap by the button's id to the matching listener, together with the row's
 * adapter position. Either listener may be null, in which case taps on that button do nothing.
 */
package com.selterio.akash.reachoutnew.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.models.Comment;
import com.selterio.akash.reachoutnew.models.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private ArrayList<Comment> comments;
    private OnItemClickListener editListener;
    private OnItemClickListener deleteListener;

    public CommentAdapter(ArrayList<Comment> comments, OnItemClickListener editListener, OnItemClickListener deleteListener) {
        this.comments=comments;
        this.editListener=editListener;
        this.deleteListener=deleteListener;
    }

    @Override
    public CommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_comment, parent, false);
        return new CommentAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CommentAdapter.ViewHolder holder, int position) {
        Comment comment=comments.get(position);
        // EEE and MMM print day and month names in English because of Locale.ENGLISH, whatever the
        // device locale. hh together with aaa gives a 12-hour time with an AM/PM marker.
        SimpleDateFormat format=new SimpleDateFormat("EEE, dd MMM yyyy hh:mm aaa", Locale.ENGLISH);
        holder.title.setText(comment.getCategory());
        holder.body.setText(comment.getComment());
        holder.meta.setText(format.format(comment.getCreated()));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title;
        TextView body;
        TextView meta;
        ImageButton edit;
        ImageButton delete;

        /**
         * Both buttons share this holder as their click handler, so onClick must tell them apart
         * by view id.
         */
        ViewHolder(View itemView) {
            super(itemView);
            title=(TextView) itemView.findViewById(R.id.comment_title);
            body=(TextView)itemView.findViewById(R.id.comment_body);
            meta=(TextView) itemView.findViewById(R.id.comment_meta);
            edit=(ImageButton)itemView.findViewById(R.id.edit_comment);
            delete=(ImageButton)itemView.findViewById(R.id.delete_comment);
            edit.setOnClickListener(this);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.delete_comment:{
                    if(deleteListener!=null)
                        deleteListener.OnItemClick(view,getAdapterPosition());
                    break;
                }
                case R.id.edit_comment:{
                    if(editListener!=null)
                        editListener.OnItemClick(view,getAdapterPosition());
                    break;
                }
            }
        }
    }
}
