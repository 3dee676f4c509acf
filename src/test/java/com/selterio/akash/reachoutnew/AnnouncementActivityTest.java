/*
 * Robolectric tests of the announcement list. Signed in, the list must fill with rows whose title,
 * body start, date and image visibility are checked. Signed out, the server's refusal must appear
 * as a toast.
 */
package com.selterio.akash.reachoutnew;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AnnouncementActivityTest extends ServerTestBase {
    @Test
    public void showsTheActiveAnnouncementsNewestFirst() throws Exception {
        signIn();
        final RecyclerView list = (RecyclerView) Robolectric.buildActivity(AnnouncementActivity.class).setup().get()
                .findViewById(R.id.announcement_recycler);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        assertEquals(2, list.getChildCount());
        // Each row gives its title, the start of its body, and how many days ago it was posted;
        // the newer one (2 days) must come first.
        String[][] expected = {{"Monsoon scheme", "5% extra discount", "2"}, {"New product: Leaf Guard", "Leaf Guard insecticide", "5"}};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.announcement_title));
            assertTrue(text(row, R.id.announcement_body).startsWith(expected[i][1]));
            String day = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                    .format(System.currentTimeMillis() - Long.parseLong(expected[i][2]) * 86400000L);
            assertTrue(text(row, R.id.announcement_time).startsWith(day));
        }
        // Only the first announcement has an image.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.announcement_image).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.announcement_image).getVisibility());
    }

    @Test
    public void theServersRefusalIsShown() throws Exception {
        // Without signIn, the request goes out with no access token.
        Robolectric.buildActivity(AnnouncementActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Sign in first"));
    }

}
