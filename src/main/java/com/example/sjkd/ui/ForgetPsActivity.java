/*
 * Password reset screen where one click handler serves two buttons: btn_ma asks the sms endpoint
 * for a code, and btn_login sends the code and new password to resetPassword. Both buttons share
 * the phone check and the same request callbacks. Only a successful reset closes the screen, one
 * second after the success message.
 */
package com.example.sjkd.ui;

import android.os.Bundle;
import android.os.Handler;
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

/** 忘记密码：验证码重置密码 */
public class ForgetPsActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_phone, et_ma, et_password, et_password1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("忘记密码");
		getView(R.id.btn_ma).setOnClickListener(this);
		getView(R.id.btn_login).setOnClickListener(this);
		et_phone = (EditText) getView(R.id.et_phone);
		et_ma = (EditText) getView(R.id.et_ma);
		et_password = (EditText) getView(R.id.et_password);
		et_password1 = (EditText) getView(R.id.et_password1);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_forget_ps;
	}

	@Override
	public void onClick(View v) {
		// The phone check runs first for both buttons; the code and password checks below apply
		// only to the reset button.
		String phone = et_phone.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("mobile", phone);
		if (TextUtils.isEmpty(phone)) {
			mSVProgressHUD.showErrorWithStatus("请输入手机号");
			return;
		} else if (v.getId() == R.id.btn_ma) {
			acd.putStringValue("url", App.ROOTURL + "/Api/index/sms");
			acd.putStringValue("type", "2");
		} else if (TextUtils.isEmpty(et_ma.getText().toString().trim())) {
			mSVProgressHUD.showErrorWithStatus("请输入验证码");
			return;
		} else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(et_password1.getText().toString().trim())) {
			mSVProgressHUD.showErrorWithStatus("请输入密码");
			return;
		} else if (!password.equals(et_password1.getText().toString().trim())) {
			mSVProgressHUD.showErrorWithStatus("两次密码不一致");
			return;
		} else {
			acd.putStringValue("url", App.ROOTURL + "/Api/user/resetPassword");
			acd.putStringValue("code", et_ma.getText().toString().trim());
			acd.putStringValue("password", password);
		}
		// Captured as final so the callback knows whether to close; a code request leaves the
		// screen open.
		final boolean reset = v.getId() == R.id.btn_login;
		mSVProgressHUD.showWithStatus("加载中...");
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showSuccessWithStatus(acd.getStringValue("message"));
				if (reset) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
				}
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
}
