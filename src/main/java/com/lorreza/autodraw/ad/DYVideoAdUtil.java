/*
 * Loads a reward video ad and starts AutoDrawActivity with the given drawType, depending on how
 * the ad ends. Shared state lives in static fields that each loadVideoAd call resets: isComplete
 * is set when playback ends, and isRewardArrived comes from the reward callback. Load and playback
 * errors also start drawing, while closing without completion or a valid reward only shows a
 * toast. This path does not check AdCountControl.
 */
package com.lorreza.autodraw.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lorreza.autodraw.ui.AutoDrawActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class DYVideoAdUtil {

    /**
     * Resets the static flags at the start, so overlapping calls share and overwrite them.
     */
    public static void loadVideoAd(Context context, int drawType, String id, Handler mHandler) {
        isComplete = false;
        isRewardArrived = false;
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)
                .setUserID("user123")
                .setMediaExtra("media_extra")
                .setOrientation(2)
                .build();
        //请求广告
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String s) {
                Log.i("xcf", "-----------onError------------s:" + s);
                // A load failure still starts drawing, so the user isn't blocked.
                startDraw(context, drawType);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Kept in a static field so the cached callback can log it and the show call below
                // can use it.
                mttRewardVideoAd = ad;
                //调用showRewardVideoAd 展示广告

                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    /**
                     * 视频广告visible在屏幕上，回调给开发者
                     */
                    public void onAdShow() {
                        Log.i("xcf", "-----------onAdShow------------");
                    }

                    @Override
                    /**
                     * 视频广告的点击下载区域，回调给开发者
                     */
                    public void onAdVideoBarClick() {
                        Log.i("xcf", "-----------onAdVideoBarClick------------");
                    }

                    @Override
                    /**
                     * 视频广告关闭，回调给开发者
                     *
                     */
                    public void onAdClose() {
                        Log.i("xcf", "-----------onAdClose------------");
                        // onVideoComplete has already started drawing, so close skips a second
                        // start.
                        if (isComplete) {
                            return;
                        }
                        // A valid reward without full playback still starts drawing; otherwise the
                        // toast tells the user the unlock failed.
                        if (isRewardArrived) {
                            startDraw(context, drawType);
                        } else {
                            Toast.makeText(context, "未完整观看视频，解锁失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    /**
                     * 视频广告播放完成，回调给开发者
                     *
                     */
                    public void onVideoComplete() {
                        // Set before startDraw so the later onAdClose returns early.
                        isComplete = true;
                        startDraw(context, drawType);
                        Log.i("xcf", "-----------onVideoComplete------------");
                    }

                    @Override
                    public void onVideoError() {
                        Log.i("xcf", "-----------onVideoError------------");
                        // Playback errors start drawing as a fallback; isComplete is not set here.
                        startDraw(context, drawType);
                    }

                    @Override
                    /**
                     * 视频广告达到奖励条件回调，
                     *
                     * @param rewardVerify 奖励是否有效
                     * @param rewardAmount 奖励的数量
                     * @param rewardName   奖励的名称
                     */
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName
                            , int errorCode, String errorMsg) {
                    }

                    @Override
                    /**
                     * 视频广告达到奖励条件回调
                     *
                     * @param isRewardValid 奖励是否有效
                     * @param rewardType    奖励的name，reward的type
                     * @param extraInfo     拓展信息
                     */
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        // Only validity is kept; the reward type and extra info are ignored.
                        isRewardArrived = isRewardValid;
                    }

                    @Override
                    /**
                     * 视频广告跳过点击
                     *
                     */
                    public void onSkippedVideo() {
                        Log.i("xcf", "-----------onSkippedVideo------------");

                    }
                });
                // The listener is attached before showing, so no callback from the show is missed.
                if (mttRewardVideoAd != null) {
                    mttRewardVideoAd.showRewardVideoAd((Activity) context);
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
            }

            @Override
            public void onRewardVideoCached() {
                Log.i("xcf", "-----------onRewardVideoCached------------mttRewardVideoAd:" + mttRewardVideoAd);
            }
        });
    }

    /**
     * Static state shared by all calls; loadVideoAd resets the two flags.
     */
    private static boolean isRewardArrived;
    private static boolean isComplete;
    private static TTRewardVideoAd mttRewardVideoAd;

    /**
     * The calling activity is not finished, so it stays below AutoDrawActivity on the back stack.
     */
    private static void startDraw(Context context, int drawType) {
        Intent intent = new Intent(context, AutoDrawActivity.class);
        intent.putExtra(AutoDrawActivity.DRAW_TYPE, drawType);
        context.startActivity(intent);
    }
}
