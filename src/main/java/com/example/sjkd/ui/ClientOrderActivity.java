/*
 * Lists the orders taken by the current user. Each time the screen resumes it requests page 1 of
 * getUserOrderListInfo with to=2 and orderType=1 and fills the list through QiangdanAdapter.
 * Tapping a row opens DingdanDetailsActivity with that order's id.
 */
package com.example.sjkd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.adapter.QiangdanAdapter;

import java.util.List;

/** 我接的订单 */
public class ClientOrderActivity extends BaseActivity {
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("我接的订单");
		listview = (ListView) getView(R.id.listview);
	}

	@Override
	protected void onResume() {
		// Loading in onResume refreshes the list after returning from the detail screen, and each
		// load sets a new adapter.
		super.onResume();
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/getUserOrderListInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("to", "2");
		acd.putStringValue("orderType", "1");
		// Only the first page is requested.
		acd.putStringValue("page", "1");
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				// Final so the click listener reads the same list the adapter shows; a row
				// position indexes straight into it.
				final List<AbstractCommonData> list = acd.getArrayValue("data");
				listview.setAdapter(new QiangdanAdapter(list, ClientOrderActivity.this));
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(ClientOrderActivity.this, DingdanDetailsActivity.class);
						intent.putExtra("id", list.get(position).getStringValue("id"));
						startActivity(intent);
					}
				});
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
		return R.layout.activity_client_order;
	}
}
