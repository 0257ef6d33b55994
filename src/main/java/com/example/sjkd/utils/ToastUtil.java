/*
 * Shows a short toast reporting a failed address search together with its numeric result code.
 */
package com.example.sjkd.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	/** 高德服务的错误码提示 */
	public static void showerror(Context context, int rCode) {
		Toast.makeText(context, "地址搜索失败，错误码：" + rCode, Toast.LENGTH_SHORT).show();
	}
}
