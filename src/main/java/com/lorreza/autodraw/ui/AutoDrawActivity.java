/*
 * Lets the user take or pick a photo, turns it into a drawing source according to the draw type
 * from the launching intent, and hands it to DrawOutlineView, which animates the drawing. The
 * picker dialog leads to the camera or gallery, and onActivityResult passes the image path to
 * sendMessage. mHandler then scales the image, adds a thumbnail to the grid, and runs
 * getDrawBitmap on a worker thread; its result goes into sobelBmp, and message 1 calls draw() back
 * on the main thread. The screen can also be recorded through ScreenRecordService, and the
 * finished picture can be saved, edited or shared. Shared state includes sobelBmp, imgPath,
 * videoPath, isRecord and the static isStart guard.
 */
package com.lorreza.autodraw.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.autodraw.BaseActivity;
import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.R;
import com.lorreza.autodraw.adapter.ImgGridAdapter;
import com.lorreza.autodraw.bean.SetInfo;
import com.lorreza.autodraw.bitmaputils.BitmapLoadUtil;
import com.lorreza.autodraw.bitmaputils.BitmapToAscii;
import com.lorreza.autodraw.bitmaputils.ImageFilters;
import com.lorreza.autodraw.bitmaputils.OilPaintFilter;
import com.lorreza.autodraw.bitmaputils.UnitBitmapCompose;
import com.lorreza.autodraw.constants.Constant;
import com.lorreza.autodraw.dialog.ListDialog;
import com.lorreza.autodraw.dialog.MoreFuncPopWindow;
import com.lorreza.autodraw.dialog.MyProgressDialog;
import com.lorreza.autodraw.dialog.SettingDialog;
import com.lorreza.autodraw.dialog.SharePopWindow;
import com.lorreza.autodraw.dialog.SimpleSettingDialog;
import com.lorreza.autodraw.dialog.TwoButtonDialog;
import com.lorreza.autodraw.myinterface.AutoDrawInteface;
import com.lorreza.autodraw.nativeutil.NativeLib;
import com.lorreza.autodraw.service.ScreenRecordService;
import com.lorreza.autodraw.util.CommenUtils;
import com.lorreza.autodraw.util.FileUtil;
import com.lorreza.autodraw.util.SobelUtils;
import com.lorreza.autodraw.util.UiUtil;
import com.lorreza.autodraw.util.UriPathConvert;
import com.lorreza.autodraw.view.DrawOutlineView;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.linecutfeng.lowpoly.LowPoly;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description:自动画画
 */
