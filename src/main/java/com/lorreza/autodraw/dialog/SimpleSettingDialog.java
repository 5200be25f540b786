/*
 * Edits the background color and paint alpha on local copies, and writes them into SetInfo only
 * when confirm is pressed. The auto-record switch is different: it goes to UiUtil and preferences
 * the moment it flips. The constructor copies SetInfo into the temp fields before initView, so the
 * swatch, seek bar and number start from the current values. A color comes either from the preset
 * grid or, for item id -2, from a ColorPickerDialog, and both paths change only tempBgColor and
 * the preview. Every way of closing ends in dismiss, which frees the switch's bitmap.
 */
package com.lorreza.autodraw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.R;
import com.lorreza.autodraw.adapter.ColorAdapter;
import com.lorreza.autodraw.bean.SetInfo;
import com.lorreza.autodraw.constants.Constant;
import com.lorreza.autodraw.myinterface.OnChangedListener;
import com.lorreza.autodraw.util.UiUtil;
import com.lorreza.autodraw.view.SlipButton;
import com.lorreza.autodraw.view.colorpick.ColorPickerDialog;

/**
 * 三角形(类型14)的设置：背景颜色、透明度、自动录屏。
 * 和 SettingDialog 一样先改临时值，确定才写入 SetInfo，取消就丢掉；自动录屏立即生效。
 */
public class SimpleSettingDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    /**
     * May be null; confirm then only stores the values and closes.
     */
    private SettingDialog.SettingCallback callback;
    private ImageView bg_color;
    private SlipButton record_select;
    /**
     * Pending values, dropped if the dialog closes without confirm.
     */
    private int tempBgColor;
    private int tempPaintAlpha;

    public SimpleSettingDialog(Context context, SettingDialog.SettingCallback callback) {
        super(context, R.style.theme_dialog_alert);
        this.context = context;
        this.callback = callback;
        tempBgColor = SetInfo.get().getBgColor();
        tempPaintAlpha = SetInfo.get().getPaintAlpha();
        initView();
        // Cancel, confirm and back press all end in dismiss, so this listener runs on every way
        // out.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                record_select.releaseBitmap();
            }
        });
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.simple_setting_dialog, null);
        bg_color = (ImageView) view.findViewById(R.id.bg_color);
        bg_color.setColorFilter(tempBgColor);
        GridView bg_gridcolor = (GridView) view.findViewById(R.id.bg_gridcolor);
        // onItemClick reads each item id as a color value, with -2 as the custom-color entry.
        bg_gridcolor.setAdapter(new ColorAdapter(context, 0));
        bg_gridcolor.setOnItemClickListener(this);

        record_select = (SlipButton) view.findViewById(R.id.record_select);
        record_select.setChecked(UiUtil.autoRecord);
        record_select.setOnChangedListener(new OnChangedListener() {
            @Override
            public void OnChanged(View view, boolean checkState) {
                // Saved right away rather than on confirm, so cancelling the dialog does not undo
                // a switch change.
                UiUtil.autoRecord = checkState;
                Myapp.mSettings.edit().putBoolean(Myapp.AUTO_RECORD_KEY, checkState).commit();
                // The hint shows only the first time recording is turned on, because the flag is
                // stored before the dialog appears.
                if (checkState && !Myapp.mSettings.getBoolean(Constant.HAVE_SHOW_AUTO_TOAST, false)) {
                    Myapp.mSettings.edit().putBoolean(Constant.HAVE_SHOW_AUTO_TOAST, true).commit();
                    TwoButtonDialog dialog = new TwoButtonDialog(context);
                    // Type 1 hides the right button, and null listeners make the left one simply
                    // close, so the hint has one closing button.
                    dialog.commonOperate(1, R.string.ar_toast_str, 0, null, null);
                    dialog.setBtnText(R.string.iknow_str, R.string.OkButton);
                    dialog.show();
                }
            }
        });

        View alphaLayout = view.findViewById(R.id.paint_alpha_layout);
        ((TextView) alphaLayout.findViewById(R.id.seekbar_text)).setText(R.string.paint_alpha_str);
        final TextView alphaNum = (TextView) alphaLayout.findViewById(R.id.seekbar_num);
        alphaNum.setText("" + tempPaintAlpha);
        SeekBar seekBar = (SeekBar) alphaLayout.findViewById(R.id.seekbar);
        // The range 0–255 matches an 8-bit alpha.
        seekBar.setMax(255);
        seekBar.setProgress(tempPaintAlpha);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // A bar value of 0 is lifted to 1, so any alpha picked here lies in 1–255 and the
                // left end never gives fully transparent paint.
                tempPaintAlpha = i > 0 ? i : 1;
                alphaNum.setText("" + tempPaintAlpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        view.findViewById(R.id.cancel_button).setOnClickListener(this);
        view.findViewById(R.id.confirm_button).setOnClickListener(this);
        setContentView(view);
        // Back press cancels, which drops the temp values just like the cancel button.
        setCancelable(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.confirm_button:
                // SetInfo is written before the callback so the redraw reads the new values.
                SetInfo.get().setBgColor(tempBgColor);
                SetInfo.get().setPaintAlpha(tempPaintAlpha);
                // 三角形图片不用重新生成，只需按新设置重画
                if (callback != null) {
                    callback.settingConfirm(false);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item id carries the color itself; -2 marks the entry that opens the picker.
        int color = (int) adapterView.getAdapter().getItemId(i);
        if (color == -2) {
            // Seeded with the pending color. Its result only updates the temp value and preview,
            // so confirm on this dialog is still needed to keep it.
            ColorPickerDialog cpDialog = new ColorPickerDialog(context, tempBgColor);
            cpDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    tempBgColor = color;
                    bg_color.setColorFilter(color);
                }
            });
            // The alpha slider is on, so a picked background may be translucent.
            cpDialog.setAlphaSliderVisible(true);
            cpDialog.setHexValueEnabled(true);
            cpDialog.show();
        } else {
            tempBgColor = color;
            bg_color.setColorFilter(color);
        }
    }
}
