/*
 * Shows one bundled HTML agreement page in a zoomable WebView, and the back layout closes the
 * screen. The intent extra "agreement" picks the page. A value of 2 gives the user agreement and
 * any other value the privacy policy. For each page, ActivityGuard.isChinese chooses the Chinese
 * or the English file, and the title is set to the matching string first.
 */
package com.taldeza.dv.activitys.splash;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.BaseActivity;

import com.taldeza.dv.aigz.R;

import guard.ActivityGuard;

public class AgreenActivity extends BaseActivity {

    public TextView titleView;
    public int agreementType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        // A missing extra keeps the default of 1, which is the privacy policy.
        agreementType = getIntent().getIntExtra("agreement", agreementType);

        titleView = findViewById(R.id.title_content);
        RelativeLayout backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView mWebView = findViewById(R.id.web_view);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setBuiltInZoomControls(true);//显示缩放按钮
        mWebSettings.setSupportZoom(true);//可以缩放
        mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);//默认缩放模式
        // This starting value is always replaced by one of the switch branches below.
        String url = "aigz_privacy_policy.html";
        switch (agreementType) {
            case 2:
                titleView.setText(R.string.agreementContent1);
                url = ActivityGuard.isChinese(this)?"aigz_UserAgreement_cn.html":"aigz_UserAgreement_en.html";
                break;
            case 1:
            default:
                titleView.setText(R.string.agreementContent3);
                url = ActivityGuard.isChinese(this)?"aigz_privacy_policy.html":"aigz_privacy_policy_en.html";
                break;
        }
        mWebView.loadUrl("file:///android_asset/" +url);
    }

}
