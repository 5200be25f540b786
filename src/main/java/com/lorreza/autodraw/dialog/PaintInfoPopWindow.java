/*
 * Builds a popup at the bottom of the window for brush settings: a color grid, a preview swatch, a
 * row of brush types, a leaf-mode checkbox, and sliders for size and alpha. Color, size and alpha
 * are written straight into the shared RecordPaintInstance, and leaf mode into the static
 * DrawView.isLeafMode, so changes take effect as the user moves the controls. Brush-type selection
 * and the color-pick button go through PaintInfoCallback instead. The class is the item-click and
 * click listener for its own grids and button, and it tells the two grids apart by view id.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.adapter.ColorAdapter;
import com.lorreza.autodraw.adapter.PaintTypeAdapter;
import com.lorreza.autodraw.bean.RecordPaintInstance;
import com.lorreza.autodraw.util.NavigationBarUtil;
import com.lorreza.autodraw.util.UiUtil;
import com.lorreza.autodraw.view.DrawView;
import com.lorreza.autodraw.view.colorpick.ColorPickerDialog;

public class PaintInfoPopWindow extends PopupWindow implements AdapterView.OnItemClickListener,View.OnClickListener{

    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null. Brush-type taps then neither notify anyone nor move the highlight.
     */
    private PaintInfoCallback callback;
    private ColorPickerDialog cpDialog;
    /**
     * The initial brush type; it is passed to the adapter so that the current type is highlighted.
     */
    private int paintType;
    PaintTypeAdapter paintAdapter;
    ImageView paint_color;
    /**
     * Each row pairs a brush icon with the type code handed to the callback. A row's index equals
     * its position in the grid.
     */
    private static final int[][] paintRes = new int[][]{
            {R.drawable.paint_normal, 0},
            {R.drawable.paint_blur_normal, 1},
            {R.drawable.paint_blur_inner, 2},
            {R.drawable.paint_blur_out, 3},
            {R.drawable.paint_emboss, 4}};

    public PaintInfoPopWindow(Context context, PaintInfoCallback callback, int paintType){
        this.context = context;
        this.callback = callback;
        this.paintType = paintType;
        inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView(){
        View view = inflater.inflate(R.layout.paint_info_layout, null);
        setView(view);
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(view);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
    }

    private void setView(View view){
        paint_color = view.findViewById(R.id.paint_color);
        // Tints the preview icon with the current color; it is tinted again on every color change.
        paint_color.setColorFilter(RecordPaintInstance.getInstance().color);
        GridView gridColor = view.findViewById(R.id.paint_gridcolor);
        // onItemClick reads each cell's item id back as its color.
        gridColor.setAdapter(new ColorAdapter(context, 0, 0));
        gridColor.setOnItemClickListener(this);

        GridView paintType = view.findViewById(R.id.paint_type);
        paintAdapter = new PaintTypeAdapter(context, paintRes, this.paintType);
        paintType.setAdapter(paintAdapter);
        // One column per brush type, each 35dp wide, keeps all types on a single row; with five
        // rows here the grid is 175dp wide.
        paintType.setNumColumns(paintAdapter.getCount());
        ViewGroup.LayoutParams layoutParams = paintType.getLayoutParams();
        layoutParams.width = paintAdapter.getCount() * UiUtil.dp2px(35);
        paintType.setOnItemClickListener(this);

        view.findViewById(R.id.paint_pickcolor).setOnClickListener(this);

        CheckBox leaf_check = view.findViewById(R.id.paint_leaf);
        // Starts from the static flag, so the checkbox shows whatever mode was set earlier.
        leaf_check.setChecked(DrawView.isLeafMode);
        leaf_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DrawView.isLeafMode = b;
            }
        });

        initSizeSeek(view.findViewById(R.id.paint_size_layout));
        initAlphaSeek(view.findViewById(R.id.paint_alpha_layout));
    }

    @Override
    public void onClick(View view) {
        // Closes this popup before handing control to the callback's startPick.
        if(view.getId() == R.id.paint_pickcolor) {
            this.dismiss();
            if (callback != null) {
                callback.startPick();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Both grids share this listener, so the id of the adapter view decides which grid was
        // tapped.
        int id = adapterView.getId();
        switch (id){
            case R.id.paint_gridcolor:
                int col = (int) adapterView.getAdapter().getItemId(position);
                // -2 marks the custom-color cell. Unlike ColorPopWindow, this popup stays open
                // while the picker is shown.
                if(col == -2) {
                    showCPDialog(null);
                }else {
                    RecordPaintInstance.getInstance().setColor(col);
                    paint_color.setColorFilter(col);
                }
                break;
            case R.id.paint_type:
                if(callback != null) {
                    // position indexes paintRes; for example, position 2 sends type 2 and moves
                    // the highlight to that cell.
                    callback.setPaintType(paintRes[position][1]);
                    if(paintAdapter != null){
                        paintAdapter.setPaintType(paintRes[position][1]);
                        paintAdapter.notifyDataSetChanged();
                    }

                }
                break;
        }
    }

    public interface PaintInfoCallback{
        void setPaintType(int paintType);
        void startPick();
    }


    private void initSizeSeek(View view) {
        ((TextView) view.findViewById(R.id.seekbar_text)).setText(R.string.paint_size_str);
        final TextView seekbar_num = view.findViewById(R.id.seekbar_num);
        seekbar_num.setText(RecordPaintInstance.getInstance().size + "");

        SeekBar seekBar =  view.findViewById(R.id.seekbar);
        // Size ranges from 1 to 100. The slider allows 0, but 0 is stored and shown as 1.
        seekBar.setMax(100);
        seekBar.setProgress(RecordPaintInstance.getInstance().size);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(i > 0) {
                    RecordPaintInstance.getInstance().size = i;
                }else{
                    RecordPaintInstance.getInstance().size = 1;
                }
                seekbar_num.setText(RecordPaintInstance.getInstance().size + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initAlphaSeek(View view) {
        ((TextView) view.findViewById(R.id.seekbar_text)).setText(R.string.paint_alpha_str);
        final TextView seekbar_num = view.findViewById(R.id.seekbar_num);
        seekbar_num.setText(RecordPaintInstance.getInstance().alpha + "");

        SeekBar seekBar =  view.findViewById(R.id.seekbar);
        // Alpha uses the raw 0 to 255 scale here, and 0 is likewise raised to 1. For example, the
        // slider at 128 stores and shows 128.
        seekBar.setMax(255);
        seekBar.setProgress(RecordPaintInstance.getInstance().alpha);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(i > 0) {
                    RecordPaintInstance.getInstance().alpha = i;
                }else{
                    RecordPaintInstance.getInstance().alpha = 1;
                }
                seekbar_num.setText(RecordPaintInstance.getInstance().alpha + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 显示自定义颜色的对话框
     * @param savedInstanceState 要恢复的状态，可为null
     */
    protected void showCPDialog(Bundle savedInstanceState) {
        // The listener stores and previews each chosen color but does not dismiss the picker.
        int color = RecordPaintInstance.getInstance().color;
        cpDialog = new ColorPickerDialog(context, color);
        cpDialog. setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                RecordPaintInstance.getInstance().setColor(color);

                paint_color.setColorFilter(color);
            }
        });
        cpDialog.setAlphaSliderVisible(true);
        cpDialog.setHexValueEnabled(true);
        if(savedInstanceState != null)
            cpDialog.onRestoreInstanceState(savedInstanceState);
        cpDialog.show();
    }

    public void show(View view){
        //获取view所在的位置
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // x aligns the popup with the anchor's left edge. With bottom gravity, the y offset lifts
        // the popup by the anchor's height plus the navigation bar height.
        showAtLocation(view, Gravity.BOTTOM|Gravity.LEFT, x, view.getHeight() + NavigationBarUtil.getNavigationBarHeight(context));
    }
}
