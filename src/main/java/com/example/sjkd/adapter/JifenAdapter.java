/*
 * Points-history adapter that adds nothing beyond its constructor, so rows are drawn by
 * MessageAdapter.
 */
package com.example.sjkd.adapter;

import android.content.Context;

import com.chs.commondata.AbstractCommonData;

import java.util.List;

/** 积分记录：标题、积分变化、时间 */
public class JifenAdapter extends MessageAdapter {
	public JifenAdapter(List<AbstractCommonData> list, Context context) {
		super(list, context);
	}
}
