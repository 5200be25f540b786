/*
 * Stand-in for the Douyin open SDK's entry (com.bytedance.sdk.open.douyin.DouYinOpenApiFactory),
 * which is not served here. It keeps the config from init and makes the api
 * (which answers that Douyin is not installed).
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {

    private static DouYinOpenConfig sConfig;

    public static void init(DouYinOpenConfig config) {
        sConfig = config;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi();
    }
}
