/*
 * Static share helpers. Most share methods first check that the target app is installed and, if it
 * is not, show a toast naming it. Most targets go through shareFile, which turns the path into a
 * FileProvider content Uri and sends it with ACTION_SEND to that one package, with read permission
 * granted. shareImgOrVideo picks the video when a video path is given and the image otherwise.
 * WeChat images go through the SDK in Myapp.wxapi and Douyin through its own open API, whose share
 * call reports failure itself; the package-private constants and helpers are reused by ShareUtil1.
 */
package com.lorreza.autodraw.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享工具（SharePopWindow用）：图片和视频以FileProvider的content Uri交给目标应用，
 * 微信图片走微信SDK，抖音走抖音开放SDK。目标应用没安装时只提示。
 */
public class ShareUtil {

    /**
     * getUriForFile throws IllegalArgumentException when no provider under this authority covers
     * the file's path.
     */
    static final String AUTHORITY = "com.lorreza.autodraw.fileprovider";
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final String QZONE_PACKAGE = "com.qzone";
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String SINA_PACKAGE = "com.sina.weibo";
    static final String KUAISHOU_PACKAGE = "com.smile.gifmaker";

    /**
     * 视频路径不为空时分享视频，否则分享图片
     */
    public static void shareForQzone(String imgPath, String videoPath) {
        // Uses the app-wide context; shareFile adds FLAG_ACTIVITY_NEW_TASK whenever the context is
        // not an Activity.
        shareImgOrVideo(Myapp.context, QZONE_PACKAGE, R.string.share_qzone_str, imgPath, videoPath);
    }

    public static void shareForQQ(String imgPath) {
        shareFile(Myapp.context, QQ_PACKAGE, R.string.share_qq_str, imgPath, "image/*");
    }

    public static void shareForQQVideo(Context context, String videoPath) {
        shareFile(context, QQ_PACKAGE, R.string.share_qq_str, videoPath, "video/mp4");
    }

    public static void shareForWechatVideo(Context context, String videoPath) {
        shareFile(context, WECHAT_PACKAGE, R.string.share_wechat_str, videoPath, "video/mp4");
    }

    public static void shareForSinaBySystem(Context context, String imgPath, String videoPath) {
        shareImgOrVideo(context, SINA_PACKAGE, R.string.share_sina_str, imgPath, videoPath);
    }

    public static void shareForKuaishou(Context context, String imgPath, String videoPath) {
        shareImgOrVideo(context, KUAISHOU_PACKAGE, R.string.share_kuaishou_str, imgPath, videoPath);
    }

    /**
     * 微信图片分享：通过微信SDK发给好友
     */
    public static void shareForWechat(Context context, String imgPath) {
        if (!Myapp.wxapi.isWXAppInstalled()) {
            showNotInstall(context, R.string.share_wechat_str);
            return;
        }
        // The full image goes into the message, and a smaller copy becomes the thumbnail.
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
        // 缩略图不能超过64K
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150 * bmp.getHeight() / bmp.getWidth(), true);
        msg.setThumbImage(thumb);
        UiUtil.clearBmp(thumb);
        UiUtil.clearBmp(bmp);
        sendToWechat("img", msg);
    }

    static void sendToWechat(String type, WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type plus the current millis gives each request its own transaction id.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends to a chat chosen in WeChat rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        Myapp.wxapi.sendReq(req);
    }

    /**
     * 抖音视频分享，activityPath是接收抖音回调的页面
     */
    public static void shareForDouyin(Context context, String activityPath, String videoPath) {
        // context must be an Activity; any other type fails this cast.
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create((Activity) context);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(videoPath);
        VideoObject videoObject = new VideoObject();
        videoObject.mVideoPaths = paths;
        MediaContent content = new MediaContent();
        content.mMediaObject = videoObject;
        Share.Request request = new Share.Request();
        request.mMediaContent = content;
        // The entry in this app that the Douyin SDK returns the share result to.
        request.callerLocalEntry = activityPath;
        // 没装抖音或版本不支持分享时返回false
        if (!douYinOpenApi.share(request)) {
            showNotInstall(context, R.string.share_douyin_str);
        }
    }

    /**
     * 视频在媒体库中的content Uri，没有就插入一条
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        // Looks for an existing media-store row whose DATA column equals the file's absolute path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // When a row is found, the Uri is built from its id; for example, id 42 gives
            // EXTERNAL_CONTENT_URI plus "/42".
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }
        // With no row and no file there is nothing to register, so the result is null.
        if (!videoFile.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, filePath);
        // Registers the file by its path and returns the new row's Uri, or null if the insert
        // fails.
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void shareImgOrVideo(Context context, String packageName, int nameRes, String imgPath, String videoPath) {
        // When UiUtil.isStringNull holds for the video path, the image is shared instead.
        if (UiUtil.isStringNull(videoPath)) {
            shareFile(context, packageName, nameRes, imgPath, "image/*");
        } else {
            shareFile(context, packageName, nameRes, videoPath, "video/mp4");
        }
    }

    /**
     * ACTION_SEND把文件交给指定应用；不是Activity的context要加NEW_TASK
     */
    static void shareFile(Context context, String packageName, int nameRes, String path, String type) {
        if (!isInstalled(context, packageName)) {
            showNotInstall(context, nameRes);
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage limits the intent to this one app, so no chooser appears.
        intent.setPackage(packageName);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content Uri without its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            // Needed to start an activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static void showNotInstall(Context context, int nameRes) {
        // The app's display name is formatted into the app_not_install string.
        Toast.makeText(context, context.getString(R.string.app_not_install, context.getString(nameRes)),
                Toast.LENGTH_SHORT).show();
    }
}
