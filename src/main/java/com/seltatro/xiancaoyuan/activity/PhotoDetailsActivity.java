/*
 * Shows a list of ImageInfo from the launching intent in a swipeable pager, opening at the passed
 * position. A counter reads "current/total", with the current page shown one-based, and is
 * refreshed on each page selection. The title bar is transparent, untitled, with a back button and
 * no publish button.
 */
package com.seltatro.xiancaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.adapter.ImagePageAdapter;
import com.seltatro.xiancaoyuan.bean.ImageInfo;
import com.seltatro.xiancaoyuan.widget.HackyViewPager;
import com.seltatro.xiancaoyuan.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class PhotoDetailsActivity extends BaseActivity {
	private TitleBarView title;
	private HackyViewPager pager;
	private ImagePageAdapter madapter;
	private TextView num_text;
	private List<ImageInfo> list = new ArrayList<ImageInfo>();
	/**
	 * Zero-based start page; the default of 1 is replaced whenever an intent is present, by the
	 * position extra or 0 if that extra is missing.
	 */
	private int num=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_detail_layout);
		Intent intent = getIntent();
		if (intent != null) {
			list = (List<ImageInfo>) intent.getSerializableExtra("img");
			num=intent.getIntExtra("position", 0);
		}	
		initContror();
	}

	ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Pages are zero-based, so page 0 of 5 reads "1/5".
			num_text.setText((position + 1) + "/" + list.size());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private void initContror() {
		title = (TitleBarView) findViewById(R.id.tu_title);
		title.setTouming(true);
		title.setTitleText("");
		title.setBackButton(true);
		title.setFaBuButton(false, null);
		num_text = (TextView) findViewById(R.id.photo_num_tv);
		pager = (HackyViewPager) findViewById(R.id.photo_pager);
		madapter = new ImagePageAdapter(this, list);
		// num+1 is added as integers before the string join, e.g. num 2 with five images gives
		// "3/5"; set by hand because the listener is attached after the jump below.
		num_text.setText(num+1+"/"+list.size());
		pager.setAdapter(madapter);	
		// Jumps to the chosen image before the listener is attached, so this move does not trigger
		// onPageSelected.
		pager.setCurrentItem(num);
		pager.setOnPageChangeListener(pageChange);
	}
}
