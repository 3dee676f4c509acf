/*
 * Launches the login screen under Robolectric against the server URL given by the "server" system
 * property, or a local default when it is unset. It lets the main looper run for about a second of
 * real time, then draws the window's decor view into a bitmap and writes it as a PNG.
 */
package com.selterio.akash.reachoutnew;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selterio.akash.reachoutnew.utilities.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (README): Robolectric creates the application from the
 * manifest; this launches the launcher activity against the server given by -Dserver and writes
 * the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The URL is stored in the app's shared preferences before the activity is built, the same
        // way ServerTestBase sets it for the tests.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SHARED_PREF_NAME, 0).edit()
                .putString(AppConstants.KEY_SERVER_URL, System.getProperty("server", "http://127.0.0.1:8080/")).commit();
        View screen = Robolectric.buildActivity(LoginActivity.class).setup().visible().get().getWindow().getDecorView();
        // Fifty rounds of a 20 ms sleep followed by a looper idle give network answers about one
        // second to arrive and be handled.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
