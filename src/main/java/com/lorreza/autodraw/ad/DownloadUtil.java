/*
 * Downloads a URL to dir/fileName on a new thread. The body is streamed into a fileName.tmp
 * sibling while progress is reported, and only then does the temp file replace the target. All
 * three listener callbacks are called from that worker thread, not the UI thread, so a listener
 * that updates views must switch threads itself. Any exception goes to onDownloadFailed, including
 * a status other than 200. The finally block closes the streams, disconnects and removes the temp
 * file.
 */
package com.lorreza.autodraw.ad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程里用HttpURLConnection下载文件到dir/fileName。
 * 先写到临时文件，成功后再改名，下载失败时原来的文件保持不变。
 */
public class DownloadUtil {

    /**
     * In milliseconds, used for both connecting and each read, so a stalled body fails after 10 s
     * instead of blocking the thread.
     */
    private static final int TIMEOUT = 10000;

    public void download(final String url, final String dir, final String fileName, final OnDownloadListener listener) {
        new Thread() {
            @Override
            public void run() {
                File file = new File(dir, fileName);
                File temp = new File(dir, fileName + ".tmp");
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // The mkdirs result is ignored; if the directory can't be made, opening the
                    // temp file fails and the error reaches onDownloadFailed.
                    new File(dir).mkdirs();
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " " + url);
                    }
                    // getContentLength gives -1 when the server sends no length, which switches
                    // progress to a single 100 at the end.
                    long total = conn.getContentLength();
                    is = conn.getInputStream();
                    fos = new FileOutputStream(temp);
                    byte[] buf = new byte[2048];
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // 不知道总长度时只在结束时报100
                        if (total > 0) {
                            // Computed in long so large files don't overflow: 3 MB of 12 MB gives
                            // 3*100/12 = 25.
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                    // Closed and nulled before the rename so the data is flushed and the finally
                    // block doesn't close it again.
                    fos.close();
                    fos = null;
                    if (total <= 0) {
                        listener.onDownloading(100);
                    }
                    // Parsed as (exists && delete failed) || rename failed, so either an old file
                    // that can't be removed or a failed rename becomes a failure; success is
                    // reported only after the file is in place.
                    if (file.exists() && !file.delete() || !temp.renameTo(file)) {
                        throw new IOException("rename failed: " + file);
                    }
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // 成功时临时文件已改名，这里只删失败留下的
                    temp.delete();
                }
            }
        }.start();
    }

    public interface OnDownloadListener {
        /**
         * 下载成功，file为下载好的文件
         */
        void onDownloadSuccess(File file);

        /**
         * 下载进度，0到100
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }
}
