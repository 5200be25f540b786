/*
 * Pixelates a bitmap region by painting each size-by-size block with the colour of its top-left
 * source pixel onto a new bitmap of the same size. size must be positive for the loops to advance.
 */
package com.lorreza.autodraw.bitmaputils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lorreza.autodraw.util.CommenUtils;

public class BitmapToPixel {

    public static Bitmap pixelate(Bitmap src, int size) {
        return pixelate(src, size, 0, 0, src.getWidth(), src.getHeight());
    }

    public static Bitmap pixelate(Bitmap src, int size, int x0, int y0, int x1, int y1) {
        int w = src.getWidth();
        int h = src.getHeight();

        Bitmap output = CommenUtils.getBitmap(w, h);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        for (int x = x0; x < x1; x += size) {
            for (int y = y0; y < y1; y += size) {
                paint.setColor(src.getPixel(x, y));
                // Blocks are clipped to the bitmap edge. For example, width 10 with size 4 paints
                // columns 0–4, 4–8 and 8–10.
                canvas.drawRect(x, y, Math.min(w, x + size), Math.min(h, y + size), paint);
            }
        }
        return output;
    }


}
