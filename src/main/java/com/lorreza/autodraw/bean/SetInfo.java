/*
 * Holds the auto-draw settings in one shared instance, created on the first get(), so every screen
 * reads and writes the same values. initData resets every field to the defaults for a drawing
 * type; until it runs, values left from the previous type remain. The setters store values as
 * given, with no range checks.
 */
package com.lorreza.autodraw.bean;

import android.graphics.Color;

import com.lorreza.autodraw.constants.Constant;

/**
 * 自动绘画的设置：背景色、画笔颜色、大小、透明度、是否彩色、线条间距。
 * AutoDrawActivity 打开时按绘画类型 initData，SettingDialog 确认时写入，DrawOutlineView 绘画时读取。
 */
public class SetInfo {
    private static SetInfo setInfo;

    private int bgColor = Color.WHITE;
    private int paintColor = Color.BLACK;
    private int paintSize = 1;
    private int paintAlpha = 255;
    private boolean colorful = false;
    private int lineMargin = 0;

    /**
     * Created on the first call and kept afterwards; initData resets this instance instead of
     * replacing it.
     */
    public static SetInfo get() {
        if (setInfo == null) {
            setInfo = new SetInfo();
        }
        return setInfo;
    }

    /**
     * 按绘画类型设置默认值：白底黑笔、不透明；全彩的类型(10,11,13,14,15)默认彩色
     */
    public void initData(int drawType) {
        // These fields are reset first so the switch sets only what differs per type; paintSize is
        // the one field that every branch assigns.
        bgColor = Color.WHITE;
        paintColor = Color.BLACK;
        paintAlpha = 255;
        colorful = false;
        lineMargin = 0;
        switch (drawType) {
            case Constant.DRAW_SKETCH:
            case Constant.DRAW_LINE:
            case Constant.DRAW_SCAN:
                paintSize = 2;//笔画粗细
                break;
            case Constant.DRAW_HORIZAL_LINE:
            case Constant.DRAW_VERTICAL_LINE:
            case Constant.DRAW_HV_LINE:
                // lineMargin 2 is set only for the line, point and circle types; all others keep
                // 0.
                paintSize = 6;//线条最粗
                lineMargin = 2;
                break;
            case Constant.DRAW_POINT_SPACE:
                paintSize = 8;//点的最大直径
                lineMargin = 2;
                break;
            case Constant.DRAW_PIXEL_FILL:
                paintSize = 8;//像素块边长
                break;
            case Constant.DRAW_CIRCLE:
                paintSize = 12;//圆圈最大直径
                lineMargin = 2;
                break;
            // These five types start with colourful on and the smallest paint size.
            case Constant.DRAW_OIL:
            case Constant.DRAW_CARTOON:
            case Constant.DRAW_FUDIAO:
            case Constant.DRAW_TRIANGLE:
            case Constant.DRAW_OIL_2:
                paintSize = 1;
                colorful = true;
                break;
            // Any other type, unknown values included, gets size 1 with the defaults above.
            default:
                paintSize = 1;
                break;
        }
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public int getPaintSize() {
        return paintSize;
    }

    public void setPaintSize(int paintSize) {
        this.paintSize = paintSize;
    }

    public int getPaintAlpha() {
        return paintAlpha;
    }

    public void setPaintAlpha(int paintAlpha) {
        this.paintAlpha = paintAlpha;
    }

    public boolean isColorful() {
        return colorful;
    }

    public void setColorful(boolean colorful) {
        this.colorful = colorful;
    }

    public int getLineMargin() {
        return lineMargin;
    }

    public void setLineMargin(int lineMargin) {
        this.lineMargin = lineMargin;
    }
}
