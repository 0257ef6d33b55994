/*
 * Runs the identity verification form, where the user enters a real name, phone, certificate
 * number and vehicle type and picks two photos, then submits them to the server. The saved
 * "identity_status" in App.acd decides the start state. "2" fills the form from the stored values
 * and locks it, while "-1" and "3" only show a notice. The vehicle type comes from a popup list
 * loaded from the server, and the chosen item sets both the visible name and the id that is sent.
 * Each photo's local path arrives through the shared callBack, which is reassigned on each image
 * tap.
 */
package com.example.sjkd.ui.my;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.adapter.PopPeisongAdapter;
import com.example.sjkd.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class ShenfenActivity extends BaseActivity implements OnClickListener{

	private ImageView iv1;
	private EditText name;
	private EditText phone;
	private TextView shenfenzheng;
	private EditText shenfenzhengnum;
	private ImageView iv2;
	private Button btn_tijiao;
	private TextView chexing;
	private LinearLayout ll;
	private String url="";
	
	/**
	 * Shared by both photo views when initData shows the stored certificate pictures.
	 */
	private DisplayImageOptions options = ImageLoaderUtils.getDefaultDisplayImageOptions();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		initView();
		initData();
		// Only these three status strings show a message; any other value leaves the form editable
		// and silent.
		if("2".equals(App.acd.getStringValue("identity_status"))){
			mSVProgressHUD.showSuccessWithStatus("您已通过了认证");
			btn_tijiao.setVisibility(View.INVISIBLE);
		}else if("-1".equals(App.acd.getStringValue("identity_status"))){
			mSVProgressHUD.showInfoWithStatus("您还未认证");
		}else if("3".equals(App.acd.getStringValue("identity_status"))){
			mSVProgressHUD.showErrorWithStatus("认证失败");
		}
	}
	/**
	 * Does nothing unless the status is "2". It must run after initView, because
	 * setOnClickListener makes a view clickable again, and the setClickable(false) calls here
	 * would not hold if the listeners were attached afterwards.
	 */
	private void initData() {
		if("2".equals(App.acd.getStringValue("identity_status"))){
			name.setFocusable(false);
			phone.setFocusable(false);
			shenfenzhengnum.setFocusable(false);
			chexing.setFocusable(false);
			chexing.setClickable(false);
			iv1.setFocusable(false);
			iv1.setClickable(false);
			iv2.setClickable(false);
			iv2.setFocusable(false);
			name.setText(App.acd.getStringValue("identity_username"));
			phone.setText(App.acd.getStringValue("identity_mobile"));
			shenfenzhengnum.setText(App.acd.getStringValue("identity_certificates_card"));
			chexing.setText(App.acd.getStringValue("identity_vehicle_name"));
			// The stored picture value is relative, so App.ROOTURL is put in front of it to build
			// the full image URL.
			ImageLoader.getInstance().displayImage(App.ROOTURL + App.acd.getStringValue("identity_certificates_picone"), iv1, options);
			ImageLoader.getInstance().displayImage(App.ROOTURL + App.acd.getStringValue("identity_certificates_pictwo"), iv2, options);
		}
	}
	private void initView() {
		iv1 = (ImageView) getView(R.id.iv1);
		name = (EditText) getView(R.id.name);
		phone = (EditText) getView(R.id.phone);
		shenfenzheng = (TextView) getView(R.id.shenfenzheng);
		shenfenzhengnum = (EditText) getView(R.id.shenfenzhengnum);
		iv1.setOnClickListener(this);
		iv2 = (ImageView) getView(R.id.iv2);
		iv2.setOnClickListener(this);
		btn_tijiao = (Button) getView(R.id.btn_tijiao);
		btn_tijiao.setOnClickListener(this);
		chexing = (TextView) getView(R.id.chexing);
		chexing.setOnClickListener(this);
		ll = (LinearLayout) getView(R.id.ll);
	}

	private void initTitle() {
		setBack();
		showTitle("身份验证");
	}

	@Override
	public int setLayout() {
		return R.layout.activity_shenfen;
	}
	/**
	 * Local paths of the two chosen photos, set only by the success callbacks from the iv1 and iv2
	 * taps.
	 */
	private String picUrl1;
	private String picUrl2;
	/**
	 * Vehicle id from the popup selection; it stays null until an item is picked.
	 */
	private String chexingNum;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv1:
			// callBack is a single field, so it is replaced before each selection to send the
			// returned path to picUrl1; the id and address hooks are not used here.
			callBack = new Callback() {

				@Override
				public void success(String picPath) {
					picUrl1=picPath;
				}

				@Override
				public void id(String id1, String id2, String id3) {

				}

				@Override
				public void address(String path1, String path2, String path3) {

				}
			};
			// Called only after callBack is assigned, so any result reaches the iv1 handler.
			comfireImgSelection(ShenfenActivity.this, iv1);
			break;
		case R.id.iv2:
			callBack = new Callback() {

				@Override
				public void success(String picPath) {
					picUrl2=picPath;
				}

				@Override
				public void id(String id1, String id2, String id3) {

				}

				@Override
				public void address(String path1, String path2, String path3) {

				}
			};
			comfireImgSelection(ShenfenActivity.this, iv2);
			break;
		case R.id.btn_tijiao:
			initTijiao();
			break;
		case R.id.chexing:
			// The keyboard is closed first, using the phone field's window token, so it does not
			// cover the bottom popup.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
			initPeisongPop(v);
			break;
		default:
			break;
		}
	}
	/**
	 * Checks run in order: name, certificate number, phone, vehicle text, then both photos, and
	 * only the first missing item is reported. The vehicle check reads the chexing text, not
	 * chexingNum.
	 */
	private void initTijiao() {
		if(TextUtils.isEmpty(name.getText().toString())){
			mSVProgressHUD.showInfoWithStatus("请输入真实姓名");
		}else if(TextUtils.isEmpty(shenfenzhengnum.getText().toString())){
			mSVProgressHUD.showInfoWithStatus("请输入证件号码");
		}else if(TextUtils.isEmpty(phone.getText().toString())){
			mSVProgressHUD.showInfoWithStatus("请输入手机号码");
		}else if(TextUtils.isEmpty(chexing.getText().toString())){
			mSVProgressHUD.showInfoWithStatus("请输入车型");
		}else if(!TextUtils.isEmpty(picUrl1)&&!TextUtils.isEmpty(picUrl2)){
			mSVProgressHUD.showWithStatus("加载中...");
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url",App.ROOTURL + "/Api/user/addUserLdentityInfo");
			acd.putObjectValue("user_id", App.acd.getStringValue("id"));
			acd.putObjectValue("ticket", App.acd.getStringValue("ticket"));
			acd.putStringValue("identity_username", name.getText().toString());
			// The certificate name is taken from the read-only shenfenzheng label, not from user
			// input.
			acd.putStringValue("identity_certificates_name", shenfenzheng.getText().toString());
			acd.putStringValue("identity_certificates_card", shenfenzhengnum.getText().toString());
			acd.putStringValue("identity_mobile", phone.getText().toString());
			acd.putStringValue("identity_vehicle_id", chexingNum);
			// Both photos are sent as File objects under indexed keys, in the same order as iv1
			// and iv2.
			acd.putObjectValue("ldentity[0]",new File(picUrl1));
			acd.putObjectValue("ldentity[1]",new File(picUrl2));
			acd.putObjectValue("iservice", new IServiceLogic(){

				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					mSVProgressHUD.dismiss();
					mSVProgressHUD.showSuccessWithStatus(acd.getStringValue("message"));
					// The finish is delayed by 1000 ms so the server's success message stays
					// visible before the screen closes.
					final Handler handler=new Handler();
			        final Runnable runnable = new Runnable(){
			            public void run() {
			            	finish();
			            }
			        };
			        handler.postDelayed(runnable, 1000);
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
			
		}else{
			mSVProgressHUD.showInfoWithStatus("请选择照片");
		}
	}
	private PopupWindow pop;
	/**
	 * A new PopupWindow is made on every tap and stored in pop, which the item click later
	 * dismisses. The popup is shown at once at the bottom while the vehicle list loads
	 * asynchronously, and its ListView gets an adapter only when doSuccess runs.
	 */
	private void initPeisongPop(View v) {
		pop = new PopupWindow();
		View view = LayoutInflater.from(this).inflate(
				R.layout.pop_peisong, null);
		final ListView listView = (ListView)view.findViewById(R.id.listView);
		mSVProgressHUD.showWithStatus("加载中...");
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",App.ROOTURL + "/Api/index/getVehicleListInfo");
		acd.putObjectValue("iservice", new IServiceLogic(){

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				mSVProgressHUD.dismiss();
				final List<AbstractCommonData> list=acd.getArrayValue("data");
				listView.setAdapter(new PopPeisongAdapter(list,ShenfenActivity.this));
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						pop.dismiss();
						// position indexes the list captured in doSuccess, so each row maps to the
						// same record shown by the adapter.
						chexing.setText(list.get(position).getStringValue("vehicle_name"));
						chexingNum=list.get(position).getStringValue("vehicleid");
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
		// A background drawable, here transparent, together with outside touch lets a tap outside
		// the popup dismiss it.
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setTouchable(true);
		pop.setFocusable(true);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
}
