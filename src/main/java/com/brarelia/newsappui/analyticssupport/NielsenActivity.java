package com.brarelia.newsappui.analyticssupport;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.brarelia.newsappui.R;
import com.brarelia.newsappui.injection.D;

/**
 * Shows the Nielsen opt-out page in a WebView.
 */
public class NielsenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nielsen);

        WebView webView = (WebView) findViewById(R.id.webView);
        // Links on the page stay in this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(D.I().getEventTracker().getNielsenOptOutUrl());
    }
}
