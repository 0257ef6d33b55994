/*
 * Generic list adapter over a List: count and items come straight from the list, and the row
 * position doubles as the item id. Subclasses build each row through a ViewHolder, and getView
 * returns that holder's root view.
 */
package com.example.sjkd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AppBaseAdapter<T> extends BaseAdapter {
	protected List<T> list;
	protected Context context;

	public AppBaseAdapter(List<T> list, Context context) {
		// The list is stored by reference, so changes made to it from outside show up in getCount
		// and getItem.
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewHolder(position, convertView, parent).getConvertView();
	}

	public abstract ViewHolder getViewHolder(int position, View convertView, ViewGroup parent);
}
