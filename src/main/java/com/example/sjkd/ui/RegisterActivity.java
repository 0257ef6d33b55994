/*
 * Registration screen that runs in two steps. initMa sends the phone number to the SMS endpoint so
 * a code can be sent. initRegister checks the four fields locally and then posts phone, password,
 * code and the push id to the register endpoint. Both requests use the same asynchronous
 * ServiceController pattern with an IServiceLogic callback, and the server's "message" field is
 * shown on success or error. A successful registration closes the screen after one second.
 */
package com.example.sjkd.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private EditText et_phone;
    private EditText et_ma;
    private EditText et_password;
    private EditText et_password1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(baseUi.getConvertView());
        initTitle();
        initView();
        initData();
    }

    /**
     * Empty; nothing is loaded until the user presses a button.
     */
    private void initData() {

    }

    private void initView() {
        getView(R.id.btn_ma).setOnClickListener(this);
        getView(R.id.btn_login).setOnClickListener(this);
        et_phone = (EditText) getView(R.id.et_phone);
        et_ma = (EditText) getView(R.id.et_ma);
        et_password = (EditText) getView(R.id.et_password);
        et_password1 = (EditText) getView(R.id.et_password1);
    }

    private void initTitle(){
        setBack();
        showTitle("注册");
    }

    @Override
    public int setLayout() {
        return R.layout.activity_register;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ma:
                // Hides the soft keyboard through the phone field's window token before the code
                // request starts.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_phone.getWindowToken(),0); //强制隐藏键盘

                initMa();
                break;
            case R.id.btn_login:
                initRegister();
                break;
        }
    }

    /**
     * Only checks that the trimmed phone number is non-empty; no format is checked here. An empty
     * value shows an error and sends nothing.
     */
    private void initMa() {
        final String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)){
            mSVProgressHUD.showErrorWithStatus("请输入手机号");
        }else {
            mSVProgressHUD.showWithStatus("加载中...");
            AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
            // 第一个参数为使用方和模块自己的逻辑接口地址
            acd.putStringValue("url", App.ROOTURL + "/Api/index/sms");
            // 第二个参数为接口所定义和需要的解析参数;
            acd.putStringValue("mobile",phone);
            // "type" is sent as a fixed "1" with every code request from this screen.
            acd.putStringValue("type","1");
            // 第三个参数为异步执行后回调触发的接口对象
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
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: phone, code, either
     * password empty, then mismatch. Values are trimmed before comparison, so "abc" and "abc "
     * count as equal.
     */
    private void initRegister() {
        String phone = et_phone.getText().toString().trim();
        String ma = et_ma.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        String password1 = et_password1.getText().toString().trim();
        if (TextUtils.isEmpty(phone)){
            mSVProgressHUD.showErrorWithStatus("请输入手机号");
        }else if (TextUtils.isEmpty(ma)){
            mSVProgressHUD.showErrorWithStatus("请输入验证码");
        }else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password1)){
            mSVProgressHUD.showErrorWithStatus("请输入密码");
        }else if (!password.equals(password1)){
            mSVProgressHUD.showErrorWithStatus("两次密码不一致");
        }else {
            mSVProgressHUD.showWithStatus("加载中...");
            AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
            acd.putStringValue("url", App.ROOTURL + "/Api/user/reg");
            acd.putStringValue("mobile",phone);
            acd.putStringValue("password",password);
            acd.putStringValue("code",ma);
            // App.jpushId is sent as "deviceinfo" with the registration.
            acd.putStringValue("deviceinfo", App.jpushId);
            acd.putObjectValue("iservice", new IServiceLogic() {
                @Override
                public AbstractCommonData doSuccess(AbstractCommonData acd) {
                    mSVProgressHUD.dismiss();
                    mSVProgressHUD.showSuccessWithStatus(acd.getStringValue("message"));


                    // The finish is posted with a 1000 ms delay so the success message is visible
                    // before the screen closes.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    };
                    handler.postDelayed(runnable, 1000);

                    return null;
                }

                @Override
                public AbstractCommonData doError(AbstractCommonData acd) {
                    // On error the fields keep their contents, so the user can correct them and
                    // resubmit.
                    mSVProgressHUD.dismiss();
                    mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));

                    return null;
                }
            });

            ServiceController.addService(acd, this);
        }
    }
}
