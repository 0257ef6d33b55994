/*
 * Lets the user submit a complaint. Tapping the submit button runs initTousu, which rejects blank
 * input and otherwise posts the trimmed text with the user's id and ticket through
 * ServiceController. On success the server's message shows and the field is cleared. On error the
 * server's message shows as an error and the typed text stays in place.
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
 * 投诉
 */
public class TousuActivity extends BaseActivity {
	/**
	 * Kept as a field because initTousu reads it and the success callback clears it.
	 */
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("投诉");
		content = (EditText) getView(R.id.content);
		getView(R.id.btn_tijiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initTousu();
			}
		});
	}

	private void initTousu() {
		// The text is trimmed before the check, so input of only spaces counts as empty: it shows
		// a prompt and sends nothing.
		if (TextUtils.isEmpty(content.getText().toString().trim())) {
			mSVProgressHUD.showInfoWithStatus("请输入投诉内容");
			return;
		}
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/addUserComplaintInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		// The same trimmed text that passed the check is sent.
		acd.putStringValue("content", content.getText().toString().trim());
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showSuccessWithStatus(acd.getStringValue("message"));
				// The field is cleared only on success, so after an error the user can resubmit
				// without retyping.
				content.setText("");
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
		return R.layout.activity_tousu;
	}
}
