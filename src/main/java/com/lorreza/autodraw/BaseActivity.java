package com.lorreza.autodraw;

import android.app.Activity;
import android.view.View;

/**
 * Base of every screen. Layouts' back buttons call back(View) through android:onClick.
 */
public class BaseActivity extends Activity {

    public void back(View v) {
        finish();
    }
}
