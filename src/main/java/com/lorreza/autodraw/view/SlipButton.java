/*
 * A toggle switch that paints its own rounded track and a white circular knob, and flips its
 * checked state on each click. performClick toggles the state, requests a redraw and reports the
 * new state to the OnChangedListener before the framework's own click handling runs, while
 * setChecked changes the state without reporting it. onDraw builds one track bitmap per state at
 * the current size when they are needed, and rebuilds both whenever they are missing, recycled or
 * of the wrong size, so releaseBitmap can be called at any time.
 */
package com.lorreza.autodraw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorreza.autodraw.myinterface.OnChangedListener;
import com.lorreza.autodraw.util.UiUtil;

/**
 * 开关按钮：自己画底板和滑块，点击切换并通知 OnChangedListener。
 * 开、关两种底板画成位图缓存，releaseBitmap 释放它们（下次绘制时重画）。
 */
public class SlipButton extends View {
    private boolean isChecked = false;
    private OnChangedListener listener;
    private Bitmap onBmp, offBmp;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SlipButton(Context context) {
        this(context, null);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        invalidate();
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        isChecked = !isChecked;
        invalidate();
        if (listener != null) {
            listener.OnChanged(this, isChecked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(UiUtil.dp2px(getContext(), 48), widthMeasureSpec),
                resolveSize(UiUtil.dp2px(getContext(), 26), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The two track bitmaps are created together in this branch and cleared together by
        // releaseBitmap, so testing onBmp decides for both; releasing first frees the old pair
        // when only the size changed.
        if (onBmp == null || onBmp.isRecycled() || onBmp.getWidth() != w || onBmp.getHeight() != h) {
            releaseBitmap();
            onBmp = createBg(w, h, 0xFF3F7CBF);
            offBmp = createBg(w, h, 0xFFCCCCCC);
        }
        canvas.drawBitmap(isChecked ? onBmp : offBmp, 0, 0, null);
        //滑块：开在右边，关在左边
        float r = h / 2f - 2;
        // The knob centre sits half the height in from the chosen edge and its radius is 2 px less
        // than that, so a 96x52 view gets a radius-24 knob at x=70 when checked and at x=26 when
        // not.
        float cx = isChecked ? w - h / 2f : h / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, h / 2f, r, paint);
    }

    /**
     * createBg draws with the shared field paint and leaves its colour changed, which is why
     * onDraw sets the paint back to white before drawing the knob.
     */
    private Bitmap createBg(int w, int h, int color) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        paint.setColor(color);
        c.drawRoundRect(new RectF(0, 0, w, h), h / 2f, h / 2f, paint);
        return bmp;
    }

    public void releaseBitmap() {
        UiUtil.clearBmp(onBmp);
        UiUtil.clearBmp(offBmp);
        onBmp = null;
        offBmp = null;
    }
}
