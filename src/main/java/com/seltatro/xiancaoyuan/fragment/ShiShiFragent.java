/*
 * Live-video camera list that loads pages of cameras from the Ezviz open API and opens
 * RealPlayActivity for the tapped camera. initData works on a background thread: it gets an access
 * token from TokenControllerTest, sets it on the shared EzvizAPI instance, requests one page of
 * URLS.PAGESIZE cameras and posts either the list or a failure to the handler. The handler is the
 * only code that changes caInfos, the list the adapter shows, and it also closes the pull-view
 * spinners. pageNon tracks the page start: a header refresh resets it to 0, a footer load raises
 * it by one and a failed footer load lowers it again.
 */
package com.seltatro.xiancaoyuan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.activity.RealPlayActivity;
import com.seltatro.xiancaoyuan.adapter.ShiShiBaseAdapter;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.NetworkUtils;
import com.seltatro.xiancaoyuan.util.TokenControllerTest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时视频
 */
@SuppressLint("HandlerLeak")
public class ShiShiFragent extends BaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener{
	private AbPullToRefreshView pullview;
	private ListView lv;
	private TextView zanwu;
	/**
	 * Page start sent for load-more. Refresh gives 0, then two footer loads ask for 1 and 2; if
	 * the load for 2 fails, it goes back to 1.
	 */
	private int pageNon = 0;
	private ShiShiBaseAdapter  adapter;
	/**
	 * The same list object is handed to the adapter, so changes made in the handler show after
	 * notifyDataSetChanged.
	 */
	private List<CameraInfo> caInfos = new ArrayList<>();
	//视频开放API对象
    private EzvizAPI mEviAPI;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.newslist, container, false);
		mEviAPI = EzvizAPI.getInstance();
		initcontral(convertView);
		return convertView;
	}

	private void initcontral(View convertView) {
		zanwu = (TextView) convertView.findViewById(R.id.zanwu);
		pullview = (AbPullToRefreshView) convertView
				.findViewById(R.id.mPullRefreshView);
		lv = (ListView) convertView.findViewById(R.id.mListView);
		lv.setDividerHeight(0);
		pullview.setOnHeaderRefreshListener(this);
		pullview.setOnFooterLoadListener(this);
		adapter = new ShiShiBaseAdapter(caInfos, getActivity());
		lv.setAdapter(adapter);
		// The first load goes in as a refresh, so it starts at page 0 and replaces the list.
		initData(0,true);
	}
	/**
	 * 获取摄像头列表
	 */
	private void initData(int pageNon, boolean isRefresh) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// Network calls run off the main thread. Results come back only through handler
			// messages, with arg1 set to 1 for a refresh and 0 for load-more.
			new Thread() {
				public void run() {
					TokenControllerTest tokenController = new TokenControllerTest();
					// The camera account is a setting: ezviz.appKey (账号) and ezviz.phone.
					String token = tokenController.getAccessToken(
							System.getProperty("ezviz.appKey", "123456789"),
							System.getProperty("ezviz.phone", "13800000000"));// 123456789是账号
					// A token reply without a token fails the load like a failed camera list.
					try {
						JSONObject jsonObject = new JSONObject(token);
						// The token reply is read as result.data.accessToken.
						JSONObject result = jsonObject.getJSONObject("result");
						JSONObject data = result.getJSONObject("data");
						token = data.getString("accessToken");
					} catch (JSONException e1) {
						e1.printStackTrace();
						handler.sendMessage(handler.obtainMessage(1, isRefresh ? 1 : 0, 0));
						return;
					}
					mEviAPI.setAccessToken(token);
					GetCameraInfoList getCameraInfoList = new GetCameraInfoList();
					getCameraInfoList.setPageSize(URLS.PAGESIZE);
					// A refresh always asks for page start 0, whatever pageNon holds.
					if(isRefresh){
						getCameraInfoList.setPageStart(0);
					}else{
						getCameraInfoList.setPageStart(pageNon);
					}
					try {
						List<CameraInfo> result = mEviAPI.getCameraInfoList(getCameraInfoList);
						if (result != null) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.arg1 = isRefresh ? 1 : 0;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					} catch (BaseException e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(1, isRefresh ? 1 : 0, 0));
					}
				};
			}.start();
		} else {
			// Offline, the empty placeholder appears only when no cameras are shown yet, and both
			// spinners are closed.
			if (caInfos.size() == 0) {
				zanwu.setVisibility(View.VISIBLE);
				zanwu.setText("暂无相关数据");
				zanwu.setTextColor(getResources().getColor(R.color.gray_light));
				zanwu.setTextSize(30);
			} else {
				zanwu.setVisibility(View.GONE);
			}
			tomessageMark("网络连接失败");
			pullview.onFooterLoadFinish();
			pullview.onHeaderRefreshFinish();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		initData(++pageNon, false);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		pageNon = 0;
		initData(0, true);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A refresh shows its page alone; a further page is added below the cameras shown.
				List<CameraInfo> page = (List<CameraInfo>) msg.obj;
				if (msg.arg1 == 1) {
					caInfos.clear();
				}
				caInfos.addAll(page);
				pullview.onFooterLoadFinish();
				pullview.onHeaderRefreshFinish();
				adapter.notifyDataSetChanged();
				// Taps do nothing until the first successful load, because the item listener is
				// set here.
				lv.setOnItemClickListener(itemClick);
				// A page shorter than URLS.PAGESIZE means the end of the list. For example, with a
				// PAGESIZE of 10, a page of 7 turns load-more off, while a full page of 10 keeps
				// it on.
				if (page.size() < URLS.PAGESIZE) {
					pullview.setLoadMoreEnable(false);
				} else {
					pullview.setLoadMoreEnable(true);
				}
				if (caInfos.size() == 0) {
					zanwu.setVisibility(View.VISIBLE);
					zanwu.setText("暂无相关数据");
					zanwu.setTextColor(getResources().getColor(R.color.gray_light));
					zanwu.setTextSize(30);
				} else {
					zanwu.setVisibility(View.GONE);
				}
				break;
			case 1:
				// The request failed; a failed load-more asks for the same page next time.
				if (msg.arg1 == 0) {
					pageNon--;
				}
				pullview.onFooterLoadFinish();
				pullview.onHeaderRefreshFinish();
				tomessageMark("数据请求失败");
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast expects the adapter to return CameraInfo items, and the tapped one goes to
			// RealPlayActivity under the extra com.videogo.EXTRA_CAMERA_INFO.
			CameraInfo info = (CameraInfo) parent.getItemAtPosition(position);	
			Intent intent = new Intent(getActivity(), RealPlayActivity.class);
            intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", info);
            startActivity(intent);
		}
	};
}
