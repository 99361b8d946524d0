/*
 * Shows one consultation: a header with title, body text, date and an image grid, above a list of
 * replies. On creation, lists saved on disk under keys built from the "id" extra are loaded first.
 * A GET request for that id then refills the same list objects and saves them back under the same
 * keys. bindData pushes whatever the lists hold into the views and ends the pull-to-refresh
 * indicator. The fetch runs from onCreate, again from onResume, and on each pull-down.
 */
package com.seltatro.xiancaoyuan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.adapter.MyGridViewAdapter;
import com.seltatro.xiancaoyuan.adapter.WenzhenBaseListAdapter;
import com.seltatro.xiancaoyuan.app.AppContext;
import com.seltatro.xiancaoyuan.bean.ImageInfo;
import com.seltatro.xiancaoyuan.bean.TextInfo;
import com.seltatro.xiancaoyuan.bean.WenzhenListInfo;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.ColumValue;
import com.seltatro.xiancaoyuan.util.HTTPUtils;
import com.seltatro.xiancaoyuan.util.NetworkUtils;
import com.seltatro.xiancaoyuan.widget.MyGridView;
import com.seltatro.xiancaoyuan.widget.TitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class WenZhenDetailsActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener {

	private ListView lv;
	private WenzhenBaseListAdapter adapter;
	private Context context;
	private TitleBarView titlebar;
	/**
	 * This same instance is handed to the adapter. Every refresh clears and refills it in place
	 * rather than replacing it, and the other three lists below are handled the same way.
	 */
	private List<WenzhenListInfo> list = new ArrayList<WenzhenListInfo>();
	private Intent intent;
	private String id,timeText;
	private TextView content,title,time;
	private MyGridView gridview;
	private MyGridViewAdapter adapterGrid;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private AppContext appContext;
	/**
	 * Title and body are each wrapped in a one-element list so they can be cached with saveObject
	 * like the other lists.
	 */
	private List<TextInfo> contenTextinfo = new ArrayList<TextInfo>();
	private List<TextInfo> titleTextinfo = new ArrayList<TextInfo>();
	private List<ImageInfo> imgs = new ArrayList<ImageInfo>();
	/**
	 * Holds a dialog id. bindData shows the title bar's FaBu button only when that id is
	 * non-empty.
	 */
	private ColumValue colum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wenzhen_layout);
		appContext = (AppContext)getApplication();
		colum = new ColumValue(this);
		context = this;
		initContor();
	}
	
	private void initContor(){
		// The header is inflated with no parent, so its views are looked up in view and not in the
		// activity.
		View view = LayoutInflater.from(this).inflate(R.layout.list_headview, null);
		intent = getIntent();
		id = intent.getStringExtra("id");
		timeText = intent.getStringExtra("time");
		titlebar = (TitleBarView) findViewById(R.id.titleBar);
		titlebar.setTitleText("问诊");
		titlebar.setBackButton(true);
		titlebar.setFaBuButton(false,null);
		gridview = (MyGridView) view.findViewById(R.id.gridview);
		adapterGrid = new MyGridViewAdapter(imgs, this);
		gridview.setAdapter(adapterGrid);
		content = (TextView) view.findViewById(R.id.content);
		title = (TextView) view.findViewById(R.id.title);
		time = (TextView) view.findViewById(R.id.time);
		lv = (ListView) findViewById(R.id.wenzhenlist);
		lv.addHeaderView(view);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.setLoadMoreEnable(false);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		adapter = new WenzhenBaseListAdapter(list, this);
		lv.setAdapter(adapter);
		gridview.setOnItemClickListener(listener);
		// These keys must match the ones used by saveObject in onSuccess. For example, id "42"
		// reads "whenzhen_list42".
		firstReadCache("whenzhen_title"+id,"whenzhen_content1"+id,"whenzhen_list"+id,"whenzhen_imgs"+id);
	}
	
	/**
	 * Cached data is loaded before the request so that the offline and error paths of initData
	 * still have something to bind.
	 */
	private void firstReadCache(String titleKey,String contentkey,String listKey,String imgsKey){
		readcacheContent(contentkey);
		readcacheTitle(titleKey);
		readcache(listKey);
		readcacheImg(imgsKey);
		initData();
	}
	
	
	private void bindData(){
		if(colum.getDid()!=null&&!colum.getDid().equals("")){
			titlebar.setFaBuButton(true,id);
		}
		// Keeps only the text before the first space, so a date-time string shows just its date
		// part.
		time.setText(timeText.split(" ")[0]);
		// offline with no cached data leaves these lists empty
		if(!contenTextinfo.isEmpty()){
			content.setText(contenTextinfo.get(0).getText());
		}
		if(!titleTextinfo.isEmpty()){
			title.setText(titleTextinfo.get(0).getText());
		}
		adapter.notifyDataSetChanged();
		adapterGrid.notifyDataSetChanged();
		// Every bindData call ends the pull-to-refresh indicator.
		mAbPullToRefreshView.onHeaderRefreshFinish();
	}
	
	
	
	
	private void initData(){
		if(NetworkUtils.isNetworkAvailable(this)){
			String url = URLS.WHENZHENDEALS+"?id="+id;
			HTTPUtils.getInstance(this).getHttp().send(
					HttpRequest.HttpMethod.GET, 
					url,
					new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}


					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						 try {
							 // Cleared first so the id comes only from this response. After the
							 // loop it holds the last reply's dialogId, or stays null if "rlist"
							 // is empty or state is not 0.
							 colum.setDid(null);
						JSONObject object = new JSONObject(responseInfo.result);
						if(object.optInt("state")==0){
							JSONObject obj = object.getJSONObject("content");
							 // The lists are emptied only after the "content" object has been
							 // found, so a reply with a non-zero state keeps the cached data.
							 list.clear();
							 imgs.clear();
							 contenTextinfo.clear();
							 titleTextinfo.clear();
							String contentText = obj.getString("contents");
							TextInfo ti = new TextInfo();
							ti.setText(contentText);
							contenTextinfo.add(ti);
							String titleText = obj.getString("title");
							TextInfo tii = new TextInfo();
							tii.setText(titleText);
							titleTextinfo.add(tii);
							Log.i("tag", titleTextinfo.size()+"  "+contenTextinfo.size());
							String img = obj.getString("imgs");
							// Images arrive as one comma-separated string. Only entries containing
							// "upload/" are kept, each prefixed with HOST. For example,
							// "upload/a.jpg,,x" yields one image, HOST + "upload/a.jpg", and an
							// empty string yields none.
							String[] imh = img.split(",");
							for(int i=0;i<imh.length;i++){
							    ImageInfo in = new ImageInfo();
								if(imh[i].contains("upload/")){
									in.setImg(URLS.HOST+imh[i]);
									imgs.add(in);
								}
							}
							JSONArray array = obj.getJSONArray("rlist");
							for(int i=0;i<array.length();i++){
								JSONObject object2 =	array.getJSONObject(i);
								WenzhenListInfo info = new WenzhenListInfo();
								info.setSign(object2.getInt("sign"));
								info.setContent(object2.getString("contents"));
								info.setTime(object2.getString("addtime"));
								info.setDiologId(object2.getString("dialogId"));
								colum.setDid(object2.getString("dialogId"));
								list.add(info);
							}
							// Saved under the keys read at startup, so a later offline open shows
							// this response.
							appContext.saveObject((Serializable) titleTextinfo,"whenzhen_title"+id);
							appContext.saveObject((Serializable) contenTextinfo,"whenzhen_content1"+id);
							appContext.saveObject((Serializable) list,"whenzhen_list"+id);
							appContext.saveObject((Serializable) imgs,"whenzhen_imgs"+id);
							bindData();
						}else{
							// A non-zero state still binds, so the cached data read at startup is
							// displayed.
							bindData();
							toastMessage("获取数据失败");
						}
						} catch (Exception e) {
							e.printStackTrace();
							bindData();
							toastMessage("获取数据失败");
						}
					}


					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("tag", "获取数据失败");
						// This path does not call bindData; it only stops the refresh indicator.
						mAbPullToRefreshView.onHeaderRefreshFinish();
						toastMessage("获取数据失败");
					}
				 });
		}else{
			// Without a network connection, only the cached lists, or the initially empty ones,
			// are shown.
			bindData();
			toastMessage("网络连接失败");
		}
	}
	
	private void readcacheContent(String key){
		@SuppressWarnings("unchecked")
		List<TextInfo> newlist = (List<TextInfo>) appContext.readObject(key);
		// A null result means nothing is cached for the key, and the list keeps its current
		// contents. The three readers below follow the same rule.
		if(newlist!=null){
			contenTextinfo.clear();
			contenTextinfo.addAll(newlist);
		}
	}
	
	private void readcacheTitle(String key){
		@SuppressWarnings("unchecked")
		List<TextInfo> newlist = (List<TextInfo>) appContext.readObject(key);
		if(newlist!=null){
			titleTextinfo.clear();
			titleTextinfo.addAll(newlist);
		}
	}
	private void readcache(String key){
		@SuppressWarnings("unchecked")
		List<WenzhenListInfo> newlist = (List<WenzhenListInfo>) appContext.readObject(key);
		if(newlist!=null){
			list.clear();
			list.addAll(newlist);
		}
	}
	private void readcacheImg(String key){
		@SuppressWarnings("unchecked")
		List<ImageInfo> newlist = (List<ImageInfo>) appContext.readObject(key);
		if(newlist!=null){
			imgs.clear();
			imgs.addAll(newlist);
		}
	}
	/**
	 * Passes the whole image list and the tapped grid position, so the photo screen can open at
	 * that image.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			  Intent intent = new Intent(context,PhotoDetailsActivity.class);
			  intent.putExtra("img", (Serializable)imgs);
			  intent.putExtra("position",position);
			  startActivity(intent);
		}
	};

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A pull-down reruns the fetch; bindData or onFailure then ends the indicator.
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Because onCreate also calls initData, opening the screen sends the request twice.
		initData();
	}
	
}
