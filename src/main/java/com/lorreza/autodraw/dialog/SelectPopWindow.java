/*
 * Base popup that shows any BaseAdapter's rows in a 45 dp wide window that closes on an outside
 * tap. Subclasses call initView once after construction with their adapter and click listener, and
 * then call show to place the popup beside an anchor view.
 */
package com.lorreza.autodraw.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.util.NavigationBarUtil;
import com.lorreza.autodraw.util.UiUtil;

public class SelectPopWindow extends PopupWindow {

    private LayoutInflater inflater;
    protected Context mContext;
    ListView select_listview;

    public SelectPopWindow(Context context){
        super(context);
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Must run before show, because it sets the content view and the size, and it is the only
     * place the list gets its rows and click handling.
     */
    public void initView(BaseAdapter adapter, AdapterView.OnItemClickListener listener){
        View view = inflater.inflate(R.layout.select_layout,null);
        select_listview = (ListView)view.findViewById(R.id.select_listview);
        select_listview.setAdapter(adapter);
        select_listview.setOnItemClickListener(listener);
        setBackgroundDrawable(new BitmapDrawable());//不加这一句，点击外部不会消失
        setContentView(view);
        setWidth(UiUtil.dp2px(45.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.pop_animation);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
    }

    /**
     * With BOTTOM|LEFT gravity the y offset counts up from the bottom edge. The popup's bottom
     * therefore sits the anchor's height plus the navigation bar's height above that edge; a 120
     * px anchor and a 96 px bar give 216 px. Only the anchor's x in its window is used.
     */
    public void show(View anchor){
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int locationX = location[0];
        int locationY = location[1];
        showAtLocation(anchor, Gravity.BOTTOM|Gravity.LEFT,locationX,anchor.getHeight()+NavigationBarUtil.getNavigationBarHeight(mContext));
    }

}
