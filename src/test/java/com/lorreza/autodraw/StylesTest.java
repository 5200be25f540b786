/*
 * Checks the picture styles produced by AutoDrawActivity's private getDrawBitmap, called through
 * reflection on synthetic pictures. style starts the activity for one draw type and writes a
 * picture sized to the outline view into the cache. It sets the colorful flag on the SetInfo
 * singleton, runs getDrawBitmap, copies the private sobelBmp result and tears the activity down.
 * The tests judge the outputs with the lum, hue and dark pixel measures. Static state is shared
 * between tests: the settings, the SetInfo singleton and BitmapToAscii.baseChar. baseChar is
 * restored in a finally block, and style sets colorful on every call.
 */
package com.lorreza.autodraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lorreza.autodraw.bean.SetInfo;
import com.lorreza.autodraw.bitmaputils.BitmapLoadUtil;
import com.lorreza.autodraw.bitmaputils.BitmapToAscii;
import com.lorreza.autodraw.bitmaputils.BitmapToCartoonTest;
import com.lorreza.autodraw.ui.AutoDrawActivity;
import com.lorreza.autodraw.util.CommenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Private members are reached by name through reflection (progressDialog, imgPath, sobelBmp,
 * getDrawBitmap), so renaming them breaks these tests only at run time.
 */
@RunWith(RobolectricTestRunner.class)
public class StylesTest {
    /** A black (red) rectangle on white; a hue gradient, with black dots. */
    private static final BiFunction<Integer, Integer, Bitmap> BLACK = (w, h) -> shape(w, h, Color.BLACK),
            RED = (w, h) -> shape(w, h, Color.rgb(220, 30, 30)), GRAD = (w, h) -> gradient(w, h, false),
            NOISY = (w, h) -> gradient(w, h, true);

    /**
     * The field is looked up on AutoDrawActivity itself, whatever the class of o. An inherited or
     * missing name throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = AutoDrawActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static ActivityController<AutoDrawActivity> start(int type) {
        // commit writes synchronously, so the activity reads false for show_auto_guide when setup
        // runs on the next line.
        Myapp.mSettings.edit().putBoolean("show_auto_guide", false).commit();
        // setup takes the activity through create, start, resume and visible, so views such as the
        // outline already have their laid-out width and height.
        return Robolectric.buildActivity(AutoDrawActivity.class, new Intent().putExtra(AutoDrawActivity.DRAW_TYPE, type)).setup();
    }

    /**
     * The same file is returned, so callers can chain getPath or open a stream on it.
     */
    private static File save(Bitmap b, File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** AutoDrawActivity's own getDrawBitmap for the type, on a picture file of the drawing's size: {in, out}. */
    private static Bitmap[] style(int type, boolean colourful, BiFunction<Integer, Integer, Bitmap> pic) throws Exception {
        // Each call builds a fresh activity, and the finally block destroys it even when an
        // assertion fails.
        ActivityController<AutoDrawActivity> c = start(type);
        try {
            AutoDrawActivity a = c.get();
            View v = a.findViewById(R.id.outline);
            // The picture is made at the outline view's exact size, so zoomBitmap below has
            // nothing to crop. The size check after the call then holds unless the style itself
            // resizes.
            Bitmap in = pic.apply(v.getWidth(), v.getHeight());
            String path = save(in, new File(a.getCacheDir(), "in.png")).getPath();
            // SetInfo is a singleton shared across tests, which is why every caller passes
            // colourful explicitly instead of relying on the previous value.
            SetInfo.get().setColorful(colourful);
            Method m = AutoDrawActivity.class.getDeclaredMethod("getDrawBitmap", String.class, Bitmap.class);
            m.setAccessible(true);
            // Method.invoke wraps any exception thrown by getDrawBitmap in
            // InvocationTargetException, which then fails the test.
            m.invoke(a, path, CommenUtils.zoomBitmap(BitmapLoadUtil.get().getBitmap(path), v.getWidth(), v.getHeight()));
            // A copy is taken so the returned bitmap is independent of the activity field before
            // the activity is destroyed in the finally block.
            Bitmap out = ((Bitmap) field(a, "sobelBmp")).copy(Bitmap.Config.ARGB_8888, false);
            assertTrue(in.getWidth() == out.getWidth() && in.getHeight() == out.getHeight());
            return new Bitmap[]{in, out};
        } finally {
            c.pause().stop().destroy();
        }
    }

    /**
     * The filled rectangle spans the middle half in both directions, using integer division. For
     * example, 400x600 fills x 100 to 300 and y 150 to 450, which the style tests probe at w/4,
     * w/2, h/2 and similar points.
     */
    private static Bitmap shape(int w, int h, int colour) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(colour);
        new Canvas(b).drawRect(w / 4, h / 4, w * 3 / 4, h * 3 / 4, p);
        return b;
    }

