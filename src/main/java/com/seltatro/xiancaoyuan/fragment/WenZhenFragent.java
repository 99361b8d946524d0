/*
 * Fills a pull-to-refresh ListView with WenzhenInfo items fetched page by page as JSON, with the
 * stored uid as a query parameter. When the view is created, it first shows the list read back
 * from appContext under "whenzhen_list1" and then requests page 1. Pulling the header reloads page
 * 1 and replaces the list; pulling the footer requests pagNumber + 1 and appends to it. Every
 * request ends by finishing both pull indicators and updating the shared zanwu message and login
 * button. The same happens when the fragment is shown again, depending on the login flag kept by
 * ColumValue.
 */
package com.seltatro.xiancaoyuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.activity.LoginActivity;
import com.seltatro.xiancaoyuan.activity.WenZhenDetailsActivity;
import com.seltatro.xiancaoyuan.adapter.WenzhenBaseAdapter;
import com.seltatro.xiancaoyuan.app.AppContext;
import com.seltatro.xiancaoyuan.bean.WenzhenInfo;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.ColumValue;
import com.seltatro.xiancaoyuan.util.HTTPUtils;
import com.seltatro.xiancaoyuan.util.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WenZhenFragent extends BaseFragment implements AdapterView.OnItemClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	private AbPullToRefreshView pullview;
	private WenzhenBaseAdapter adapter;
	private ListView lv;
	/**
	 * Last page that loaded successfully; it changes only on success, so a failed footer load asks
	 * for the same next page again.
	 */
	private int pagNumber = 1;
	/**
	 * The adapter was built over this exact list, so it is only changed in place with clear and
	 * addAll; replacing the reference would detach it from the adapter.
	 */
	private List<WenzhenInfo> list = new ArrayList<WenzhenInfo>();
	/**
	 * Scratch list holding only the items of the latest response; it is cleared at the start of
	 * each successful parse.
	 */
	private List<WenzhenInfo> newlist = new ArrayList<WenzhenInfo>();
	private AppContext appContext;
	private ColumValue value;
	/**
	 * Stays null until a login check sets it; it is appended to every request URL.
	 */
	private String uid;
	/**
	 * Shared by the gray empty-data message and the black not-logged-in prompt, each of which sets
	 * its own text, colour and size.
	 */
	private TextView zanwu;
	private Button buttn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.newslist, container, false);
		appContext = (AppContext) getActivity().getApplication();
		value = new ColumValue(getActivity());
		if (value.getIsLogin()) {
			uid = value.getUid();
		}
		initcontral(view);
		return view;
	}

	/**
	 * 刷新listview
	 */
	private void biuldData() {
		// Both indicators are finished because the caller does not track whether a header refresh
		// or a footer load started the request.
		adapter.notifyDataSetChanged();
		pullview.onHeaderRefreshFinish();
		pullview.onFooterLoadFinish();
	}

	private void initcontral(View view) {

		zanwu = (TextView) view.findViewById(R.id.zanwu);
		buttn = (Button) view.findViewById(R.id.to_login);
		buttn.setOnClickListener(listener);
		pullview = (AbPullToRefreshView) view
				.findViewById(R.id.mPullRefreshView);
		lv = (ListView) view.findViewById(R.id.mListView);
		pullview.setOnHeaderRefreshListener(WenZhenFragent.this);
		pullview.setOnFooterLoadListener(WenZhenFragent.this);
		adapter = new WenzhenBaseAdapter(list, getActivity());
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
		// Runs last because readcache calls adapter.notifyDataSetChanged; the key matches the one
		// a successful page-1 load writes.
		firstReadCache("whenzhen_list1");
	}

	/**
	 * 登录按钮，跳转登录页
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 网络请求
	 * 
	 * @param pageNum
	 *            页数
	 * @param isRefresh
	 *            True 刷新 否则为添加数据操作
	 */
	private void initData(final int pageNum, final boolean isRefresh) {
		// With no network, no request is sent; the empty state, toast and indicator reset are
		// handled at once.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {

			final String url = URLS.WHENZHENLIST + "?page.pageNumber=" + pageNum
					+ "&d.userId=" + uid;
			Log.i("tag", url);
			HTTPUtils.getInstance(getActivity())
					.getHttp()
					.send(HttpRequest.HttpMethod.GET, url,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									super.onStart();

								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									try {
										JSONObject object = new JSONObject(
												responseInfo.result);
										// Only state 0 counts as success; any other state, or an
										// exception thrown while parsing, shows the failure toast
										// and still finishes the indicators.
										if (object.optInt("state") == 0) {
											JSONArray array = object
													.optJSONObject("content")
													.getJSONArray("list");

											newlist.clear();
											for (int i = 0; i < array.length(); i++) {

												JSONObject obj = array
														.getJSONObject(i);
												if (array.length() == 0) {
													zanwu.setVisibility(View.GONE);

												}
												WenzhenInfo info = new WenzhenInfo();
												// getInt and getString throw when the field is
												// missing, which sends the whole page to the catch
												// block; the optString fields default to an empty
												// string.
												info.setHufu(obj.getInt("status"));
												info.setTime(obj
														.optString("addtime"));
												info.setTitle(obj
														.optString("title"));
												info.setId(obj.getString("id"));
												newlist.add(info);
											}
											// A refresh replaces the list, and a load-more appends
											// to it. For example, with 20 items already shown, a
											// footer load of page 3 that returns 4 items leaves
											// 24.
											if (isRefresh) {
												list.clear();
												list.addAll(newlist);
											} else {
												list.addAll(newlist);
											}
											pagNumber = pageNum;
											// A short page is treated as the last one. For
											// example, with a page size of 10, a response of 7
											// items turns footer loading off, and a full page of
											// 10 keeps it on.
											if (newlist.size() < URLS.PAGESIZE) {
												pullview.setLoadMoreEnable(false);
											} else {
												pullview.setLoadMoreEnable(true);
											}
											// Saves the whole accumulated list, not just this
											// page, under "whenzhen_list" plus the page number;
											// only the page-1 key is read back at startup.
											appContext
													.saveObject(
															(Serializable) list,
															"whenzhen_list"
																	+ pageNum);

											biuldData();
										} else {
											tomessageMark("数据请求失败");
											biuldData();
										}

									} catch (Exception e) {
										e.printStackTrace();
										tomessageMark("数据请求失败");
										biuldData();
									}

									// Runs after both the success and the error paths: an empty
									// list shows the large gray message, and the login button is
									// hidden.
									if (list.size() == 0) {
										zanwu.setVisibility(View.VISIBLE);
										zanwu.setText("暂无相关数据");
										zanwu.setTextColor(getResources()
												.getColor(R.color.gray_light));
										zanwu.setTextSize(30);
									} else {
										zanwu.setVisibility(View.GONE);
									}
									buttn.setVisibility(View.GONE);
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// An HTTP failure keeps whatever list is already shown and
									// finishes both indicators directly.
									tomessageMark("数据请求失败");
									pullview.onHeaderRefreshFinish();
									pullview.onFooterLoadFinish();
									if (list.size() == 0) {
										zanwu.setVisibility(View.VISIBLE);
										zanwu.setText("暂无相关数据");
										zanwu.setTextColor(getResources()
												.getColor(R.color.gray_light));
										zanwu.setTextSize(30);
									} else {
										zanwu.setVisibility(View.GONE);
									}
									buttn.setVisibility(View.GONE);
								}
							});

		} else {

			if (list.size() == 0) {
				zanwu.setVisibility(View.VISIBLE);
				zanwu.setText("暂无相关数据");
				zanwu.setTextColor(getResources().getColor(R.color.gray_light));
				zanwu.setTextSize(30);
			} else {
				zanwu.setVisibility(View.GONE);
			}
			buttn.setVisibility(View.GONE);
			tomessageMark("网络连接失败");
			pullview.onHeaderRefreshFinish();
			pullview.onFooterLoadFinish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Takes the item through the parent view, so the position maps onto the adapter's list.
		WenzhenInfo info = (WenzhenInfo) parent.getItemAtPosition(position);

		Intent intent = new Intent(getActivity(), WenZhenDetailsActivity.class);
		intent.putExtra("id", info.getId());
		Log.i("tag", "id=" + info.getId() + "************onItemClick************");
		intent.putExtra("time", info.getTime());
		startActivity(intent);

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Asks for the page after the last one that loaded successfully.
		initData(pagNumber + 1, false);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		initData(1, true);
	}

	/**
	 * 第一次读取缓存
	 * 
	 * @param key
	 */
	private void firstReadCache(String key) {

		// The cached list is shown first, so the view is not blank while the page-1 request is in
		// flight.
		readcache(key);
		// 从网络获取数据
		initData(1, true);

	}

	/**
	 * 读取缓存
	 */
	@SuppressWarnings("unchecked")
	private void readcache(String key) {

		// Unchecked cast of whatever was stored under the key; null means nothing was cached, and
		// the list is left as it is.
		List<WenzhenInfo> nlist = (List<WenzhenInfo>) appContext
				.readObject(key);
		if (nlist != null) {
			list.clear();
			list.addAll(nlist);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only when logged in, re-reading uid from preferences first, for example on
		// return from LoginActivity.
		if (value.getIsLogin()) {
			uid = value.getUid();
			initData(1, true);
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// A new ColumValue re-reads the login flag each time the fragment becomes visible.
			value = new ColumValue(getActivity());
			// When logged out, the list is cleared and the black prompt and login button are shown
			// instead of data.
			if (!value.getIsLogin()) {
				zanwu.setVisibility(View.VISIBLE);
				zanwu.setText("您还没登录!");
				zanwu.setTextColor(getResources().getColor(R.color.black));
				zanwu.setTextSize(16);
				buttn.setVisibility(View.VISIBLE);
				list.clear();
				adapter.notifyDataSetChanged();

			} else {
				// When logged in, uid is refreshed, the empty state is updated for the current
				// list, and page 1 is reloaded.
				uid = value.getUid();
				if (list.size() == 0) {
					zanwu.setVisibility(View.VISIBLE);
					zanwu.setText("暂无相关数据");
					zanwu.setTextColor(getResources().getColor(
							R.color.gray_light));
					zanwu.setTextSize(30);
				} else {
					zanwu.setVisibility(View.GONE);
				}
				buttn.setVisibility(View.GONE);
				initData(1, true);
			}
		}

	}

}
