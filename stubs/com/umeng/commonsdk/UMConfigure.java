/*
 * Stand-in for Umeng's configuration entry (com.umeng.commonsdk.UMConfigure), which is not served here.
 * Nothing is sent anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    /**
     * Called once the user has agreed to the privacy terms.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
