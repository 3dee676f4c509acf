/*
 * Lists the user's comments fetched from the server, and allows a comment to be edited or deleted
 * only on the calendar day it was created. Comments load in onStart and on pull-to-refresh. The
 * edit listener hands the serialized comment to CommentEditActivity, and the delete listener posts
 * the comment id and remembers its position. Both requests go through SelteRioAPI with a tag, and
 * onSuccess and onError switch on that tag to update the shared comments list, which the adapter
 * reads directly, and to stop the refresh spinner.
 */
package com.selterio.akash.reachoutnew.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selterio.akash.reachoutnew.CommentEditActivity;
import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.adapters.CommentAdapter;
import com.selterio.akash.reachoutnew.models.Comment;
import com.selterio.akash.reachoutnew.models.OnItemClickListener;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends Fragment implements VolleyCallBacks
{
    RecyclerView                        commentsRecycler;
    SwipeRefreshLayout                  refreshLayout;
    CommentAdapter                      adapter;
    private ArrayList<Comment>          comments;
    SelteRioAPI                         api;
    /**
     * These must stay compile-time constant strings, because onSuccess and onError use them as
     * case labels.
     */
    private final String                COMMENT_READ_REQ    = "readComment";
    private final String                COMMENT_DELETE_REQ  = "deleteComment";
    /**
     * Position of the comment whose delete request is in flight, or -1 when there is none. It is
     * set before the request is sent and read when the delete succeeds.
     */
    int                                 toBeDeletedComment  = -1;

    public CommentFragment()
    {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        comments = new ArrayList<>();
        // The fragment itself is passed in, so the results of its requests come back in onSuccess
        // or onError.
        api      = new SelteRioAPI(this, this.getClass().getSimpleName());
        // The adapter keeps this same comments list instance, which is why a load refills the list
        // rather than replacing it. The first listener handles edit taps and the second handles
        // delete taps.
        adapter  = new CommentAdapter(comments, new OnItemClickListener()
        {
            @Override
            public void OnItemClick(View view, int pos)
            {
                Date        created     = comments.get(pos).getCreated();
                Calendar    createCal   = Calendar.getInstance();
                Calendar    now         = Calendar.getInstance();
                createCal.setTime(created);

                // A comment counts as editable only if both the year and the day of year of its
                // creation match today's, in the device's default time zone. A comment from day 40
                // of last year fails on the year even though the day matches.
                if(now.get(Calendar.YEAR) != createCal.get(Calendar.YEAR) || now.get(Calendar.DAY_OF_YEAR) != createCal.get(Calendar.DAY_OF_YEAR))
                {
                    Snackbar.make(refreshLayout, R.string.cannot_edit_comment_message, Snackbar.LENGTH_LONG).show();
                    return;
                }

                Intent commentEditIntent    = new Intent(getContext(), CommentEditActivity.class);
                commentEditIntent.putExtra("comment",comments.get(pos).serialize());
                // The activity is started through the host activity, so the result with code 1005
                // goes to the activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(commentEditIntent,1005);
            }
        }, new OnItemClickListener()
        {
            @Override
            public void OnItemClick(View view, int pos)
            {
                Date        created     = comments.get(pos).getCreated();
                Calendar    createCal   = Calendar.getInstance();
                Calendar    now         = Calendar.getInstance();
                createCal.setTime(created);

                // Applies the same same-day rule as editing.
                if(now.get(Calendar.YEAR) != createCal.get(Calendar.YEAR) || now.get(Calendar.DAY_OF_YEAR) != createCal.get(Calendar.DAY_OF_YEAR))
                {
                    Snackbar.make(refreshLayout, R.string.cannot_delete_comment_message, Snackbar.LENGTH_LONG).show();
                    return;
                }

                refreshLayout.setRefreshing(true);
                toBeDeletedComment = pos;
                // The delete request carries a Comment that holds only the id.
                Comment comment = new Comment();
                comment.setId(comments.get(pos).getId());
                api.authenticatedRequest( "http://203.0.113.13:8080/api/delete/comment", Request.Method.POST, comment, COMMENT_DELETE_REQ, null, getContext() );
            }
        } );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // These views are looked up through the host activity rather than the passed view, so the
        // first view with each id anywhere in the activity is used.
        refreshLayout   =   (SwipeRefreshLayout)getActivity().findViewById(R.id.refresh_comment);
        commentsRecycler =   (RecyclerView) getActivity().findViewById(R.id.recycler_comment);
        commentsRecycler.setAdapter(adapter);
        commentsRecycler.setLayoutManager(new LinearLayoutManager( getContext()));
        commentsRecycler.setItemAnimator( new DefaultItemAnimator() );

        // The swipe gesture shows the spinner by itself; onSuccess or onError hides it again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                SelteRioExtraRequestParams params = new SelteRioExtraRequestParams();
                api.authenticatedRequest("http://203.0.113.13:8080/api/read/comment", Request.Method.GET, null, COMMENT_READ_REQ, params, getContext());
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Runs each time the fragment starts, including on return from the edit screen, so the
        // list is reloaded then.
        refreshLayout.setRefreshing(true);
        SelteRioExtraRequestParams params = new SelteRioExtraRequestParams();
        api.authenticatedRequest("http://203.0.113.13:8080/api/read/comment", Request.Method.GET, null, COMMENT_READ_REQ, params, getContext());
    }

    @Override
    public void onSuccess( String response, String requestTag )
    {
        refreshLayout.setRefreshing(false);
        switch( requestTag )
        {
            case COMMENT_READ_REQ:
                try
                {
                    JSONArray res               = new JSONObject( response ).getJSONArray( "items" );
                    // Comment dates in the response must use day/month/year and 24-hour time to be
                    // parsed into getCreated().
                    Gson gson                   = new GsonBuilder().setDateFormat("dd/MM/yyyy HH:mm:ss").create();
                    // If "items" is missing, the exception is thrown before this clear, and the
                    // old list stays on screen.
                    comments.clear();
                    for( int i = 0; i < res.length(); i++ )
                    {
                        JSONObject jsonObject = res.getJSONObject( i );
                        comments.add( gson.fromJson( jsonObject.toString(), Comment.class) );
                    }
                    adapter.notifyDataSetChanged();
                }
                catch( JSONException ex )
                {
                    Toast.makeText(getContext(),"Unable to parse response",Toast.LENGTH_SHORT).show();
                }
                break;
            case COMMENT_DELETE_REQ:
                // Removes by index, using the position captured when delete was tapped.
                comments.remove(toBeDeletedComment);
                adapter.notifyDataSetChanged();
                toBeDeletedComment = -1;
                Snackbar.make(refreshLayout, "Comment deleted successfully", Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onError( int errorStatusCode, String requestTag, String errorResponse )
    {
        refreshLayout.setRefreshing(false);
        switch( requestTag)
        {
            // Only a failed delete is reported to the user. A failed read just stops the spinner,
            // keeps the current list and is logged.
            case COMMENT_DELETE_REQ:
                Snackbar.make(refreshLayout, "Error deleting comment", Snackbar.LENGTH_LONG).show();
                toBeDeletedComment = -1;
                break;
        }
        Log.v("SelteRio", errorResponse);
    }
}
