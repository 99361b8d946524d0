/*
 * Grid adapter that sets each cell's image view to the bitmap at that position of the list given
 * to the constructor. The same list is also handed to MyBaseAdapter.
 */
package com.seltatro.xiancaoyuan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seltatro.xiancaoyuan.R;

import java.util.List;

/**
 * The photos picked for a new question.
 */
public class ImageGridViewAdapter extends MyBaseAdapter {
	private List<Bitmap> list;
	private LayoutInflater inflater;

	public ImageGridViewAdapter(List<Bitmap> list, Context context) {
		super(list, context);
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is and only its bitmap is replaced, so a view is
		// inflated only when the grid has none to give back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_item, null);
		}
		((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(list.get(position));
		return convertView;
	}
}
