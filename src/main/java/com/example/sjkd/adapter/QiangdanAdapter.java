/*
 * Binds each order record in the list to a list_item_qiangdan row. It formats the record's
 * creation time, fills the sender and receiver text fields and wires three click handlers. The
 * weizhi button starts JiedanActivity with the order's id, start coordinates and start address
 * name. The two images each open a confirmation dialog that, on confirm, opens the dialer with the
 * sender's or the receiver's phone number. The handlers call list.get(position) when clicked
 * rather than when bound, so they read whatever record sits at that index at click time.
 */
package com.example.sjkd.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chs.commondata.AbstractCommonData;
import com.example.sjkd.R;
import com.example.sjkd.ui.JiedanActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QiangdanAdapter extends AppBaseAdapter<AbstractCommonData>{

	private Context context;
	/**
	 * The same list handed to the superclass, kept here so the row binding and the click handlers
	 * can index it by position.
	 */
	private List<AbstractCommonData> list;
	/**
	 * One formatter shared by every row; the pattern gives year-month-day followed by 24-hour time
	 * to the second.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Holds only the most recently formatted time; each bind overwrites it before it is shown.
	 */
	private String t;
	public QiangdanAdapter(List<AbstractCommonData> list, Context context) {
		super(list, context);
		this.list = list;
		this.context = context;

	}

	@Override
	public ViewHolder getViewHolder(final int position, View convertView,
			ViewGroup parent) {
		// Obtains the row holder from ViewHolder.get, passing convertView, the parent and the row
		// layout id.
		ViewHolder holder = ViewHolder.get(context, convertView, parent,
				R.layout.list_item_qiangdan);

		TextView time = (TextView) holder.findViewById(R.id.time);
		TextView name = (TextView) holder.findViewById(R.id.name);
		TextView weight = (TextView) holder.findViewById(R.id.weight);
		TextView meter = (TextView) holder.findViewById(R.id.meter);
		TextView fa_address = (TextView) holder.findViewById(R.id.fa_address);
		TextView fa_name = (TextView) holder.findViewById(R.id.fa_name);
		TextView fa_phone = (TextView) holder.findViewById(R.id.fa_phone);
		TextView shou_address = (TextView) holder.findViewById(R.id.shou_address);
		TextView shou_name = (TextView) holder.findViewById(R.id.shou_name);
		TextView shou_phone = (TextView) holder.findViewById(R.id.shou_phone);
		Button weizhi = (Button) holder.findViewById(R.id.weizhi);
		ImageView iv1 = (ImageView) holder.findViewById(R.id.iv1);
		ImageView iv2 = (ImageView) holder.findViewById(R.id.iv2);

		// create_time is treated as seconds and multiplied by 1000 to get the milliseconds Date
		// expects, so a value of 60 becomes 60000.
		t = sdf.format(new Date(list.get(position).getLongValue("create_time")*1000L));
		time.setText(t);
		name.setText(list.get(position).getStringValue("goods_name"));
		// Weight is the raw goods_kg string with a kg suffix appended, so a value of 5 shows as
		// 5kg.
		weight.setText(list.get(position).getStringValue("goods_kg") + "kg");
		meter.setText(list.get(position).getStringValue("meter"));
		fa_address.setText(list.get(position).getStringValue("start_address_name"));
		fa_name.setText(list.get(position).getStringValue("start_username"));
		fa_phone.setText(list.get(position).getStringValue("start_username_tel"));
		shou_address.setText(list.get(position).getStringValue("end_address_name"));
		shou_name.setText(list.get(position).getStringValue("end_username"));
		shou_phone.setText(list.get(position).getStringValue("end_username_tel"));

		// A new listener is set on every bind and replaces any earlier one on a reused view, so
		// the button follows the row's current position.
		weizhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, JiedanActivity.class);
				// JiedanActivity receives the order id and the start point's lat, lng and name as
				// string extras under these keys.
				intent.putExtra("id", list.get(position).getStringValue("id"));
				intent.putExtra("lat", list.get(position).getStringValue("start_address_lat"));
				intent.putExtra("lng", list.get(position).getStringValue("start_address_lng"));
				intent.putExtra("name", list.get(position).getStringValue("start_address_name"));
				context.startActivity(intent);
			}
		});

		// iv1 dials the sender's number (start_username_tel), and iv2 below dials the receiver's
		// (end_username_tel).
		iv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("确定拨打" + list.get(position).getStringValue("start_username_tel") + "?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent intent = new Intent();
								// ACTION_DIAL only opens the dialer with the number filled in; the
								// user still has to place the call.
								intent.setAction(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:"
										+ list.get(position).getStringValue("start_username_tel")));
								context.startActivity(intent);
							}
						});
				// The negative button does nothing beyond the dialog's own dismissal.
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {

							}
						});
				builder.show();
			}
		});

		iv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("确定拨打" + list.get(position).getStringValue("end_username_tel") + "?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:"
										+ list.get(position).getStringValue("end_username_tel")));
								context.startActivity(intent);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {

							}
						});
				builder.show();
			}
		});

		return holder;
	}
}
