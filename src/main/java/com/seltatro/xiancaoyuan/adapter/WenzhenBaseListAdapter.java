/*
 * List adapter for a question's conversation. It reports two row types so the ListView recycles
 * asker rows and doctor rows separately. It inflates the matching layout for a new row and fills
 * each row's content and time text.
 */
package com.seltatro.xiancaoyuan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.bean.WenzhenListInfo;

import java.util.List;

/**
 * The messages under a question: the asker's (sign 0) and the doctor's (sign 1) in their own row
 * layouts, each with its text and time.
 */
public class WenzhenBaseListAdapter extends MyBaseAdapter {
	private List<WenzhenListInfo> list;
	private LayoutInflater inflater;

	public WenzhenBaseListAdapter(List<WenzhenListInfo> list, Context context) {
		super(list, context);
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any sign other than 0 counts as a doctor message, type 1. Types must stay below
		// getViewTypeCount.
		return list.get(position).getSign() == 0 ? 0 : 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view can be reused without checking its layout, because the ListView only
		// hands back a view of the same row type.
		if (convertView == null) {
			convertView = inflater.inflate(getItemViewType(position) == 0 ? R.layout.wenzhen_item
					: R.layout.whenzhen_item2, null);
		}
		WenzhenListInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.content)).setText(info.getContent());
		((TextView) convertView.findViewById(R.id.time)).setText(info.getTime());
		return convertView;
	}
}
