// Stand-in for ShareSDK's WeChat friends platform (not served here): shares through Android's ACTION_SEND chooser.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	@Override
	public String getName() {
		return NAME;
	}
}
