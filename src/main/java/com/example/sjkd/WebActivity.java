/*
 * Loads the page named by the url extra into a WebView, inside the shared title frame with a back
 * button.
 */
package com.example.sjkd;

import android.os.Bundle;
import android.webkit.WebView;

/** 网页（轮播图详情） */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("详情");
		((WebView) getView(R.id.webview)).loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public int setLayout() {
		return R.layout.activity_web;
	}
}
