package com.cydelor.storyart.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import instagramstory.maker.unfold.R;

/**
 * Shows a web page (the Q&A, the privacy policy): extra "text" is the title, extra "http" the URL.
 */
public class SettingWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_web);
        // Back finishes the screen outright. Pages visited inside the WebView are not walked back
        // first.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.setting_web_title)).setText(getIntent().getStringExtra("text"));
        ((WebView) findViewById(R.id.setting_web_view)).loadUrl(getIntent().getStringExtra("http"));
    }
}
