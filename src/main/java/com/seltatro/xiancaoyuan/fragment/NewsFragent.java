/*
 * Builds a tabbed pager of news categories. Each category in type_list gets its own
 * NewsItemFragment page, and the tab strip is bound to the pager. Categories come first from the
 * "news_type" cache and then from the server's content.categoryList. A state 0 reply replaces the
 * list, is written back to the cache and rebuilds every page. An empty category list shows the
 * hint text instead of pages.
 */
package com.seltatro.xiancaoyuan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.adapter.NewsItemsAdapter;
import com.seltatro.xiancaoyuan.app.AppContext;
import com.seltatro.xiancaoyuan.bean.News_Type;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.DisplayUtils;
import com.seltatro.xiancaoyuan.util.HTTPUtils;
import com.seltatro.xiancaoyuan.util.NetworkUtils;
import com.seltatro.xiancaoyuan.util.PagerSlidingTabStrip;
import com.seltatro.xiancaoyuan.widget.LoadingProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragent extends BaseFragment {

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private NewsItemsAdapter adapter;
	/**
	 * Category list shared by the cache read, the network callback and the page rebuild.
	 */
	private List<News_Type> type_list = new ArrayList<News_Type>();
	/**
	 * One page per category, in the same order as type_list.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private LoadingProgress progress;
	private AppContext appContext;
	private TextView tishi_tv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.newsfragment, container, false);
		appContext = (AppContext) getActivity().getApplication();
		pager = (ViewPager) view.findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabs.setIndicatorColorResource(R.color.title_green);
		tabs.setDividerColorResource(R.color.title_green);
		tabs.setTabPaddingLeftRight(12);
		tabs.setTextSize(DisplayUtils.sp2px(16.0F, getActivity()));
		tabs.setSelectedTextColorResource(R.color.title_green);
		progress = (LoadingProgress) view.findViewById(R.id.loading_pregress);
		tishi_tv = (TextView) view.findViewById(R.id.tv_tishi);
		// The cache is read first, so pages built from stored categories appear before any network
		// reply.
		firstReadCache("news_type");
		initNav();
		return view;
	}

	/**
	 * Rebuilds every page from type_list. It uses the child fragment manager because the pages
	 * live inside this fragment.
	 */
	private void biuldData() {
		if (type_list.size() > 0) {
			tishi_tv.setVisibility(View.GONE);
			progress.loadingSuccess();
			// 每个资讯分类对应一个列表页，重建前先清掉旧的
			fragments.clear();
			for (int i = 0; i < type_list.size(); i++) {
				NewsItemFragment fragment = new NewsItemFragment();
				// A page learns its category only through setData, so this must happen before the
				// page is created and shown.
				fragment.setData(type_list.get(i));
				fragments.add(fragment);
			}
			// fragments and type_list are built in the same order: page i shows category i.
			adapter = new NewsItemsAdapter(getChildFragmentManager(), fragments, type_list);
			pager.setAdapter(adapter);
			tabs.setViewPager(pager);
			if(type_list.size()<=0){
				tishi_tv.setVisibility(View.VISIBLE);
			}else{
				tishi_tv.setVisibility(View.GONE);
			}
		}else{
			// With no categories, the hint is shown and the progress view ends. Any pager already
			// set up is left as it was.
			tishi_tv.setVisibility(View.VISIBLE);
			progress.loadingSuccess();
		}
	}

	private void initNav() {
		String url = URLS.NEWS_TYPE;
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			HTTPUtils.getInstance(getActivity()).getHttp().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject object;
					try {
						object = new JSONObject(responseInfo.result);
						int state = object.optInt("state");
						// A non-zero state is ignored, which keeps whatever the cache put on
						// screen.
						if (state == 0) {
							type_list.clear();
							JSONObject obj_content = object.getJSONObject("content");
							// Categories are nested here: content is an object whose categoryList
							// holds them. In the guide list, content is the array itself.
							JSONArray array = obj_content.getJSONArray("categoryList");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								// optString returns a default for a missing key instead of
								// throwing, so an incomplete category is still added.
								String news_type = obj.optString("name");
								String news_id = obj.optString("id");
								News_Type info = new News_Type();
								info.setId(news_id);
								info.setName(news_type);
								type_list.add(info);
							}
							// The cache is written before the rebuild, so the next start shows
							// these tabs straight away.
							appContext.saveObject((Serializable) type_list, "news_type");
							biuldData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Log.i("tag", "数据失败");
					// Failure keeps any cached categories. Only the hint depends on whether the
					// list is empty.
					progress.loadingSuccess();
					tomessageMark("数据请求失败");
					if (type_list.size() <= 0) {
						tishi_tv.setVisibility(View.VISIBLE);
					} else {
						tishi_tv.setVisibility(View.GONE);
					}
				}
			});
		}
		else{
			// Offline, the cache is read again and the hint is set from the result.
			readcache("news_type");
			progress.loadingSuccess();
			tomessageMark("网络连接失败");
			if (type_list.size() <= 0) {
				tishi_tv.setVisibility(View.VISIBLE);
			} else {
				tishi_tv.setVisibility(View.GONE);
			}
		}
	}
	private void firstReadCache(String key) {
		readcache(key);
		initNav();
	}

	private void readcache(String key) {
		// The cached object is cast without a check. A null read leaves type_list and the pages
		// untouched.
		List<News_Type> nlist = (List<News_Type>) appContext.readObject(key);
		if (nlist != null) {
			type_list.clear();
			type_list.addAll(nlist);
			biuldData();
		}
	}
}
