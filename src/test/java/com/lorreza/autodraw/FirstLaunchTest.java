/*
 * Checks the launch screen FirstActivity under Robolectric. On a first launch it shows a consent
 * dialog. Its left button finishes the activity without recording consent. Its right button stores
 * AGREE_SECRET, sets the ad config and the policy grant, and starts a countdown that opens
 * MainActivity. Later launches skip the dialog, keep a stored "first_time" value and record one
 * only when it is absent. The tests move the paused main looper forward by whole seconds with
 * idle, and read each started screen through nextScreen.
 */
package com.lorreza.autodraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lorreza.autodraw.ui.FirstActivity;
import com.lorreza.autodraw.ui.MainActivity;
import com.mob.MobSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Before
    public void clearStandIns() {
        // Resets static SDK state that carries over between tests, so assertNull(getAdConfig())
        // and the policy checks always start from an unconsented state.
        TTAdSdk.updateAdConfig(null);
        MobSDK.submitPolicyGrantResult(false);
    }

    /**
     * Moves the main looper's clock forward and runs every posted or delayed task that falls due
     * in that span; the countdown only ticks through this call.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /**
     * Pops the next started activity intent, so a repeated call returns null unless another start
     * happened in between; gives the full class name or null.
     */
    private static String nextScreen(FirstActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchAsksAndAgreeingCountsDownToHome() {
        FirstActivity declined = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The dialog created during setup; getLatestDialog returns the most recently shown one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("不同意", ((TextView) dialog.findViewById(R.id.left_button)).getText().toString());
        dialog.findViewById(R.id.left_button).performClick();
        // Declining must finish the screen while leaving both the consent flag and the ad config
        // unset.
        assertTrue(declined.isFinishing());
        assertFalse(Myapp.mSettings.getBoolean(Myapp.AGREE_SECRET, false));
        assertNull(TTAdSdk.getAdConfig());

        // asked again on the next launch; 同意 this time
        FirstActivity agreed = Robolectric.buildActivity(FirstActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("同意", ((TextView) dialog.findViewById(R.id.right_button)).getText().toString());
        dialog.findViewById(R.id.right_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Myapp.mSettings.getBoolean(Myapp.AGREE_SECRET, false));
        assertNotNull(TTAdSdk.getAdConfig());
        assertTrue(MobSDK.isPolicyGranted());
        // Agreeing also measures the screen, so the stored width is positive.
        assertTrue(Myapp.getmSWidth() > 0);

        // Four seconds in, the counter reads "2 跳过" and nothing has started; two more seconds, six
        // in all, open MainActivity and finish the launch screen.
        idle(4);
        assertNull(nextScreen(agreed));
        assertEquals("2 跳过", ((TextView) agreed.findViewById(R.id.symmetry_count)).getText().toString());
        idle(2);
        assertEquals(MainActivity.class.getName(), nextScreen(agreed));
        assertTrue(agreed.isFinishing());
    }

    @Test
    public void laterLaunchCountsDownWithoutDialogAndKeepsFirstTime() {
        // Presets consent and a first_time value so setup takes the returning path; commit writes
        // synchronously, before the activity reads the settings.
        Myapp.mSettings.edit().putBoolean(Myapp.AGREE_SECRET, true).putLong("first_time", 1234L).commit();
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity activity = controller.get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1234L, Myapp.mSettings.getLong("first_time", 0));
        // Without a dialog, three seconds is still too early, while five seconds in total have
        // opened the home screen.
        idle(3);
        assertNull(nextScreen(activity));
        idle(2);
        assertEquals(MainActivity.class.getName(), nextScreen(activity));

        // the first launch records its time once
        Myapp.mSettings.edit().remove("first_time").commit();
        FirstActivity again = Robolectric.buildActivity(FirstActivity.class).setup().get();
        long recorded = Myapp.mSettings.getLong("first_time", 0);
        assertTrue(recorded > 0);
        // tapping the counter goes home at once, only once
        again.findViewById(R.id.symmetry_count).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(again));
        // Idling past the whole countdown after the tap starts nothing more, so the tap and the
        // countdown together launch MainActivity only once.
        idle(6);
        assertNull(nextScreen(again));
    }
}
