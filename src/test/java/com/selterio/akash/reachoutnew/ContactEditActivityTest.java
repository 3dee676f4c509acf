package com.selterio.akash.reachoutnew;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ContactEditActivityTest extends ContactTestBase {
    ContactEditActivity activity;

    @Test
    public void editsAnAccountKeepingWhatWasNotChanged() throws Exception {
        open("Baner Green Mart");
        assertEquals("Baner Green Mart", activity.name.getText().toString());
        assertEquals("14/02/1985", activity.cp_dob.getText().toString());
        assertEquals("Deccan Agro Traders", activity.superDistributor.getSelectedItem());
        assertEquals("Kothrud Krishi Kendra", activity.distributor.getSelectedItem());
        activity.address.setText("Pashan Link Road, Baner, Pune");
        activity.submit.performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject saved = serverAccount("Baner Green Mart");
        assertEquals("Pashan Link Road, Baner, Pune", saved.get("address").getAsString());
        assertEquals("14/02/1985", saved.get("cp_dob").getAsString());
        assertEquals("10/05/2010", saved.get("cp_anniversary").getAsString());
        assertEquals(1, saved.get("super_distributor_id").getAsInt());
        assertEquals(3, saved.get("distributor_id").getAsInt());
        assertEquals("Retailer", saved.get("type").getAsString());
    }

    @Test
    public void primaryAccountSavesItsStateAndPictureRemoval() throws Exception {
        open("Deccan Agro Traders");
        assertEquals(View.GONE, ((View) activity.address.getParent().getParent()).getVisibility());
        assertEquals("12 Market Yard, Pune", activity.billingAddress.getText().toString());
        assertEquals("Maharashtra", activity.state.getSelectedItem());
        activity.state.setSelection(activity.stateList.indexOf("Goa"));
        activity.removePicture.performClick();
        shadowOf(getMainLooper()).idle();
        activity.submit.performClick();
        waitFor(() -> activity.isFinishing());
        JsonObject saved = serverAccount("Deccan Agro Traders");
        assertEquals(4, saved.get("state_id").getAsInt());
        assertEquals("images/no_photo.jpg", saved.get("image_url").getAsString());
    }

    @Test
    public void submitChecksNameAndMobileAndShowsTheServersRefusal() throws Exception {
        open("Katraj Kisan Seva");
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
        assertEquals("9822000007", serverAccount("Katraj Kisan Seva").get("mobile_no").getAsString());
    }

    private void open(String name) throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactEditActivity.class).putExtra("contact", contact(name));
        activity = Robolectric.buildActivity(ContactEditActivity.class, intent).setup().get();
        waitFor(() -> activity.submit.isEnabled() && activity.superDistributorList.size() == 3
                && activity.distributorList.size() == 3 && activity.stateList.size() == 6);
        shadowOf(getMainLooper()).idle();
    }
}
