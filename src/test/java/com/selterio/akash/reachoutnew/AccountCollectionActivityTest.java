/*
 * Robolectric tests of the account collection screen against the CompanyServer held by
 * ServerTestBase. Each test signs in, opens the screen, picks an account through its search list,
 * fills the payment fields and presses Submit, checking the toast each press gives. The saved
 * collection is then read straight from the server's private db. Helpers wait on conditions with
 * waitFor, since searches and submissions answer asynchronously.
 */
package com.selterio.akash.reachoutnew;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import server.CompanyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountCollectionActivityTest extends ServerTestBase {
    @Test
    public void takesAChequeForASearchedAccount() throws Exception {
        signIn();
        final AccountCollectionActivity activity = open();
        pickAccount(activity, "baner", "Baner Green Mart");
        choose((Spinner) activity.findViewById(R.id.payment_method), "Cheque");
        choose((Spinner) activity.findViewById(R.id.drawing_bank), "HDFC Bank");
        type(activity, R.id.cheque_no, "004512");
        // The date the picker fills must read as today's dd/MM/yyyy, and it is stored unchanged as
        // draw_date.
        String today = pickToday(activity);
        assertEquals(today, ((EditText) activity.findViewById(R.id.cheque_date)).getText().toString());
        type(activity, R.id.collection_amount, "2500.50");
        submit(activity, "Collection submitted successfully");
        assertTrue(activity.isFinishing());
        // The first held collection is taken as this submission; the typed "2500.50" comes back as
        // the number 2500.5.
        JsonObject held = collections().get(0).getAsJsonObject();
        assertEquals(5, held.get("account_id").getAsInt());
        assertEquals("Cheque", held.get("payment_method").getAsString());
        assertEquals("HDFC Bank", held.get("draw_bank").getAsString());
        assertEquals("004512", held.get("cheque_no").getAsString());
        assertEquals(today, held.get("draw_date").getAsString());
        assertEquals(2500.5, held.get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void cashNeedsAnAccountAndAnAmountOnly() throws Exception {
        signIn();
        AccountCollectionActivity activity = open();
        // Checks run in a fixed order (account, payment method, amount), and each press here fails
        // on the first one missing.
        submit(activity, "Select a valid account.");
        // A search with no match leaves the account unselected, so Submit still refuses.
        type(activity, R.id.account_name, "zzz");
        waitForToast("No matching Accounts found");
        submit(activity, "Select a valid account.");
        pickAccount(activity, "seeds", "Shivaji Nagar Seeds");
        submit(activity, "Select a valid payment method to continue");
        choose((Spinner) activity.findViewById(R.id.payment_method), "Cash");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collection_amount_parent).getVisibility());
        // Cash hides every cheque field and keeps only the amount.
        for (int id : new int[]{R.id.drawing_bank, R.id.cheque_no_parent, R.id.cheque_date_parent, R.id.other_bank_parent})
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        submit(activity, "Enter a valid amount.");
        // A lone "." fails the amount check like an empty field. "0" passes that check, but the
        // submission ends in the error toast and the screen stays open.
        type(activity, R.id.collection_amount, ".");
        submit(activity, "Enter a valid amount.");
        type(activity, R.id.collection_amount, "0");
        submit(activity, "Error submitting collection");
        assertFalse(activity.isFinishing());
        type(activity, R.id.collection_amount, "800");
        submit(activity, "Collection submitted successfully");
        JsonObject held = collections().get(0).getAsJsonObject();
        assertEquals("Cash", held.get("payment_method").getAsString());
        assertEquals(6, held.get("account_id").getAsInt());
        // A cash collection sends none of the cheque keys.
        assertFalse(held.has("cheque_no") || held.has("draw_bank") || held.has("draw_date"));
    }

    @Test
    public void aChequeNeedsItsBankNumberAndDate() throws Exception {
        signIn();
        AccountCollectionActivity activity = open();
        pickAccount(activity, "aundh", "Aundh Agri Point");
        choose((Spinner) activity.findViewById(R.id.payment_method), "Cheque");
        type(activity, R.id.collection_amount, "1200");
        // With an amount and Cheque chosen, the bank is checked next. The other-bank field stays
        // hidden until Other Bank is picked.
        submit(activity, "Select a valid bank for cheque");
        assertEquals(View.GONE, activity.findViewById(R.id.other_bank_parent).getVisibility());
        choose((Spinner) activity.findViewById(R.id.drawing_bank), "Other Bank");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.other_bank_parent).getVisibility());
        submit(activity, "Enter a bank name");
        type(activity, R.id.other_bank, "Janata Sahakari Bank");
        submit(activity, "Enter a valid cheque no.");
        type(activity, R.id.cheque_no, "77310");
        submit(activity, "Enter a valid cheque date");
        // None of the refused presses reached the server, so nothing is held yet.
        assertEquals(0, collections().size());
        pickToday(activity);
        submit(activity, "Collection submitted successfully");
        // With Other Bank chosen, the typed name is stored as draw_bank.
        assertEquals("Janata Sahakari Bank", collections().get(0).getAsJsonObject().get("draw_bank").getAsString());
    }

    /** Focuses the cheque date and accepts the picker's date (today); answers it as dd/MM/yyyy. */
    private static String pickToday(AccountCollectionActivity activity) {
        View chequeDate = activity.findViewById(R.id.cheque_date);
        chequeDate.requestFocus();
        // Robolectric's getCurrentFocus() answers only what the shadow was told
        shadowOf(activity).setCurrentFocus(chequeDate);
        // Focusing the field shows the picker as a fragment, and running the pending transactions
        // makes it findable by its tag at once.
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Gives today in the dd/MM/yyyy form the field and the server use.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
    }

    private static AccountCollectionActivity open() {
        return Robolectric.buildActivity(AccountCollectionActivity.class).setup().get();
    }

    /** Types part of the name, waits for the search and taps the account in the results. */
    private static void pickAccount(AccountCollectionActivity activity, String typed, String name) throws Exception {
        type(activity, R.id.account_name, typed);
        final ListView results = (ListView) activity.findViewById(R.id.account_search_results);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.isShown() && results.getChildCount() > 0;
            }
        });
        // The first result must be the expected account; tapping it has to hide the list and fill
        // the name field.
        assertEquals(name, results.getAdapter().getItem(0));
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(name, ((EditText) activity.findViewById(R.id.account_name)).getText().toString());
    }

    private static void type(AccountCollectionActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }


    /** Presses Submit and waits for the toast it should give. */
    private static void submit(AccountCollectionActivity activity, String toast) throws Exception {
        // Clearing earlier toasts means the wait can only match a toast from this press. Otherwise
        // a repeated message, like the second "Select a valid account.", would pass at once.
        ShadowToast.reset();
        activity.findViewById(R.id.submit).performClick();
        waitForToast(toast);
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so an older toast with the same text does not
                // count.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The collections the stand-in holds (it has no endpoint to read them). */
    private JsonArray collections() throws Exception {
        // The field is private, so setAccessible opens it. The array returned is the server's own,
        // so it shows later submissions too.
        Field db = CompanyServer.class.getDeclaredField("db");
        db.setAccessible(true);
        return ((JsonObject) db.get(server)).getAsJsonArray("account_collections");
    }
}
