/*
 * Holds process-wide session data (access token, signed-in employee, state names by id) and a
 * lazily built Volley queue. All of it is reached through the static instance that onCreate sets,
 * and getInstance gives null before then. resolveUrl maps known fixed server prefixes to the base
 * saved in shared preferences. SelteRioAPI and the Picasso transformer installed in onCreate both
 * pass their URLs through it, so images and API calls follow the same server.
 */
package com.selterio.akash.reachoutnew.utilities;

import android.app.Application;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selterio.akash.reachoutnew.models.Employee;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.util.Map;

public class ApplicationController extends Application {

    private static ApplicationController instance;

    private String accessToken;
    private Employee employee;
    private Map<Integer, String> stateMap;
    private RequestQueue requestQueue;

    public static ApplicationController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Images go to the configured server as well
        Picasso picasso = new Picasso.Builder(this).requestTransformer(new Picasso.RequestTransformer() {
            @Override
            public Request transformRequest(Request request) {
                // A request with no uri is returned as it is. Any other gets its uri rewritten by
                // resolveUrl, reached through getInstance() so it uses the current Application
                // instance.
                if (request.uri == null)
                    return request;
                return request.buildUpon().setUri(Uri.parse(getInstance().resolveUrl(request.uri.toString()))).build();
            }
        }).build();
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException e) {
            // already set by an earlier Application instance in this process; it resolves through getInstance()
        }
    }

    /**
     * Rewrites the fixed server addresses used in the code to the configured server base.
     */
    public String resolveUrl(String url) {
        // A saved server base wins, and with none saved AppConstants.SERVER_URL is used. The
        // preference is read on every call, so a change applies to the next URL resolved.
        String base = getSharedPreferences(AppConstants.SHARED_PREF_NAME, MODE_PRIVATE)
                .getString(AppConstants.KEY_SERVER_URL, AppConstants.SERVER_URL);
        String[] fixed = {"http://203.0.113.1:8080/", AppConstants.SERVER_URL, "http://203.0.113.13:8080/"};
        // Only the first matching prefix is replaced and the rest of the path is kept: prefix +
        // "api/x" becomes base + "api/x". A URL matching no prefix comes back unchanged.
        for (String prefix : fixed) {
            if (url.startsWith(prefix))
                return base + url.substring(prefix.length());
        }
        return url;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on first use from the application context rather than an activity's.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public Map<Integer, String> getStateMap() {
        return stateMap;
    }

    public void setStateMap(Map<Integer, String> stateMap) {
        this.stateMap = stateMap;
    }

    public String getState(Integer id) {
        // This throws NullPointerException while setStateMap has not been called. An unknown id
        // gives null.
        return stateMap.get(id);
    }
}
