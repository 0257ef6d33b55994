/*
 * Shows the user's integral total and history by sending one request to the getUserIntegralInfo
 * endpoint through ServiceController and filling the screen from its callbacks. The user id and
 * ticket come from App.acd, so that field must be set before this screen opens. doSuccess reads
 * integral and integralList from the data object, and doError shows the returned message.
 */
package com.example.sjkd;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.adapter.JifenAdapter;

import java.util.ArrayList;
import java.util.List;

public class JifenActivity extends BaseActivity {
	private ListView listview;
	private TextView jifen;
	private List<AbstractCommonData> list = new ArrayList<AbstractCommonData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		listview = (ListView) getView(R.id.listview);
		jifen = (TextView) getView(R.id.jifen);
		initData();
	}

	private void initData() {
		mSVProgressHUD.showWithStatus("加载中...");
		final AbstractCommonData aCommonData = DataConvertFactory.getInstanceEmpty();
		aCommonData.putStringValue("url", App.ROOTURL + "/Api/user/getUserIntegralInfo");
		aCommonData.putStringValue("user_id", App.acd.getStringValue("id"));
		aCommonData.putStringValue("ticket", App.acd.getStringValue("ticket"));
		// Only the first page is requested; nothing here asks for later pages.
		aCommonData.putStringValue("page", "1");
		aCommonData.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData connectVo) {
				// The progress indicator shown at the start of initData is dismissed on both the
				// success and the error path before the result is used.
				mSVProgressHUD.dismiss();
				jifen.setText(connectVo.getDataValue("data").getStringValue("integral"));
				list = connectVo.getDataValue("data").getArrayValue("integralList");
				listview.setAdapter(new JifenAdapter(list, JifenActivity.this));
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData connectVo) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showErrorWithStatus(connectVo.getStringValue("message"));
				return null;
			}
		});
		ServiceController.addService(aCommonData, this);
	}

	private void initTitle() {
		setBack();
		showTitle("我的积分");
	}

	@Override
	public int setLayout() {
		return R.layout.activity_jifen;
	}

}
