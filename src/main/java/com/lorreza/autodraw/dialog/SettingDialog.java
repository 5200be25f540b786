/*
 * Edits drawing settings in a dialog whose rows and titles depend on the draw type passed in. The
 * constructor copies the current SetInfo values into temp fields. The views are seeded from those
 * temps and write back into them as the user changes colors, sliders and toggles. Confirm copies
 * the temps into SetInfo and tells the SettingCallback whether the colorful toggle or the
 * character set was touched, while cancel only dismisses. The auto-record toggle and the character
 * set take effect at once, not on confirm, and every dismiss releases the SlipButton bitmaps.
 */
package com.lorreza.autodraw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.R;
import com.lorreza.autodraw.adapter.ColorAdapter;
import com.lorreza.autodraw.bean.SetInfo;
import com.lorreza.autodraw.bitmaputils.BitmapToAscii;
import com.lorreza.autodraw.constants.Constant;
import com.lorreza.autodraw.myinterface.OnChangedListener;
import com.lorreza.autodraw.util.UiUtil;
import com.lorreza.autodraw.view.SlipButton;
import com.lorreza.autodraw.view.colorpick.ColorPickerDialog;

public class SettingDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener{
    private ImageView bg_color;
    private GridView bg_gridcolor;
    private ImageView paint_color;
    private GridView paint_gridcolor;
    private SlipButton color_select;
    private SlipButton record_select;
    private TextView cancel;
    private TextView confirm;
    public View contentView;

    private SettingCallback callback;
    private Context context;
    /**
     * Set only by the colorful toggle and the character radio group, not by color, size, alpha or
     * margin edits; it is the value passed to settingConfirm.
     */
    private boolean haveChange = false;
    private int tempBgColor = Color.WHITE;
    private int tempPaintColor = Color.BLACK;
    private boolean tempIsColorful;
    private String tempChar = BitmapToAscii.baseChar;
    private int tempPaintSize = 1;
    private int tempPaintAlpha = 255;
    /**
     * One of the Constant.DRAW_* values. It decides whether the margin row is hidden, which titles
     * the sliders get, and whether the character choice appears.
     */
    private int drawType;
    private int tempLineMargin;

    private ColorPickerDialog cpDialog;

