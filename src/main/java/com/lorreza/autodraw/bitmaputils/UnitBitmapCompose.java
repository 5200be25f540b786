/*
 * Repaints a picture as oval strokes over a blurred copy of itself. drawBitmapByUnity precomputes
 * grey values and draws the blurred base, then calls drawLayer twice, first with large strokes and
 * then with small ones. Each stroke takes its colour from averageColor and its angle from the
 * local grey gradient. Stroke positions and flat-area angles come from an unseeded Random, so two
 * runs on the same input differ.
 */
package com.lorreza.autodraw.bitmaputils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Random;

/**
 * 油画2：在模糊的底色上用许多椭圆笔触单元重新画出图片，每个笔触取原图该处的平均颜色，沿边缘方向摆放。
 */
public class UnitBitmapCompose {

    public static Bitmap drawBitmapByUnity(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] grey = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            int c = pixels[i];
            grey[i] = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // A 1080x1920 picture gives unit 13, so the layers use steps 26 and 13; tiny images keep a
        // unit of at least 3.
        int unit = Math.max(3, Math.min(w, h) / 80);
        // 底色：缩小再放大的模糊原图，笔触间的空隙不露白
        Bitmap small = Bitmap.createScaledBitmap(bmp, Math.max(1, w / unit), Math.max(1, h / unit), true);
        canvas.drawBitmap(Bitmap.createScaledBitmap(small, w, h, true), 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        Random random = new Random();
        // 先画大笔触铺底，再画小笔触补细节
        drawLayer(canvas, paint, random, pixels, grey, w, h, unit * 2);
        drawLayer(canvas, paint, random, pixels, grey, w, h, unit);
        return result;
    }

    private static void drawLayer(Canvas canvas, Paint paint, Random random, int[] pixels, int[] grey,
                                  int w, int h, int step) {
        RectF oval = new RectF();
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                // The centre is shifted randomly around the grid point and clamped into the image;
                // with step 26 it moves by -13..12.
                int cx = Math.min(w - 1, Math.max(0, x + random.nextInt(step) - step / 2));
                int cy = Math.min(h - 1, Math.max(0, y + random.nextInt(step) - step / 2));
                paint.setColor(averageColor(pixels, w, h, cx, cy, step / 2));
                // 笔触方向与亮度梯度垂直（顺着边缘）；平坦处斜向 45 度并略加抖动
                int d = Math.max(1, step / 2);
                // Central differences over d pixels, clamped at the edges; with step 26, d is 13.
                int gx = grey[cy * w + Math.min(w - 1, cx + d)] - grey[cy * w + Math.max(0, cx - d)];
                int gy = grey[Math.min(h - 1, cy + d) * w + cx] - grey[Math.max(0, cy - d) * w + cx];
                float angle;
                // A sum of absolute differences above 30 counts as an edge; atan2 gives the
                // gradient direction, and adding 90 turns the stroke to run along the edge.
                if (Math.abs(gx) + Math.abs(gy) > 30) {
                    angle = (float) Math.toDegrees(Math.atan2(gy, gx)) + 90;
                } else {
                    // 45 degrees plus a random offset of -20..19.
                    angle = 45 + random.nextInt(40) - 20;
                }
                // Before rotation the ellipse is 2.4*step wide and 1.2*step tall, so neighbouring
                // strokes overlap.
                oval.set(cx - step * 1.2f, cy - step * 0.6f, cx + step * 1.2f, cy + step * 0.6f);
                // save and restore undo each rotation, so the next stroke starts from an unrotated
                // canvas.
                canvas.save();
                canvas.rotate(angle, cx, cy);
                canvas.drawOval(oval, paint);
                canvas.restore();
            }
        }
    }

    private static int averageColor(int[] pixels, int w, int h, int cx, int cy, int radius) {
        int r = 0, g = 0, b = 0, n = 0;
        for (int y = Math.max(0, cy - radius); y <= Math.min(h - 1, cy + radius); y++) {
            for (int x = Math.max(0, cx - radius); x <= Math.min(w - 1, cx + radius); x++) {
                int c = pixels[y * w + x];
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                n++;
            }
        }
        // n is at least 1 because cx and cy are clamped inside the image, so the centre pixel is
        // always counted.
        return Color.rgb(r / n, g / n, b / n);
    }
}
