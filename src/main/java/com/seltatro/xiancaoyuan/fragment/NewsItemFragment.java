/*
 * Shows a pull-to-refresh list of news items for the one category given through setData before the
 * view is created. A header refresh requests page 1 and replaces the list; a footer load requests
 * the page after pagNumber and appends it. Each state 0 reply is parsed into newlist, merged into
 * list, cached and shown through the adapter, which holds list itself. At startup the cached first
 * page is shown, then page 1 is requested.
 */
package com.seltatro.xiancaoyuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.activity.NewsDetailsActivity;
import com.seltatro.xiancaoyuan.adapter.ListBaseAdapter;
import com.seltatro.xiancaoyuan.app.AppContext;
import com.seltatro.xiancaoyuan.bean.NewsListInfo;
import com.seltatro.xiancaoyuan.bean.News_Type;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.HTTPUtils;
import com.seltatro.xiancaoyuan.util.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsItemFragment extends BaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	private ListView lv = null;

	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListBaseAdapter adapter;
	/**
	 * Last page loaded successfully. It changes only on a state 0 reply, so a failed footer load
	 * retries the same page, and a refresh resets it to 1.
	 */
	private int pagNumber = 1;
	private List<NewsListInfo> list = new ArrayList<NewsListInfo>();
	/**
	 * Scratch list holding one reply's items, cleared before each parse.
	 */
	List<NewsListInfo> newlist = new ArrayList<NewsListInfo>();
	private News_Type type;
	private AppContext appContext;

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			NewsListInfo info = (NewsListInfo) parent.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
			// The whole NewsListInfo object is passed as the "id" extra, not just its id string.
			intent.putExtra("id", info);
			startActivity(intent);
		}
	};

	/**
	 * A null type is ignored and any earlier category is kept. Without a type, the fragment
	 * neither reads the cache nor loads anything.
	 */
	public void setData(News_Type type) {
		if (type != null) {
			this.type = type;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.newslist, container, false);
		appContext = (AppContext) getActivity().getApplication();
		initcontrol(view);
		return view;
	}

	/**
	 * isRefresh picks which indicator to stop: the header after a refresh, the footer after a
	 * load-more.
	 */
	private void biuldData(boolean isRefresh) {
		adapter.notifyDataSetChanged();
		if (isRefresh) {
			mAbPullToRefreshView.onHeaderRefreshFinish();
		} else {
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}

	private void initData(final int pageNum, final boolean isRefresh) {
		if (type != null && !type.equals("")) {
			if(NetworkUtils.isNetworkAvailable(getActivity())){
				// Example: category id 5 and page 2 give
				// NEWS_TYPE?n.categoryId=5&page.pageNumber=2.
				String url = URLS.NEWS_TYPE + "?n.categoryId=" + type.getId() + "&page.pageNumber=" + pageNum;
				HTTPUtils.getInstance(getActivity()).getHttp().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject object;
						try {
							object = new JSONObject(responseInfo.result);
							int state = object.optInt("state");
							if (state == 0) {
								// optJSONObject returns null for a missing key. The
								// NullPointerException that follows is caught by the general catch
								// below.
								JSONObject object2 = object.optJSONObject("content");
								JSONObject object3 = object2.optJSONObject("newsPage");
								JSONArray array = object3.getJSONArray("list");
								newlist.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									NewsListInfo info = new NewsListInfo();
									info.setId(obj.getString("id"));
									info.setImg(obj.optString("listImg"));
									info.setTitle(obj.optString("title"));
									info.setContent(obj.optString("description"));
									newlist.add(info);
								}
								
								// A refresh replaces everything shown, including cached items.
								// Load-more appends after the existing items.
								if (isRefresh) {
									list.clear();
									list.addAll(newlist);
								} else {
									list.addAll(newlist);
								}
								// 记下已成功加载的页码，供加载更多时取下一页
								pagNumber = pageNum;
								if(newlist.size()<URLS.PAGESIZE){
									mAbPullToRefreshView.setLoadMoreEnable(false);
								} else {
									mAbPullToRefreshView.setLoadMoreEnable(true);
								}
								// The whole accumulated list is saved under a key made of the
								// category id and page number. For example, category 5 page 1
								// gives news_51, which is the key read at startup.
								appContext.saveObject((Serializable)list, "news_"+type.getId()+pageNum);
								biuldData(isRefresh);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Both indicators stop after every reply, so neither keeps spinning when
						// the state is non-zero or parsing throws.
						mAbPullToRefreshView.onHeaderRefreshFinish();
						mAbPullToRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("tag", "数据失败");
						tomessageMark("数据请求失败");
						mAbPullToRefreshView.onHeaderRefreshFinish();
						mAbPullToRefreshView.onFooterLoadFinish();
					}
				});
			}else{
				// Offline, nothing is read from the cache; the message is shown and both
				// indicators stop.
				tomessageMark("网络连接失败");
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		}
	}
	private void initcontrol(View view) {
		lv = (ListView) view.findViewById(R.id.mListView);
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
		lv.setOnItemClickListener(listener);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// The adapter is bound to list itself, so later changes show up once notifyDataSetChanged
		// runs.
		adapter = new ListBaseAdapter(list, getActivity());
		lv.setAdapter(adapter);
		if (type != null) {
			// This key matches the one a successful page 1 load saves.
			firstReadCache("news_"+type.getId()+"1");
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Requests the page after the last one loaded; for example, after page 2 it asks for page
		// 3.
		initData(pagNumber+1, false);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		initData(1, true);
	}
	private void firstReadCache(String key)
	{
		// Cached items show at once, then the page 1 request replaces them.
		readcache(key);
		initData(1, true);
	}
	private void readcache(String key)
	{
		// A null read means nothing is cached, and the list stays empty until the network reply.
		List<NewsListInfo> nlist= (List<NewsListInfo>) appContext.readObject(key);
		if(nlist != null)
		{
			list.clear();
			list.addAll(nlist);
			adapter.notifyDataSetChanged();
		}
	}
}
