/*
 * Shows the signed-in user's profile page. On every resume it rebinds its views and asks the
 * server for fresh user info, using the stored id and ticket. The success callback replaces the
 * shared App.acd record and redraws the avatar, level bar, level text, name with role, and honor
 * points. One click handler routes each menu tap to another screen, shows status messages based on
 * identity_status, and logs out by resetting shared App state. The same handler serves the buttons
 * of the bottom share sheet, and a completed QQ, WeChat or WeChat Moments share sends a second
 * request that adds share points.
 */
package com.example.sjkd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.chs.android.libs.service.IServiceLogic;
import com.chs.android.libs.service.ServiceController;
import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.JifenActivity;
import com.example.sjkd.PersonalInfoActivity;
import com.example.sjkd.R;
import com.example.sjkd.ui.my.AboutActivity;
import com.example.sjkd.ui.my.JiageActivity;
import com.example.sjkd.ui.my.MessageActivity;
import com.example.sjkd.ui.my.MyOrderActivity;
import com.example.sjkd.ui.my.PingjiaActivity;
import com.example.sjkd.ui.my.ShenfenActivity;
import com.example.sjkd.ui.my.TousuActivity;
import com.example.sjkd.ui.my.ZhanghuActivity;
import com.example.sjkd.utils.AppManager;
import com.example.sjkd.utils.ImageLoaderUtils;
import com.example.sjkd.utils.SPUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.hdodenhof.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class MyActivity extends BaseActivity implements OnClickListener  {
	
	private CircleImageView img;
	public TextView name,tv_dengji,xinyudian;
	private ProgressBar bar;
	public boolean isHuiyuan=true;
	/**
	 * Image display options from ImageLoaderUtils, built once per activity and reused for every
	 * avatar load in initUi.
	 */
	private DisplayImageOptions options=ImageLoaderUtils.getDefaultDisplayImageOptions();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// initView must run before initData because the request's success callback calls initUi,
		// which writes to the view fields bound here; doing both on resume refreshes the profile
		// after returning from any sub-screen.
		initView();
		initData();
	}
	
	private void initData() {
		// No request is sent without a logged-in user record, since the id and ticket come from
		// it; the page then keeps whatever the layout shows.
		if(App.acd!=null){
			AbstractCommonData acd=DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url", "http://203.0.113.1:8080/api/user/getUserinfo");
			acd.putStringValue("user_id", App.acd.getStringValue("id"));
			acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
			// The request is a single data bag: endpoint url, credentials, and under "iservice"
			// the callback that ServiceController invokes with the response.
			acd.putObjectValue("iservice", new IServiceLogic() {

				@Override
				public AbstractCommonData doSuccess(
						AbstractCommonData acd) {
					// The response's "data" node replaces the app-wide user record, so other
					// screens reading App.acd see the refreshed values, and initUi then reads from
					// it.
					App.acd=acd.getDataValue("data");
					initUi();
					return null;
				}

				@Override
				public AbstractCommonData doError(
						AbstractCommonData acd) {
					// On error App.acd and the views are left as they were.
					return null;
				}
				
			});
			ServiceController.addService(acd, this);
		}
	}

	private void initView() {
		name=(TextView) getView(R.id.name);
		img=(CircleImageView) getView(R.id.img);
		bar=(ProgressBar) getView(R.id.bar);
		tv_dengji=(TextView) getView(R.id.tv_dengji);
		xinyudian=(TextView) getView(R.id.xinyudian);
		name.setOnClickListener(this);
		img.setOnClickListener(this);
		getView(R.id.tv_zhanghu).setOnClickListener(this);
		getView(R.id.tv_message).setOnClickListener(this);
		getView(R.id.tv_tousu).setOnClickListener(this);
		getView(R.id.tv_about).setOnClickListener(this);
		getView(R.id.tv_pingjia).setOnClickListener(this);
		getView(R.id.tv_jiage).setOnClickListener(this);
		getView(R.id.tv_jifen).setOnClickListener(this);
		getView(R.id.tv_fenxiang).setOnClickListener(this);
		getView(R.id.tv_shenfen).setOnClickListener(this);
		getView(R.id.tv_order).setOnClickListener(this);
		getView(R.id.tv_order1).setOnClickListener(this);
		getView(R.id.tv_exit).setOnClickListener(this);
	}
	
	public void initUi(){
		if(App.acd!=null){
			// headimg is a server-relative path, so the host is prefixed to form the full image
			// address.
			ImageLoader.getInstance().displayImage("http://203.0.113.1:8080"+App.acd.getStringValue("headimg"), img,options);
			
			// grade_num arrives as a string and is parsed with Integer.valueOf, so a non-numeric
			// value throws NumberFormatException here.
			bar.setProgress(Integer.valueOf(App.acd.getStringValue("grade_num")));
			tv_dengji.setText("LV"+App.acd.getStringValue("grade"));
			// Status "2" labels the user as a courier; every other status shows the role name held
			// in App.roleName, for example "Tom(" + roleName + ")".
			if ("2".equals(App.acd.getStringValue("identity_status"))) {
				name.setText(App.acd.getStringValue("nickname")+"(快递员)");
			}else{
				name.setText(App.acd.getStringValue("nickname")+"("+App.roleName+")");
			}
			
			xinyudian.setText("信誉点:"+App.acd.getStringValue("honor_point")+"点");
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_my;
	}

	@Override
	public void onClick(View v) {
		// Share parameters are built for every click but only the three share-sheet cases fill and
		// use them.
		QQ.ShareParams sp=new QQ.ShareParams();
		switch (v.getId()) {
		case R.id.img:
			startActivity(PersonalInfoActivity.class);
			break;
		case R.id.tv_shenfen:
			// Status "1" means verification is pending, so a message is shown instead of reopening
			// the verification form; any other status opens it.
			if ("1".equals(App.acd.getStringValue("identity_status"))) {
				mSVProgressHUD.showInfoWithStatus("认证中");
			}else{
				startActivity(ShenfenActivity.class);
			}
			break;
		case R.id.tv_order:
			startActivity(MyOrderActivity.class);
			break;
		case R.id.tv_order1:
			// Only status "2" opens the client order list; "1", "-1" and "3" each show their own
			// message, and any other value does nothing.
			if ("2".equals(App.acd.getStringValue("identity_status"))) {
				startActivity(ClientOrderActivity.class);
			}else if ("1".equals(App.acd.getStringValue("identity_status"))) {
				mSVProgressHUD.showInfoWithStatus("身份认证中");
			}else if ("-1".equals(App.acd.getStringValue("identity_status"))) {
				mSVProgressHUD.showInfoWithStatus("您还未认证");
			}else if ("3".equals(App.acd.getStringValue("identity_status"))) {
				mSVProgressHUD.showErrorWithStatus("认证失败");
			}
			break;
		case R.id.tv_zhanghu:
			startActivity(ZhanghuActivity.class);
			break;
		case R.id.tv_message:
			startActivity(MessageActivity.class);
			break;
		case R.id.tv_pingjia:
			startActivity(PingjiaActivity.class);
			break;
		case R.id.tv_jifen:
			startActivity(JifenActivity.class);
			break;
		case R.id.tv_fenxiang:
			initShare();
			break;
		case R.id.tv_jiage:
			startActivity(JiageActivity.class);
			break;
		case R.id.tv_tousu:
			startActivity(TousuActivity.class);
			break;
		case R.id.tv_about:
			startActivity(AboutActivity.class);
			break;
		case R.id.tv_exit:
			// Logout closes the app's tracked activities, opens the login screen with CLEAR_TOP,
			// then wipes session state: the user record, auto-login flag, saved password and both
			// sets of address and coordinate fields, so nothing from this user carries into the
			// next login.
			AppManager.getAppManager().AppExit(MyActivity.this);
			Intent intent=new Intent();
			intent.setClass(MyActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			App.acd=null;
			App.isAutoLogin=false;
			SPUtil.put(MyActivity.this, "password","");
			App.ok=false;
			App.address="";
			App.address1="";
			App.fa_lat="";
			App.fa_lng="";
			App.shou_lat="";
			App.shou_lng="";
			break;
		// The qq, qzoom and weixin ids belong to the share sheet built by initShare, which
		// registers this activity as their click listener.
		case R.id.qq://qq好友
			sp.setTitle("小鸟闪送");
			// The link is attached only while a user record exists; title, text and logo are set
			// regardless.
			if(App.acd!=null){
				sp.setTitleUrl("http://203.0.113.1:8080/Api/index/share");
			}
			sp.setText("最顺利最及时的运输平台");
			sp.setImageUrl("http://203.0.113.1:8080/Public/Api/images/logo.png");
			Platform qq=ShareSDK.getPlatform (QQ.NAME);qq.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					// Only a completed share earns points; errors and cancels are ignored.
					addJiFen();
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
				}
			});
			qq.share(sp);
			break;
		// Despite the id name, this button shares a web page to WeChat Moments.
		case R.id.qzoom://微信朋友圈
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle("小鸟闪送");
			if(App.acd!=null){
				sp.setUrl("http://203.0.113.1:8080/Api/index/share");
			}
			sp.setText("最顺利最及时的运输平台");
			sp.setImageUrl("http://203.0.113.1:8080/Public/Api/images/logo.png");
			Platform wechatMoments=ShareSDK.getPlatform (WechatMoments.NAME);wechatMoments.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					addJiFen();
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
				}
			});
			wechatMoments.share(sp);
			break;
		// Same web-page share as Moments, sent to a WeChat friend instead.
		case R.id.weixin://微信好友
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle("小鸟闪送");
			if(App.acd!=null){
				sp.setUrl("http://203.0.113.1:8080/Api/index/share");
			}
			sp.setText("最顺利最及时的运输平台");
			sp.setImageUrl("http://203.0.113.1:8080/Public/Api/images/logo.png");
			Platform wechat=ShareSDK.getPlatform (Wechat.NAME);wechat.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					addJiFen();
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
				}
			});
			wechat.share(sp);
			break;
		default:
			break;
		}
	}
	
	private void initShare() {
		// Builds a bottom action sheet whose share buttons report back through onClick; only the
		// cancel button dismisses it.
		final Dialog dlg = new Dialog(MyActivity.this, R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.pop_share, null);
		// The oversized minimum width makes the sheet stretch to the full width the window allows.
		layout.setMinimumWidth(10000);
		TextView qq=(TextView) layout.findViewById(R.id.qq);
		TextView qzoom=(TextView) layout.findViewById(R.id.qzoom);
		TextView weixin=(TextView) layout.findViewById(R.id.weixin);
		TextView cancel=(TextView) layout.findViewById(R.id.cancel);
		qq.setOnClickListener(this);
		qzoom.setOnClickListener(this);
		weixin.setOnClickListener(this);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// Bottom gravity anchors the sheet to the lower screen edge; the attributes must be
		// applied before show.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
	}
	
	/**
	 * Sends the user id and ticket to the share-points endpoint; both callbacks discard the
	 * response, so a failed award is silent and the profile is not refreshed.
	 */
	private void addJiFen() {
		AbstractCommonData acd = DataConvertFactory
				.getInstanceEmpty();
		acd.putStringValue("url", "http://203.0.113.1:8080/Api/index/addShareIntegral");
		acd.putStringValue("user_id", App.acd.getStringValue("id"));
		acd.putStringValue("ticket", App.acd.getStringValue("ticket"));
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
		ServiceController.addService(acd, MyActivity.this);
	}
}
