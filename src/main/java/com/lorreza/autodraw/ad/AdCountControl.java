/*
 * Counts loaded ads and stores the network time at which each counting window began, keeping both
 * as plain decimal numbers in two files under the directory UiUtil.getSdPath returns. One lazily
 * created instance reads both files when it is first built. Ad loaders call isLoadAd before a
 * request and getNetTime once an ad has loaded. When the count passes MAX_COUNT, compareTime
 * fetches network time in the background and resets the count if more than 13 hours have passed
 * since the stored date.
 */
package com.lorreza.autodraw.ad;

import android.app.Activity;

import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.util.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class AdCountControl {

    /**
     * The single instance, created on the first call to get().
     */
    private static AdCountControl adCountControl;
    /**
     * Ads counted since the last reset; it stays 0 when the file is missing or unreadable.
     */
    private int count = 0;
    /**
     * Network time in milliseconds recorded when count reached 1; 0 until a time has been read or
     * written.
     */
    private long date = 0;
    /**
     * isLoadAd compares with a strict >, so requests go ahead at counts 0 to 16 and stop once the
     * 17th loaded ad has made the count 17.
     */
    public static final int MAX_COUNT = 16;

    /**
     * Both names are resolved against the SD path, and each file holds a single number on its
     * first line.
     */
    private static final String fileNameCount = ".system_conf2";
    private static final String fileNameDate = ".system_datf2";

    /**
     * The first call reads both files, so Myapp.context must already be set by then.
     */
    public static AdCountControl get(){
        if(adCountControl == null){
            adCountControl = new AdCountControl();
        }
        return adCountControl;
    }

    private AdCountControl(){
        readCount();
        readDate();
    }

    public int getCount(){
        return count;
    }

    /**
     * The in-memory count stays incremented even when the write fails and false is returned.
     */
    public boolean saveCount(){
        ++count;
        return writeCount();
    }

    public boolean refreshCount(){
        count = 0;
        return writeCount();
    }

    /**
     * Overwrites the file with the count as text; errors from flush or close are only printed and
     * don't change the result.
     */
    public boolean writeCount(){
        File file = new File(UiUtil.getSdPath(Myapp.context), fileNameCount);
        FileWriter fileWriter = null;
        try{
            fileWriter = new FileWriter(file);
            fileWriter.write("" + count);
            return true;
        } catch (IOException e){
            e.printStackTrace();
        } finally {
            if(fileWriter != null){
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Integer.parseInt throws NumberFormatException for an empty file (null line) or bad text;
     * every failure leaves count unchanged.
     */
    public void readCount(){
        File file = new File(UiUtil.getSdPath(Myapp.context), fileNameCount);
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            count = Integer.parseInt(reader.readLine());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
    }


    public long getDate(){
        return date;
    }

    /**
     * The field is updated before the write, so getDate returns the new value even if persisting
     * fails.
     */
    public boolean writeDate(long date){
        this.date = date;
        File file = new File(UiUtil.getSdPath(Myapp.context), fileNameDate);
        FileWriter fileWriter = null;
        try{
            fileWriter = new FileWriter(file);
            fileWriter.write("" + this.date);
            return true;
        } catch (IOException e){
            e.printStackTrace();
        } finally {
            if(fileWriter != null){
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * As with readCount, a missing, empty or malformed file leaves date at its previous value.
     */
    public void readDate(){
        File file = new File(UiUtil.getSdPath(Myapp.context), fileNameDate);
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            date = Long.parseLong(reader.readLine());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * At count 17 this returns false at once, and the time check starts in the background; a reset
     * it makes only affects the next call.
     */
    public boolean isLoadAd(Activity activity){
        if(getCount() > MAX_COUNT){
            compareTime(activity);
            return false;
        }
        return true;
    }


    /**
     * Counts the ad and fetches network time only when the new count is 1, so date marks the start
     * of a window. Example: 0 becomes 1 and the time is fetched; 1 becomes 2 and it returns.
     */
    public void getNetTime(Activity activity){
        AdCountControl.get().saveCount();
        if(count > 1){
            return;
        }
        // The network call runs off the main thread, and writeDate is posted back to the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    URL url = new URL("http://www.baidu.com");// 取得资源对象
                    URLConnection uc = url.openConnection();// 生成连接对象
                    uc.connect();// 发出连接
                    // URLConnection.getDate returns the Date header in milliseconds, or 0 if it is
                    // missing; the Calendar round trip returns the same value.
                    long ld = uc.getDate();// 取得网站日期时间
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(ld);
                    final long time = calendar.getTimeInMillis();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            get().writeDate(time);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Uses server time rather than the device clock. Example: date at 08:00 and server time at
     * 21:30 gives 13.5 hours, so the count is reset.
     */
    public void compareTime(Activity activity){
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    URL url = new URL("http://www.baidu.com");// 取得资源对象
                    URLConnection uc = url.openConnection();// 生成连接对象
                    uc.connect();// 发出连接
                    long ld = uc.getDate();// 取得网站日期时间
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(ld);
                    final long time = calendar.getTimeInMillis();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 13*60*60*1000 = 46,800,000 ms, which fits in an int. If date is
                            // still 0, any real server time passes this check.
                            if(time  -  AdCountControl.get().getDate() > 13 * 60 * 60 * 1000){
                                AdCountControl.get().refreshCount();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }



    /**
     * Uses the device clock; true when more than 43,200,000 ms (12 hours) have passed, so a
     * lastClickTime of 0 returns true.
     */
    public boolean isLoadAd(long lastClickTime){
        return System.currentTimeMillis()
                - lastClickTime > 12*60*60*1000;
    }


}
