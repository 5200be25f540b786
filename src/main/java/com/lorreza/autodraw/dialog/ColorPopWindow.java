/*
 * Shows the fixed palette from Constant.COLORS in a full-width popup at the bottom of the window
 * and reports the chosen color. A tap on a regular swatch stores the color in the shared
 * RecordPaintInstance and then notifies the callback. A tap on the -2 entry instead opens a
 * ColorPickerDialog seeded with the current color; that dialog does the same storing and notifying
 * when a color is confirmed. The popup dismisses itself after every tap.
 */
package com.lorreza.autodraw.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.adapter.ColorSelectAdapter;
import com.lorreza.autodraw.bean.RecordPaintInstance;
import com.lorreza.autodraw.constants.Constant;
import com.lorreza.autodraw.view.colorpick.ColorPickerDialog;

public class ColorPopWindow extends PopupWindow{

    private  LayoutInflater inflater;
    private Context context;
    /**
     * May be null; the color is still stored in RecordPaintInstance, but no one is notified.
     */
    private SelectColorCallback callback;
    /**
     * Kept in a field so that the picker's own listener can dismiss it.
     */
    private ColorPickerDialog cpDialog;

    public ColorPopWindow(Context mContext, SelectColorCallback callback){
        this.context = mContext;
        this.callback = callback;
        inflater = LayoutInflater.from(mContext);
        initView();
    }

    private void initView(){
        View view = inflater.inflate(R.layout.select_color_dialog, null);
        GridView colorGridView = view.findViewById(R.id.select_color_gridview);
        colorGridView.setAdapter(new ColorSelectAdapter(context));
        colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Relies on grid position indexing COLORS directly; the value -2 marks the
                // custom-color cell.
                if(Constant.COLORS[position] == -2){
                    showCPDialog(null);
                }else{
                    RecordPaintInstance.getInstance().setColor(Constant.COLORS[position]);
                    if(callback != null){
                        callback.selectColor(Constant.COLORS[position]);
                    }
                }
                // Runs in both branches, so the palette closes even while the picker dialog opens
                // on its own.
                ColorPopWindow.this.dismiss();
            }
        });

        // Sets a background drawable, which PopupWindow uses when handling outside touches and the
        // back key for dismissal.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(view);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
    }

    public interface SelectColorCallback{
        void selectColor(int color);
    }

    /**
     * 显示自定义颜色的对话框
     * @param savedInstanceState 要恢复的状态，可为null
     */
    protected void showCPDialog(Bundle savedInstanceState) {
        // Seeds the picker with the last stored color.
        int color = RecordPaintInstance.getInstance().color;
        cpDialog = new ColorPickerDialog(context, color);
        cpDialog. setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                RecordPaintInstance.getInstance().setColor(color);
                if(callback != null)
                    callback.selectColor(color);
                // Closes the picker after the first confirmed color.
                cpDialog.dismiss();
            }
        });
        cpDialog.setAlphaSliderVisible(true);
        cpDialog.setHexValueEnabled(true);
        if(savedInstanceState != null)
            cpDialog.onRestoreInstanceState(savedInstanceState);
        cpDialog.show();
    }

    public void show(View view){
        // With bottom gravity, the y offset lifts the popup above the window bottom by the anchor
        // view's height.
        showAtLocation(view, Gravity.BOTTOM|Gravity.LEFT, 0, view.getHeight());
    }
}
