/*
 * Robolectric tests of the new-account screen against a live test server. open() signs in, builds
 * the activity and waits until its type, super-distributor, distributor and state lists hold the
 * seed's counts. Submitting first starts LocationActivity for a result. submitWithLocation()
 * answers that request with a real LocationActivity run by locationAnswer(), and the saved account
 * is then read back by name. The tests cover the date picker, the camera picture and its upload,
 * the order of the input checks, a failed location with its retry, a refusal from the server, and
 * which fields each account type shows and sends.
 */
package com.selterio.akash.reachoutnew;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactCreateActivityTest extends ContactTestBase {
    /**
     * Set by open() and read by the helpers and the tests, so open() must run first in each test.
     */
    ContactCreateActivity activity;

    @Test
    public void createsAnAccountWithDatePictureAndLocation() throws Exception {
        open();
        choose(activity.contactType, "Retailer");
        activity.name.setText("Wakad Agro Hub");
        activity.mobileNo.setText("9822000099");
        // The chosen super distributor and distributor are checked later by their server ids, 1
        // and 3.
        choose(activity.superDistributor, "Deccan Agro Traders");
        choose(activity.distributor, "Kothrud Krishi Kendra");

        // Focusing the date-of-birth field is what opens the DatePickerDialog that is looked up
        // below under its tag.
        activity.cp_dob.requestFocus();
        shadowOf(activity).setCurrentFocus(activity.cp_dob); // Robolectric's activity keeps no focus of its own
        shadowOf(getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // The picker's month is zero-based, so 1 here means February, which gives "14/02/1990".
        picker.onDayOfMonthSelected(1990, 1, 14);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals("14/02/1990", activity.cp_dob.getText().toString());

        // The camera intent carries the EXTRA_OUTPUT Uri. The test writes a JPEG there just as a
        // camera app would, then reports RESULT_OK.
        Intent shot = camera(activity, activity.cameraPicture);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 8 RGB image is encoded once and its bytes are kept, so the upload can later be
        // compared byte for byte.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg.toByteArray());
        }
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.removePicture.getVisibility());
        // Change Picture, then the camera is cancelled: the picture taken stays
        shadowOf(activity).receiveResult(camera(activity, activity.cameraPicture), Activity.RESULT_CANCELED, null);

        submitWithLocation(18.5975, 73.7898);
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject saved = serverAccount("Wakad Agro Hub");
        assertEquals("9822000099", saved.getString("mobile_no"));
        assertEquals("Retailer", saved.getString("type"));
        assertEquals(1, saved.getInt("super_distributor_id"));
        assertEquals(3, saved.getInt("distributor_id"));
        assertEquals("14/02/1990", saved.getString("cp_dob"));
        assertEquals(18.5975, saved.getDouble("latitude"), 1e-9);
        // image_url is a path relative to the server root. Fetching it and comparing the exact
        // bytes shows that the file was uploaded unchanged.
        byte[] stored = new URL("http://127.0.0.1:" + server.getPort() + "/" + saved.getString("image_url")).openStream().readAllBytes();
        assertArrayEquals(jpeg.toByteArray(), stored);
    }

    @Test
    public void submitChecksMobileNameAndTypeInTurn() throws Exception {
        open();
        // The checks run in a fixed order, mobile then name then type, each reported alone. A name
        // of only spaces counts as empty.
        activity.submit.performClick();
        assertEquals("Mobile number cannot be empty.", snackbar(activity));
        activity.mobileNo.setText("9822000099");
        activity.name.setText("   ");
        activity.submit.performClick();
        assertEquals("Name cannot be empty.", snackbar(activity));
        activity.name.setText("Wakad Agro Hub");
        activity.submit.performClick();
        assertEquals("Select account type first.", snackbar(activity));
        // A failed check must leave submit usable.
        assertTrue(activity.submit.isEnabled());
    }

    @Test
    public void noLocationOffersRetryAndServerRefusalShowsItsMessage() throws Exception {
        open();
        choose(activity.contactType, "Distributor");
        activity.name.setText("Second Deccan");
        activity.mobileNo.setText("9822000001");
        activity.submit.performClick();
        // Result code 2 with a "message" extra is how LocationActivity reports failure;
        // locationAnswer() asserts that 1 is success.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 2,
                new Intent().putExtra("message", "Location (GPS) is turned off"));
        assertEquals("Location (GPS) is turned off", snackbar(activity));
        assertTrue(activity.submit.isEnabled());
        // The snackbar's action retries by starting LocationActivity again, which the next lines
        // check.
        snackbarAction(activity);
        Intent retry = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LocationActivity.class.getName(), retry.getComponent().getClassName());
        shadowOf(activity).receiveResult(retry, 1, locationAnswer(18.5, 73.8));
        waitFor(() -> activity.submit.isEnabled());
        // The mobile number belongs to an existing account, so the server refuses and its message
        // is shown. The screen stays open and no account is stored.
        assertEquals("Mobile number 9822000001 is already taken by Deccan Agro Traders", snackbar(activity));
        assertFalse(activity.isFinishing());
        assertNull(serverAccount("Second Deccan"));
    }

    @Test
    public void fieldsShownAndSentFollowTheTypesTier() throws Exception {
        open();
        choose(activity.contactType, "Retailer");
        // The string lists the visible fields in the order of the names array in shown(), each
        // followed by a space.
        assertEquals("address dob anniversary primary secondary ", shown());
        // A distributor chosen under Retailer and a state chosen under Super Distributor are both
        // left behind by the switch to Distributor. The assertions at the end check that neither
        // is sent.
        choose(activity.distributor, "Kothrud Krishi Kendra");
        choose(activity.contactType, "Super Distributor");
        assertEquals("billing shipping state ", shown());
        choose(activity.state, "Goa");
        choose(activity.contactType, "Distributor");
        assertEquals("address dob anniversary primary ", shown());
        choose(activity.superDistributor, "Sahyadri Supplies");
        activity.name.setText("Pimpri Agro Depot");
        activity.mobileNo.setText("9822000098");
        submitWithLocation(18.62, 73.80);
        waitFor(() -> activity.isFinishing());
        JSONObject saved = serverAccount("Pimpri Agro Depot");
        // Sahyadri Supplies is super distributor id 2 on the server.
        assertEquals(2, saved.getInt("super_distributor_id"));
        assertFalse(saved.has("distributor_id"));
        assertFalse(saved.has("state_id"));
    }

    private void open() throws Exception {
        signIn();
        activity = Robolectric.buildActivity(ContactCreateActivity.class).setup().get();
        // Waiting for exact list sizes, not just non-empty lists, keeps choose() from running
        // before all of the server's entries are in the spinners.
        waitFor(() -> activity.typeList.size() == 4 && activity.superDistributorList.size() == 3
                && activity.distributorList.size() == 3 && activity.stateList.size() == 6);
    }

    private void submitWithLocation(double lat, double lng) {
        activity.submit.performClick();
        // Submit must ask LocationActivity for a result before anything is sent. The answer is
        // then fed back as if it came from that activity.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LocationActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(activity).receiveResult(asked, 1, locationAnswer(lat, lng));
    }

    /** The tier-dependent fields on screen. */
    private String shown() {
        String shown = "";
        String[] names = {"address", "billing", "shipping", "dob", "anniversary", "state", "primary", "secondary"};
        // Text fields are checked two levels up, where the screen hides the whole field. The
        // spinners are checked directly. The names match by index, so "primary" is the super
        // distributor and "secondary" is the distributor.
        View[] views = {(View) activity.address.getParent().getParent(), (View) activity.billingAddress.getParent().getParent(),
                (View) activity.shippingAddress.getParent().getParent(), (View) activity.cp_dob.getParent().getParent(),
                (View) activity.cp_anniversary.getParent().getParent(), activity.state, activity.superDistributor, activity.distributor};
        for (int i = 0; i < names.length; i++)
            if (views[i].getVisibility() == View.VISIBLE)
                shown += names[i] + " ";
        return shown;
    }
}
