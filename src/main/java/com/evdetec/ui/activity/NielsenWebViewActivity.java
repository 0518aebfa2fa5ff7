package com.evdetec.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdetec.R;
import com.evdetec.util.LogUtils;
import com.evdetec.util.NielsenUtils;

/**
 * Shows the Nielsen opt-out page. The page reports the user's choice by navigating to a URL of the
 * SDK's "nielsen" scheme; that URL is handed to the SDK and the activity finishes with RESULT_OK,
 * after which SettingsActivity rereads the opt-out status.
 */
public class NielsenWebViewActivity extends AppCompatActivity {

    private static final String TAG = NielsenWebViewActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nielsen_web_view);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d(TAG, "shouldOverrideUrlLoading >>> " + url);
                if (url != null && url.startsWith("nielsen")) {
                    NielsenUtils.setOptInOutNielsenState(url);
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(NielsenUtils.getOptInOutNielsen());
        LogUtils.d(TAG, "<<< onCreate");
    }
}
