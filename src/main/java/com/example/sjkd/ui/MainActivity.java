/*
 * Home screen for placing a delivery order: the user picks sender and receiver addresses on other
 * screens, enters a weight, gets a price and distance from the server, and moves on to the next
 * order step. Addresses and coordinates pass through static fields on App. initIsFirst may fill
 * them from the launching intent, the address screens fill them, and onResume copies them into the
 * two labels and asks for a new price. A continuous AMap location client, started in onCreate,
 * feeds onLocationChanged. That method uploads the position, puts the district in the title's
 * right text, and on the first fix resolves province, city and district to ids that drive the
 * banner request in initLunbotu.
 */
package com.example.sjkd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.CopyAddressActivity;
import com.example.sjkd.CopyAddress_1Activity;
import com.example.sjkd.R;
import com.example.sjkd.WebActivity;
import com.example.sjkd.bean.ProvinceBean;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.example.sjkd.utils.AppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,AMapLocationListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener{

	/**
	 * price and meter hold the server's price and distance text; btn_next parses price back from
	 * this label and forwards both as extras.
	 */
	private TextView tv_jiedan,tv_ji,tv_shou,price,meter;

	/**
	 * Working copy of the weight, parsed from tvNum on each plus or minus tap.
	 */
	private int num;
	private EditText tvNum;
	private SliderLayout slider;

	/**
	 * Banner array from the last getIndexListInfo response; initLunbotu indexes it by position to
	 * find each slide's content URL.
	 */
	private List<AbstractCommonData> list_acd = new ArrayList<AbstractCommonData>();
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Keyed by banner title with a LinkedHashMap, so iterating the keys follows the order in which
	 * the server array was inserted.
	 */
	private HashMap<String,String> url_maps = new LinkedHashMap<String, String>();

	//声明AMapLocationClient类对象
	public AMapLocationClient mLocationClient = null;
	//声明AMapLocationClientOption对象
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * Time of the previous back press in milliseconds, used by onBackPressed for the one-second
	 * double-press exit.
	 */
	private long time = 0;
	/**
	 * Becomes true once the user picks a region in the picker; after that, location fixes stop
	 * overwriting the title's right text.
	 */
	private boolean cityChosen = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(baseUi.getConvertView());

		// initView must run first because onResume and the click handlers read the views it binds;
		// initIsFirst runs before the first onResume, so addresses seeded from the intent show up
		// there.
		initTitle();
		initView();
		initIsFirst();
		initLocation();

	}

	/**
	 * 初始化gps
	 */
	private void initLocation() {

		//初始化定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		//设置定位回调监听
		mLocationClient.setLocationListener(this);
		//初始化AMapLocationClientOption对象
		mLocationOption = new AMapLocationClientOption();
		// With setOnceLocation(false) and a 60-second interval, onLocationChanged fires about once
		// a minute, and each successful fix also posts the position through initGoodPosition.
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//获取当前地址信息，即AMapLocation中的getCityCode，getAdCode,getAddress,getCountry,getRoad,getPoiName方法
		mLocationOption.setNeedAddress(true);
		//持续定位
		mLocationOption.setOnceLocation(false);
		//主动扫描wifi
		mLocationOption.setWifiActiveScan(true);
		//当前所在位置模拟，用于无gps开发测试。默认模拟为false。
		mLocationOption.setMockEnable(false);
		//定位间隔时间
		mLocationOption.setInterval(1000*60);
		//给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		//启动定位
		mLocationClient.startLocation();


	}

	@Override
	protected void onResume() {
		super.onResume();
		// When App.ok is set, all shared addresses and coordinates are cleared and the flag is
		// reset, but the labels keep their text. Otherwise the labels are refreshed, and a price
		// is requested only when the weight is non-empty, is not "0", and both latitudes exist.
		// For example, weight "3" with both points set calls initPrice(3).
		if(App.ok){
			App.ok= false;
			App.address="";
			App.address1= "";
			App.fa_lat = "";
			App.fa_lng = "";
			App.shou_lat = "";
			App.shou_lng = "";
		}else{
			initData();
			if(!TextUtils.isEmpty(tvNum.getText().toString())&&!"0".equals(tvNum.getText().toString())&&!TextUtils.isEmpty(App.fa_lat)&&!TextUtils.isEmpty(App.shou_lat)){
				initPrice(Integer.valueOf(tvNum.getText().toString()));
			}
		}


	}

	private void initData() {
		// Only non-empty values overwrite a label, so an empty App.address leaves the previous
		// text in place.
		if(!TextUtils.isEmpty(App.address)){
			tv_ji.setText("");
			tv_ji.setText(App.address);
		}
		if(!TextUtils.isEmpty(App.address1)){
			tv_shou.setText("");
			tv_shou.setText(App.address1);
		}

	}

	/**
	 * Requests the banners for App.areaId and rebuilds the slider. It is called after the first
	 * location fix and whenever the region picker reports new ids.
	 */
	private void initLunbotu() {
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd
		.putStringValue("url",App.ROOTURL + "/Api/index/getIndexListInfo");
		if(App.areaId!=null){
			acd.putStringValue("area_id", App.areaId);
		}
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				// Clearing first keeps repeated calls, one per area change, from stacking old
				// slides onto new ones.
				url_maps.clear();
				slider.removeAllSliders();

				list_acd = acd.getArrayValue("data");
				for(int i = 0;i<list_acd.size();i++){
					url_maps.put(list_acd.get(i).getStringValue("banner_title"), App.ROOTURL + list_acd.get(i).getStringValue("banner_pic"));
				}
				// i advances in step with the map's key order, so the n-th slide takes
				// banner_content_url from the n-th element of list_acd.
				int i = 0;
				for(String name : url_maps.keySet()){
					TextSliderView textSliderView = new TextSliderView(MainActivity.this);
					// initialize a SliderLayout
					textSliderView
					.description(name)
					.image(url_maps.get(name))
					.setScaleType(BaseSliderView.ScaleType.Fit)
					.setOnSliderClickListener(MainActivity.this);

					//add your extra information
					textSliderView.bundle(new Bundle());
					// onSliderClick reads this "extra" value back to open the banner's page in
					// WebActivity.
					textSliderView.getBundle()
					.putString("extra", App.ROOTURL + list_acd.get(i).getStringValue("banner_content_url"));

					slider.addSlider(textSliderView);
					i++;
				}
				slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
				slider.setCustomAnimation(new DescriptionAnimation());
				// Each slide stays for 5000 ms before the slider cycles on.
				slider.setDuration(5000);
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
				return null;
			}
		});
		ServiceController.addService(acd, this);

	}

	/**
	 * The left icon opens MyActivity. The right text is a placeholder until the first location fix
	 * replaces it, and both right-hand controls open the pvOptions picker.
	 */
	private void initTitle(){
		setLeftImage(R.drawable.user, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(MyActivity.class);
			}
		});

		showTitle("首页");
		setRightText("定位中..   ", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pvOptions.show();
			}
		});
		setRightImage(R.drawable.bottom, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pvOptions.show();
			}
		});

	}

	/**
	 * Builds a new formatter on each call and gives minute precision in the pattern year-month-day
	 * hour:minute.
	 */
	public static String   getTime(Date   date)   {
		SimpleDateFormat format  =  new   SimpleDateFormat( "yyyy-MM-dd HH:mm" );
		return   format.format(date);
	}

	private void initView() {
		tv_jiedan = (TextView) getView(R.id.tv_jiedan);
		slider = (SliderLayout) getView(R.id.slider);
		tv_ji = (TextView) getView(R.id.tv_ji);
		tv_shou = (TextView) getView(R.id.tv_shou);
		tvNum = (EditText) getView(R.id.num);
		price = (TextView) getView(R.id.price);
		meter = (TextView) getView(R.id.meter);


		tv_jiedan.setOnClickListener(this);
		tv_ji.setOnClickListener(this);
		tv_shou.setOnClickListener(this);
		getView(R.id.btn_next).setOnClickListener(this);
		getView(R.id.tv_fadan).setOnClickListener(this);
		getView(R.id.iv_jia).setOnClickListener(this);
		getView(R.id.iv_jian).setOnClickListener(this);

		// Puts the cursor after any existing text in the weight field.
		tvNum.setSelection(tvNum.length());
		tvNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Uses the same guard as onResume, so each keystroke that leaves a non-zero value
				// asks for a price. Typing "1" and then "2" sends requests for 1 and then for 12.
				if(!TextUtils.isEmpty(s)&&!"0".equals(s.toString())&&!TextUtils.isEmpty(App.fa_lat)&&!TextUtils.isEmpty(App.shou_lat)){
					initPrice(Integer.valueOf(s.toString()));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public int setLayout() {
		return R.layout.activity_main;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_jiedan:
			// Only identity_status "2" may open QiangdanActivity; any other value shows a hint
			// pointing to the personal centre.
			if("2".equals(App.acd.getStringValue("identity_status"))){
				startActivity(QiangdanActivity.class);
			}else{
				mSVProgressHUD.showInfoWithStatus("请到个人中心进行身份认证");
			}

			break;
		case R.id.tv_ji:
			Intent intent = new Intent(MainActivity.this, CopyAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_shou:
			Intent intent1 = new Intent(MainActivity.this, CopyAddress_1Activity.class);
			startActivity(intent1);
			break;
		// Both address labels and the weight must be non-empty. The decrement is applied only
		// while the result stays above 0, so a weight of 1 stays at 1 and no request is sent.
		case R.id.iv_jian:
			if(TextUtils.isEmpty(tv_ji.getText().toString())){
				mSVProgressHUD.showInfoWithStatus("请先选择寄货地址");
				return;
			}
			if(TextUtils.isEmpty(tv_shou.getText().toString())){
				mSVProgressHUD.showInfoWithStatus("请先选择收货地址");
				return;
			}
			if(TextUtils.isEmpty(tvNum.getText().toString())){
				mSVProgressHUD.showInfoWithStatus("请输入重量");
				return;
			}
			num = Integer.valueOf(tvNum.getText().toString());
			num--;
			if(num>0){
				tvNum.setText(String.valueOf(num));
				initPrice(num);
			}

			break;
		// The increment has no upper bound; 4 becomes 5. setText also fires the TextWatcher, which
		// asks for a price itself when both latitudes are set, and then initPrice is called again
		// here.
		case R.id.iv_jia:
			if(TextUtils.isEmpty(tv_ji.getText().toString())){
				mSVProgressHUD.showInfoWithStatus("请先选择寄货地址");
				return;
			}
			if(TextUtils.isEmpty(tv_shou.getText().toString())){
				mSVProgressHUD.showInfoWithStatus("请先选择收货地址");
				return;
			}
			if(TextUtils.isEmpty(tvNum.getText().toString())){
				mSVProgressHUD.showInfoWithStatus("请输入重量");
				return;
			}
			num = Integer.valueOf(tvNum.getText().toString());
			num++;
			tvNum.setText(String.valueOf(num));
			initPrice(num);
			break;
		// The keyboard is hidden first when getInputStatus reports true. The checks then run in
		// order: sender label, receiver label, weight "0", and finally a price that must parse to
		// a value above 0 before NextActivity opens with the labels' text as extras.
		case R.id.btn_next:
			if(getInputStatus()) 
			{ 
				InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(tvNum.getWindowToken(), 0);
			}
			if(TextUtils.isEmpty(tv_ji.getText().toString())){
				mSVProgressHUD.showInfoWithStatus("请先选择寄货地址");
				return;
			}
			if(TextUtils.isEmpty(tv_shou.getText().toString())){
				mSVProgressHUD.showInfoWithStatus("请先选择收货地址");
				return;
			}
			if("0".equals(tvNum.getText().toString())){
				mSVProgressHUD.showInfoWithStatus("请先选择重量");
			}else{
				if(Float.valueOf(price.getText().toString())<=0){
					mSVProgressHUD.showInfoWithStatus("该地区暂未开通！");
				}else{
					Intent intent2 = new Intent(MainActivity.this, NextActivity.class);
					intent2.putExtra("start_address", tv_ji.getText().toString());
					intent2.putExtra("end_address", tv_shou.getText().toString());
					intent2.putExtra("price", price.getText().toString());
					intent2.putExtra("meter", meter.getText().toString());
					intent2.putExtra("num", tvNum.getText().toString());
					startActivity(intent2);
				}


			}

			break;
		default:
			break;
		}

	}

	/**
	 * Only the weight text and the sender latitude are checked here; callers check the receiver
	 * latitude. The request sends both points, the weight as goodskg, and fa_id3 as area_id. On
	 * success, the price and km values are written into the labels that btn_next later reads.
	 */
	private void initPrice(int num) {
		if(!TextUtils.isEmpty(tvNum.getText().toString())&&!TextUtils.isEmpty(App.fa_lat)){
			mSVProgressHUD.showWithStatus("正在加载...");
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd
			.putStringValue("url",App.ROOTURL + "/Api/order/getPriceInfo");

			acd.putStringValue("start_address_lat" , App.fa_lat);
			acd.putStringValue("start_address_lng" , App.fa_lng);
			acd.putStringValue("end_address_lat" , App.shou_lat);
			acd.putStringValue("end_address_lng" , App.shou_lng);
			acd.putStringValue("goodskg" , String.valueOf(num));
			acd.putStringValue("area_id" , App.fa_id3);

			acd.putObjectValue("iservice", new IServiceLogic() {

				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					mSVProgressHUD.dismiss();
					price.setText(String.valueOf(acd.getDataValue("data").getStringValue("price")));
					meter.setText(String.valueOf(acd.getDataValue("data").getStringValue("km")));
					return null;
				}

				@Override
				public AbstractCommonData doError(AbstractCommonData acd) {
					mSVProgressHUD.dismiss();
					mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
					return null;
				}
			});
			// The request and this activity are handed to ServiceController; the result comes back
			// through doSuccess or doError above, and both dismiss the loading HUD.
			ServiceController.addService(acd, this); 
		}else{
			mSVProgressHUD.showInfoWithStatus("请先选择寄货地址");
		}


	}
	/** 重新发布的订单带来寄件、收件地址和坐标 */
	private void initIsFirst() {
		// Only an intent that carries "fa_address" seeds the shared fields, and all six values are
		// then overwritten together.
		if (getIntent().hasExtra("fa_address")) {
			App.address = getIntent().getStringExtra("fa_address");
			App.address1 = getIntent().getStringExtra("shou_address");
			App.fa_lat = getIntent().getStringExtra("fa_lat");
			App.fa_lng = getIntent().getStringExtra("fa_lng");
			App.shou_lat = getIntent().getStringExtra("shou_lat");
			App.shou_lng = getIntent().getStringExtra("shou_lng");
		}
	}

	private void initNext() {
	}

	@Override
	public void onBackPressed() {
		// Two presses less than 1000 ms apart exit through AppManager. A press at t+800 after one
		// at t exits; a press at t+1500 only shows the toast again and restarts the window.
		long t = System.currentTimeMillis();
		if (t - time > 1000) {
			time = t;
			toast("再次按返回退出");
		} else {
			AppManager.getAppManager().AppExit(App.getInstance());
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// An error code of 0 marks a usable fix; any other code, or a null location, is
			// ignored.
			if (amapLocation.getErrorCode() == 0) {
				//可在其中解析amapLocation获取相应内容。
				App.lat = String.valueOf(amapLocation.getLatitude());
				App.lng = String.valueOf(amapLocation.getLongitude());
				// locationPCA and locationA both get the district; the later name lookup compares
				// against locationA.
				App.locationAddress = amapLocation.getDistrict()+amapLocation.getRoad();
				App.locationPCA = amapLocation.getDistrict();
				App.locationA = amapLocation.getDistrict();
				App.locationP = amapLocation.getProvince();
				App.locationC = amapLocation.getCity();
				System.out.println("----"+App.locationP+" "+App.locationC+" "+App.locationA);
				initGoodPosition();
				// This unbraced if governs only the setRightText call; the first-fix lookup below
				// runs whether or not a city was chosen.
				if (!cityChosen)
				setRightText(amapLocation.getDistrict() + "   ", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The click rebuilds the picker from App.json, shows it, and installs a
						// callback. address() labels the title with the district, or with the city
						// when the district is empty, and id() sets areaId and reloads the
						// banners.
						initCity(App.json);
						pvOptions.show();
						callBack = new BaseActivity.Callback() {

							@Override
							public void success(String path) {

							}

							@Override
							public void address(String path1, String path2, String path3) {
								cityChosen = true;
								if("".equals(path3)){
									setRightText(path2 + "   ", new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											pvOptions.show();
										}
									});
								}else{
									setRightText(path3 + "   ", new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											pvOptions.show();
										}
									});
								}

							}

							@Override
							public void id(String id1, String id2, String id3) {
								App.areaId = id3;
								initLunbotu();

							}
						};
					}
				});

			// This runs on the first fix only. It walks options3Items in step with App.json
			// "result", matching province, city and then district names to store the linkage ids.
			// fa_id3 later feeds initPrice, and the break leaves only the district loop. The flag
			// is cleared even when nothing matches.
			if(App.isFristLocation&&!TextUtils.isEmpty(App.locationAddress)){
				//根据地区查找地区id
				for (int i = 0; i < options3Items.size(); i++) {
					ArrayList<ArrayList<ProvinceBean>> options2Items = options3Items.get(i);
					AbstractCommonData abs = App.json.getArrayValue("result").get(i);
					if(App.locationP.equals(abs.getStringValue("name"))){
						App.fa_id1 = abs.getStringValue("linkageid");
						System.out.println("---11----App.fa_id1--"+App.fa_id1);
						for(int j= 0;j<options2Items.size();j++){
							ArrayList<ProvinceBean> options1Items = options2Items.get(j);
							AbstractCommonData city = App.json.getArrayValue("result").get(i).getArrayValue("city").get(j);
							if(App.locationC.equals(city.getStringValue("name"))){
								App.fa_id2 = city.getStringValue("linkageid");
								System.out.println("---22----App.fa_id2--"+App.fa_id2);
								for(int k = 0;k<options1Items.size();k++){
									ProvinceBean p = options1Items.get(k);
									if(App.locationA.equals(p.getName())){
										App.fa_id3 = p.getId();
										System.out.println("---33----App.fa_id3--"+App.fa_id3);
										App.areaId = p.getId();
										initLunbotu();
										break;
									}
								}
							}
						}
					}
				}

				App.isFristLocation = false;
			}

			}
		}
	}

	private void initGoodPosition() {
		// Posts the user id, ticket and latest coordinates each time a fix arrives; both callbacks
		// ignore the response.
		if(App.lat!=null){
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd
			.putStringValue("url",App.ROOTURL + "/Api/user/updateUserOrderOneLngLatInfo");
			acd.putStringValue("user_id", App.acd.getStringValue("id"));
			acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
			acd.putStringValue("lat", App.lat);
			acd.putStringValue("lng", App.lng);

			acd.putObjectValue("iservice", new IServiceLogic() {

				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					return null;
				}

				@Override
				public AbstractCommonData doError(AbstractCommonData acd) {
					return null;
				}
			});
			ServiceController.addService(acd, this); //启动服务
		}

	}



	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		Intent intent = new Intent(MainActivity.this, WebActivity.class);
		// The URL comes from the "extra" value that initLunbotu stored in each slide's bundle.
		intent.putExtra("url", ""+slider.getBundle().get("extra"));
		startActivity(intent);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the auto cycle and destroying the client ends slide changes and the
		// minute-by-minute location updates for this activity.
		slider.stopAutoCycle();
		mLocationClient.onDestroy();
	}




}
