/*
 * Shows active announcements in a RecyclerView. Each time the screen starts, it asks the server
 * for announcements with the active flag set, and on stop it asks the API to cancel requests under
 * the read tag. onSuccess parses the reply's items array with Gson into the list the adapter was
 * built on, then refreshes the adapter. Any error shows the server message in a toast.
 */
package com.selterio.akash.reachoutnew;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selterio.akash.reachoutnew.adapters.AnnouncementsAdapter;
import com.selterio.akash.reachoutnew.models.Announcement;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementActivity extends AppCompatActivity implements VolleyCallBacks {

    SelteRioAPI api;
    private final String ANNOUNCEMENT_READ_REQ="readAnnouncement";
    Toolbar appBar;
    RecyclerView recyclerView;
    List <Announcement> announcementList;
    AnnouncementsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        appBar=(Toolbar)findViewById(R.id.toolbar);
        recyclerView=(RecyclerView)findViewById(R.id.announcement_recycler);
        setSupportActionBar(appBar);
        getSupportActionBar().setTitle("Announcements");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter is built on this same list, so onSuccess changes its contents in place
        // rather than replacing it.
        announcementList=new ArrayList<>();
        adapter=new AnnouncementsAdapter(announcementList,this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        api=new SelteRioAPI(this,getClass().getSimpleName());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent from onStart, so the list is fetched again every time the screen becomes visible.
        SelteRioExtraRequestParams params=new SelteRioExtraRequestParams();
        params.setActive(true);
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/announcements", Request.Method.GET,null,ANNOUNCEMENT_READ_REQ,params,this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        api.cancelPendingRequest(ANNOUNCEMENT_READ_REQ);
    }

    @Override
    public void onSuccess(String response, String tag) {
        // Date strings in the reply must follow this pattern to be read into date fields.
        Gson g=new GsonBuilder().setDateFormat("dd/MM/yyyy HH:mm:ss").create();
        switch (tag){
            case ANNOUNCEMENT_READ_REQ:
                try {
                    // The old items are dropped first. If parsing fails partway, the list keeps
                    // the items parsed so far and the adapter is not told about them.
                    announcementList.clear();
                    JSONObject obj=new JSONObject(response);
                    JSONArray announcements=obj.getJSONArray("items");
                    for(int i=0;i<announcements.length();i++){
                        Announcement a=g.fromJson(announcements.getJSONObject(i).toString(),Announcement.class);
                        announcementList.add(a);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onError(int errorCode, String tag, String error) {
        Toast.makeText(getApplicationContext(),error,Toast.LENGTH_LONG).show();
    }
}
