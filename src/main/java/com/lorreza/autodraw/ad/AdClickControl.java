/*
 * Limits how often ads are shown by counting ad clicks. It saves that count, plus the network time
 * of the first counted click, as text files on storage. A single lazily created instance loads
 * both values when built, and refresh drops it so the next get rereads the files. getNetTime
 * raises the count and, on the first click, fetches a server Date header on a background thread
 * and stores it. isLoadAd(Activity) turns ads off once the count passes MAX_COUNT and starts
 * compareTime, which resets the count when more than 12 hours have passed since the stored time.
 */
package com.lorreza.autodraw.ad;

import android.app.Activity;
import android.util.Log;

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

public class AdClickControl {

    /**
     * isLoadAd allows ads while the count is 0 through 5; the sixth counted click makes it return
     * false.
     */
    public static final int MAX_COUNT = 5;


    private static AdClickControl adClickControl;

    /**
     * A missing or unreadable file leaves count or date at 0.
     */
    private AdClickControl() {
        readCount();
        readDate();
    }

    private static final String fileNameCount = ".system_click_auto1";
    private static final String fileNameDate = ".system_click_auto2";


    private int count = 0;
    private long date = 0;

    public static void refresh() {
        adClickControl = null;//设置成空，每次从文件中读取最新的数据
        get();
    }

    public static AdClickControl get() {
        if (adClickControl == null) {
            adClickControl = new AdClickControl();
        }
        return adClickControl;
    }

    public int getCount() {
        return count;
    }

    /**
     * Increments in memory before writing, so the count in memory advances even if the write fails
     * and false is returned.
     */
    public boolean saveCount() {
        count++;
        return writeCount();
    }

    public boolean refreshCount() {
        count = 0;
        return writeCount();
    }

    /**
     * Overwrites the file with the count as decimal text, e.g. "3"; returns false only if opening
     * or writing throws.
     */
    public boolean writeCount() {

        File saveFile = new File(UiUtil.getSdPath(Myapp.context), fileNameCount);

        FileWriter fw = null;
        try {
            fw = new FileWriter(saveFile);
            fw.write(count + "");
            return true;
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.flush();
                    fw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    public void readCount() {
        File file = new File(UiUtil.getSdPath(Myapp.context), fileNameCount);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            // readLine gives null for an empty file; parseInt then throws NumberFormatException,
            // which is caught below, so count keeps its prior value.
            String s = br.readLine();
            br.close();
            count = Integer.parseInt(s);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    public long getDate() {
        return date;
    }

    /**
     * Updates the field before writing, so getDate reflects the new time even when the file write
     * fails.
     */
    public boolean writeDate(long date) {
        this.date = date;
        File saveFile = new File(UiUtil.getSdPath(Myapp.context), fileNameDate);

        FileWriter fw = null;
        try {
            fw = new FileWriter(saveFile);
            fw.write(this.date + "");
            return true;
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.flush();
                    fw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    public void readDate() {
        File file = new File(UiUtil.getSdPath(Myapp.context), fileNameDate);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String s = br.readLine();
            br.close();
            this.date = Long.parseLong(s);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    //true 加载广告   false 不加载广告
    public boolean isLoadAd(Activity activity) {

        Log.i("xcf", "---------------getCount():" + getCount()+",MAX_COUNT:"+MAX_COUNT);

        // Above the limit the call returns false and also starts an asynchronous time check; a
        // reset there only affects later calls, not this one.
        if (getCount() > MAX_COUNT) {
            compareTime(activity);//重新判断时间
            return false;
        } else {
            return true;
        }


    }



    public void getNetTime(Activity activity){
        // Goes through get(), which returns this same instance unless refresh has replaced it.
        AdClickControl.get().saveCount();

        // 仅在首次点击时记录网络时间
        if (count <= 1) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        URL url = new URL("http://www.baidu.com");//取得资源对象
                        URLConnection uc = url.openConnection();//生成连接对象
                        uc.connect();//发出连接
                        // getDate returns the server Date header in milliseconds, or 0 when the
                        // header is absent, in which case 0 is stored.
                        long ld = uc.getDate();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(ld);
                        final long time = calendar.getTimeInMillis();
                        // The write is posted to the UI thread, so the file write and the field
                        // update happen there and not on this worker thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AdClickControl.get().writeDate(time);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();


        }
    }

    public void autoClose(Activity activity) {
        // Uses the literal 5, the same value as MAX_COUNT: at 6 or more clicks the activity is
        // finished and the process is terminated.
        if (count > 5) {
            activity.finish();
            System.exit(0);


        }
    }

    public void compareTime(Activity activity) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    URL url = new URL("http://www.baidu.com");//取得资源对象
                    URLConnection uc = url.openConnection();//生成连接对象
                    uc.connect();//发出连接
                    long ld = uc.getDate();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(ld);
                    final long time = calendar.getTimeInMillis();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("xcf", "----time:" + time + ",getDate:" + AdClickControl.get().getDate());
                            // 43200000 ms is 12 hours; e.g. with a stored time 13 hours earlier
                            // the difference is 46800000, so the count goes back to 0 and is
                            // written to the file.
                            if (time - AdClickControl.get().getDate() > 43200000) {
                                AdClickControl.get().refreshCount();//把计数复位，重新计数
                            }

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public boolean isLoadAd(long oldTime) {
        // 12 * 3600000 is 43200000 ms, the same 12-hour window, but here it is measured against
        // the device clock rather than a network time.
        if (System.currentTimeMillis() - oldTime > 12 * 3600000) {
            return true;
        }
        return false;
    }
}
