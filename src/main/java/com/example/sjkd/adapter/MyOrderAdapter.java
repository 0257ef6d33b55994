/*
 * Fills each order row from a record in list and turns the record's numeric status into button
 * labels, a refund label and which of two button layouts shows. Taps dispatch on a button's
 * current text: cancel and review open a bottom popup whose text field is kept in a field, while
 * other labels call initOrder, open a location or republish screen, or dial a phone number. Every
 * server request is built the same way, with url, user_id and ticket from App.acd, the order id
 * and an iservice callback, then handed to ServiceController.addService. On success the callback
 * shows the server's message and calls initData on the hosting MyOrderActivity, so mContext must
 * be that activity.
 */
package com.example.sjkd.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.svprogresshud.SVProgressHUD;
import com.example.sjkd.ui.HuoWuWeiZhiActivity;
import com.example.sjkd.ui.MainActivity;
import com.example.sjkd.ui.my.MyOrderActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows and popups, build dialogs and start activities, and cast to
	 * MyOrderActivity after each successful request.
	 */
	public Context mContext;
	public List<AbstractCommonData> list;
	/**
	 * Created once in the constructor and shared by every request: each request shows it, and both
	 * its callbacks dismiss it.
	 */
	public SVProgressHUD mSVProgressHUD;
	private String t;
	private TextView tv_money;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Holds the most recently opened cancel or review popup; a submit button closes whatever popup
	 * this field points to when it is tapped.
	 */
	public PopupWindow pop;
	/**
	 * Text field of the latest cancel popup, read when that popup is submitted and by initOrder
	 * for the cancel URL.
	 */
	private EditText desc;
	public int tag = 0;
	/**
	 * Text field of the latest review popup, read by initPingjia.
	 */
	private EditText pingjia;
	public MyOrderAdapter(List<AbstractCommonData> list, Context context) {
		this.mContext = context;
		this.list = list;
		mSVProgressHUD = new SVProgressHUD(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not the order's id field.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its earlier text, visibility and listeners, so everything below is
		// set again on each call and only inflation is skipped.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.my_order_list_item_red, null);
		}
		ImageView iv1 = (ImageView) convertView.findViewById(R.id.iv1);
		ImageView iv2 = (ImageView) convertView.findViewById(R.id.iv2);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView kg = (TextView) convertView.findViewById(R.id.kg);
		TextView meter = (TextView) convertView.findViewById(R.id.meter);
		TextView fa_address = (TextView) convertView
				.findViewById(R.id.fa_address);
		TextView fa_name = (TextView) convertView.findViewById(R.id.fa_name);
		TextView fa_phone = (TextView) convertView.findViewById(R.id.fa_phone);
		TextView shou_address = (TextView) convertView
				.findViewById(R.id.shou_address);
		TextView shou_name = (TextView) convertView
				.findViewById(R.id.shou_name);
		TextView shou_phone = (TextView) convertView
				.findViewById(R.id.shou_phone);
		t = sdf.format(new Date(list.get(position).getLongValue("create_time") * 1000));
		time.setText(t);
		name.setText(list.get(position).getStringValue("goods_name"));
		// goods_kg is shown with "kg" appended, so "5" displays as "5kg".
		kg.setText(list.get(position).getStringValue("goods_kg") + "kg");
		meter.setText(list.get(position).getStringValue("meter"));
		fa_address.setText(list.get(position).getStringValue("start_address_name"));
		fa_name.setText(list.get(position).getStringValue("start_username"));
		fa_phone.setText(list.get(position).getStringValue("start_username_tel"));
		shou_address.setText(list.get(position).getStringValue("end_address_name"));
		shou_name.setText(list.get(position).getStringValue("end_username"));
		shou_phone.setText(list.get(position).getStringValue("end_username_tel"));
		// Each call installs fresh listeners, replacing those of a recycled row; the captured
		// position selects the record when tapped, iv1 dialing the sender's phone and iv2 the
		// receiver's.
		iv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initDialog(list.get(position).getStringValue("start_username_tel"));
			}
		});
		iv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initDialog(list.get(position).getStringValue("end_username_tel"));
			}
		});
		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.my_order_list_item_layout);
		final Button btn1 = (Button) convertView
				.findViewById(R.id.my_order_list_item_btn1);
		final Button btn2 = (Button) convertView
				.findViewById(R.id.my_order_list_item_btn2);
		TextView tuikuan = (TextView) convertView
				.findViewById(R.id.tuikuan);
		LinearLayout layout1 = (LinearLayout) convertView
				.findViewById(R.id.my_order_list_item_layout_btn1);
		LinearLayout layout2 = (LinearLayout) convertView
				.findViewById(R.id.my_order_list_item_layout_btn2);

		// Integer.valueOf throws NumberFormatException for a null or non-numeric status. Statuses
		// 2, 4 and 5 show layout1 and hide layout2, while 3, 6, 7 and 9 do the reverse, and 8
		// hides both and shows the refund label. Any other value leaves the recycled row's
		// previous labels and visibility.
		switch (Integer.valueOf(list.get(position).getStringValue("status"))) {
		case 2:
			btn1.setText("取消订单");
			btn2.setText("确认取件");
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			tuikuan.setVisibility(View.GONE);
			break;
		case 3:
			btn1.setText("取消订单");
			btn2.setText("确认取件");
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			tuikuan.setVisibility(View.INVISIBLE);
			break;
		case 4:
			btn1.setText("查看位置");
			btn2.setText("确认取件");
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			tuikuan.setVisibility(View.INVISIBLE);
			break;
		case 5:
			btn1.setText("确认收货");
			btn2.setText("确认取件");
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			tuikuan.setVisibility(View.INVISIBLE);
			break;
		case 6:
			btn1.setText("删除");
			btn2.setText("评价");
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			tuikuan.setVisibility(View.INVISIBLE);
			break;
		case 7:
			// Status 7 shows "退款中" in red, and status 8 below shows "已退款" in gray; the other cases
			// hide this label.
			tuikuan.setVisibility(View.VISIBLE);
			tuikuan.setTextColor(Color.RED);
			tuikuan.setText("退款中");
			layout2.setVisibility(View.VISIBLE);
			btn1.setText("取消订单");
			btn2.setText("重新发布");
			layout1.setVisibility(View.GONE);
			break;
		case 8:
			tuikuan.setText("已退款");
			tuikuan.setTextColor(Color.GRAY);
			layout2.setVisibility(View.GONE);
			tuikuan.setVisibility(View.VISIBLE);
			btn1.setText("取消订单");
			btn2.setText("重新发布");
			layout1.setVisibility(View.GONE);
			break;
		case 9:
			btn1.setText("删除");
			btn2.setText("已评价");
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			tuikuan.setVisibility(View.INVISIBLE);
			break;
		}
		// The action is chosen by the label set in the switch above, so renaming a label there
		// requires changing the matching equals check here. A label with no branch, such as "删除",
		// does nothing when tapped.
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btn1.getText().toString().equals("取消订单")) {
					// Each tap builds a new popup and reassigns pop and desc, so submit reads the
					// field from the popup that was just opened.
					pop = new PopupWindow();
					View view = LayoutInflater.from(mContext).inflate(
							R.layout.pop_cancel, null);
					desc = (EditText) view.findViewById(R.id.desc);
					Button btn_tijiao = (Button) view.findViewById(R.id.btn_tijiao);
					btn_tijiao.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// The popup closes before the request; whatever is in desc, including
							// an empty string, is sent as cancel_desc.
							pop.dismiss();
							mSVProgressHUD.showWithStatus("加载中...");
							AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
							acd.putStringValue("url", App.ROOTURL + "/Api/user/cancelUserOrderOneInfo");
							acd.putStringValue("user_id", App.acd.getStringValue("id"));
							acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
							acd.putStringValue("id", list.get(position).getStringValue("id"));
							acd.putStringValue("cancel_desc", desc.getText().toString());
							acd.putObjectValue("iservice", new IServiceLogic() {
								
								@Override
								public AbstractCommonData doSuccess(AbstractCommonData acd) {
									mSVProgressHUD.dismiss();
									mSVProgressHUD.showSuccessWithStatus(acd.getStringValue("message"));
									((MyOrderActivity)mContext).initData();
									return null;
								}
								
								@Override
								public AbstractCommonData doError(AbstractCommonData acd) {
									mSVProgressHUD.dismiss();
									return null;
								}
							});
							ServiceController.addService(acd, mContext);
						}
						
					});
					// Focusable with INPUT_METHOD_NEEDED and ADJUST_RESIZE lets the text field
					// take the soft keyboard and keeps the popup visible above it. The transparent
					// background together with outside touch lets a tap outside close it, and it
					// opens at the bottom of v's window.
					pop.setContentView(view);
					pop.setOutsideTouchable(true);
					pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					pop.setTouchable(true);
					pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
					pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					pop.setFocusable(true);
					pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				} else if (btn1.getText().toString().equals("查看位置")) {
					Intent intent = new Intent(mContext,
							HuoWuWeiZhiActivity.class);
					// Uses the moving coordinates when move_address_lat is non-empty, otherwise
					// the start address. For example, an empty move_address_lat sends
					// start_address_lat and start_address_lng. Only lat is checked.
					if(TextUtils.isEmpty(list.get(position).getStringValue("move_address_lat"))){
						intent.putExtra("lat", list.get(position).getStringValue("start_address_lat"));
						intent.putExtra("lng", list.get(position).getStringValue("start_address_lng"));
					} else {
						intent.putExtra("lat", list.get(position).getStringValue("move_address_lat"));
						intent.putExtra("lng", list.get(position).getStringValue("move_address_lng"));
					}
					mContext.startActivity(intent);
				} else if(btn1.getText().toString().equals("确认收货")){
					// Confirming receipt is a single request with no extra input, so it goes
					// through initOrder.
					initOrder("/Api/user/confirmGoodsReceiptUserOrderOneInfo",position);
				}
			}
		});
		// Same dispatch rule as btn1: "确认取件" confirms pickup through initOrder, "评价" opens the
		// review popup and "重新发布" opens MainActivity. "已评价" has no branch.
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btn2.getText().toString().equals("确认取件")) {
					initOrder("/Api/user/confirmUserOrderOneInfo",position);
				}else if(btn2.getText().toString().equals("评价")){
					pop = new PopupWindow();
					View view = LayoutInflater.from(mContext).inflate(
							R.layout.pop_pingjia, null);
					pingjia = (EditText) view.findViewById(R.id.pingjia);
					Button btn_tijiao = (Button) view.findViewById(R.id.btn_tijiao);
					btn_tijiao.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							pop.dismiss();
							// initPingjia reads the pingjia field that was assigned when this
							// popup was built.
							initPingjia(position);
						}
						
					});
					pop.setContentView(view);
					pop.setOutsideTouchable(true);
					pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					pop.setTouchable(true);
					pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
					pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					pop.setFocusable(true);
					pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}else if(btn2.getText().toString().equals("重新发布")){
					// Republishing prefills MainActivity with the order's start and end names and
					// coordinates under fa_ and shou_ keys.
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("fa_address", list.get(position).getStringValue("start_address_name"));
					intent.putExtra("shou_address", list.get(position).getStringValue("end_address_name"));
					intent.putExtra("fa_lat", list.get(position).getStringValue("start_address_lat"));
					intent.putExtra("fa_lng", list.get(position).getStringValue("start_address_lng"));
					intent.putExtra("shou_lat", list.get(position).getStringValue("end_address_lat"));
					intent.putExtra("shou_lng", list.get(position).getStringValue("end_address_lng"));
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	/**
	 * Sends the review for the order at position. Text that is empty after trimming, such as "
	 * ", only shows an info message and sends nothing; otherwise the trimmed text is sent as
	 * content.
	 */
	private void initPingjia(final int position) {
		if(TextUtils.isEmpty(pingjia.getText().toString().trim())){
			mSVProgressHUD.showInfoWithStatus("请评价");
		} else {
			mSVProgressHUD.showWithStatus("加载中...");
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url", App.ROOTURL + "/Api/user/addUserOrderOneCommentInfo");
			acd.putStringValue("user_id", App.acd.getStringValue("id"));
			acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
			acd.putStringValue("id", list.get(position).getStringValue("id"));
			acd.putStringValue("content", pingjia.getText().toString().trim());
			acd.putObjectValue("iservice", new IServiceLogic() {
				
				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					mSVProgressHUD.dismiss();
					// A success shows the server's message and reloads the list through the
					// hosting activity, so status changes appear in new row states.
					mSVProgressHUD.showSuccessWithStatus(acd.getStringValue("message"));
					((MyOrderActivity)mContext).initData();
					return null;
				}
				
				@Override
				public AbstractCommonData doError(AbstractCommonData acd) {
					// On error the HUD is only dismissed; no message is shown from here.
					mSVProgressHUD.dismiss();
					return null;
				}
			});
			ServiceController.addService(acd, mContext);
		}
	}

	// 订单操作
	private void initOrder(String url, final int position) {
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + url);
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("id", list.get(position)
				.getStringValue("id"));
		// cancel_desc is added only for the cancel path, which requires desc to have been set by a
		// cancel popup first.
		if("/Api/user/cancelUserOrderOneInfo".equals(url))
			acd.putStringValue("cancel_desc", desc.getText().toString());
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showSuccessWithStatus(acd
						.getStringValue("message"));
				((MyOrderActivity)mContext).initData();
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				return null;
			}
		});
		ServiceController.addService(acd, mContext);
	}

	/**
	 * Asks for confirmation before opening the dialer. ACTION_DIAL with a tel: URI only fills in
	 * the number and does not place the call. The negative button adds nothing beyond the dialog
	 * closing itself.
	 */
	private void initDialog(final String string) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("确定拨打"+ string +"?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + string));
				mContext.startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	}
}
