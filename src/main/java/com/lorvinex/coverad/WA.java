package com.lorvinex.coverad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A cover ad's page (the extra "url"), with the load's progress above it. */
public class WA extends Activity {
    static final String EXTRA_URL = "url";
    private TextView tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        tip = new TextView(this);
        layout.addView(tip);
        WebView webView = new WebView(this);
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /** Shows the text above the page, or hides the line for null. */
    static void setTipText(WA wa, String text) {
        wa.tip.setText(text);
        wa.tip.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
