/*
 * Shows the entries of the draft folder as a two-column staggered grid, newest first, and lets the
 * adapter switch into and out of a delete mode. onCreate builds the grid and the adapter around
 * the shared draftList before it asks for storage permission. Because of that order, initData can
 * refill that same list and notify the adapter, whether it runs at once or later from the
 * permission result. The top-right button toggles delete mode, and back leaves delete mode before
 * it closes the screen.
 */
package com.lorreza.autodraw.ui;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.lorreza.autodraw.BaseActivity;
import com.lorreza.autodraw.R;
import com.lorreza.autodraw.adapter.DraftAdapter;
import com.lorreza.autodraw.bean.DraftBean;
import com.lorreza.autodraw.constants.Constant;
import com.lorreza.autodraw.util.UiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DraftActivity extends BaseActivity {
    /**
     * This list is handed to the adapter by reference, so it is refilled in place and never
     * replaced.
     */
    private ArrayList<DraftBean> draftList = new ArrayList<>();
    private DraftAdapter draftAdapter;

    private RecyclerView draft_grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draft_layout);
        initView();
        initPermission1();
    }

    private void initPermission1() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code is 1. When this returns true the drafts load now; otherwise loading
            // waits for onRequestPermissionsResult.
            if (UiUtil.initPermission(DraftActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)) {
                initData();
            }
        } else {
            initData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code isn't checked, so any result in which every permission is granted
        // reloads the drafts. A refusal only shows a toast and leaves the grid empty.
        if (UiUtil.hasAllPermissionsGranted(grantResults)) {
            initData();
        } else {
            Toast.makeText(this, R.string.sdcard_per_str1, Toast.LENGTH_SHORT).show();
        }
    }

    public void initView() {
        draft_grid = (RecyclerView) findViewById(R.id.draft_grid);
        draftAdapter = new DraftAdapter(DraftActivity.this, draftList);
        draft_grid.setAdapter(draftAdapter);
        draft_grid.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    }

    public void initData() {
        // Clearing and refilling keeps the adapter's reference valid; assigning a new list would
        // leave the adapter showing the old one.
        draftList.clear();
        draftList.addAll(getDraftList());
        if (draftAdapter != null) {
            draftAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    @Override
    public void back(View v) {
        // Back first leaves delete mode and redraws; only a back press outside delete mode
        // finishes the activity.
        if (draftAdapter != null && draftAdapter.isDeleteMode()) {
            draftAdapter.setDeleteMode(false);
            draftAdapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }

    private ArrayList<DraftBean> getDraftList() {
        ArrayList<DraftBean> draftList = new ArrayList<>();
        String mTempPath = UiUtil.getSdPath(this) + Constant.DRAFT_PATH;
        File folder = new File(mTempPath);
        // A missing folder is created. If listFiles still returns null or an empty array, an empty
        // list is returned.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File[] listFiles = folder.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            // newest drafts first
            Arrays.sort(listFiles, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    // The long difference is reduced to -1, 0 or 1 rather than cast to int, so
                    // large gaps in modification time can't overflow into the wrong sign. For
                    // example, if f1 was modified later than f2, diff is greater than 0, the
                    // result is -1 and f1 sorts first.
                    long diff = f1.lastModified() - f2.lastModified();
                    if (diff > 0)
                        return -1;
                    else if (diff == 0)
                        return 0;
                    else
                        return 1;
                }

                public boolean equals(Object obj) {
                    return true;
                }

            });
            for (int i = 0; i < listFiles.length; i++) {
                String draftName = listFiles[i].getName();
                DraftBean draftBean = new DraftBean();
                draftBean.setDraftName(draftName);
                // Every entry, directories included, becomes a bean that holds its name and the
                // folder string joined directly to that name.
                String draftPath = mTempPath + draftName;
                draftBean.setDraftPath(draftPath);
                draftList.add(draftBean);
            }
        }
        return draftList;
    }

    public void topRightOpt(View v) {
        if (draftAdapter != null) {
            // Flips delete mode and redraws every item so each cell rebinds under the new mode.
            draftAdapter.setDeleteMode(!draftAdapter.isDeleteMode());
            draftAdapter.notifyDataSetChanged();
        }
    }
}
