/*
 * Bitmap helpers that decode a resource at reduced size, center-crop and scale to a target size,
 * convert to grey or to pure black and white, shrink to fit a box, and allocate an empty ARGB
 * bitmap. getRatioBitmap runs a bounds-only decode and uses calculateInSampleSize on it before the
 * real decode. zoomBitmap, toGrayscale, toBlack and compress release their input once they have
 * produced a new bitmap, so callers must go on with the returned bitmap only.
 */
package com.lorreza.autodraw.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class CommenUtils {

    public static Bitmap getRatioBitmap(Context context, int bid, int display_width, int display_height) {
        // 如果对于位图处理时，最先： 对于标头进行 解析
        BitmapFactory.Options opt = new BitmapFactory.Options(); // 如果对位图 解析 只想得到范围大小， 并不想要实际的 图片数据
        // 而已。
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), bid, opt);
        // The first decode only filled outWidth and outHeight; the sample size computed from them
        // is applied by the second, full decode.
        opt.inSampleSize = calculateInSampleSize(opt, display_width, display_height);
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), bid, opt);
    }

    public static Bitmap zoomBitmap(Bitmap srcmap, int newWidth, int newHeight) {
        int width = srcmap.getWidth();
        int height = srcmap.getHeight();
        float x = 0, y = 0;
        float rate = 0;
        float startRate = height * 1.0f / width;
        float endRate = newHeight * 1.0f / newWidth;
        Matrix matrix = new Matrix();
        // The height-to-width ratios decide the crop. A source relatively wider than the target is
        // cropped equally left and right and scaled by height; a taller one is cropped top and
        // bottom and scaled by width. For example, 1000x500 into 200x200 gives a rate of 0.4 and x
        // = (1000-500)/2 = 250, so a 500x500 crop is scaled to 200x200.
        if (startRate < endRate) {
            rate = (float) newHeight / height;
            // The expression is computed in integer arithmetic before it is assigned to the float,
            // so remainders are dropped.
            x = (width - newWidth * height / newHeight) / 2;
            y = 0;
        } else if (startRate > endRate) {
            rate = (float) newWidth / width;
            y = (height - newHeight * width / newWidth) / 2;
        } else {
            rate = (float) newWidth / width;
        }
        matrix.postScale(rate, rate);// 执行位图的缩放
        // w and h are the crop size in source pixels; the matrix then scales the crop to about
        // newWidth by newHeight.
        int w = (int) (width - x * 2);
        // 上下（或左右）各裁去相同的行（列）
        int h = (int) (height - y * 2);
        try {
            Bitmap dstBmp = Bitmap.createBitmap(srcmap, (int) x, (int) y, w, h, matrix, true);
            // The source is cleared only after a successful copy. On failure it is kept and null
            // is returned. An immutable source already of the asked size comes back as itself.
            if (dstBmp != srcmap) {
                UiUtil.clearBmp(srcmap);
            }
            return dstBmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的高宽
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // 判定进行实际的 缩放处理
        if (height > reqHeight || width > reqWidth) {
            // 计算实际的 缩放比例
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int height = bmpOriginal.getHeight();
        // RGB_565 has no alpha channel and the new bitmap starts zeroed, so transparent source
        // areas end up black.
        Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // A saturation of 0 keeps only luminance.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        UiUtil.clearBmp(bmpOriginal);
        return bmpGrayscale;
    }

    // 返回黑白
    public static Bitmap toBlack(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap bit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int j = 0; j < w; j++) {
            for (int k = 0; k < h; k++) {
                int color = bitmap.getPixel(j, k);
                int black = 0;
                // A pixel whose three channels average 100 or more becomes white; anything below
                // becomes black. For example, (120, 90, 90) averages 100 and turns white. Pixels
                // are read and written one at a time, so the cost grows with width times height.
                if ((Color.red(color) + Color.green(color) + Color.blue(color)) / 3 >= 100) {
                    black = 255;
                }
                bit.setPixel(j, k, Color.argb(255, black, black, black));
            }
        }
        UiUtil.clearBmp(bitmap);
        return bit;
    }

    public static Bitmap compress(Bitmap bitmap, int width, int height) {
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        // When the bitmap already fits, the same bitmap is returned rather than a copy. Otherwise
        // the smaller of the two scales keeps the aspect ratio: 2000x1000 into 500x500 uses 0.25
        // and gives 500x250.
        if (bHeight <= height && bWidth <= width) {
            return bitmap;
        } else {
            float scaleByWidth = (float) width / bWidth;
            float scaleByHeight = (float) height / bHeight;
            float matrixScale = scaleByWidth < scaleByHeight ? scaleByWidth : scaleByHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(matrixScale, matrixScale);
            Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The input is recycled after scaling, so it must not be drawn afterwards.
            bitmap.recycle();
            return bm;
        }
    }

    public static Bitmap getBitmap(int width, int height) {
        try {
            return Bitmap
                    .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
