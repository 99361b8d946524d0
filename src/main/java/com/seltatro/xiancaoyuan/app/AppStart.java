/*
 * Full-screen splash activity. It requests the splash descriptor from URLS.HOSTPHOTO; if state is
 * 0 and content.img is non-empty, it shows URLS.HOST plus that path through BitmapUtils and starts
 * a 3.5-second fade-in, and the end of that animation opens MainActivity. Any other state, an
 * empty image, a parsing exception or a failed request goes to MainActivity at once. Each path
 * ends in enterMain, which starts MainActivity and finishes this activity.
 */
package com.seltatro.xiancaoyuan.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.activity.BaseActivity;
import com.seltatro.xiancaoyuan.activity.MainActivity;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.ColumValue;
import com.seltatro.xiancaoyuan.util.HTTPUtils;
import com.seltatro.xiancaoyuan.util.StringUtils;

import org.json.JSONObject;

public class AppStart extends BaseActivity {

	private int screenH;
	private int screenW;
	private ColumValue colum;
	private BitmapUtils bitmapUtils;

	private AlphaAnimation alpha;
	private ScaleAnimation scale;
	private AnimationSet set;
	private ImageView start_bg;
	private View startView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置为全屏的样式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		startView = View.inflate(this, R.layout.startapp, null);
		setContentView(startView);
		colum = new ColumValue(this);
		bitmapUtils = new BitmapUtils(AppStart.this);
		start_bg = (ImageView) findViewById(R.id.logo_img);
		screenH = colum.getScreenHeight();
		screenW = colum.getScreenWidth();
		// The measured screen size is written back into ColumValue.
		colum.setScreenHeight(screenH);
		colum.setScreenWidth(screenW);
		mAbImageLoader = AbImageLoader.newInstance(this);
		mAbImageLoader.setLoadingImage(R.drawable.firing);
		mAbImageLoader.setErrorImage(R.drawable.firing);
		mAbImageLoader.setEmptyImage(R.drawable.firing);
		alpha = new AlphaAnimation(0, 1f);
		scale = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, screenW / 2.0f,
				screenH / 2.0f);
		// 将上述动画对象添加进动画集合
		set = new AnimationSet(true);
		set.addAnimation(alpha);
		// The set's duration of 3500 ms applies to its children, including alpha.
		set.setDuration(3500);
		// 设置动画完成后保留结果
		set.setFillAfter(true);
		// 为动画设置监听
		alpha.setAnimationListener(animListen);
		scale.setAnimationListener(animListen);
		HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.GET,
				URLS.HOSTPHOTO, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jo;
						try {
							jo = new JSONObject(responseInfo.result);
							// getInt throws if "state" is missing or not a number, which the catch
							// below turns into enterMain.
							int state = jo.getInt("state");
							if (state == 0) {
								// A missing "content" object or "img" key throws, and the catch
								// also leads to enterMain.
								String img = jo.getJSONObject("content")
										.getString("img");
								if (!StringUtils.isEmpty(img)) {
									bitmapUtils
											.display(start_bg, URLS.HOST
													+ img);
									// The animation starts right after display is requested, not
									// when the image has finished loading.
									start_bg.startAnimation(set);
								} else {
									enterMain();
								}
							} else {
								enterMain();
							}
						} catch (Exception e) {
							// Any exception in this block, including from display or
							// startAnimation, still moves on to MainActivity.
							e.printStackTrace();
							enterMain();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network or HTTP failure skips the splash image entirely.
						enterMain();
					}
				});

	}

	private void enterMain() {
		Intent intent = new Intent(AppStart.this, MainActivity.class);
		Log.i("tag", "启动界面");
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from MainActivity does not
		// return here.
		finish();
		
	}

	Animation.AnimationListener animListen = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// enterMain runs before clearAnimation, so the activity is already finishing when the
			// animation is cleared.
			enterMain();
			start_bg.clearAnimation();
		}
	};

	private AbImageLoader mAbImageLoader = null;

}
