/*
 * Wires a DrawView to an optional downscaled background picture and turns the draft save result
 * into a toast.
 */
package com.lorreza.autodraw.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorreza.autodraw.BaseActivity;
import com.lorreza.autodraw.R;
import com.lorreza.autodraw.util.CommenUtils;
import com.lorreza.autodraw.util.UiUtil;
import com.lorreza.autodraw.view.DrawView;

/**
 * @Description:自由绘画
 * Opened blank from the home screen, or with the "img_path" extra (a saved copy of the auto
 * drawing) whose picture is drawn on. The save button keeps the result as a draft.
 */
public class HandDrawActivity extends BaseActivity {
    private DrawView drawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hand_draw_layout);
        drawView = (DrawView) findViewById(R.id.draw_view);
        String imgPath = getIntent().getStringExtra("img_path");
        // Without the extra, the view starts with no background bitmap.
        if (!UiUtil.isStringNull(imgPath)) {
            // 按屏幕大小缩小读取
            DisplayMetrics dm = getResources().getDisplayMetrics();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight without allocating pixels, and
            // decodeFile returns null here.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, opt);
            // The sample size comes from the picture's bounds against the screen size, so a large
            // photo is decoded smaller.
            opt.inSampleSize = CommenUtils.calculateInSampleSize(opt, dm.widthPixels, dm.heightPixels);
            opt.inJustDecodeBounds = false;
            // The second pass decodes the real pixels at that sample size; if the file cannot be
            // decoded, null is passed to setBgBitmap.
            drawView.setBgBitmap(BitmapFactory.decodeFile(imgPath, opt));
        }
    }

    /**
     * 保存到草稿，提示同自动绘画的保存
     */
    public void save(View v) {
        // saveDraft returns a status code: 3 success, 0 failure, 1 no storage permission, 2 no
        // space, matching the toasts below; any other code shows nothing.
        int code = UiUtil.saveDraft(drawView.getBitmap(), UiUtil.createDraftName(this));
        if (code == 3) {
            UiUtil.showToast(this, R.string.save_success_str);
        } else if (code == 0) {
            UiUtil.showToast(this, R.string.save_failed_str);
        } else if (code == 1) {
            UiUtil.showToast(this, R.string.no_sdcard_permission);
        } else if (code == 2) {
            UiUtil.showToast(this, R.string.no_space);
        }
    }
}
