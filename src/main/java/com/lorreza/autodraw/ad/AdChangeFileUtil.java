/*
 * Keeps a small array of ad switch values taken from a remote text file cached on storage.
 * downladActionSwitch first loads the copy already on disk, then downloads a fresh copy over the
 * same file and reloads it on success. This way adChange holds the cached values at once and the
 * newer ones after the download. getADStr reads one slot, with "0" as the fallback.
 */
package com.lorreza.autodraw.ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.util.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AdChangeFileUtil {

  /**
   * 广告切换配置，由远程文件下发，以"|"分隔
   */
  public static String[] adChange = {"0", "0", "0", "0", "0"};

  public static final String AD_URL_DETAIL = "http://config.example/autodraw/autodraw_change_ad.txt";

  public static final String DISMISS_FILE = ".autoadfile";

  /**
   * type must not be negative; an index past the end, or a null array, yields "0", e.g.
   * getADStr(7) on a five-slot array returns "0".
   */
  public static String getADStr(int type){
    if(adChange == null || adChange.length <= type){
      return "0";
    }
    return adChange[type];
  }


  public static void downladActionSwitch(){
    readAdChangeFile();
    String sdPath = getSdPath(Myapp.context);
    DownloadUtil downloadUtil = new DownloadUtil();
    // A failed download is ignored, so the values read from the earlier cached copy stay in force.
    downloadUtil.download(AD_URL_DETAIL, sdPath, DISMISS_FILE, new DownloadUtil.OnDownloadListener() {
      @Override
      public void onDownloadSuccess(File file) {
        Log.i("xcf", "--------onDownloadSuccess--------");
        AdChangeFileUtil.readAdChangeFile();
      }

      @Override
      public void onDownloading(int progress) {
      }

      @Override
      public void onDownloadFailed(Exception e) {

      }
    });
  }



  public static void readAdChangeFile() {
    File file = new File(getSdPath(Myapp.context), DISMISS_FILE);
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(file));
      // 只读取第一行
      String tempString = br.readLine();
      // Lines without a "|" are ignored. String.split drops trailing empty parts, so "1|0|1|0|0"
      // gives five values and is accepted, while "1|0|||" gives two and leaves adChange unchanged.
      if(!UiUtil.isStringNull(tempString) && tempString.contains("|")){
        String[] tempStrs = tempString.split("\\|");
        if(tempStrs != null && tempStrs.length >= 5){
          adChange = tempStrs;
        }
        Log.i("xcf", "tempStrs:" + tempStrs+",adChange:"+adChange);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (NumberFormatException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    }
  }

  private static String getSdPath(Context context) {
    String cachePath = null;
    // 如果外部存储可用，就用外部存储根目录
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
      cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    } else {
      // 否则，用内部存储的方式
      cachePath = context.getCacheDir().getAbsolutePath();
    }
    return cachePath;
  }

  /**
   * 判断外部存储是否可移除
   *
   * @return
   */
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  private static boolean isExternalStorageRemovable() {
    // Before API 9 the check is unavailable, so storage is treated as removable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      return Environment.isExternalStorageRemovable();
    }
    return true;
  }
}
