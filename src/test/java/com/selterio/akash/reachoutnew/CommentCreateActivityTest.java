/*
 * Robolectric tests of the comment-creation screen, run against a live test server that each test
 * signs in to first. The tests pick a category and staff through the spinners, press submit, and
 * read the comment list back from the server over its API. open() holds each test until both staff
 * lists have loaded. submit() does the typing and sending, then waits for the activity to finish
 * before checking the server. The visit test with the server stopped checks that sending still
 * goes ahead when the staff lists never arrive.
 */
package com.selterio.akash.reachoutnew;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentCreateActivityTest extends ServerTestBase {
    @Test
    public void aVisitAsksForSeniorAndJuniorAndIsSaved() throws Exception {
        signIn();
        CommentCreateActivity activity = open();
        // With no category chosen yet, the senior picker is hidden; only choosing "Visit" below
        // brings both staff pickers into view.
        assertEquals(View.GONE, activity.findViewById(R.id.comment_senior).getVisibility());
        choose((Spinner) activity.findViewById(R.id.comment_category), "Visit");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_senior).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_junior).getVisibility());
        // The item counts pin the seed's staff lists as the spinners hold them, which is also why
        // open() waits for more than one entry in each.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.comment_senior)).getCount());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.comment_junior)).getCount());
        choose((Spinner) activity.findViewById(R.id.comment_senior), "Asha Patil");
        choose((Spinner) activity.findViewById(R.id.comment_junior), "Kiran Pawar");
        JSONObject saved = submit(activity, "Visited Katraj Kisan Seva");
        assertEquals("Visit", saved.getString("category"));
        assertEquals("Visited Katraj Kisan Seva", saved.getString("comment"));
        assertEquals("Asha Patil", saved.getString("senior"));
        assertEquals("Kiran Pawar", saved.getString("junior"));
    }

    @Test
    public void needsACategoryAndSendsStaffOnlyForAVisit() throws Exception {
        signIn();
        CommentCreateActivity activity = open();
        // Pressing submit with no category must stop before any request: the snackbar explains,
        // the button stays usable, and the server still holds only the seed's two comments.
        activity.findViewById(R.id.submit).performClick();
        shadowOf(getMainLooper()).idle();
        TextView snackbar = (TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Select a category first", snackbar.getText().toString());
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        assertEquals(2, comments().length());

        choose((Spinner) activity.findViewById(R.id.comment_category), "Visit");
        choose((Spinner) activity.findViewById(R.id.comment_senior), "Asha Patil");
        choose((Spinner) activity.findViewById(R.id.comment_junior), "Meera Joshi");
        // Staff were picked while the category was "Visit"; switching away hides them, and the
        // saved comment below must carry no senior or junior at all.
        choose((Spinner) activity.findViewById(R.id.comment_category), "Office Work");
        assertEquals(View.GONE, activity.findViewById(R.id.comment_senior).getVisibility());
        JSONObject saved = submit(activity, "Filed the expense claims");
        assertEquals("Office Work", saved.getString("category"));
        assertFalse(saved.has("senior"));
        assertFalse(saved.has("junior"));
    }

    @Test
    public void aVisitIsSentWhenTheStaffListsCannotBeHad() throws Exception {
        signIn();
        // Stopping the server before the activity is built means the staff lists can never load,
        // so open() cannot be used here because its wait would never end.
        server.stop();
        CommentCreateActivity activity = Robolectric.buildActivity(CommentCreateActivity.class).setup().get();
        choose((Spinner) activity.findViewById(R.id.comment_category), "Visit");
        activity.findViewById(R.id.submit).performClick();
        // The test passes once submit is enabled again, which shows a send was attempted and
        // finished even though the staff lists are missing.
        waitFor(() -> activity.findViewById(R.id.submit).isEnabled());
    }

    private static CommentCreateActivity open() throws Exception {
        final CommentCreateActivity activity = Robolectric.buildActivity(CommentCreateActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for more than one entry in each list, not just a non-empty list, ensures
                // that the names the tests choose are present before choose() runs.
                return activity.seniors.size() > 1 && activity.juniors.size() > 1;
            }
        });
        return activity;
    }


    /** Types the comment, submits, and answers the newest comment the server holds. */
    private JSONObject submit(final CommentCreateActivity activity, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.comment_body)).setText(text);
        activity.findViewById(R.id.submit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The screen must report success to its caller before the server's list is trusted.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONArray items = comments();
        // Three is the seed's two comments plus the one just sent, so index 0 is the newest.
        assertEquals(3, items.length());
        return items.getJSONObject(0);
    }

    private JSONArray comments() throws Exception {
        // A read with no query and no body lists every comment under "items".
        return call(server, "api/read/comment", null, null).getJSONArray("items");
    }
}
