/*
 * Withdrawal screen. It shows the balance passed in the "money" extra, checks the entered amount
 * against that balance, and opens the card withdrawal screen or the other-method screen depending
 * on which radio button is checked.
 */
package com.example.sjkd.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.TixianCardActivity;
import com.example.sjkd.TixianOtherActivity;

public class TixianActivity extends BaseActivity implements OnClickListener {
	private RadioGroup rg;
	/**
	 * Set to true once the scan over the RadioGroup finds a checked button.
	 */
	private boolean zhifu = false;
	private TextView money;
	private EditText et;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("提现");
		getView(R.id.btn_tixian).setOnClickListener(this);
		rg = (RadioGroup) this.getView(R.id.rg);// 分组
		money = (TextView)this.getView(R.id.money);
		et = (EditText)this.getView(R.id.et);
		// The balance text is replaced only when the caller passed a non-empty "money" extra.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("money"))){
			money.setText(getIntent().getStringExtra("money"));
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_tixian;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tixian:
			if (TextUtils.isEmpty(et.getText().toString().trim())) {
				mSVProgressHUD.showInfoWithStatus("请输入金额");
			} else if (Float.valueOf(et.getText().toString()) > Float
					.valueOf(money.getText().toString())) {
				mSVProgressHUD.showInfoWithStatus("余额不足,请正确输入");
			} else {
				for (int i = 0; i < rg.getChildCount(); i++) {// 遍历RadioGroup里面的RadioButton
					RadioButton rb = (RadioButton) rg.getChildAt(i);
					if (rb.isChecked()) {
						zhifu = true;
					}
				}
				if (zhifu) {
					// The choice depends on child order: index 1 opens TixianCardActivity, and
					// index 0 opens TixianOtherActivity with "weixin" set to "1".
					RadioButton rb = (RadioButton) rg.getChildAt(1);
					if (rb.isChecked()) {
						Intent intent = new Intent(TixianActivity.this,
								TixianCardActivity.class);
						// The trimmed amount is forwarded, not the raw field text.
						intent.putExtra("money", et.getText().toString().trim());
						startActivity(intent);
					} else {
						RadioButton rb2 = (RadioButton) rg.getChildAt(0);
						if (rb2.isChecked()) {
							Intent intent = new Intent(TixianActivity.this,
									TixianOtherActivity.class);
							intent.putExtra("weixin", "1");
							intent.putExtra("money", et.getText().toString().trim());
							startActivity(intent);
						} 
					}
				} else {
					mSVProgressHUD.showInfoWithStatus("请选择支付方式");
				}
			}
			break;

		default:
			break;
		}
	}
}
