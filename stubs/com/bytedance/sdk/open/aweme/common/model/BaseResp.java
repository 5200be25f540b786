/*
 * Stand-in for the Douyin open SDK's response base (com.bytedance.sdk.open.aweme.common.model.BaseResp),
 * which is not served here.
 */
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
}
