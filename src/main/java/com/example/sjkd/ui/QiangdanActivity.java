/*
 * Shows a list of orders fetched from the server for the device's last known position, and opens a
 * detail screen when a row is tapped. An AMap location client started in initView reports a fix
 * every 300000 ms to onLocationChanged, which writes the coordinates into the shared App.lat and
 * App.lng. initData reads those values, sends page 1 of the order list, and rebuilds the adapter
 * on success. Because initData also runs from onResume, returning to this screen refetches the
 * list with whatever position was last stored.
 */
package com.example.sjkd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.example.sjkd.R;
import com.example.sjkd.adapter.QiangdanAdapter;

import java.util.List;

public class QiangdanActivity extends BaseActivity implements View.OnClickListener,AMapLocationListener {

    private ListView listView;
    private QiangdanAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(baseUi.getConvertView());
        initTitle();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Builds the request map with url, page, lat and lng, plus the callback under "iservice".
     * ServiceController.addService runs it asynchronously with this activity as context.
     */
    private void initData() {
        // If no fix has arrived yet, "0","0" is sent. Only lat is tested because onLocationChanged
        // always writes lat and lng together.
        if (App.lat == null){
            App.lat = "0";
            App.lng = "0";
        }

        mSVProgressHUD.showWithStatus("加载中...");

        AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
        acd.putStringValue("url", App.ROOTURL + "/Api/index/getOrderListInfo");
        acd.putStringValue("page","1");
        acd.putStringValue("lat",App.lat);
        acd.putStringValue("lng",App.lng);
        acd.putObjectValue("iservice", new IServiceLogic() {
            @Override
            public AbstractCommonData doSuccess(AbstractCommonData acd) {
                System.out.println("-----qiangdan"+acd);

                mSVProgressHUD.dismiss();

                // The list is final so the click listener indexes the same rows the adapter shows;
                // position maps straight to a list index.
                final List<AbstractCommonData> list = acd.getArrayValue("data");
                adapter = new QiangdanAdapter(list,QiangdanActivity.this);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(QiangdanActivity.this,DingdanDetailsActivity.class);
                        intent.putExtra("id",list.get(position).getStringValue("id"));
                        // The flag "1" is passed along with the id; MyOrderActivity opens the same
                        // detail screen without it.
                        intent.putExtra("flag","1");
                        startActivity(intent);
                    }
                });

                return null;
            }

            @Override
            public AbstractCommonData doError(AbstractCommonData acd) {
                // A failed request only hides the progress HUD, so the list from the previous
                // successful load stays on screen.
                mSVProgressHUD.dismiss();
                return null;
            }
        });

        ServiceController.addService(acd, this);
    }

    private void initView() {
        listView = (ListView) getView(R.id.listview);

        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        // This activity is the listener, so every fix is delivered to onLocationChanged.
        mLocationClient.setLocationListener(this);
        // 初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否需要显示地址信息
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        // 设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(300000);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }

    private void initTitle(){
        setLeftImage(R.drawable.user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MyActivity.class);
            }
        });
        showTitle("抢单");
    }

    @Override
    public int setLayout() {
        return R.layout.activity_qiangdan;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLocationClient is always created in initView from onCreate, so it is non-null here, and
        // the client is released along with the activity.
        mLocationClient.onDestroy();
    }

    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error code of 0 means a usable fix. Failed fixes leave the stored coordinates
            // unchanged, so the next initData sends the last good position.
            if (amapLocation.getErrorCode() == 0) {

                // Coordinates are stored as strings because every request parameter is put with
                // putStringValue.
                App.lat = String.valueOf(amapLocation.getLatitude());
                App.lng = String.valueOf(amapLocation.getLongitude());
            }
        }
    }

}
