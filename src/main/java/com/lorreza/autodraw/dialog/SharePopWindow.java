/*
 * Shows a full-width popup grid of share targets for either a saved image or a recorded video, as
 * chosen by the constructor flag. Image mode lists four targets and handles taps in onItemClick.
 * Video mode lists seven and handles taps in MyItemClickListener, where the last entry plays the
 * video. Each tap passes the stored image, video or activity path to ShareUtil, so the setters
 * that fill those paths must be called before the popup is used.
 */
package com.lorreza.autodraw.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.util.ShareUtil;

import java.io.File;

public class SharePopWindow extends PopupWindow implements AdapterView.OnItemClickListener{

    Context context;
    LayoutInflater inflater;
    /**
     * Read by setView and by the adapter, so it is assigned in the constructor before initView
     * runs.
     */
    boolean isShareImg;
    Bitmap mBitmap;
    private String imgPath;
    private String videoPath;
    String activityPath;
    TextView share_text;

    /**
     * Each row is {icon drawable, label string}, and the row order must match the position cases
     * in onItemClick.
     */
    int[][] shareImgRes = {{R.drawable.share_qzone,R.string.share_qzone_str},{R.drawable.share_qq,R.string.share_qq_str},
            {R.drawable.share_wechat,R.string.share_wechat_str},{R.drawable.share_sina,R.string.share_sina_str}};
    /**
     * Same row shape; the order must match the cases in MyItemClickListener, where position 6
     * plays the video.
     */
    int[][] shareVideoRes = {{R.drawable.share_sina,R.string.share_sina_str},
            {R.drawable.share_qzone,R.string.share_qzone_str},{R.drawable.share_qq,R.string.share_qq_str},
            {R.drawable.share_wechat,R.string.share_wechat_str},
            {R.drawable.share_kuaishou,R.string.share_kuaishou_str},{R.drawable.share_douyin,R.string.share_douyin_str},
            {R.drawable.video_preview,R.string.share_preview}};

    public SharePopWindow(Context context,boolean flag){
        this.context = context;
        this.isShareImg = flag;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public void setActivityPath(String activityPath){
        this.activityPath = activityPath;
    }

    /**
     * share_text is found during initView, so this setter can be called any time after
     * construction.
     */
    public void setImgPath(Bitmap bitmap,String imgPath){
        this.mBitmap = bitmap;
        this.imgPath = imgPath;
        share_text.setText(R.string.share_img_title);
    }

    public void setVideoPath(String videoPath){
        this.videoPath = videoPath;
        share_text.setText(R.string.share_video_title);
    }

    private void initView(){
        View view = inflater.inflate(R.layout.share_pop_layout,null);
        setView(view);
        setBackgroundDrawable(new BitmapDrawable());//不加这一句，点击外部不会消失
        setContentView(view);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
    }

    private void setView(View view){
        GridView girdView = (GridView)view.findViewById(R.id.share_girdview);
        girdView.setAdapter(new ShareAdapter());
        // The two modes list their targets in different orders, so each needs its own
        // position-to-target mapping.
        if(isShareImg) {
            girdView.setOnItemClickListener(this);
        } else {
            girdView.setOnItemClickListener(new MyItemClickListener());
        }

        share_text = (TextView)view.findViewById(R.id.share_text);
    }

    public void show(View anchor){
        // With TOP|RIGHT gravity the y offset counts down from the top edge, so the right-aligned
        // popup's top sits one anchor height below it; a 150 px anchor places it 150 px down. Only
        // the anchor's height is used, not its position.
        showAtLocation(anchor, Gravity.TOP|Gravity.RIGHT,0,anchor.getHeight());
    }

    class ShareAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The count follows the flag: 4 rows for images and 7 for videos.
            return isShareImg ? shareImgRes.length : shareVideoRes.length;
        }

        @Override
        public Object getItem(int i) {
            return isShareImg ? shareImgRes[i] : shareVideoRes[i];
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, and both click handlers switch on position.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = inflater.inflate(R.layout.image_text_item,null);
            ImageView image = (ImageView)view.findViewById(R.id.item_image);
            TextView text = (TextView)view.findViewById(R.id.item_text);
            if(isShareImg) {
                // The bounds check keeps each lookup inside the table for the active mode.
                if(i < shareImgRes.length) {
                    image.setImageResource(shareImgRes[i][0]);
                    text.setText(shareImgRes[i][1]);
                }
            } else {
                if(i < shareVideoRes.length) {
                    image.setImageResource(shareVideoRes[i][0]);
                    text.setText(shareVideoRes[i][1]);
                }
            }
            return view;
        }
    }

    /**
     * @param position 0-qzone 1-qq 2-wechat 3-sina
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Positions follow shareImgRes order, and two of the targets also receive the video path.
        // Positions outside 0..3 do nothing.
        switch (position) {
            case 0:{ // qzone
                ShareUtil.shareForQzone(imgPath,videoPath);
            }
            break;
            case 1:{ //qq
                ShareUtil.shareForQQ(imgPath);
            }
            break;
            case 2:{ //wechat
                ShareUtil.shareForWechat(context,imgPath);
            }
            break;
            case 3:{ //sina
                ShareUtil.shareForSinaBySystem(context,imgPath,videoPath);
            }
            break;
        }
    }

    class MyItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow shareVideoRes order. Most targets receive the video path, one also
            // receives the activity path, and position 6 opens the video locally.
            switch (position) {
                case 0:{ //sina
                    ShareUtil.shareForSinaBySystem(context,imgPath,videoPath);
                }
                break;
                case 1:{ //qzone
                    ShareUtil.shareForQzone(imgPath,videoPath);
                }
                break;
                case 2:{ //qq
                    ShareUtil.shareForQQVideo(context,videoPath);
                }
                break;
                case 3:{ //wechat
                    ShareUtil.shareForWechatVideo(context,videoPath);
                }
                break;
                case 4:{ //kuaishou
                    ShareUtil.shareForKuaishou(context,imgPath,videoPath);
                }
                break;
                case 5:{ //douyin
                    ShareUtil.shareForDouyin(context,activityPath,videoPath);
                } break;
                case 6:{
                    play(videoPath);
                } break;
            }
        }
    }

    private void play(String videoPath) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File videoFile = new File(videoPath);
            uri = ShareUtil.getVideoContentUri(context, videoFile);
        } else {
            File videoFile = new File(videoPath);
            uri = Uri.fromFile(videoFile);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets startActivity work even when the context is not an Activity, which requires a new
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "video/*");
        context.startActivity(intent);
    }
}
