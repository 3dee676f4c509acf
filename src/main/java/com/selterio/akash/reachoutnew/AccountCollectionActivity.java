/*
 * Records a payment collected from a customer account, either cash or cheque, and posts it to the
 * server. Typing in the account field starts a debounced contact search, and the results fill two
 * lists, kept in step by index, that back a drop-down list; tapping a result fills the field. The
 * payment spinner shows or hides the amount and cheque fields, and focusing the cheque date opens
 * a date picker that writes back dd/MM/yyyy text. submit checks the fields in a fixed order and
 * sends the form, and onSuccess and onError route each reply by the tag it was sent with.
 */
package com.selterio.akash.reachoutnew;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.selterio.akash.reachoutnew.models.Account;
import com.selterio.akash.reachoutnew.models.AccountCollection;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.Utility;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class AccountCollectionActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, VolleyCallBacks, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener {

    SelteRioAPI api;
    /**
     * Request tags passed with each call and matched in onSuccess and onError to tell search
     * replies from submit replies.
     */
    private final String SEARCH_REQ="searchContact";
    private final String SUBMIT_REQ="submitReq";

    Toolbar appBar;
    TextInputEditText accountName,collectionAmount,chequeDate,chequeNo,otherBank;
    TextInputLayout collectionAmountContainer,chequeDateContainer,chequeNoContainer,otherBankContainer;
    ListView accountSearchView;
    ProgressBar progressBar;
    Spinner paymentSelector,drawingBank;

    /**
     * Parallel to searchResults: index i in both lists refers to the same account, because
     * onSuccess fills them together.
     */
    List<Account> accountList;
    List<String> searchResults;
    ArrayAdapter<String> searchAdapter;
    Account selectedAccount=null;
    /**
     * Debounce timer for the account search; it is replaced on every keystroke because a cancelled
     * java.util.Timer cannot schedule new tasks.
     */
    Timer searchWait;
    /**
     * Set just before the field text is changed in code, so the next afterTextChanged skips one
     * search and clears the flag.
     */
    boolean itemSelected=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Initialization of view objects
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_collection);
        appBar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(appBar);
        getSupportActionBar().setTitle("Account Collection");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        accountName=(TextInputEditText)findViewById(R.id.account_name);
        accountSearchView=(ListView) findViewById(R.id.account_search_results);

        collectionAmount=(TextInputEditText)findViewById(R.id.collection_amount);
        collectionAmountContainer=(TextInputLayout)findViewById(R.id.collection_amount_parent);
        chequeNo=(TextInputEditText)findViewById(R.id.cheque_no);
        chequeNoContainer=(TextInputLayout)findViewById(R.id.cheque_no_parent);
        chequeDate=(TextInputEditText)findViewById(R.id.cheque_date);
        chequeDateContainer=(TextInputLayout)findViewById(R.id.cheque_date_parent);
        otherBank=(TextInputEditText)findViewById(R.id.other_bank);
        otherBankContainer=(TextInputLayout)findViewById(R.id.other_bank_parent);
        progressBar=(ProgressBar)findViewById(R.id.progress_indicator);

        //Initialize spinners
        paymentSelector=(Spinner)findViewById(R.id.payment_method);
        drawingBank=(Spinner)findViewById(R.id.drawing_bank);

        // The simple class name given here is the same tag the text watcher later passes to
        // cancelPendingRequest.
        api=new SelteRioAPI(this,getClass().getSimpleName());
        searchWait=new Timer();
        searchResults=new ArrayList<String>();
        accountList=new ArrayList<Account>();
        searchAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.item_account_search,searchResults);

        //Setup spinners
        ArrayAdapter<CharSequence> paymentAdapter = ArrayAdapter.createFromResource(this,R.array.payment_options,android.R.layout.simple_spinner_item);
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentSelector.setAdapter(paymentAdapter);

        ArrayAdapter<CharSequence> bankAdapter=ArrayAdapter.createFromResource(this,R.array.bank_options,android.R.layout.simple_spinner_item);
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        drawingBank.setAdapter(bankAdapter);

        accountSearchView.setAdapter(searchAdapter);
        accountName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // A change made by onItemClick is not user typing, so it starts no search.
                if(itemSelected){
                    itemSelected=false;
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
                // Cancels any search already in flight and any search still waiting on the timer,
                // so only the latest text is searched. For example, typing three letters within
                // half a second gives three calls here, each cancelling the one before, and a
                // single search for the full text runs 500 ms after the last key.
                api.cancelPendingRequest(AccountCollectionActivity.this.getClass().getSimpleName());
                searchWait.cancel();
                searchWait=new Timer();
                searchWait.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            SelteRioExtraRequestParams params=new SelteRioExtraRequestParams();
                                            params.setQuery(editable.toString());
                                            // Runs on the timer's background thread, with the text
                                            // as it stood when the change fired.
                                            api.authenticatedRequest("http://203.0.113.10:8080/api/search/contact", Request.Method.GET, null, SEARCH_REQ, params, getApplicationContext());
                                        }
                                    },500
                );
            }
        });

        accountSearchView.setOnItemClickListener(this);
        paymentSelector.setOnItemSelectedListener(this);
        drawingBank.setOnItemSelectedListener(this);
        chequeDate.setOnFocusChangeListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a scheduled search from firing after the screen is gone.
        searchWait.cancel();
    }

    // ListView Item Selection Listener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hides the list before setting the text, and sets itemSelected first so the watcher
        // ignores the text change.
        accountSearchView.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), "Selected: "+searchResults.get(position), Toast.LENGTH_SHORT).show();
        itemSelected=true;
        accountName.setText(searchResults.get(position));
        // Same position in accountList, because both lists were filled in the same loop.
        selectedAccount=accountList.get(position);
    }

    //Volley Listener for Api calls
    @Override
    public void onSuccess(String response, String req_tag) {
        switch (req_tag){
            case SEARCH_REQ:
                try {
                    // Both lists are cleared and refilled together to keep their indices aligned.
                    // An empty items array leaves them empty and shows a no-match message.
                    accountList.clear();
                    searchResults.clear();
                    boolean successFlag=false;
                    for(Account c:Utility.extractItemsFromJsonArray(response,"items",Account.class)){
                        accountList.add(c);
                        searchResults.add(c.getName());
                        successFlag=true;
                    }
                    if(!successFlag){
                        Toast.makeText(getApplicationContext(),"No matching Accounts found",Toast.LENGTH_LONG).show();
                    }
                    // The adapter refresh and list display are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            accountSearchView.setVisibility(View.VISIBLE);
                            accountSearchView.bringToFront();
                            searchAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Error searching Accounts",Toast.LENGTH_LONG).show();
                }
                finally {
                    // Hides the spinner whether parsing succeeded or threw.
                    progressBar.setVisibility(View.GONE);
                }
                break;
            case SUBMIT_REQ:
                Toast.makeText(getApplicationContext(),"Collection submitted successfully",Toast.LENGTH_LONG).show();
                // Closes the screen only once the server has accepted the collection.
                finish();
        }
    }

    @Override
    public void onError(int errorCode, String req_tag, String msg) {
        switch (req_tag){
            case SEARCH_REQ:
                // Submit errors leave the form as it is, so the user can try again.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"Error searching Accounts",Toast.LENGTH_LONG).show();
                break;
            case SUBMIT_REQ:
                Toast.makeText(getApplicationContext(),"Error submitting collection",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int spinnerId=parent.getId();
        switch (spinnerId){
            case R.id.payment_method:
                // Position 0 hides every payment field, position 1 shows only the amount, and
                // position 2 also shows the bank spinner and cheque number and date.
                switch (position){
                    case 0:collectionAmountContainer.setVisibility(View.GONE);
                        drawingBank.setVisibility(View.GONE);
                        chequeNoContainer.setVisibility(View.GONE);
                        chequeDateContainer.setVisibility(View.GONE);
                        break;
                    case 1:collectionAmountContainer.setVisibility(View.VISIBLE);
                        drawingBank.setVisibility(View.GONE);
                        chequeNoContainer.setVisibility(View.GONE);
                        chequeDateContainer.setVisibility(View.GONE);
                        break;
                    case 2:collectionAmountContainer.setVisibility(View.VISIBLE);
                        drawingBank.setVisibility(View.VISIBLE);
                        chequeNoContainer.setVisibility(View.VISIBLE);
                        chequeDateContainer.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case R.id.drawing_bank:
                // Decided by the item's text, not its position, matching the "Other Bank" check in
                // submit.
                if(parent.getSelectedItem().toString().equals("Other Bank")){
                    otherBankContainer.setVisibility(View.VISIBLE);
                }
                else {
                    otherBankContainer.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only the cheque date field registers this listener. The picker opens with today's date
        // when it gains focus.
        if(hasFocus){
            Calendar currentDate=Calendar.getInstance();
            DatePickerDialog dateDialog=DatePickerDialog.newInstance(this,currentDate.get(Calendar.YEAR),currentDate.get(Calendar.MONTH),currentDate.get(Calendar.DAY_OF_MONTH));
            dateDialog.show(getFragmentManager(),"DatePickerDialog");
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        View focusedEdit=getCurrentFocus();
        if(focusedEdit!=null) {
            ((TextInputEditText) (focusedEdit)).setText(String.format(Locale.ENGLISH,"%02d/%02d/%d",dayOfMonth,monthOfYear+1,year));
            // Clearing focus lets the next tap on the field gain focus again and reopen the
            // picker.
            focusedEdit.clearFocus();
        }
    }

    public void submit(View view) {
        AccountCollection form=new AccountCollection();
        if(accountName.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"Select a valid account.",Toast.LENGTH_LONG).show();
            accountName.requestFocus();
            return;
        }
        else{
            // Typed text that matches no search result yields no account
            int accountIndex=searchResults.indexOf(accountName.getText().toString());
            // indexOf returns the first match, so if two accounts share a name, the first listed
            // is used.
            Account selectedAcc=accountIndex>=0?accountList.get(accountIndex):null;
            if(selectedAcc==null){
                Toast.makeText(getApplicationContext(),"Select a valid account.",Toast.LENGTH_LONG).show();
                accountName.requestFocus();
                return;
            }
            else{
                form.setAccount(selectedAcc.getName());
                form.setAccount_id(selectedAcc.getId());
            }
        }
        // The placeholder item blocks submission. Any method other than the placeholder or Cheque
        // is recorded as Cash.
        if(paymentSelector.getSelectedItem().toString().equals("Select Payment Method")){
            Toast.makeText(getApplicationContext(),"Select a valid payment method to continue",Toast.LENGTH_LONG).show();
            paymentSelector.requestFocus();
            return;
        }
        else if(paymentSelector.getSelectedItem().toString().equals("Cheque")){
            form.setPayment_method("Cheque");
            if(drawingBank.getSelectedItem().toString().equals("Select Bank")){
                Toast.makeText(getApplicationContext(),"Select a valid bank for cheque",Toast.LENGTH_LONG).show();
                drawingBank.requestFocus();
                return;
            }
            else if(drawingBank.getSelectedItem().toString().equals("Other Bank")){
                if(otherBank.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(),"Enter a bank name",Toast.LENGTH_LONG).show();
                    otherBank.requestFocus();
                    return;
                }
                else {
                    form.setDraw_bank(otherBank.getText().toString());
                }
            }
            else{
                form.setDraw_bank(drawingBank.getSelectedItem().toString());
            }
            if(chequeNo.getText().toString().equals("")){
                Toast.makeText(getApplicationContext(),"Enter a valid cheque no.",Toast.LENGTH_LONG).show();
                chequeNo.requestFocus();
                return;
            }
            else {
                form.setCheque_no(chequeNo.getText().toString());
            }
            if(chequeDate.getText().toString().equals("")){
                Toast.makeText(getApplicationContext(),"Enter a valid cheque date",Toast.LENGTH_LONG).show();
                chequeDate.requestFocus();
                return;
            }
            else {
                // The pattern matches what onDateSet writes, so picked dates parse. Typed text in
                // another layout is rejected with "Invalid Date".
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
                try {
                    form.setDraw_date(simpleDateFormat.parse(chequeDate.getText().toString()));
                } catch (ParseException e) {
                    Toast.makeText(getApplicationContext(),"Invalid Date",Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
        else {
            form.setPayment_method("Cash");
        }
        // The amount is checked last for every payment method. Float.valueOf accepts "12.5" but
        // rejects "12,5" or "abc", and both the empty case and the parse failure show the same
        // message.
        if(collectionAmount.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"Enter a valid amount.",Toast.LENGTH_LONG).show();
            collectionAmount.requestFocus();
            return;
        }
        else{
            try {
                form.setAmount(Float.valueOf(collectionAmount.getText().toString()));
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(),"Enter a valid amount.",Toast.LENGTH_LONG).show();
                collectionAmount.requestFocus();
                return;
            }
        }
        // Only reached when every check has passed. The form is sent as the POST body under
        // SUBMIT_REQ, and onSuccess closes the screen.
        api.authenticatedRequest("http://203.0.113.10:8080/api/create/account_collection",Request.Method.POST,form,SUBMIT_REQ,null,this);
    }
}
