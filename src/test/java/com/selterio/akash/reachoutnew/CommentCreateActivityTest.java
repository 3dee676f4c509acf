package com.selterio.akash.reachoutnew;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selterio.akash.reachoutnew.utilities.ApplicationController;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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
        assertEquals(View.GONE, activity.findViewById(R.id.comment_senior).getVisibility());
        choose(activity, R.id.comment_category, "Visit");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_senior).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_junior).getVisibility());
        assertEquals(2, ((Spinner) activity.findViewById(R.id.comment_senior)).getCount());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.comment_junior)).getCount());
        choose(activity, R.id.comment_senior, "Asha Patil");
        choose(activity, R.id.comment_junior, "Kiran Pawar");
        JsonObject saved = submit(activity, "Visited Katraj Kisan Seva");
        assertEquals("Visit", saved.get("category").getAsString());
        assertEquals("Visited Katraj Kisan Seva", saved.get("comment").getAsString());
        assertEquals("Asha Patil", saved.get("senior").getAsString());
        assertEquals("Kiran Pawar", saved.get("junior").getAsString());
    }

    @Test
    public void needsACategoryAndSendsStaffOnlyForAVisit() throws Exception {
        signIn();
        CommentCreateActivity activity = open();
        activity.findViewById(R.id.submit).performClick();
        shadowOf(getMainLooper()).idle();
        TextView snackbar = (TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Select a category first", snackbar.getText().toString());
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        assertEquals(2, comments().size());

        choose(activity, R.id.comment_category, "Visit");
        choose(activity, R.id.comment_senior, "Asha Patil");
        choose(activity, R.id.comment_junior, "Meera Joshi");
        choose(activity, R.id.comment_category, "Office Work");
        assertEquals(View.GONE, activity.findViewById(R.id.comment_senior).getVisibility());
        JsonObject saved = submit(activity, "Filed the expense claims");
        assertEquals("Office Work", saved.get("category").getAsString());
        assertFalse(saved.has("senior"));
        assertFalse(saved.has("junior"));
    }

    private static CommentCreateActivity open() throws Exception {
        final CommentCreateActivity activity = Robolectric.buildActivity(CommentCreateActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.seniors.size() > 1 && activity.juniors.size() > 1;
            }
        });
        return activity;
    }

    private static void choose(Activity activity, int spinnerId, String item) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(item))
                spinner.setSelection(i);
        assertEquals(item, spinner.getSelectedItem());
        shadowOf(getMainLooper()).idle();
    }

    /** Types the comment, submits, and answers the newest comment the server holds. */
    private JsonObject submit(final CommentCreateActivity activity, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.comment_body)).setText(text);
        activity.findViewById(R.id.submit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonArray items = comments();
        assertEquals(3, items.size());
        return items.get(0).getAsJsonObject();
    }

    private JsonArray comments() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api/read/comment").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + ApplicationController.getInstance().getAccessToken());
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject().getAsJsonArray("items");
    }
}
