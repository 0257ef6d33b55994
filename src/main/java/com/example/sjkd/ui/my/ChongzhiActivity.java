/*
 * Top-up screen: a non-blank amount from the single input field is posted to addUserRechargeInfo.
 * The server's message is shown on success and on error alike, and the screen stays open after
 * success.
 */
package com.example.sjkd.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

/**
 * 充值：输入金额后支付
 */
public class ChongzhiActivity extends BaseActivity {
	private EditText et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("充值");
		et = (EditText) getView(R.id.et);
		getView(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPay();
			}
		});
	}

	private void initPay() {
		// Only blank input is rejected; the trimmed text is sent as typed, with no check that it
		// is a number.
		if (TextUtils.isEmpty(et.getText().toString().trim())) {
			mSVProgressHUD.showInfoWithStatus("请输入充值金额");
			return;
		}
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/addUserRechargeInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("money", et.getText().toString().trim());
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showSuccessWithStatus(acd.getStringValue("message"));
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
		return R.layout.activity_chongzhi;
	}
}
