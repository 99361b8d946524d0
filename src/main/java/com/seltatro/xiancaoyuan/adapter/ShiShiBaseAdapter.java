/*
 * Shows CameraInfo entries as rows with the camera name and a picture whose height is nine
 * sixteenths of the screen width. getView tags each row's ImageView with its position, records it
 * in images under that position, and asks SyncImageLoader to fetch the picture URL.
 * imageLoadListener later looks the view up by position and sets the drawable only if the view's
 * tag still equals that position, so a recycled row does not show another row's picture. loadImg
 * is a separate display path through AbImageLoader that clears the AbImageCache first. holder is a
 * field shared across calls and overwritten by each getView.
 */
package com.seltatro.xiancaoyuan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.image.AbImageCache;
import com.ab.image.AbImageLoader;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.util.ColumValue;
import com.seltatro.xiancaoyuan.util.DisplayUtils;
import com.seltatro.xiancaoyuan.util.SyncImageLoader;

import java.util.List;

/**
 * 实时 信息 适配器
 * 
 */
public class ShiShiBaseAdapter extends MyBaseAdapter {
	private List<CameraInfo> list;
	private LayoutInflater inflater;
	private ColumValue value;
	private SyncImageLoader syncImageLoader;

	public ShiShiBaseAdapter(List<CameraInfo> list, Context context) {
		super(list, context);
		this.list = list;
		inflater = LayoutInflater.from(context);
		value = new ColumValue(context);
		mAbImageLoader = AbImageLoader.newInstance(context);
		mAbImageLoader.setLoadingImage(R.drawable.shishi_list_default);
		mAbImageLoader.setErrorImage(R.drawable.shishi_list_default);
		mAbImageLoader.setEmptyImage(R.drawable.shishi_list_default);
		cache = new AbImageCache();
		syncImageLoader = new SyncImageLoader();
	}

	private AbImageLoader mAbImageLoader = null;

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shishi_item, null);
			holder = new MyViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.shishi_img);
			// Height divides before multiplying: a 1080 wide screen gives 1080 / 16 = 67, times 9
			// = 603, not 607.5.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(value.getScreenWidth(),
					value.getScreenWidth() / 16 * 9);
			int margin = DisplayUtils.dip2px(8, context);
			// The same margin goes on all four sides of the picture.
			params.setMargins(margin, margin, margin, margin);
			holder.img.setLayoutParams(params);
			holder.title = (TextView) convertView.findViewById(R.id.shshiTv);
			convertView.setTag(holder);
		}
		// The tag is read in both branches, including straight after it was set for a new row.
		holder = (MyViewHolder) convertView.getTag();
		// The position tag is what the listener compares against, so it must be updated on every
		// bind, not only when the row is created.
		holder.img.setTag(position);
		// put replaces the entry for this position; a recycled view can stay mapped under older
		// positions too, but its tag then no longer matches them and late results for those
		// positions are dropped.
		images.put(position, holder.img);
		CameraInfo info = list.get(position);
		holder.title.setText(info.getCameraName());
		String imgUrl = info.getPicUrl();
		// The position doubles as the callback key, passed back as t in imageLoadListener.
		syncImageLoader.loadImage(position, imgUrl, imageLoadListener, "");
		return convertView;
	}

	MyViewHolder holder;

	// Each row's image view by position, so a picture that arrives late lands in its own row.
	private SparseArray<ImageView> images = new SparseArray<ImageView>();

	AbImageCache cache;

	public void loadImg(String imgUrl, ImageView img) {
		// The whole cache is cleared before each display, not just this URL's entry.
		cache.clearBitmap();
		mAbImageLoader.setMaxWidth(0);
		mAbImageLoader.setMaxHeight(0);
		mAbImageLoader.display(img, imgUrl);
	}

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			ImageView img = images.get(t);
			// Boxed Integer comparison by value; the tag holds the autoboxed position set in
			// getView.
			if (t.equals(img.getTag())) {
				img.setImageDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer t) {
		}
	};

	public class MyViewHolder {
		TextView title = null;

		ImageView img = null;
	}

}
