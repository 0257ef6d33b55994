/*
 * Shows a list of message records as rows built from list_item_message, filling each row's title,
 * content and time from the record at that position. The time comes from the record's create_time,
 * read as seconds and formatted as local date and time.
 */
package com.example.sjkd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chs.commondata.AbstractCommonData;
import com.example.sjkd.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends AppBaseAdapter<AbstractCommonData> {

	private List<AbstractCommonData> list;
	private Context context;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String t;
	public MessageAdapter(List<AbstractCommonData> list, Context context) {
		super(list, context);
		this.list = list;
		this.context = context;
	}
	@Override
	public ViewHolder getViewHolder(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.list_item_message);
		TextView title = (TextView) holder.findViewById(R.id.title);
		TextView content = (TextView) holder.findViewById(R.id.content);
		TextView time = (TextView) holder.findViewById(R.id.time);
		title.setText(list.get(position).getStringValue("title"));
		content.setText(list.get(position).getStringValue("content"));
		// create_time holds seconds while Date takes milliseconds, so 1500000000 becomes
		// 1500000000000 ms before sdf formats it.
		t = sdf.format(new Date(
				list.get(position).getLongValue("create_time") * 1000));
		time.setText(t);
		return holder;
	}

}
