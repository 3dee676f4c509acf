/*
 * Collects the details of a new contact account, fills four drop-down lists from server lookups,
 * and posts the account once a location has been obtained. onCreate wires the views and adapters
 * and fires four authenticated GET requests; their replies come back through onSuccess or onError,
 * routed by request tag. Choosing a type calls changeItems to show only the fields for that tier.
 * Submit validates the form, builds the shared account field and starts LocationActivity under
 * request code 1; onActivityResult adds latitude and longitude and POSTs the account, and a
 * successful POST finishes with RESULT_OK. A camera capture under request code 1003 writes to a
 * file that submit base64-encodes into the account.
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
import android.util.Log;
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
import com.selterio.akash.reachoutnew.models.SelteRioLocation;
import com.selterio.akash.reachoutnew.models.State;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.Utility;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;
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
import org.json.JSONObject;

/**
 * Implements the network callbacks for the SelteRioAPI requests, a focus listener that opens the
 * date picker on the two date fields, and the date picker callback that writes the chosen date
 * back.
 */
public class ContactCreateActivity extends AppCompatActivity implements VolleyCallBacks, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener {

    /**
     * cp_dob and cp_anniversary are filled by the date picker as dd/MM/yyyy text, which parseDate
     * reads back at submit time.
     */
    TextInputEditText name, address, billingAddress, shippingAddress, mobileNo, contactPerson, cp_dob, cp_anniversary, gstin, pan, aadhar, email;
    ImageView contactPicture;

    /**
     * The tags route each reply in onSuccess and onError. These fields are final with literal
     * values, which makes them constants that the switch case labels can use; dropping final would
     * stop those switches from compiling.
     */
    final String TYPE_REQ_TAG = "TYPE_REQUEST", SD_REQ_TAG = "SD_REQ", D_REQ_TAG = "D_REQ", STATE_REQ_TAG = "STATE_REQ", SUBMIT_REQ_TAG = "SUBMIT_REQUEST";
    LinearLayout mainLayout;

    Button cameraPicture, removePicture;
    Toolbar appBar;
    Spinner contactType, superDistributor, distributor, state;

    Button submit;

    SelteRioAPI api;

    /**
     * Content URI from FileProvider that is handed to the camera app; onActivityResult loads the
     * captured bitmap from it.
     */
    Uri currentPhotoUri;
    /**
     * The file behind currentPhotoUri. Whenever it is non-null at submit, its contents are
     * base64-encoded into the account's image. createImageFile sets it before the camera runs, so
     * the result handler clears it again when nothing was captured.
     */
    File currImageFile;

    /**
     * Built by the submit handler and read later in onActivityResult once the location arrives.
     * Nothing saves it across activity recreation, so it can be null there.
     */
    Account account;

    /**
     * Each lookup has three parts: a display list whose index 0 is a prompt, a map from display
     * name to the server record or id, and an adapter bound to that same list. Names are the map
     * keys, so two records with the same name both appear in the list but resolve to the id of
     * whichever was put last.
     */
    Map<String, AccountType> typeMap;
    ArrayList<String> typeList;
    ArrayAdapter<String> typeAdapter;

    Map<String, Integer> superDistributorMap;
    ArrayList<String> superDistributorList;
    ArrayAdapter<String> sdAdapter;

    Map<String, Integer> distributorMap;
    ArrayList<String> distributorList;
    ArrayAdapter<String> dAdapter;

    Map<String, Integer> stateMap;
    ArrayList<String> stateList;
    ArrayAdapter<String> stateAdapter;

