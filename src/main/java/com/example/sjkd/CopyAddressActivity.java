/*
 * Lets the user set an address by choosing a region in the picker and then typing a place name
 * that AMap input tips complete. Choosing a tip stores its coordinates in App.fa_lat and
 * App.fa_lng, and any later edit clears them, so the next button only accepts a place picked from
 * the list. On success the text is saved to App.address and the screen finishes; the picker's
 * region ids go to App.fa_id1 to App.fa_id3. initListen runs after initView because it attaches to
 * the field that initView looks up.
 */
package com.example.sjkd;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.example.sjkd.utils.AMapUtil;
import com.example.sjkd.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CopyAddressActivity extends BaseActivity {
	private TextView address;
	private AutoCompleteTextView	add;
	private EditText add1;
	/**
	 * Holds the city and district text, used both as a prefix of every query and as its city
	 * argument; it stays empty until a region is known, so queries then carry only the typed text.
	 */
	private String path = "";
	private RelativeLayout rl;
	private PopupWindow pop =new PopupWindow();
	private String path_qu = "";
	private Button btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		initView();
		initListen();
	}

	private void initListen() {
		add.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 坐标在选中提示项之前无效
				App.fa_lat="";
				App.fa_lng="";
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: path "CityDistrict" and typed " Garden " give "CityDistrictGarden";
				// with no region and a blank field the text is empty and no request is sent.
				String newText = path + s.toString().trim();
				if (!AMapUtil.IsEmptyOrNullString(newText)) {
					// The second argument of InputtipsQuery is the city, so when path is set the
					// results are limited to the chosen region.
					InputtipsQuery inputquery = new InputtipsQuery(newText,
							path);
					Inputtips inputTips = new Inputtips(CopyAddressActivity.this,
							inputquery);
					inputTips
							.setInputtipsListener(new Inputtips.InputtipsListener() {
								@Override
								public void onGetInputtips(List<Tip> tipList,
										int rCode) {
									// Only code 1000 rebuilds the suggestions; any other code goes
									// to ToastUtil.showerror and the old list stays on the field.
									if (rCode == 1000) {
										List<String> listString = new ArrayList<String>();
										final List<LatLonPoint> list_latlng= new ArrayList<LatLonPoint>();
										// Tips without a point are dropped from both lists
										// together, so names and coordinates keep the same index
										// and onItemClick can read list_latlng by position.
										for (int i = 0; i < tipList.size(); i++) {
											if (tipList.get(i).getPoint() != null) {
												listString.add(tipList.get(i).getName());
												list_latlng.add(tipList.get(i).getPoint());
											}
										}
										ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(CopyAddressActivity.this.getApplicationContext(),
								                  R.layout.route_inputs, listString);
									   add.setAdapter(aAdapter);
									   aAdapter.notifyDataSetChanged();
									   // The listener is replaced on each response so that it
									   // reads the coordinate list of the newest result.
									   add.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											App.fa_lat=String.valueOf(list_latlng.get(position).getLatitude());
											App.fa_lng=String.valueOf(list_latlng.get(position).getLongitude());
										}
									});
									} else {
										ToastUtil.showerror(CopyAddressActivity.this,
												rCode);
									}
								}
							});
					inputTips.requestInputtipsAsyn();
				}
			}
		});
		
		
	}

	private void initView() {
		address = (TextView) getView(R.id.address);
		add = (AutoCompleteTextView) getView(R.id.add);
		add1 = (EditText) getView(R.id.add1);
		// When a located address exists, the region label and path come from it, so the user can
		// type a place without opening the picker.
		if (!TextUtils.isEmpty(App.locationAddress)) {
			address.setText(App.locationPCA);
			path = App.locationC + App.locationA;
		}
		btn=(Button)getView(R.id.btn_next);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getInputStatus()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(add1.getWindowToken(), 0); // 强制隐藏键盘 
					imm.hideSoftInputFromWindow(address.getWindowToken(), 0); // 强制隐藏键盘
				}
				// The checks run in the order region, place name, coordinates; the first empty one
				// shows its message and keeps the screen open.
				if(TextUtils.isEmpty(address.getText().toString())){
					mSVProgressHUD.showInfoWithStatus("请选择地址");
				}else if(TextUtils.isEmpty(add.getText().toString())){
					mSVProgressHUD.showInfoWithStatus("请输入小区");
				}else if(TextUtils.isEmpty(App.fa_lat)||TextUtils.isEmpty(App.fa_lng)){
					mSVProgressHUD.showInfoWithStatus("请输入正确的地址");
				}else{
					// Example: "Garden" and "Building 3" give "Garden Building 3"; an empty second
					// field leaves a trailing space.
					App.address = add.getText().toString()+" "+add1.getText().toString();
					finish();
				}
			}
		});
		getView(R.id.rl).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the place field fires the watcher, which empties App.fa_lat and
				// App.fa_lng and, if path is set, sends a query for the region text alone.
				add.setText("");
				add1.setText("");
				if (getInputStatus()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(add1.getWindowToken(), 0); // 强制隐藏键盘 
					imm.hideSoftInputFromWindow(address.getWindowToken(), 0); // 强制隐藏键盘
				}
				initCity(App.json);
				pvOptions.show();
				callBack = new Callback() {
					@Override
					public void success(String path) {
					}

					@Override
					public void address(String path1, String path2,
							String path3) {
						// The label shows all three levels, but path keeps only the last two for
						// queries: "Province", "City", "District" give path "CityDistrict".
						address.setText(path1 + path2 + path3);
						path = path2 + path3;
						path_qu = path3;
					}

					@Override
					public void id(String id1, String id2, String id3) {
						App.fa_id1 = id1;
						App.fa_id2 = id2;
						App.fa_id3 = id3;
					}
				};
			}
		});
	}

	@Override
	public int setLayout() {
		return R.layout.activity_copy_address;
	}

	private void initTitle() {
		setBack();
		showTitle("寄件地址");
	}

}
