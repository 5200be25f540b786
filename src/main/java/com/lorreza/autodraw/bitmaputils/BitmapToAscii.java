/*
 * createAsciiPic needs an Activity context whose layout contains R.id.outline. That view must
 * already be laid out, because its width and height set the output size. It loads the file through
 * BitmapLoadUtil, fits it with CommenUtils.zoomBitmap, averages luminance in square cells and maps
 * each average into baseChar. A change to baseChar affects only later calls.
 */
package com.lorreza.autodraw.bitmaputils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.util.CommenUtils;

/**
 * 字符画：把图片分成小方格，按方格亮度从 baseChar 里取字符（越暗越靠前），画在白底上。
 */
public class BitmapToAscii {

    private static final String DEFAULT_CHAR = "#8XOHLTI)i=+;:,.";

    // 设置对话框直接改写；"01" 或默认字符集
    public static String baseChar = DEFAULT_CHAR;

    /**
     * 启动时恢复默认字符集
     */
    public static void initBase() {
        baseChar = DEFAULT_CHAR;
    }

    /**
     * 读取 path 的图片，按绘画区域（R.id.outline）的大小生成字符画；读取失败返回 null。
     */
    public static Bitmap createAsciiPic(String path, Context context) {
        // The cast throws if context is not an Activity.
        View outline = ((Activity) context).findViewById(R.id.outline);
        Bitmap src = BitmapLoadUtil.get().getBitmap(path);
        if (src == null) {
            return null;
        }
        // 与 AutoDrawActivity 中待画的图同样缩放裁剪，大小一致
        src = CommenUtils.zoomBitmap(src, outline.getWidth(), outline.getHeight());
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        // 每格边长：屏幕宽约 80 个字符，最小 8 像素
        int cell = Math.max(8, w / 80);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(cell);
        Paint.FontMetrics fm = paint.getFontMetrics();
        String chars = baseChar;
        // Only whole cells are drawn, so leftover pixels on the right and bottom stay white: 1080
        // - 83*13 = 1 px.
        for (int top = 0; top + cell <= h; top += cell) {
            for (int left = 0; left + cell <= w; left += cell) {
                int sum = 0;
                for (int y = top; y < top + cell; y++) {
                    for (int x = left; x < left + cell; x++) {
                        int c = pixels[y * w + x];
                        // Weighted luminance from 0 to 255 per pixel, summed over cell*cell
                        // pixels; a 13 px cell sums to at most 169*255.
                        sum += (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                    }
                }
                int lum = sum / (cell * cell);
                // lum * length / 256 spreads 0..255 over the set without reaching length: with 16
                // characters, lum 200 picks index 12 and black picks index 0.
                String ch = String.valueOf(chars.charAt(lum * chars.length() / 256));
                float x = left + (cell - paint.measureText(ch)) / 2;
                // 文字在格内竖直居中
                float y = top + (cell - fm.ascent - fm.descent) / 2;
                canvas.drawText(ch, x, y, paint);
            }
        }
        return result;
    }
}
