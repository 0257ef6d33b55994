/*
 * Gathers the details of one order from typed fields, the contact picker, intent extras and a
 * server-supplied vehicle list, then confirms it and hands every value on to TijiaoOrderActivity.
 * The submit button runs initTijiao, which checks the fields and opens a confirmation popup;
 * initPopIntegral computes allMoney there. That popup's btn_start runs beginTijiao, which packs
 * the extras. vehicleid, fp_name, fp_address, isUseIntegral, integral, NowOrWaitTime and s are
 * filled by listeners and callbacks before submission. The popups share the single pop field, and
 * onClick dispatches clicks for the activity and for all of them.
 */
package com.example.sjkd.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.TijiaoOrderActivity;
import com.example.sjkd.adapter.PopPeisongAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 提交订单
 */

public class NextActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * tvNum holds a whole-number amount changed by tv_jia and tv_jian; total shows the price extra
	 * plus that amount.
	 */
	private TextView tvNum, peisong,price,total,meter,kg,ji_name,shou_name,time;
	private RadioGroup rg;
	private EditText beizhu,type,name,phone,phone1,name1, fapiao_name, fapiao_address;
	private CheckBox cb;
	/**
	 * Each init*Pop method replaces this field, so every dismiss call acts on the popup opened
	 * most recently.
	 */
	private PopupWindow pop;
	private DatePickerDialog dialog;
	private TimePickerDialog dialog1;
	private int num;
	/**
	 * vehicleid stays empty until a row is picked in the vehicle list, and initTijiao stops while
	 * it is empty. fp_name and fp_address change only when tv_publish finds both inputs filled.
	 */
	private String vehicleid = "",fp_name = "",fp_address = "";
	/**
	 * On SDK 16 and 17 these flags let the picker callbacks append to s only on their first call
	 * after each tap on time.
	 */
	private boolean isShowDate = false, isShowTime = false,isUseIntegral=false;
	/**
	 * Collects the date part and then the time part, for example "y-m-d h:m", and is sent as the
	 * time extra for a scheduled pickup.
	 */
	private StringBuffer s;
	/**
	 * integral stays empty until initIntegral's request succeeds. NowOrWaitTime is "0" for the now
	 * button and "1" for the wait button.
	 */
	private String integral = "",NowOrWaitTime;
	/**
	 * allMoney is set only in initPopIntegral, which always runs before btn_start can be clicked.
	 */
	private Float allMoney, totalMoney;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		
		initTitle();
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		initView();
		initIntegral();
		initData();
	}
	
	/**
	 * Sends the user's id and ticket from App.acd with page 1, and stores the integral value from
	 * the response data. On error nothing is stored, so integral stays empty and checking cb is
	 * refused.
	 */
	private void initIntegral() {
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/user/getUserIntegralInfo");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
		acd.putStringValue("page", "1");
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				integral = acd.getDataValue("data").getStringValue("integral");
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}
	
	private void initData() {
		// Every label here comes from the extras passed in; price is also the base for every later
		// total.
		price.setText("总价:"+getIntent().getStringExtra("price")+"元");
		meter.setText("距离:"+getIntent().getStringExtra("meter"));
		kg.setText("重量:"+getIntent().getStringExtra("num")+"公斤");
		ji_name.setText(getIntent().getStringExtra("start_address"));
		shou_name.setText(getIntent().getStringExtra("end_address"));
		total.setText(getIntent().getStringExtra("price"));
		
		((RadioButton)rg.getChildAt(0)).setChecked(true);
		NowOrWaitTime = "0";
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.now:
					time.setVisibility(View.INVISIBLE);
					NowOrWaitTime = "0";
					break;
				case R.id.wait:
					time.setVisibility(View.VISIBLE);
					NowOrWaitTime = "1";
					break;
				}
			}
		});
	}

	private void initView() {
		getView(R.id.btn_tijiao).setOnClickListener(this);
		getView(R.id.rl_fapiao).setOnClickListener(this);
		getView(R.id.rl_peisong).setOnClickListener(this);
		getView(R.id.tv_jia).setOnClickListener(this);
		getView(R.id.tv_jian).setOnClickListener(this);
		getView(R.id.iv).setOnClickListener(this);
		getView(R.id.iv1).setOnClickListener(this);
		tvNum = (TextView) getView(R.id.num);
		rg = (RadioGroup) getView(R.id.rg);
		cb = (CheckBox) getView(R.id.cb);
		time = (TextView) getView(R.id.time);
		time.setOnClickListener(this);
		beizhu = (EditText) getView(R.id.beizhu);
		type = (EditText) getView(R.id.type);
		peisong = (TextView) getView(R.id.peisong);
		price = (TextView) getView(R.id.price);
		meter = (TextView) getView(R.id.meter);
		kg = (TextView) getView(R.id.kg);
		name = (EditText) getView(R.id.name);
		phone = (EditText) getView(R.id.phone);
		phone1 = (EditText) getView(R.id.phone1);
		name1= (EditText) getView(R.id.name1);
		tvNum = (TextView) getView(R.id.num);
		total=(TextView) getView(R.id.total);
		ji_name = (TextView) getView(R.id.ji_name);
		shou_name = (TextView) getView(R.id.shou_name);
		
		// For example, with a price of 50 the user needs at least 5.0 integral; with "3" the
		// message shows and cb is unchecked. That uncheck calls this listener again with false,
		// which clears isUseIntegral.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!TextUtils.isEmpty(integral) && Float.valueOf(integral) >= (float) (Float.valueOf(getIntent().getStringExtra("price"))*0.1)) {
						isUseIntegral = true;
					}else {
						mSVProgressHUD.showInfoWithStatus("您的积分不足！");
						cb.setChecked(false);
					}
				}else {
					isUseIntegral = false;
				}
			}
		});
		
		
	}

	private void initTitle() {
		setBack();
		showTitle("提交订单");
	}

	@Override
	public int setLayout() {
		return R.layout.activity_next;
	}

	@Override
	public void onClick(View v) {
		// Fetched on every click, but used only by the rl_peisong and tv_publish branches.
		InputMethodManager imm=(InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {

		// Request code 0 makes onActivityResult fill the sender fields, and 100 the recipient
		// fields.
		case R.id.iv:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		case R.id.iv1:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 100);
			break;
		// The flags are reset and s is emptied so that a new pick replaces the old text. dialog is
		// shown last, so it sits above dialog1, the date is answered first, and the date comes
		// first in s.
		case R.id.time:
			isShowDate = false;
			isShowTime = false;
			s = new StringBuffer();
			dataPickerDialog();
			timePickerDialog();

			dialog1.show();
			dialog.show();
			break;
		// Example: with tvNum at "0", num becomes -1 and fails the check, so nothing changes and
		// the count never drops below 0. With price "50" and a count of 2, total shows "52.0".
		case R.id.tv_jian:// num计算
			num = Integer.valueOf(tvNum.getText().toString());
			num--;
			if (num >= 0) {
				tvNum.setText(String.valueOf(num));
				total.setText(String.valueOf(Float.valueOf(getIntent().getStringExtra("price"))+ 
						Integer.valueOf(tvNum.getText().toString())));
			}

			break;
		// The count has no upper limit; total is recomputed the same way as in tv_jian.
		case R.id.tv_jia:// num计算
			num = Integer.valueOf(tvNum.getText().toString());
			num++;
			tvNum.setText(String.valueOf(num));
			total.setText(String.valueOf(Float.valueOf(getIntent().getStringExtra("price"))+ 
					Integer.valueOf(tvNum.getText().toString())));
			break;

		case R.id.rl_peisong:
			// The keyboard is hidden before the vehicle list popup opens at the bottom of the
			// screen.
			if (getInputStatus()) {
				//getInputStatus()判断输入法状态，true为开启输入法。
			imm.hideSoftInputFromWindow(beizhu.getWindowToken(), 0); //强制隐藏键盘
			}
			initPeisongPop(v);
			break;
		case R.id.rl_fapiao:
			initFapiaoPop(v);
			break;
		case R.id.btn_tijiao:
			initTijiao(v);
			break;
		case R.id.tv_cancel:
			if (pop != null)
				pop.dismiss();
			break;
		// Invoice details are stored only when both inputs are non-empty; otherwise the popup
		// stays open with a toast.
		case R.id.tv_publish:
			if (TextUtils.isEmpty(fapiao_name.getText().toString())) {
				toast("请输入发票名称");
				break;
			}
			if (TextUtils.isEmpty(fapiao_address.getText().toString())) {
				toast("请输入邮寄地址");
				break;
			}
			fp_name = fapiao_name.getText().toString();
			fp_address = fapiao_address.getText().toString();
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
			if (pop != null)
				pop.dismiss();
			break;
		// btn_start and btn_cancel belong to the confirmation popup built in initPopIntegral.
		case R.id.btn_start:
			beginTijiao();
			if (pop != null)
				pop.dismiss();
			break;
		case R.id.btn_cancel:
			if (pop != null)
				pop.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Forwards the form fields, the selections and the original extras. integral is sent only when
	 * isUseIntegral is set, and an empty string otherwise.
	 */
	private void beginTijiao() {
		Intent intent = new Intent(NextActivity.this,TijiaoOrderActivity.class);
		intent.putExtra("ji_address", ji_name.getText().toString());
		intent.putExtra("name", name.getText().toString());
		intent.putExtra("phone", phone.getText().toString().trim());
		intent.putExtra("shou_address", shou_name.getText().toString());
		intent.putExtra("name1", name1.getText().toString());
		intent.putExtra("phone1", phone1.getText().toString().trim());
		intent.putExtra("type", type.getText().toString());// 物品信息
		intent.putExtra("beizhu", beizhu.getText().toString());// 备注信息
		intent.putExtra("vehicleid", vehicleid);
		intent.putExtra("fp_name", fp_name);
		intent.putExtra("fp_address", fp_address);
		intent.putExtra("plus_amount", tvNum.getText().toString());
		intent.putExtra("num", getIntent().getStringExtra("num"));
		if (isUseIntegral) {
			intent.putExtra("integral", integral);//用户使用积分数量
		}else {
			intent.putExtra("integral", "");//用户使用积分数量
		}
		
		intent.putExtra("price", getIntent().getStringExtra("price"));//总价
		
		// A scheduled pickup with no chosen time returns before startActivity; onClick then still
		// dismisses the confirmation popup.
		if ("0".equals(NowOrWaitTime)) {// 立即取件
			intent.putExtra("time", "立即取件");
		} else {// 定时取件
			if (TextUtils.isEmpty(time.getText().toString())) {
				mSVProgressHUD.showInfoWithStatus("请输入时间");
				return;
			}
			// s is sent rather than the label text. On SDK 16 and 17 the label may show only the
			// time, while s holds both the date and the time.
			intent.putExtra("time", s.toString());
		}
		// Two decimal places, so 92.5 becomes "92.50".
		intent.putExtra("total", new DecimalFormat("##0.00").format(allMoney));// 预计总价
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 取消选择联系人时没有返回数据
		if (data == null) {
			return;
		}
		ContentResolver contentResolver = getContentResolver();
		// 取得电话本中开始一项的光标
		Uri contactData = data.getData();
		Cursor cursor = managedQuery(contactData, null, null, null, null);
		// The picked contact gives its display name and _ID, and that _ID selects its rows in the
		// phone table.
		cursor.moveToFirst();
		// 取得联系人姓名
		String username = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		String contactId = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts._ID));
		Cursor phoneCursor = contentResolver.query(Phone.CONTENT_URI, null,
				Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		// The loop writes every number in turn, so a contact with several numbers ends with the
		// last one shown. A contact with no number leaves the fields unchanged.
		if (requestCode == 0) {
			while (phoneCursor.moveToNext()) {
				String usernum = phoneCursor.getString(phoneCursor
						.getColumnIndex(Phone.NUMBER));
				name.setText(username);
				phone.setText(usernum);
			}
		} else if (requestCode == 100) {
			while (phoneCursor.moveToNext()) {
				String usernum = phoneCursor.getString(phoneCursor
						.getColumnIndex(Phone.NUMBER));
				name1.setText(username);
				phone1.setText(usernum);
			}
		}
		// Only phoneCursor is closed here; the first cursor comes from managedQuery, which ties it
		// to the activity.
		phoneCursor.close();
	}

	/**
	 * Builds a 24-hour dialog that starts at the current time. Minutes are not zero-padded, so
	 * 9:05 is appended as "9:5".
	 */
	private void timePickerDialog() {
		Calendar ca = Calendar.getInstance();

		int hour = ca.get(Calendar.HOUR_OF_DAY);
		int minute = ca.get(Calendar.MINUTE);
		TimePickerDialog.OnTimeSetListener callBack = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				// On SDK 16 and 17 the first call appends to s and sets isShowTime without
				// touching the label. A later call puts only the time in the label.
				if (!"16".equals(android.os.Build.VERSION.SDK)
						&& !"17".equals(android.os.Build.VERSION.SDK)) {
					s.append(hourOfDay + ":" + minute);
					time.setText(s.toString());
				} else {
					if (isShowTime) {
						time.setText(hourOfDay + ":" + minute);
					} else {

						s.append(hourOfDay + ":" + minute);
						isShowTime = true;
					}

				}

			}
		};
		// dialog1 is rebuilt on each tap of time, so the flags and s start fresh with it.
		dialog1 = new TimePickerDialog(this, callBack, hour, minute, true);
	}

	/**
	 * Builds a dialog that starts at today's date. Its callback appends "y-m-d " to s, and the
	 * trailing space separates the date from the time appended later.
	 */
	private void dataPickerDialog() {
		Calendar c = Calendar.getInstance();

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				if (!"16".equals(android.os.Build.VERSION.SDK)
						&& !"17".equals(android.os.Build.VERSION.SDK)) {
					// monthOfYear counts from 0, so 1 is added; a January pick gives 0 + 1 = 1.
					s.append(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth
							+ " ");
					time.setText(s.toString());
				} else {
					if (isShowDate) {
						time.setText(s.toString());
					} else {

						s.append(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth + " ");
						isShowDate = true;
					}

				}

			}
		};
		dialog = new DatePickerDialog(this, callBack, year, month, day);
	}
	// 时间选择器结束

	private void initTijiao(View v) {
		if (TextUtils.isEmpty(name.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入寄件人姓名");
			return;
		}
		if (TextUtils.isEmpty(phone.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入寄件人电话");
			return;
		}
		if (TextUtils.isEmpty(name1.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入收件人姓名");
			return;
		}
		if (TextUtils.isEmpty(phone1.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入收件人电话");
			return;
		}
		if (TextUtils.isEmpty(type.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入物品名称");
			return;
		}
		if (TextUtils.isEmpty(vehicleid)) {
			mSVProgressHUD.showInfoWithStatus("请选择配送方式");
			return;
		}

		
		// The view passed in anchors the confirmation popup.
		initPopIntegral(v);
	}
	
	/**
	 * Example with price "100" and tvNum "2". With fp_name set and no integral, the total is
	 * 100*1.17+2 = 119.00. With integral and no fp_name, it is 100*0.9+2 = 92.00. With both, it is
	 * 119-10 = 109.00. With neither, it is 100+2 = 102.00. The integral branches also need
	 * integral to be non-empty, which cb's listener already checks before it sets isUseIntegral.
	 */
	private void initPopIntegral(View v) {
		DecimalFormat fnum = new DecimalFormat("##0.00");//保留两位小数
		pop = new PopupWindow();
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		View view = LayoutInflater.from(this).inflate(R.layout.pop_integral,
				null);
		TextView info = (TextView) view.findViewById(R.id.text_info);
		view.findViewById(R.id.btn_start).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		
		if (!TextUtils.isEmpty(fp_name)&&!isUseIntegral) {
			allMoney = (float) (Float.valueOf(getIntent().getStringExtra("price"))*1.17+Float.valueOf(tvNum.getText().toString().trim()));
			info.setText("是否开发票：是"+"\n"+"是否抵扣积分：否"+"\n"+"总价："+fnum.format(allMoney)+"元");
		}else if (TextUtils.isEmpty(fp_name)&&isUseIntegral&&!TextUtils.isEmpty(integral)) {
			allMoney = (float) (Float.valueOf(getIntent().getStringExtra("price"))*0.9+Float.valueOf(tvNum.getText().toString().trim()));
			info.setText("是否开发票：否"+"\n"+"是否抵扣积分：是"+"\n"+"总价："+fnum.format(allMoney)+"元");
		}else if (!TextUtils.isEmpty(fp_name)&&isUseIntegral&&!TextUtils.isEmpty(integral)) {
			allMoney = (float) (Float.valueOf(getIntent().getStringExtra("price"))*1.17+Float.valueOf(tvNum.getText().toString().trim()))-
					(float)(Float.valueOf(getIntent().getStringExtra("price"))*0.1);
			info.setText("是否开发票：是"+"\n"+"是否抵扣积分：是"+"\n"+"总价："+fnum.format(allMoney)+"元");
		}else if (TextUtils.isEmpty(fp_name)&&!isUseIntegral) {
			allMoney = Float.valueOf(getIntent().getStringExtra("price"))+Float.valueOf(tvNum.getText().toString().trim());
			info.setText("是否开发票：否"+"\n"+"是否抵扣积分：否"+"\n"+"总价："+fnum.format(allMoney)+"元");
		}
		
		pop.setContentView(view);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 点击屏幕，popwindow消失，旁边设置了null就不会消失
		pop.setTouchable(true);
		// The width is 95% of the display width, and the popup is centred over the anchor view.
		pop.setWidth((int) (manager.getDefaultDisplay().getWidth() * 0.95));
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * The popup is shown at once with an empty list, and the list is filled when the vehicle
	 * request succeeds. The loading indicator is dismissed in both callbacks.
	 */
	private void initPeisongPop(View v) {
		pop = new PopupWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.pop_peisong,
				null);
		final ListView listView = (ListView) view.findViewById(R.id.listView);
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", App.ROOTURL + "/Api/index/getVehicleListInfo");
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				// list_id runs parallel to list, so a clicked position maps straight to its
				// vehicleid.
				final List<String> list_id = new ArrayList<String>();
				final List<AbstractCommonData> list = acd.getArrayValue("data");
				for (int i = 0; i < list.size(); i++) {
					list_id.add(list.get(i).getStringValue("vehicleid"));
				}
				listView.setAdapter(new PopPeisongAdapter(list,
						NextActivity.this));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						peisong.setText(list.get(position).getStringValue(
								"vehicle_name"));
						vehicleid = list_id.get(position);
						// Picking a row stores both the shown vehicle_name and the vehicleid that
						// initTijiao requires.
						pop.dismiss();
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

		pop.setContentView(view);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setTouchable(true);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Each call points fapiao_name and fapiao_address at the new popup's inputs, and tv_publish
	 * reads those fields. Values saved earlier are filled back in when fp_name is non-empty.
	 */
	private void initFapiaoPop(View v) {
		pop = new PopupWindow();
		View view = LayoutInflater.from(this)
				.inflate(R.layout.pop_fapiap, null);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tvPublish = (TextView) view.findViewById(R.id.tv_publish);
		fapiao_name = (EditText) view.findViewById(R.id.fapiao_name);
		fapiao_address = (EditText) view.findViewById(R.id.fapiao_address);
		if (!TextUtils.isEmpty(fp_name)) {
			fapiao_name.setText(fp_name);
			fapiao_address.setText(fp_address);
		}

		tvCancel.setOnClickListener(this);
		tvPublish.setOnClickListener(this);
		pop.setContentView(view);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 点击屏幕，popwindow消失，旁边设置了null就不会消失
		pop.setTouchable(true);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		// The popup needs the input method and resizes for it, so the keyboard can appear without
		// covering the two inputs.
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
}
