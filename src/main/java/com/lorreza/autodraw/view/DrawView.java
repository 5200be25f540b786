package com.lorreza.autodraw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorreza.autodraw.util.UiUtil;

/**
 * @Description:自由绘画的画布
 * Finger strokes are drawn with a black pen into a bitmap the size of the view. The bitmap starts
 * white, with the picture set by setBgBitmap (if any) fitted in its centre.
 */
public class DrawView extends View {
    private Paint paint;//画笔
    private Path path;//正在画的一笔
    private Bitmap cacheBmp;//画好的内容
    private Canvas cacheCanvas;
    private Bitmap bgBmp;//在上面画的图片
    private float lastX, lastY;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UiUtil.dp2px(context, 4));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        path = new Path();
    }

    /**
     * The picture to draw on. It is painted when the view gets its size, so set it before layout.
     */
    public void setBgBitmap(Bitmap bmp) {
        bgBmp = bmp;
    }

    public Bitmap getBitmap() {
        return cacheBmp;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cacheBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBmp);
        cacheCanvas.drawColor(Color.WHITE);
        if (bgBmp != null) {
            // 等比缩放，居中
            float rate = Math.min(w * 1.0f / bgBmp.getWidth(), h * 1.0f / bgBmp.getHeight());
            float bw = bgBmp.getWidth() * rate, bh = bgBmp.getHeight() * rate;
            RectF dst = new RectF((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
            cacheCanvas.drawBitmap(bgBmp, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cacheBmp != null) {
            canvas.drawBitmap(cacheBmp, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // 抬手时把这一笔画进bitmap
                path.lineTo(x, y);
                cacheCanvas.drawPath(path, paint);
                path.reset();
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
