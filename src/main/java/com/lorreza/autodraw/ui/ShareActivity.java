/*
 * Presents a share panel anchored to the bottom, 200dp tall and full width, with share targets in
 * a grid. The caller passes an image path, an optional title string resource, a flag choosing
 * image or text sharing (image by default) and the text to share. onCreate reads these extras
 * before setView builds the grid. A tap on the first or second cell hands the image path or the
 * text to the matching ShareUtil1 method and closes the panel.
 */
package com.lorreza.autodraw.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.util.ShareUtil1;
import com.lorreza.autodraw.util.UiUtil;

public class ShareActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{

    /**
     * Extra keys that callers use to fill the intent read in onCreate.
     */
    public static final String PATH_KEY="path";
    public static final String TITLE_KEY="title";
    public static final String SHARE_IMG_KEY="share_img";
    public static final String SHARE_TEXT_KEY="share_text";
    /**
     * Each row is {drawable, string} for one grid cell, and the row order must match the positions
     * handled in onItemClick.
     */
    int[][] shareImgRes ;
    private String imgPath;
    /**
     * Stays 0 when no title extra is given, which leaves the layout's own title text in place.
     */
    private int titleStr=0;
    private boolean isShareImg=true;
    private String shareText;
    private LayoutInflater inflater;
    TextView shareTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindow();
        setContentView(R.layout.share_pop_layout1);
        imgPath=getIntent().getStringExtra(PATH_KEY);
        titleStr=getIntent().getIntExtra(TITLE_KEY,0);
        isShareImg=getIntent().getBooleanExtra(SHARE_IMG_KEY,true);
        shareText=getIntent().getStringExtra(SHARE_TEXT_KEY);
        shareImgRes=new int[][]{
                {R.drawable.share_qq,R.string.share_qq_str},
                {R.drawable.share_wechat,R.string.share_wechat_str}
        };
        setView();
    }

    private void setWindow() {
        Window window=getWindow();
        // Zero decor padding lets the window span the full screen width.
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.height= UiUtil.dp2px(this,200);
        lp.gravity= Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private void setView(){
        inflater=LayoutInflater.from(this);
        GridView shareGirdView= (GridView) findViewById(R.id.share_girdview);
        shareGirdView.setAdapter(new ShareAdapter());
        shareGirdView.setOnItemClickListener(this);
        shareTitleView= (TextView) findViewById(R.id.share_text);
        if (titleStr!=0) {
            shareTitleView.setText(titleStr);
        }
        findViewById(R.id.share_close).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 uses the QQ methods and position 1 the Wechat methods of ShareUtil1, matching
        // the order of shareImgRes. Other positions do nothing and leave the panel open.
        switch (position){
            case 0:
                if (isShareImg) {
                    ShareUtil1.shareForQQ(ShareActivity.this, imgPath);
                }else {
                    ShareUtil1.shareForQQText(ShareActivity.this,shareText);
                }
                finish();
                break;
            case 1:
                if (isShareImg) {
                    ShareUtil1.shareForWechat(ShareActivity.this, imgPath);
                }else {
                    ShareUtil1.shareForWechatText(ShareActivity.this,shareText);
                }
                finish();
                break;
            default:
                break;
        }
    }

    class ShareAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return shareImgRes.length;
        }

        @Override
        public Object getItem(int position) {
            return shareImgRes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated for every position. A position past the table keeps the
            // layout's default icon and text.
            View layout=inflater.inflate(R.layout.beautity_item_layout,null);
            ImageView imageView= (ImageView) layout.findViewById(R.id.item_image);
            TextView textView= (TextView) layout.findViewById(R.id.item_text);
            if (position<shareImgRes.length){
                imageView.setImageResource(shareImgRes[position][0]);
                textView.setText(shareImgRes[position][1]);
            }
            return layout;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.share_close){
            onBackPressed();
        }
    }

    /**
     * Finishes directly, and the close button also routes here.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
