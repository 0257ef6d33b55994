/*
 * Shows a list screen that, when created, sends one request for page 1 of the signed-in user's
 * records and fills the ListView from the reply. The request is an AbstractCommonData map holding
 * the url, the user's id and ticket, and an IServiceLogic callback. ServiceController.addService
 * sends it. On success the callback binds a MessageAdapter over the reply's data array; on error
 * it shows the reply's message. Subclasses get the same flow by changing title and path.
 */
package com.example.sjkd.ui.my;

import android.os.Bundle;
import android.widget.ListView;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.adapter.MessageAdapter;

/**
 * 消息列表（我的评价同样显示标题、内容、时间）
 */
public class MessageActivity extends BaseActivity {
	/**
	 * onCreate reads title and path, so a subclass has to set them before onCreate runs, as an
	 * instance initializer does.
	 */
	protected String title = "消息";
	protected String path = "/Api/user/getUserMessageListInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle(title);
		final ListView listview = (ListView) getView(R.id.listview);
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + path);
		// This needs a signed-in user, because App.acd is dereferenced here.
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		// Only page 1 is ever requested, and no later pages are loaded.
		acd.putStringValue("page", "1");
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				listview.setAdapter(new MessageAdapter(acd.getArrayValue("data"), MessageActivity.this));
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
		return R.layout.activity_message;
	}
}
