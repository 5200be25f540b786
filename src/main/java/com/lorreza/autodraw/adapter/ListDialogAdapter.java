/*
 * Supplies list-dialog rows from two parallel arrays: items[0] holds icon resource ids and
 * items[1] holds text resource ids. The row count comes from items[1], so items[0] must be at
 * least as long.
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

/**
 * ListDialog 的行：items[0] 是图标（颜色资源表示没有图标），items[1] 是文字
 */
public class ListDialogAdapter extends BaseAdapter {
    private int[][] items;
    private Context mContext;

    public ListDialogAdapter(int[][] items, Context context) {
        this.items = items;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return items[1].length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the text resource id, not a string.
        return items[1][position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_dialog_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
        TextView text = (TextView) convertView.findViewById(R.id.item_text);
        int iconRes = items[0][position];
        // The resource type decides visibility: a colour resource in items[0] hides the icon, and
        // any other type is shown. getResourceTypeName throws Resources.NotFoundException for an
        // id that isn't a resource.
        if ("color".equals(mContext.getResources().getResourceTypeName(iconRes))) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconRes);
        }
        text.setText(items[1][position]);
        return convertView;
    }
}
