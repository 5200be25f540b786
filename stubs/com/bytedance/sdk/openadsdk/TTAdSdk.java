/*
 * Stand-in for the Pangle ad SDK's entry point (com.bytedance.sdk.openadsdk), which is not served here.
 * It keeps the configuration it is given and hands out loaders that answer "no ad".
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static TTAdConfig adConfig;
    private static final TTAdManager adManager = new TTAdManager();

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        adConfig = config;
        if (callback != null) {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    /**
     * Replaces the configuration, e.g. the personalised-ads setting given as data.
     */
    public static void updateAdConfig(TTAdConfig config) {
        adConfig = config;
    }

    public static TTAdConfig getAdConfig() {
        return adConfig;
    }
}
