/*
 * List adapter that shows each vehicle entry's vehicle_name in the platform's one-line list row,
 * text1.
 */
package com.example.sjkd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chs.commondata.AbstractCommonData;

import java.util.List;

/** 配送方式（车型）列表 */
public class PopPeisongAdapter extends AppBaseAdapter<AbstractCommonData> {
	public PopPeisongAdapter(List<AbstractCommonData> list, Context context) {
		super(list, context);
	}

	@Override
	public ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
		// With a recycled convertView the existing holder is reused, so only new rows are
		// inflated.
		ViewHolder holder = ViewHolder.get(context, convertView, parent, android.R.layout.simple_list_item_1);
		((TextView) holder.findViewById(android.R.id.text1)).setText(list.get(position).getStringValue("vehicle_name"));
		return holder;
	}
}
