/*
 * Stand-in for the Douyin open SDK's video media (com.bytedance.sdk.open.aweme.base.VideoObject),
 * which is not served here. It holds the paths of the videos to share.
 */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject {

    public ArrayList<String> mVideoPaths;
}
