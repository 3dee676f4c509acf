package com.selterio.akash.reachoutnew;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selterio.akash.reachoutnew.utilities.AppConstants;
import com.selterio.akash.reachoutnew.utilities.ApplicationController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import server.CompanyServer;

import static android.os.Looper.getMainLooper;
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
}
