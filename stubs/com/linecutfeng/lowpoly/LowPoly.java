package com.linecutfeng.lowpoly;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Stands in for the outside LowPoly library (com.linecutfeng.lowpoly), which is not available
 * here. Only the members the app calls: initData() and generate(Bitmap).
 * generate makes a real low-poly picture: points are taken on the picture's edges (Sobel) and at
 * random, Delaunay-triangulated (Bowyer-Watson), and each triangle is filled flat with the
 * picture's colour at its centroid.
 */
public class LowPoly {

    private static final int EDGE_THRESHOLD = 120;
    private static final int PIXELS_PER_POINT = 600;
    private static final int MIN_POINTS = 60;
    private static final int MAX_POINTS = 2000;

    private static Random random = new Random();

    /**
     * Resets the point sampler, so one picture gives the same triangles each time.
     */
    public static void initData() {
        random = new Random(20170101L);
    }

    public static Bitmap generate(Bitmap src) throws IOException {
        if (src == null || src.isRecycled()) {
            throw new IOException("no bitmap to triangulate");
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);

        List<long[]> points = pickPoints(pixels, w, h);
        List<int[]> triangles = triangulate(points, Math.max(w, h));

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        // The 1 px stroke closes gaps between neighbouring triangles
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        Path path = new Path();
        for (int[] t : triangles) {
            long[] a = points.get(t[0]);
            long[] b = points.get(t[1]);
            long[] c = points.get(t[2]);
            int cx = (int) Math.min(w - 1, (a[0] + b[0] + c[0]) / 3);
            int cy = (int) Math.min(h - 1, (a[1] + b[1] + c[1]) / 3);
            paint.setColor(pixels[cy * w + cx] | 0xFF000000);
            path.reset();
            path.moveTo(a[0], a[1]);
            path.lineTo(b[0], b[1]);
            path.lineTo(c[0], c[1]);
            path.close();
            canvas.drawPath(path, paint);
        }
        return result;
    }

    /**
     * Corners and border points, points on edges, and random points; no point twice.
     */
    private static List<long[]> pickPoints(int[] pixels, int w, int h) {
        int[] grey = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            int c = pixels[i];
            grey[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        }
        List<Integer> edges = new ArrayList<>();
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                int gx = grey[i - w + 1] + 2 * grey[i + 1] + grey[i + w + 1]
                        - grey[i - w - 1] - 2 * grey[i - 1] - grey[i + w - 1];
                int gy = grey[i + w - 1] + 2 * grey[i + w] + grey[i + w + 1]
                        - grey[i - w - 1] - 2 * grey[i - w] - grey[i - w + 1];
                if (Math.abs(gx) + Math.abs(gy) > EDGE_THRESHOLD) {
                    edges.add(i);
                }
            }
        }
        int count = Math.max(MIN_POINTS, Math.min(MAX_POINTS, w * h / PIXELS_PER_POINT));
        boolean[] used = new boolean[(w + 1) * (h + 1)];
        List<long[]> points = new ArrayList<>();
        int step = Math.max(w, h) / 10 + 1;
        for (int x = 0; x < w; x += step) {
            addPoint(points, used, w, x, 0);
            addPoint(points, used, w, x, h);
        }
        for (int y = 0; y < h; y += step) {
            addPoint(points, used, w, 0, y);
            addPoint(points, used, w, w, y);
        }
        addPoint(points, used, w, w, h);
        for (int n = 0; n < count * 2 / 3 && !edges.isEmpty(); n++) {
            int i = edges.get(random.nextInt(edges.size()));
            addPoint(points, used, w, i % w, i / w);
        }
        for (int n = 0; n < count / 3; n++) {
            addPoint(points, used, w, 1 + random.nextInt(w - 1), 1 + random.nextInt(h - 1));
        }
        Collections.shuffle(points, random);
        return points;
    }

    private static void addPoint(List<long[]> points, boolean[] used, int w, int x, int y) {
        int key = y * (w + 1) + x;
        if (!used[key]) {
            used[key] = true;
            points.add(new long[]{x, y});
        }
    }

    /**
     * Bowyer-Watson. Triangles are index triples turning one way (positive cross product); the three
     * vertices of the enclosing triangle are added at the end of points and dropped at the end.
     */
    private static List<int[]> triangulate(List<long[]> points, int size) {
        int n = points.size();
        long m = size;
        points.add(new long[]{-m, -m});
        points.add(new long[]{-m, 5 * m});
        points.add(new long[]{5 * m, -m});
        List<int[]> triangles = new ArrayList<>();
        triangles.add(ccw(points, n, n + 1, n + 2));
        for (int p = 0; p < n; p++) {
            long[] pt = points.get(p);
            List<int[]> bad = new ArrayList<>();
            for (int[] t : triangles) {
                if (inCircle(points.get(t[0]), points.get(t[1]), points.get(t[2]), pt)) {
                    bad.add(t);
                }
            }
            // Edges of the hole: those not shared by two bad triangles
            List<int[]> border = new ArrayList<>();
            for (int[] t : bad) {
                for (int e = 0; e < 3; e++) {
                    int u = t[e];
                    int v = t[(e + 1) % 3];
                    boolean shared = false;
                    for (int[] o : bad) {
                        if (o != t && hasEdge(o, u, v)) {
                            shared = true;
                            break;
                        }
                    }
                    if (!shared) {
                        border.add(new int[]{u, v});
                    }
                }
            }
            triangles.removeAll(bad);
            for (int[] e : border) {
                triangles.add(ccw(points, e[0], e[1], p));
            }
        }
        List<int[]> result = new ArrayList<>();
        for (int[] t : triangles) {
            if (t[0] < n && t[1] < n && t[2] < n) {
                result.add(t);
            }
        }
        return result;
    }

    private static int[] ccw(List<long[]> points, int a, int b, int c) {
        long[] pa = points.get(a);
        long[] pb = points.get(b);
        long[] pc = points.get(c);
        long cross = (pb[0] - pa[0]) * (pc[1] - pa[1]) - (pb[1] - pa[1]) * (pc[0] - pa[0]);
        return cross > 0 ? new int[]{a, b, c} : new int[]{a, c, b};
    }

    private static boolean hasEdge(int[] t, int u, int v) {
        for (int e = 0; e < 3; e++) {
            int a = t[e];
            int b = t[(e + 1) % 3];
            if ((a == u && b == v) || (a == v && b == u)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether d lies inside the circumcircle of abc (ordered as ccw() orders it); exact in long.
     */
    private static boolean inCircle(long[] a, long[] b, long[] c, long[] d) {
        long ax = a[0] - d[0], ay = a[1] - d[1];
        long bx = b[0] - d[0], by = b[1] - d[1];
        long cx = c[0] - d[0], cy = c[1] - d[1];
        long a2 = ax * ax + ay * ay;
        long b2 = bx * bx + by * by;
        long c2 = cx * cx + cy * cy;
        long det = ax * (by * c2 - b2 * cy) - ay * (bx * c2 - b2 * cx) + a2 * (bx * cy - by * cx);
        return det > 0;
    }
}
