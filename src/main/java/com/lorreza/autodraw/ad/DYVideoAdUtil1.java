/*
 * Loads a rewarded video from the openadsdk SDK and shows it as soon as it arrives, then opens
 * AutoDrawActivity with the caller's type in the "draw_type" extra. If the load fails, it hands
 * the same context and type to YLHVideoAdUtil instead. The ad and an error flag are static, so
 * every call shares them and each new load resets the flag. The context must be an Activity,
 * because showing the ad casts it to one.
 */
package com.lorreza.autodraw.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lorreza.autodraw.ui.AutoDrawActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class DYVideoAdUtil1 {

    /**
     * Slot id sent as the code id of every request built in loadVideoAd.
     */
    static final String DY_VIDEOID = "945439906";

    /**
     * Holds the most recently loaded ad; each successful load overwrites it, so overlapping loads
     * share one slot.
     */
    private static TTRewardVideoAd mttRewardVideoAd;
    /**
     * Lets onAdClose tell whether onVideoError has already opened drawing, so drawing is not
     * started twice for one ad.
     */
    private static boolean isVideoError;

    public static void loadVideoAd(final Context context, final int type) {
        // Reset first so an error flag left by a previous ad does not stop drawing from opening
        // after this one closes.
        isVideoError = false;
        //step1:初始化sdk
        TTAdManager ttAdManager = TTAdManagerFactory.getInstance(context);
        //step2:创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = ttAdManager.createAdNative(context);

        // The reward name and the amount 1 are labels shown in the player; the 500x500 dp size
        // applies only to template ads.
        AdSlot adSlot = new AdSlot.Builder()

                //广告位id
                .setCodeId(DY_VIDEOID)

                //是否支持深度链接
                .setSupportDeepLink(true)

                //激励视频中标注的奖励的名称
                .setRewardName("解锁晶格画功能")

                //激励视频中标注的奖励的数量
                .setRewardAmount(1)

                //模板广告需要设置期望个性化模板广告的大小,单位dp
                .setExpressViewAcceptedSize(500, 500)

                //. 设置用户id，用于标识用户
                .setUserID("user123")

                //media_extra服务器端透传数据
                .setMediaExtra("media_extra")

                //屏幕方向
                .setOrientation(2)

                //构建AdSlot
                .build();
        // The request is asynchronous: this method returns before any callback runs, and the
        // callbacks use the captured context and type.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.i("xcf","-----------onError------------s:" + s);

                // Load failure does not end the flow; the other provider is tried, and it opens
                // drawing itself on close or error.
                Toast.makeText(context,"视频准备中...",Toast.LENGTH_SHORT).show();
                YLHVideoAdUtil ylhVideoAdUtil = new YLHVideoAdUtil();
                ylhVideoAdUtil.getVideoAd(context,type);

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // Stored before the listener is attached and the ad is shown, so the cached-log
                // callback can print it.
                mttRewardVideoAd = ttRewardVideoAd;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.i("xcf","-----------onAdShow------------");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.i("xcf","-----------onAdVideoBarClick------------");
                    }

                    @Override
                    public void onAdClose() {
                        // Closing the ad opens drawing whether or not onRewardVerify reported a
                        // verified reward, unless a playback error already opened it.
                        if (!isVideoError) {
                            startDraw(context,type);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i("xcf","-----------onVideoComplete------------");

                    }

                    @Override
                    public void onVideoError() {
                        Log.i("xcf","-----------onVideoError------------");

                        // Set before starting drawing, so that a later onAdClose for the same ad
                        // skips a second launch.
                        isVideoError = true;
                        startDraw(context,type);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.i("xcf","-----------onRewardVerify------------");

                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i("xcf","-----------onSkippedVideo------------");
                    }
                });
                if (mttRewardVideoAd != null) {
                    // Throws ClassCastException if the context passed to loadVideoAd is not an
                    // Activity.
                    mttRewardVideoAd.showRewardVideoAd((Activity)context);
                }
            }

            @Override
            public void onRewardVideoCached() {
                Log.i("xcf","-----------onRewardVideoCached------------mttRewardVideoAd:" + mttRewardVideoAd);

            }
        });
    }

    /**
     * Shared by the close and error paths so both open the same screen with the same "draw_type"
     * extra.
     */
    private static void startDraw(Context context,int type) {
        Intent intent = new Intent(context, AutoDrawActivity.class);
        intent.putExtra("draw_type",type);
        context.startActivity(intent);
    }

}
