/*
 * Fetches a splash ad through the com.qq.e SplashAD API into the caller's container and uses the
 * caller's TextView as the skip control and countdown. When the ad appears, pending what-0
 * messages on the caller's handler are removed. On dismissal, MainActivity opens and the splash
 * activity finishes, but only when the splash activity is still on top of the task.
 */
package com.lorreza.autodraw.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.ui.MainActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class YLHSplashAd {
    public static final String SplashPosID = "8091712695484321";

    public static void fetchSplashAD(final Activity activity, ViewGroup adContainer, final TextView skipContainer,
                               final Handler handler) {

        new SplashAD(activity, skipContainer, SplashPosID, new SplashADListener() {
            @Override
            public void onADDismissed() {
                // Guards against launching MainActivity when the user has already left the splash
                // screen.
                if (isTopActivity(activity)) {
                    startCheckActivity(activity);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.i("xcf","----------onNoAD---------" + "adError:" + adError.getErrorMsg());
            }

            @Override
            public void onADPresent() {
                Log.i("xcf","----------onNoAD---------");

                skipContainer.setVisibility(View.VISIBLE);
                // Cancels the caller's pending message with what 0 once the ad is visible, so that
                // message does not run during the ad.
                handler.removeMessages(0);
            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADTick(long l) {
                // The tick is in milliseconds and is rounded to whole seconds for the
                // R.string.second format, e.g. 2600 ms gives Math.round(2.6) = 3.
                skipContainer.setText(activity.getString(R.string.second, Math.round(l / 1000f)));
            }

            @Override
            public void onADExposure() {
                Log.i("xcf","----------onADExposure---------");

            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Log.i("xcf","----------onADLoaded---------");
            }
        }, 0).fetchAndShowIn(adContainer);
    }

    /**
     * Asks for at most one running task and compares its top activity's class name with this
     * activity's class name by substring match.
     */
    private static boolean isTopActivity(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService
                (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager
                .getRunningTasks(1);
        return runningTaskInfo.get(0).topActivity.getClassName()
                .contains(activity.getClass().getName());
    }

    private static void startCheckActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        // Finishing the splash activity keeps Back from returning to it.
        activity.finish();
    }
}
