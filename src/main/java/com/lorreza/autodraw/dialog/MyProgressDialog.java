/*
 * Shows a progress layout in a dialog that, by default, neither the back key nor an outside touch
 * can cancel.
 */
package com.lorreza.autodraw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.lorreza.autodraw.R;

public class MyProgressDialog extends Dialog {


	private LayoutInflater inflater;
	

	public MyProgressDialog(Context context) {
		super(context, R.style.theme_dialog_alert);
		commonOperate(context);
	}


	/**
	 * 添加View
	 */
	public void commonOperate(Context context) {
		inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.my_progress_layout, null);
		setContentView(rootView);
		// Blocks cancellation by default; callers can relax this through setCancelParam.
		setCancelParam(false,false);

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
	}

	public void setCancelParam(boolean cancelable, boolean canceledOnTouchOutside) {
		setCancelable(cancelable);
		setCanceledOnTouchOutside(canceledOnTouchOutside);
	}
}
