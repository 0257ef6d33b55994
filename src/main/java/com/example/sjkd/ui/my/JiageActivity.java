/*
 * Shows the price table by loading a fixed server page into a WebView with a back button and
 * title; it keeps no other state.
 */
package com.example.sjkd.ui.my;

import android.os.Bundle;
import android.webkit.WebView;

import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

/**
 * 价格表
 */
public class JiageActivity extends BaseActivity {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(baseUi.getConvertView());
        setBack();
        showTitle("价格表");

        webview = (WebView) getView(R.id.webview);

        webview.loadUrl(App.ROOTURL + "/Api/index/getPageInfo?type=1");

    }

    @Override
    public int setLayout() {
        return R.layout.activity_jiage;
    }
}
