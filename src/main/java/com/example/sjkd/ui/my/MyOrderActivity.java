/*
 * Lists the logged-in user's own orders, filtered by five radio buttons. The checked button sets
 * tag to 1–5, and initData sends that value as orderType with the user id and ticket taken from
 * App.acd. Each tab change refetches page 1 and replaces the adapter; a failed load empties the
 * list. Tapping a row opens DingdanDetailsActivity with that order's id.
 */
package com.example.sjkd.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.adapter.MyOrderAdapter;
import com.example.sjkd.ui.DingdanDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity {


    private RadioGroup rg;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioButton rb5;
    private List<Fragment> fragments = new ArrayList<>();
    private ListView listview;
    private MyOrderAdapter adapter;
    /**
     * Current filter, 1–5. The default of 1 matches rb1 being checked in initView.
     */
    public int tag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(baseUi.getConvertView());
        initTitle();
        initView();
        initData();
    }

    public void initData() {
        AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
        acd.putStringValue("url", App.ROOTURL + "/Api/user/getUserOrderListInfo");
        // Requires App.acd to hold the logged-in user's "id" and "ticket"; both are read again on
        // every tab change.
        acd.putStringValue("user_id", App.acd.getStringValue("id"));
        acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
        acd.putStringValue("to", "1");
        acd.putStringValue("orderType", String.valueOf(tag));
        acd.putStringValue("page", "1");
        acd.putObjectValue("iservice", new IServiceLogic() {
            @Override
            public AbstractCommonData doSuccess(AbstractCommonData acd) {
                // Kept final so the click listener reads ids from the same rows the adapter
                // displays.
                final List<AbstractCommonData> list = acd.getArrayValue("data");
                adapter = new MyOrderAdapter(list, MyOrderActivity.this);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(MyOrderActivity.this, DingdanDetailsActivity.class);
                        intent.putExtra("id", list.get(position).getStringValue("id"));
                        startActivity(intent);
                    }
                });
                return null;
            }

            @Override
            public AbstractCommonData doError(AbstractCommonData acd) {
                // Clearing the adapter on error keeps the previous tab's orders from showing under
                // the newly selected tab.
                listview.setAdapter(null);
                mSVProgressHUD.showErrorWithStatus(acd.getStringValue("message"));
                return null;
            }
        });

        ServiceController.addService(acd, this);
    }

    private void initView() {
        rg = (RadioGroup) getView(R.id.rg);
        rb1 = (RadioButton) getView(R.id.rb1);
        rb2 = (RadioButton) getView(R.id.rb2);
        rb3 = (RadioButton) getView(R.id.rb3);
        rb4 = (RadioButton) getView(R.id.rb4);
        rb5 = (RadioButton) getView(R.id.rb5);
        // rb1 is checked before the listener is attached, so no request fires here; the first load
        // with tag 1 comes from initData in onCreate.
        rb1.setChecked(true);

        listview = (ListView) getView(R.id.my_order_list);


        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads each button's checked state instead of checkedId. The RadioGroup keeps one
                // button checked, so for example tapping rb3 sets tag to 3 and sends orderType
                // "3".
                if (rb1.isChecked()) {
                    tag = 1;
                    initData();
                } else if (rb2.isChecked()) {
                    tag = 2;
                    initData();
                } else if (rb3.isChecked()) {
                    tag = 3;
                    initData();
                } else if (rb4.isChecked()) {
                    tag = 4;
                    initData();
                } else if (rb5.isChecked()) {
                    tag = 5;
                    initData();
                }

            }
        });


    }

    private void initTitle() {
        setBack();
        showTitle("我发的订单");
    }

    @Override
    public int setLayout() {
        return R.layout.activity_my_order;
    }
}
