/*
 * Stand-in for the Douyin open SDK's api (com.bytedance.sdk.open.douyin.api.DouYinOpenApi), which
 * is not served here. Without the SDK nothing can reach Douyin: share answers false (Douyin not
 * installed), and no Douyin answer can arrive for handleIntent to hand on.
 */
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {

    public boolean handleIntent(Intent intent, IApiEventHandler eventHandler) {
        return false;
    }

    public boolean share(Share.Request request) {
        return false;
    }
}
