/*
 * Fills the home screen's drawing-style grid from Constant.ITEM_INFO, where each row holds an icon
 * resource and a text resource. Views are recycled through a ViewHolder kept in each view's tag.
 */
package com.lorreza.autodraw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.constants.Constant;

/**
 * 首页的绘画风格格子，每行Constant.ITEM_INFO一个：图标和文字。
 * 资源为-1的最后一行（更多）是空格子。
 */
public class ImageTypeSelectAdapter extends BaseAdapter {
    private Context mContext;

    public ImageTypeSelectAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return Constant.ITEM_INFO.length;
    }

    @Override
    public Object getItem(int position) {
        return Constant.ITEM_INFO[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a click handler identifies the style by its index in
        // ITEM_INFO.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.image_type_item, parent, false);
            holder = new ViewHolder();
            holder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
            holder.item_text = (TextView) convertView.findViewById(R.id.item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int[] info = Constant.ITEM_INFO[position];
        // -1 means no resource, so the icon is cleared instead of passing an invalid id; this also
        // stops a recycled cell from keeping its previous icon.
        if (info[0] != -1) {
            holder.item_image.setImageResource(info[0]);
        } else {
            holder.item_image.setImageDrawable(null);
        }
        if (info[1] != -1) {
            holder.item_text.setText(info[1]);
        } else {
            // Same for text: an empty string replaces stale text left in a recycled cell.
            holder.item_text.setText("");
        }
        return convertView;
    }

    /**
     * Kept in the tag so findViewById runs only once per inflated cell.
     */
    static class ViewHolder {
        ImageView item_image;
        TextView item_text;
    }
}
