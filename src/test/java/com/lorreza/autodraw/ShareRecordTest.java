/*
 * Tests sharing and screen recording around AutoDrawActivity, ShareActivity and
 * ScreenRecordService. setUp replaces Myapp.wxapi with a proxy that records sendReq requests,
 * clears AutoDrawActivity.isStart and FileProvider's cached roots, and fills in the screen
 * metrics. Shares are checked through the intents Robolectric records: sent asserts the action,
 * package, type and flags of one ACTION_SEND and returns its content Uri, which read decodes back.
 * Recording tests answer the capture request (code 1000), then follow the service being started
 * and stopped and the video share popup. The last test drives the service itself with a proxied
 * IMediaProjection.
 */
package com.lorreza.autodraw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreza.autodraw.service.ScreenRecordService;
import com.lorreza.autodraw.ui.AutoDrawActivity;
import com.lorreza.autodraw.ui.ShareActivity;
import com.lorreza.autodraw.util.UiUtil;
import com.lorreza.autodraw.view.DrawOutlineView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareRecordTest {

    /**
     * The requests given to the proxy's sendReq, in call order, so get(0) is the first share made
     * through IWXAPI in a test.
     */
    private final List<SendMessageToWX.Req> wxReqs = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // WeChat "installed"; the requests the app gives its SDK are kept
        Myapp.wxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (p, m, args) -> m.getName().equals("sendReq") ? wxReqs.add((SendMessageToWX.Req) args[0]) : true);
        // The static flag is cleared so each new AutoDrawActivity starts from false, whatever an
        // earlier test left behind.
        ReflectionHelpers.setStaticField(AutoDrawActivity.class, "isStart", false);
        // FileProvider keeps the roots of the first test, but each test has its own storage folders
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Fills in Myapp's width, height and density, which the recording test compares with the
        // service extras.
        Myapp.getScreenWH(app);
    }

    @After
    public void autoRecordOff() {
        // autoRecord is static, so it is cleared after every test.
        UiUtil.autoRecord = false;
    }

    private void install(String... packages) {
        for (String p : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            // Registers each package with the shadow package manager; share targets not installed
            // this way end in the not-installed toast.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    private AutoDrawActivity autoDraw() {
        AutoDrawActivity a = Robolectric.buildActivity(AutoDrawActivity.class).setup().get();
        // Drains the work posted during setup before any button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The next started Intent sends one file to the app; returns its Uri. */
    private Uri sent(String pkg, String type, boolean newTask) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + pkg + type, i.getAction() + i.getPackage() + i.getType());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // NEW_TASK must be set exactly when the caller expects it, which here is only for the
        // com.qzone target.
        assertEquals(newTask, (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Uri uri = i.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri must come from the app's own FileProvider authority.
        assertEquals("com.lorreza.autodraw.fileprovider", uri.getAuthority());
        return uri;
    }

    private Bitmap read(Uri uri) throws Exception {
        // Opening goes through the content resolver, and so through FileProvider, rather than
        // reading the file path directly.
        return BitmapFactory.decodeStream(app.getContentResolver().openInputStream(uri));
    }

    private static Bitmap decode(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private void notInstalledToast(int nameRes) {
        // Expects app_not_install filled in with the target's name, and no started activity.
        assertEquals(app.getString(R.string.app_not_install, app.getString(nameRes)), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private GridView sharePop(int titleRes) {
        // The latest popup shown in the application; its share_text title and its grid of targets.
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(app.getString(titleRes), text(pop, R.id.share_text));
        return (GridView) pop.findViewById(R.id.share_girdview);
    }

    private static void click(GridView grid, int position) {
        // A null view is passed; only the position reaches the grid's click listener.
        grid.performItemClick(null, position, position);
    }

    /** The next request for a result is the system's screen-capture request. */
    private Intent capture(Activity a) {
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // Matches the capture intent with filterEquals, which compares action, data, type,
        // component and categories but not extras.
        assertEquals(1000, next.requestCode);
        assertTrue(((MediaProjectionManager) a.getSystemService(Activity.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent().filterEquals(next.intent));
        return next.intent;
    }

    private void stoppedAndOffered(Activity a) {
        // Stopping a recording stops ScreenRecordService and opens the video share popup.
        assertEquals(ScreenRecordService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        sharePop(R.string.share_video_title);
    }

    @Test
    public void drawingIsSavedAndSharedToEachImageTarget() throws Exception {
        // Only com.qzone and com.sina.weibo are installed, so the target at position 1
        // (share_qq_str) is missing.
        install("com.qzone", "com.sina.weibo");
        AutoDrawActivity a = autoDraw();
        // Without storage permission the share button only toasts str_permission and opens no
        // popup.
        a.findViewById(R.id.draw_share).performClick();
        assertEquals(app.getString(R.string.str_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getLatestPopupWindow());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.draw_share).performClick();
        GridView grid = sharePop(R.string.share_img_title);
        click(grid, 0); // QQ空间, through Myapp.context
        // sameAs compares size, config and every pixel, so the shared file must decode to exactly
        // the drawn bitmap.
        Bitmap drawing = ((DrawOutlineView) a.findViewById(R.id.outline)).getImgZoneBmp();
        assertTrue(read(sent("com.qzone", "image/*", true)).sameAs(drawing));
        click(grid, 1);
        notInstalledToast(R.string.share_qq_str);
        click(grid, 2);
        // Position 2 sends the image bytes through IWXAPI; they decode to the drawing's width.
        assertEquals(drawing.getWidth(), decode(((WXImageObject) wxReqs.get(0).message.mediaObject).imageData).getWidth());
        click(grid, 3);
        // The com.sina.weibo share is started without NEW_TASK.
        sent("com.sina.weibo", "image/*", false);
    }

    @Test
    public void recordedVideoIsSharedOrPlayedFromTheVideoList() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AutoDrawActivity a = autoDraw();
        // The first click asks for capture; granting it starts the service, whose filePath extra
        // names the video, and the second click stops recording.
        a.findViewById(R.id.draw_video).performClick();
        shadowOf(a).receiveResult(capture(a), Activity.RESULT_OK, new Intent());
        String path = shadowOf(a).getNextStartedService().getStringExtra("filePath");
        a.findViewById(R.id.draw_video).performClick();
        // Discards what was started so far so that sent sees only share intents.
        shadowOf(app).clearNextStartedActivities();
        // Robolectric only records the service start, so an empty file is created at the path for
        // the share steps to find.
        new FileOutputStream(path).close();

        // With a video recorded, the share button first asks in a list dialog what to share.
        a.findViewById(R.id.draw_share).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, 1, 1); // 视频
        GridView grid = sharePop(R.string.share_video_title);
        // Positions 0 to 4 map to these packages in this order; they are installed after the popup
        // opens, and only the clicks check for them.
        String[] apps = {"com.sina.weibo", "com.qzone", "com.tencent.mobileqq", "com.tencent.mm", "com.smile.gifmaker"};
        install(apps);
        for (int i = 0; i < apps.length; i++) {
            click(grid, i);
            // Only position 1 (com.qzone) starts with NEW_TASK; each Uri path ends in /video/ plus
            // the recorded file's name.
            assertTrue(sent(apps[i], "video/mp4", i == 1).getPath().endsWith("/video/" + new File(path).getName()));
        }
        // The position 5 target is not installed, so share_douyin_str appears in the toast.
        click(grid, 5);
        notInstalledToast(R.string.share_douyin_str);
        // Robolectric's media provider refuses _data (scoped storage); this app targets 28 (legacy storage)
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        click(grid, 6);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + "video/*", play.getAction() + play.getType());
        assertTrue(play.getData().toString().startsWith("content://media/external/video/media/"));
        assertEquals(path, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().get("_data"));
    }

    private ShareActivity sheet(boolean img, String value, int position) {
        // img decides whether value goes under PATH_KEY or SHARE_TEXT_KEY; the title is
        // share_img_title in every case.
        Intent i = new Intent(app, ShareActivity.class).putExtra(ShareActivity.SHARE_IMG_KEY, img)
                .putExtra(img ? ShareActivity.PATH_KEY : ShareActivity.SHARE_TEXT_KEY, value)
                .putExtra(ShareActivity.TITLE_KEY, R.string.share_img_title);
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
        assertEquals(app.getString(R.string.share_img_title), text(a.getWindow().getDecorView(), R.id.share_text));
        // A negative position opens the sheet without clicking; each click must finish the sheet.
        if (position >= 0) {
            click((GridView) a.findViewById(R.id.share_girdview), position);
            assertTrue(a.isFinishing());
        }
        return a;
    }

    @Test
    public void shareSheetGivesImageOrTextToQQAndWechat() throws Exception {
        install("com.tencent.mobileqq");
        // A 30 by 20 bitmap, so its width and height identify the image on the receiving side.
        String img = UiUtil.saveTemp(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), "sheet", true);
        sheet(true, img, 0);
        // Position 0 hands the image to com.tencent.mobileqq through FileProvider without
        // NEW_TASK; position 1 passes its bytes to IWXAPI.
        assertEquals(30, read(sent("com.tencent.mobileqq", "image/*", false)).getWidth());
        sheet(true, img, 1);
        assertEquals(20, decode(((WXImageObject) wxReqs.get(0).message.mediaObject).imageData).getHeight());

        // For text, position 0 sends text/plain with EXTRA_TEXT, and position 1 records a
        // WXTextObject as the second request.
        sheet(false, "来画画", 0);
        Intent text = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq text/plain 来画画",
                text.getPackage() + " " + text.getType() + " " + text.getStringExtra(Intent.EXTRA_TEXT));
        sheet(false, "来画画", 1);
        assertEquals("来画画", ((WXTextObject) wxReqs.get(1).message.mediaObject).text);

        ShareActivity closing = sheet(false, "来画画", -1);
        // The close button finishes the sheet without sharing.
        closing.findViewById(R.id.share_close).performClick();
        assertTrue(closing.isFinishing());
    }

    @Test
    public void videoButtonRecordsThenStopsScansAndOffersTheVideo() {
        AutoDrawActivity a = autoDraw();
        ImageView video = (ImageView) a.findViewById(R.id.draw_video);
        // Storage permission is not granted in this test; the click asks for RECORD_AUDIO.
        video.performClick();
        // the microphone question is a request of its own: answering it opens nothing (no camera)
        ShadowActivity.PermissionsRequest mic = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, mic.requestedPermissions[0]);
        // 0 is PERMISSION_GRANTED; answering shows no toast.
        a.onRequestPermissionsResult(mic.requestCode, mic.requestedPermissions, new int[]{0});
        assertNull(ShadowToast.getLatestToast());

        // The extra "token" 7 shows that the capture result Intent is forwarded to the service
        // unchanged as resultData.
        shadowOf(a).receiveResult(capture(a), Activity.RESULT_OK, new Intent().putExtra("token", 7));
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), service.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, service.getIntExtra("resultCode", 0));
        assertEquals(7, ((Intent) service.getParcelableExtra("resultData")).getIntExtra("token", 0));
        // Width, height and density are passed on from Myapp's values, filled in setUp.
        assertEquals(Myapp.getmSWidth() + "x" + Myapp.getmSHeight() + "@" + Myapp.getmDensity(),
                service.getIntExtra("mScreenWidth", 0) + "x" + service.getIntExtra("mScreenHeight", 0)
                        + "@" + service.getIntExtra("mScreenDensity", 0));
        File file = new File(service.getStringExtra("filePath"));
        assertEquals(UiUtil.getSdPath(a) + "/autodraw/video", file.getParent());
        // The folder is created, and the name is a four-digit group followed by five two-digit
        // groups joined by dashes, then ".mp4".
        assertTrue(file.getParentFile().isDirectory() && file.getName().matches("\\d{4}(-\\d\\d){5}\\.mp4"));
        // While recording, the button shows draw_videoing.
        assertEquals(R.drawable.draw_videoing, shadowOf(video.getDrawable()).getCreatedFromResId());

        // The second click stops the recording: a toast, then once the looper runs the path is
        // handed to the media scanner, the service is stopped and the popup opens.
        video.performClick();
        assertEquals(app.getString(R.string.save_success_str_video), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        stoppedAndOffered(a);
    }

    @Test
    public void autoRecordStartsWithTheDrawingAndStopsAtItsEnd() throws Exception {
        // Cleared again in the @After method.
        UiUtil.autoRecord = true;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AutoDrawActivity a = autoDraw();
        File png = new File(UiUtil.getSdPath(a), "pic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // guide opens a list dialog; item 1 asks for an image, and the result hands back the PNG's
        // file Uri.
        a.findViewById(R.id.guide).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, 1, 1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The capture request appears only after asynchronous work, so each round advances the
        // looper 100 ms and sleeps 20 ms, for at most 100 rounds.
        for (int i = 0; i < 100 && shadowOf(a).peekNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // With autoRecord on, starting the drawing requests capture by itself, and granting it
        // starts the service.
        shadowOf(a).receiveResult(capture(a), Activity.RESULT_OK, new Intent());
        assertNotNull(shadowOf(a).getNextStartedService());

        // Finishing the drawing stops the recording and offers the video.
        a.drawFinish();
        shadowOf(Looper.getMainLooper()).idle();
        stoppedAndOffered(a);
    }

    @Test
    public void cancelledCaptureRequestStartsNothing() {
        AutoDrawActivity a = autoDraw();
        a.findViewById(R.id.draw_video).performClick();
        // A cancelled result with null data starts no service.
        shadowOf(a).receiveResult(capture(a), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedService());
        a.findViewById(R.id.draw_video).performClick(); // asks again rather than stopping
        // The repeated click yields a new capture request, and no service is stopped.
        capture(a);
        assertNull(shadowOf(a).getNextStoppedService());
    }

    @Test
    public void serviceRecordsTheScreenIntoTheFileUntilDestroyed() {
        // Microphone permission, so the recorder can use AudioSource.MIC.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<String> calls = new ArrayList<>();
        Binder token = new Binder();
        // A Binder with a proxy IMediaProjection attached, so an in-process lookup of that
        // interface returns the proxy. Every call is logged; asBinder returns the token, boolean
        // methods true, int methods 0, others null.
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class[]{IMediaProjection.class}, (p, m, args) -> {
                    calls.add(m.getName());
                    Class<?> r = m.getReturnType();
                    return m.getName().equals("asBinder") ? token : r == boolean.class ? true : r == int.class ? 0 : null;
                }), IMediaProjection.class.getName());
        Bundle projection = new Bundle();
        // The projection binder is passed under the key from which the platform's
        // MediaProjectionManager reads it out of the result data.
        projection.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        String path = UiUtil.getSdPath(app) + "/rec.mp4";
        Intent start = new Intent(app, ScreenRecordService.class).putExtra("resultCode", Activity.RESULT_OK)
                .putExtra("resultData", new Intent().putExtras(projection)).putExtra("mScreenWidth", 720)
                .putExtra("mScreenHeight", 1280).putExtra("mScreenDensity", 320).putExtra("filePath", path);
        // create runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1.
        ServiceController<ScreenRecordService> c = Robolectric.buildService(ScreenRecordService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(c.get()).getLastForegroundNotification());
        // Reads the service's private mMediaRecorder field by reflection to inspect its shadow.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(c.get(), "mMediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(path, recorder.getOutputPath());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(1280, recorder.getVideoHeight());
        DisplayManager dm = (DisplayManager) app.getSystemService(Activity.DISPLAY_SERVICE);
        // Display 0 is the default one; displays[1] is the virtual display the service made, 720
        // wide.
        assertEquals(720, dm.getDisplays()[1].getWidth()); // the virtual display of the screen's size

        // Destroying releases the recorder and stops the projection, the "stop" call the proxy
        // logs. It also leaves the foreground and removes the virtual display, so one display
        // remains.
        c.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(calls.contains("stop"));
        assertTrue(shadowOf(c.get()).isForegroundStopped());
        assertEquals(1, dm.getDisplays().length);
    }
}
