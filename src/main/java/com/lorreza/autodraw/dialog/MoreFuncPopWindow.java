/*
 * Shows a fixed menu layout in a popup one third of the screen wide, placed just below a given
 * anchor view.
 */
package com.lorreza.autodraw.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.R;
import com.lorreza.autodraw.util.UiUtil;

public class MoreFuncPopWindow extends PopupWindow {


    public MoreFuncPopWindow(Context context) {
        // The inflater field is declared further down, but it is assigned here before initView
        // reads it.
        inflater = LayoutInflater.from(context);
        initView();
    }

    private LayoutInflater inflater;

    private void initView() {
        View rootView = inflater.inflate(R.layout.morefunc_layout, null);
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(rootView);
        setWidth(Myapp.getmSWidth()/3);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);

    }

    public void show(View view){
        //获取view所在的位置
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // With top-left gravity, x and y are window coordinates: 5dp right of the anchor's left
        // edge and directly under its bottom edge.
        showAtLocation(view, Gravity.LEFT|Gravity.TOP, x + UiUtil.dp2px(5), y + view.getHeight());
    }
}
