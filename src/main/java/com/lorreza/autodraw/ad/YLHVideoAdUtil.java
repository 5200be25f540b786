/*
 * Loads one com.qq.e rewarded video per instance and shows it once loaded, provided it has not
 * been shown and has not expired. Otherwise it opens AutoDrawActivity at once. Closing the ad and
 * any error also open AutoDrawActivity. getVideoAd stores the context and type that startDraw
 * later uses, so it must run before any callback can need them.
 */
package com.lorreza.autodraw.ad;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.lorreza.autodraw.ui.AutoDrawActivity;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class YLHVideoAdUtil {
    public static final String VIDEO_AD = "7081624624988074";

    /**
     * Set only by onADLoad; showAd treats false as not loaded.
     */
    boolean adLoaded = false;

    /**
     * 激励视频广告
     */
    RewardVideoAD rewardVideoAD;
    boolean videoCached = false;

    Context context;

    int type;

    /**
     * Each call replaces the stored context, type and ad, so reusing one instance for a second
     * request drops the first ad's state.
     */
    public void getVideoAd(Context context,int type) {
        this.context = context;
        this.type = type;
        rewardVideoAD = new RewardVideoAD(this.context, VIDEO_AD, new RewardVideoADListener() {

                    @Override
                    public void onADLoad() {
                        // Must be set before showAd, which checks this flag.
                        adLoaded = true;
                        //视频广告加载成功
                        showAd();
                        Log.i("xcf","------onADLoad------");
                    }

                    @Override
                    public void onVideoCached() {
                        videoCached = true;
                    }

                    @Override
                    public void onADShow() {
                        Log.i("xcf","------onADShow------");
                    }

                    @Override
                    public void onADExpose() {

                    }

                    @Override
                    public void onReward() {

                    }

                    @Override
                    public void onADClick() {
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i("xcf","------onVideoComplete------");

                    }

                    @Override
                    public void onADClose() {
                        // Closing the ad opens drawing whether or not onReward ran.
                        startDraw();
                    }

                    @Override
                    public void onError(AdError adError) {
                        // Load or playback errors still open drawing, so the user is never left
                        // without the screen.
                        startDraw();
                    }
                }, true);
        rewardVideoAD.loadAD();
    }

    /**
     * 进入画画界面
     */
    private void startDraw() {
        Intent intent = new Intent(context, AutoDrawActivity.class);
        intent.putExtra("draw_type",type);
        context.startActivity(intent);
    }

    /**
     * 展示激励广告，不可展示时直接进入画画界面
     */
    private void showAd() {
        // 广告未加载
        if (!adLoaded || rewardVideoAD == null) {
            startDraw();
            return;
        }

        // 广告已经展示过
        if(rewardVideoAD.hasShown()) {
            startDraw();
            return;
        }

        // Treats the expire timestamp as elapsedRealtime milliseconds and shows only if at least
        // one second remains, e.g. expiry 60000 with now 59500 fails 59500 < 59000, so drawing
        // opens instead.
        long delta = 1000;//给广告过期时间加个buffer
        if(SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
            rewardVideoAD.showAD();
        } else {
            // 广告已经过期
            startDraw();
        }
    }
}
