/*
 * A screen for buying membership. Tapping the buy button asks PaySdk.pay to pay for the
 * autodraw_vip product, and only when that call returns true is the member flag written through
 * VIPFileUtil, a success toast shown and the screen closed; otherwise a not-paid toast appears and
 * the screen stays open.
 */
package com.lorreza.autodraw.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.autodraw.BaseActivity;
import com.lorreza.autodraw.R;
import com.pay.PaySdk;

/**
 * 开通会员：会员可用全部绘画风格。只有支付成功才记为会员。
 */
public class VIPActivity extends BaseActivity implements View.OnClickListener {

    private static final String VIP_PRODUCT = "autodraw_vip";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_activity_layout);
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText(R.string.vip_str);
        findViewById(R.id.vip_buy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vip_buy) {
            if (PaySdk.pay(this, VIP_PRODUCT)) {
                VIPFileUtil.get().setVip(true);
                Toast.makeText(this, R.string.vip_success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, R.string.vip_unpaid, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
