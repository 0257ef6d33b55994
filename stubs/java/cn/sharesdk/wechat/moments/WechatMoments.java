// Stand-in for ShareSDK's WeChat moments platform (not served here): shares through Android's ACTION_SEND chooser.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	@Override
	public String getName() {
		return NAME;
	}
}
