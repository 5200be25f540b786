/*
 * Holds the bitmaps loaded for auto-drawing and shows them as a grid of thumbnails, each with a
 * close mark. Every removal path passes the removed bitmap to UiUtil.clearBmp: replacing,
 * trimming, clearing and the close tap. refreshList and refreshLastData don't notify the grid; the
 * caller has to do that.
 */
package com.lorreza.autodraw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.util.UiUtil;

import java.util.ArrayList;

/**
 * 自动绘画已加载图片的缩略图，每格右上角的关闭标记删除这张图片
 */
public class ImgGridAdapter extends BaseAdapter {
    private Context mContext;
    private ImgCloseCallback callback;
    private ArrayList<Bitmap> list = new ArrayList<>();

    public ImgGridAdapter(Context context, ImgCloseCallback callback) {
        this.mContext = context;
        this.callback = callback;
    }

    /**
     * 只保留一张图片：新图替换旧图
     */
    public void refreshList(Bitmap bitmap) {
        clear();
        list.add(bitmap);
    }

    /**
     * 最多保留max张图片，满了就替换最后一张
     */
    public void refreshLastData(int max, Bitmap bitmap) {
        // With max 3 and three images, the third is dropped and the new one takes its place; with
        // two images the new one is just appended.
        if (list.size() >= max) {
            UiUtil.clearBmp(list.remove(list.size() - 1));
        }
        list.add(bitmap);
    }

    public int getListSize() {
        return list.size();
    }

    public void clear() {
        for (Bitmap bmp : list) {
            UiUtil.clearBmp(bmp);
        }
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.img_grid_item, parent, false);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.item_img);
        img.setImageBitmap(list.get(position));
        ImageView close = (ImageView) convertView.findViewById(R.id.item_close);
        // A new listener is set on each bind so it captures this cell's current position.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a stale position, such as a tap made after the list shrank but before
                // the grid was rebound.
                if (position < list.size()) {
                    UiUtil.clearBmp(list.remove(position));
                    notifyDataSetChanged();
                    if (callback != null) {
                        // The callback gets the removed index so the caller can drop its matching
                        // entry.
                        callback.deleteImg(position);
                    }
                }
            }
        });
        return convertView;
    }

    public interface ImgCloseCallback {
        void deleteImg(int position);
    }
}
