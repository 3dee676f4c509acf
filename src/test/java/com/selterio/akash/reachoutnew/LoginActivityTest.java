package com.selterio.akash.reachoutnew;

import com.selterio.akash.reachoutnew.utilities.ApplicationController;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginActivityTest extends ServerTestBase {
    @Test
    public void signInOpensTheMainScreen() throws Exception {
        final LoginActivity activity = login("acme traders", "ravi", "ravi123", true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertNotNull(ApplicationController.getInstance().getAccessToken());
        assertEquals("Ravi Kulkarni", ApplicationController.getInstance().getEmployee().getName());
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
