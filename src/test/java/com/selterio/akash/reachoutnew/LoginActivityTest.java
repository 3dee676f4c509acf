/*
 * Exercises LoginActivity against the server field inherited from ServerTestBase. A good sign-in
 * stores a token and the employee in ApplicationController and starts MainActivity, and each bad
 * entry raises its own snackbar. A remembered sign-in repeats on the next launch unless the screen
 * is opened with the logout extra. The retry and snackbar helpers fill the three fields, press
 * login and read the snackbar text; MainActivityTest reuses snackbar. Sign-in answers arrive
 * asynchronously, so checks wait with waitFor or idle the main looper rather than asserting at
 * once.
 */
package com.selterio.akash.reachoutnew;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selterio.akash.reachoutnew.utilities.ApplicationController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ServerTestBase {
    @Test
    public void signInOpensTheMainScreen() throws Exception {
        // The lower-case company name still signs in, so the company match does not depend on
        // letter case.
        final LoginActivity activity = login("acme traders", "ravi", "ravi123", true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertNotNull(ApplicationController.getInstance().getAccessToken());
        assertEquals("Ravi Kulkarni", ApplicationController.getInstance().getEmployee().getName());
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachWrongEntryShowsItsMessage() throws Exception {
        // An unknown company gets the same message as an empty company field.
        LoginActivity activity = login("Nowhere Ltd", "ravi", "ravi123", false);
        assertEquals("Enter a company to continue", snackbar(activity));
        assertEquals("Enter a company to continue", retry(activity, "", "ravi", "ravi123"));
        assertEquals("Enter username and password", retry(activity, "Acme Traders", "", "ravi123"));
        assertEquals("Enter username and password", retry(activity, "Acme Traders", "ravi", ""));
        // another company's employee with its password, and ravi with a wrong one
        assertEquals("Invalid Username or Password", retry(activity, "Acme Traders", "john", "john123"));
        assertEquals("Invalid Username or Password", retry(activity, "Acme Traders", "ravi", "ravi124"));
        assertFalse(activity.isFinishing());
        // None of the failed attempts leaves a token behind.
        assertNull(ApplicationController.getInstance().getAccessToken());
    }

    @Test
    public void rememberSignsInByItselfNextTimeButNotAfterSignOut() throws Exception {
        final LoginActivity first = login("Acme Traders", "ravi", "ravi123", true);
        waitFor(() -> first.isFinishing());
        // Takes the intent the first screen started off the queue, so the later checks read only
        // what the next screens start.
        shadowOf(first).getNextStartedActivity();
        // Clearing the in-memory token forces the second launch to sign in again from the
        // remembered values.
        ApplicationController.getInstance().setAccessToken(null);

        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> again.isFinishing());
        // The remembered values are put back into the form before the screen signs in.
        assertForm(again);
        assertNotNull(ApplicationController.getInstance().getAccessToken());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        Intent logout = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("logout", true);
        final LoginActivity out = Robolectric.buildActivity(LoginActivity.class, logout).setup().get();
        // A non-null companyList marks that the screen has loaded. The 25 rounds that follow give
        // about half a second of real time and looper turns for any automatic sign-in to happen,
        // so the absence checks below have weight.
        waitFor(() -> out.companyList != null);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertForm(out);
        assertFalse(out.isFinishing());
        assertNull(shadowOf(out).getNextStartedActivity());
        // the remembered password stays out of backups
        assertEquals(0, RuntimeEnvironment.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
    }

    private static void assertForm(Activity activity) {
        assertEquals("Acme Traders", ((EditText) activity.findViewById(R.id.company)).getText().toString());
        assertEquals("ravi", ((EditText) activity.findViewById(R.id.username)).getText().toString());
        assertEquals("ravi123", ((EditText) activity.findViewById(R.id.password)).getText().toString());
    }

    private static String retry(Activity activity, String company, String user, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.company)).setText(company);
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Clicking login with a bad field shows the snackbar without leaving the screen.
        activity.findViewById(R.id.login).performClick();
        return snackbar(activity);
    }

    /** Waits for a snackbar in the screen's window, returns its text and lets it time out. */
    static String snackbar(final Activity activity) throws Exception {
        final View decor = activity.getWindow().getDecorView();
        waitFor(() -> decor.findViewById(android.support.design.R.id.snackbar_text) != null);
        String text = ((TextView) decor.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
        // Idling five seconds of looper time lets this snackbar time out and leave the window. The
        // next call then waits for a new snackbar instead of reading the old text.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        return text;
    }
}
