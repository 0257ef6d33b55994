/*
 * Stores and reads string settings in one private SharedPreferences file. put writes with apply,
 * and getString returns an empty string for a missing key.
 */
package com.example.sjkd.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 本地保存的用户设置 */
public class SPUtil {
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("sjkd", Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key) {
		return sp(context).getString(key, "");
	}
}
