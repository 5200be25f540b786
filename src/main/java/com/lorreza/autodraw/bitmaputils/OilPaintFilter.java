/*
 * Sorts each pixel's brightness into LEVELS bins, then picks the most common bin in a square
 * window around every pixel. Per-row histograms of counts and colour sums slide along x through
 * addColumn, which adds one column with sign +1 or removes one with -1. Each step therefore costs
 * one column rather than a whole window.
 */
package com.lorreza.autodraw.bitmaputils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 油画滤镜：每个像素取周围方块内出现最多的亮度档，用该档像素的平均颜色着色，
 * 细小的细节被抹平成色块，边缘保持清晰。
 */
public class OilPaintFilter {

    private static final int LEVELS = 20;// 亮度分档数

    public Bitmap oilFilter(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // 半径随图片大小变化，屏幕大小的图约为 5
        int radius = Math.max(2, Math.min(w, h) / 200);
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] level = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            int c = pixels[i];
            int lum = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
            // An average of 255 maps to 255*20/256 = 19, so bins stay within 0..19.
            level[i] = lum * LEVELS / 256;
        }
        int[] out = new int[w * h];
        int[] count = new int[LEVELS];
        int[] sumR = new int[LEVELS];
        int[] sumG = new int[LEVELS];
        int[] sumB = new int[LEVELS];
        for (int y = 0; y < h; y++) {
            int top = Math.max(0, y - radius);
            int bottom = Math.min(h - 1, y + radius);
            // The histograms restart on each row because the vertical span top..bottom changes.
            for (int i = 0; i < LEVELS; i++) {
                count[i] = sumR[i] = sumG[i] = sumB[i] = 0;
            }
            // 方块沿行滑动：加入右边新进的一列，去掉左边移出的一列
            for (int x = 0; x <= Math.min(w - 1, radius); x++) {
                addColumn(pixels, level, w, x, top, bottom, 1, count, sumR, sumG, sumB);
            }
            for (int x = 0; x < w; x++) {
                if (x > 0) {
                    if (x + radius < w) {
                        addColumn(pixels, level, w, x + radius, top, bottom, 1, count, sumR, sumG, sumB);
                    }
                    // At x the window spans x-radius..x+radius, so column x-radius-1 has just left
                    // it.
                    if (x - radius - 1 >= 0) {
                        addColumn(pixels, level, w, x - radius - 1, top, bottom, -1, count, sumR, sumG, sumB);
                    }
                }
                // Ties go to the lower bin, since only a strictly larger count replaces best.
                int best = 0;
                for (int i = 1; i < LEVELS; i++) {
                    if (count[i] > count[best]) {
                        best = i;
                    }
                }
                // n is at least 1: the window always contains the current pixel, so the largest
                // bin count is nonzero.
                int n = count[best];
                out[y * w + x] = Color.rgb(sumR[best] / n, sumG[best] / n, sumB[best] / n);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Used in both directions: sign +1 adds and -1 subtracts the column's pixels in rows
     * top..bottom from the running bins.
     */
    private void addColumn(int[] pixels, int[] level, int w, int x, int top, int bottom, int sign,
                           int[] count, int[] sumR, int[] sumG, int[] sumB) {
        for (int y = top; y <= bottom; y++) {
            int i = y * w + x;
            int l = level[i];
            int c = pixels[i];
            count[l] += sign;
            sumR[l] += sign * Color.red(c);
            sumG[l] += sign * Color.green(c);
            sumB[l] += sign * Color.blue(c);
        }
    }
}