public class AutoDrawActivity extends BaseActivity implements View.OnClickListener, ImgGridAdapter.ImgCloseCallback, AutoDrawInteface,
        SettingDialog.SettingCallback, IApiEventHandler {

    /**
     * Intent extra key for the draw type, read in initData; when the extra is absent, type 0 is
     * used.
     */
    public static final String DRAW_TYPE = "draw_type";
    /**
     * Chooses the filter branch in getDrawBitmap, which controls are hidden, how the guide behaves
     * and which one-time tips appear.
     */
    private int drawType = 0;
    /**
     * Request codes that onActivityResult tells apart; RECORD_REQ_KEY, declared further down, is
     * the third one.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 10;// 拍照
    private static final int PHOTO_SELECT_PIC = 11;

    private DrawOutlineView drawOutlineView;
    private GridView draw_img_grid;
    private ImgGridAdapter adapter;
    private ImageView draw_edit, draw_save, draw_share, draw_video, draw_setting, draw_setting_top, draw_play, draw_quick, select_pic, guide, guide_bg;
    private TextView draw_quick_text;
    private View auto_img_root, auto_top_root, auto_bottom_root;
    private ListDialog mListDialog, shareListDialog;

    private String fileName;//路径名称
    /**
     * Set by startCapture before the camera opens and read back when PHOTO_REQUEST_TAKEPHOTO
     * returns, because the camera writes to this file through EXTRA_OUTPUT instead of returning
     * data.
     */
    private File tempFile;
    /**
     * The filtered image being drawn. getDrawBitmap writes it on a worker thread, and draw() reads
     * it on the main thread only after message 1 arrives. It is freed before each new run and in
     * onDestroy.
     */
    private Bitmap sobelBmp;
    private MyProgressDialog progressDialog;

    boolean secondBmp = false;
    /**
     * Preference key that decides whether the first-run image guide overlay is shown.
     */
    private static final String SHOW_GUIDE = "show_auto_guide";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending load or draw retry would otherwise run on this closed screen.
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);

        Log.i("xcf", "-------AutoDrawActivity,onDestroy--------");
        // Passing false stops a running recording without opening the share popup, because the
        // screen is closing.
        stopScreenRecord(false);
        // Resetting the static guard lets the next onCreate build the screen again.
        isStart = false;
        if (drawOutlineView != null) {
            drawOutlineView.clear();
        }
        if (adapter != null) {
            adapter.clear();
        }
        // Frees the last filtered image; the view and the adapter release their own bitmaps in the
        // two calls above.
        UiUtil.clearBmp(sobelBmp);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Static, so it is shared by every instance: onCreate sets up the layout only while it is
     * false, and only onDestroy clears it.
     */
    static boolean isStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isStart is already true, no layout, data or view setup runs for this instance.
        if (!isStart) {
            setContentView(R.layout.auto_draw_layout);
            isStart = true;
            initData();
            initView();

            // On first run, types other than the five listed show the guide overlay, and tapping
            // it hides the overlay and then opens the picker. Those five types, and any run after
            // the guide, go straight to the image picker.
            if (Myapp.mSettings.getBoolean(SHOW_GUIDE, true)) {
                if (drawType == Constant.DRAW_TRIANGLE || drawType == Constant.DRAW_FUDIAO || drawType == Constant.DRAW_OIL
                        || drawType == Constant.DRAW_OIL_2 || drawType == Constant.DRAW_CARTOON) {
                    showGuideDialog();
                } else {
                    UiUtil.setGuide(this, SHOW_GUIDE, R.drawable.auto_draw_guide, guide, guide_bg);
                    guide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            guide.setVisibility(View.INVISIBLE);
                            guide_bg.setVisibility(View.INVISIBLE);
                            showGuideDialog();
                        }
                    });
                }
            } else {
                showGuideDialog();
            }
        }
    }

    private void initData() {
        drawType = getIntent().getIntExtra(DRAW_TYPE, 0);
        // Prepares the shared SetInfo for this type; its isColorful flag is read later in
        // getDrawBitmap to choose colour or grey output.
        SetInfo.get().initData(drawType);
        // Hands the launching intent to the Douyin SDK with this activity as callback; the three
        // callbacks at the end take no action.
        DouYinOpenApiFactory.create(this).handleIntent(getIntent(), this);
    }

    private void initView() {
        progressDialog = new MyProgressDialog(this);

        guide = (ImageView) findViewById(R.id.guide);
        guide_bg = (ImageView) findViewById(R.id.guide_bg);
        auto_top_root = findViewById(R.id.auto_top_root);
        auto_img_root = findViewById(R.id.auto_img_root);
        auto_bottom_root = findViewById(R.id.auto_bottom_root);

        drawOutlineView = (DrawOutlineView) findViewById(R.id.outline);
        drawOutlineView.setDrawInteface(this);
        drawOutlineView.setDrawType(drawType);
        drawOutlineView.setOnClickListener(this);

        select_pic = (ImageView) findViewById(R.id.select_pic);
        select_pic.setOnClickListener(this);

        draw_img_grid = (GridView) findViewById(R.id.draw_img_grid);
        draw_img_grid.setNumColumns(4);
        // The activity is the adapter's close callback, so removing a thumbnail reaches deleteImg.
        adapter = new ImgGridAdapter(this, this);
        draw_img_grid.setAdapter(adapter);

        draw_video = (ImageView) findViewById(R.id.draw_video);
        draw_video.setOnClickListener(this);

        draw_play = (ImageView) findViewById(R.id.draw_play);
        draw_play.setOnClickListener(this);
        draw_quick_text = (TextView) findViewById(R.id.draw_quick_text);
        draw_quick = (ImageView) findViewById(R.id.draw_quick);
        draw_quick.setOnClickListener(this);
        draw_setting = (ImageView) findViewById(R.id.draw_setting);
        draw_setting.setOnClickListener(this);
        draw_setting_top = (ImageView) findViewById(R.id.draw_setting_top);
        draw_setting_top.setOnClickListener(this);
        // The top settings button is shown only for the triangle type and opens
        // SimpleSettingDialog.
        if (drawType == Constant.DRAW_TRIANGLE) {
            draw_setting_top.setVisibility(View.VISIBLE);
        }


        // Cartoon, relief and triangle drawings hide the playback, speed, recording and settings
        // controls and the whole bottom bar.
        if (drawType == Constant.DRAW_CARTOON || drawType == Constant.DRAW_FUDIAO || drawType == Constant.DRAW_TRIANGLE) {
            draw_video.setVisibility(View.INVISIBLE);
            draw_play.setVisibility(View.INVISIBLE);
            draw_quick.setVisibility(View.INVISIBLE);
            draw_setting.setVisibility(View.INVISIBLE);
            draw_quick_text.setVisibility(View.INVISIBLE);
            auto_bottom_root.setVisibility(View.INVISIBLE);
        }

        draw_edit = (ImageView) findViewById(R.id.draw_edit);
        draw_save = (ImageView) findViewById(R.id.draw_save);
        draw_share = (ImageView) findViewById(R.id.draw_share);
        draw_share.setOnClickListener(this);
        draw_edit.setOnClickListener(this);
        draw_save.setOnClickListener(this);
    }

    /**
     * Tapping the drawing area toggles both bars, using the top bar's visibility as the current
     * state.
     */
    private void showDismissBottom() {
        if (auto_top_root.isShown()) {
            dismissBottom();
        } else {
            showBottoom();
        }
    }

    private void showBottoom() {
        auto_top_root.setVisibility(View.VISIBLE);
        auto_img_root.setVisibility(View.VISIBLE);
        // Matches initView: the three types without playback controls keep the bottom bar hidden
        // even when the bars are shown.
        if (drawType == Constant.DRAW_CARTOON || drawType == Constant.DRAW_FUDIAO || drawType == Constant.DRAW_TRIANGLE) {
            auto_bottom_root.setVisibility(View.INVISIBLE);
        } else {
            auto_bottom_root.setVisibility(View.VISIBLE);
        }
    }

    private void dismissBottom() {
        auto_top_root.setVisibility(View.INVISIBLE);
        auto_img_root.setVisibility(View.INVISIBLE);
        auto_bottom_root.setVisibility(View.INVISIBLE);
    }

    @Override
    public void deleteImg(int position) {
        // When removeData returns 1, the play button switches to the pause icon, the same icon
        // used while drawing runs.
        if (drawOutlineView.removeData(position) == 1) {
            setPlayButton(true);
        }
    }

    /**
     * Speed multiplier passed to DrawOutlineView. Each tap doubles it and wraps past 8 back to 1:
     * from 2 it goes 4, 8, then 16 becomes 1, then 2 again.
     */
    private int speed = 2;//快速或慢速


    /**
     * Becomes true only after the capture consent returns OK and the service starts; stopRecord
     * clears it.
     */
    boolean isRecord = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.outline:
                showDismissBottom();
                break;
            case R.id.draw_play:
                clickToPlay();
                break;
            case R.id.select_pic:
                secondBmp = true;
                showGuideDialog();
                break;
            case R.id.draw_video:
                // While recording, a tap stops the recording and shares the video. Otherwise the
                // audio permission is requested with code 2 and capture consent is asked for
                // straight away; onRequestPermissionsResult acts only on codes 0 and 1.
                if (isRecord) {
                    stopScreenRecord(true);
                } else {
                    UiUtil.initPermission(this, Manifest.permission.RECORD_AUDIO, 2);
                    startScreenRecord();
                }
                break;
            case R.id.draw_quick:
                speed = speed * 2;
                if (speed > 8) {
                    speed = 1;
                }
                drawOutlineView.setSpeed(speed);
                if (speed == 1) {
                    // At normal speed the label is blanked with spaces instead of showing x1.
                    draw_quick_text.setText("    ");
                } else {
                    draw_quick_text.setText("x" + speed);
                }
                break;
            case R.id.draw_save:
                // Result codes map to toasts: 3 saved, 0 failed, 1 no storage permission, 2 no
                // space. Any other code shows nothing.
                int code = UiUtil.saveDraft(drawOutlineView.getImgZoneBmp(), UiUtil.createDraftName(this));
                if (code == 3) {
                    UiUtil.showToast(this, R.string.save_success_str);
                } else if (code == 0) {
                    UiUtil.showToast(this, R.string.save_failed_str);
                } else if (code == 1) {
                    UiUtil.showToast(this, R.string.no_sdcard_permission);
                } else if (code == 2) {
                    UiUtil.showToast(this, R.string.no_space);
                }
                break;
            case R.id.draw_edit:
                Bitmap bmp = drawOutlineView.getImgZoneBmp();
                // Writes the current picture to a temp file named from the current time, then
                // opens HandDrawActivity with that path in the img_path extra.
                String path = UiUtil.saveTemp(bmp, UiUtil.formatDate(System.currentTimeMillis()), true);
                Intent intent = new Intent(this, HandDrawActivity.class);
                intent.putExtra("img_path", path);
                startActivity(intent);
                break;
            case R.id.draw_setting:
                SettingDialog dialog = new SettingDialog(this, this, drawType);
                dialog.show();
                break;
            case R.id.draw_setting_top:
                final SimpleSettingDialog dialog1 = new SimpleSettingDialog(this, this);
                dialog1.show();
                // Once this flag is set, drawFinish stops showing the MoreFuncPopWindow hint for
                // the triangle type.
                if (!Myapp.mSettings.getBoolean("have_show_more_pop", false)) {
                    Myapp.mSettings.edit().putBoolean("have_show_more_pop", true).commit();
                }
                break;
            case R.id.draw_share:
                // On API 23 and above, without storage permission, a toast is shown and the
                // permission request is posted one second later. The return means nothing is
                // shared on this tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!UiUtil.havePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, R.string.str_permission, Toast.LENGTH_SHORT).show();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UiUtil.checkAndRequestPermission(AutoDrawActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            }
                        }, 1000);

                        return;
                    }
                }
                // With no recorded video, the image is shared directly; otherwise a list lets the
                // user choose between image and video.
                if (UiUtil.isStringNull(videoPath)) {
                    sharePop(null);
                } else {
                    showShareListDialog();
                }
                break;
        }
    }

    private void startScreenRecord() {
        if (!isRecord) {
            // Only asks the system for screen-capture consent. Recording actually starts in
            // onActivityResult under RECORD_REQ_KEY.
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), RECORD_REQ_KEY);
        }
    }

    private void stopScreenRecord(boolean share) {
        if (isRecord) {
            stopRecord();
            Toast.makeText(this, R.string.save_success_str_video, Toast.LENGTH_SHORT).show();
            draw_video.setImageResource(R.drawable.draw_stop_video);
            // UPDATE_VIDEO passes videoPath to UiUtil.updateVideo on the main thread. videoPath
            // stays set, so later share taps still offer the video.
            mHandler.sendEmptyMessage(UPDATE_VIDEO);
            if (share) {
                sharePop(videoPath);
            }
        }
    }

    private void stopRecord() {
        Intent service = new Intent(this, ScreenRecordService.class);
        stopService(service);
        isRecord = false;
    }

    private void clickToPlay() {
        // playPause returns true when drawing is now paused, so the button then shows the play
        // icon.
        boolean isPause = drawOutlineView.playPause();
        setPlayButton(!isPause);
    }

    /**
     * true shows the pause icon, meaning drawing is running; false shows the play icon.
     */
    private void setPlayButton(boolean play) {
        if (play) {
            draw_play.setImageResource(R.drawable.img_pause);
        } else {
            draw_play.setImageResource(R.drawable.img_play);
        }
    }

    @Override
    public void back(View v) {
        finish();
    }

    private void showShareListDialog() {
        shareListDialog = new ListDialog(this);
        // First row holds the item icons, both transparent, and second row the labels. Position 0
        // shares the image and 1 the video, handled by OperateItemListener(1).
        int[][] items = {{R.color.transparent, R.color.transparent}, {R.string.share_img, R.string.share_video}};
        shareListDialog.setOperate(items, new OperateItemListener(1));
    }

    /**
     * A new dialog is created on every call and stored in mListDialog, which
     * OperateItemListener(0) dismisses. Char and oil types add a red subtitle about which kind of
     * photo suits them.
     */
    private void showGuideDialog() {
        mListDialog = new ListDialog(this);
        mListDialog.setListTitle(R.string.load_image_toast);
        if (drawType == Constant.DRAW_CHAR) {
            mListDialog.setSecondTitle(R.string.mode_select_man, Color.RED);
        } else if (drawType == Constant.DRAW_OIL || drawType == Constant.DRAW_OIL_2) {
            mListDialog.setSecondTitle(R.string.mode_select_thing, Color.RED);
        }
        // Position 0 opens the camera path and 1 the gallery path, through the permission helpers.
        int[][] items = {{R.color.transparent, R.color.transparent}, {R.string.note_camera_str, R.string.library_select}};
        mListDialog.setOperate(items, new OperateItemListener(0));
    }

    @Override
    public void drawFinish() {
        // The drawing view calls this when it finishes; posting to mHandler, which was created on
        // the main thread, keeps the UI updates there.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // With auto-record on, finishing the drawing stops the recording and opens the
                // video share popup.
                if (UiUtil.autoRecord) {
                    stopScreenRecord(true);
                }
                setPlayButton(false);
                showBottoom();
                showMutiImgDialog(drawType);
                if (drawType == Constant.DRAW_TRIANGLE && !Myapp.mSettings.getBoolean("have_show_more_pop", false)) {
                    MoreFuncPopWindow popWindow = new MoreFuncPopWindow(AutoDrawActivity.this);
                    popWindow.show(draw_setting_top);
                }
            }
        });
    }

    /**
     * For the horizontal-line, vertical-line and point-space types, shows a one-time tip per type,
     * stored under "haveShowMuti" plus the type number. Its button reopens the picker so another
     * image can be added. Any exception is caught and only printed.
     */
    private void showMutiImgDialog(int type) {
        try {
            if (type == Constant.DRAW_HORIZAL_LINE || type == Constant.DRAW_VERTICAL_LINE
                    || type == Constant.DRAW_POINT_SPACE) {
                String muti_show = "haveShowMuti";
                if (!Myapp.mSettings.getBoolean(muti_show + type, false)) {
                    int resId = R.string.muti_add_str;
                    if (type == Constant.DRAW_POINT_SPACE) {
                        resId = R.string.muti_add_str1;
                    }
                    final TwoButtonDialog dialog = new TwoButtonDialog(this);
                    dialog.setShowAd(false);
                    dialog.commonOperate(2, resId, 0, null
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showGuideDialog();
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    Myapp.mSettings.edit().putBoolean(muti_show + type, true).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showSelectDialog() {
        showGuideDialog();
    }

    @Override
    public void settingConfirm(boolean success) {
        if (!UiUtil.isStringNull(imgPath) && success) {
            sendMessage(imgPath);
        } else {
            if (drawOutlineView != null) {
                int code = drawOutlineView.toStartPlay();
                if (code == 1) {
                    setPlayButton(true);
                }
            }
        }
    }

    /**
     * type 0 serves the photo-source dialog and type 1 the share dialog. Each dismisses the dialog
     * held in its field, which is the one most recently created.
     */
    class OperateItemListener implements AdapterView.OnItemClickListener {
        int type = 0;

        OperateItemListener(int type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (type == 0) {
                mListDialog.dismiss();
                switch (position) {
                    case 0:
                        initPermission();
                        break;
                    case 1:
                        initPermission1();
                        break;
                }
            } else {
                shareListDialog.dismiss();
                switch (position) {
                    case 0:
                        sharePop(null);
                        break;
                    case 1:
                        sharePop(videoPath);
                        break;
                }
            }
        }
    }

    private void initPermission1() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Uses request code 1, which onRequestPermissionsResult routes back to startSelectPic
            // once granted; a true return means the permission is already held.
            boolean hasAllPermission = UiUtil.initPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
            if (hasAllPermission) {
                startSelectPic();
            }
        } else {
            startSelectPic();
        }
    }

    /**
     * 选择图片
     */
    private void startSelectPic() {
        // Opens a GET_CONTENT chooser for images with crop extras. The chosen item comes back as
        // data.getData() under PHOTO_SELECT_PIC and is turned into a path there.
        Intent intent = new Intent();
        // 通过FileProvider创建一个content类型的Uri
        Uri uri = FileProvider.getUriForFile(this, "com.lorreza.autodraw.fileprovider",
                new File(this.getFilesDir(), "images" + File.separator + "default.jpg"));
        intent.setDataAndType(uri, "image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra("crop", true);// 可剪裁
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_SELECT_PIC);
    }


    private void initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasAllPermission = UiUtil.initPermission(this, Manifest.permission.CAMERA);
            if (hasAllPermission) {
                startCapture();
            }
        } else {
            startCapture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 retries the camera after a grant, and code 1 retries the gallery; a denial only
        // shows a toast.
        if (requestCode == 0) {
            if (UiUtil.hasAllPermissionsGranted(grantResults)) {
                startCapture();
            } else {
                Toast.makeText(this, R.string.create_camera_failed1, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1) {
            if (UiUtil.hasAllPermissionsGranted(grantResults)) {
                startSelectPic();
            } else {
                Toast.makeText(this, R.string.sdcard_per_str, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void sharePop(String videoPath) {
        // A null or empty path means image sharing. The current picture is saved to a temp file
        // first, so the popup gets both the bitmap and a file path.
        boolean isImgShare = UiUtil.isStringNull(videoPath);
        SharePopWindow sharePopWindow = new SharePopWindow(this, isImgShare);
        sharePopWindow.setActivityPath(this.getClass().toString());
        if (UiUtil.isStringNull(videoPath)) {
            String pathName = UiUtil.createDraftName(this);
            String path = UiUtil.saveTemp(drawOutlineView.getImgZoneBmp(), pathName, true);
            sharePopWindow.setImgPath(drawOutlineView.getImgZoneBmp(), path);
        } else {
            sharePopWindow.setVideoPath(videoPath);
        }
        sharePopWindow.show(drawOutlineView);
    }

    public void startCapture() {
        // Checks the permission again, because this method is also reached from the permission
        // callback and is public.
        boolean hasCamera = UiUtil.havePermission(this, Manifest.permission.CAMERA);
        if (!hasCamera) {
            Toast.makeText(this, R.string.no_camera_str, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean useFileProvider = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        if (!useFileProvider) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String fname = getPhotoFilePath();
            // Before API 24 the photo goes to a new timestamped file from getPhotoFilePath on
            // external storage.
            tempFile = new File(fname);
            Uri uri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);// 采用ForResult打开
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File dir = new File(this.getFilesDir(), "images");
            dir.mkdirs();
            tempFile = new File(dir, "default.jpg");
            Uri imgUrl = FileProvider.getUriForFile(this, "com.lorreza.autodraw.fileprovider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUrl);
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
        }
    }

    private static final int UPDATE_VIDEO = 100;
    private static final int RECORD_REQ_KEY = 1000;
    String videoPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results do nothing for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:// 当取拍照时
                    // The image is read from the file set in startCapture; the returned intent is
                    // not used for camera results.
                    if (tempFile != null) {
                        imgPath = tempFile.getAbsolutePath();
                        sendMessage(imgPath);
                    }
                    break;
                case RECORD_REQ_KEY:
                    if (resultCode == RESULT_OK) {
                        isRecord = true;
                        Intent service = new Intent(this, ScreenRecordService.class);
                        // The service receives the consent result and data, plus screen size and
                        // density. videoPath is fixed now, so the file name reflects the time
                        // recording starts.
                        service.putExtra("resultCode", resultCode);
                        service.putExtra("resultData", data);
                        service.putExtra("mScreenWidth", Myapp.getmSWidth());
                        service.putExtra("mScreenHeight", Myapp.getmSHeight());
                        service.putExtra("mScreenDensity", Myapp.getmDensity());
                        videoPath = getFilePath();
                        service.putExtra("filePath", videoPath);
                        startService(service);
                        draw_video.setImageResource(R.drawable.draw_videoing);
                    } else {
                        isRecord = false;
                        Toast.makeText(this, "录屏失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PHOTO_SELECT_PIC:
                    if (data != null) {
                        Uri srcUri = data.getData();
                        // Turns the content Uri into a file path. If that fails, a toast is shown
                        // and no processing starts.
                        imgPath = UriPathConvert.getPath(this, srcUri);
                        if (!UiUtil.isStringNull(imgPath)) {
                            sendMessage(imgPath);
                        } else {
                            UiUtil.showToast(this, R.string.get_path_failed);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Path of the last image that was loaded; settingConfirm uses it to process the image again
     * with new settings.
     */
    String imgPath;

    private String getFilePath() {
        // Video files are named by the pattern yyyy-MM-dd-HH-mm-ss, with .mp4, under
        // /autodraw/video/ of the path from UiUtil.getSdPath.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String pathString = UiUtil.getSdPath(this);
        // Creates the video folder before the path is handed to the recording service. The file
        // name has one-second resolution, so two recordings started in the same second get the
        // same name.
        FileUtil.mkDirs(pathString, Constant.AUTODRAW_VIDEO);
        return pathString + Constant.AUTODRAW_VIDEO + formatter.format(new Date()) + ".mp4";
    }


    private void sendMessage(String imgPath) {
        // The progress dialog stays up until message 1 is handled after the worker thread
        // finishes. The load message is delayed by 500 ms.
        progressDialog.show();
        Message msg = Message.obtain();
        msg.obj = imgPath;
        msg.what = 0;
        mHandler.sendMessageDelayed(msg, 500);
    }

    /**
     * Created with no looper argument during construction on the main thread, so it is bound to
     * the main looper. Every case below runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String imgPath = msg.obj.toString();
                    // The file is decoded twice: once scaled to 150 by 200 for the thumbnail grid,
                    // and once scaled to the drawing view's size for processing.
                    Bitmap dst = BitmapLoadUtil.get().getBitmap(imgPath);
                    dst = CommenUtils.zoomBitmap(dst, 150, 200);
                    refreshListData(dst);
                    adapter.notifyDataSetChanged();
                    dst = BitmapLoadUtil.get().getBitmap(imgPath);
                    dst = CommenUtils.zoomBitmap(dst, drawOutlineView.getWidth(), drawOutlineView.getHeight());
                    // The slow filter runs off the UI thread; its message 1 leads to case 1 below.
                    syncCreateBitmap(imgPath, dst);
                    break;
                case 1:
                    // Starts drawing, shows the pause icon, hides the bars, starts recording if
                    // auto-record is on, and closes the progress dialog.
                    draw();
                    setPlayButton(true);
                    dismissBottom();
                    if (UiUtil.autoRecord) {
                        startScreenRecord();
                    }
                    progressDialog.dismiss();
                    break;
                case UPDATE_VIDEO:
                    UiUtil.updateVideo(AutoDrawActivity.this, videoPath);
                    break;
            }
        }
    };

    /**
     * 按绘画类型刷新缩略图列表
     *
     * @param bitmap
     */
    private void refreshListData(Bitmap bitmap) {
        // Horizontal and vertical line types pass 2 and point-space passes 4 to refreshLastData.
        // These are the types whose one-time tip invites adding more images; every other type uses
        // refreshList.
        if (drawType == Constant.DRAW_HORIZAL_LINE) {
            adapter.refreshLastData(2, bitmap);
        } else if (drawType == Constant.DRAW_VERTICAL_LINE) {
            adapter.refreshLastData(2, bitmap);
        } else if (drawType == Constant.DRAW_POINT_SPACE) {
            adapter.refreshLastData(4, bitmap);
        } else {
            adapter.refreshList(bitmap);
        }
    }

    /**
     * Second main-thread handler, used for draw() retries and the delayed storage permission
     * request; onDestroy clears its queue.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                draw();
            }
        }
    };

    private void draw() {
        // Until the view reports isReady, draw() retries every 200 ms through handler message 0.
        // The index points at the newest thumbnail, the last one in the adapter.
        if (drawOutlineView.isReady) {
            int currentIndex = adapter.getListSize() - 1;
            // When the filter produced nothing, both the pixel array and the bitmap are passed as
            // null.
            drawOutlineView.startDraw(currentIndex, sobelBmp == null ? null : getArrayWithColor(sobelBmp), sobelBmp);
        } else {
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    /**
     * Builds an [x][y] mask, true for any pixel that is not exactly opaque white.
     */
    private boolean[][] getArray(Bitmap bmp) {
        boolean[][] arr = new boolean[bmp.getWidth()][bmp.getHeight()];
        for (int i = 0; i < bmp.getWidth(); i++) {
            for (int j = 0; j < bmp.getHeight(); j++) {
                if (bmp.getPixel(i, j) != Color.WHITE) {
                    arr[i][j] = true;
                } else {
                    arr[i][j] = false;
                }
            }
        }
        return arr;
    }

    /**
     * Builds an [x][y] array of colours with white stored as -2. It reads one getPixel per pixel
     * on the main thread, so a 1080 by 1500 image costs 1,620,000 calls.
     */
    private int[][] getArrayWithColor(Bitmap bmp) {
        int[][] arr = new int[bmp.getWidth()][bmp.getHeight()];
        for (int i = 0; i < bmp.getWidth(); i++) {
            for (int j = 0; j < bmp.getHeight(); j++) {
                int color = bmp.getPixel(i, j);
                if (color != Color.WHITE) {
                    arr[i][j] = color;
                } else {
                    // 白色像素标记为 -2
                    arr[i][j] = -2;
                }
            }
        }
        return arr;
    }

    private void syncCreateBitmap(final String path, final Bitmap dst) {
        // A new thread is started for every load. sobelBmp is written there before message 1 is
        // posted, and draw() reads it only after that.
        Thread thread = new Thread() {
            public void run() {
                super.run();
                getDrawBitmap(path, dst);
                mHandler.sendEmptyMessage(1);
            }
        };
        thread.start();
    }

    private void getDrawBitmap(String imgPath, Bitmap dst) {
        // The previous result is freed before any branch assigns a new one; a failed filter
        // leaves null, which draw() skips.
        UiUtil.clearBmp(sobelBmp);
        sobelBmp = null;
        switch (drawType) {
            // For sketch, line and scan types, colour mode keeps a mutable ARGB copy of the scaled
            // image and blends it with the Sobel edge result; grey mode uses the edges alone.
            case Constant.DRAW_SKETCH:
            case Constant.DRAW_LINE:
            case Constant.DRAW_SCAN:
                if (SetInfo.get().isColorful()) {
                    Bitmap src = dst.copy(Bitmap.Config.ARGB_8888, true);
                    sobelBmp = SobelUtils.Sobel(dst, drawType);
                    sobelBmp = BitmapLoadUtil.mixTwoBitmapForAscii(src, sobelBmp);
                } else {
                    sobelBmp = SobelUtils.Sobel(dst, drawType);
                }
                break;
            case Constant.DRAW_CHAR:
                if (SetInfo.get().isColorful()) {
                    Bitmap src = dst.copy(Bitmap.Config.ARGB_8888, true);
                    // Char mode builds its ASCII picture from the original file path, not from the
                    // scaled bitmap; colour mode then blends in the scaled copy.
                    sobelBmp = BitmapToAscii.createAsciiPic(imgPath, this);
                    sobelBmp = BitmapLoadUtil.mixTwoBitmapForAscii(src, sobelBmp);
                } else {
                    sobelBmp = BitmapToAscii.createAsciiPic(imgPath, this);
                }
                break;
            case Constant.DRAW_HORIZAL_LINE:
            case Constant.DRAW_VERTICAL_LINE:
            case Constant.DRAW_HV_LINE:
            case Constant.DRAW_POINT_SPACE:
            case Constant.DRAW_PIXEL_FILL:
            case Constant.DRAW_CIRCLE:
                if (SetInfo.get().isColorful()) {
                    // In colour mode the scaled image itself becomes the result, so the next run's
                    // clearBmp of sobelBmp frees that bitmap.
                    sobelBmp = dst;
                } else {
                    sobelBmp = CommenUtils.toGrayscale(dst);
                }
                break;
            case Constant.DRAW_BLACK:
                sobelBmp = CommenUtils.toBlack(dst);
                break;
            case Constant.DRAW_OIL:
                OilPaintFilter oilPaintFilter = new OilPaintFilter();
                // The oil filter returns a new bitmap, so the scaled source is freed right away.
                sobelBmp = oilPaintFilter.oilFilter(dst);
                UiUtil.clearBmp(dst);
                break;
            case Constant.DRAW_CARTOON:
                // The pixels are passed through the native grey conversion and rebuilt into a
                // bitmap. Sobel lines are traced on a copy, and the lines are blended back over
                // the grey image.
                int w = dst.getWidth();
                int h = dst.getHeight();
                int[] pixels = new int[w * h];
                dst.getPixels(pixels, 0, w, 0, 0, w, h);
                int[] finalPix = NativeLib.Bitmap2Grey(pixels, w, h);
                Bitmap outBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                outBmp.setPixels(finalPix, 0, w, 0, 0, w, h);
                Bitmap src = outBmp.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap lineBmp = SobelUtils.Sobel(src, drawType);
                sobelBmp = BitmapLoadUtil.mixTwoBitmap(outBmp, lineBmp);
                break;
            case Constant.DRAW_FUDIAO:
                sobelBmp = ImageFilters.getInstance().reliefImage(dst);
                break;
            case Constant.DRAW_TRIANGLE:
                try {
                    // If LowPoly throws, sobelBmp stays null and draw() passes nulls to the view.
                    sobelBmp = LowPoly.generate(dst);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case Constant.DRAW_OIL_2:
                // As with oil, the scaled source is freed once the unit-composed bitmap exists.
                sobelBmp = UnitBitmapCompose.drawBitmapByUnity(dst);
                UiUtil.clearBmp(dst);
                break;
        }
    }

    //保存图片时的文件名
    private String getPhotoFilePath() {
        Date date = new Date(System.currentTimeMillis());
        // Names the photo IMG_ plus date and time to the second, with .jpg, in a drawcard folder
        // under the storage root; the folder is created when missing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String path = getFilePath(this) + "/drawcard/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        StringBuffer buffer = new StringBuffer(path);
        return buffer.append(dateFormat.format(date)).append(".jpg").toString();
    }

    /*************************获取目录相关函数 begin*******************/

    private String getFilePath(Context aContext) {
        String cachePath = null;
        // Uses the external storage root when it is mounted or not removable; otherwise it falls
        // back to the app cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            cachePath = aContext.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }

    private boolean isExternalStorageRemovable() {
        // Below Gingerbread, storage is treated as removable, so only the mount state decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    /*************************获取目录相关函数 end*******************/


    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * These Douyin SDK callbacks, and onReq above, take no action.
     */
    @Override
    public void onResp(BaseResp baseResp) {

    }

    @Override
    public void onErrorIntent(Intent intent) {

    }
}
