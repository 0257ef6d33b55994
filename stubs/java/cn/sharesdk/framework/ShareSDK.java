// Stand-in for the ShareSDK entry point (not served here): keeps the application context and hands out platforms by NAME.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context ctx) {
		Context app = ctx.getApplicationContext();
		context = app != null ? app : ctx;
	}

	static Context context() {
		return context;
	}

	public static Platform getPlatform(String name) {
		if (QQ.NAME.equals(name)) return new QQ();
		if (Wechat.NAME.equals(name)) return new Wechat();
		if (WechatMoments.NAME.equals(name)) return new WechatMoments();
		return null;
	}
}
