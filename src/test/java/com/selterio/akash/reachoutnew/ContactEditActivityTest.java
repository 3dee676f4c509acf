/*
 * Robolectric tests of the account edit screen against a live test server. open() builds the
 * screen with a "contact" extra made from the account as the server holds it now. It then waits
 * for submit to be enabled and for the three lists to load, and runs the main looper once more so
 * that the spinner selections settle. The tests check the prefilled fields and that untouched
 * values survive a save. They also cover a state change and picture removal on a super
 * distributor, the input checks, and the server refusing or being unreachable.
 */
package com.selterio.akash.reachoutnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ContactEditActivityTest extends ContactTestBase {
    /**
     * Set by open(name), which each test must call first.
     */
    ContactEditActivity activity;

    @Test
    public void editsAnAccountKeepingWhatWasNotChanged() throws Exception {
        open("Baner Green Mart");
        assertEquals("Baner Green Mart", activity.name.getText().toString());
        assertEquals("14/02/1985", activity.cp_dob.getText().toString());
        assertEquals("Deccan Agro Traders", activity.superDistributor.getSelectedItem());
        assertEquals("Kothrud Krishi Kendra", activity.distributor.getSelectedItem());
        activity.address.setText("Pashan Link Road, Baner, Pune");
        // a change of type and back keeps what was typed
        choose(activity.contactType, "Distributor");
        choose(activity.contactType, "Retailer");
        // the camera is opened over an earlier account's picture, then cancelled: nothing is sent
        Files.write(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg").toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(camera(activity, activity.cameraPicture), Activity.RESULT_CANCELED, null);
        activity.submit.performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject saved = serverAccount("Baner Green Mart");
        assertEquals("Pashan Link Road, Baner, Pune", saved.getString("address"));
        assertEquals("14/02/1985", saved.getString("cp_dob"));
        // The anniversary was never shown or touched in this test, yet the saved record must keep
        // it.
        assertEquals("10/05/2010", saved.getString("cp_anniversary"));
        assertEquals(1, saved.getInt("super_distributor_id"));
        assertEquals(3, saved.getInt("distributor_id"));
        assertEquals("Retailer", saved.getString("type"));
        assertEquals("images/no_photo.jpg", saved.getString("image_url"));
    }

    @Test
    public void primaryAccountSavesItsStateAndPictureRemoval() throws Exception {
        open("Deccan Agro Traders");
        // This account's type hides the address field and shows the billing address instead.
        assertEquals(View.GONE, ((View) activity.address.getParent().getParent()).getVisibility());
        assertEquals("12 Market Yard, Pune", activity.billingAddress.getText().toString());
        assertEquals("Maharashtra", activity.state.getSelectedItem());
        // The selection is set by index in stateList; "Goa" is saved as state_id 4.
        activity.state.setSelection(activity.stateList.indexOf("Goa"));
        activity.removePicture.performClick();
        // Idling lets the remove-picture click and the selection change take effect before submit
        // reads them.
        shadowOf(getMainLooper()).idle();
        activity.submit.performClick();
        waitFor(() -> activity.isFinishing());
        JSONObject saved = serverAccount("Deccan Agro Traders");
        assertEquals(4, saved.getInt("state_id"));
        assertEquals("images/no_photo.jpg", saved.getString("image_url"));
    }

    @Test
    public void submitChecksNameAndMobileAndShowsTheServersRefusal() throws Exception {
        open("Katraj Kisan Seva");
        // The name is checked before the mobile number, and these messages have no closing full
        // stop.
        activity.name.setText(" ");
        activity.submit.performClick();
        assertEquals("Name cannot be empty", snackbar(activity));
        activity.name.setText("Katraj Kisan Seva");
        activity.mobileNo.setText("");
        activity.submit.performClick();
        assertEquals("Mobile No. cannot be empty", snackbar(activity));
        activity.mobileNo.setText("9822000008");
        activity.submit.performClick();
        waitFor(() -> activity.submit.isEnabled());
        assertEquals("Mobile number 9822000008 is already taken by Aundh Agri Point", snackbar(activity));
        assertFalse(activity.isFinishing());
        // The refused update must leave the server's stored mobile number unchanged.
        assertEquals("9822000007", serverAccount("Katraj Kisan Seva").getString("mobile_no"));
        // With the server stopped, the same submit ends with a network error message and the
        // button enabled again.
        server.stop();
        activity.submit.performClick();
        waitFor(() -> activity.submit.isEnabled());
        assertEquals("Unable to reach the server", snackbar(activity));
    }

    private void open(String name) throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactEditActivity.class).putExtra("contact", contact(name));
        activity = Robolectric.buildActivity(ContactEditActivity.class, intent).setup().get();
        // An enabled submit marks the account as loaded into the form, while the list sizes mark
        // the spinners' contents as complete.
        waitFor(() -> activity.submit.isEnabled() && activity.superDistributorList.size() == 3
                && activity.distributorList.size() == 3 && activity.stateList.size() == 6);
        shadowOf(getMainLooper()).idle();
    }
}
