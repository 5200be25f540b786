/*
 * Sets up app-wide state and third-party SDKs when the process starts. onCreate stores the
 * application context and default preferences in static fields that other classes read, creates
 * the WXAPI handle and pre-initialises UMConfigure. The remaining setup runs through initRes, and
 * onCreate calls it only when the AGREE_SECRET preference is true. initRes is public and static,
 * so it can also be called later with any Context to read the screen size, start the ad SDK,
 * finish analytics setup and start the Douyin and MobSDK parts.
 */
package com.lorreza.autodraw;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mob.MobSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class Myapp extends Application {

    public static final String AGREE_SECRET = "agree_secret";//同意用户协议代码用

    /**
     * Set in onCreate; static helpers such as AdChangeFileUtil and AdClickControl build file paths
     * from it, so they must not run before the Application is created.
     */
    public static Context context;
    public static SharedPreferences mSettings;
    public static IWXAPI wxapi;   //微信分享接口

    public static final String AUTO_RECORD_KEY = "auto_record_key";//记录是否自动录制的key

    public static final String FIRST_TRIANGLE = "first_triangle";//是否第一次进入删除三角形虚线场景

    public static final String TOKEN_QINIU = "token_qiniu";//七牛token存储

    /**
     * Width and height stay 0 and density stays 1 until getScreenWH runs from initRes, so callers
     * reached before agreement see these defaults.
     */
    private static int mSWidth;
    private static int mSHeight;
    private static int mDensity = 1;

    public static int getmSWidth() {
        return mSWidth;
    }

    public static int getmSHeight() {
        return mSHeight;
    }

    /**
     * Returns densityDpi, a dots-per-inch value such as 480, not a scale factor like 3.0.
     */
    public static int getmDensity() {
        return mDensity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mSettings = PreferenceManager.getDefaultSharedPreferences(context);

        String appId = "YOUR_WECHAT_APP_ID";
        wxapi = WXAPIFactory.createWXAPI(context, appId);
        //umeng预初始化
        UMConfigure.preInit(this, null, null);
        // On a fresh install this reads false, so only the pre-init above has run, and nothing
        // else is set up until initRes is called explicitly.
        boolean b = mSettings.getBoolean(AGREE_SECRET, false);
        if(b){
            initRes(this);
        }

    }

    /**
     * Runs the setup that waits for agreement: fills the screen metrics, starts the ad SDK,
     * completes the UMConfigure setup begun by preInit in onCreate, and reports granted policy
     * consent to MobSDK.
     */
    public static void initRes(Context context){
        getScreenWH(context);
        initDYAD(context);
        //umeng正式初始化
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
        //页面数据自动采集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        MobSDK.submitPolicyGrantResult(true);
        DouYinOpenApiFactory.init(new DouYinOpenConfig("YOUR_DOUYIN_CLIENT_KEY"));
    }



    private static void initDYAD(Context context) {
        boolean useTextureView = true; //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
        // Start-up is asynchronous because asyncInit is true; both callbacks are empty, so a
        // failed start is neither logged nor retried.
        TTAdSdk.init(context,
                new TTAdConfig.Builder()
                        .appId("YOUR_PANGLE_APP_ID")
                        .useTextureView(useTextureView) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                        .appName("智绘")
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                        .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                        .directDownloadNetworkType() //允许直接下载的网络模式
                        .supportMultiProcess(true) //是否支持多进程
                        .asyncInit(true) //是否异步初始化sdk,设置为true可以减少SDK初始化耗时
                        .build(), new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void fail(int code, String msg) {

                    }
                });
    }

    /**
     * 获取屏幕的SWidth,Sheight
     *
     * @param context
     */
    public static void getScreenWH(Context context) {

        // Reads the default display's metrics through WindowManager; the stored values reflect the
        // orientation at the moment of the call.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        mSWidth = dm.widthPixels;
        mSHeight = dm.heightPixels;
        mDensity = dm.densityDpi;

    }
}
