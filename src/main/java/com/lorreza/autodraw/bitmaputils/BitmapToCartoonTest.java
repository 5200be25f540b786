/*
 * Turns bitmaps into filtered or smoothed copies using three separate routes. cartoonFilter and
 * gaosiprocess run a 3x3 box blur on each colour channel through processBitmap and processMatrix.
 * filtertransform applies a mean or median filter to a greyscale value and writes the result to
 * storage. getBitByLeastSquare turns the image grey and runs cubicSmooth7 over all the pixels as
 * one row-major sequence. The smoothing helpers read from y and write to a separate f, and they
 * fall back to a plain copy when there are too few points.
 */
package com.lorreza.autodraw.bitmaputils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lorreza.autodraw.util.UiUtil;

import java.util.Arrays;

public class BitmapToCartoonTest {
    /**
     * Every weight is 1/9, so the nine weights add up to 1 and an area of one flat colour keeps
     * its value.
     */
    static float[][] BOX_PH = {
            {1f / 9f, 1f / 9f, 1f / 9f},
            {1f / 9f, 1f / 9f, 1f / 9f},
            {1f / 9f, 1f / 9f, 1f / 9f}};


    public Bitmap cartoonFilter(Bitmap bitmap) {
        return BitmapToCartoonTest.gaosiprocess(bitmap);
    }

    public static Bitmap LoadBitmap(Resources resources, int resource_id) {
        return BitmapFactory.decodeResource(resources, resource_id);
    }

    public static Bitmap gaosiprocess(Bitmap bmp1) {
        return processBitmap(bmp1, BOX_PH);
    }

