/*
 * Static helpers for emptying a folder tree and creating directories.
 */
package com.lorreza.autodraw.util;

import java.io.File;

/**
 * 文件操作工具：清空文件夹、创建目录
 */
public class FileUtil {

    /**
     * 删除文件夹里的所有文件（含子文件夹里的），文件夹本身保留
     */
    public static void deleteFileInFolder(File folder) {
        File[] files = folder.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, and then nothing is
        // deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // The contents go first, because File.delete fails on a non-empty directory.
                deleteFileInFolder(file);
            }
            file.delete();
        }
    }

    /**
     * 在root下创建sub目录（含缺少的上级目录）
     */
    public static void mkDirs(String root, String sub) {
        File dir = new File(root, sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
