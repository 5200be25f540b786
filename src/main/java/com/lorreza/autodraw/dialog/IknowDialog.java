/*
 * Shows a notice dialog. Its checkbox persists a "do not show again" flag in Myapp.mSettings under
 * Constant.IS_CLOSE, and its confirm button simply dismisses it.
 */
package com.lorreza.autodraw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.R;
import com.lorreza.autodraw.constants.Constant;

public class IknowDialog extends Dialog {
    private LayoutInflater inflater;


    private View rootView;


    public IknowDialog(Context context) {
        super(context, R.style.theme_dialog_alert);
        initView(context);
    }

    /**
     * Unlike the one-argument constructor, this one does not call initView, so the dialog gets no
     * content view and no listeners.
     */
    public IknowDialog(Context context, int themeResId) {
        super(context, themeResId);

    }


    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.iknow_layout, null);
        optView(rootView);
        setContentView(rootView);
        setCancelable(true);
    }

    private void optView(View view) {
        //不再提示
        CheckBox not_toast_cb = view.findViewById(R.id.not_toast);
        not_toast_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written straight away with commit, so unchecking the box clears
                // the flag again. Nothing waits for the confirm button.
                Myapp.mSettings.edit().putBoolean(Constant.IS_CLOSE, isChecked).commit();
            }
        });

        TextView confirmBT = view.findViewById(R.id.confirm_button);
        confirmBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


    }


}
