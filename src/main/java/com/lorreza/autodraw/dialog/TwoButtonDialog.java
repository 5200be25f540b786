/*
 * Message dialog whose text and button labels are set by resource id after construction, in the
 * order commonOperate, setBtnText, then show, as SimpleSettingDialog does. Back cannot close it,
 * so each visible button must end it; the default DismissListener does this when a caller passes
 * no listener. show may also load an interstitial ad alongside the dialog.
 */
package com.lorreza.autodraw.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.ad.DYInteractionAd;
import com.lorreza.autodraw.util.UiUtil;
import com.lorreza.autodraw.vip.VIPFileUtil;

/**
 * A message with one (type 1) or two (type 2) buttons. A button without a listener just closes the
 * dialog.
 */
public class TwoButtonDialog extends Dialog {
    private Context context;
    private View rootView;
    private TextView leftButton;
    private TextView rightButton;
    private boolean showAd = true;

    public TwoButtonDialog(Context context) {
        super(context, R.style.theme_dialog_alert);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.two_button_dialog, null);
        leftButton = (TextView) rootView.findViewById(R.id.left_button);
        rightButton = (TextView) rootView.findViewById(R.id.right_button);
        setContentView(rootView);
        // Back press does nothing; only a button closes the dialog.
        setCancelable(false);
    }

    /**
     * Whether an interstitial ad may show with the dialog, under the same rule as the home screen.
     */
    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    /**
     * @param titleRes callers pass 0: the dialog has no title
     */
    public void commonOperate(int type, int contentRes, int titleRes, View.OnClickListener left, View.OnClickListener right) {
        // titleRes is never read. Type 1 hides the right button, and any other value shows it.
        TextView content = (TextView) rootView.findViewById(R.id.dialog_content);
        content.setText(contentRes);
        leftButton.setOnClickListener(left != null ? left : new DismissListener());
        rightButton.setOnClickListener(right != null ? right : new DismissListener());
        rightButton.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
    }

    public void setBtnText(int left, int right) {
        leftButton.setText(left);
        rightButton.setText(right);
    }

    @Override
    public void show() {
        super.show();
        // The ad loads only after the dialog is visible, and only with an Activity context, the
        // UiUtil date check passing and a non-VIP user; setShowAd(false) turns it off for this
        // dialog.
        if (showAd && context instanceof Activity && UiUtil.isMoreTwoDay1() && !VIPFileUtil.get().isVip()) {
            new DYInteractionAd().loadAd(context);
        }
    }

    private class DismissListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
