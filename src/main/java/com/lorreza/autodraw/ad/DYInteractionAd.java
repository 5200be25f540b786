/*
 * Loads one 300×300 interaction express ad through TTAdSdk when AdCountControl allows it, choosing
 * between two code ids at random. On load, the first ad is counted through getNetTime, rendered,
 * and shown from the onRenderSuccess callback that bindAdListener sets. mTTAd keeps the latest ad
 * until destroyAd releases it.
 */
package com.lorreza.autodraw.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;
import java.util.Random;

public class DYInteractionAd {
    /**
     * Latest loaded ad, replaced on each successful load and kept for destroyAd.
     */
    private TTNativeExpressAd mTTAd;

    /**
     * context must be an Activity, because it is cast to one here and in the callbacks.
     */
    public void loadAd(Context context) {

        if (!AdCountControl.get().isLoadAd((Activity) context)) {
            return;
        }
        // nextInt(2) yields 0 or 1 with equal chance, picking one of two code ids.
        int nextInt = new Random().nextInt(2);
        String id;
        if (nextInt == 0) {
            id = "948272609";
        } else {
            id = "948272600";
        }
        loadAd(context, id);
    }

    private void loadAd(Context context, String id) {
        // Requests a single ad (setAdCount(1)), so only the first list element is used.
        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setExpressViewAcceptedSize(300, 300)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setOrientation(1)
                .build();
        adNativeLoader.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("xcf", "-------onError----code:" + code + ",message:" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.i("xcf", "------onNativeExpressAdLoad-----ads:" + ads);
                // A null or empty result counts nothing and shows nothing.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // The ad is counted before rendering, so it counts even if rendering later fails.
                AdCountControl.get().getNetTime((Activity) context);
                mTTAd = ads.get(0);
                mTTAd.render();
                // The ad is shown only from onRenderSuccess; a render failure shows nothing.
                bindAdListener(mTTAd, context);
            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad, Context context) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                ad.showInteractionExpressAd((Activity) context);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onAdDismiss() {
            }
        });
    }

    /**
     * Destroys and clears the ad; after the first call, further calls do nothing.
     */
    public void destroyAd() {
        if (mTTAd != null) {
            mTTAd.destroy();
            mTTAd = null;
        }
    }
}
