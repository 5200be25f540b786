/*
 * Stand-in for the Douyin open SDK's media holder (com.bytedance.sdk.open.aweme.base.MediaContent),
 * which is not served here.
 */
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {

    public VideoObject mMediaObject;
}
