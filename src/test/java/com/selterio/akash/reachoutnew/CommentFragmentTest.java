/*
 * Tests of the Comments tab of the main screen and of the edit screen its rows open, both against
 * a live test server. Each test signs in, builds MainActivity, selects the third tab and waits for
 * the seed's two comments to be bound. Robolectric only records the activities the main screen
 * starts, so editStarted() pulls the edit intent out of that queue. The test then builds
 * CommentEditActivity from that intent and passes its result code back to the main screen by hand.
 * The second test back-dates a seed comment in the server's private store to check that edit and
 * delete are refused for it.
 */
package com.selterio.akash.reachoutnew;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

import server.CompanyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Comments tab of the main screen, with CommentEditActivity behind its edit button. */
public class CommentFragmentTest extends ServerTestBase {
    @Test
    public void listsCommentsAndEditsAndDeletesTodays() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = commentsTab(main);
        // Rows come in the server's order, so the Visit comment is row 0 and the Office Work
        // comment is row 1.
        assertEquals("Visit", text(row(list, 0), R.id.comment_title));
        assertEquals("Visited Baner Green Mart with the team.", text(row(list, 0), R.id.comment_body));
        assertEquals("Office Work", text(row(list, 1), R.id.comment_title));

        row(list, 0).findViewById(R.id.edit_comment).performClick();
        // The edit button only queues an intent in Robolectric, so the test takes that intent and
        // builds the edit screen from it itself.
        Intent intent = editStarted(main);
        final CommentEditActivity edit = Robolectric.buildActivity(CommentEditActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting until the senior spinner shows the saved senior means the staff lists
                // have loaded and the comment's values have been applied, so the body check and
                // edit below see a fully filled form.
                return "Asha Patil".equals(((Spinner) edit.findViewById(R.id.comment_senior)).getSelectedItem());
            }
        });
        assertEquals("Visited Baner Green Mart with the team.", ((EditText) edit.findViewById(R.id.comment_body)).getText().toString());
        ((EditText) edit.findViewById(R.id.comment_body)).setText("Visited Baner Green Mart with Asha and Meera.");
        edit.findViewById(R.id.submit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Robolectric does not return an activity's result to the one that started it, so the edit
        // screen's result code is handed to the main screen here, which then shows the update
        // snackbar.
        shadowOf(main).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        showsSoon(main, "Comment updated successfully");
        JSONObject held = comments().getJSONObject(0);
        assertEquals("Visited Baner Green Mart with Asha and Meera.", held.getString("comment"));
        // The junior was not touched on the edit screen, yet it must come back unchanged from the
        // server after the update.
        assertEquals("Meera Joshi", held.getString("junior"));

        row(list, 0).findViewById(R.id.delete_comment).performClick();
        showsSoon(main, "Comment deleted successfully");
        // Delete must remove the row from the adapter and the comment from the server, leaving one
        // of each.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, comments().length());

        // the Visit again, with no staff lists to be had: it is still sent
        server.stop();
        // The same edit intent is reused after the server stops, so the staff lists cannot load;
        // re-enabled submit means the send still ran to its end.
        CommentEditActivity offline = Robolectric.buildActivity(CommentEditActivity.class, intent).setup().get();
        offline.findViewById(R.id.submit).performClick();
        waitFor(() -> offline.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void aCommentOfAnotherDayIsNeitherEditedNorDeleted() throws Exception {
        // the seed's comment 1 made on this day of the month, a month ago
        Calendar monthAgo = Calendar.getInstance();
        // Calendar.add keeps the day of the month where the earlier month allows it and otherwise
        // clamps it, for example 31 March becomes 28 or 29 February.
        monthAgo.add(Calendar.MONTH, -1);
        // The server keeps its data in a private JsonObject field "db", so reflection is the way
        // to edit a seed comment's "created" time in milliseconds.
        Field db = CompanyServer.class.getDeclaredField("db");
        db.setAccessible(true);
        for (JsonElement e : ((JsonObject) db.get(server)).getAsJsonArray("comments"))
            if (e.getAsJsonObject().get("id").getAsInt() == 1)
                e.getAsJsonObject().addProperty("created", monthAgo.getTimeInMillis());
        // The back-dating must happen before sign-in and before the main screen loads, or the list
        // would already hold the old timestamp.
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = commentsTab(main);
        // The back-dated comment with id 1 is the Office Work comment at row 1.
        View old = row(list, 1);
        assertEquals("Office Work", text(old, R.id.comment_title));

        old.findViewById(R.id.edit_comment).performClick();
        // A refused edit starts no edit screen, so the queue holds no CommentEditActivity intent.
        assertNull(editStarted(main));
        showsSoon(main, "Only today's comments can be edited");
        old.findViewById(R.id.delete_comment).performClick();
        showsSoon(main, "Only today's comments can be deleted");
        // Nothing was deleted in the list or on the server.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, comments().length());
    }

    /** Taps the Comments tab and waits for the seed's two comments. */
    private static RecyclerView commentsTab(MainActivity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // A one-element array lets the anonymous Callable hand the found view back out.
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                list[0] = (RecyclerView) main.findViewById(R.id.recycler_comment);
                // The view is missing until the tab's page is created, and exactly two children
                // means both seed comments are bound.
                return list[0] != null && list[0].getChildCount() == 2;
            }
        });
        return list[0];
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The CommentEditActivity the main screen started, if any. */
    private static Intent editStarted(Activity main) {
        // The loop drains the started-activity queue, skipping any other intents, so every intent
        // it reads is gone for later calls.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            if (CommentEditActivity.class.getName().equals(i.getComponent().getClassName()))
                return i;
        return null;
    }

    private static void showsSoon(final Activity activity, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // shown() searches the window's whole view tree for the text, so any snackbar or
                // view holding it counts.
                return shown(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }


    private JSONArray comments() throws Exception {
        return call(server, "api/read/comment", null, null).getJSONArray("items");
    }
}
