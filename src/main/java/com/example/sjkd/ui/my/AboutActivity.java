/*
 * About page that loads getPageInfo with type=2 into a WebView, using activity_jiage as its
 * layout.
 */
package com.example.sjkd.ui.my;

import android.os.Bundle;
import android.webkit.WebView;

import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("关于我们");
		((WebView) getView(R.id.webview)).loadUrl(App.ROOTURL + "/Api/index/getPageInfo?type=2");
	}

	@Override
	public int setLayout() {
		return R.layout.activity_jiage;
	}
}
