/*
 * Grid adapter for a question's images. Each cell inflates the shared image_item layout, and the
 * bitmapUtils inherited from MyBaseAdapter loads that cell's URL.
 */
package com.seltatro.xiancaoyuan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.bean.ImageInfo;

import java.util.List;

/**
 * The images of a question, shown from their URLs in the detail's header grid.
 */
public class MyGridViewAdapter extends MyBaseAdapter {
	private List<ImageInfo> list;
	private LayoutInflater inflater;

	public MyGridViewAdapter(List<ImageInfo> list, Context context) {
		super(list, context);
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_item, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.image);
		// Called on every bind, recycled cells included, so each cell is pointed at the URL of its
		// current position.
		bitmapUtils.display(img, list.get(position).getImg());
		return convertView;
	}
}