    public SettingDialog(Context context,SettingCallback callback,int draw_type){
        super(context, R.style.theme_dialog_alert);
        this.context = context;
        this.callback = callback;
        this.drawType = draw_type;
        // initData must run before initView, because setView seeds the tints, toggles and sliders
        // from the temp fields. In the other order the dialog would show the field defaults
        // instead of the saved settings.
        initData();
        initView(context);
        // Cancel, confirm and a back press all end in dismiss, so the bitmap release in clear runs
        // in each case.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                clear();
            }
        });
    }

    /**
     * Reads each setting from SetInfo once; after this, edits touch only the temps until setData
     * runs.
     */
    private void initData() {
        tempBgColor = SetInfo.get().getBgColor();
        tempIsColorful = SetInfo.get().isColorful();
        tempChar = BitmapToAscii.baseChar;
        tempPaintColor = SetInfo.get().getPaintColor();
        tempPaintSize = SetInfo.get().getPaintSize();
        tempPaintAlpha = SetInfo.get().getPaintAlpha();
        tempLineMargin = SetInfo.get().getLineMargin();
    }

    /**
     * The character set is not written here, because the radio listener writes
     * BitmapToAscii.baseChar directly.
     */
    private void setData() {
        SetInfo.get().setBgColor(tempBgColor);
        SetInfo.get().setColorful(tempIsColorful);
        SetInfo.get().setPaintColor(tempPaintColor);
        SetInfo.get().setPaintSize(tempPaintSize);
        SetInfo.get().setPaintAlpha(tempPaintAlpha);
        SetInfo.get().setLineMargin(tempLineMargin);
    }

    /**
     * setView and showDismissView both work inside the freshly inflated contentView, so both run
     * before it becomes the dialog content.
     */
    private void initView(Context context){
        contentView = LayoutInflater.from(context).inflate(R.layout.setting_dialog,null);
        setView(contentView);
        showDismissView();
        setContentView(contentView);
        setCancelable(true);
    }

    /**
     * Only the margin row is affected. For types not listed, such as DRAW_POINT_SPACE or
     * DRAW_CIRCLE, the row stays and initMarginSeek gives it a type-specific title.
     */
    private void showDismissView() {
        // these draw types have no margin setting
        switch (drawType){
            case Constant.DRAW_SKETCH:
            case Constant.DRAW_CHAR:
            case Constant.DRAW_LINE:
            case Constant.DRAW_SCAN:
            case Constant.DRAW_PIXEL_FILL:
            case Constant.DRAW_BLACK:{
                // The slider inside is still set up by initMarginSeek, so tempLineMargin keeps its
                // loaded value and is still written on confirm.
                contentView.findViewById(R.id.paint_margin_layout).setVisibility(View.GONE);
            }
            break;
            default:
                break;
        }
    }

    private void setView(View view) {
        bg_color = (ImageView)view.findViewById(R.id.bg_color);
        bg_color.setColorFilter(tempBgColor);
        bg_gridcolor = (GridView)view.findViewById(R.id.bg_gridcolor);
        // Both grids use the same kind of ColorAdapter, whose item ids onItemClick reads as
        // colors. Both share this dialog as their listener and are told apart by view id.
        bg_gridcolor.setAdapter(new ColorAdapter(context,0));
        bg_gridcolor.setOnItemClickListener(this);

        paint_color = (ImageView)view.findViewById(R.id.paint_color);
        paint_color.setColorFilter(tempPaintColor);
        paint_gridcolor = (GridView)view.findViewById(R.id.paint_gridcolor);
        paint_gridcolor.setAdapter(new ColorAdapter(context,0));
        paint_gridcolor.setOnItemClickListener(this);

        record_select = (SlipButton)view.findViewById(R.id.record_select);
        // Unlike the temp-backed controls, this toggle reads and changes UiUtil.autoRecord
        // directly.
        record_select.setChecked(UiUtil.autoRecord);
        record_select.setOnChangedListener(new OnChangedListener() {
            @Override
            public void OnChanged(View view, boolean checkState) {
                UiUtil.autoRecord = checkState;
                record_select.setChecked(checkState);
                // Saved with commit, which writes synchronously, so the choice stays even if the
                // dialog is then cancelled.
                Myapp.mSettings.edit().putBoolean(Myapp.AUTO_RECORD_KEY,checkState).commit();

                // The shown flag is stored before the notice opens, so the notice appears only the
                // first time the toggle is switched on, in later launches as well.
                if(checkState && !Myapp.mSettings.getBoolean(Constant.HAVE_SHOW_AUTO_TOAST,false)){
                    Myapp.mSettings.edit().putBoolean(Constant.HAVE_SHOW_AUTO_TOAST,true).commit();
                    showARToastDialog();
                }
            }
        });

        color_select = (SlipButton)view.findViewById(R.id.color_select);
        color_select.setChecked(tempIsColorful);
        color_select.setOnChangedListener(new OnChangedListener() {
            @Override
            public void OnChanged(View view, boolean checkState) {
                tempIsColorful = checkState;
                // Held in tempIsColorful and saved only on confirm, but it also marks haveChange.
                color_select.setChecked(tempIsColorful);
                haveChange = true;
            }
        });

        cancel = (TextView)view.findViewById(R.id.cancel_button);
        confirm = (TextView)view.findViewById(R.id.confirm_button);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.char_select_group);
        // The character choice appears only for DRAW_CHAR. If baseChar equals "01" the first
        // button is checked; any other value checks the second.
        if(drawType == Constant.DRAW_CHAR) {
            if ("01".equals(BitmapToAscii.baseChar)) {
                // Checked before the listener is attached below, so this initial state does not
                // set haveChange.
                RadioButton btn = (RadioButton)view.findViewById(R.id.char_btn1);
                btn.setChecked(true);
            } else {
                RadioButton btn = (RadioButton)view.findViewById(R.id.char_btn2);
                btn.setChecked(true);
            }

            radioGroup.setVisibility(View.VISIBLE);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    Log.i("xcf","-----------checkedId:"+i);
                    haveChange = true;
                    switch (i){
                        case R.id.char_btn1:{
                            // Written straight into the shared BitmapToAscii.baseChar, so the new
                            // set stays even if the dialog is cancelled.
                            BitmapToAscii.baseChar = "01";
                        }break;
                        case R.id.char_btn2:{
                            BitmapToAscii.baseChar = "#8XOHLTI)i=+;:,.";
                        }break;
                    }
                }
            });
        }

        // The three rows reuse one layout with the same seekbar ids, so each init method looks its
        // views up inside the row it is given.
        initSizeSeek(view.findViewById(R.id.paint_size_layout));
        initAlphaSeek(view.findViewById(R.id.paint_alpha_layout));
        initMarginSeek(view.findViewById(R.id.paint_margin_layout));
    }

    /**
     * Opened only from the auto-record toggle, and shows the notice text with two button labels.
     */
    private void showARToastDialog() {
        TwoButtonDialog dialog = new TwoButtonDialog(context);
        dialog.commonOperate(1,R.string.ar_toast_str,0,null,null);
        dialog.setBtnText(R.string.iknow_str,R.string.OkButton);
        dialog.show();
    }

    /**
     * Line, point, pixel-fill and circle draw types get their own size label; every other type
     * gets the generic one.
     */
    private void setSizeTitle(TextView title){
        switch (drawType){
            case Constant.DRAW_HORIZAL_LINE:
            case Constant.DRAW_VERTICAL_LINE:
            case Constant.DRAW_HV_LINE:{
                title.setText(R.string.paint_line_size_str);
            }break;
            case Constant.DRAW_POINT_SPACE:{
                title.setText(R.string.paint_point_size_str);
            }break;
            case Constant.DRAW_PIXEL_FILL:{
                title.setText(R.string.paint_pixel_size_str);
            }break;
            case Constant.DRAW_CIRCLE:{
                title.setText(R.string.paint_circle_size_str);
            }break;
            default:
                title.setText(R.string.paint_size_str);
                break;
        }
    }

    private void initSizeSeek(View view){
        TextView title = (TextView) view.findViewById(R.id.seekbar_text);
        setSizeTitle(title);
        TextView paint_size = (TextView)view.findViewById(R.id.seekbar_num);
        paint_size.setText("" + tempPaintSize);
        SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
        // Progress is set before the listener is attached, so seeding the bar does not run the
        // clamping code.
        seekBar.setMax(100);
        seekBar.setProgress(tempPaintSize);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Keeps the size in 1..100: dragging to 0 stores and shows 1.
                if(i > 0) {
                    tempPaintSize = i;
                } else {
                    tempPaintSize = 1;
                }

                paint_size.setText("" + tempPaintSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initAlphaSeek(View view){
        TextView title = (TextView) view.findViewById(R.id.seekbar_text);
        title.setText(R.string.paint_alpha_str);
        TextView paint_size = (TextView)view.findViewById(R.id.seekbar_num);
        paint_size.setText("" + tempPaintAlpha);
        SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
        // The bar covers 0..255, but the listener below clamps to 1..255. Dragging to 0 therefore
        // saves 1, and the paint is never fully transparent.
        seekBar.setMax(255);
        seekBar.setProgress(tempPaintAlpha);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(i > 0) {
                    tempPaintAlpha = i;
                } else {
                   tempPaintAlpha = 1;
                }

                paint_size.setText("" + tempPaintAlpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initMarginSeek(View view){
        TextView title = (TextView) view.findViewById(R.id.seekbar_text);
        title.setText(R.string.paint_margin_str);
        // The generic margin title is replaced for the point-spacing and circle types.
        if(drawType == Constant.DRAW_POINT_SPACE){
            title.setText(R.string.paint_point_margin_str);
        }else if(drawType == Constant.DRAW_CIRCLE){
            title.setText(R.string.paint_circle_margin_str);
        }
        TextView paint_margin = (TextView)view.findViewById(R.id.seekbar_num);
        paint_margin.setText("" + tempLineMargin);
        SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
        seekBar.setMax(100);
        seekBar.setProgress(tempLineMargin);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Unlike size and alpha, 0 is kept, so the margin ranges over 0..100.
                if(i >= 0) {
                    tempLineMargin = i;
                } else {
                    tempLineMargin = 1;
                }

                paint_margin.setText("" + tempLineMargin);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel_button:{
                dismiss();
            }break;
            case R.id.confirm_button:{
                // SetInfo is updated before the callback, so the receiver already reads the new
                // values. haveChange reports only colorful and character-set edits.
                setData();
                if(callback != null) {
                    callback.settingConfirm(haveChange);
                }
                dismiss();
            }break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter's item id carries the color itself, and an id of -2 opens the color picker
        // instead of choosing a color.
        int color = (int)adapterView.getAdapter().getItemId(i);
        switch (adapterView.getId()){
            case R.id.bg_gridcolor:{
                if(color == -2){
                    // Mode 2 targets the background color; mode 1, below, targets the paint color.
                    showCPDialog(null,2);
                }else {
                    tempBgColor = color;
                    bg_color.setColorFilter(tempBgColor);
                }
            }break;
            case R.id.paint_gridcolor:{
                if(color == -2){
                    showCPDialog(null,1);
                }else {
                    tempPaintColor = color;
                    paint_color.setColorFilter(tempPaintColor);
                }
            }break;
        }
    }

    /**
     * The picker starts from the current temp color for the chosen mode and writes each pick
     * straight into that temp and its tint. Both callers here pass null, so nothing is restored.
     */
    protected void showCPDialog(Bundle savedInstanceState, final int mode) {
        int color = (mode == 1) ? tempPaintColor : tempBgColor;
        cpDialog = new ColorPickerDialog(context, color);
        cpDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if(mode == 1){
                    tempPaintColor = color;
                    paint_color.setColorFilter(color);
                }else {
                    tempBgColor = color;
                    bg_color.setColorFilter(color);
                }
            }
        });

        cpDialog.setAlphaSliderVisible(true);
        cpDialog.setHexValueEnabled(true);
        if (savedInstanceState != null) {
            cpDialog.onRestoreInstanceState(savedInstanceState);
        }
        cpDialog.show();
    }

    public interface SettingCallback{
        public void settingConfirm(boolean changeResult);
    }

    /**
     * Runs from the dismiss listener set in the constructor.
     */
    public void clear(){
        color_select.releaseBitmap();
        record_select.releaseBitmap();
    }
}
