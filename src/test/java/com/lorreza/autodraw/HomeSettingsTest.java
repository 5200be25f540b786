/*
 * Covers the home grid, the settings and feedback screens, the VIP purchase and the config-file
 * downloads. trialOver writes "first_time" as now or three days back, which decides whether a
 * locked style opens AutoDrawActivity or VIPActivity. tapCell clicks a grid cell, drains the main
 * looper and returns the next started intent. The settings test also reads the ad config that the
 * recommend toggle writes, and switches the UMENG_CHANNEL metadata to see rows hidden. The
 * download test runs a local HttpServer, saves two files through DownloadUtil, parses them, then
 * checks that failed downloads leave the saved file intact; it resets the statics it changed in
 * finally.
 */
package com.lorreza.autodraw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lorreza.autodraw.ad.AdChangeFileUtil;
import com.lorreza.autodraw.ad.AdControlFileUtil;
import com.lorreza.autodraw.ad.DownloadUtil;
import com.lorreza.autodraw.constants.Constant;
import com.lorreza.autodraw.ui.AppRecommend;
import com.lorreza.autodraw.ui.FeedbackActivity;
import com.lorreza.autodraw.ui.MainActivity;
import com.lorreza.autodraw.ui.SettingActivity;
import com.lorreza.autodraw.util.RecommendUtil;
import com.lorreza.autodraw.util.UiUtil;
import com.lorreza.autodraw.vip.VIPActivity;
import com.lorreza.autodraw.vip.VIPFileUtil;
import com.pay.PaySdk;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {

    /** Puts "first_time" inside the two-day trial or more than two days back. */
    private static void trialOver(boolean over) {
        long now = System.currentTimeMillis();
        // Three days is 3 * 24 * 3600 * 1000 = 259,200,000 ms before now, which lies outside the
        // two-day trial; plain now lies inside it. The 3L keeps the product in long arithmetic.
        Myapp.mSettings.edit().putLong("first_time", over ? now - 3L * 24 * 3600 * 1000 : now).commit();
    }

    private static Intent next(Activity activity) {
        // Pops the next started intent from the activity's shadow; returns null once none are
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String nextScreen(Activity activity) {
        Intent intent = next(activity);
        // The short name is relative to the package, for example ".ui.DraftActivity".
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    private static Intent tapCell(MainActivity main, int position) {
        GridView grid = (GridView) main.findViewById(R.id.image_list);
        // getView with a null convertView builds a fresh cell to pass as the clicked view; the
        // position is passed again as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Lets any posted navigation run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return next(main);
    }

    @Test
    public void homeGridShowsEveryStyleAndRoutesTaps() {
        trialOver(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the first opening asks for storage; a denial leaves the home screen working
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        // Exactly one permission, WRITE_EXTERNAL_STORAGE, is requested.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ask.requestedPermissions);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Drops any starts made during setup, so later checks see only the taps.
        shadowOf(main).clearNextStartedActivities();
        GridView grid = (GridView) main.findViewById(R.id.image_list);
        assertEquals(18, grid.getAdapter().getCount());
        for (int i = 0; i < 18; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            String label = ((TextView) cell.findViewById(R.id.item_text)).getText().toString();
            // Entries whose first ITEM_INFO value is -1 show an empty label and no image; every
            // other entry shows the string from ITEM_INFO[i][1] and an image.
            boolean more = Constant.ITEM_INFO[i][0] == -1;
            assertEquals(more ? "" : main.getString(Constant.ITEM_INFO[i][1]), label);
            assertEquals(!more, ((ImageView) cell.findViewById(R.id.item_image)).getDrawable() != null);
        }
        // 三角形 (id 14) is open within the trial
        Intent triangle = tapCell(main, 1);
        assertEquals(".ui.AutoDrawActivity", triangle.getComponent().getShortClassName());
        assertEquals(14, triangle.getIntExtra("draw_type", -1));

        // After the trial, position 1 goes to VIPActivity. Position 0 (draw_type 0) and position
        // 16 (HandDrawActivity) still open, and position 17 starts nothing and shows the
        // image_more_str toast.
        trialOver(true);
        assertEquals(".vip.VIPActivity", tapCell(main, 1).getComponent().getShortClassName());
        Intent sketch = tapCell(main, 0);
        assertEquals(".ui.AutoDrawActivity", sketch.getComponent().getShortClassName());
        assertEquals(0, sketch.getIntExtra("draw_type", -1));
        assertEquals(".ui.HandDrawActivity", tapCell(main, 16).getComponent().getShortClassName());
        assertNull(tapCell(main, 17));
        assertEquals(main.getString(R.string.image_more_str), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.bottom_opus_btn).performClick();
        assertEquals(".ui.DraftActivity", nextScreen(main));
        main.findViewById(R.id.main_setting).performClick();
        assertEquals(".ui.SettingActivity", nextScreen(main));
        // the second opening does not ask again
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getLastRequestedPermission());
    }

    @Test
    public void settingsToggleAndRowsReachTheirScreens() {
        trialOver(true);
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView toggle = (TextView) set.findViewById(R.id.top_right_text);
        View recommend = set.findViewById(R.id.recommend_layout);
        assertEquals(View.VISIBLE, recommend.getVisibility());
        assertEquals(set.getString(R.string.dismiss_rec), toggle.getText().toString());
        // The recommend state is mirrored into the ad config data as a JSON "value": "1" while the
        // row is shown and "0" once it is hidden.
        assertTrue(TTAdSdk.getAdConfig().getData().contains("\"value\":\"1\""));

        // The first click hides the row, relabels the toggle show_rec, shows a toast and writes
        // "0"; the second click restores the row.
        toggle.performClick();
        assertFalse(RecommendUtil.isShowRecommend());
        assertEquals(View.GONE, recommend.getVisibility());
        assertEquals(set.getString(R.string.show_rec), toggle.getText().toString());
        assertEquals(set.getString(R.string.close_recommend), ShadowToast.getTextOfLatestToast());
        assertTrue(TTAdSdk.getAdConfig().getData().contains("\"value\":\"0\""));
        toggle.performClick();
        assertTrue(RecommendUtil.isShowRecommend());
        assertEquals(View.VISIBLE, recommend.getVisibility());

        // The agreement and privacy rows each start a screen with a "url" extra ending in
        // user.html or secret.html.
        set.findViewById(R.id.user_protoco_row).performClick();
        assertTrue(next(set).getStringExtra("url").endsWith("/user.html"));
        set.findViewById(R.id.user_secret_row).performClick();
        assertTrue(next(set).getStringExtra("url").endsWith("/secret.html"));
        recommend.performClick();
        assertEquals(".ui.AppRecommend", nextScreen(set));
        // The VIP row is shown here because the test began with the trial over.
        assertEquals(View.VISIBLE, set.findViewById(R.id.vip_layout).getVisibility());
        set.findViewById(R.id.vip_layout).performClick();
        assertEquals(".vip.VIPActivity", nextScreen(set));
        set.findViewById(R.id.feedback_row).performClick();
        assertEquals(".ui.FeedbackActivity", nextScreen(set));

        AppRecommend web = Robolectric.buildActivity(AppRecommend.class).setup().get();
        assertEquals(Constant.MY_URL, shadowOf((WebView) web.findViewById(R.id.simple_web)).getLastLoadedUrl());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Empty text only shows the feedback_empty toast and starts nothing.
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(next(feedback));
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("线条太细了");
        feedback.findViewById(R.id.feedback_send).performClick();
        // The started intent carries an ACTION_SEND in EXTRA_INTENT, the way a chooser does, and
        // the typed text arrives as EXTRA_TEXT.
        Intent send = next(feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("线条太细了", send.getStringExtra(Intent.EXTRA_TEXT));

        // other channels hide the toggle and the row; within the trial the VIP row is hidden
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "xiaomi");
        trialOver(false);
        SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.recommend_layout).getVisibility());
        assertEquals(View.INVISIBLE, other.findViewById(R.id.top_right_text).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.vip_layout).getVisibility());
    }

    @Test
    public void vipPurchaseUnpaidKeepsStylesLockedPaidOpensThem() {
        trialOver(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VIPActivity vip = Robolectric.buildActivity(VIPActivity.class).setup().get();
        // Unpaid: the buy button shows vip_unpaid, VIP stays off, the screen stays open and
        // position 1 still routes to VIPActivity.
        vip.findViewById(R.id.vip_buy).performClick();
        assertEquals(vip.getString(R.string.vip_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(VIPFileUtil.get().isVip());
        assertFalse(vip.isFinishing());
        assertEquals(".vip.VIPActivity", tapCell(main, 1).getComponent().getShortClassName());

        // Reports payment as made only for this one click; finally turns it off again even if the
        // click throws.
        PaySdk.setPaidForTest(true);
        try {
            vip.findViewById(R.id.vip_buy).performClick();
        } finally {
            PaySdk.setPaidForTest(false);
        }
        assertTrue(VIPFileUtil.get().isVip());
        assertTrue(vip.isFinishing());
        Intent open = tapCell(main, 1);
        assertEquals(".ui.AutoDrawActivity", open.getComponent().getShortClassName());
        assertEquals(14, open.getIntExtra("draw_type", -1));
    }

    /** Runs one download; returns the File or the Exception, and the last progress in [1]. */
    private static Object[] download(String url, String dir, String name) throws Exception {
        // result[0] will hold the File or the Exception and result[1] the last progress; an array
        // lets the anonymous listener write into it.
        final Object[] result = new Object[]{null, -1};
        // Callbacks can arrive after download returns, so the latch waits for success or failure
        // for up to 20 seconds, and the assertion fails if neither arrives.
        final CountDownLatch done = new CountDownLatch(1);
        new DownloadUtil().download(url, dir, name, new DownloadUtil.OnDownloadListener() {
            public void onDownloadSuccess(File file) { result[0] = file; done.countDown(); }
            public void onDownloading(int progress) { result[1] = progress; }
            public void onDownloadFailed(Exception e) { result[0] = e; done.countDown(); }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result;
    }

    private static void serve(HttpServer server, String path, String body) {
        // Each context answers every request to its path with status 200, a length equal to the
        // UTF-8 byte count, and the body.
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Test
    public void configFilesAreDownloadedAndReadAndFailuresKeepThem() throws Exception {
        // Port 0 lets the system pick a free port, read back when base is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/change", "0|3|0|0|0\n");
        serve(server, "/control", "2030-01-01\n");
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String dir = UiUtil.getSdPath(Myapp.context);
        try {
            Object[] change = download(base + "/change", dir, AdChangeFileUtil.DISMISS_FILE);
            assertEquals(new File(dir, AdChangeFileUtil.DISMISS_FILE), change[0]);
            // A complete download reports progress 100 last.
            assertEquals(100, change[1]);
            AdChangeFileUtil.readAdChangeFile();
            // getADStr(1) yields "3", the second |-separated value of the served body.
            assertEquals("3", AdChangeFileUtil.getADStr(1));
            assertTrue(download(base + "/control", dir, AdControlFileUtil.AD_CONTROL_FILENAME)[0] instanceof File);
            AdControlFileUtil.readAdChangeFile();
            // The control file's single line ends up in limitDate without its newline.
            assertEquals("2030-01-01", AdControlFileUtil.limitDate);

            // a 404 and an unreachable server both fail and leave the file as it was
            assertTrue(download(base + "/missing", dir, AdChangeFileUtil.DISMISS_FILE)[0] instanceof Exception);
            server.stop(0);
            // Nulling the stopped server keeps finally from stopping it twice; the next download
            // to the same port cannot connect.
            server = null;
            assertTrue(download(base + "/change", dir, AdChangeFileUtil.DISMISS_FILE)[0] instanceof Exception);
            // Clearing adChange and reading the file again shows that the disk still holds the
            // first body, with "3" at index 1, and no ".tmp" file is left beside it.
            AdChangeFileUtil.adChange = new String[]{"0", "0", "0", "0", "0"};
            AdChangeFileUtil.readAdChangeFile();
            assertEquals("3", AdChangeFileUtil.getADStr(1));
            assertFalse(new File(dir, AdChangeFileUtil.DISMISS_FILE + ".tmp").exists());
        } finally {
            if (server != null) {
                server.stop(0);
            }
            // Restores the static values so later tests start from defaults.
            AdChangeFileUtil.adChange = new String[]{"0", "0", "0", "0", "0"};
            AdControlFileUtil.limitDate = null;
        }
    }
}
