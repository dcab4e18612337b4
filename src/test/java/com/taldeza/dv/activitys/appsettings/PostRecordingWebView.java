package com.taldeza.dv.activitys.appsettings;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView keeps no record of postUrl; this one keeps the last address and body. */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {
    static String lastPostUrl;
    static byte[] lastPostData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        lastPostUrl = url;
        lastPostData = postData;
    }
}
