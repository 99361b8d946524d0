/*
 * Shows a detail page built from cached and freshly fetched data for the item whose id arrives in
 * the launching Intent. onCreate reads the cached HTML text and image list under keys built from
 * that id, then initData asks the server for fresh data. Every outcome of that request ends in
 * bindData, which renders the text and fills the sliding carousel: the server data on success,
 * otherwise whatever the cache held. Because the cache is read before the request, a failed or
 * offline load still shows the last saved content. Tapping a carousel page opens
 * PhotoDetailsActivity with the whole image list and the tapped position.
 */
package com.seltatro.xiancaoyuan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.ab.view.sliding.AbSlidingPlayView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.app.AppContext;
import com.seltatro.xiancaoyuan.bean.ImageInfo;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.ColumValue;
import com.seltatro.xiancaoyuan.util.HTTPUtils;
import com.seltatro.xiancaoyuan.util.NetworkUtils;
import com.seltatro.xiancaoyuan.widget.LoadingProgress;
import com.seltatro.xiancaoyuan.widget.TitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JieShaoDetailsActivity extends BaseActivity {

	private AbSlidingPlayView lunBo;

	/**
	 * Holds the image view of the carousel page that bindData is building; loadImg draws into this
	 * field, so it must be set just before each loadImg call.
	 */
	private ImageView mPlayImage2;

	private LayoutInflater inflater;

	private TextView tv;

	/**
	 * Used in the cache keys and the request URL; if the extra is absent it is null, and string
	 * concatenation then produces "null" in both.
	 */
	private String id;// 传一个id为获取数据的参数

	/**
	 * Filled from the cache or the server and passed whole to the photo screen as a Serializable
	 * extra, so it must stay an ArrayList of ImageInfo.
	 */
	private List<ImageInfo> imgUrl = new ArrayList<ImageInfo>();

	/**
	 * HTML body text; it stays empty until the cache or a successful response fills it.
	 */
	private String text = "";

	private TitleBarView titleBar;// 自定义标题栏

	private ColumValue value;// 获取设备中宽带高度的model

	private AppContext appContext;// 全局，持有对象

	private AbImageLoader mAbImageLoader = null;
	
	private LoadingProgress loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jieshaodetails);
		appContext = (AppContext) getApplication();
		loading = (LoadingProgress) findViewById(R.id.loading_pregress);
		titleBar = (TitleBarView) findViewById(R.id.detailsTitle);
		titleBar.setTitleText("详情");
		titleBar.setBackButton(true);
		inflater = LayoutInflater.from(this);
		mAbImageLoader = AbImageLoader.newInstance(this);
		id = getIntent().getStringExtra("id");
		lunBo = (AbSlidingPlayView) findViewById(R.id.mAbSlidingPlayView);
		value = new ColumValue(this);
		// The carousel height is kept at 16:9 using integer division, so a 1080-pixel width gives
		// 1080 / 16 = 67, times 9 = 603 rather than 607.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(value.getScreenWidth(),
				value.getScreenWidth() / 16 * 9);
		lunBo.setLayoutParams(layout);
		tv = (TextView) findViewById(R.id.content);

		lunBo.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
			@Override
			public void onClick(int position) {
				{
					Intent intent = new Intent(JieShaoDetailsActivity.this,
							PhotoDetailsActivity.class);
					if (imgUrl != null) {
						intent.putExtra("img", (Serializable) imgUrl);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				}

			}

		});
		// The cache is read before initData runs, so the network fallbacks have data to bind.
		firstReadCache("jieshao_text" + id, "jieshao_img" + id);
	}

	@SuppressLint({ "InflateParams", "RtlHardcoded" })
	private void bindData() {
		// bindData is reached once per screen open, from whichever branch of initData finishes; it
		// hides the progress view and then renders.
		loading.loadingSuccess();
		tv.setText(Html.fromHtml(text));
		lunBo.setNavHorizontalGravity(Gravity.RIGHT);
		// Builds one inflated page per image, and loadImg targets the image view that was just
		// assigned.
		for (int i = 0; i < imgUrl.size(); i++) {
			View mPlayView2 = inflater.inflate(R.layout.play_view_item1, null);
			mPlayImage2 = (ImageView) mPlayView2.findViewById(R.id.mPlayImage);
			String iu = imgUrl.get(i).getImg();
			loadImg(iu);
			lunBo.addView(mPlayView2);
		}
		lunBo.startPlay();
	}

	public void loadImg(String imgUrl) {
		mAbImageLoader.setLoadingImage(R.drawable.shishi_list_default);
		mAbImageLoader.setErrorImage(R.drawable.shishi_list_default);
		mAbImageLoader.setEmptyImage(R.drawable.shishi_list_default);
		mAbImageLoader.setMaxWidth(0);
		mAbImageLoader.setMaxHeight(0);
		mAbImageLoader.display(mPlayImage2, imgUrl);
	}

	// 获取网络数据
	private void initData() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			String url = URLS.JIESHAO_DEAILS + "?id=" + id;
			HTTPUtils.getInstance(this).getHttp()
					.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jo = new JSONObject(responseInfo.result);
								// optInt returns 0 when "state" is missing, so a reply without it
								// takes the success branch.
								int state = jo.optInt("state");
								if (state == 0) {
									JSONObject jot = jo.getJSONObject("content");
									text = jot.getString("contents");
									JSONArray ja = jot.getJSONArray("galleryList");
									// The list is cleared first, so server images replace the
									// cached ones instead of being added after them.
									imgUrl.clear();
									for (int i = 0; i < ja.length(); i++) {
										JSONObject object = ja.getJSONObject(i);
										ImageInfo img = new ImageInfo();
										img.setImg(URLS.HOST
												+ object.getString("path"));
										imgUrl.add(img);
									}
									Log.i("tag",
											"---------------------------------"
													+ imgUrl.size());
									// Both values are saved only after the whole reply has been
									// parsed, so the next open can show them without a network
									// connection.
									appContext.saveObject(text, "jieshao_text" + JieShaoDetailsActivity.this.id);
									appContext.saveObject((Serializable) imgUrl, "jieshao_img" + JieShaoDetailsActivity.this.id);
									bindData();
								} else {
									// A non-zero state leaves the cached values unchanged and
									// binds them.
									bindData();
								}
							} catch (Exception e) {
								e.printStackTrace();
								// If parsing fails after imgUrl was cleared, the carousel shows
								// only the images added before the error, and the cache keeps its
								// old values because saving was skipped.
								bindData();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.i("tag", "获取数据失败");
							bindData();
							toastMessage("数据请求失败");
						}
					});
		}else{
			// With no network, whatever the cache provided is shown.
			bindData();
			toastMessage("网络连接失败");
		}
	}
	
	/**
	 * 读取缓存
	 * @param keytext
	 * @param keyimg
	 */
	private void firstReadCache(String keytext, String keyimg){
		readcacheText(keytext);
		readcache(keyimg);
		initData();
	}

	/**
	 * 读取缓存
	 * @param key
	 */
	private void readcacheText(String key) {
		String text = (String) appContext.readObject(key);
		if (text != null) {
			// On a null result, the text keeps its current value.
			this.text = text;
		}
	}

	/**
	 * 读取缓存
	 * @param key
	 */
	@SuppressWarnings("unchecked")
	private void readcache(String key) {
		List<ImageInfo> newlist = (List<ImageInfo>) appContext.readObject(key);
		if (newlist != null) {
			// The field's own list is refilled rather than replaced, so every reference to imgUrl
			// sees the cached entries.
			imgUrl.clear();
			imgUrl.addAll(newlist);
		}
	}

}
