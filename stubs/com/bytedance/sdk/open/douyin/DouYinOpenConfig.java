/*
 * Stand-in for the Douyin open SDK's config (com.bytedance.sdk.open.douyin.DouYinOpenConfig),
 * which is not served here. It keeps the app's client key.
 */
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {

    public String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
