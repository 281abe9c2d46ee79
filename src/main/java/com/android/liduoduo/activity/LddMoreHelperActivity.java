/*
 * Help-center screen that sets the action bar title and loads a fixed help page into a WebView
 * whose client holds this activity.
 */
package com.android.liduoduo.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.android.xiongmaojinfu.R;

public class LddMoreHelperActivity extends LddBaseActivity {
    WebView webView;

    @Override
    protected void beforeInit() {
        super.beforeInit();
        titleView.setText("帮助中心");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_helper_layout);
        // Runs after setContentView so the action bar lookup finds this layout's views.
        beforeInit();

        webView = (WebView) findViewById(R.id.activity_helper_webview);
        webView.setWebViewClient(new HelperWebViewClient(this));
        webView.loadUrl("http://www.starwealth.example/h5/mobile/帮助中心.html");
    }
}
