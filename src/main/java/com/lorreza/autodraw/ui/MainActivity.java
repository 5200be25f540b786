/*
 * Serves as the home screen: a grid of drawing types built from ImageTypeSelectAdapter, plus a
 * button that opens saved works. onCreate first prepares shared state: the auto-record flag, the
 * ASCII and low-poly tables, and an ad switch. It then builds the views, asks once for storage
 * permission and may load an interstitial ad. A grid tap reads the third column of
 * Constant.ITEM_INFO for the tapped position. That value picks AutoDrawActivity with a draw type,
 * the VIP screen, HandDrawActivity or a toast. On destroy the temp folder is emptied and the
 * interstitial is released.
 */
package com.lorreza.autodraw.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.lorreza.autodraw.BaseActivity;
import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.R;
import com.lorreza.autodraw.ad.AdChangeFileUtil;
import com.lorreza.autodraw.ad.AdControlFileUtil;
import com.lorreza.autodraw.ad.DYInteractionAd;
import com.lorreza.autodraw.ad.DYVideoAdUtil;
import com.lorreza.autodraw.adapter.ImageTypeSelectAdapter;
import com.lorreza.autodraw.bitmaputils.BitmapToAscii;
import com.lorreza.autodraw.constants.Constant;
import com.lorreza.autodraw.util.FileUtil;
import com.lorreza.autodraw.util.UiUtil;
import com.lorreza.autodraw.vip.VIPActivity;
import com.lorreza.autodraw.vip.VIPFileUtil;
import com.linecutfeng.lowpoly.LowPoly;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Created only when initAd's conditions hold and stays null otherwise, which is why onDestroy
     * checks it before releasing.
     */
    private DYInteractionAd dyInteractionAd;
    /**
     * Set on the first grid tap, so each activity instance fetches the ad switch again from a tap
     * at most once.
     */
    private boolean isDown=false;
    private Button opus_btn;
    private GridView image_list;
    private Handler mHanlder=new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Temp files live under the storage root plus Constant.AUTODRAW_TEMP, and the folder's
        // contents are deleted each time this screen is destroyed.
        String temp = UiUtil.getSdPath(Myapp.context) +Constant.AUTODRAW_TEMP;
        FileUtil.deleteFileInFolder(new File(temp));
        if (dyInteractionAd!=null) {
            dyInteractionAd.destroyAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initData runs before the grid is built. initPermission asks for storage on the first
        // opening only, then download fetches the ad switch and decides on the interstitial.
        initData();
        initView();
        initPermission();
    }

    private void initPermission(){
        // The flag is committed before the request, so the system prompt appears on the first
        // launch only, whatever the user answers.
        if (!Myapp.mSettings.getBoolean("haverequest",false)){
            Myapp.mSettings.edit().putBoolean("haverequest",true).commit();
            String[] mPermissions=new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE    };
            UiUtil.checkAndRequestPermission(this,mPermissions);
        }
        // download runs on every creation, whether or not a permission request was made.
        download();
    }

    private void initAd(){
        // The interstitial loads only for non-VIP users when UiUtil.isMoreTwoDay1 is true.
        if(UiUtil.isMoreTwoDay1() && !VIPFileUtil.get().isVip()){
            dyInteractionAd = new DYInteractionAd();
            dyInteractionAd.loadAd(this);
        }
    }

    public void aboutUs(View view){
        startActivity(new Intent(this,SettingActivity.class));
    }

    private void initData() {
        AdChangeFileUtil.downladActionSwitch();
        // Copies the saved auto-record preference, false when never set, into the static
        // UiUtil.autoRecord.
        UiUtil.autoRecord=Myapp.mSettings.getBoolean(Myapp.AUTO_RECORD_KEY,false);
        BitmapToAscii.initBase();
        LowPoly.initData();
    }

    private void download() {
        AdControlFileUtil.downladActionSwitch();
        initAd();
    }

	private void initView() {
        image_list= (GridView) findViewById(R.id.image_list);
        image_list.setAdapter(new ImageTypeSelectAdapter(this));
        image_list.setOnItemClickListener(this);
        opus_btn= (Button) findViewById(R.id.bottom_opus_btn);
        opus_btn.setOnClickListener(this);
        // The button is a third of the screen width with a 251:64 width-to-height ratio, using
        // integer division. For example, width 1080 gives w = 360 and h = 360*64/251 = 91.
        int w = Myapp.getmSWidth() / 3;
        int h = w * 64 / 251;
        opus_btn.getLayoutParams().width = w;
        opus_btn.getLayoutParams().height = h;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isDown) {
            AdChangeFileUtil.downladActionSwitch();
            isDown=true;
        }
        // Column 2 of ITEM_INFO selects the action. A positive value is a draw type gated by VIP,
        // 0 opens draw type 0 freely, -1 opens hand drawing, and anything below -1 only shows a
        // toast. A positive type opens directly for VIP users or while UiUtil.isMoreTwoDay is
        // false; otherwise VIPActivity opens instead.
        if (Constant.ITEM_INFO[position][2]>0) {
            if (VIPFileUtil.get().isVip() || !UiUtil.isMoreTwoDay()) {
                startActivity(Constant.ITEM_INFO[position][2]);
            }else {
                startActivity(new Intent(this,VIPActivity.class));
            }
        }else if (Constant.ITEM_INFO[position][2]==0){
            startActivity(Constant.ITEM_INFO[position][2]);
        }else if (Constant.ITEM_INFO[position][2]==-1){
            startActivity(new Intent(this,HandDrawActivity.class));
            // Logs the entry's title string from column 1 as the draw_type_count analytics value.
            MobclickAgent.onEvent(this,"draw_type_count",getString(Constant.ITEM_INFO[position][1]));
        }else {
            UiUtil.showToast(this,R.string.image_more_str);
            // Entries below -1 are logged with the value -1 instead of a title.
            MobclickAgent.onEvent(this,"draw_type_count","-1");
        }
    }

    private void showShareToast(final int drawType){
        int toast;
        if (drawType==Constant.DRAW_CARTOON){
            toast=R.string.ad_toast1;
        }else if (drawType==Constant.DRAW_PIXEL_FILL){
            toast=R.string.ad_toast2;
        }else {
            toast=R.string.ad_toast;
        }
        if ("0".equals(AdChangeFileUtil.getADStr(1))){
            String str="YOUR_VIDEO_AD_SLOT_ID_A";
            if (System.currentTimeMillis()%2==1) {
                str="YOUR_VIDEO_AD_SLOT_ID_B";
            }
            DYVideoAdUtil.loadVideoAd(this, drawType, str,mHanlder);
            Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
        }else if ("3".equals(AdChangeFileUtil.getADStr(1))){
            DYVideoAdUtil.loadVideoAd(this, drawType, "YOUR_VIDEO_AD_SLOT_ID_A",mHanlder);
            Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
        }else if ("4".equals(AdChangeFileUtil.getADStr(1))){
            DYVideoAdUtil.loadVideoAd(this, drawType, "YOUR_VIDEO_AD_SLOT_ID_B",mHanlder);
            Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
        }else {
            startActivity(drawType);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id==R.id.bottom_opus_btn){
            startActivity(new Intent(this,DraftActivity.class));
        }
    }

    /**
     * Overload used for every draw-type launch; AutoDrawActivity reads the type from the DRAW_TYPE
     * extra.
     */
    private void startActivity(int drawType){
        Intent intent=new Intent(this,AutoDrawActivity.class);
        intent.putExtra(AutoDrawActivity.DRAW_TYPE,drawType);
        startActivity(intent);
    }
}
