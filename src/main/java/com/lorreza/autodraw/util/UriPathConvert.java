/*
 * Turns the Uri returned by image picking into a readable file path, trying cheaper answers first:
 * a file Uri gives its own path, this app's FileProvider images Uri maps under getFilesDir(), a
 * content Uri whose _data column names a readable file gives that file, and anything else is
 * copied into the cache directory. Both helpers catch their exceptions and return null, so getPath
 * returns null when none of these works.
 */
package com.lorreza.autodraw.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把选图返回的 Uri 转成可读的文件路径
 */
public class UriPathConvert {

    private static final String IMAGES_DIR = "/images/";// 对应 file_paths.xml 中的 files-path
    private static final String PICK_FILE = "pick_image";// 其它 content Uri 复制到缓存目录的文件名

    /**
     * file Uri 直接取路径；本应用 FileProvider 的 images Uri 对应 getFilesDir()/images 下的文件；
     * 媒体库 Uri 取 _data 列；其余 content Uri 把内容复制到缓存目录。读取不到返回 null。
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // The Uri path already starts with "/images/", so joining it to getFilesDir() gives the
        // real file; for example "/images/a.png" becomes files/images/a.png.
        if ((context.getPackageName() + ".fileprovider").equals(uri.getAuthority())
                && uri.getPath() != null && uri.getPath().startsWith(IMAGES_DIR)) {
            File file = new File(context.getFilesDir(), uri.getPath());
            return file.canRead() ? file.getAbsolutePath() : null;
        }
        String path = getDataColumn(context, uri);
        // The media store can name a file this app cannot open, so an unreadable path falls
        // through to copying.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // 没有 _data 列或无权读取，改为复制内容
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // Every copy writes the same file name, so a path returned earlier now holds the latest
        // pick.
        File file = new File(context.getCacheDir(), PICK_FILE);
        long total = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy counts as empty, so a partly written file is deleted below rather than
            // returned.
            total = 0;
        }
        if (total == 0) {
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }
}
