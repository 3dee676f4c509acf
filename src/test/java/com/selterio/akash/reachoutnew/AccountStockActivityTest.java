/*
 * Checks, without a server, that the stock screen's toolbar shows its title and that its up button
 * closes the activity.
 */
package com.selterio.akash.reachoutnew;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountStockActivityTest {
    @Test
    public void opensWithItsTitleAndUpFinishesIt() {
        AccountStockActivity activity = Robolectric.buildActivity(AccountStockActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Stocks", toolbar.getTitle().toString());
        View up = null;
        // The up button is taken to be the toolbar's ImageButton child; if there are several, the
        // last one is used.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                up = toolbar.getChildAt(i);
        up.performClick();
        assertTrue(activity.isFinishing());
    }
}
