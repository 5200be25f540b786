/*
 * Stand-in for the Douyin open SDK's share request (com.bytedance.sdk.open.aweme.share.Share), which
 * is not served here. The request carries the media to share.
 */
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;

public class Share {

    public static class Request extends BaseReq {

        public MediaContent mMediaContent;
    }
}
