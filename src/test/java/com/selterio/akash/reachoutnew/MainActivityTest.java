/*
 * Checks MainActivity after sign-in: it greets the employee, asks LocationActivity for a fix with
 * request code 1, shows three tabs, and its drawer and floating button open the other screens.
 * ENTRIES, SCREENS and REQUESTS are parallel arrays indexed by drawer position. A negative request
 * code marks a screen started without a result, and assertStarted skips the code check for it.
 * Location results are fed back through ShadowActivity.receiveResult using LocationActivity's
 * codes, 1 for a fix and 2 for a message. The snackbar helper from LoginActivityTest reads each
 * message and lets it time out.
 */
package com.selterio.akash.reachoutnew;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ServerTestBase {
    private static final String[] ENTRIES = {"My Profile", "Add a New Account", "Accept Payment", "Create Comment",
            "Announcements", "Attendance"};
    private static final Class<?>[] SCREENS = {ProfileViewActivity.class, ContactCreateActivity.class,
            AccountCollectionActivity.class, CommentCreateActivity.class, AnnouncementActivity.class, AttendanceActivity.class};
    /**
     * The -1 entries are opened with a plain start; 1002 and 1004 are the request codes of the two
     * create screens.
     */
    private static final int[] REQUESTS = {-1, 1002, -1, 1004, -1, -1};

    @Test
    public void greetsShowsTabsAndOpensEachScreen() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // The greeting is read first, because snackbar() lets it time out before later snackbars
        // are looked for.
        assertEquals("Signed in as Ravi Kulkarni", LoginActivityTest.snackbar(main));
        assertStarted(shadow.getNextStartedActivityForResult(), LocationActivity.class, 1);

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Contacts", tabs.getTabAt(0).getText());
        assertEquals("Orders", tabs.getTabAt(1).getText());
        assertEquals("Comments", tabs.getTabAt(2).getText());

        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawer_recycler);
        // Seven rows: the six ENTRIES plus the sign-out row at position 6, which is clicked at the
        // end.
        assertEquals(7, drawer.getAdapter().getItemCount());
        for (int i = 0; i < ENTRIES.length; i++) {
            RecyclerView.ViewHolder row = drawer.findViewHolderForAdapterPosition(i);
            assertEquals(ENTRIES[i], ((TextView) row.itemView.findViewById(R.id.drawer_action_text)).getText().toString());
            row.itemView.performClick();
            // A plain start is wrapped with request code -1 so that both kinds of start go through
            // the same assertStarted call.
            assertStarted(REQUESTS[i] < 0 ? new ShadowActivity.IntentForResult(shadow.getNextStartedActivity(), -1, null)
                    : shadow.getNextStartedActivityForResult(), SCREENS[i], REQUESTS[i]);
        }
        main.findViewById(R.id.fab_new_contact).performClick();
        // The floating button opens the same contact-creation screen, with the same code, as
        // drawer entry 1.
        assertStarted(shadow.getNextStartedActivityForResult(), ContactCreateActivity.class, 1002);
        assertFalse(main.isFinishing());

        // Sign-out starts LoginActivity with logout set, which LoginActivityTest shows stops the
        // automatic sign-in, and it closes this screen.
        drawer.findViewHolderForAdapterPosition(6).itemView.performClick();
        Intent signIn = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("logout", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivityTest.snackbar(main);
        main.onBackPressed();
        assertEquals("Press back again to exit", LoginActivityTest.snackbar(main));
        // A real 2.1-second sleep passes the two-second window, so the next press counts as a
        // first press again and only shows the hint. The third press falls inside the new window
        // and leaves.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void noLocationShowsWhyAndRetryAsksAgain() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        LoginActivityTest.snackbar(main);
        Intent location = shadow.getNextStartedActivityForResult().intent;

        // Code 2 carries a message, as LocationActivity answers when no fix can be had; the screen
        // shows it with a RETRY action.
        shadow.receiveResult(location, 2, new Intent().putExtra("message", "Location (GPS) is turned off"));
        shadowOf(getMainLooper()).idle();
        assertNotNull(shown(main.getWindow().getDecorView(), "Location (GPS) is turned off"));
        shown(main.getWindow().getDecorView(), "RETRY").performClick();
        ShadowActivity.IntentForResult retry = shadow.getNextStartedActivityForResult();
        assertStarted(retry, LocationActivity.class, 1);
        assertFalse(main.isFinishing());

        // no answer at all; left alone, the message times out and the screen closes
        shadow.receiveResult(retry.intent, 0, null);

        // Result code 0 with no data matches neither answer LocationActivity gives. The screen
        // reports a failure and has finished once that snackbar has timed out.
        assertEquals("Failed to receive location", LoginActivityTest.snackbar(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterARestoreTheLocationReachesTheContactsShown() throws Exception {
        signIn();
        // recreate() rebuilds the activity as a configuration change would. The location request
        // is read from the rebuilt instance and answered to it, and the contact list must still
        // fill, here to eight rows.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        ShadowActivity shadow = shadowOf(controller.get());
        Intent location = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(location, 1, new Intent().putExtra("location", "{\"latitude\": 18.5308, \"longitude\": 73.8475}"));
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recycler_contact);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
    }

    private static void assertStarted(ShadowActivity.IntentForResult started, Class<?> screen, int requestCode) {
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        if (requestCode >= 0)
            assertEquals(requestCode, started.requestCode);
    }
}
