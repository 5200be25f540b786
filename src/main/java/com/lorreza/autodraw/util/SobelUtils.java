/*
 * Turns a bitmap into an edge drawing in three passes. It converts the pixels to grey over a white
 * background, computes the Sobel gradient magnitude of each inner pixel, then paints a white
 * canvas according to drawType. The line, scan and cartoon types threshold the magnitude; any
 * other type, sketch included, maps it to a grey shade. The output is a new ARGB_8888 bitmap of
 * the same size, and the input is only read.
 */
package com.lorreza.autodraw.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lorreza.autodraw.constants.Constant;

import java.util.Arrays;

/**
 * Sobel 边缘检测：边缘画成深色，其余为白色。
 * 素描(0)为深浅不一的灰色线，线条(2)为黑白细线，点染(3)为沿边缘的点，卡通(11)为加粗的黑线。
 */
public class SobelUtils {

    private static final int SKETCH_MAX = 512;// 素描：梯度达到该值时为纯黑
    private static final int SKETCH_WHITE = 235;// 素描：浅于该值的视为白色，去掉噪点
    private static final int LINE_THRESHOLD = 200;
    /**
     * Dot-mode threshold, compared against the largest magnitude in each cell.
     */
    private static final int SCAN_THRESHOLD = 200;
    private static final int SCAN_STEP = 4;// 点染的点间距
    private static final int CARTOON_THRESHOLD = 300;

    public static Bitmap Sobel(Bitmap bmp, int drawType) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] grey = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            int c = pixels[i];
            int a = Color.alpha(c);
            int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            // 透明部分按白底处理
            grey[i] = (lum * a + 255 * (255 - a)) / 255;
        }
        int[] mag = new int[w * h];
        // Border rows and columns are skipped, so their magnitude stays 0 and they are never edges
        // themselves.
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                // Horizontal kernel: the right column minus the left column, with the middle row
                // weighted 2.
                int gx = grey[i - w + 1] + 2 * grey[i + 1] + grey[i + w + 1]
                        - grey[i - w - 1] - 2 * grey[i - 1] - grey[i + w - 1];
                int gy = grey[i + w - 1] + 2 * grey[i + w] + grey[i + w + 1]
                        - grey[i - w - 1] - 2 * grey[i - w] - grey[i - w + 1];
                // The largest possible value is about 1442 (gx = gy = 1020), so the int square
                // does not overflow.
                mag[i] = (int) Math.sqrt(gx * gx + gy * gy);
            }
        }
        int[] out = new int[w * h];
        Arrays.fill(out, Color.WHITE);
        switch (drawType) {
            case Constant.DRAW_LINE:
                for (int i = 0; i < w * h; i++) {
                    if (mag[i] > LINE_THRESHOLD) {
                        out[i] = Color.BLACK;
                    }
                }
                break;
            case Constant.DRAW_SCAN:
                // 每个 SCAN_STEP 方格内有边缘时，在方格左上角画一个 2x2 的点
                for (int y = 0; y < h; y += SCAN_STEP) {
                    for (int x = 0; x < w; x += SCAN_STEP) {
                        // Cells at the right or bottom edge may be smaller than the step; maxIn
                        // clips to the image.
                        if (maxIn(mag, w, h, x, y, SCAN_STEP) > SCAN_THRESHOLD) {
                            fill(out, w, h, x, y, 2);
                        }
                    }
                }
                break;
            case Constant.DRAW_CARTOON:
                // 边缘向四周加粗 1 像素
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        if (mag[y * w + x] > CARTOON_THRESHOLD) {
                            // Starting one pixel up and left with size 3 gives a 3x3 block centred
                            // on the edge pixel; fill clips it at the borders.
                            fill(out, w, h, x - 1, y - 1, 3);
                        }
                    }
                }
                break;
            default:
                for (int i = 0; i < w * h; i++) {
                    // Scales magnitude to darkness: 256 gives 255-127 = 128 (mid grey), and 512 or
                    // more gives 0 (black).
                    int v = 255 - Math.min(255, mag[i] * 255 / SKETCH_MAX);
                    // Magnitudes up to 40 give a shade of 236 or lighter and stay white; 41 gives
                    // 235 and is drawn.
                    if (v <= SKETCH_WHITE) {
                        out[i] = Color.rgb(v, v, v);
                    }
                }
                break;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static int maxIn(int[] mag, int w, int h, int x0, int y0, int size) {
        // Magnitudes are never negative, so starting at 0 never hides a value.
        int max = 0;
        for (int y = y0; y < Math.min(h, y0 + size); y++) {
            for (int x = x0; x < Math.min(w, x0 + size); x++) {
                max = Math.max(max, mag[y * w + x]);
            }
        }
        return max;
    }

    private static void fill(int[] out, int w, int h, int x0, int y0, int size) {
        // Clamping lets callers pass a start left of or above the image, as the cartoon case does.
        for (int y = Math.max(0, y0); y < Math.min(h, y0 + size); y++) {
            for (int x = Math.max(0, x0); x < Math.min(w, x0 + size); x++) {
                out[y * w + x] = Color.BLACK;
            }
        }
    }
}
