/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package com.example.sjkd.utils;

public class AMapUtil {
	public static boolean IsEmptyOrNullString(String s) {
		return s == null || s.trim().length() == 0;
	}
}
