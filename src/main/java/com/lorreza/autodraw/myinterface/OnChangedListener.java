/*
 * Callback a SlipButton uses to report its new on/off state.
 */
package com.lorreza.autodraw.myinterface;

import android.view.View;

/**
 * SlipButton 开关状态改变的监听
 */
public interface OnChangedListener {
    void OnChanged(View view, boolean checkState);
}
