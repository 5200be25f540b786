/*
 * Shows a narrow popup with a vertical slider that edits either brush size (type 0) or brush alpha
 * as a percentage (type 1). The VerticalProgress reports each new value through PosValueInterface.
 * The popup writes that value into the shared RecordPaintInstance, updates its label, and forwards
 * the result to the optional PaintInterface. For any other type, the title and label stay unset
 * and slider values are ignored.
 */
package com.lorreza.autodraw.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.bean.RecordPaintInstance;
import com.lorreza.autodraw.myinterface.PaintInterface;
import com.lorreza.autodraw.util.NavigationBarUtil;
import com.lorreza.autodraw.util.UiUtil;
import com.lorreza.autodraw.view.VerticalProgress;

public class ProgressPopWindow extends PopupWindow {
    protected Context mContext;
    private LayoutInflater inflater;

    TextView text;
    VerticalProgress progress;
    private int value;
    /**
     * 0 selects size and 1 selects alpha; the type is fixed at construction.
     */
    int type = 0;
    private PaintInterface paintInterface;
    public ProgressPopWindow(Context mContext,int type,PaintInterface paintInterface) {
        super(mContext);
        this.mContext = mContext;
        this.type = type;
        this.paintInterface = paintInterface;
        inflater = LayoutInflater.from(this.mContext);
        initView();
    }

    public void initView() {
        View rootView = inflater.inflate(R.layout.progress_layout, null);
        TextView title = (TextView) rootView.findViewById(R.id.text_title);
        text = (TextView) rootView.findViewById(R.id.text);
        progress = (VerticalProgress) rootView.findViewById(R.id.progress);
        if(type == 0) {
            title.setText("粗细");
            text.setText(RecordPaintInstance.getInstance().size + "");
            progress.setProgress(RecordPaintInstance.getInstance().size);
        }else if(type == 1){
            title.setText("透明");
            // Adds 1 to any rate below 100 before it is displayed. For example, a rate of 49 shows
            // as 50% and sets the slider to 50, while 100 stays 100%.
            int rate = RecordPaintInstance.getInstance().getAlphaRate();
            if(rate < 100)
                rate = rate + 1;
            text.setText(rate + "%");
            progress.setProgress(rate);
        }
        progress.setPvInterface(new PosValueInterface() {
            @Override
            public void setValue(int value) {
                ProgressPopWindow.this.value = value;
                if(type == 0){
                    RecordPaintInstance.getInstance().size = value;
                    text.setText(value + "");
                    if(paintInterface != null)
                        paintInterface.setPaintSize(value);
                }else if(type == 1){
                    // Alpha is set from the percentage, then read back through getAlpha. The paint
                    // interface therefore receives whatever getAlpha returns, not the raw
                    // percentage.
                    RecordPaintInstance.getInstance().setAlpha(value);
                    text.setText(value + "%");
                    if(paintInterface != null){
                        paintInterface.setdPaintAlpha(RecordPaintInstance.getInstance().getAlpha());
                    }

                }
            }
        });
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(rootView);
        // The width is fixed at 45dp, and the height follows the layout.
        setWidth(UiUtil.dp2px(45));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.pop_animation);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
    }

    public interface PosValueInterface{
        void setValue(int value);
    }

    public void show(View view){
        //获取view所在的位置
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // x aligns the popup with the anchor's left edge. With bottom gravity, the y offset lifts
        // the popup by the anchor's height plus the navigation bar height.
        showAtLocation(view, Gravity.BOTTOM|Gravity.LEFT, x, view.getHeight() + NavigationBarUtil.getNavigationBarHeight(mContext));
    }
}
