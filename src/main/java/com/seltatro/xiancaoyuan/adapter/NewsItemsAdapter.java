package com.seltatro.xiancaoyuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.seltatro.xiancaoyuan.bean.News_Type;

import java.util.List;

/**
 * One NewsItemFragment page per news category, titled with the category's name.
 */
public class NewsItemsAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	private List<News_Type> types;

	public NewsItemsAdapter(FragmentManager fm, List<Fragment> fragments, List<News_Type> types) {
		super(fm);
		this.fragments = fragments;
		this.types = types;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/** Each page is known by its category, so a rebuilt pager never shows another category's page. */
	@Override
	public long getItemId(int position) {
		return types.get(position).getId().hashCode();
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return types.get(position).getName();
	}
}
