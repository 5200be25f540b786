/*
 * Robolectric tests that drive the automatic drawing screen through its views and dialogs. start
 * launches the activity with a drawing type, pick feeds a generated picture through the source
 * list and the gallery result until the progress dialog closes, and waitFor advances the main
 * looper in 50 ms steps until a condition holds. Assertions read the drawn bitmap's pixels, the
 * resource behind the play button's icon, the dialogs found through ShadowDialog and the saved
 * settings. Shared static state is reset around every test: FileProvider's cache is cleared before
 * and after, and after each test every started activity is destroyed and the auto-record flag and
 * base character set are restored. The last test checks the thumbnail adapter on its own.
 */
package com.lorreza.autodraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorreza.autodraw.adapter.ImgGridAdapter;
import com.lorreza.autodraw.bean.SetInfo;
import com.lorreza.autodraw.bitmaputils.BitmapToAscii;
import com.lorreza.autodraw.constants.Constant;
import com.lorreza.autodraw.dialog.ListDialog;
import com.lorreza.autodraw.dialog.MyProgressDialog;
import com.lorreza.autodraw.dialog.SettingDialog;
import com.lorreza.autodraw.dialog.SimpleSettingDialog;
import com.lorreza.autodraw.dialog.TwoButtonDialog;
import com.lorreza.autodraw.ui.AutoDrawActivity;
import com.lorreza.autodraw.ui.HandDrawActivity;
import com.lorreza.autodraw.util.UiUtil;
import com.lorreza.autodraw.view.DrawOutlineView;
import com.lorreza.autodraw.view.colorpick.ColorPickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class AutoDrawScreenTest {
    /**
     * Every activity a test starts is kept in this list so that close can take it through pause,
     * stop and destroy.
     */
    private final List<ActivityController<AutoDrawActivity>> started = new ArrayList<>();
    /**
     * The default character set is saved here so that a test which changes BitmapToAscii.baseChar
     * does not leak the change into the next test.
     */
    private final String defaultChars = BitmapToAscii.baseChar;
    private AutoDrawActivity a;
    /**
     * picCount gives each picked picture its own file name in the cache folder.
     */
    private int picCount = 0;

    /**
     * Running this in both phases leaves the cache empty at the start and at the end of every
     * test.
     */
    @Before
    @After
    public void reset() {
        // FileProvider keeps the first files folder it saw; each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void close() {
        for (ActivityController<AutoDrawActivity> c : started) {
            c.pause().stop().destroy();
        }
        UiUtil.autoRecord = false;
        BitmapToAscii.baseChar = defaultChars;
    }

    private AutoDrawActivity start(int type) {
        // The static isStart field is set back to false before every launch, so a value left by an
        // earlier activity does not carry over.
        ReflectionHelpers.setStaticField(AutoDrawActivity.class, "isStart", false);
        started.add(Robolectric.buildActivity(AutoDrawActivity.class,
                new Intent().putExtra(AutoDrawActivity.DRAW_TYPE, type)).setup());
        // The newest activity becomes a, which v and the other helpers read from.
        return a = started.get(started.size() - 1).get();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The 60-second limit is measured in wall-clock time, not looper time, and fails the test with
     * "timed out"; each pass advances the looper by 50 ms so that delayed drawing steps get to
     * run.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
        }
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** A dark disc and bar on white, or one colour. */
    private static Bitmap picture(int color) {
        // With colour 0 the bitmap is painted white and given a dark disc and bar to trace; any
        // other colour yields a flat 200x300 fill.
        Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        if (color == 0) {
            b.eraseColor(Color.WHITE);
            Canvas c = new Canvas(b);
            Paint p = new Paint();
            p.setColor(0xFF203040);
            c.drawCircle(100, 120, 60, p);
            c.drawRect(20, 220, 180, 260, p);
        }
        return b;
    }

    /** Picks the picture from the gallery through the open source list, up to the drawing's start. */
    private void pick(Bitmap pic) throws Exception {
        // On a first open the guide has to be dismissed first, because its click is what opens the
        // source list.
        if (v(R.id.guide).getVisibility() == View.VISIBLE) {
            v(R.id.guide).performClick();
        }
        ListDialog list = (ListDialog) latest();
        assertTrue(list.isShowing());
        File f = new File(a.getCacheDir(), "pic" + (picCount++) + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            pic.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The write permission is granted just before choosing the gallery entry, item 1, and the
        // gallery request is then answered with a file URI pointing to the PNG.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.list.performItemClick(null, 1, 1);
        Intent get = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Dialog progress = latest();
        assertTrue(progress instanceof MyProgressDialog && progress.isShowing());
        // The wait watches this particular progress dialog through the captured variable, even if
        // another dialog becomes the latest one meanwhile.
        waitFor(() -> !progress.isShowing());
    }

    private void waitFinish() {
        // The top bar becoming visible again is taken as the end of drawing.
        waitFor(() -> v(R.id.auto_top_root).getVisibility() == View.VISIBLE);
    }

    private int icon() {
        // Gives the resource id that the play button's current image was made from: img_pause
        // while drawing runs and img_play while it is stopped.
        return shadowOf(((ImageView) v(R.id.draw_play)).getDrawable()).getCreatedFromResId();
    }

    private Bitmap drawn() {
        return ((DrawOutlineView) v(R.id.outline)).getImgZoneBmp();
    }

    private IntStream pixels() {
        Bitmap b = drawn();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return Arrays.stream(px);
    }

    /** Pixels of the drawing that are not the white background. */
    private long inked() {
        // Every pixel other than exactly opaque white is counted, so grey edge pixels count as ink
        // too.
        return pixels().filter(p -> p != Color.WHITE).count();
    }

    private static void cell(View root, int grid, int position) {
        GridView g = (GridView) root.findViewById(grid);
        // The item id is taken from the adapter so that the click reports what a real tap would
        // report.
        g.performItemClick(null, position, g.getAdapter().getItemId(position));
    }

    /**
     * Each settings row holds its own view with the id seekbar, and the lookup is scoped to the
     * given row.
     */
    private static void seek(View root, int row, int progress) {
        ((SeekBar) root.findViewById(row).findViewById(R.id.seekbar)).setProgress(progress);
    }

    @Test
    public void firstOpenGuidesThenAPickedPictureIsDrawnToTheEnd() throws Exception {
        start(0);
        assertEquals(View.VISIBLE, v(R.id.guide).getVisibility());
        assertNull(latest());
        v(R.id.guide).performClick();
        assertEquals(View.INVISIBLE, v(R.id.guide).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.guide_bg).getVisibility());
        ListDialog list = (ListDialog) latest();
        // The source list holds two entries: taking a photo first, then choosing from the album.
        assertEquals(2, list.list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = list.list.getAdapter().getView(i, null, list.list);
            assertEquals(i == 0 ? "拍照" : "从相册选择", ((TextView) row.findViewById(R.id.item_text)).getText().toString());
        }

        pick(picture(0));
        assertEquals(1, ((GridView) v(R.id.draw_img_grid)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, v(R.id.auto_top_root).getVisibility());
        assertEquals(R.drawable.img_pause, icon());
        // The ink counted right after the picture loads must grow by more than 500 pixels by the
        // end, which shows that drawing continued.
        long early = inked();
        waitFinish();
        assertEquals(View.VISIBLE, v(R.id.auto_bottom_root).getVisibility());
        assertEquals(R.drawable.img_play, icon());
        assertTrue(inked() > early + 500);

        // the guide only once: the next open lists the sources at once
        started.remove(0).pause().stop().destroy();
        start(0);
        assertEquals(View.INVISIBLE, v(R.id.guide).getVisibility());
        // The new activity opens a source list of its own, not the one left over from the first
        // run.
        assertTrue(latest() instanceof ListDialog && latest() != list);
    }

    @Test
    public void playPauseSpeedAndCanvasTap() throws Exception {
        start(4);
        pick(picture(0xFF505050));
        // After 200 ms of drawing, pausing must keep the ink count unchanged through a full second
        // of looper time.
        idle(200);
        v(R.id.draw_play).performClick();
        assertEquals(R.drawable.img_play, icon());
        long paused = inked();
        idle(1000);
        assertEquals(paused, inked());
        v(R.id.draw_play).performClick();
        assertEquals(R.drawable.img_pause, icon());
        long before = inked();
        idle(200);
        long x2 = inked() - before;
        assertTrue(x2 > 0);

        // Six taps cycle the label through x4, x8, a blank state and x2, then back round to x8, so
        // the next measurement runs at the fastest listed speed.
        for (String s : new String[]{"x4", "x8", "    ", "x2", "x4", "x8"}) {
            v(R.id.draw_quick).performClick();
            assertEquals(s, ((TextView) v(R.id.draw_quick_text)).getText().toString());
        }
        before = inked();
        idle(200);
        // At x8 the same 200 ms must add more than twice the ink added at the starting speed.
        assertTrue(inked() - before > 2 * x2);

        // Tapping the canvas toggles the top bar, first showing it and then hiding it again.
        v(R.id.outline).performClick();
        assertEquals(View.VISIBLE, v(R.id.auto_top_root).getVisibility());
        v(R.id.outline).performClick();
        assertEquals(View.INVISIBLE, v(R.id.auto_top_root).getVisibility());
    }

    @Test
    public void settingsConfirmRedrawsAndCancelKeeps() throws Exception {
        start(1);
        pick(picture(0));
        waitFinish();
        v(R.id.draw_setting).performClick();
        View d = ((SettingDialog) latest()).contentView;
        // For type 1 the paint margin row is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.paint_margin_layout).getVisibility());
        cell(d, R.id.paint_gridcolor, 7);
        // The last colour cell opens the custom colour picker; its field starts at opaque white in
        // ARGB form and is set to opaque green before OK.
        cell(d, R.id.bg_gridcolor, Constant.COLORS.length - 1);
        ColorPickerDialog cp = (ColorPickerDialog) latest();
        EditText hex = (EditText) cp.findViewById(R.id.hex_val);
        assertEquals("#ffffffff", hex.getText().toString());
        hex.setText("#ff00ff00");
        cp.findViewById(R.id.picker_ok).performClick();
        seek(d, R.id.paint_size_layout, 3);
        seek(d, R.id.paint_alpha_layout, 200);
        assertEquals(View.VISIBLE, d.findViewById(R.id.char_select_group).getVisibility());
        d.findViewById(R.id.char_btn1).performClick();
        View record = d.findViewById(R.id.record_select);
        // Turning recording on sets both the static flag and the saved preference and shows a
        // two-button prompt; the second tap turns the static flag off again.
        record.performClick();
        assertTrue(UiUtil.autoRecord && Myapp.mSettings.getBoolean(Myapp.AUTO_RECORD_KEY, false));
        assertTrue(latest() instanceof TwoButtonDialog);
        record.performClick();
        assertFalse(UiUtil.autoRecord);
        d.findViewById(R.id.confirm_button).performClick();

        SetInfo info = SetInfo.get();
        assertEquals(Constant.COLORS[7], info.getPaintColor());
        assertEquals(0xFF00FF00, info.getBgColor());
        assertEquals(3, info.getPaintSize());
        assertEquals(200, info.getPaintAlpha());
        assertEquals("01", BitmapToAscii.baseChar);
        // the char set changed: the picture is made again and drawn with the new settings
        assertTrue(latest().isShowing());
        waitFor(() -> !latest().isShowing());
        waitFinish();
        assertEquals(0xFF00FF00, drawn().getPixel(0, 0));
        assertTrue(pixels().anyMatch(p -> Color.red(p) > 150 && Color.green(p) < 100));

        v(R.id.draw_setting).performClick();
        d = ((SettingDialog) latest()).contentView;
        // The second dialog switches to colourful mode and picks another paint colour, but cancel
        // must leave both settings as they were.
        d.findViewById(R.id.color_select).performClick();
        cell(d, R.id.paint_gridcolor, 3);
        d.findViewById(R.id.cancel_button).performClick();
        assertFalse(info.isColorful());
        assertEquals(Constant.COLORS[7], info.getPaintColor());
    }

    @Test
    public void triangleTopSettingsAndHintUntilUsed() throws Exception {
        start(14);
        // Type 14 shows the top settings button, and once drawing finishes it hides the bottom bar
        // and shows a hint popup.
        assertEquals(View.VISIBLE, v(R.id.draw_setting_top).getVisibility());
        pick(picture(0));
        waitFinish();
        assertEquals(View.INVISIBLE, v(R.id.auto_bottom_root).getVisibility());
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        hint.dismiss();
        // The centre pixel is recorded before the paint alpha is lowered, so the redraw can be
        // shown to change it.
        int opaque = drawn().getPixel(100, 150);

        v(R.id.draw_setting_top).performClick();
        assertTrue(latest() instanceof SimpleSettingDialog);
        View s = latest().getWindow().getDecorView();
        cell(s, R.id.bg_gridcolor, 1);
        seek(s, R.id.paint_alpha_layout, 100);
        s.findViewById(R.id.confirm_button).performClick();
        assertEquals(Constant.COLORS[1], SetInfo.get().getBgColor());
        assertEquals(100, SetInfo.get().getPaintAlpha());
        // Confirming the simple dialog restarts drawing, shown by the pause icon, and the wait
        // then runs until drawing stops.
        assertEquals(R.drawable.img_pause, icon());
        waitFor(() -> icon() == R.drawable.img_play);
        assertNotEquals(opaque, drawn().getPixel(100, 150));
        // No new popup is created by the redraw, so once the hint has been dismissed it is not
        // shown again.
        assertSame(hint, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        v(R.id.draw_setting_top).performClick();
        s = latest().getWindow().getDecorView();
        cell(s, R.id.bg_gridcolor, 2);
        // Cancel keeps the background colour chosen before.
        s.findViewById(R.id.cancel_button).performClick();
        assertEquals(Constant.COLORS[1], SetInfo.get().getBgColor());
    }

    @Test
    public void secondPictureInterleavesAndItsCloseMarkRemovesIt() throws Exception {
        start(4);
        pick(picture(Color.BLACK));
        waitFinish();
        // After the first picture finishes, a two-button prompt appears, and its right button
        // leads back to the source list for a second picture.
        TwoButtonDialog prompt = (TwoButtonDialog) latest();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.right_button).performClick();
        pick(picture(Color.WHITE));
        waitFinish();
        // With two pictures loaded, the prompt does not appear again.
        assertFalse(latest() instanceof TwoButtonDialog);
        GridView grid = (GridView) v(R.id.draw_img_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // lines every 8 px: line 0 from the black picture, line 1 from the white one
        assertEquals(Color.BLACK, drawn().getPixel(50, 4));
        assertEquals(Color.WHITE, drawn().getPixel(50, 12));

        assertEquals(R.drawable.img_play, icon());
        // Closing the second thumbnail leaves one picture and restarts the drawing.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_close).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        // the restart plays: the button offers pause, and one tap pauses it
        assertEquals(R.drawable.img_pause, icon());
        v(R.id.draw_play).performClick();
        assertEquals(R.drawable.img_play, icon());
        // While paused, even 15 s of looper time leaves the second 8 px line white; after resuming
        // it turns black, because only the black picture remains.
        idle(15000);
        assertEquals(Color.WHITE, drawn().getPixel(50, 12));
        v(R.id.draw_play).performClick();
        idle(15000);
        assertEquals(Color.BLACK, drawn().getPixel(50, 12));
    }

    @Test
    public void saveKeepsAPngDraftAndEditHandsACopy() throws Exception {
        start(2);
        pick(picture(0));
        waitFinish();
        Bitmap drawn = drawn();
        // Save writes a single PNG draft into the draft folder whose pixels equal the drawn
        // bitmap, and shows the success toast.
        v(R.id.draw_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] drafts = new File(UiUtil.getSdPath(a) + Constant.DRAFT_PATH).listFiles();
        assertEquals(1, drafts.length);
        assertTrue(drawn.sameAs(BitmapFactory.decodeFile(drafts[0].getPath())));

        // Edit starts HandDrawActivity with img_path naming a file that holds the same pixels.
        v(R.id.draw_edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(HandDrawActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(drawn.sameAs(BitmapFactory.decodeFile(edit.getStringExtra("img_path"))));
    }

    @Test
    public void withNothingLoadedTheCanvasAsksForAPictureAndControlsStayIdle() {
        start(10);
        // With the first source list dismissed, a tap on the canvas opens a fresh list and the top
        // bar stays visible, while play, settings confirm and save leave drawing stopped.
        Dialog first = latest();
        first.dismiss();
        v(R.id.outline).performClick();
        assertTrue(latest() instanceof ListDialog && latest() != first);
        assertEquals(View.VISIBLE, v(R.id.auto_top_root).getVisibility());
        v(R.id.draw_play).performClick();
        assertEquals(R.drawable.img_play, icon());
        v(R.id.draw_setting).performClick();
        ((SettingDialog) latest()).contentView.findViewById(R.id.confirm_button).performClick();
        assertEquals(R.drawable.img_play, icon());
        v(R.id.draw_save).performClick();
        // Save fails with the no-storage-permission toast, since this test never grants that
        // permission.
        assertEquals("没有存储权限，保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thumbnailsKeepAtMostMaxAndTheCloseMarkReportsItsPosition() {
        List<Integer> closed = new ArrayList<>();
        ImgGridAdapter adapter = new ImgGridAdapter(RuntimeEnvironment.getApplication(), closed::add);
        Bitmap r = picture(Color.RED), g = picture(Color.GREEN), b = picture(Color.BLUE);
        // With a limit of 2, a third picture replaces the last one rather than the first: r stays,
        // g is recycled and b takes its place.
        adapter.refreshLastData(2, r);
        adapter.refreshLastData(2, g);
        adapter.refreshLastData(2, b);
        assertEquals(2, adapter.getListSize());
        assertSame(r, adapter.getItem(0));
        assertSame(b, adapter.getItem(1));
        assertTrue(g.isRecycled() && !r.isRecycled());
        // The close mark passes its position to the callback and removes that item, which moves b
        // to position 0.
        adapter.getView(0, null, new GridView(RuntimeEnvironment.getApplication())).findViewById(R.id.item_close).performClick();
        assertEquals(List.of(0), closed);
        assertSame(b, adapter.getItem(0));
        // refreshList replaces the whole list with the one new picture and recycles b, which it
        // held before.
        adapter.refreshList(r = picture(Color.BLACK));
        assertEquals(1, adapter.getListSize());
        assertSame(r, adapter.getItem(0));
        assertTrue(b.isRecycled());
    }
}
