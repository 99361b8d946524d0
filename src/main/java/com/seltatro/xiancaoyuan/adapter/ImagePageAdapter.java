/*
 * PagerAdapter that builds a new full-size ImageView for each page and has one AbImageLoader load
 * the page's URL into it. The same default drawable shows while loading, on error and for an empty
 * URL.
 */
package com.seltatro.xiancaoyuan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.bean.ImageInfo;

import java.util.List;

/**
 * Pages of the photo viewer: one image each, loaded from its URL.
 */
public class ImagePageAdapter extends PagerAdapter {
	private Context context;
	private List<ImageInfo> list;
	private AbImageLoader mAbImageLoader;

	public ImagePageAdapter(Context context, List<ImageInfo> list) {
		this.context = context;
		this.list = list;
		mAbImageLoader = AbImageLoader.newInstance(context);
		mAbImageLoader.setLoadingImage(R.drawable.shishi_list_default);
		mAbImageLoader.setErrorImage(R.drawable.shishi_list_default);
		mAbImageLoader.setEmptyImage(R.drawable.shishi_list_default);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so checking identity is
		// enough to match them.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mAbImageLoader.display(img, list.get(position).getImg());
		// The page fills the pager, and FIT_CENTER keeps the whole picture visible without
		// distortion.
		container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages that ViewPager drops are removed and not reused, so only pages near the current
		// one stay in the container.
		container.removeView((View) object);
	}
}
