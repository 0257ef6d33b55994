/*
 * Same withdrawal flow as TixianCardActivity, built on a different layout.
 */
package com.example.sjkd;

/** 提现到微信等其他账户：账号、姓名 */
public class TixianOtherActivity extends TixianCardActivity {
	@Override
	public int setLayout() {
		return R.layout.activity_tixian_other;
	}
}
