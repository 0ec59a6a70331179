package com.syvitia.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the passport sign-in page. When the page moves on to the result page, the token in its
 * query is handed back as the activity result (extra "token"); going back cancels.
 */
public class IGGPassportLoginActivity extends Activity {

    static final String EXTRA_URL = "url";
    static final String EXTRA_RESULT_URL = "resultUrl";
    static final String EXTRA_TOKEN = "token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String resultUrl = getIntent().getStringExtra(EXTRA_RESULT_URL);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.startsWith(resultUrl)) {
                    view.stopLoading();
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, Uri.parse(url).getQueryParameter("token")));
                    finish();
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
