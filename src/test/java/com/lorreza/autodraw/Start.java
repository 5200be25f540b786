/*
 * Drives a Robolectric launch from the package's own launch intent, through the privacy dialog and
 * the countdown, into MainActivity, and saves a PNG of each stage through shot. The steps in start
 * must stay in this order. The dialog is read as the most recent one shown, and its button is
 * clicked before the main looper is advanced. The started-activity intent exists only after that
 * advance, and the home activity is built from it. shot renders a view at its current laid-out
 * size, so it is only called on views whose activities have been through setup.
 */
package com.lorreza.autodraw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lorreza.autodraw.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does (Myapp, then the launcher activity), answers the privacy dialog with
 * 同意, lets the countdown run to the home screen and writes a PNG of each screen under
 * target/screens/. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The launcher activity is resolved from the manifest through the package manager, so a
        // change of launcher class is followed without editing the test.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass fails fast with ClassCastException if the launcher class is not an Activity.
        // setup runs create, start, resume and visible, so the privacy dialog shown during startup
        // already exists.
        Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        shot(privacy.getWindow().getDecorView(), "1-privacy");
        privacy.findViewById(R.id.right_button).performClick();   // 同意
        shot(first.getWindow().getDecorView(), "2-countdown");
        // This advances the main looper clock by six seconds so the posted countdown callbacks
        // run. If nothing was started by then, next is null and the next line throws
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // This runs the tasks that the home activity posted during setup, so the screenshot shows
        // their result.
        shadowOf(Looper.getMainLooper()).idle();
        shot(home.getWindow().getDecorView(), "3-home");
    }

    private static void shot(View view, String name) throws Exception {
        // With the w360dp-h640dp-xhdpi qualifiers, density 2 gives a 720x1280 pixel decor view. A
        // view that was never laid out has size 0, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored, because it is false when the directory already exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
