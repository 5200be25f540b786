/*
 * Fills a grid with one fixed-height cell per entry of Constant.COLORS. Each cell's background is
 * painted with that colour, or the cell shows the custom-colour icon for the -2 entry. Cells are
 * recycled, so getView resets both the image and the background on every bind.
 */
package com.lorreza.autodraw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.constants.Constant;
import com.lorreza.autodraw.util.UiUtil;

/**
 * 设置里的颜色格子，取 Constant.COLORS；item id 就是颜色，-2 是自定义颜色的格子
 */
public class ColorAdapter extends BaseAdapter {
    private Context mContext;
    private int itemSize;

    /**
     * @param itemSize 格子边长(dp)，0 用默认的 24dp
     */
    public ColorAdapter(Context context, int itemSize) {
        this.mContext = context;
        // Zero or a negative value means the default, so ColorAdapter(ctx, 0) gives 24 dp cells.
        this.itemSize = itemSize > 0 ? itemSize : 24;
    }

    @Override
    public int getCount() {
        return Constant.COLORS.length;
    }

    @Override
    public Object getItem(int position) {
        return Constant.COLORS[position];
    }

    @Override
    public long getItemId(int position) {
        return Constant.COLORS[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.color_item, parent, false);
            // Only the height is fixed, in dp converted to px here; the cell's width follows the
            // column.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    UiUtil.dp2px(mContext, itemSize)));
        }
        ImageView color = (ImageView) convertView.findViewById(R.id.color_item);
        int value = Constant.COLORS[position];
        if (value == -2) {
            color.setImageResource(R.drawable.color_custom);
            // Background is cleared so a recycled cell that showed a colour doesn't keep it behind
            // the icon.
            color.setBackgroundColor(0);
        } else {
            // The icon is cleared for the same reason, so a recycled custom cell shows only its
            // colour.
            color.setImageDrawable(null);
            color.setBackgroundColor(value);
        }
        return convertView;
    }
}
