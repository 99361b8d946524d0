/*
 * Shows the guide category list. It first fills type_list from the object cached under
 * "jieshao_type", then requests the list from the server. A state 0 reply replaces the list,
 * rewrites the cache and rebuilds the adapter. type_list is shared by the cache path, the network
 * callback and the adapter, and the hint text is shown whenever the list is empty. Tapping a row
 * opens the details screen for that category.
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
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.activity.JieShaoDetailsActivity;
import com.seltatro.xiancaoyuan.adapter.JieShaoListAdapter;
import com.seltatro.xiancaoyuan.app.AppContext;
import com.seltatro.xiancaoyuan.bean.JieShao_Type;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.HTTPUtils;
import com.seltatro.xiancaoyuan.util.NetworkUtils;
import com.seltatro.xiancaoyuan.widget.LoadingProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JieShaoFragent extends BaseFragment implements AdapterView.OnItemClickListener{
	private ListView lv;
	private LoadingProgress progress;
	private JieShaoListAdapter adapter;
	/**
	 * This is the backing list for the adapter, cleared and refilled in place.
	 */
	private List<JieShao_Type> type_list = new ArrayList<JieShao_Type>();
	private AppContext appContext;
	private TextView tishi_tv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View  view = inflater.inflate(R.layout.jieshao_layout, container,false);
		lv = (ListView) view.findViewById(R.id.jieshao_lv);
		lv.setOnItemClickListener(this);
		progress = (LoadingProgress) view.findViewById(R.id.loading_pregress);
		appContext = (AppContext) getActivity().getApplication();
		tishi_tv = (TextView) view.findViewById(R.id.tv_tishi);
		// The cache is read before the request, so stored categories show while the network call
		// is still running.
		firstReadCache("jieshao_type");
		return view;
	}
	private void firstReadCache(String key)
	{
		readcache(key);
		initNav();
	}
	/**
	 * A null read means nothing is cached, so the list and view stay as they are. A non-null list
	 * replaces the current contents and triggers a rebuild.
	 */
	private void readcache(String key)
	{
		List<JieShao_Type> nlist= (List<JieShao_Type>) appContext.readObject(key);
		if(nlist != null)
		{
			type_list.clear();
			type_list.addAll(nlist);
			biuldData();
		}
	}
	/**
	 * Ends the progress view in both cases and shows the hint only when the list is empty. Each
	 * call creates a new adapter.
	 */
	private void biuldData()
	{
			if(type_list.size()<=0){
				tishi_tv.setVisibility(View.VISIBLE);
			}else{
				tishi_tv.setVisibility(View.GONE);
			}
			progress.loadingSuccess();
			adapter = new JieShaoListAdapter(type_list, getActivity());
			lv.setAdapter(adapter);
	}
	/**
	 * 获取介绍类别列表
	 */
	private void initNav(){
		String url = URLS.JIESHAO_TYPE;
		// When offline, no request is made and the cached data is all that can be shown.
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			HTTPUtils.getInstance(getActivity()).getHttp().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						int state = object.optInt("state");
						// Any state other than 0 leaves the list, cache and view untouched.
						if(state==0)
						{
							type_list.clear();
							JSONArray array  =object.getJSONArray("content");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								// getString throws JSONException when a key is missing. That ends
								// the loop and skips both the cache write and the rebuild.
								String icon = obj.getString("icon");
								String id = obj.getString("id");
								String name = obj.getString("name");
								JieShao_Type info = new JieShao_Type();
								info.setIcon(icon);
								info.setId(id);
								info.setName(name);
								type_list.add(info);
							}
							// The cache is written before the rebuild, so the next start begins
							// with this list.
							appContext.saveObject((Serializable) type_list, "jieshao_type");
							biuldData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// On failure, whatever the cache put on screen stays. Only the progress view,
					// the message and the hint are updated.
					Log.i("tag","数据失败");
					progress.loadingSuccess();
					tomessageMark("数据请求失败");
					if(type_list.size()<=0){
						tishi_tv.setVisibility(View.VISIBLE);
					}else{
						tishi_tv.setVisibility(View.GONE);
					}
				}
			});
		}else{
			// Reloads the cache, ends the progress view and sets the hint from whatever the list
			// now holds.
			readcache("jieshao_type");
			progress.loadingSuccess();
			tomessageMark("网络连接失败");
			if(type_list.size()<=0){
				tishi_tv.setVisibility(View.VISIBLE);
			}else{
				tishi_tv.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JieShao_Type info = (JieShao_Type) parent.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(),JieShaoDetailsActivity.class);
		// Only the category id string is passed, under the extra key "id".
		intent.putExtra("id", info.getId());
		Log.i("tag", info.getId()+"************onItemClick*******************");
		startActivity(intent);
	}
}
