package com.selterio.akash.reachoutnew;

import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selterio.akash.reachoutnew.utilities.AppConstants;
import com.selterio.akash.reachoutnew.utilities.ApplicationController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.CompanyServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp-xhdpi")
public abstract class ServerTestBase {
    protected CompanyServer server;

    @Before
    public void startServer() throws Exception {
        server = new CompanyServer(0);
        server.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SHARED_PREF_NAME, 0).edit()
                .putString(AppConstants.KEY_SERVER_URL, "http://127.0.0.1:" + server.getPort() + "/").commit();
        // FileProvider keeps its roots in a static cache, but each test has its own files folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets Volley's answers reach the main thread until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Fills the sign-in form and presses the button; returns the screen. */
    protected static LoginActivity login(String company, String user, String password, boolean remember) throws Exception {
        final ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.companyList != null;
            }
        });
        ((EditText) activity.findViewById(R.id.company)).setText(company);
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.remember)).setChecked(remember);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    /** Signs in as the seed's ravi through the sign-in screen. */
    protected static void signIn() throws Exception {
        final LoginActivity activity = login("Acme Traders", "ravi", "ravi123", false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** The stand-in's answer to path for the signed-in employee; params: extra params JSON, body: POST body. */
    protected static JSONObject call(CompanyServer server, String path, String params, String body) throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/" + path
                + (params == null ? "" : "?params=" + URLEncoder.encode(params, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + ApplicationController.getInstance().getAccessToken());
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** The item the stand-in lists at path whose field is value (null when none). */
    protected static JSONObject listed(CompanyServer server, String path, String field, Object value) throws Exception {
        JSONArray items = call(server, path, null, null).getJSONArray("items");
        for (int i = 0; i < items.length(); i++)
            if (String.valueOf(value).equals(items.getJSONObject(i).optString(field)))
                return items.getJSONObject(i);
        return null;
    }

    /** Every text shown in the tree, depth first. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Selects the spinner's item shown as this text. */
    protected static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(item))
                spinner.setSelection(i);
        shadowOf(getMainLooper()).idle();
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The TextView shown with exactly this text in the tree, or null. */
    protected static TextView shown(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text))
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the text: the nearest clickable view from it upward gets the click. */
    protected static void tap(View root, String text) {
        shadowOf(getMainLooper()).idle();
        View v = shown(root, text);
        assertNotNull(text, v);
        while (!v.isClickable())
            v = (View) v.getParent();
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }
}
