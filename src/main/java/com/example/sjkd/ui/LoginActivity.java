/*
 * Logs the user in with phone and password and keeps both in preferences for the next visit.
 * initView prefills the fields from SPUtil and, when a saved phone exists and App.isAutoLogin is
 * set, submits at once. The login button submits after hiding the keyboard. A successful response
 * stores its data in App.acd, from which later requests read the user id and ticket, then opens
 * MainActivity and closes this screen.
 */
package com.example.sjkd.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.utils.SPUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPhone, etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(baseUi.getConvertView());
		initTitle();
		initView();
	}

	private void initData() {
		// Both inputs are trimmed, so input made only of whitespace counts as empty and fails the
		// checks below.
		final String phone = etPhone.getText().toString().trim();
		final String password = etPassword.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			mSVProgressHUD.showErrorWithStatus("请输入手机号");
		} else if (TextUtils.isEmpty(password)) {
			mSVProgressHUD.showErrorWithStatus("请输入密码");
		} else {
			mSVProgressHUD.showWithStatus("加载中...");
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url",
					App.ROOTURL + "/Api/user/login");
			acd.putStringValue("mobile", phone);
			acd.putStringValue("password", password);
			// deviceinfo sends App.jpushId along with the credentials.
			acd.putStringValue("deviceinfo", App.jpushId);
			acd.putObjectValue("iservice", new IServiceLogic() {

				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					mSVProgressHUD.dismiss();
					mSVProgressHUD.showSuccessWithStatus("登录成功");
					// The saved mobile is the one the server returns, while the saved password is
					// the one typed.
					SPUtil.put(LoginActivity.this, "mobile", acd.getDataValue("data").getStringValue("mobile"));
					SPUtil.put(LoginActivity.this, "password", password);
					App.acd = acd.getDataValue("data");

					startActivity(MainActivity.class);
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

	}

	private void initView() {
		getView(R.id.btn_login).setOnClickListener(this);
		getView(R.id.btn_forgetps).setOnClickListener(this);
		getView(R.id.btn_register).setOnClickListener(this);
		etPhone = (EditText) getView(R.id.et_phone);
		etPassword = (EditText) getView(R.id.et_password);
		etPhone.setText(SPUtil.getString(LoginActivity.this, "mobile"));
		etPassword.setText(SPUtil.getString(LoginActivity.this, "password"));

		// Auto-login runs only with a saved phone and the flag set. Otherwise the flag is set to
		// true, so this time the screen waits for a tap, and a later creation with a saved phone
		// logs in automatically.
		if(!TextUtils.isEmpty(etPhone.getText().toString()) && App.isAutoLogin){
			initData();
		}else{
			App.isAutoLogin = true;
		}
	}

	private void initTitle() {
		setBack();
		showTitle("登录");
	}

	@Override
	public int setLayout() {
		return R.layout.activity_login;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard through the password field's window token before submitting.
			imm.hideSoftInputFromWindow(etPassword.getWindowToken(),0);
			initData();
			break;
		case R.id.btn_forgetps:
			startActivity(ForgetPsActivity.class);
			break;
		case R.id.btn_register:
			startActivity(RegisterActivity.class);
			break;
		default:
			break;
		}

	}
}