    /**
     * Hue runs from 0 to 300 degrees across x, and brightness falls from 1 to 0.5 down y. With
     * noise, one pixel in each 7x7 block, at (3,3), (10,3) and so on, is black instead.
     */
    private static Bitmap gradient(int w, int h, boolean noise) {
        int[] px = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            int x = i % w, y = i / w;
            px[i] = noise && x % 7 == 3 && y % 7 == 3 ? Color.BLACK : Color.HSVToColor(new float[]{300f * x / w, 0.9f, 1f - 0.5f * y / h});
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * This is an unweighted channel mean: white gives 255 and black gives 0. dark treats anything
     * under 128 as ink.
     */
    private static int lum(int c) {
        return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
    }

    /**
     * The hue is truncated to whole degrees. It is compared circularly by the caller, since 359
     * and 0 are neighbours.
     */
    private static int hue(int c) {
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        return (int) hsv[0];
    }

    /**
     * The bounds are half-open, so the pixels counted are x0 to x1-1 and y0 to y1-1. Equal bounds
     * count nothing.
     */
    private static int dark(Bitmap b, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (lum(b.getPixel(x, y)) < 128) n++;
            }
        }
        return n;
    }

    /**
     * The chooser is read as the latest dialog, so this must run straight after the click.
     * Position 0 is the camera and 1 is the gallery.
     */
    private static void pickSource(AutoDrawActivity a, int position) {
        a.findViewById(R.id.select_pic).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, position, 0);
    }

    @Test
    public void pickedPictureReachesTheDrawing() throws Exception {
        // Both permissions are granted up front so that the pick flow reaches
        // startActivityForResult in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<AutoDrawActivity> c = start(2);
        AutoDrawActivity a = c.get();
        try {
            Bitmap pic = shape(120, 160, Color.BLACK);
            // No camera app runs under Robolectric, so the test writes pic to this file itself
            // before each result is delivered.
            File camera = new File(a.getFilesDir(), "images/default.jpg");
            Uri gallery = Uri.parse("content://media/external/images/media/7");
            // The registered stream can be read only once, and exactly one entry of picks uses
            // this media Uri.
            shadowOf(a.getContentResolver()).registerInputStream(gallery, new FileInputStream(save(pic, new File(a.getCacheDir(), "g.png"))));
            // camera (writes images/default.jpg); gallery answering a media Uri or our FileProvider Uri
            Object[][] picks = {{0, null}, {1, gallery}, {1, Uri.parse("content://com.lorreza.autodraw.fileprovider/images/default.jpg")}};
            for (Object[] p : picks) {
                pickSource(a, (Integer) p[0]);
                // The captured request carries the request code that receiveResult needs to route
                // the result back to the activity.
                Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
                save(pic, camera);
                shadowOf(a).receiveResult(req, Activity.RESULT_OK, p[1] == null ? null : new Intent().setData((Uri) p[1]));
                Dialog progress = (Dialog) field(a, "progressDialog");
                // The picture is handled off the main thread. After half a second of looper time,
                // the loop keeps draining the looper for up to 500 turns of 10 ms, about 5 seconds
                // of real time, until the progress dialog closes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                for (int i = 0; i < 500 && progress.isShowing(); i++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertFalse(progress.isShowing());
                String path = (String) field(a, "imgPath");
                // A gallery Uri is copied into the cache directory. The camera result and the
                // FileProvider Uri both resolve to the camera file's own path.
                assertTrue(path, p[1] == gallery ? path.startsWith(a.getCacheDir().getPath()) : path.equals(camera.getPath()));
                // The count is checked after each of the three picks, so a new pick must replace
                // the grid's entry rather than add one.
                assertEquals(1, ((GridView) a.findViewById(R.id.draw_img_grid)).getAdapter().getCount());
                Bitmap drawn = (Bitmap) field(a, "sobelBmp");
                assertTrue(dark(drawn, 0, 0, drawn.getWidth(), drawn.getHeight()) > 0);
            }
            // A Uri from an unknown authority cannot be turned into a path, and the activity
            // reports this with the get_path_failed toast.
            pickSource(a, 1);
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://com.example.gone/images/1")));
            assertEquals(a.getString(R.string.get_path_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void zoomBitmapCropsTallerPictureEquallyTopAndBottom() {
        // 300x600 into 150x200: 100 rows go at the top (red) and 100 at the bottom (blue)
        int[] px = new int[300 * 600];
        Arrays.fill(px, Color.GREEN);
        // 30000 pixels at 300 per row make rows 0 to 99 red, and 150000 to 180000 make rows 500 to
        // 599 blue. At width 300, the 3:4 target needs 400 rows, so exactly those 200 rows are cut
        // and only green is left to sample.
        Arrays.fill(px, 0, 30000, Color.RED);
        Arrays.fill(px, 150000, 180000, Color.BLUE);
        Bitmap z = CommenUtils.zoomBitmap(Bitmap.createBitmap(px, 300, 600, Bitmap.Config.ARGB_8888), 150, 200);
        assertEquals(150, z.getWidth());
        assertEquals(200, z.getHeight());
        for (int y : new int[]{0, 100, 199}) {
            int c = z.getPixel(75, y);
            assertTrue(Color.green(c) > 200 && Color.red(c) < 60 && Color.blue(c) < 60);
        }
        // equal ratios keep every row
        assertEquals(200, CommenUtils.zoomBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), 150, 200).getHeight());
    }

    @Test
    public void edgeAndReliefStyles() throws Exception {
        // Types 0, 2, 3 and 11 are checked against the same black rectangle. Type 11 is the only
        // one that is expected to stay filled inside.
        int[] types = {0, 2, 3, 11};
        Bitmap[] outs = new Bitmap[4];
        int[] ink = new int[4];
        for (int i = 0; i < 4; i++) {
            Bitmap out = outs[i] = style(types[i], false, BLACK)[1];
            int w = out.getWidth(), h = out.getHeight();
            assertEquals(Color.WHITE, out.getPixel(5, 5));
            assertEquals(Color.WHITE, out.getPixel(w / 8, h / 2));
            // inside the shape: flat for the line styles, the grey picture for cartoon
            assertEquals(types[i] == 11 ? Color.BLACK : Color.WHITE, out.getPixel(w / 2, h / 2));
            // the shape's left edge: dark, and the least ink of 4 rows
            assertTrue(dark(out, w / 4 - 6, h / 2, w / 4 + 6, h / 2 + 4) > 0);
            // Starting at w is above any count from the 12-pixel window, so the minimum over the
            // four rows is always taken from real counts.
            ink[i] = w;
            for (int y = h / 2; y < h / 2 + 4; y++) {
                ink[i] = Math.min(ink[i], dark(out, w / 4 - 6, y, w / 4 + 6, y + 1));
            }
            for (int j = 0; j < i; j++) assertFalse(outs[i].sameAs(outs[j]));
        }
        // scan dots leave gaps along the edge; cartoon lines are bolder than plain lines
        assertTrue(ink[0] > 0 && ink[1] > 0 && ink[2] == 0 && ink[3] > ink[1]);
        // relief: mid-grey where flat, light or dark on the edge
        Bitmap out = style(13, true, BLACK)[1];
        int w = out.getWidth(), h = out.getHeight(), grey = Color.rgb(128, 128, 128), far = 0;
        assertEquals(grey, out.getPixel(5, 5));
        assertEquals(grey, out.getPixel(w / 2, h / 2));
        for (int x = w / 4 - 3; x < w / 4 + 3; x++) {
            far = Math.max(far, Math.abs(lum(out.getPixel(x, h / 2)) - 128));
        }
        // Within three pixels of the left edge, some pixel must be more than 100 away from 128 in
        // brightness.
        assertTrue(far > 100);
    }

    @Test
    public void charStyleWritesBaseCharGlyphsByBrightness() throws Exception {
        try {
            String[] sets = {"#8XOHLTI)i=+;:,.", "01"};
            Bitmap[] outs = new Bitmap[2];
            for (int i = 0; i < 2; i++) {
                // baseChar is static, so it is restored by initBase in the finally block before
                // other tests can see the changed glyph set.
                BitmapToAscii.baseChar = sets[i];
                Bitmap out = outs[i] = style(1, false, BLACK)[1];
                // box is the area of the central window from 3/8 to 5/8 of each side. For example,
                // 400x600 gives 100*150 = 15000, so inside must be between 750 and 11250 dark
                // pixels.
                int w = out.getWidth(), h = out.getHeight(), box = (w / 4) * (h / 4);
                int inside = dark(out, w * 3 / 8, h * 3 / 8, w * 5 / 8, h * 5 / 8);
                int outside = dark(out, 0, h * 3 / 8, w / 4, h * 5 / 8);
                // glyphs, not filled blocks; other glyphs in the light part ('#' against '.', '0' against '1')
                assertTrue(sets[i], inside > box / 20 && inside < box * 3 / 4);
                // Only the first, longer set must darken the white area at less than half the
                // density of the black area. For the two-glyph set, it is enough that the counts
                // differ.
                assertTrue(sets[i], outside > 0 && (i == 0 ? outside * 2 < inside : outside != inside));
            }
            assertFalse(outs[0].sameAs(outs[1]));
        } finally {
            BitmapToAscii.initBase();
        }
    }

    @Test
    public void toneStylesAreGreyOrBlackAndWhite() throws Exception {
        // Every 5th pixel in each direction is sampled. The sum of the channel differences must
        // stay under 16, so each sample is near grey.
        for (int type : new int[]{4, 5, 6, 7, 8, 9, 12}) {
            Bitmap out = style(type, false, GRAD)[1];
            Set<Integer> seen = new HashSet<>();
            for (int y = 0; y < out.getHeight(); y += 5) {
                for (int x = 0; x < out.getWidth(); x += 5) {
                    int c = out.getPixel(x, y);
                    assertTrue("type " + type, Math.abs(Color.red(c) - Color.green(c)) + Math.abs(Color.green(c) - Color.blue(c)) < 16);
                    seen.add(c);
                }
            }
            // Type 9 must give exactly two sampled colours, one of them black. The others must
            // give more than 10 distinct greys.
            assertTrue("type " + type, type == 9 ? seen.size() == 2 && seen.contains(Color.BLACK) : seen.size() > 10);
        }
    }

    @Test
    public void leastSquareGivesOpaqueGrey() {
        Bitmap flat = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.rgb(90, 120, 150));
        // A flat (90,120,150) picture must come out as the channel mean: 360 / 3 = 120 on each
        // channel.
        assertEquals(Color.rgb(120, 120, 120), new BitmapToCartoonTest().getBitByLeastSquare(flat).getPixel(5, 5));
        // the smoothing overshoots at the rectangle's edges; every pixel stays opaque grey
        Bitmap out = new BitmapToCartoonTest().getBitByLeastSquare(BLACK.apply(40, 40));
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                int c = out.getPixel(x, y);
                assertTrue(Color.alpha(c) == 255 && Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
            }
        }
    }

    @Test
    public void colourfulStylesKeepTheHue() throws Exception {
        for (int type : new int[]{0, 1, 4}) {
            Bitmap[] io = style(type, true, RED);
            Bitmap out = io[1];
            int reddish = 0;
            for (int y = out.getHeight() / 4; y < out.getHeight() * 3 / 4; y++) {
                for (int x = out.getWidth() / 4; x < out.getWidth() * 3 / 4; x++) {
                    int c = out.getPixel(x, y);
                    // Red input is (220,30,30), so a red lead of more than 100 counts as kept
                    // colour. Green and blue must stay equal.
                    assertTrue(Color.red(c) >= Color.green(c) && Color.green(c) == Color.blue(c));
                    if (Color.red(c) - Color.green(c) > 100) reddish++;
                }
            }
            assertTrue("type " + type, reddish > 20);
            // Only type 4 must return the input unchanged. Types 0 and 1 must alter it.
            assertEquals(type == 4, out.sameAs(io[0]));
        }
    }

    @Test
    public void paintingStylesSmoothDetailAndKeepColours() throws Exception {
        for (int type : new int[]{10, 15}) {
            Bitmap[] io = style(type, true, NOISY);
            int near = 0;
            for (int y = 0; y < io[1].getHeight(); y++) {
                for (int x = 0; x < io[1].getWidth(); x++) {
                    int c = io[1].getPixel(x, y);
                    // The OR of the channels is above 63 only if some channel is at least 64, so
                    // no pixel may stay as dark as the black dots.
                    assertTrue("black dot kept", (Color.red(c) | Color.green(c) | Color.blue(c)) > 63);
                    int d = Math.abs(hue(c) - hue(io[0].getPixel(x, y)));
                    // The hue difference is taken circularly, so 350 counts as 10. More than 90%
                    // of pixels must keep their hue within 40 degrees.
                    if (Math.min(d, 360 - d) < 40) near++;
                }
            }
            assertTrue("type " + type, near > io[0].getWidth() * io[0].getHeight() * 9 / 10);
        }
    }

    @Test
    public void lowPolyIsFlatColouredTriangles() throws Exception {
        Bitmap[] io = style(14, true, GRAD);
        Set<Integer> in = new HashSet<>(), out = new HashSet<>();
        long diff = 0;
        int w = io[0].getWidth(), h = io[0].getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = io[0].getPixel(x, y), b = io[1].getPixel(x, y);
                in.add(a);
                out.add(b);
                diff += Math.abs(lum(a) - lum(b)) + Math.abs(hue(a) - hue(b));
            }
        }
        // The output must have more than 20 colours but fewer than 1/20 of the input's distinct
        // colours. The mean combined brightness and hue difference per pixel must stay under 30.
        assertTrue(out.size() > 20 && out.size() * 20 < in.size());
        assertTrue(diff / (w * h) < 30);
    }
}
