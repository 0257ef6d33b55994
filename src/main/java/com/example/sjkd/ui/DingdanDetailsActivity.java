/*
 * Shows one order's details loaded from the server and lets the user dial either contact or grab
 * the order. onCreate sets the layout, then the title, then looks up the views, and only then
 * starts the detail request, because its success callback writes into those views. Each request is
 * an AbstractCommonData map holding the url, the parameters and an iservice callback, handed to
 * ServiceController.addService. The grab request sends the user id and ticket from App.acd, which
 * LoginActivity fills on login. When the grab succeeds, the activity opens ClientOrderActivity and
 * finishes with result code 1.
 */
package com.example.sjkd.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

public class DingdanDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Views filled from the detail response; start_phone and end_phone also supply the numbers
	 * that are dialed.
	 */
	private TextView start_address, name, start_phone , end_address, name1, end_phone,
	type , price , meter , weiget , beizhu , qujiantime,fanshi;
	private ImageView iv1,iv2;
	private Button btn_qiangdan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(baseUi.getConvertView());
		initTitle();
		initView();
		initData();
	}

	private void initData() {
		// The grab button is made visible only when the flag extra equals 1; any other value, or
		// no flag, leaves the visibility set by the layout.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("flag"))){
			if("1".equals(getIntent().getStringExtra("flag"))){
				btn_qiangdan.setVisibility(View.VISIBLE);
			}
		}

		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",App.ROOTURL + "/Api/index/getOrderOneInfo");
		// The order id comes from the launching intent's id extra.
		acd.putStringValue("id",getIntent().getStringExtra("id"));
		acd.putObjectValue("iservice",new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				// Every field is read from the response's data sub-object.
				start_address.setText(acd.getDataValue("data").getStringValue("start_address_name"));
				end_address.setText(acd.getDataValue("data").getStringValue("end_address_name"));
				name.setText(acd.getDataValue("data").getStringValue("start_username"));
				name1.setText(acd.getDataValue("data").getStringValue("end_username"));
				start_phone.setText(acd.getDataValue("data").getStringValue("start_username_tel"));
				end_phone.setText(acd.getDataValue("data").getStringValue("end_username_tel"));
				type.setText(acd.getDataValue("data").getStringValue("goods_name"));
				price.setText("总价:"+acd.getDataValue("data").getStringValue("goods_amount")+"元");
				meter.setText("距离:"+acd.getDataValue("data").getStringValue("meter"));
				beizhu.setText(acd.getDataValue("data").getStringValue("goods_note"));
				fanshi.setText(acd.getDataValue("data").getStringValue("vehicle_name"));
				weiget.setText("重量:"+acd.getDataValue("data").getStringValue("goods_kg")+"kg");
				// An empty fetch_time shows a fixed text in place of a time; otherwise the raw
				// value is shown.
				if("".equals(acd.getDataValue("data").getStringValue("fetch_time"))){
					qujiantime.setText("立即取件");
				}else{
					qujiantime.setText(acd.getDataValue("data").getStringValue("fetch_time"));
				}

				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				// The error text is the response's top-level message field, not a field inside
				// data.
				mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
				return null;
			}
		});
		ServiceController.addService(acd,this);
	}

	private void initView() {
		btn_qiangdan = (Button) getView(R.id.btn_qiangdan);
		btn_qiangdan.setOnClickListener(this);
		start_address = (TextView) getView(R.id.start_address);
		end_address = (TextView) getView(R.id.end_address);
		name = (TextView) getView(R.id.name);
		name1 = (TextView) getView(R.id.name1);
		start_phone = (TextView) getView(R.id.start_phone);
		end_phone = (TextView) getView(R.id.end_phone);
		type = (TextView) getView(R.id.type);
		price = (TextView) getView(R.id.price);
		meter = (TextView) getView(R.id.meter);
		weiget = (TextView) getView(R.id.weiget);
		beizhu = (TextView) getView(R.id.beizhu);
		qujiantime = (TextView) getView(R.id.qujiantime);
		fanshi = (TextView) getView(R.id.fanshi);
		// iv1 and iv2 share this activity's onClick, which tells them apart by view id.
		getView(R.id.iv1).setOnClickListener(this);
		getView(R.id.iv2).setOnClickListener(this);

	}

	private void initTitle() {
		setBack();
		showTitle("订单详情");
	}

	@Override
	public int setLayout() {
		return R.layout.activity_dingdan_details;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv1:
			// Dials whatever text the phone view shows at click time, so before the detail load
			// succeeds this is the layout's initial text.
			initDialog(start_phone.getText().toString());
			break;
		case R.id.iv2:
			initDialog(end_phone.getText().toString());
			break;
		case R.id.btn_qiangdan:
			initQiangdan();
			break;
		default:
			break;
		}
	}

	private void initQiangdan() {
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",App.ROOTURL + "/Api/order/addUserGrabOrderOneInfo");
		// user_id and ticket come from App.acd, the data of the login response, so this request
		// depends on a completed login.
		acd.putStringValue("user_id",App.acd.getStringValue("id"));
		acd.putStringValue("id", getIntent().getStringExtra("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showSuccessWithStatus("抢单成功");
				Intent intent = new Intent();
				// Opens ClientOrderActivity, then sets result code 1 for the caller before this
				// screen finishes.
				intent.setClass(DingdanDetailsActivity.this,ClientOrderActivity.class);
				startActivity(intent);
				setResult(1);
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

	/**
	 * Asks for confirmation showing the given number, then opens the dialer with a tel: URI built
	 * from the same string; cancelling does nothing.
	 */
	private void initDialog(final String string) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定拨打" + string + "?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + string));
						startActivity(intent);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {

					}
				});
		builder.show();
	}
}
