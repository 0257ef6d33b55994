/*
 * Shows the pickup address and coordinates from intent extras and lets the user grab that order.
 * The button posts the id extra to addUserGrabOrderOneInfo. On success it opens
 * ClientOrderActivity, which loads the user's taken orders, and closes this screen; on error it
 * shows the server message.
 */
package com.example.sjkd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

/** 取件位置，并接单 */
public class JiedanActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("取件位置");
		((TextView) getView(R.id.address)).setText(getIntent().getStringExtra("name"));
		((TextView) getView(R.id.latlng)).setText("纬度：" + getIntent().getStringExtra("lat") + "  经度："
				+ getIntent().getStringExtra("lng"));
		getView(R.id.btn_jiedan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initJiedan();
			}
		});
	}

	private void initJiedan() {
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/order/addUserGrabOrderOneInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("id", getIntent().getStringExtra("id"));
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				// The success text is fixed here and not taken from the response.
				mSVProgressHUD.showSuccessWithStatus("抢单成功");
				// BaseActivity's startActivity(Class) helper builds the intent.
				startActivity(ClientOrderActivity.class);
				finish();
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_jiedan;
	}
}
