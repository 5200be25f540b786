package com.lorreza.autodraw.myinterface;

/**
 * DrawOutlineView 通知 AutoDrawActivity 的回调
 */
public interface AutoDrawInteface {
    /**
     * 全部画完时调用一次
     */
    void drawFinish();

    /**
     * 没有加载图片时点击画布，打开选图
     */
    void showSelectDialog();
}
