/*
 * Loads a full-screen video ad and shows it once it is cached, but only if both AdCountControl and
 * AdClickControl allow it. A counter stored in Myapp.mSettings rotates the code id through four
 * values, one per call. On a load error it retries with the next id in getOtherId's cycle, limited
 * by the instance field count. A cached ad is counted, shown, and its bar click is handed to
 * AdClickControl.
 */
package com.lorreza.autodraw.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lorreza.autodraw.Myapp;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class DYInteractionAd1 {
    /**
     * Ad being shown; destroyAd only drops this reference.
     */
    private TTFullScreenVideoAd mTTAd;

    public void loadAd(Context context) {
        // If the count check fails, AdClickControl is not consulted.
        if (!AdCountControl.get().isLoadAd((Activity) context)) {
            return;
        }
        if (!AdClickControl.get().isLoadAd((Activity) context)) {
            return;
        }
        // The stored value is reduced mod 4 before the increment, so it cycles through 1 to 4.
        // Example: stored 3 gives index 3 and stores 4; the next call reads 4, gets index 0 and
        // stores 1.
        int count = Myapp.mSettings.getInt("dyad_count_key", 0);
        count = count % 4;
        String id = "952214301";
        switch (count) {
            case 0:
                id = "952214301";
                break;
            case 1:
                id = "952214672";
                break;
            case 2:
                id = "952214792";
                break;
            case 3:
                id = "952214807";
                break;
            // Reached only for a negative stored value, which Java's % keeps negative; that case
            // keeps the first id.
            default:
                break;
        }
        count++;
        // commit writes synchronously, so the next call sees the new value.
        Myapp.mSettings.edit().putInt("dyad_count_key", count).commit();

        loadAd(context, id);
    }

    /**
     * Error counter shared by every load on this instance and not reset here. Only the first error
     * over the instance's life triggers a retry.
     */
    int count = 0;

    private void loadAd(Context context, String id) {
        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(context);
        // Orientation 2 with the PRELOAD load type; the ad is shown from the cached callback, not
        // on load.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(2)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        adNativeLoader.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("xcf", "--------onError--------code:" + code + ",message:" + message);
                // First error: count becomes 1, so it retries. Later errors: 2 or more, so it
                // stops.
                count++;
                if (count < 2) {
                    loadAd(context, getOtherId(id));
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.i("xcf", "--------onFullScreenVideoAdLoad--------");
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.i("xcf", "--------onFullScreenVideoCached--------");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.i("xcf", "--------onFullScreenVideoCached--------ttFullScreenVideoAd:" + ad);
                // Each cached ad is counted before it is shown.
                AdCountControl.get().getNetTime((Activity) context);
                bindAdListener(context, ad);
            }
        });
    }

    private void bindAdListener(Context context, TTFullScreenVideoAd ad) {
        mTTAd = ad;
        // Shown in the GAME_GIFT_BONUS scene with no custom scene name; the interaction listener
        // is set right after.
        mTTAd.showFullScreenVideoAd((Activity) context, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        mTTAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.i("xcf", "--------onAdShow--------");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.i("xcf", "--------onAdVideoBarClick--------");
                // The click is passed to AdClickControl: first getNetTime, then autoClose, in that
                // order.
                AdClickControl.get().getNetTime((Activity) context);
                AdClickControl.get().autoClose((Activity) context);
            }

            @Override
            public void onAdClose() {
                Log.i("xcf", "--------onAdClose--------");
            }

            @Override
            public void onVideoComplete() {
                Log.i("xcf", "--------onVideoComplete--------");
            }

            @Override
            public void onSkippedVideo() {
                Log.i("xcf", "--------onSkippedVideo--------");
            }

        });
    }

    public void destroyAd() {
        if (mTTAd != null) {
            mTTAd = null;
        }
    }

    /**
     * Maps each id to the next one in the switch order; the last id, and any unknown id, wrap to
     * the first.
     */
    private String getOtherId(String s) {
        if ("952214301".equals(s)) {
            return "952214672";
        } else if ("952214672".equals(s)) {
            return "952214792";
        } else if ("952214792".equals(s)) {
            return "952214807";
        }
        return "952214301";

    }

}
