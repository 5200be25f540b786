/*
 * A colour picker that keeps the colour as hue, saturation, value and alpha, and draws a
 * saturation/value square, a vertical hue bar on the right and, when it is enabled, a horizontal
 * alpha bar along the bottom. setColor splits a colour into these four parts and getColor puts
 * them back together. onDraw recomputes the three rectangles on every pass, and onTouchEvent uses
 * the latest rectangles to choose a zone on finger down, then keeps changing only that zone while
 * the finger moves and reports each new colour to the listener.
 */
package com.lorreza.autodraw.view.colorpick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorreza.autodraw.util.UiUtil;

/**
 * 取色板：左边饱和度/亮度方块，右边色相条，下面透明度条（可隐藏）
 */
public class ColorPickerView extends View {
    /**
     * hue is in degrees from 0 to 360, sat and val run from 0 to 1, and alpha from 0 to 255; these
     * are the ranges that touch input is clamped to.
     */
    private float hue = 0f;
    private float sat = 0f;
    private float val = 0f;
    private int alpha = 255;
    private boolean alphaVisible = false;
    /**
     * The zone is fixed on ACTION_DOWN, so a drag that leaves its area keeps changing the same
     * value, held at the edge by clamp.
     */
    private int touchZone = 0;//1 方块，2 色相，3 透明度

    private RectF svRect = new RectF();
    private RectF hueRect = new RectF();
    private RectF alphaRect = new RectF();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorPickerDialog.OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(UiUtil.dp2px(context, 2));
        markPaint.setColor(Color.GRAY);
    }

    public void setOnColorChangedListener(ColorPickerDialog.OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaVisible = visible;
        requestLayout();
        invalidate();
    }

    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        alpha = Color.alpha(color);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(alpha, new float[]{hue, sat, val});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(UiUtil.dp2px(getContext(), 260), widthMeasureSpec);
        int bar = UiUtil.dp2px(getContext(), 30);
        // The height is the width minus one 30 dp bar, plus that bar again when the alpha slider
        // shows, so a view 260 dp wide is 230 dp tall without the slider and 260 dp with it; 30 dp
        // equals the 22 dp bar plus the 8 dp gap used in onDraw.
        setMeasuredDimension(w, w - bar + (alphaVisible ? bar : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int gap = UiUtil.dp2px(getContext(), 8);
        int bar = UiUtil.dp2px(getContext(), 22);
        // Without the alpha bar, the square and the hue bar take the full height; with it, they
        // stop one bar plus one gap above the bottom.
        float bottom = alphaVisible ? h - bar - gap : h;
        svRect.set(0, 0, w - bar - gap, bottom);
        hueRect.set(w - bar, 0, w, bottom);
        alphaRect.set(0, h - bar, w, h);

        int pure = Color.HSVToColor(new float[]{hue, 1f, 1f});
        // The square multiplies a white-to-black vertical gradient by a white-to-pure-hue
        // horizontal one, so the top right corner is the pure hue, the left edge runs through the
        // grey levels and the bottom edge is black.
        Shader valShader = new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader satShader = new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, pure, Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(svRect, paint);

        // Seven stops going from 360 down to 0 degrees in steps of 60 put red at both ends of the
        // bar with hue falling toward the bottom, the same direction the touch mapping and the
        // marker use.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);

        if (alphaVisible) {
            // The alpha bar fades the current colour from fully transparent to fully opaque,
            // whatever the present alpha is.
            int opaque = getColor() | 0xFF000000;
            paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
            canvas.drawRect(alphaRect, markPaint);//边框，浅色时也看得见
            // The marker sits at alpha/255 of the bar's width; for example, alpha 128 on a 600 px
            // bar puts it at about x=301.
            float ax = alphaRect.left + alpha / 255f * alphaRect.width();
            canvas.drawLine(ax, alphaRect.top, ax, alphaRect.bottom, markPaint);
        }
        paint.setShader(null);

        //当前位置的标记
        float hy = hueRect.top + (360f - hue) / 360f * hueRect.height();
        // The hue marker uses the same inverted mapping as touch, so hue 90 lies three quarters of
        // the way down the bar.
        canvas.drawLine(hueRect.left, hy, hueRect.right, hy, markPaint);
        // The circle sits sat across and 1-val down the square, and reuses the 8 dp gap as its
        // radius.
        canvas.drawCircle(svRect.left + sat * svRect.width(), svRect.top + (1 - val) * svRect.height(), gap, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The square is tested first and then the hue bar; the alpha bar counts only while it
            // is shown, because alphaRect keeps its bounds even when the bar is hidden.
            if (svRect.contains(x, y)) {
                touchZone = 1;
            } else if (hueRect.contains(x, y)) {
                touchZone = 2;
            } else if (alphaVisible && alphaRect.contains(x, y)) {
                touchZone = 3;
            } else {
                touchZone = 0;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            switch (touchZone) {
                case 1:
                    sat = clamp((x - svRect.left) / svRect.width());
                    val = 1 - clamp((y - svRect.top) / svRect.height());
                    break;
                case 2:
                    // A touch at the top gives hue 360 and one at the bottom gives 0, and both are
                    // red.
                    hue = 360f - clamp((y - hueRect.top) / hueRect.height()) * 360f;
                    break;
                case 3:
                    // The cast truncates, so only a touch at or past the right edge reaches 255.
                    alpha = (int) (clamp((x - alphaRect.left) / alphaRect.width()) * 255);
                    break;
                default:
                    // Returning false on a down outside every zone declines the gesture, so the
                    // rest of its events are not delivered here.
                    return false;
            }
            invalidate();
            if (listener != null) {
                listener.onColorChanged(getColor());
            }
        }
        return true;
    }

    private float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }
}
