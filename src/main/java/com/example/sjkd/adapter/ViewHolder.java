/*
 * Row helper for list adapters: it inflates a row once, stores itself in the row's tag, and caches
 * child lookups by id in a SparseArray. get returns the stored holder for a recycled row, so a
 * convertView must have been made through ViewHolder for the cast to hold.
 */
package com.example.sjkd.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private ViewHolder(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
		}
		return (ViewHolder) convertView.getTag();
	}

	public View findViewById(int id) {
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			// A child that is not found is stored as null, and because get then returns null again
			// it is searched once more on the next call.
			views.put(id, view);
		}
		return view;
	}

	public View getConvertView() {
		return convertView;
	}
}
