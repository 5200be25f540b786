/*
 * Requests a splash ad sized to the full display and places its view in the given container,
 * moving to MainActivity when the ad is skipped, times out, or has no view to show. It returns
 * without loading when AdCountControl says no, and nothing here navigates in that case. Errors and
 * timeouts retry once with the other code id, limited by the static count. A loaded ad cancels
 * handler message 0 and hides opButton.
 */
package com.lorreza.autodraw.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorreza.autodraw.ui.MainActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class DYSplashAd {

    /**
     * context must be an Activity. codeId is expected to be one of the two ids getOtherId swaps.
     */
    public static void loadSplashAd(Context context, ViewGroup flSplashContainer, TextView opButton, Handler mHandler,
                                    String codeId) {

        if (!AdCountControl.get().isLoadAd((Activity) context)) {
            return;
        }
        //加载开屏广告
        //创建广告请求参数AdSlot
        int width;
        int height;
        // The display's full pixel size is used as the accepted image size.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .build();

        //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        TTAdNative mTTAdNative = TTAdSdk.getAdManager()
                .createAdNative(context);
        // The last argument is a 3000 ms timeout, after which onTimeout runs.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // count is static and not reset here, so only one retry happens across all splash
                // requests in the process. Example: first error, count 0, retries with the other
                // id; later errors stop.
                if (count < 1) {
                    count++;
                    loadSplashAd(context, flSplashContainer, opButton, mHandler, getOtherId(codeId));
                }
            }

            @Override
            public void onTimeout() {
                if (count < 1) {
                    count++;
                    loadSplashAd(context, flSplashContainer, opButton, mHandler, getOtherId(codeId));
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("xcf", "开屏广告请求成功");
                // A null ad returns before removeMessages(0), so the caller's pending message
                // still fires.
                if (ad == null) {
                    return;
                }
                // Counted before the view checks, so the ad counts even when the code falls
                // through to MainActivity.
                AdCountControl.get().getNetTime((Activity) context);

                opButton.setVisibility(View.INVISIBLE);

                //取消延时跳转任务,防止在开屏广告展示的同时进入程序
                mHandler.removeMessages(0);

                //获取SplashView
                View view = ad.getSplashView();
                // A missing view or container, or a finishing activity, goes straight to
                // MainActivity.
                if (view != null && flSplashContainer != null && !((Activity) context).isFinishing()) {
                    flSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    flSplashContainer.addView(view);
                } else {
                    //没有开屏广告，则启动主页面
                    startCheckActivity((Activity) context);
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("xcf", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("xcf", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("xcf", "onAdSkip");
                        startCheckActivity((Activity) context);
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("xcf", "onAdTimeOver");
                        startCheckActivity((Activity) context);
                    }
                });

            }
        }, 3000);
    }

    /**
     * Retry counter shared by every call to loadSplashAd.
     */
    public static int count = 0;

    /**
     * Swaps between two ids; any other id maps to the first.
     */
    private static String getOtherId(String codeId) {
        if ("887373034".equals(codeId)) {
            return "887495757";
        }
        return "887373034";
    }

    /**
     * Finishing the splash activity removes it from the back stack behind MainActivity.
     */
    private static void startCheckActivity(Activity context) {
        context.startActivity(new Intent(context, MainActivity.class));
        context.finish();
    }
}
