/*
 * Starts the app the way a launcher does and saves a picture of its first screen. It asks the
 * package manager for the launch intent, loads the activity class it names and runs it through
 * Robolectric's lifecycle. It checks that this is the sign-in screen, then draws the window into a
 * bitmap and writes it out as a PNG.
 */
package com.it.kattamitta.customer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app as a launcher does, from the manifest's launcher intent, and writes a screenshot of its first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherOpensSignInScreen() throws Exception {
        TestSupport.startBackend();
        Intent launch = TestSupport.context().getPackageManager().getLaunchIntentForPackage(TestSupport.context().getPackageName());
        // asSubclass throws ClassCastException when the launch target is not an Activity, so a bad
        // manifest entry fails here and not inside buildActivity.
        Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate and resume and makes the window visible, which
        // gives the decor view a laid-out size for the bitmap.
        Activity activity = Robolectric.buildActivity(first, launch).setup().get();
        assertEquals("com.it.kattamitta.customer.activities.SigninActivity", activity.getClass().getName());

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if either side is zero, so this also fails when the window was never
        // laid out.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target directory must already
        // exist there or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
