/*
 * Lets the user edit an existing comment that arrives as JSON in the intent extra "comment", then
 * posts the updated comment back to the server. On creation it fills the category spinner and text
 * box, and fires two authenticated GET requests for the senior and junior staff lists. All three
 * requests report back through onSuccess and onError, which tell them apart by request code. The
 * name lists feed the spinners, while the SparseArrays map each employee id to a name so a chosen
 * name can be turned back into an id on submit. The activity finishes with RESULT_OK after a
 * successful submit, or RESULT_CANCELED when Up is pressed.
 */
package com.selterio.akash.reachoutnew;

import android.os.Bundle;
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

public class CommentEditActivity extends AppCompatActivity implements VolleyCallBacks {

    /**
     * Request codes passed with each call and handed back to the callbacks, so one onSuccess can
     * route the staff-list and submit responses.
     */
    private static final String SENIOR_REQUEST = "SENIORS", JUNIOR_REQUEST = "JUNIORS", SUBMIT_REQUEST = "SUBMIT";
    Toolbar appBar;
    LinearLayout mainLayout;
    Spinner spinnerCategory, spinnerJunior, spinnerSenior;
    EditText editText_comment;
    Button submit;
    SelteRioAPI api;
    /**
     * Backing lists for the three adapters; they are changed in place and followed by
     * notifyDataSetChanged. After loading, index 0 of seniors and juniors holds a placeholder
     * prompt.
     */
    ArrayList<String> categories, seniors, juniors;
    Comment comment;
    /**
     * Map employee id to name. Each name String instance is also added to seniors or juniors, so
     * the submit handler's indexOfValue lookup can find it, since SparseArray compares values with
     * == rather than equals.
     */
    SparseArray<String> seniorList, juniorList;
    ArrayAdapter<String> seniorAdapter, categoryAdapter, juniorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_edit);

        // Gson returns null for a missing extra, which leads to the early finish below.
        comment = new Gson().fromJson(getIntent().getStringExtra("comment"), Comment.class);
        if (comment == null) {
            Toast.makeText(this, "Comment read error", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        categories = new ArrayList<String>();
        seniors = new ArrayList<String>();
        juniors = new ArrayList<String>();
        seniorList = new SparseArray<String>();
        juniorList = new SparseArray<String>();

        categories.add("Travelling");
        categories.add("Office Work");
        categories.add("Off-Site");
        categories.add("Miscellaneous");
        categories.add("Visit");

        appBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(appBar);
        getSupportActionBar().setTitle("Edit Comment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainLayout = (LinearLayout) findViewById(R.id.comment_edit_activity);
        spinnerCategory = (Spinner) findViewById(R.id.comment_category);
        spinnerJunior = (Spinner) findViewById(R.id.comment_junior);
        spinnerSenior = (Spinner) findViewById(R.id.comment_senior);
        editText_comment = (EditText) findViewById(R.id.comment_body);
        submit = (Button) findViewById(R.id.submit);
        api = new SelteRioAPI(CommentEditActivity.this, getClass().getSimpleName());

        categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        juniorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, juniors);
        seniorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, seniors);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        juniorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        seniorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);
        spinnerJunior.setAdapter(juniorAdapter);
        spinnerSenior.setAdapter(seniorAdapter);

        // Preselects the stored category by matching its text against the fixed list above.
        spinnerCategory.setSelection(categoryAdapter.getPosition(comment.getCategory()));

        editText_comment.setText(comment.getComment());

        SelteRioExtraRequestParams extraSeniorParams = new SelteRioExtraRequestParams();
        extraSeniorParams.setSenior(true);
        // Both staff requests hit the same endpoint and differ only in their extra params flag.
        // Their responses may arrive in either order, because each one fills only its own list.
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/staff", Request.Method.GET, null, SENIOR_REQUEST, extraSeniorParams, CommentEditActivity.this);
        SelteRioExtraRequestParams extraJuniorParams = new SelteRioExtraRequestParams();
        extraJuniorParams.setJunior(true);
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/staff", Request.Method.GET, null, JUNIOR_REQUEST, extraJuniorParams, CommentEditActivity.this);

        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Senior and junior pickers apply only to visits; for example, choosing "Visit"
                // (position 4) shows both, and any other category hides them.
                if (categories.get(position).equals("Visit")) {
                    spinnerSenior.setVisibility(View.VISIBLE);
                    spinnerJunior.setVisibility(View.VISIBLE);
                } else {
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
                // Disabled to block repeat submits while the request is in flight; only onError
                // for SUBMIT_REQUEST enables it again.
                submit.setEnabled(false);
                String selectedCategory, selectedSenior = null, selectedJunior = null;
                int catPos = spinnerCategory.getSelectedItemPosition();
                if (categories.get(catPos).equals("Visit")) {
                    // Position 0 is the "Select a senior" placeholder, and -1 means nothing is
                    // selected, so either one counts as no choice.
                    if (spinnerSenior.getSelectedItemPosition() <= 0)
                        selectedSenior = null;
                    else
                        selectedSenior = seniors.get(spinnerSenior.getSelectedItemPosition());

                    if (spinnerJunior.getSelectedItemPosition() <= 0) {
                        selectedJunior = null;
                    } else
                        selectedJunior = juniors.get(spinnerJunior.getSelectedItemPosition());
                }
                selectedCategory = categories.get(catPos);
                comment.setCategory(selectedCategory);
                comment.setComment(editText_comment.getText().toString().trim());
                // Reverse lookup from name to id: if the senior at spinner position 3 is the third
                // fetched employee, indexOfValue finds that name's slot and keyAt returns its
                // employee id. With no choice, the comment keeps whatever senior_id it already
                // had.
                if (selectedSenior != null)
                    comment.setSenior_id(seniorList.keyAt(seniorList.indexOfValue(selectedSenior)));
                if (selectedJunior != null)
                    comment.setJunior_id(juniorList.keyAt(juniorList.indexOfValue(selectedJunior)));
                // Latitude and longitude are cleared before the update is posted.
                comment.setLatitude(null);
                comment.setLongitude(null);
                api.authenticatedRequest("http://203.0.113.10:8080/api/update/comment", Request.Method.POST, comment, SUBMIT_REQUEST, null, getApplicationContext());
            }
        });
    }


    @Override
    public void onSuccess(String response, String requestCode) {
        JSONObject jsonObject;
        try {
            // Every response is expected to be a JSON object; a parse failure is only printed, so
            // the UI is left unchanged.
            jsonObject = new JSONObject(response);
            Gson gson = new Gson();
            switch (requestCode) {
                case SENIOR_REQUEST:
                    JSONArray senior_items = jsonObject.getJSONArray("items");
                    // Clearing first stops repeat loads from piling up entries. Adding the
                    // placeholder first puts real names at index 1 and up, which matches the
                    // submit handler's position check.
                    seniors.clear();
                    seniorList.clear();
                    seniors.add("Select a senior");
                    for (int i = 0; i < senior_items.length(); i++) {
                        JSONObject jsonObject1 = senior_items.getJSONObject(i);
                        Employee employee = gson.fromJson(jsonObject1.toString(), Employee.class);
                        seniors.add(employee.getName());
                        seniorList.put(employee.getId(), employee.getName());
                    }
                    seniorAdapter.notifyDataSetChanged();

                    // Reselects the comment's existing senior by name. The call is posted so it
                    // runs after the spinner has taken in the adapter change; indexOf returns -1
                    // when the name is not in the fetched list.
                    if (comment.getSenior() != null && !comment.getSenior().isEmpty()) {
                        spinnerSenior.post(new Runnable() {
                            @Override
                            public void run() {
                                spinnerSenior.setSelection(seniors.indexOf(comment.getSenior()), true);
                            }
                        });

                    }
                    break;
                case JUNIOR_REQUEST:
                    // Same steps as the senior branch, applied to the junior list, map and
                    // spinner.
                    JSONArray junior_items = jsonObject.getJSONArray("items");
                    juniors.clear();
                    juniorList.clear();
                    juniors.add("Select a junior");
                    for (int i = 0; i < junior_items.length(); i++) {
                        JSONObject jsonObject1 = junior_items.getJSONObject(i);
                        Employee employee = gson.fromJson(jsonObject1.toString(), Employee.class);
                        juniors.add(employee.getName());
                        juniorList.put(employee.getId(), employee.getName());
                    }
                    juniorAdapter.notifyDataSetChanged();

                    // Reselects the existing junior by name after the refreshed list is laid out.
                    if (comment.getJunior() != null && !comment.getJunior().isEmpty()) {
                        spinnerJunior.post(new Runnable() {
                            @Override
                            public void run() {
                                spinnerJunior.setSelection(juniors.indexOf(comment.getJunior()), true);
                            }
                        });

                    }
                    break;
                case SUBMIT_REQUEST:
                    // A successful update returns RESULT_OK so the caller can refresh, then closes
                    // the screen.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(int mode, String requestCode, String response) {
        // Any failed request is shown as its request code and the response text. Only a failed
        // submit needs the button back, because the staff lists have no retry control here.
        Toast.makeText(CommentEditActivity.this, requestCode + ":" + response, Toast.LENGTH_LONG).show();
        switch (requestCode) {
            case SUBMIT_REQUEST:
                submit.setEnabled(true);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up leaves without saving and reports RESULT_CANCELED; any other menu item
                // returns false so default handling can take it.
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return false;
    }
}
