/*
 * Renders NewsListInfo items as rows with title, content text and a picture at URLS.HOST plus the
 * item's image path. The AbImageLoader gets its placeholders once in the constructor, and loadImg
 * applies a 200 by 140 size limit before each display. Rows are recycled through a holder stored
 * in the view's tag.
 */
package com.seltatro.xiancaoyuan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.bean.NewsListInfo;
import com.seltatro.xiancaoyuan.common.URLS;

import java.util.List;

public class ListBaseAdapter extends MyBaseAdapter {
	public ListBaseAdapter(List<NewsListInfo> list, Context context) {
		super(list, context);
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Field initializers such as mAbImageLoader = null run before this body, so the loader
		// created here is not overwritten even though the fields are declared below.
		mAbImageLoader = AbImageLoader.newInstance(context);
		// The same default drawable is used while loading, on error and for an empty URL, so a
		// recycled row never keeps its old picture on screen.
		mAbImageLoader.setLoadingImage(R.drawable.news_list_default);
		mAbImageLoader.setErrorImage(R.drawable.news_list_default);
		mAbImageLoader.setEmptyImage(R.drawable.news_list_default);
	}

	private List<NewsListInfo> list;
	private LayoutInflater inflater;
	private AbImageLoader mAbImageLoader = null;
	private Context context;

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		if (convertView == null) {
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// from the tag saves the findViewById lookups.
			convertView = inflater.inflate(R.layout.newslistiem, null);
			holder = new MyViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.list_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		// position must lie within the list, which getCount guarantees as long as the list is not
		// changed without notifying the adapter.
		NewsListInfo info = list.get(position);
		holder.title.setText(info.getTitle());
		holder.content.setText(info.getContent());
		// The image path is appended directly to the host, with no separator added here.
		String imgUrl = URLS.HOST + info.getImg();
		loadImg(imgUrl, holder.img);
		return convertView;
	}

	public void loadImg(String imgUrl, ImageView img) {
		// The limits are set before every display because the loader instance is shared across all
		// rows.
		mAbImageLoader.setMaxWidth(200);
		mAbImageLoader.setMaxHeight(140);
		mAbImageLoader.display(img, imgUrl);
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class MyViewHolder {
		ImageView img;
		TextView title;
		TextView content;
	}

}
