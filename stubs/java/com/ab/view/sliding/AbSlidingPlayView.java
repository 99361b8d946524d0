/* Stand-in for andbase's AbSlidingPlayView (no registry serves andbase): a slideshow of page views in a support
 * ViewPager with a row of page dots over its bottom edge; startPlay() moves to the next page every 4 s. */
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class AbSlidingPlayView extends RelativeLayout {
	public interface AbOnItemClickListener {
		void onClick(int position);
	}

	private static final long PLAY_INTERVAL = 4000;

	private final List<View> pages = new ArrayList<View>();
	private final ViewPager pager;
	private final LinearLayout nav;
	private final float density;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AbOnItemClickListener itemClickListener;

	private final PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			if (page.getParent() instanceof ViewGroup) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	private final Runnable playNext = new Runnable() {
		@Override
		public void run() {
			if (pages.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size(), true);
			}
			handler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		pager = new ViewPager(context);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots();
			}
		});
		// Internal children go through super.addView(View, LayoutParams); addView(View) adds pages.
		super.addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		nav = new LinearLayout(context);
		nav.setOrientation(LinearLayout.HORIZONTAL);
		nav.setGravity(Gravity.CENTER);
		int pad = dp(6);
		nav.setPadding(pad, pad, pad, pad);
		LayoutParams navParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		navParams.addRule(ALIGN_PARENT_BOTTOM);
		super.addView(nav, navParams);
	}

	/** Adds a page; clicking it calls the item click listener with its position. */
	@Override
	public void addView(View page) {
		final int position = pages.size();
		pages.add(page);
		page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onClick(position);
				}
			}
		});
		adapter.notifyDataSetChanged();
		View dot = new View(getContext());
		LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(8), dp(8));
		dotParams.setMargins(dp(3), 0, dp(3), 0);
		nav.addView(dot, dotParams);
		updateDots();
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		itemClickListener = listener;
	}

	/** Places the dot row along the bottom edge, e.g. Gravity.RIGHT for the bottom right corner. */
	public void setNavHorizontalGravity(int gravity) {
		nav.setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL);
	}

	/** Moves to the next page every PLAY_INTERVAL ms, looping, until the view is detached. */
	public void startPlay() {
		handler.removeCallbacks(playNext);
		handler.postDelayed(playNext, PLAY_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(playNext);
		super.onDetachedFromWindow();
	}

	private void updateDots() {
		int current = pager.getCurrentItem();
		for (int i = 0; i < nav.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
			nav.getChildAt(i).setBackground(dot);
		}
	}

	private int dp(int value) {
		return (int) (value * density + 0.5f);
	}
}
