/*
 * Lets the user edit an existing account passed in as JSON and posts the edited copy back to the
 * server. onCreate binds the views and fires four GET requests, for account types, tier 1
 * accounts, tier 2 accounts and states, and keeps the submit button disabled until the type list
 * arrives. onSuccess fills the spinners and, through changeItems, fills the form and shows only
 * the fields that fit the account's tier. The type spinner's listener calls changeItems again
 * whenever the type changes, which switches the visible fields. The submit handler builds a new
 * Account from the form and sends it, and a successful reply ends the activity with RESULT_OK;
 * camera capture, the date pickers and a comma filter on the name feed values into that form.
 */
package com.selterio.akash.reachoutnew;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.models.AccountType;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.models.State;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.Utility;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class ContactEditActivity extends AppCompatActivity implements VolleyCallBacks, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener {
    /**
     * Tags sent with each request and matched in onSuccess and onError to tell the replies apart;
     * being final and initialised with constants, they can serve as switch case labels.
     */
    final String TYPE_REQ_TAG = "TYPE_REQUEST";
    final String SD_REQ_TAG = "SD_REQ";
    final String D_REQ_TAG = "D_REQ";
    final String STATE_REQ_TAG = "STATE_REQ";
    final String SUBMIT_REQ_TAG = "SUBMIT_REQUEST";
    /**
     * The text the name filter strips; it is matched as a whole substring, not as a set of single
     * characters.
     */
    final String blockCharacterSet = ",";
    TextInputEditText name;
    TextInputEditText address;
    TextInputEditText billingAddress;
    TextInputEditText shippingAddress;
    TextInputEditText mobileNo;
    TextInputEditText contactPerson;
    TextInputEditText cp_dob;
    TextInputEditText cp_anniversary;
    ImageView picture;
    Button cameraPicture;
    Button removePicture;
    /**
     * Set when the user removes the picture and cleared when a new one is captured; submit reads
     * it only when no new file exists, to decide whether to send an empty image value.
     */
    private boolean isRemoved = false;
    /**
     * Guards changeItems so the account's own values are written into the form on the first call
     * only, however often the type changes later.
     */
    private boolean valuesBound = false;
    Spinner contactType;
    Spinner superDistributor;
    Spinner distributor;
    Spinner state;
    Toolbar appBar;
    SelteRioAPI api;
    /**
     * Account types keyed by display name; the type spinner shows typeList and this map turns the
     * chosen name back into a type, so two types sharing a name leave only the last one in the
     * map.
     */
    Map<String, AccountType> typeMap;
    ArrayList<String> typeList;
    ArrayAdapter<String> typeAdapter;
    ArrayList<String> superDistributorList;
    /**
     * Ids aligned with superDistributorList by index, including a null at index 0 for the
     * placeholder entry, so one spinner position indexes both lists directly.
     */
    ArrayList<Integer> superDistributorIdList;
    ArrayAdapter<String> sdAdapter;
    ArrayList<String> distributorList;
    /**
     * Aligned with distributorList in the same way, with a null id at index 0 for the placeholder.
     */
    ArrayList<Integer> distributorIdList;
    ArrayAdapter<String> dAdapter;
    SimpleDateFormat dateFormat;
    ArrayList<String> stateList;
    ArrayAdapter<String> stateAdapter;
    /**
     * Unlike the other id lists, this one has no entry for the placeholder, so spinner position p
     * maps to index p - 1.
     */
    ArrayList<Integer> stateIdList;
    Button submit;
    LinearLayout mainLayout;
    TextInputEditText email;
    TextInputEditText gstin;
    TextInputEditText pan;
    TextInputEditText aadhar;
    Account account;
    /**
     * Content URI handed to the camera app; onActivityResult reads the captured bitmap back from
     * it.
     */
    Uri currentPhotoUri;
    /**
     * Non-null only after a successful capture; submit then sends this file base64-encoded as the
     * image.
     */
    File currImageFile;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_contact_edit);
        Gson gson = new Gson();
        // The caller must pass the account as JSON in the "contact" extra; the submit handler,
        // changeItems and every response handler read this object.
        account = gson.fromJson(getIntent().getStringExtra("contact"), Account.class);

        superDistributorList = new ArrayList<>();
        superDistributorIdList = new ArrayList<>();
        distributorList = new ArrayList<>();
        distributorIdList = new ArrayList<>();
        stateList = new ArrayList<>();
        stateIdList = new ArrayList<>();
        typeList = new ArrayList<>();
        typeMap = new HashMap<>();

        mainLayout = (LinearLayout) findViewById(R.id.contact_edit_activity);
        appBar = (Toolbar) findViewById(R.id.toolbar);
        name = (TextInputEditText) findViewById(R.id.contact_name);
        address = (TextInputEditText) findViewById(R.id.contact_address);
        billingAddress = (TextInputEditText) findViewById(R.id.contact_billing_address);
        shippingAddress = (TextInputEditText) findViewById(R.id.contact_shipping_address);
        mobileNo = (TextInputEditText) findViewById(R.id.contact_number);
        contactPerson = (TextInputEditText) findViewById(R.id.contact_person_name);
        cp_dob = (TextInputEditText) findViewById(R.id.contact_person_dob);
        cp_anniversary = (TextInputEditText) findViewById(R.id.contact_person_anniversary);
        picture = (ImageView) findViewById(R.id.contact_picture);
        cameraPicture = (Button) findViewById(R.id.new_picture);
        removePicture = (Button) findViewById(R.id.remove_picture);
        contactType = (Spinner) findViewById(R.id.contact_type);
        superDistributor = (Spinner) findViewById(R.id.contact_super_distributor);
        distributor = (Spinner) findViewById(R.id.contact_distributor);
        state = (Spinner) findViewById(R.id.contact_state);
        submit = (Button) findViewById(R.id.submit);
        email = (TextInputEditText) findViewById(R.id.contact_email);
        gstin = (TextInputEditText) findViewById(R.id.contact_gstin);
        pan = (TextInputEditText) findViewById(R.id.contact_pan);
        aadhar = (TextInputEditText) findViewById(R.id.contact_aadhar);

        setSupportActionBar(appBar);
        getSupportActionBar().setTitle(R.string.contact_edit_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Commas typed or pasted into the name are dropped by commaFilter; setText runs through
        // input filters too, so a stored name loses its commas when it is bound.
        name.setFilters(new InputFilter[]{commaFilter});

        // This pattern is shared by the date fields' display, the picker's prefill in
        // onFocusChange and parseDate, so all three must stay in step with the string built in
        // onDateSet.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        // Each adapter wraps its list directly, so the response handlers change the list and then
        // call notifyDataSetChanged instead of creating a new adapter.
        sdAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, superDistributorList);
        sdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        superDistributor.setAdapter(sdAdapter);

        dAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, distributorList);
        dAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        distributor.setAdapter(dAdapter);

        stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stateList);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        state.setAdapter(stateAdapter);

        typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typeList);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        contactType.setAdapter(typeAdapter);
        contactType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen name is looked up in typeMap; a name missing from the map sends 999,
                // which neither case of changeItems matches, so the default layout with both
                // parent spinners is shown.
                String selectedType = parent.getSelectedItem().toString();
                if (typeMap.containsKey(selectedType)) {
                    changeItems(typeMap.get(selectedType).getTier());
                } else {
                    changeItems(999);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Volley requests
        api = new SelteRioAPI(this, this.getClass().getSimpleName());

        //Account Type retrieval
        AccountType accountType = new AccountType();
        // Each reply's handler depends only on account and its own lists, so the four replies need
        // no fixed order.
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/type", Request.Method.GET, accountType, TYPE_REQ_TAG, null, this);
        //SD_REQUEST
        SelteRioExtraRequestParams parameter = new SelteRioExtraRequestParams();
        // Tier 1 accounts fill the primary-account spinner; the tier 2 request below fills the
        // secondary one.
        parameter.setTier(1);
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/contact", Request.Method.GET, null, SD_REQ_TAG, parameter, this);
        //D_REQUEST
        SelteRioExtraRequestParams otherParam = new SelteRioExtraRequestParams();
        otherParam.setTier(2);
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/contact", Request.Method.GET, null, D_REQ_TAG, otherParam, this);
        //STATE_REQUEST
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/states", Request.Method.GET, null, STATE_REQ_TAG, null, this);

        //loading picture
        Picasso.with(this).load("http://203.0.113.10:8080/" + account.getImage_url()).placeholder(R.drawable.placeholder).into(picture);

        //button listeners
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name_input = name.getText().toString().trim();
                // Only name and mobile number are required; each check stops at the first empty
                // field and leaves the button enabled.
                if (name_input.equals("")) {
                    Snackbar.make(mainLayout, "Name cannot be empty", Snackbar.LENGTH_LONG).show();
                    return;
                }
                String number_input = mobileNo.getText().toString().trim();
                if (number_input.equals("")) {
                    Snackbar.make(mainLayout, "Mobile No. cannot be empty", Snackbar.LENGTH_LONG).show();
                    return;
                }

                // The spinner position indexes typeList, which has no placeholder entry, and
                // typeMap turns that name back into its type.
                AccountType selectedType = typeMap.get(typeList.get(contactType.getSelectedItemPosition()));
                // A fresh Account is built rather than editing the loaded one, so only the id,
                // location and the fields set below are sent.
                Account newAccount = new Account();
                newAccount.setId(account.getId());
                newAccount.setLatitude(account.getLatitude());
                newAccount.setLongitude(account.getLongitude());

                // Image precedence: a new capture wins; otherwise an empty string is sent only
                // when the user removed a real photo, not one ending in no_photo.jpg; otherwise
                // the image field is left as the new Account holds it.
                if (currImageFile != null) {
                    newAccount.setImage_url(Utility.base64Encode(currImageFile));
                } else if (!account.getImage_url().endsWith("no_photo.jpg") && isRemoved) {
                    newAccount.setImage_url("");
                }
                // These three are set to null explicitly regardless of any default in Account, so
                // they are never taken from the loaded record.
                newAccount.setLast_visited(null);
                newAccount.setCreated(null);
                newAccount.setEmp_id(null);
                newAccount.setType_id(selectedType.getId());
                newAccount.setName(name_input);
                newAccount.setMobile_no(mobileNo.getText().toString().trim());
                String tmp = contactPerson.getText().toString().trim();
                // Optional text fields are set only when non-empty, so a cleared field is left as
                // the new Account holds it instead of being sent as an empty string.
                if (!tmp.equals("")) {
                    newAccount.setCp_name(contactPerson.getText().toString().trim());
                }
                tmp = pan.getText().toString().trim();
                if (!tmp.equals("")) {
                    newAccount.setPan(tmp);
                }
                tmp = aadhar.getText().toString().trim();
                if (!tmp.equals("")) {
                    newAccount.setAadhar_no(tmp);
                }
                tmp = email.getText().toString().trim();
                if (!tmp.equals("")) {
                    newAccount.setEmail(tmp);
                }
                tmp = gstin.getText().toString().trim();
                if (!tmp.equals("")) {
                    newAccount.setGstin(tmp);
                }

                // Tier 1 accounts carry billing address, shipping address and state; every other
                // tier carries address, contact-person dates and parent accounts, matching what
                // changeItems shows.
                if (selectedType.getTier() != 1) {
                    tmp = address.getText().toString().trim();
                    if (!tmp.equals(""))
                        newAccount.setAddress(tmp);
                    tmp = cp_anniversary.getText().toString().trim();
                    if (!tmp.equals("")) {
                        // parseDate returns null for text it cannot parse, so an unreadable date
                        // is stored as null.
                        newAccount.setCp_anniversary(parseDate(tmp));
                    }
                    tmp = cp_dob.getText().toString().trim();
                    if (!tmp.equals("")) {
                        newAccount.setCp_dob(parseDate(tmp));
                    }
                    int spinnerPosition = superDistributor.getSelectedItemPosition();
                    // Position 0 is the placeholder with a null id, so only a real choice is sent;
                    // for example position 2 sends superDistributorIdList.get(2), the second
                    // loaded account.
                    if (spinnerPosition > 0) {
                        newAccount.setSuper_distributor_id(superDistributorIdList.get(spinnerPosition));
                    }
                    spinnerPosition = distributor.getSelectedItemPosition();
                    if (spinnerPosition > 0) {
                        newAccount.setDistributor_id(distributorIdList.get(spinnerPosition));
                    }
                } else {
                    tmp = billingAddress.getText().toString().trim();
                    if (!tmp.equals(""))
                        newAccount.setBilling_address(tmp);
                    tmp = shippingAddress.getText().toString().trim();
                    if (!tmp.equals(""))
                        newAccount.setShipping_address(tmp);
                    int statePosition = state.getSelectedItemPosition();
                    if (statePosition > 0) {
                        // stateIdList lacks the placeholder, so spinner position 3 maps to index
                        // 2, the third loaded state.
                        newAccount.setState_id(stateIdList.get(statePosition - 1));
                    }
                }
                // A tier 2 account has no secondary parent, so any distributor id picked above is
                // dropped; the distributor spinner is hidden for this tier but can still hold a
                // selection.
                if (selectedType.getTier() == 2) {
                    newAccount.setDistributor_id(null);
                }
                // Disabled while the request is in flight so it cannot be sent twice; onError
                // re-enables it and a success finishes the activity.
                submit.setEnabled(false);
                api.authenticatedRequest("http://203.0.113.10:8080/api/update/contact", Request.Method.POST, newAccount, SUBMIT_REQ_TAG, null, getApplicationContext());
            }
        });
        // Stays disabled until the type list loads, since the submit handler needs typeList and
        // typeMap filled.
        submit.setEnabled(false);

        cameraPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        removePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal only marks the picture; the server learns of it at submit through
                // isRemoved, and any earlier capture is discarded.
                picture.setImageResource(R.drawable.placeholder);
                isRemoved = true;
                currImageFile = null;
                removePicture.setVisibility(View.GONE);
                cameraPicture.setText("Take a new picture");
            }
        });

        cp_dob.setOnFocusChangeListener(this);
        cp_anniversary.setOnFocusChangeListener(this);
    }

    /**
     * Dispatches each reply by its tag; the three list handlers clear and rebuild their lists, so
     * a repeated reply replaces the entries rather than appending to them.
     */
    @Override
    public void onSuccess(String response, String requestTag) {
        // spinner position of the first loaded item; position 0 is the "Select ..." entry
        int i = 1;
        switch (requestTag) {
            case TYPE_REQ_TAG:
                try {
                    typeList.clear();
                    typeMap.clear();
                    // Each reply is expected to hold its records in an "items" JSON array; a
                    // JSONException leaves the affected spinner empty and, for types, keeps the
                    // submit button disabled.
                    ArrayList<AccountType> types = Utility.extractItemsFromJsonArray(response, "items", AccountType.class);
                    AccountType currentType = null;
                    for (AccountType temp : types) {
                        typeList.add(temp.getName());
                        typeMap.put(temp.getName(), temp);
                        if (temp.getId().equals(account.getType_id())) {
                            currentType = temp;
                        }
                    }
                    typeAdapter.notifyDataSetChanged();
                    // If no loaded type matches the account, the first type stays selected and the
                    // spinner listener, when it fires for that item, lays out and binds the form.
                    if (currentType != null) {
                        // Selecting the type here can also fire the spinner listener, so
                        // changeItems may run twice with the same tier; valuesBound keeps the
                        // second call from rebinding.
                        contactType.setSelection(typeList.indexOf(currentType.getName()));
                        changeItems(currentType.getTier());
                    }
                    // Enabled once the list parses, even when no type matched the account.
                    submit.setEnabled(true);
                } catch (JSONException e) {
                    Snackbar.make(mainLayout, "Account Type read error", Snackbar.LENGTH_LONG).show();
                }
                break;
            case SUBMIT_REQ_TAG:
                setResult(RESULT_OK);
                finish();
                break;
            case SD_REQ_TAG:
                try {
                    superDistributorList.clear();
                    superDistributorIdList.clear();
                    // The placeholder at position 0 pairs with a null id, which keeps both lists
                    // the same length.
                    superDistributorList.add("Select Primary Account");
                    superDistributorIdList.add(null);
                    ArrayList<Account> superDistributors = Utility.extractItemsFromJsonArray(response, "items", Account.class);
                    int tempPosition = 0;
                    for (Account temp : superDistributors) {
                        superDistributorList.add(temp.getName());
                        superDistributorIdList.add(temp.getId());
                        // With three loaded accounts and a saved id equal to the second one's id,
                        // i is 2 at the match, so the spinner opens at position 2; with no saved
                        // id or no match, tempPosition stays 0 and the placeholder shows.
                        if (account.getSuper_distributor_id() != null && account.getSuper_distributor_id().equals(temp.getId())) {
                            tempPosition = i;
                        }
                        i++;
                    }
                    sdAdapter.notifyDataSetChanged();
                    superDistributor.setSelection(tempPosition);
                } catch (JSONException e) {
                    Snackbar.make(mainLayout, "Error reading primary accounts", Snackbar.LENGTH_LONG).show();
                }
                break;
            case D_REQ_TAG:
                try {
                    distributorList.clear();
                    distributorIdList.clear();
                    distributorList.add("Select Secondary Account");
                    distributorIdList.add(null);
                    ArrayList<Account> distributors = Utility.extractItemsFromJsonArray(response, "items", Account.class);
                    int tempPosition = 0;
                    for (Account temp : distributors) {
                        distributorList.add(temp.getName());
                        distributorIdList.add(temp.getId());
                        // Same position scheme as the primary list: a saved id that no longer
                        // appears leaves the placeholder selected.
                        if (account.getDistributor_id() != null && account.getDistributor_id().equals(temp.getId())) {
                            tempPosition = i;
                        }
                        i++;
                    }
                    dAdapter.notifyDataSetChanged();
                    distributor.setSelection(tempPosition);
                } catch (JSONException e) {
                    Snackbar.make(mainLayout, "Error reading secondary accounts", Snackbar.LENGTH_LONG).show();
                }
                break;
            case STATE_REQ_TAG:
                try {
                    stateList.clear();
                    stateIdList.clear();
                    // The placeholder is added to the names only, never to stateIdList; the submit
                    // handler subtracts one to match.
                    stateList.add("Select State");
                    ArrayList<State> states = Utility.extractItemsFromJsonArray(response, "items", State.class);
                    int tempPosition = 0;
                    for (State temp : states) {
                        stateList.add(temp.getName());
                        stateIdList.add(temp.getId());
                        // Here too i counts spinner positions, so with states A, B, C and a saved
                        // id equal to C's, the selection is 3 while C's id sits at stateIdList
                        // index 2.
                        if (account.getState_id() != null && account.getState_id().equals(temp.getId())) {
                            tempPosition = i;
                        }
                        i++;
                    }
                    stateAdapter.notifyDataSetChanged();
                    state.setSelection(tempPosition);
                } catch (JSONException e) {
                    Snackbar.make(mainLayout, "State read error", Snackbar.LENGTH_LONG).show();
                }
        }
    }

    @Override
    public void onError(int errorCode, String requestTag, String error) {
        // Only submit failures are reported; failures of the four read requests are ignored, and
        // their spinners keep whatever they held.
        switch (requestTag) {
            case SUBMIT_REQ_TAG:
                submit.setEnabled(true);
                // Re-enabled so the user can retry after reading the server's message.
                Snackbar.make(mainLayout, Utility.errorMessage(error), Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera wrote the full image to currentPhotoUri; a cancelled capture returns another
        // result code and keeps any earlier picture.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            try {
                Bitmap myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), currentPhotoUri);
                // createImageFile returns the same path the camera wrote to, so currImageFile
                // refers to the captured photo without copying it.
                currImageFile = createImageFile();
                picture.setImageBitmap(myBitmap);
                cameraPicture.setText("Change Picture");
                removePicture.setVisibility(View.VISIBLE);
                isRemoved = false;
            } catch (IOException e) {
                // On a read failure no file is kept, so submit will not send a new image; the
                // preview and buttons are left as they were.
                e.printStackTrace();
                currImageFile = null;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow ends the activity as cancelled, so the caller can tell it apart
                // from a saved edit.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return false;
        }
    }

    // the camera's file; it becomes currImageFile only once a picture is taken
    private File createImageFile() throws IOException {
        // Always the same name in the app's external pictures directory, so each capture
        // overwrites the previous one.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(storageDir, "temp.jpg");
    }

    /**
     * Request code that onActivityResult matches to recognise the camera's reply.
     */
    static final int REQUEST_TAKE_PHOTO = 1003;

    /**
     * Starts the camera only when some app can handle the capture intent and the target file could
     * be named; otherwise the tap does nothing.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app writes through a content URI from FileProvider; the authority
                // string has to match the provider declared in the app manifest, or getUriForFile
                // throws.
                currentPhotoUri = FileProvider.getUriForFile(this,
                        "com.selterio.akash.selterio.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus opens the picker; onDateSet clears focus afterwards, so the next tap
        // on the same field opens it again.
        if (hasFocus) {
            Calendar now = Calendar.getInstance();
            // The focused view is taken to be the date field, since this listener is registered
            // only on cp_dob and cp_anniversary.
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                String tmp = ((TextInputEditText) focusedView).getText().toString().trim();
                if (!tmp.equals("")) {
                    try {
                        // A field holding a valid dd/MM/yyyy date opens the picker on that date;
                        // empty or unparseable text leaves it on today.
                        now.setTime(dateFormat.parse(tmp));
                    } catch (ParseException e) {
                        //Do Nothing
                    }
                }
            }
            // Calendar.MONTH is zero-based, which is also what the picker takes and returns.
            DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            dpd.show(getFragmentManager(), "DatePickerDialog");
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dp, int year, int month, int day) {
        // The picked date goes into whichever date field still has focus; month comes back
        // zero-based, so day 5 and month 0 are written as 05/01 followed by the year, the
        // dd/MM/yyyy form that dateFormat and parseDate read.
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            ((TextInputEditText) focusedView).setText(String.format(Locale.ENGLISH, "%02d/%02d/%d", day, month + 1, year));
            // Clearing focus lets the same field reopen the picker on its next tap, see
            // onFocusChange.
            focusedView.clearFocus();
        }
    }

    /**
     * Shows the fields that belong to a tier and hides the rest: 1 for primary accounts, 2 for
     * accounts with only a primary parent, any other value for accounts with both parents.
     */
    private void changeItems(Integer tier) {
        // the account's values are bound once, so a later change of type keeps what was typed
        boolean bind = !valuesBound;
        valuesBound = true;
        if (bind) {
            name.setText(account.getName());
            mobileNo.setText(account.getMobile_no());
            contactPerson.setText(account.getCp_name());
            email.setText(account.getEmail());
            pan.setText(account.getPan());
            aadhar.setText(account.getAadhar_no());
            gstin.setText(account.getGstin());
            // Without a real photo there is nothing to remove, so the remove button is hidden and
            // the camera button is relabelled.
            if(account.getImage_url().endsWith("no_photo.jpg")) {
                removePicture.setVisibility(View.GONE);
                cameraPicture.setText("Take a new picture");
            }
        }

        switch (tier) {
            // Each edit text is hidden through the TextInputLayout two parents up, so its label
            // goes with it; the cast fails if the layout nests the field differently.
            case 1:
                //hide sd and d and address cp_dob cp_annv
                superDistributor.setVisibility(View.GONE);
                distributor.setVisibility(View.GONE);
                ((TextInputLayout) address.getParent().getParent()).setVisibility(View.GONE);
                ((TextInputLayout) cp_dob.getParent().getParent()).setVisibility(View.GONE);
                ((TextInputLayout) cp_anniversary.getParent().getParent()).setVisibility(View.GONE);
                //show billing and shipping address and state
                state.setVisibility(View.VISIBLE);
                ((TextInputLayout) billingAddress.getParent().getParent()).setVisibility(View.VISIBLE);
                ((TextInputLayout) shippingAddress.getParent().getParent()).setVisibility(View.VISIBLE);
                //bind existing values
                if (bind) {
                    // Only the fields of the tier in force at the first call are bound; switching
                    // to another tier later shows that tier's own fields empty.
                    billingAddress.setText(account.getBilling_address());
                    shippingAddress.setText(account.getShipping_address());
                }
                break;
            // Tier 2 keeps the primary-account spinner but hides the secondary one.
            case 2:
                //hide d
                distributor.setVisibility(View.GONE);
                //hide state and shipping and billing address
                state.setVisibility(View.GONE);
                ((TextInputLayout) shippingAddress.getParent().getParent()).setVisibility(View.GONE);
                ((TextInputLayout) billingAddress.getParent().getParent()).setVisibility(View.GONE);
                //show sd and address
                superDistributor.setVisibility(View.VISIBLE);
                ((TextInputLayout) address.getParent().getParent()).setVisibility(View.VISIBLE);
                ((TextInputLayout) cp_dob.getParent().getParent()).setVisibility(View.VISIBLE);
                ((TextInputLayout) cp_anniversary.getParent().getParent()).setVisibility(View.VISIBLE);
                //bind existing values
                if (bind) {
                    address.setText(account.getAddress());
                    // Dates are formatted with dateFormat so parseDate reads them back unchanged
                    // on submit.
                    if (account.getCp_anniversary() != null) {
                        cp_anniversary.setText(dateFormat.format(account.getCp_anniversary()));
                    }
                    if (account.getCp_dob() != null) {
                        cp_dob.setText(dateFormat.format(account.getCp_dob()));
                    }
                }
                break;
            // Covers any other tier, including the 999 passed for a type name missing from
            // typeMap.
            default:
                //hide state and shipping and billing address
                state.setVisibility(View.GONE);
                ((TextInputLayout) billingAddress.getParent().getParent()).setVisibility(View.GONE);
                ((TextInputLayout) shippingAddress.getParent().getParent()).setVisibility(View.GONE);
                //show sd and d and address
                superDistributor.setVisibility(View.VISIBLE);
                distributor.setVisibility(View.VISIBLE);
                ((TextInputLayout) address.getParent().getParent()).setVisibility(View.VISIBLE);
                ((TextInputLayout) cp_dob.getParent().getParent()).setVisibility(View.VISIBLE);
                ((TextInputLayout) cp_anniversary.getParent().getParent()).setVisibility(View.VISIBLE);
                //bind existing values
                if (bind) {
                    address.setText(account.getAddress());
                    if (account.getCp_anniversary() != null) {
                        cp_anniversary.setText(dateFormat.format(account.getCp_anniversary()));
                    }
                    if (account.getCp_dob() != null) {
                        cp_dob.setText(dateFormat.format(account.getCp_dob()));
                    }
                }
                break;
        }
    }

    /**
     * Field initialisers run before onCreate, so the filter already exists when onCreate installs
     * it on the name field.
     */
    private InputFilter commaFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null accepts the inserted text as is; otherwise the commas are removed, so
            // pasting "a,b" inserts "ab".
            if (charSequence != null && ("" + charSequence).contains(blockCharacterSet)) {
                return ("" + charSequence).replace(blockCharacterSet, "");
            }
            return null;
        }

    };

    /**
     * Uses its own formatter with the same pattern as dateFormat; an unparseable string gives
     * null, which the submit handler stores as an absent date.
     */
    private Date parseDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range day such as 32/01 rolls
            // into the next month instead of failing.
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
