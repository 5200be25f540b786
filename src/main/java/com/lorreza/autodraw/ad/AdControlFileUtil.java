/*
 * Loads one control string from a remote text file cached on storage. downladActionSwitch reads
 * any cached copy first, then downloads a fresh one over the same file and rereads it on success.
 * So limitDate holds the cached value at once and the new one once the download finishes.
 */
package com.lorreza.autodraw.ad;

import android.util.Log;

import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.util.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AdControlFileUtil {

    /**
     * Holds the file's first line as it is; it stays null until a read succeeds, and an empty file
     * also leaves it null.
     */
    public static String limitDate = null;

    public static final String AD_CONTROL_FILENAME = ".symconf_autodraw";
      public static final String AD_CONTROL_URL = "http://config.example/autodraw/autodraw_contrl_ad4.txt";






    public static void downladActionSwitch(){
    readAdChangeFile();
    String sdPath = UiUtil.getSdPath(Myapp.context);
    DownloadUtil downloadUtil = new DownloadUtil();
    // A failed download is ignored, so the value from the first read stays.
    downloadUtil.download(AD_CONTROL_URL, sdPath, AD_CONTROL_FILENAME, new DownloadUtil.OnDownloadListener() {
      @Override
      public void onDownloadSuccess(File file) {
        Log.i("xcf", "--------onDownloadSuccess--------");
        AdControlFileUtil.readAdChangeFile();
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
            File file = new File(UiUtil.getSdPath(Myapp.context), AD_CONTROL_FILENAME);
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));

                    // Only the first line is kept; any later lines are ignored.
                    limitDate = br.readLine();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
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
    }
