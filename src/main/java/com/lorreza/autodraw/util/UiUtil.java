package com.lorreza.autodraw.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.ad.AdControlFileUtil;
import com.lorreza.autodraw.constants.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Screen, permission, storage and trial helpers shared by the screens.
 */
public class UiUtil {

    /**
     * Whether a drawing starts the screen recording by itself. MainActivity loads it from
     * "auto_record_key" and SettingDialog changes it.
     */
    public static boolean autoRecord = false;

    private static final long TWO_DAYS = 2 * 24 * 60 * 60 * 1000L;
    // 存储权限等一次申请多个权限时用的请求码，不与拍照(0)、选图(1)的请求码相同
    private static final int PERMISSIONS_REQUEST = 100;

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isStringNull(String str) {
        return str == null || str.length() == 0;
    }

    public static void clearBmp(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static int dp2px(int dp) {
        return dp2px(Myapp.context, dp);
    }

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static String formatDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return format.format(new Date(time));
    }

    /**
     * 草稿文件名，保存时放在 getSdPath + Constant.DRAFT_PATH 下
     */
    public static String createDraftName(Context context) {
        return "draft_" + formatDate(System.currentTimeMillis()) + ".png";
    }

    /**
     * 渠道名，来自 manifest 的 meta-data UMENG_CHANNEL
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 外部存储可用时用外部存储根目录，否则用应用的缓存目录
     */
    public static String getSdPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getCacheDir().getAbsolutePath();
    }

    public static boolean havePermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        // An interrupted request comes back with no results, which grants nothing.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions that are not held yet.
     */
    public static void checkAndRequestPermission(Activity activity, String[] permissions) {
        ArrayList<String> lack = new ArrayList<>();
        for (String permission : permissions) {
            if (!havePermission(activity, permission)) {
                lack.add(permission);
            }
        }
        if (!lack.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(lack.toArray(new String[0]), PERMISSIONS_REQUEST);
        }
    }

    public static boolean initPermission(Activity activity, String permission) {
        return initPermission(activity, permission, 0);
    }

    /**
     * @return true when the permission is held; otherwise it is requested with requestCode and the
     * answer comes to the activity's onRequestPermissionsResult.
     */
    public static boolean initPermission(Activity activity, String permission, int requestCode) {
        if (havePermission(activity, permission)) {
            return true;
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    /**
     * True once more than two days have passed since the first launch, which FirstActivity records
     * under "first_time".
     */
    public static boolean isMoreTwoDay() {
        long firstTime = Myapp.mSettings.getLong("first_time", 0);
        if (firstTime == 0) {
            return false;
        }
        return System.currentTimeMillis() - firstTime > TWO_DAYS;
    }

    /**
     * The ad gate: the same two-day rule, and not before the date (yyyy-MM-dd) that the control
     * file gives in AdControlFileUtil.limitDate, when it gives one.
     */
    public static boolean isMoreTwoDay1() {
        if (!isMoreTwoDay()) {
            return false;
        }
        if (isStringNull(AdControlFileUtil.limitDate)) {
            return true;
        }
        try {
            Date limit = new SimpleDateFormat("yyyy-MM-dd").parse(AdControlFileUtil.limitDate.trim());
            return System.currentTimeMillis() >= limit.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Shows the guide image over the screen until the first time it is seen; key keeps whether it
     * is still to be shown.
     */
    public static void setGuide(Activity activity, String key, int guideRes, ImageView guide, ImageView guideBg) {
        if (Myapp.mSettings.getBoolean(key, true)) {
            guide.setImageResource(guideRes);
            guide.setVisibility(View.VISIBLE);
            guideBg.setVisibility(View.VISIBLE);
            Myapp.mSettings.edit().putBoolean(key, false).commit();
        }
    }

    /**
     * @return 3 saved, 0 failed, 1 no storage permission, 2 not enough space
     */
    public static int saveDraft(Bitmap bitmap, String name) {
        if (!havePermission(Myapp.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return 1;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        File dir = new File(getSdPath(Myapp.context) + Constant.DRAFT_PATH);
        dir.mkdirs();
        if (dir.getUsableSpace() < bitmap.getByteCount()) {
            return 2;
        }
        return writeBitmap(bitmap, new File(dir, name), true) ? 3 : 0;
    }

    /**
     * Saves into the temp folder, which MainActivity empties when it is destroyed.
     *
     * @return the file's path, or null when it could not be written
     */
    public static String saveTemp(Bitmap bitmap, String name, boolean png) {
        String suffix = png ? ".png" : ".jpg";
        if (!name.endsWith(suffix)) {
            name = name + suffix;
        }
        File dir = new File(getSdPath(Myapp.context) + Constant.AUTODRAW_TEMP);
        dir.mkdirs();
        File file = new File(dir, name);
        return writeBitmap(bitmap, file, png) ? file.getAbsolutePath() : null;
    }

    public static void saveBitmap(Bitmap bitmap, String name) {
        File dir = new File(getSdPath(Myapp.context) + Constant.AUTODRAW_PATH);
        dir.mkdirs();
        writeBitmap(bitmap, new File(dir, name), true);
    }

    private static boolean writeBitmap(Bitmap bitmap, File file, boolean png) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Has the media store scan a finished video, so galleries and share targets find it.
     */
    public static void updateVideo(Context context, String path) {
        if (isStringNull(path)) {
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"video/mp4"}, null);
    }
}
