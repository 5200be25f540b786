/*
 * Reads and writes the membership flag as a single character in a hidden file under the directory
 * returned by UiUtil.getSdPath. isVip opens the file on every call, so the answer always follows
 * the file's current content, and any read failure, including a missing file, counts as not a
 * member. setVip overwrites the file with 1 or 0 and only logs a write failure. get creates one
 * shared instance on first use and returns that same instance afterwards.
 */
package com.lorreza.autodraw.vip;

import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.util.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 会员状态，存在UiUtil.getSdPath下的隐藏文件里（一行，1为会员），卸载重装后也还在。
 * 每次都读文件，状态只跟着文件走。
 */
public class VIPFileUtil {

    private static VIPFileUtil vipFileUtil;
    private static final String fileNameVip = ".system_vipf2";

    public static VIPFileUtil get() {
        if (vipFileUtil == null) {
            vipFileUtil = new VIPFileUtil();
        }
        return vipFileUtil;
    }

    private VIPFileUtil() {
    }

    public boolean isVip() {
        File file = new File(UiUtil.getSdPath(Myapp.context), fileNameVip);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // Only a first line exactly equal to 1 counts as a member; an empty file yields a null
            // line and so gives false.
            return "1".equals(reader.readLine());
        } catch (IOException e) {
            // 没有文件就不是会员
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 只在支付成功后调用
     */
    public void setVip(boolean vip) {
        File file = new File(UiUtil.getSdPath(Myapp.context), fileNameVip);
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(vip ? "1" : "0");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
