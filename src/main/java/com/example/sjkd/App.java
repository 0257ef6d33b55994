/*
 * Sets up state for the whole process when the app starts and keeps it in static fields that the
 * activities read and write directly. onCreate parses the city.json asset into json, which the
 * address screens pass to initCity for their region picker. It then starts the push, share and
 * image libraries and stores the push registration id.
 */
package com.example.sjkd;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.chs.commondata.AbstractCommonData;
import com.chs.factory.DataConvertFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.InputStream;
import java.util.Scanner;

public class App extends Application {
	public static App app;
	public static String roleName = "会员";
	public static AbstractCommonData json;
	public final static String ROOTURL = "http://203.0.113.10:8080";
	public static String appid = null;
	public static String locationAddress;// 选中的地址
	public static String locationPCA;// 省市区
	public static String locationP;// 省
	public static String locationC;// 城市
	public static String locationA;// 区
	public static String address1;
	public static boolean isAutoLogin = true;
	public static boolean isChangePic = false;
	public static boolean isFirst = true;
	public static boolean ok = false;
	public static boolean isFristLocation = true;
	public static String jpushId;
	public static AbstractCommonData acd;
	public static String fa_id1;
	public static String fa_id2;
	public static String fa_id3;
	public static String shou_id1;
	public static String shou_id2;
	public static String shou_id3;
	public static String areaId;
	public static String fa_lng,fa_lat;
	public static String address,shou_lng,shou_lat,lng,lat;
	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		try {
			InputStream in = getAssets().open("city.json");
			// The delimiter \\A matches only at the start of input, so next() returns the whole
			// file as one token; an empty or unreadable asset throws, the exception is caught
			// below, and json stays null.
			json = DataConvertFactory.getInstanceByJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		JPushInterface.setDebugMode(true);// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);
		ShareSDK.initSDK(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));//默认配置,传入上下文
		jpushId=JPushInterface.getRegistrationID(this);
	}

	/**
	 * Returns the instance stored by onCreate; a call made before that builds one with new, which
	 * Android has not set up as the application.
	 */
	public static App getInstance() {
		if (app == null)
		{
			app = new App();
		}
		return app;
	}

}
