/*
 * Lets the user write a comment under a chosen category and post it, with optional senior and
 * junior staff picks shown only for the Visit category. onCreate sets up three spinners over
 * string lists and fires two staff requests, whose responses fill the lists and id maps in
 * whatever order they arrive. Every list keeps a prompt at index 0, so a real choice is any
 * position above 0. On submit the chosen names are turned back into staff ids through the maps,
 * and a successful post returns RESULT_OK and closes.
 */
package com.selterio.akash.reachoutnew;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.selterio.akash.reachoutnew.models.Comment;
import com.selterio.akash.reachoutnew.models.Employee;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentCreateActivity extends AppCompatActivity implements VolleyCallBacks {
    /**
     * Tags that route each response or error to its handler.
     */
    private static final String JUNIOR_REQUEST = "JUNIORS";
    private static final String SENIOR_REQUEST = "SENIORS";
    private static final String SUBMIT_REQUEST = "SUBMIT";

    Toolbar appBar;
    Spinner spinnerCategory, spinnerJunior, spinnerSenior;
    /**
     * Labels shown in the spinners; index 0 of each is a prompt, not a real choice.
     */
    ArrayList<String> categories, seniors, juniors;
    /**
     * Map staff id to name; the name strings are the same ones placed in the spinner lists, which
     * is how a selection is turned back into an id.
     */
    SparseArray<String> juniorList, seniorList;
    ArrayAdapter<String> juniorAdapter, seniorAdapter, categoryAdapter;
    EditText editText_comment;
    Button submit;
    LinearLayout mainLayout;
    SelteRioAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_create);

        categories = new ArrayList<>();
        seniors = new ArrayList<>();
        juniors = new ArrayList<>();

        seniorList = new SparseArray<>();
        juniorList = new SparseArray<>();

        // Index 0 is the prompt rejected on submit, and the Visit label is matched by text both in
        // the selection listener and on submit.
        categories.add("Select a category");
        categories.add("Travelling");
        categories.add("Office Work");
        categories.add("Off-Site");
        categories.add("Miscellaneous");
        categories.add("Visit");

        appBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(appBar);
        getSupportActionBar().setTitle("New Comment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainLayout = (LinearLayout)findViewById(R.id.comment_create_activity);
        spinnerCategory = (Spinner) findViewById(R.id.comment_category);
        spinnerJunior = (Spinner) findViewById(R.id.comment_junior);
        spinnerSenior = (Spinner) findViewById(R.id.comment_senior);
        editText_comment = (EditText) findViewById(R.id.comment_body);
        submit = (Button) findViewById(R.id.submit);

        api = new SelteRioAPI(this, getClass().getSimpleName());

        categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        juniorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, juniors);
        seniorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, seniors);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        juniorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        seniorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerCategory.setAdapter(categoryAdapter);
        spinnerJunior.setAdapter(juniorAdapter);
        spinnerSenior.setAdapter(seniorAdapter);


        //Fetch seniors and juniors to fill the spinners

        SelteRioExtraRequestParams params = new SelteRioExtraRequestParams();
        params.setSenior(true);
        // A new params object is made for the junior request instead of reusing this one, so the
        // two requests carry separate flags.
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/staff", Request.Method.GET, null, SENIOR_REQUEST, params, this);

        params = new SelteRioExtraRequestParams();
        params.setJunior(true);
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/staff", Request.Method.GET, null, JUNIOR_REQUEST, params, this);


        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Only the Visit category shows the person spinners; any other choice hides them,
                // though their earlier selections are kept.
                if(categories.get(position).equals("Visit")){
                    spinnerSenior.setVisibility(View.VISIBLE);
                    spinnerJunior.setVisibility(View.VISIBLE);
                }
                else{
                    spinnerSenior.setVisibility(View.GONE);
                    spinnerJunior.setVisibility(View.GONE);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                spinnerSenior.setVisibility(View.GONE);
                spinnerJunior.setVisibility(View.GONE);
            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to stop a double submit; every early return and a failed post
                // turn it back on.
                submit.setEnabled(false);
                String category, senior = null, junior = null;
                int pos = spinnerCategory.getSelectedItemPosition();
                // Position 0 is the prompt, so no category has been chosen.
                if(pos == 0){
                    Snackbar.make(mainLayout, "Select a category first", Snackbar.LENGTH_LONG).show();
                    submit.setEnabled(true);
                    return;
                }
                if(categories.get(pos).equals("Visit")){


                    // Position 0 is the prompt and -1 means the spinner has no items, so both
                    // leave the senior unset.
                    if(spinnerSenior.getSelectedItemPosition() <= 0){
                        senior = null;
                    }
                    else
                        senior = seniors.get(spinnerSenior.getSelectedItemPosition());


                    if(spinnerJunior.getSelectedItemPosition() <= 0){
                        junior = null;
                    }
                    else
                        junior = juniors.get(spinnerJunior.getSelectedItemPosition());
                }
                // The category is sent as its displayed label, not as its position.
                category = categories.get(pos);
                Comment comment = new Comment();
                comment.setCategory(category);
                comment.setComment(editText_comment.getText().toString().trim());
                if(senior!=null)
                    comment.setSenior_id(seniorList.keyAt(seniorList.indexOfValue(senior)));
                if(junior!=null)
                    comment.setJunior_id(juniorList.keyAt(juniorList.indexOfValue(junior)));

                //Location is not fetched; zero coordinates are sent

                comment.setLatitude(0);
                comment.setLongitude(0);

                // Submitted without the activity as callback context; the reply is still routed by
                // the submit tag.
                api.authenticatedRequest("http://203.0.113.10:8080/api/create/comment", Request.Method.POST, comment, SUBMIT_REQUEST, null, getApplicationContext());
            }
        });
    }

    @Override
    public void onSuccess(String response, String requestTag) {
        try {
            JSONObject resp = new JSONObject(response);
            Employee employee;
            JSONArray jsonArray;
            Gson gson = new Gson();
            switch (requestTag) {
                case JUNIOR_REQUEST:
                    jsonArray = resp.getJSONArray("items");
                    juniors.clear();
                    juniorList.clear();
                    // The prompt is re-added after clearing so real names start at position 1,
                    // matching the position checks on submit.
                    juniors.add("Select a junior");

                    JSONObject obj;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        obj = jsonArray.getJSONObject(i);
                        employee = gson.fromJson(obj.toString(),Employee.class);
                        juniors.add(employee.getName());
                        // A repeated id replaces the earlier name in the map while the list keeps
                        // both names.
                        juniorList.put(employee.getId(), employee.getName());
                    }
                    juniorAdapter.notifyDataSetChanged();
                    break;

                case SENIOR_REQUEST:
                    jsonArray = resp.getJSONArray("items");
                    seniors.clear();
                    seniorList.clear();
                    seniors.add("Select a senior");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        obj = jsonArray.getJSONObject(i);
                        employee = gson.fromJson(obj.toString(),Employee.class);
                        seniors.add(employee.getName());
                        seniorList.put(employee.getId(), employee.getName());
                    }
                    seniorAdapter.notifyDataSetChanged();
                    break;

                case SUBMIT_REQUEST:
                    // Tells the caller a comment was created before closing.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A response that is not valid JSON is only logged; no list changes and nothing is
            // shown to the user.
            e.printStackTrace();
        }

    }

    @Override
    public void onError(int err, String requestTag, String msg) {
        // Every error shows its tag with the message, but only a failed submit needs the button
        // re-enabled.
        Toast.makeText(this, requestTag + ":" +  msg, Toast.LENGTH_LONG).show();
        switch (requestTag){
            case SUBMIT_REQUEST:
                submit.setEnabled(true);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow closes the screen and reports it as cancelled.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        // Any other menu item is not consumed here.
        return false;
    }
}
