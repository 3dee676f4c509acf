/*
 * Signs an employee in. On creation it requests the company list. On submit it matches the typed
 * company name against that list, saves the remembered credentials and posts the credentials to
 * the auth endpoint. Both responses arrive in onSuccess and are told apart by their request tag. A
 * successful sign-in stores the access token and employee in ApplicationController and opens
 * MainActivity. When remembered credentials and a company are saved and the screen was not opened
 * with the logout extra, the company response fills the company field and clicks the login button
 * for the user.
 */
package com.selterio.akash.reachoutnew;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.selterio.akash.reachoutnew.models.Company;
import com.selterio.akash.reachoutnew.models.Employee;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.utilities.ApplicationController;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.Utility;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements VolleyCallBacks{
    EditText username,password,companyEditText;
    Button loginBtn;
    SharedPreferences preferences;
    SelteRioAPI api;
    CheckBox remember;
    LinearLayout mainLayout;
    boolean autoLogin;

    /**
     * Set only by the company response and null until then. A login before it arrives finds no
     * company and gets the "Enter a company" message.
     */
    List<Company> companyList;

    /**
     * Tags are handed to api.request and come back as requestTag in onSuccess, whose switch relies
     * on them being distinct.
     */
    private static final String requestTAG = "Login";
    private static final String companyRequestTAG = "company_req";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginBtn = (Button) findViewById(R.id.login);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        companyEditText = (EditText)findViewById(R.id.company);
        remember = (CheckBox) findViewById(R.id.remember);
        mainLayout = (LinearLayout)findViewById(R.id.activity_login);
        preferences = getSharedPreferences("SelteRioPreference",MODE_PRIVATE);
        api = new SelteRioAPI(this,getClass().getSimpleName());
        // Decided here but acted on only in the company response, because login needs companyList
        // to resolve the company.
        autoLogin = false;

        SelteRioExtraRequestParams request = new SelteRioExtraRequestParams();
        api.request("http://203.0.113.10:8080/api/read/company", Request.Method.GET,request,companyRequestTAG);


        if(preferences.getBoolean("remember",false)){
            username.setText(preferences.getString("last_user",""));
            password.setText(preferences.getString("password",""));
            remember.setChecked(true);
            // All three saved values are required. MainActivity's Sign Out passes logout=true, so
            // a user who signs out is not signed straight back in.
            if(!getIntent().getBooleanExtra("logout",false)&&preferences.contains("last_user")&&preferences.contains("password")&&preferences.contains
                    ("company"))
                autoLogin = true;
        }
    }

    public void login(View view){
        loginBtn.playSoundEffect(SoundEffectConstants.CLICK);
        // Disabled to stop repeat submits. Each early return below, and both onSuccess and
        // onError, enable it again.
        loginBtn.setEnabled(false);
        Employee user = new Employee();
        String name = username.getText().toString();
        String pass = password.getText().toString();
        String companyName = companyEditText.getText().toString();

        Company company = null;

        if(companyList != null)
        {
            for(Company c : companyList)
            {
                // Case-insensitive and first match wins, so typing "sales" selects a company named
                // "Sales".
                if(c.getName().equalsIgnoreCase(companyName))
                {
                    company = c;
                    break;
                }
            }
        }

        // Also reached while companyList is still null or when the text matches no company.
        if(company ==null)
        {
            Snackbar.make(mainLayout, "Enter a company to continue", Snackbar.LENGTH_SHORT).show();
            loginBtn.setEnabled(true);
            return;
        }

        // The emptiness check uses the untrimmed text. Trimming is applied only to the username
        // sent below.
        if(!name.equals("") && !pass.equals("")) {
            SharedPreferences.Editor editor = preferences.edit();
            // Preferences are written before the request is sent, so they persist even if sign-in
            // fails. The company is stored by id and mapped back to its name when the company list
            // loads. Unchecking only clears the flag, and onCreate then ignores the other saved
            // values.
            if(remember.isChecked()) {
                editor.putString("last_user", name);
                editor.putString("password", pass);
                editor.putInt("company", company.getId());
                editor.putBoolean("remember", true);

            }
            else
                editor.putBoolean("remember", false);
            editor.apply();

            // The server expects the username prefixed with the company id
            user.setUsername(company.getId()+"###"+name.trim());
            user.setPassword(pass);


            // The Employee itself is the request body. For example, company id 7 and typed " bob "
            // send username "7###bob".
            api.request("http://203.0.113.10:8080/auth",Request.Method.POST,user,requestTAG);
            return;
        }
        Snackbar.make(mainLayout,R.string.empty_username_password_message,Snackbar.LENGTH_SHORT).show();
        loginBtn.setEnabled(true);
    }

    @Override
    public void onSuccess(String response,String requestTag) {
        // Re-enabled for both tags, including the company list response.
        loginBtn.setEnabled(true);
        Gson gson = new Gson();
        switch (requestTag)
        {
            case requestTAG:
                try{
                    JSONObject responseJSON = new JSONObject(response);
                    // The token and employee live in the ApplicationController singleton.
                    // MainActivity.onStart reads the employee name from there.
                    ApplicationController.getInstance().setAccessToken(responseJSON.getString("access_token"));
                    Employee account = gson.fromJson(responseJSON.getString("employee"),Employee.class);
                    ApplicationController.getInstance().setEmployee(account);

                    Intent intent = new Intent(this,MainActivity.class);
                    startActivity(intent);
                    // finish removes the login screen, so back from MainActivity does not return
                    // here.
                    finish();
                }catch (JSONException e){
                    e.printStackTrace();
                    Snackbar.make(mainLayout,R.string.fatal_error,Snackbar.LENGTH_SHORT).show();
                }
                break;
            case companyRequestTAG:
                try {

                    // Parsed from the response's "items" array. Each response replaces any earlier
                    // list.
                    companyList = Utility.extractItemsFromJsonArray(response,"items",Company.class);
                    // Defaults to -1 when no company was saved.
                    int selectedId = preferences.getInt("company",-1);
                    if(preferences.getBoolean("remember",false)) {
                            for(Company c : companyList)
                            {
                                if(c.getId()==selectedId)
                                {
                                    companyEditText.setText(c.getName());
                                    break;
                                }
                            }
                    }
                    // Runs only after the company field has been filled above, so the lookup in
                    // the login path can find the saved company.
                    if(autoLogin)
                        loginBtn.callOnClick();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(mainLayout,"Unable to read companies",Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onError(int statusCode,String requestTag, String message) {
        loginBtn.setEnabled(true);
        // onError does not branch on requestTag, so a failed company request is reported here in
        // the same way.
        String errorMessage = null;
        switch (statusCode){
            // Only 500 and 401 get fixed texts. Any other status shows, and logs, the message
            // passed in.
            case 500: errorMessage = "Server Error";
                break;
            case 401: errorMessage = "Invalid Username or Password";
                break;
            default: Log.v("SelteRio",message);
                errorMessage = message;
        }

        Snackbar.make(mainLayout,errorMessage,Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending sign-in by its tag and re-enables the button, so the form is usable
        // when the screen returns.
        api.cancelPendingRequest(requestTAG);
        loginBtn.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