    /**
     * The only character removed from text typed or pasted into the name field.
     */
    final String blockCharacterSet = ",";
    /**
     * An InputFilter that returns a replacement for the inserted text, or null to accept it
     * unchanged. For example, pasting "A,B" inserts "AB". Returning a plain String drops any
     * styling spans on the pasted text.
     */
    private InputFilter commaFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source != null && ("" + source).contains(blockCharacterSet)) {
                return ("" + source).replace(blockCharacterSet, "");
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_create);

        // The lists must exist before the adapters are built, because the adapters keep these same
        // list objects. onSuccess refills them in place and calls notifyDataSetChanged; assigning
        // a new list would leave the adapter showing the old one.
        typeList = new ArrayList<>();
        superDistributorList = new ArrayList<>();
        distributorList = new ArrayList<>();
        stateList = new ArrayList<>();

        typeMap = new HashMap<>();
        superDistributorMap = new HashMap<>();
        distributorMap = new HashMap<>();
        stateMap = new HashMap<>();

        mainLayout = (LinearLayout) findViewById(R.id.contact_create_activity);

        appBar = (Toolbar) findViewById(R.id.toolbar);

        name = (TextInputEditText) findViewById(R.id.contact_name);
        address = (TextInputEditText) findViewById(R.id.contact_address);
        billingAddress = (TextInputEditText) findViewById(R.id.contact_billing_address);
        shippingAddress = (TextInputEditText) findViewById(R.id.contact_shipping_address);
        mobileNo = (TextInputEditText) findViewById(R.id.contact_number);
        contactPerson = (TextInputEditText) findViewById(R.id.contact_person_name);

        contactPicture = (ImageView) findViewById(R.id.contact_picture);
        cameraPicture = (Button) findViewById(R.id.new_picture);
        removePicture = (Button) findViewById(R.id.remove_picture);

        contactType = (Spinner) findViewById(R.id.contact_type);
        superDistributor = (Spinner) findViewById(R.id.contact_super_distributor);
        distributor = (Spinner) findViewById(R.id.contact_distributor);
        state = (Spinner) findViewById(R.id.contact_state);

        submit = (Button) findViewById(R.id.submit);

        cp_dob = (TextInputEditText) findViewById(R.id.contact_person_dob);
        cp_anniversary = (TextInputEditText) findViewById(R.id.contact_person_anniversary);

        gstin = (TextInputEditText) findViewById(R.id.contact_gstin);
        pan = (TextInputEditText) findViewById(R.id.contact_pan);
        aadhar = (TextInputEditText) findViewById(R.id.contact_aadhar);
        email = (TextInputEditText) findViewById(R.id.contact_email);

        // getSupportActionBar returns the toolbar's action bar only after setSupportActionBar, so
        // these calls must stay in this order.
        setSupportActionBar(appBar);
        getSupportActionBar().setTitle(R.string.contact_create_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only the name field gets the comma filter; the other text fields accept commas.
        name.setFilters(new InputFilter[]{commaFilter});
        typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typeList);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        contactType.setAdapter(typeAdapter);

        sdAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, superDistributorList);
        sdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        superDistributor.setAdapter(sdAdapter);

        dAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, distributorList);
        dAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        distributor.setAdapter(dAdapter);

        stateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, stateList);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        state.setAdapter(stateAdapter);

        // The prompt at index 0 is never a key in typeMap, so selecting it, or any unknown name,
        // passes 999, which changeItems handles in its default (retailer) branch.
        contactType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type = parent.getSelectedItem().toString();
                if (typeMap.containsKey(type)) {
                    changeItems(typeMap.get(type).getTier());
                } else
                    changeItems(999);
                return;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // All four lookups are sent at once and their replies can arrive in any order; each reply
        // touches only its own list, map and adapter.
        api = new SelteRioAPI(this, getClass().getSimpleName());
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/type", Request.Method.GET, null, TYPE_REQ_TAG, null, this);

        // The same contact endpoint is queried twice. Tier 1 contacts fill the primary (super
        // distributor) spinner and tier 2 contacts fill the secondary (distributor) spinner, and
        // each request gets a fresh params object.
        SelteRioExtraRequestParams extraRequestParams = new SelteRioExtraRequestParams();
        extraRequestParams.setTier(1);
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/contact", Request.Method.GET, null, SD_REQ_TAG, extraRequestParams, this);

        extraRequestParams = new SelteRioExtraRequestParams();
        extraRequestParams.setTier(2);
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/contact", Request.Method.GET, null, D_REQ_TAG, extraRequestParams, this);

        api.authenticatedRequest("http://203.0.113.10:8080/api/read/states", Request.Method.GET, null, STATE_REQ_TAG, null, this);

        // The checks run in this order: mobile number, then name, then type. The first one that
        // fails shows a Snackbar and stops the handler before any account is built.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountMobNo = mobileNo.getText().toString().trim();
                if (accountMobNo.length() == 0) {
                    Snackbar.make(mainLayout, "Mobile number cannot be empty.", Snackbar.LENGTH_LONG).show();
                    return;
                }

                String accountName = name.getText().toString().trim();
                if (accountName.length() == 0) {
                    Snackbar.make(mainLayout, "Name cannot be empty.", Snackbar.LENGTH_LONG).show();
                    return;
                }

                // Index 0 is the "Select Growth Promoter Channel" prompt; any later index maps
                // through typeList into typeMap to reach the AccountType.
                int typeIndex = contactType.getSelectedItemPosition();
                if (typeIndex == 0) {
                    Snackbar.make(mainLayout, "Select account type first.", Snackbar.LENGTH_LONG).show();
                    return;
                }
                AccountType accountType = typeMap.get(typeList.get(typeIndex));
                account = new Account();
                account.setName(accountName);
                account.setType_id(accountType.getId());
                account.setMobile_no(accountMobNo);

                // Optional text fields are set on the account only when non-blank after trimming,
                // so empty inputs stay unset rather than being sent as empty strings.
                String accountContactPerson = contactPerson.getText().toString().trim();
                if (!accountContactPerson.equals(""))
                    account.setCp_name(accountContactPerson);

                String accountPan = pan.getText().toString().trim();
                if (!accountPan.equals(""))
                    account.setPan(accountPan);

                String accountAadhar = aadhar.getText().toString().trim();
                if (!accountAadhar.equals(""))
                    account.setAadhar_no(accountAadhar);

                String accountEmail = email.getText().toString().trim();
                if (!accountEmail.equals(""))
                    account.setEmail(accountEmail);

                String accountGstin = gstin.getText().toString().trim();
                if (!accountGstin.equals(""))
                    account.setGstin(accountGstin);

                // Mirrors changeItems. Tier 1 reads billing address, shipping address and state;
                // every other tier reads address, the two dates and both parent-account spinners.
                // Fields hidden for the chosen tier are not read.
                switch (accountType.getTier()) {
                    case 1: //super distributor
                        String billAdd = billingAddress.getText().toString().trim();
                        if (!billAdd.equals(""))
                            account.setBilling_address(billAdd);

                        String shipAdd = shippingAddress.getText().toString().trim();
                        if (!shipAdd.equals(""))
                            account.setShipping_address(shipAdd);

                        // A position above 0 means a real state was chosen rather than the "Select
                        // State" prompt.
                        int stateIndex = state.getSelectedItemPosition();
                        if (stateIndex > 0) {
                            account.setState_id(stateMap.get(stateList.get(stateIndex)));
                        }
                        break;
                    default:
                        String accountAddress = address.getText().toString().trim();
                        if (!accountAddress.equals(""))
                            account.setAddress(accountAddress);

                        // parseDate returns null for text that is not dd/MM/yyyy, so an unreadable
                        // date ends up as a null value on the account.
                        String cpAnniversary = cp_anniversary.getText().toString().trim();
                        if (!cpAnniversary.equals("")) {
                            account.setCp_anniversary(parseDate(cpAnniversary));
                        }
                        String cpdob = cp_dob.getText().toString().trim();
                        if (!cpdob.equals("")) {
                            account.setCp_dob(parseDate(cpdob));
                        }

                        // The distributor spinner is read even for tier 2, where it is hidden; the
                        // check after the switch clears that value again.
                        int index = distributor.getSelectedItemPosition();
                        if (index > 0) {
                            account.setDistributor_id(distributorMap.get(distributorList.get(distributor.getSelectedItemPosition())));
                        }
                        index = superDistributor.getSelectedItemPosition();
                        if (index > 0) {
                            account.setSuper_distributor_id(superDistributorMap.get(superDistributorList.get(superDistributor.getSelectedItemPosition())));
                        }
                        break;
                }

                // The image file is encoded at submit time, so it reflects the latest capture
                // saved to temp.jpg.
                if (currImageFile != null) {
                    account.setImage_url(Utility.base64Encode(currImageFile));
                }

                // Tier 2 accounts hang only under a super distributor, so any distributor chosen
                // earlier under another type is dropped here.
                if (accountType.getTier() == 2) {
                    account.setDistributor_id(null);
                }
                // Submit stays disabled while the location is fetched. It is turned back on when
                // the location fails, when account is null, or when the POST fails; a successful
                // POST finishes the activity instead.
                submit.setEnabled(false);
                Intent intent = new Intent(getApplicationContext(), LocationActivity.class);
                // Request code 1 is matched in onActivityResult, which completes the submission.
                startActivityForResult(intent, 1);
            }
        });

        cameraPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        removePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the reference is enough to keep the picture out of the account; the
                // temp file itself is left on disk.
                currImageFile = null;
                contactPicture.setImageResource(R.drawable.placeholder);
                cameraPicture.setText("Take a new picture");
                removePicture.setVisibility(View.GONE);
            }
        });
        // Both date fields share this activity as their focus listener; gaining focus opens the
        // picker.
        cp_dob.setOnFocusChangeListener(this);
        cp_anniversary.setOnFocusChangeListener(this);

    }

    /**
     * Up navigation leaves with RESULT_CANCELED, so the caller can tell that no contact was
     * created.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onSuccess(String response, String tag) {
        switch (tag) {
            case TYPE_REQ_TAG:
                try {
                    typeList.clear();
                    typeList.add("Select Growth Promoter Channel");
                    ArrayList<AccountType> accountTypes = Utility.extractItemsFromJsonArray(response, "items", AccountType.class);
                    for (AccountType at : accountTypes) {
                        typeList.add(at.getName());
                        typeMap.put(at.getName(), at);
                    }
                    typeAdapter.notifyDataSetChanged();
                    // Resets the type spinner to the prompt after the refill.
                    contactType.setSelection(0, true);
                    // Submit is enabled only here, so a submission can only proceed once the type
                    // list has loaded.
                    submit.setEnabled(true);
                } catch (JSONException e) {
                    Snackbar.make(mainLayout, "Unable to read Account Type", Snackbar.LENGTH_LONG).show();
                }
                break;
            case SD_REQ_TAG:
                try {
                    superDistributorList.clear();
                    superDistributorList.add("Select Primary Account");
                    ArrayList<Account> distributors = Utility.extractItemsFromJsonArray(response, "items", Account.class);
                    for (Account a : distributors) {
                        superDistributorList.add(a.getName());
                        superDistributorMap.put(a.getName(), a.getId());
                    }
                    sdAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Snackbar.make(mainLayout, "Unable to read Primary Accounts", Snackbar.LENGTH_LONG).show();
                }

                break;
            case D_REQ_TAG:
                try {
                    distributorList.clear();
                    distributorList.add("Select Secondary Account");
                    ArrayList<Account> distributors = Utility.extractItemsFromJsonArray(response, "items", Account.class);
                    for (Account a : distributors) {
                        distributorList.add(a.getName());
                        distributorMap.put(a.getName(), a.getId());
                    }
                    dAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Snackbar.make(mainLayout, "Unable to read secondary accounts", Snackbar.LENGTH_LONG).show();
                }
                break;
            case STATE_REQ_TAG:
                try {
                    stateList.clear();
                    stateList.add("Select State");
                    ArrayList<State> states = Utility.extractItemsFromJsonArray(response, "items", State.class);
                    for (State s : states) {
                        stateList.add(s.getName());
                        stateMap.put(s.getName(), s.getId());
                    }
                    stateAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Snackbar.make(mainLayout, "Unable to read states", Snackbar.LENGTH_LONG).show();
                }
                break;
            // Only the create POST uses this tag; its success ends the screen with RESULT_OK.
            case SUBMIT_REQ_TAG:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void onError(int errorStatus, String tag, String response) {
        // Every error is logged with its tag, status and body before being handled.
        Log.v("SelteRio", tag + ":" + errorStatus + ":" + response);
        String msg;
        // Both branches show the server's "message" value when the body is a JSON object that has
        // it; otherwise "Server error" stays. For example, a body of {"message":"Duplicate
        // mobile"} shows "Duplicate mobile". Only the submit branch re-enables the button, because
        // the lookup requests never disabled it.
        switch (tag) {
            case SUBMIT_REQ_TAG:
                submit.setEnabled(true);
                msg = "Server error";
                try {
                    JSONObject responseObject = new JSONObject(response);
                    msg = responseObject.getString("message");
                } catch (JSONException jsonError) {

                }
                Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                break;
            case TYPE_REQ_TAG:
            case D_REQ_TAG:
            case SD_REQ_TAG:
            case STATE_REQ_TAG:
                msg = "Server error";
                try {
                    JSONObject responseObject = new JSONObject(response);
                    msg = responseObject.getString("message");
                } catch (JSONException jsonError) {

                }
                Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // LocationActivity reports success with its own RESULT_LOCATION code and puts the
                // location in the "location" extra as JSON, which Gson reads into
                // SelteRioLocation.
                if (resultCode == LocationActivity.RESULT_LOCATION) {
                    Gson g = new Gson();
                    SelteRioLocation location = g.fromJson(data.getStringExtra("location"), SelteRioLocation.class);

                    if (account != null) {
                        account.setLatitude(location.getLatitude());
                        account.setLongitude(location.getLongitude());
                        // The account built by the submit handler is posted with the coordinates
                        // added; the reply comes back under SUBMIT_REQ_TAG.
                        api.authenticatedRequest("http://203.0.113.10:8080/api/create/contact", Request.Method.POST,
                                account, SUBMIT_REQ_TAG, null, this);
                    } else {
                        submit.setEnabled(true);
                        Snackbar.make(mainLayout, R.string.error_message, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // error condition
                    submit.setEnabled(true);
                    // With no result intent, a fixed text is used; otherwise LocationActivity's
                    // "message" extra is shown.
                    String message;
                    if (data == null)
                        message = "Failed to receive location";
                    else
                        message = data.getStringExtra("message");
                    // The Snackbar action retries only the location step. It reuses request code
                    // 1, so the account already built is posted if the retry succeeds.
                    Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG).setAction(R.string.snakbar_action, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submit.setEnabled(false);
                            Intent locationIntent = new Intent(getApplicationContext(), LocationActivity.class);
                            startActivityForResult(locationIntent, 1);
                        }
                    }).show();
                }
                break;

            // Camera capture result. Because EXTRA_OUTPUT was given, the full image is in the file
            // behind currentPhotoUri, not in the result intent.
            case 1003:
                if (resultCode == RESULT_OK) {
                    try {
                        // If the bitmap cannot be read, currImageFile is cleared so a failed
                        // capture is not attached.
                        Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), currentPhotoUri);
                        contactPicture.setImageBitmap(bmp);
                        cameraPicture.setText("Change Picture");
                        removePicture.setVisibility(View.VISIBLE);
                    } catch (IOException e) {
                        e.printStackTrace();
                        currImageFile = null;
                        Snackbar.make(mainLayout, "Error taking picture.", Snackbar.LENGTH_LONG).show();
                    }
                } else if (removePicture.getVisibility() != View.VISIBLE) {
                    // cancelled: a picture taken before stays; else none
                    currImageFile = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses one fixed name, temp.jpg, in the app's pictures folder, so each capture overwrites the
     * previous one. It also sets currImageFile as a side effect before the camera has run.
     */
    private File createImageFile() throws IOException {
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        currImageFile = new File(storageDir, "temp.jpg");
        return currImageFile;
    }

    /**
     * Starts the camera only when an app can handle the intent and the target file was created;
     * otherwise nothing happens and no message is shown.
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
                // The authority passed here must match the one declared for the app's
                // FileProvider, or getUriForFile throws.
                currentPhotoUri = FileProvider.getUriForFile(this,
                        "com.selterio.akash.selterio.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
                startActivityForResult(takePictureIntent, 1003);
            }
        }
    }

    /**
     * Opens the picker at today's date each time a date field gains focus; the Calendar month is
     * zero-based, as the picker expects.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog =
                    DatePickerDialog.newInstance(this,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));

            // Now you can show the date picker
            datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
        }
    }

    /**
     * Writes into whichever view holds focus, relying on the date field that opened the picker
     * still being focused. With dayOfMonth 5 and monthOfYear 0, the text is "05/01/" followed by
     * the year, because the zero-based month is incremented. Clearing focus lets the next tap on
     * the field open the picker again.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        View v = getCurrentFocus();
        if (v != null) {
            ((TextInputEditText) v).setText(String.format(Locale.ENGLISH, "%02d/%02d/%d", dayOfMonth, monthOfYear + 1, year));
            v.clearFocus();
        }
    }

    /**
     * Reads the same dd/MM/yyyy layout that onDateSet writes. SimpleDateFormat is lenient by
     * default, so an out-of-range day rolls into the next month instead of failing; only text it
     * cannot parse at all gives null.
     */
    private Date parseDate(String value) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            return inputFormat.parse(value);
        } catch (ParseException parseException) {
            return null;
        }
    }

    /**
     * Shows the inputs for the chosen tier. Tier 1 shows state, billing and shipping address. Tier
     * 2 adds the super distributor picker, address and the two dates. Every other value, including
     * the 999 used for the prompt, also shows the distributor picker. The text fields sit inside a
     * frame within their TextInputLayout, so the layout is reached two parents up; changing that
     * nesting would break these casts.
     */
    private void changeItems(int tier) {
        switch (tier) {
            case 1: //super distributor
                superDistributor.setVisibility(View.GONE);
                distributor.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
                ((TextInputLayout) address.getParent().getParent()).setVisibility(View.GONE);
                ((TextInputLayout) billingAddress.getParent().getParent()).setVisibility(View.VISIBLE);
                ((TextInputLayout) shippingAddress.getParent().getParent()).setVisibility(View.VISIBLE);
                ((TextInputLayout) cp_dob.getParent().getParent()).setVisibility(View.GONE);
                ((TextInputLayout) cp_anniversary.getParent().getParent()).setVisibility(View.GONE);
                break;
            case 2: //distributor
                superDistributor.setVisibility(View.VISIBLE);
                distributor.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                ((TextInputLayout) address.getParent().getParent()).setVisibility(View.VISIBLE);
                ((TextInputLayout) billingAddress.getParent().getParent()).setVisibility(View.GONE);
                ((TextInputLayout) shippingAddress.getParent().getParent()).setVisibility(View.GONE);
                ((TextInputLayout) cp_dob.getParent().getParent()).setVisibility(View.VISIBLE);
                ((TextInputLayout) cp_anniversary.getParent().getParent()).setVisibility(View.VISIBLE);
                break;
            default: //retailer
                superDistributor.setVisibility(View.VISIBLE);
                distributor.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ((TextInputLayout) address.getParent().getParent()).setVisibility(View.VISIBLE);
                ((TextInputLayout) billingAddress.getParent().getParent()).setVisibility(View.GONE);
                ((TextInputLayout) shippingAddress.getParent().getParent()).setVisibility(View.GONE);
                ((TextInputLayout) cp_dob.getParent().getParent()).setVisibility(View.VISIBLE);
                ((TextInputLayout) cp_anniversary.getParent().getParent()).setVisibility(View.VISIBLE);
        }
    }
}
