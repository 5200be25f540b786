/*
 * Switches the splash ad provider on each call, storing the next index in the default
 * SharedPreferences under "adtype". Index 0 loads DYSplashAd and index 1 loads YLHSplashAd; the
 * index then advances and wraps at AD_MODE_TOTAL.
 */
package com.lorreza.autodraw.adauto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorreza.autodraw.ad.DYSplashAd;
import com.lorreza.autodraw.ad.YLHSplashAd;

public class SplashControll {

    //是否自动轮换广告类型
    private static final boolean AUTO_MODE = true;

    private static final int AD_MODE_TOTAL = 2;

    public static void showSplashAd(Context context, ViewGroup adContainer, TextView skipContainer,
                                    final Handler handler) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0, so the first launch shows DYSplashAd.
        int splashAdIndex = preferences.getInt("adtype",0);
        if (AUTO_MODE) {
            switch (splashAdIndex) {
                case 0:
                    DYSplashAd.loadSplashAd(context, adContainer, skipContainer, handler);
                    break;
                case 1:
                    // This provider needs an Activity, so the context passed in must be one.
                    YLHSplashAd.fetchSplashAD((Activity) context,adContainer, skipContainer, handler);
                    break;
            }
            splashAdIndex++;
            // Wraps the index, e.g. after index 1 it becomes 2, which resets to 0; a stored value
            // outside 0 and 1 matches no case, so no ad is requested on that call.
            if (splashAdIndex >= AD_MODE_TOTAL) {
                splashAdIndex = 0;
            }
            // commit writes synchronously, so the next launch reads the updated index even if the
            // app stops right after.
            preferences.edit().putInt("adtype",splashAdIndex).commit();
        }
    }
}
