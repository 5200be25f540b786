/*
 * A dialog that wraps a ColorPickerView with an optional hex text field and an OK button. Dragging
 * in the picker rewrites the field through updateHex, and pressing Done on the keyboard parses the
 * field back into the picker, so the two stay in step. When OK is pressed, the field's value wins
 * if the field is visible and parses; otherwise the picker's colour is used, and the result goes
 * to the listener before the dialog closes. The picker colour is also written to the saved
 * instance state and read back from it.
 */
package com.lorreza.autodraw.view.colorpick;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.util.ColorUtil;

/**
 * 自定义颜色：色相、饱和度/亮度、透明度(setAlphaSliderVisible)、十六进制输入(setHexValueEnabled)。
 * 点确定把颜色交给 OnColorChangedListener。
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {
    private ColorPickerView pickerView;
    private EditText hexVal;
    /**
     * alphaVisible decides whether updateHex writes the ARGB or the RGB form, and
     * setAlphaSliderVisible sets it together with the picker's alpha slider so the text and the
     * slider agree.
     */
    private boolean alphaVisible = false;
    private OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context, R.style.theme_dialog_alert);
        View root = LayoutInflater.from(context).inflate(R.layout.color_picker_dialog, null);
        setContentView(root);
        pickerView = (ColorPickerView) root.findViewById(R.id.color_picker_view);
        hexVal = (EditText) root.findViewById(R.id.hex_val);
        root.findViewById(R.id.picker_ok).setOnClickListener(this);
        pickerView.setColor(initialColor);
        pickerView.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                updateHex(color);
            }
        });
        hexVal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Integer color = readHex();
                    if (color != null) {
                        pickerView.setColor(color);
                    }
                    // Done is consumed even when the text does not parse, in which case the picker
                    // keeps its colour; any other editor action is left to the default handling.
                    return true;
                }
                return false;
            }
        });
        updateHex(initialColor);
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaVisible = visible;
        pickerView.setAlphaSliderVisible(visible);
        // Rewriting the field right away makes the alpha digits appear in, or drop out of, the
        // text as soon as the slider is switched.
        updateHex(pickerView.getColor());
    }

    public void setHexValueEnabled(boolean enable) {
        hexVal.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private void updateHex(int color) {
        hexVal.setText(alphaVisible ? ColorUtil.convertToARGB(color) : ColorUtil.convertToRGB(color));
    }

    /**
     * 输入框里的颜色，写错时返回null
     */
    private Integer readHex() {
        try {
            return ColorUtil.convertToColorInt(hexVal.getText().toString().trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        int color = pickerView.getColor();
        // 输入框打开时以输入的值为准（拖动取色时它也跟着更新）
        if (hexVal.getVisibility() == View.VISIBLE) {
            // A visible field whose text does not parse is ignored, and the picker's colour is
            // sent instead.
            Integer hex = readHex();
            if (hex != null) {
                color = hex;
            }
        }
        if (listener != null) {
            listener.onColorChanged(color);
        }
        dismiss();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("picker_color", pickerView.getColor());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The picker's current colour is the fallback when the bundle holds no saved colour, and
        // the field has to be rewritten here because setColor on the view does not notify its
        // listener.
        pickerView.setColor(savedInstanceState.getInt("picker_color", pickerView.getColor()));
        updateHex(pickerView.getColor());
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
