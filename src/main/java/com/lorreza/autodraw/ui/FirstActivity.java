/*
 * Splash screen that shows the privacy agreement on first run and then counts down before it opens
 * MainActivity. If the agreement flag is already stored, the countdown and the splash ad start at
 * once. Otherwise a two-button dialog either closes the screen or stores the flag and starts them,
 * with the countdown delayed by 1.5 seconds. mHandler drives the countdown with MESSAGE messages
 * and is also passed to the splash ad loader. Tapping the count, the count reaching zero, or a
 * return through onRestart all open MainActivity and finish this screen.
 */
package com.lorreza.autodraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorreza.autodraw.BaseActivity;
import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.R;
import com.lorreza.autodraw.ad.AdChangeFileUtil;
import com.lorreza.autodraw.ad.DYSplashAd;
import com.lorreza.autodraw.dialog.TwoButtonDialog;
import com.lorreza.autodraw.util.UiUtil;
import com.lorreza.autodraw.vip.VIPFileUtil;

public class FirstActivity extends BaseActivity {
    /**
     * The first tick already decrements this, so the text shows 4, 3, 2, 1, 0 one second apart,
     * and MainActivity opens about four seconds after the first tick.
     */
    private int count = 5;
    private TextView symmetry_count;
    private int sloganHeight;
    public static final int MESSAGE = 0x0;
    private RelativeLayout ad_root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_layout);
        ad_root = (RelativeLayout) findViewById(R.id.ad_root);
        symmetry_count = (TextView) findViewById(R.id.symmetry_count);
        symmetry_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the pending tick so the countdown can't open MainActivity a second time.
                mHandler.removeMessages(MESSAGE);
                startActivity();
            }
        });
        showSecretDialog();
        // The launch time is written only when no value is stored yet, with 0 treated as unset.
        long firstTime = Myapp.mSettings.getLong("first_time", 0);
        if (firstTime == 0) {
            Myapp.mSettings.edit().putLong("first_time", System.currentTimeMillis()).commit();
        }
    }

    private void initSlogan() {
        ImageView first_slogan = (ImageView) findViewById(R.id.first_slogan);
        first_slogan.getLayoutParams().width = Myapp.getmSWidth() / 2;
        // The height keeps the slogan at 44/467 of its width. For example, a 1080-pixel screen
        // gives a width of 540 and a height of 540*44/467 = 50 after integer division.
        sloganHeight = Myapp.getmSWidth() / 2 * 44 / 467;
        first_slogan.getLayoutParams().height = sloganHeight;
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE) {
                symmetry_count.setVisibility(View.VISIBLE);
                // Each tick shows the count view, decrements the count and reschedules itself one
                // second later; once the count reaches zero it opens MainActivity instead.
                count--;
                symmetry_count.setText(getString(R.string.second, count));
                if (count > 0) {
                    this.sendEmptyMessageDelayed(MESSAGE, 1000);
                } else {
                    startActivity();
                }
            }
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        // Removing pending ticks stops the countdown while the screen is hidden; onRestart then
        // opens MainActivity directly rather than resuming the count.
        mHandler.removeMessages(MESSAGE);
    }

    private void initAd() {
        // The ad loads only when UiUtil.isMoreTwoDay1() holds and the user isn't VIP; otherwise
        // only the countdown runs.
        if (UiUtil.isMoreTwoDay1() && !VIPFileUtil.get().isVip()) {
            String adStr = AdChangeFileUtil.getADStr(0);
            if ("3".equals(adStr)) {
                DYSplashAd.loadSplashAd(this, ad_root,symmetry_count, mHandler,"YOUR_SPLASH_AD_ID_1");
            } else if ("4".equals(adStr)) {
                DYSplashAd.loadSplashAd(this, ad_root,symmetry_count, mHandler,"YOUR_SPLASH_AD_ID_2");
            } else {
                String adID = "YOUR_SPLASH_AD_ID_1";
                // When the ad string is neither "3" nor "4", the parity of the current time picks
                // the ID: an odd millisecond value gives the second ID and an even one gives the
                // first.
                if (System.currentTimeMillis() % 2 == 1) {
                    adID = "YOUR_SPLASH_AD_ID_2";
                }
                DYSplashAd.loadSplashAd(this, ad_root, symmetry_count,mHandler,adID);
            }
        }
    }

    private void showSecretDialog() {
        boolean isSecret = Myapp.mSettings.getBoolean(Myapp.AGREE_SECRET, false);
        if (isSecret) {
            initSlogan();
            mHandler.sendEmptyMessage(MESSAGE);
            initAd();
        } else {
            final TwoButtonDialog dialog = new TwoButtonDialog(this);
            dialog.setShowAd(false);
            dialog.commonOperate(2, R.string.protoco_secret_content, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Declining closes the screen without storing the flag, so the dialog appears
                    // again on the next launch.
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // initRes runs only after the user agrees, and before the flag is stored and
                    // the countdown starts.
                    Myapp.initRes(Myapp.context);
                    initSlogan();
                    Myapp.mSettings.edit().putBoolean(Myapp.AGREE_SECRET, true).commit();
                    dialog.dismiss();
                    mHandler.sendEmptyMessageDelayed(MESSAGE, 1500);
                    initAd();
                }
            });
            dialog.setBtnText(R.string.i_not_agree, R.string.i_agree);
            dialog.show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        boolean isSecret = Myapp.mSettings.getBoolean(Myapp.AGREE_SECRET, false);
        // Returning to this screen with the agreement stored skips the rest of the countdown.
        if (isSecret) {
            startActivity();
        }
    }

    private void startActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
