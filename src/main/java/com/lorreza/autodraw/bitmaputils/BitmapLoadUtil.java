/*
 * Decodes image files at a size bounded by the screen, and combines a line image with a second
 * image pixel by pixel. getBitmap runs on a lazily created shared instance. The two mix methods
 * are static, allocate a new ARGB_8888 result on each call and only read their inputs.
 */
package com.lorreza.autodraw.bitmaputils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.util.CommenUtils;

/**
 * 图片加载与合成
 */
public class BitmapLoadUtil {

    // 屏幕尺寸未知时（Myapp.initRes 未执行）使用的解码上限
    private static final int MAX_WIDTH = 1080;
    private static final int MAX_HEIGHT = 1920;

    private static BitmapLoadUtil instance;

    /**
     * synchronized so that concurrent first calls share one instance.
     */
    public static synchronized BitmapLoadUtil get() {
        if (instance == null) {
            instance = new BitmapLoadUtil();
        }
        return instance;
    }

    /**
     * 按屏幕大小缩小解码图片，文件不可读时返回 null。
     */
    public Bitmap getBitmap(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; for an
        // unreadable file the second decodeFile returns null.
        BitmapFactory.decodeFile(path, opt);
        int maxW = Myapp.getmSWidth();
        int maxH = Myapp.getmSHeight();
        if (maxW <= 0 || maxH <= 0) {
            maxW = MAX_WIDTH;
            maxH = MAX_HEIGHT;
        }
        // 横图按横屏比较，长边对长边
        if (opt.outWidth > opt.outHeight) {
            int temp = maxW;
            maxW = maxH;
            maxH = temp;
        }
        opt.inSampleSize = CommenUtils.calculateInSampleSize(opt, maxW, maxH);
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, opt);
    }

    /**
     * 线条图叠加在灰度图上：逐通道相乘，白色线条处保留灰度图，黑色线条处为黑。
     */
    public static Bitmap mixTwoBitmap(Bitmap grey, Bitmap lines) {
        // lines must be at least as large as grey, because it is read using grey's width and
        // height.
        int w = grey.getWidth();
        int h = grey.getHeight();
        int[] greyPix = new int[w * h];
        int[] linePix = new int[w * h];
        grey.getPixels(greyPix, 0, w, 0, 0, w, h);
        lines.getPixels(linePix, 0, w, 0, 0, w, h);
        for (int i = 0; i < w * h; i++) {
            int g = greyPix[i];
            int l = linePix[i];
            // Multiplies then divides by 255: grey 200 under a line value of 128 gives 200*128/255
            // = 100, a line value of 255 keeps 200, and 0 gives 0.
            int r = Color.red(g) * Color.red(l) / 255;
            int gr = Color.green(g) * Color.green(l) / 255;
            int b = Color.blue(g) * Color.blue(l) / 255;
            // Alpha is forced to 255, so any transparency in either input is dropped.
            greyPix[i] = Color.argb(255, r, gr, b);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(greyPix, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * 线条（或字符）图上着色：越暗的像素越接近原图在该处的颜色，白色保持白色。
     * 两图大小不同时原图先缩放到线条图大小。
     */
    public static Bitmap mixTwoBitmapForAscii(Bitmap colourSource, Bitmap lineImage) {
        int w = lineImage.getWidth();
        int h = lineImage.getHeight();
        Bitmap src = colourSource;
        if (src.getWidth() != w || src.getHeight() != h) {
            src = Bitmap.createScaledBitmap(colourSource, w, h, true);
        }
        int[] srcPix = new int[w * h];
        int[] linePix = new int[w * h];
        src.getPixels(srcPix, 0, w, 0, 0, w, h);
        lineImage.getPixels(linePix, 0, w, 0, 0, w, h);
        for (int i = 0; i < w * h; i++) {
            int l = linePix[i];
            int c = srcPix[i];
            // 深浅：0 为白，255 为黑
            int dark = 255 - (Color.red(l) + Color.green(l) + Color.blue(l)) / 3;
            // Blends from white toward the source channel by dark: source red 40 with dark 191
            // gives 255 - 215*191/255 = 255 - 161 = 94.
            int r = 255 - (255 - Color.red(c)) * dark / 255;
            int g = 255 - (255 - Color.green(c)) * dark / 255;
            int b = 255 - (255 - Color.blue(c)) * dark / 255;
            linePix[i] = Color.argb(255, r, g, b);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(linePix, 0, w, 0, 0, w, h);
        return result;
    }
}
