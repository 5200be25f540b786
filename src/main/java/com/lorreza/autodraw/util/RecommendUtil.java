/*
 * Keeps the personalized recommendation switch in preferences and pushes its value into the ad SDK
 * config.
 */
package com.lorreza.autodraw.util;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lorreza.autodraw.Myapp;

/**
 * 个性化推荐开关，存在Myapp.mSettings里，默认开启
 */
public class RecommendUtil {

    private static final String SHOW_RECOMMEND_KEY = "show_recommend_key";

    public static boolean isShowRecommend() {
        // Defaults to true when the value was never set.
        return Myapp.mSettings.getBoolean(SHOW_RECOMMEND_KEY, true);
    }

    public static void setShowRecommend(boolean show) {
        Myapp.mSettings.edit().putBoolean(SHOW_RECOMMEND_KEY, show).commit();
    }

    /**
     * 把开关交给穿山甲的个性化广告设置：1开启，0关闭
     */
    public static void setCsjRecommend() {
        // Reads the saved value, so call this after setShowRecommend for a change to reach the
        // SDK.
        boolean show = isShowRecommend();
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder()
                .data("[{\"name\":\"personal_ads_type\",\"value\":\"" + (show ? "1" : "0") + "\"}]")
                .build());
    }
}
