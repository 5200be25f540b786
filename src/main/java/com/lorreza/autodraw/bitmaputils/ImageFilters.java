/*
 * Provides the emboss filter through a lazily created shared instance; reliefImage returns a new
 * grey ARGB_8888 bitmap and only reads its input.
 */
package com.lorreza.autodraw.bitmaputils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 图片滤镜
 */
public class ImageFilters {

    private static ImageFilters instance;

    public static synchronized ImageFilters getInstance() {
        if (instance == null) {
            instance = new ImageFilters();
        }
        return instance;
    }

    /**
     * 浮雕：右下邻点减左上邻点再加 128，转成灰色。平坦处为中灰 (128,128,128)，边缘处变亮或变暗。
     */
    public Bitmap reliefImage(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // 边界处取图内最近的点
                int next = pixels[Math.min(h - 1, y + 1) * w + Math.min(w - 1, x + 1)];
                int prev = pixels[Math.max(0, y - 1) * w + Math.max(0, x - 1)];
                int r = Color.red(next) - Color.red(prev);
                int g = Color.green(next) - Color.green(prev);
                int b = Color.blue(next) - Color.blue(prev);
                // The weighted difference lies in -255..255 and is shifted by 128, then clamped: a
                // step from grey 50 to 200 gives 150 + 128 = 278, clamped to 255.
                int grey = (r * 299 + g * 587 + b * 114) / 1000 + 128;
                grey = Math.max(0, Math.min(255, grey));
                out[y * w + x] = Color.rgb(grey, grey, grey);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }
}
