/*
 * Shows the connection help page: a zoomable WebView loads a bundled HTML asset chosen by
 * language, and the back layout closes the activity.
 */
package com.taldeza.dv.activitys.connecthelp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldeza.dv.aigz.R;

import app.activity.BaseActivity;

import guard.ActivityGuard;

public class WebViewConnectHelp extends BaseActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_web_view);
		
		((TextView)findViewById(R.id.title_content)).setText(R.string.connect_help);
		
		((RelativeLayout) findViewById(R.id.backLayout))
		.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView= (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
        //使用WebView内置的缩放组件
        webSettings.setBuiltInZoomControls(true);
        //设置可以支持缩放
        webSettings.setSupportZoom(true);
        //扩大比例的缩放
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        // Chinese locales get the _cn asset and every other language falls back to the _en one.
        String localFileName = ActivityGuard.isChinese(this)?"file:///android_asset/aigz_linkhelp_cn.html":"file:///android_asset/aigz_linkhelp_en.html";
		webView.loadUrl(localFileName);
		
	}



	
}
