/*
 * Account screen. It loads the user's balance and account records from the server, shows the
 * records in a list, and refreshes them whenever the screen comes back to the front. Its two
 * buttons open the recharge screen or the withdrawal screen, and the withdrawal screen receives
 * the displayed balance.
 */
package com.example.sjkd.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.adapter.ZhanghuAdapter;

import java.util.ArrayList;
import java.util.List;

public class ZhanghuActivity extends BaseActivity implements OnClickListener {

	private List<AbstractCommonData> list = new ArrayList<AbstractCommonData>();
	private ListView listview;
	private ZhanghuAdapter adapter;
	private TextView money;
	private TextView yuan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		initView();
		initData();
	}

	/**
	 * Reloads after returning from recharge or withdrawal. Because onCreate also calls initData, a
	 * fresh start sends two requests.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Asks only for page "1" and authenticates with the user id and ticket kept in App.acd.
	 */
	private void initData() {
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",App.ROOTURL + "/Api/user/getUserAccountInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("page", "1");
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				// The response nests the values under "data": "money" holds the balance and
				// "accountList" holds the rows.
				money.setText(acd.getDataValue("data").getStringValue("money"));
				List<AbstractCommonData> list=acd.getDataValue("data").getArrayValue("accountList");
				// The yuan label is made visible only once a balance has arrived.
				yuan.setVisibility(View.VISIBLE);
				// A new adapter is built on each response, so a reload replaces the whole list
				// instead of adding to it.
				adapter = new ZhanghuAdapter(list,
						ZhanghuActivity.this);
				listview.setAdapter(adapter);
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.showErrorWithStatus(acd
						.getStringValue("message"));
				return null;
			}

		});
		ServiceController.addService(acd, this);
	}

	private void initView() {
		getView(R.id.btn_chongzhi).setOnClickListener(this);
		getView(R.id.btn_tixian).setOnClickListener(this);
		listview = (ListView) this.getView(R.id.listview);
		money = (TextView) this.getView(R.id.money);
		yuan = (TextView) this.getView(R.id.yuan);
	}

	private void initTitle() {
		setBack();
		showTitle("我的账户");
	}

	@Override
	public int setLayout() {
		return R.layout.activity_zhanghu;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_chongzhi:
			startActivity(ChongzhiActivity.class);
			break;
		case R.id.btn_tixian:
			Intent intent = new Intent(ZhanghuActivity.this,
					TixianActivity.class);
			// Passes the displayed balance text, which TixianActivity shows and compares the
			// entered amount against.
			intent.putExtra("money", money.getText().toString());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
