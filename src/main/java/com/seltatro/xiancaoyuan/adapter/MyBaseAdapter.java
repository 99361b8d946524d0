/*
 * Abstract BaseAdapter that stores the item list and context and supplies the count, item lookup
 * and a constant item id, leaving getView to subclasses. Each construction also creates a
 * BitmapUtils with a loading and a failure placeholder that subclasses may use.
 */
package com.seltatro.xiancaoyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lidroid.xutils.BitmapUtils;
import com.seltatro.xiancaoyuan.R;

import java.util.List;

public abstract class MyBaseAdapter extends BaseAdapter {
	public Context context;
	public BitmapUtils bitmapUtils;
	/**
	 * Raw list; subclasses keep their own typed field pointing at the same list.
	 */
	public List list;

	public MyBaseAdapter(List list, Context context) {
		this.list = list;
		this.context = context;
		// A new BitmapUtils is built for every adapter, reading its placeholder drawable through
		// the context's resources.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(context.getResources()
				.getDrawable(R.drawable.shishi_list_default));
		bitmapUtils.configDefaultLoadFailedImage(context.getResources()
				.getDrawable(R.drawable.shishi_list_default));
	}

	@Override
	public int getCount() {
		// Null counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Constant 0 for every position.
		return 0;
	}

	@Override
	public abstract View getView(int position, View convertView,
			ViewGroup parent);

}
