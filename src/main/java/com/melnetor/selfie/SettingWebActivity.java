/*
 * A bare web page screen: it takes its title from one intent extra and its address from another,
 * and its back arrow only closes the screen.
 */
package com.melnetor.selfie;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melnetor.selfie.route.Activity;

/**
 * Shows the web page of the "http" extra under the "text" title.
 */
@Activity(path = "SettingWebActivity")
public class SettingWebActivity extends android.app.Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_web);
        ((TextView) findViewById(R.id.tv_web_title)).setText(getIntent().getStringExtra("text"));
        findViewById(R.id.iv_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.wv_web);
        // Without a WebViewClient a tapped link would leave the app for a browser; the default
        // client keeps navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("http"));
    }
}
