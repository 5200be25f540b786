/*
 * Shows the settings screen: a title bar with a right-hand toggle for the recommendation row, and
 * rows that open web pages, feedback, app recommendations and the VIP screen. setShowRec
 * recomputes the toggle label and the row's visibility from RecommendUtil each time it runs. It
 * runs quietly from initView, then with a toast after each toggle tap. The VIP row and its divider
 * are shown only when UiUtil.isMoreTwoDay is true.
 */
package com.lorreza.autodraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.autodraw.BaseActivity;
import com.lorreza.autodraw.R;
import com.lorreza.autodraw.util.RecommendUtil;
import com.lorreza.autodraw.util.UiUtil;
import com.lorreza.autodraw.vip.VIPActivity;

public class SettingActivity extends BaseActivity {
    TextView recommend_layout;
    ImageView line7;
    TextView top_right_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        initView();
    }

    private void initView() {
        recommend_layout = (TextView) findViewById(R.id.recommend_layout);
        line7 = (ImageView) findViewById(R.id.line7);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        TextView title= (TextView) findViewById(R.id.top_title);
        title.setText(R.string.str_setting);
        top_right_text= (TextView) findViewById(R.id.top_right_text);
        top_right_text.setVisibility(View.VISIBLE);
        // Passing false sets the initial label and row state without showing a toast.
        setShowRec(false);
        top_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag first, so setShowRec reads the new value.
                RecommendUtil.setShowRecommend(!RecommendUtil.isShowRecommend());
                setShowRec(true);
            }
        });
        TextView vip_layout = (TextView) findViewById(R.id.vip_layout);
        ImageView line8 = (ImageView) findViewById(R.id.line8);
        if (UiUtil.isMoreTwoDay()){
            vip_layout.setVisibility(View.VISIBLE);
            line8.setVisibility(View.VISIBLE);
        }else {
            vip_layout.setVisibility(View.GONE);
            line8.setVisibility(View.GONE);
        }
    }

    /**
     * When showing is on, one channel name returns early and skips the final channel check. The
     * toggle then stays visible and the row keeps whatever visibility it had. For every other
     * channel except a second named one, the closing block hides the row and divider. It also
     * makes the toggle INVISIBLE, which keeps its space in the title bar. The row is therefore set
     * visible only on that second channel with the flag on.
     */
    private void setShowRec(boolean flag){
        RecommendUtil.setCsjRecommend();
        if(RecommendUtil.isShowRecommend()){
            if (flag) {
                Toast.makeText(this, R.string.show_recommend, Toast.LENGTH_SHORT).show();
            }
            top_right_text.setText(R.string.dismiss_rec);
            String channelName = UiUtil.getChannelName(this);
            if ("vivo".equals(channelName)){
                return;
            }
            recommend_layout.setVisibility(View.VISIBLE);
            line7.setVisibility(View.VISIBLE);
        }else {
            if (flag) {
                Toast.makeText(this, R.string.close_recommend, Toast.LENGTH_SHORT).show();
            }
            top_right_text.setText(R.string.show_rec);
            recommend_layout.setVisibility(View.GONE);
            line7.setVisibility(View.GONE);
        }
        String mChannelName = UiUtil.getChannelName(this);
        if (!"huawei".equals(mChannelName)){
            recommend_layout.setVisibility(View.GONE);
            line7.setVisibility(View.GONE);
            top_right_text.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each page handler passes the address in the url extra, which SimpleWebView reads in
     * onCreate.
     */
    public void userProtoco(View view){
        Intent intent=new Intent(this, SimpleWebView.class);
        intent.putExtra("url","http://app.example/ql/user.html");
        startActivity(intent);
    }

    public void userSecret(View view){
        Intent intent=new Intent(this, SimpleWebView.class);
        intent.putExtra("url","http://app.example/ql/secret.html");
        startActivity(intent);
    }

    public void feedback(View view){
        startActivity(new Intent(this,FeedbackActivity.class));
    }

    public void appRecommend(View v){
        startActivity(new Intent(this, AppRecommend.class));
    }

    public void startVip(View v){
        startActivity(new Intent(this, VIPActivity.class));
    }
}
