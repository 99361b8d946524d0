/*
 * Renders WenzhenInfo rows with a title, the first space-separated part of the time, and a
 * reply-status badge. Rows are recycled through a holder stored in the tag. A status of 1 shows
 * 未回复 on a red background; every other value shows 已回复.
 */
package com.seltatro.xiancaoyuan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.bean.WenzhenInfo;

import java.util.List;

/**
 * 我的问诊 信息 adapter
 *
 */
public class WenzhenBaseAdapter extends MyBaseAdapter {
	/**
	 * Same list reference as the one held by MyBaseAdapter.
	 */
	private List<WenzhenInfo> list;
	private LayoutInflater inflater;

	public WenzhenBaseAdapter(List<WenzhenInfo> list, Context context) {
		super(list, context);
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wenzhenlistitem, null);
			holder = new MyViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.textView1);
			holder.time = (TextView) convertView.findViewById(R.id.textView2);
			holder.hufu = (TextView) convertView.findViewById(R.id.textView3);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		WenzhenInfo info = list.get(position);
		holder.title.setText(info.getTitle());
		// Keeps the text before the first space, so "A B" shows "A"; a value with no space is
		// shown whole.
		holder.time.setText(info.getTime().split(" ")[0]);
		// Only the value 1 counts as unanswered; 0, 2 or any other number shows as answered.
		if (info.getHufu() == 1) {
			holder.hufu.setText("未回复");
			// Both branches set text and background, so a recycled row never keeps the previous
			// row's badge.
			holder.hufu.setBackgroundResource(R.drawable.yuanjiao_huifu_red);
		} else {
			holder.hufu.setText("已回复");
			holder.hufu.setBackgroundResource(R.drawable.yuanjiao_huifu);
		}
		return convertView;
	}

	class MyViewHolder {
		TextView title = null;
		TextView time = null;
		TextView hufu = null;
	}

}
