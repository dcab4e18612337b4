/*
 * Keeps link navigation inside the WebView: each requested URL is loaded into the same view, and
 * returning true skips the default handling.
 */
package com.taldeza.dv.activitys.feedback;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class LoadUrlWebViewClient extends WebViewClient {
    public LoadUrlWebViewClient() {
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        super.shouldOverrideUrlLoading(webView, str);
        webView.loadUrl(str);
        return true;
    }
}
