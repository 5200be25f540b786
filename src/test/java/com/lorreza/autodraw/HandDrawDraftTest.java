/*
 * Exercises drawing and draft storage. HandDrawActivity turns touch strokes into a PNG in the
 * draft folder, either on a white canvas or over a picture passed as "img_path". DraftActivity
 * lists those files newest first, toggles a delete mode in which tapping a cell deletes that file,
 * and leaves that mode on its own back button. drawAndSave finds the new draft by comparing the
 * folder listing before and after saving. The grid is measured and laid out by hand, and
 * thumbnails are read back from each cell's ImageView. Storage permission is granted in the first
 * two tests and refused in the last.
 */
package com.lorreza.autodraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorreza.autodraw.constants.Constant;
import com.lorreza.autodraw.ui.DraftActivity;
import com.lorreza.autodraw.ui.HandDrawActivity;
import com.lorreza.autodraw.util.UiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandDrawDraftTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private File draftDir() {
        // The folder the app saves drafts to: the SD path followed by Constant.DRAFT_PATH.
        return new File(UiUtil.getSdPath(app) + Constant.DRAFT_PATH);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean dark(int p) {
        // Counts a pixel as stroke ink when red, green and blue are all below 60; black passes,
        // while white (all 255) and pure red (red 255) fail.
        return Color.red(p) < 60 && Color.green(p) < 60 && Color.blue(p) < 60;
    }

    /** A finger stroke through the points (view coordinates). */
    private static void stroke(View v, float... xy) {
        // Walks the x,y pairs: the first becomes ACTION_DOWN, the last ACTION_UP and the rest
        // ACTION_MOVE, with the array index as event time. For 10 values that gives DOWN at 0,
        // MOVE at 2, 4 and 6, and UP at 8; with only 2 values, the i == 0 test wins and only DOWN
        // is sent.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Opens the hand-draw screen, draws a horizontal (y 40) and a vertical (x 100) stroke, saves. */
    private File drawAndSave(Intent intent) {
        // Snapshot of the drafts already present, with a missing folder counting as empty; File
        // equality compares paths, so contains works across two listings.
        List<File> before = Arrays.asList(draftDir().exists() ? draftDir().listFiles() : new File[0]);
        HandDrawActivity a = Robolectric.buildActivity(HandDrawActivity.class, intent).setup().get();
        // Runs the work posted during setup before the view receives touches.
        idle();
        View dv = a.findViewById(R.id.draw_view);
        // A horizontal stroke at y 40 from x 20 to 180, then a vertical one at x 100 from y 80 to
        // 200.
        stroke(dv, 20, 40, 60, 40, 100, 40, 140, 40, 180, 40);
        stroke(dv, 100, 80, 100, 120, 100, 160, 100, 200);
        a.findViewById(R.id.hand_save).performClick();
        assertEquals(app.getString(R.string.save_success_str), ShadowToast.getTextOfLatestToast());
        // Returns the first file missing from the earlier listing; if saving added none, the loop
        // ends and the error is thrown.
        for (File f : draftDir().listFiles()) {
            if (!before.contains(f)) return f;
        }
        throw new AssertionError("no draft saved");
    }

    private static void layout(RecyclerView grid) {
        idle();
        // Measures and lays out the grid at a fixed 320 by 2000 pixels so the RecyclerView binds
        // view holders; findViewHolderForAdapterPosition returns null for a position that has not
        // been laid out, and cell would then throw.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 2000);
    }

    private static View cell(RecyclerView grid, int pos) {
        return grid.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static Bitmap thumb(RecyclerView grid, int pos) {
        ImageView iv = (ImageView) cell(grid, pos).findViewById(R.id.draft_img);
        return ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    @Test
    public void handDrawStrokesAreSavedAsDraftOverThePicture() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent blank = new Intent(app, HandDrawActivity.class);
        // The first save has no source picture.
        Bitmap b = BitmapFactory.decodeFile(drawAndSave(blank).getPath());
        int midY = b.getHeight() / 2;
        // (60, 40) lies on the horizontal stroke and (100, 150) on the vertical one; (250, midY)
        // and (60, 150) are away from both and stay white, the blank canvas colour.
        assertTrue(dark(b.getPixel(60, 40)) && dark(b.getPixel(100, 150)));
        assertEquals(Color.WHITE, b.getPixel(250, midY));
        assertEquals(Color.WHITE, b.getPixel(60, 150));

        // the copy AutoDrawActivity's edit hands over: a red picture
        Bitmap red = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Intent edit = new Intent(app, HandDrawActivity.class)
                .putExtra("img_path", UiUtil.saveTemp(red, "edit", true));
        b = BitmapFactory.decodeFile(drawAndSave(edit).getPath());
        assertEquals(Color.RED, b.getPixel(250, midY));
        assertEquals(Color.RED, b.getPixel(60, 150));
        assertTrue(dark(b.getPixel(100, 150)));
    }

    @Test
    public void draftsNewestFirstDeleteModeAndBack() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // saved as AutoDrawActivity's draw_save does, an older draft
        Bitmap blue = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        assertEquals(3, UiUtil.saveDraft(blue, UiUtil.createDraftName(app)));
        // Taking index 0 assumes this save is the only file in the draft folder at this point.
        File autoFile = draftDir().listFiles()[0];
        // Moving its timestamp back a minute makes this draft older than the hand drawing saved
        // next, so newest-first order puts it at position 1.
        autoFile.setLastModified(System.currentTimeMillis() - 60000);
        File handFile = drawAndSave(new Intent(app, HandDrawActivity.class));

        DraftActivity d = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) d.findViewById(R.id.draft_grid);
        layout(grid);
        assertEquals(2, grid.getChildCount());
        Bitmap first = thumb(grid, 0);
        // A white bottom-right pixel and a width below that of the saved file show that position 0
        // is the hand drawing, shown as a reduced thumbnail.
        assertEquals(Color.WHITE, first.getPixel(first.getWidth() - 1, first.getHeight() - 1));
        assertTrue(first.getWidth() < BitmapFactory.decodeFile(handFile.getPath()).getWidth());
        assertEquals(Color.BLUE, thumb(grid, 1).getPixel(0, 0));
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.draft_del).getVisibility());

        // Entering delete mode shows draft_del on the cells, which was GONE before.
        d.findViewById(R.id.draft_delete).performClick();
        layout(grid);
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.draft_del).getVisibility());
        // In delete mode, tapping a cell deletes its file and removes it from the adapter, so only
        // the blue draft is left at position 0.
        cell(grid, 0).performClick();
        layout(grid);
        assertFalse(handFile.exists());
        assertTrue(autoFile.exists());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(Color.BLUE, thumb(grid, 0).getPixel(0, 0));

        // draft_back leaves delete mode instead of finishing; only the later onBackPressed
        // finishes the screen.
        d.findViewById(R.id.draft_back).performClick();
        assertFalse(d.isFinishing());
        layout(grid);
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.draft_del).getVisibility());
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }

    @Test
    public void deniedStorageLeavesDraftsEmptyWithToast() throws Exception {
        // A draft already on disk, which still must not be listed once permission is refused.
        draftDir().mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(draftDir(), "draft_1.png"))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DraftActivity d = Robolectric.buildActivity(DraftActivity.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(d).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, req.requestedPermissions[0]);
        // Answers the activity's own request with a refusal, the way the system would.
        d.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        RecyclerView grid = (RecyclerView) d.findViewById(R.id.draft_grid);
        layout(grid);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getChildCount());
        assertEquals(app.getString(R.string.sdcard_per_str1), ShadowToast.getTextOfLatestToast());
    }
}
