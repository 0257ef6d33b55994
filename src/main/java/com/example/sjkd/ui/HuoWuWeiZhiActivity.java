/*
 * Shows the cargo position as latitude and longitude text from the lat and lng extras; no request
 * is made.
 */
package com.example.sjkd.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

/** 货物位置 */
public class HuoWuWeiZhiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("货物位置");
		((TextView) getView(R.id.address)).setText("货物当前位置\n纬度：" + getIntent().getStringExtra("lat")
				+ "\n经度：" + getIntent().getStringExtra("lng"));
	}

	@Override
	public int setLayout() {
		return R.layout.activity_huowu_weizhi;
	}
}
