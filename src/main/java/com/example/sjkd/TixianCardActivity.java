/*
 * Withdrawal form: it shows the amount passed in the money extra and posts a withdrawal with the
 * account details read from the form. The weixin extra fixes the type as 1 or 2 once in onCreate,
 * and that type decides the title and the bank value. Field reads go through text, which returns
 * an empty string for any id the current layout lacks, so TixianOtherActivity can swap in another
 * layout and keep this flow.
 */
package com.example.sjkd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.ui.my.ZhanghuActivity;

/** 提现到银行卡（weixin=1 时提现到微信） */
public class TixianCardActivity extends BaseActivity {
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		// Any value other than "1", a missing extra included, means type 2.
		type = "1".equals(getIntent().getStringExtra("weixin")) ? "1" : "2";
		showTitle("1".equals(type) ? "提现到微信" : "提现到银行卡");
		((TextView) getView(R.id.money)).setText(getIntent().getStringExtra("money"));
		getView(R.id.btn_tijiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initTixian();
			}
		});
	}

	/**
	 * An absent view gives an empty string; otherwise the trimmed text is returned.
	 */
	private String text(int id) {
		View view = getView(id);
		return view == null ? "" : ((TextView) view).getText().toString().trim();
	}

	private void initTixian() {
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/addUserWithdrawInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("money", getIntent().getStringExtra("money"));
		acd.putStringValue("type", type);
		acd.putStringValue("account", text(R.id.card));
		acd.putStringValue("name", text(R.id.name));
		// Type 1 always sends a fixed label and never reads a bank field.
		acd.putStringValue("bank", "1".equals(type) ? "微信" : text(R.id.bank));
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showSuccessWithStatus(acd.getStringValue("message"));
				// Waits one second so the success HUD stays visible, then returns to
				// ZhanghuActivity; CLEAR_TOP with SINGLE_TOP reuses an existing instance instead
				// of creating a new one.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(TixianCardActivity.this, ZhanghuActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}
				}, 1000);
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
		return R.layout.activity_tixian_card;
	}
}
