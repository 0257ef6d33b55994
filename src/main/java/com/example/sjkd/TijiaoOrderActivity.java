/*
 * Order confirmation screen: the previous screen passes every order field as string intent extras,
 * which are shown as one summary text and then mapped onto the addOrderOneInfo request.
 * Coordinates and the area id come from static App fields, not from the intent. On success it sets
 * App.ok, returns to MainActivity and closes itself; on error it shows the server message and
 * stays open.
 */
package com.example.sjkd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.ui.MainActivity;

/** 确认订单并提交 */
public class TijiaoOrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("确认订单");
		// A missing extra shows up as the text null in the summary, because string concatenation
		// turns a null reference into "null".
		Intent in = getIntent();
		((TextView) getView(R.id.info)).setText("寄件地址：" + in.getStringExtra("ji_address")
				+ "\n寄件人：" + in.getStringExtra("name") + " " + in.getStringExtra("phone")
				+ "\n收件地址：" + in.getStringExtra("shou_address")
				+ "\n收件人：" + in.getStringExtra("name1") + " " + in.getStringExtra("phone1")
				+ "\n物品：" + in.getStringExtra("type") + "  " + in.getStringExtra("num") + "公斤"
				+ "\n备注：" + in.getStringExtra("beizhu")
				+ "\n发票：" + in.getStringExtra("fp_name") + " " + in.getStringExtra("fp_address")
				+ "\n小费：" + in.getStringExtra("plus_amount") + "元"
				+ "\n取件时间：" + in.getStringExtra("time"));
		((TextView) getView(R.id.total)).setText("总价：" + in.getStringExtra("total") + "元");
		getView(R.id.btn_tijiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initTijiao();
			}
		});
	}

	private void initTijiao() {
		// Reads the same intent again, so the request carries the values the summary showed.
		Intent in = getIntent();
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/order/addOrderOneInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("start_address_name", in.getStringExtra("ji_address"));
		acd.putStringValue("start_username", in.getStringExtra("name"));
		acd.putStringValue("start_username_tel", in.getStringExtra("phone"));
		// Sender and receiver coordinates and the district id are taken from App statics, not from
		// the intent.
		acd.putStringValue("start_address_lat", App.fa_lat);
		acd.putStringValue("start_address_lng", App.fa_lng);
		acd.putStringValue("end_address_name", in.getStringExtra("shou_address"));
		acd.putStringValue("end_username", in.getStringExtra("name1"));
		acd.putStringValue("end_username_tel", in.getStringExtra("phone1"));
		acd.putStringValue("end_address_lat", App.shou_lat);
		acd.putStringValue("end_address_lng", App.shou_lng);
		acd.putStringValue("area_id", App.fa_id3);
		acd.putStringValue("goods_name", in.getStringExtra("type"));
		acd.putStringValue("goods_kg", in.getStringExtra("num"));
		acd.putStringValue("goods_note", in.getStringExtra("beizhu"));
		acd.putStringValue("vehicleid", in.getStringExtra("vehicleid"));
		acd.putStringValue("invoice_title", in.getStringExtra("fp_name"));
		acd.putStringValue("invoice_address", in.getStringExtra("fp_address"));
		acd.putStringValue("plus_amount", in.getStringExtra("plus_amount"));
		// 积分抵扣总价的10%，每个积分抵一元
		acd.putStringValue("integral", TextUtils.isEmpty(in.getStringExtra("integral")) ? "0"
				: String.valueOf((int) Math.ceil(Float.valueOf(in.getStringExtra("price")) * 0.1)));
		// The immediate-pickup label is sent as an empty fetch_time; any other time text is sent
		// as it is.
		acd.putStringValue("fetch_time", "立即取件".equals(in.getStringExtra("time")) ? "" : in.getStringExtra("time"));
		acd.putStringValue("goods_amount", in.getStringExtra("total"));
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				toast(acd.getStringValue("message"));
				// Set before MainActivity is started, so the flag is in place when that screen
				// comes back.
				App.ok = true;
				Intent intent = new Intent(TijiaoOrderActivity.this, MainActivity.class);
				// CLEAR_TOP finishes the screens above an existing MainActivity in the task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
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

	@Override
	public int setLayout() {
		return R.layout.activity_tijiao_order;
	}
}
