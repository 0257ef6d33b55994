/*
 * Account-history adapter that adds nothing beyond its constructor, so rows are drawn by
 * MessageAdapter.
 */
package com.example.sjkd.adapter;

import android.content.Context;

import com.chs.commondata.AbstractCommonData;

import java.util.List;

/** 账户记录：标题、金额变化、时间 */
public class ZhanghuAdapter extends MessageAdapter {
	public ZhanghuAdapter(List<AbstractCommonData> list, Context context) {
		super(list, context);
	}
}