    /**
     * Splits each ARGB pixel into four channel arrays, blurs only R, G and B, then packs them back
     * with alpha unchanged.
     */
    private static Bitmap processBitmap(Bitmap bmp1, float[][] PH) {

        int width = bmp1.getWidth();
        int height = bmp1.getHeight();
        int pixels[] = new int[width * height];
        bmp1.getPixels(pixels, 0, width, 0, 0, width, height);
        int A[] = new int[width * height];
        int R[] = new int[width * height];
        int G[] = new int[width * height];
        int B[] = new int[width * height];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                A[i * width + j] = (pixels[i * width + j] >> 24) & 0xFF;
                R[i * width + j] = (pixels[i * width + j] >> 16) & 0xFF;
                G[i * width + j] = (pixels[i * width + j] >> 8) & 0xFF;
                B[i * width + j] = (pixels[i * width + j] >> 0) & 0xFF;
            }
        }
        R = processMatrix(R, width, height, PH);
        G = processMatrix(G, width, height, PH);
        B = processMatrix(B, width, height, PH);

        int result[] = new int[width * height];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Each channel is in 0..255 and sits in its own byte, so += acts like a bitwise
                // OR. An alpha of 128 or more turns the int negative but still gives the right bit
                // pattern.
                result[i * width + j] += A[i * width + j] << 24;
                result[i * width + j] += R[i * width + j] << 16;
                result[i * width + j] += G[i * width + j] << 8;
                result[i * width + j] += B[i * width + j];
            }
        }
        return Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Reads from mat2 and writes to a new array, so the pixels already blurred never feed into the
     * neighbours that come after them.
     */
    private static int[] processMatrix(int[] mat2, int width, int height, float[][] PH) {
        int[] mat3 = new int[width * height];
        float[] mid = new float[width * height];
        int dim = PH.length;

        // Only interior pixels are computed, and the one-pixel border keeps the array's initial 0.
        // An image narrower or shorter than 3 pixels comes back all zero.
        for (int x = 1; x <= width - 2; x++) {
            for (int y = 1; y <= height - 2; y++) {
                mid[y * width + x] = 0;
                for (int i = 0; i < dim; i++) {
                    for (int j = 0; j < dim; j++) {
                        // The kernel index (i, j) maps to the neighbour at offset (j-1, i-1),
                        // which assumes a 3x3 kernel. Nine values averaging 100 give about 100,
                        // and the cast below truncates toward zero.
                        mid[y * width + x] += PH[i][j]
                                * mat2[(y - 1 + i) * width + x - 1 + j];
                    }
                }
                if (mid[y * width + x] >= 255) {
                    mid[y * width + x] = 255;
                } else if (mid[y * width + x] <= 0) {
                    mid[y * width + x] = 0;
                }
                mat3[y * width + x] = (int) mid[y * width + x];
            }
        }
        return mat3;
    }


    /**
     * Mode i selects the filter: 1 is the mean, 2 is the median, and any other value copies the
     * pixels unchanged.
     */
    public static Bitmap filtertransform(Bitmap map, int i) {

        int pixels[] = new int[map.getHeight() * map.getWidth()];
        int initpixels[] = new int[map.getHeight() * map.getWidth()];
        int height = map.getHeight();
        int width = map.getWidth();
        int a = 0, gray = 0, medium = 0;
        // Read as x and y offset pairs by index, the two arrays list all nine offsets of a 3x3
        // neighbourhood, starting with the centre.
        int matrixRow[] = {0, 0, 0, 1, 1, 1, -1, -1, -1};
        int matrixCol[] = {0, 1, -1, -1, 0, 1, -1, 0, 1};
        map.getPixels(initpixels, 0, width, 0, 0, width, height);
        switch (i) {
            case 1: // 均值滤波算法
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int count = 0;
                        pixels[x + y * width] = initpixels[x + y * width];
                        // The source alpha byte is kept and ORed back into the grey result.
                        a = initpixels[x + y * width] & 0xFF000000;
                        gray = (((initpixels[x + y * width] & 0x00FF0000) >> 16) + ((initpixels[x + y * width] & 0x0000FF00) >> 8) + (initpixels[x + y * width] & 0x000000FF)) / 3;
                        int sum = 0;
                        for (int k = 0; k < 9; k++) {
                            int kx = matrixRow[k] + x;
                            int ky = matrixCol[k] + y;
                            if (kx >= 0 && kx < width && ky >= 0 && ky < height) {
                                // Sums only the low (blue) byte of each neighbour that falls
                                // inside the bitmap. count ranges from 4 at a corner to 9 inside,
                                // and it is never 0 because the centre offset is always in bounds.
                                sum += initpixels[kx + ky * width] & 0x000000FF;
                                count++;
                            }
                        }
                        medium = sum / count;
                        if (medium > 255) medium = 255;
                        if (medium < 0) medium = 0;

                        // The single value is copied into R, G and B, so the output is grey.
                        medium = (medium << 16) | (medium << 8) | (medium) | a;
                        pixels[x + y * width] = medium;
                    }
                }
                break;
            case 2:// 中值滤波算法
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int count = 0;
                        int vect[] = new int[9];
                        pixels[x + y * width] = initpixels[x + y * width];
                        a = initpixels[x + y * width] & 0xFF000000;
                        gray = (((initpixels[x + y * width] & 0x00FF0000) >> 16) + ((initpixels[x + y * width] & 0x0000FF00) >> 8) + (initpixels[x + y * width] & 0x000000FF)) / 3;
                        for (int k = 0; k < 9; k++) {
                            int kx = matrixRow[k] + x;
                            int ky = matrixCol[k] + y;
                            if (kx >= 0 && kx < width && ky >= 0 && ky < height)
                                vect[count++] = initpixels[kx + ky * width] & 0x000000FF;
                        }
                        // Only the count entries that were filled get sorted. The rest of vect
                        // stays 0 and is ignored.
                        Arrays.sort(vect, 0, count);
                        // With 9 samples the median is vect[4]. At a corner, count is 4, so the
                        // result is (vect[1] + vect[2]) / 2.
                        medium = (count % 2 == 0) ? (vect[count / 2 - 1] + vect[count / 2]) / 2
                                : vect[count / 2];
                        medium = (medium << 8) | (medium << 16) | (medium);
                        medium = medium | a;
                        pixels[x + y * width] = medium;
                    }
                }
                break;



            default:
                for (int y = 0; y < height; y++)
                    for (int x = 0; x < width; x++) {
                        pixels[x + y * width] = initpixels[x + y * width];
                    }
                break;
        }
        Bitmap filtered = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // Writes the result as a PNG whose name includes the mode number, before returning it.
        UiUtil.saveBitmap(filtered, "aaaa_filter" + i + ".png");
        return filtered;
    }

    /**
     * Produces an opaque grey bitmap whose grey values are smoothed with a 7-point cubic fit.
     */
    public Bitmap getBitByLeastSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] mat = new int[width * height];
        int[] mat2 = new int[width * height];

        bitmap.getPixels(mat, 0, width, 0, 0, width, height);


        for (int i = 0; i < mat.length; i++) {
            // Plain average of the three channels, dropping alpha. For example, (255, 0, 0) gives
            // 85.
            mat[i] = (Color.red(mat[i])+Color.green(mat[i])+Color.blue(mat[i]))/3;
        }

        // The whole image is passed as one row-major sequence, so the smoothing runs across the
        // end of one row into the start of the next.
        cubicSmooth7(mat, mat2, mat.length);
        for (int i = 0; i < mat2.length; i++) {
            // The smoothing can overshoot, so each value is clamped before it becomes opaque gray.
            int gray = Math.max(0, Math.min(255, mat2[i]));
            mat2[i] = Color.rgb(gray, gray, gray);
        }

        mBitmap.setPixels(mat2, 0, width, 0, 0, width, height);
        return mBitmap;
    }

    /**
     * For 5 or more points, inner points get an equal 5-point average and the two points at each
     * end get weighted formulas. A constant input of 10 stays 10, for example f[0] = (30 + 20 + 10
     * - 10) / 5.
     */
    private void linearSmooth5(int y[], int f[], int Num) {
        int i = 0;
        if (Num >= 5) {
            f[0] = (int) ((3.0 * y[0] + 2.0 * y[1] + y[2] - y[4]) / 5.0);
            f[1] = (int) ((4.0 * y[0] + 3.0 * y[1] + 2.0 * y[2] + y[3]) / 10.0);
            // Reads neighbours from y while writing to f, so f must be a different array from y,
            // or earlier outputs would feed later points.
            for (i = 2; i <= Num - 3; i++)
                f[i] = (int) ((y[i - 2] + y[i - 1] + y[i] + y[i + 1] + y[i + 2]) / 5.0);
            f[Num - 2] = (int) ((4.0 * y[Num - 1] + 3.0 * y[Num - 2] + 2.0
                    * y[Num - 3] + y[Num - 4]) / 10.0);
            f[Num - 1] = (int) ((3.0 * y[Num - 1] + 2.0 * y[Num - 2] + y[Num - 3] - y[Num - 5]) / 5.0);
        } else {
            for (i = 0; i <= Num - 1; i++)
                f[i] = y[i];
        }
    }
    // 二次五点平滑
    void quadraticSmooth5(int[] y, int[] f, int Num) {
        // 二次五点平滑;y为平滑前数据数组；f为平滑后数据数组；Num为数据的个数
        int i;
        // The weights in every formula add up to 35, so a constant input comes out unchanged. With
        // fewer than 5 points, the data is copied as is.
        if (Num >= 5) {
            f[0] = (int) ((31.0 * y[0] + 9.0 * y[1] - 3.0 * y[2] - 5.0
                    * y[3] + 3.0 * y[4]) / 35.0);
            f[1] = (int) ((9.0 * y[0] + 13.0 * y[1] + 12.0 * y[2] + 6.0 * y[3] - 5.0 * y[4]) / 35.0);
            // Inner weights are -3, 12, 17, 12, -3 over 35. For example, -6 + 24 + 17 = 35.
            for (i = 2; i < Num - 2; i++)
                f[i] = (int) ((-3.0 * (y[i - 2] + y[i + 2]) + 12.0
                        * (y[i - 1] + y[i + 1]) + 17.0 * y[i]) / 35.0);
            f[Num - 2] = (int) ((9.0 * y[Num - 1] + 13.0 * y[Num - 2]
                    + 12.0 * y[Num - 3] + 6.0 * y[Num - 4] - 5.0 * y[Num - 5]) / 35.0);
            f[Num - 1] = (int) ((31.0 * y[Num - 1] + 9.0 * y[Num - 2] - 3.0
                    * y[Num - 3] - 5.0 * y[Num - 4] + 3.0 * y[Num - 5]) / 35.0);
        } else {
            for (i = 0; i < Num; i++)
                // 不平滑
                f[i] = y[i];
        }
    }


    // 三次七点平滑
    void cubicSmooth7(int[] y, int[] f, int Num) {
        // 三次七点平滑;y为平滑前数据数组；f为平滑后数据数组；Num为数据的个数
        int i;
        // Each formula's weights add up to its divisor, 42 at the ends and 21 inside, so a
        // constant 50 stays 50. The weights include negatives, so results can fall below 0 or
        // above the input range, and the int cast truncates toward zero.
        if (Num >= 7) {
            f[0] = (int) ((39.0 * y[0] + 8.0 * y[1] - 4.0 * y[2] - 4.0
                    * y[3] + 1.0 * y[4] + 4.0 * y[5] - 2.0 * y[6]) / 42.0);
            f[1] = (int) ((8.0 * y[0] + 19.0 * y[1] + 16.0 * y[2] + 6.0
                    * y[3] - 4.0 * y[4] - 7.0 * y[5] + 4.0 * y[6]) / 42.0);
            f[2] = (int) ((-4.0 * y[0] + 16.0 * y[1] + 19.0 * y[2] + 12.0
                    * y[3] + 2.0 * y[4] - 4.0 * y[5] + 1.0 * y[6]) / 42.0);
            // Inner weights are -2, 3, 6, 7, 6, 3, -2 over 21, centred on y[i]. The first three
            // and last three points use the one-sided formulas.
            for (i = 3; i < Num - 3; i++)
                f[i] = (int) ((-2.0 * (y[i - 3] + y[i + 3]) + 3.0
                        * (y[i - 2] + y[i + 2]) + 6.0 * (y[i - 1] + y[i + 1]) + 7.0 * y[i]) / 21.0);
            // 右端点
            f[Num - 3] = (int) ((-4.0 * y[Num - 1] + 16.0 * y[Num - 2]
                    + 19.0 * y[Num - 3] + 12.0 * y[Num - 4] + 2.0 * y[Num - 5]
                    - 4.0 * y[Num - 6] + 1.0 * y[Num - 7]) / 42.0);
            f[Num - 2] = (int) ((8.0 * y[Num - 1] + 19.0 * y[Num - 2]
                    + 16.0 * y[Num - 3] + 6.0 * y[Num - 4] - 4.0 * y[Num - 5]
                    - 7.0 * y[Num - 6] + 4.0 * y[Num - 7]) / 42.0);
            f[Num - 1] = (int) ((39.0 * y[Num - 1] + 8.0 * y[Num - 2]
                    - 4.0 * y[Num - 3] - 4.0 * y[Num - 4] + 1.0 * y[Num - 5]
                    + 4.0 * y[Num - 6] - 2.0 * y[Num - 7]) / 42.0);
        } else {
            for (i = 0; i < Num; i++)
                // 不平滑
                f[i] = y[i];
        }
    }
}
