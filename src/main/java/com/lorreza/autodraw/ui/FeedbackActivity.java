/*
 * Takes the feedback text and hands it to whatever app the user picks from a send chooser; the
 * activity itself sends nothing.
 */
package com.lorreza.autodraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.autodraw.BaseActivity;
import com.lorreza.autodraw.R;

/**
 * 意见反馈：写好的内容交给手机上的分享/邮件应用发送
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText feedback_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_layout);
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText(R.string.feedback);
        feedback_edit = (EditText) findViewById(R.id.feedback_edit);
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_send) {
            // The text is trimmed, so whitespace-only input counts as empty and shows a toast
            // instead of opening the chooser.
            String content = feedback_edit.getText().toString().trim();
            if (content.length() == 0) {
                Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The subject is the app name and the feedback label joined with no separator.
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + getString(R.string.feedback));
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // A chooser is always shown, so the user picks the target app every time.
            startActivity(Intent.createChooser(intent, getString(R.string.feedback)));
        }
    }
}
