/*
 * Converts row-major ARGB pixels to greyscale in plain Java, keeping each pixel's alpha.
 */
package com.lorreza.autodraw.nativeutil;

/**
 * 图片灰度处理。名字沿用原先的 native 接口，这里用纯 Java 实现，不加载 so 库。
 */
public class NativeLib {

    /**
     * pixels 按行存放（步长 w），返回新的灰度像素数组，透明度保持不变。
     */
    public static int[] Bitmap2Grey(int[] pixels, int w, int h) {
        // pixels must hold at least w*h entries, or the loop throws
        // ArrayIndexOutOfBoundsException.
        int[] result = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            int color = pixels[i];
            // Alpha is kept as is; only RGB is replaced by one grey level.
            int alpha = color & 0xFF000000;
            int red = (color >> 16) & 0xFF;
            int green = (color >> 8) & 0xFF;
            int blue = color & 0xFF;
            // 亮度加权：0.299R + 0.587G + 0.114B
            int grey = (red * 299 + green * 587 + blue * 114) / 1000;
            result[i] = alpha | (grey << 16) | (grey << 8) | grey;
        }
        return result;
    }
}
