/* Stand-in for andbase's AbPullToRefreshView (no registry serves andbase): a vertical LinearLayout around one
 * list (from XML) with a header label above and a footer label below. Pulling down at the top of the list by
 * more than 50dp and releasing starts a refresh; pulling up at the bottom does the same for load-more. */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbPullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private static final int IDLE = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private final TextView header;
	private final TextView footer;
	/** Pull distance needed to refresh or load: 50dp in px. */
	private final int threshold;
	private final int touchSlop;
	private AbsListView list;
	private OnHeaderRefreshListener headerListener;
	private OnFooterLoadListener footerListener;
	private boolean loadMoreEnable = true;
	private int state = IDLE;
	private int pull = PULL_NONE;
	private float downY;
	/** Distance of the last move from the down point (positive = down). */
	private float distance;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		threshold = (int) (50 * density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = label(context, density);
		footer = label(context, density);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView label(Context context, float density) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (10 * density + 0.5f);
		tv.setPadding(pad, pad, pad, pad);
		tv.setVisibility(View.GONE);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				list = (AbsListView) getChildAt(i);
				// The list takes the room left by the labels, so the footer stays on screen.
				LayoutParams lp = (LayoutParams) list.getLayoutParams();
				lp.height = 0;
				lp.weight = 1;
				list.setLayoutParams(lp);
			}
		}
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		footerListener = listener;
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	public void onHeaderRefreshFinish() {
		if (state == REFRESHING) {
			state = IDLE;
		}
		header.setVisibility(View.GONE);
	}

	public void onFooterLoadFinish() {
		if (state == LOADING) {
			state = IDLE;
		}
		footer.setVisibility(View.GONE);
	}

	/** Lets the list get the down event; takes over the gesture once a pull starts. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = PULL_NONE;
			return false;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getY() - downY);
		default:
			return false;
		}
	}

	/** Gets the gesture after interception, or from the down event on when no child took it. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (pull == PULL_NONE) {
				startPull(dy);
			} else {
				distance = dy;
				showPull();
			}
			break;
		case MotionEvent.ACTION_UP:
			release();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (pull == PULL_DOWN) {
				header.setVisibility(View.GONE);
			} else if (pull == PULL_UP) {
				footer.setVisibility(View.GONE);
			}
			pull = PULL_NONE;
			break;
		}
		return true;
	}

	/** Starts a pull if dy goes the right way from the right end of the list; true if one is going on. */
	private boolean startPull(float dy) {
		if (pull == PULL_NONE && state == IDLE) {
			if (dy > touchSlop && atTop()) {
				pull = PULL_DOWN;
			} else if (dy < -touchSlop && loadMoreEnable && atBottom()) {
				pull = PULL_UP;
			}
			if (pull != PULL_NONE) {
				distance = dy;
				showPull();
			}
		}
		return pull != PULL_NONE;
	}

	private void showPull() {
		if (pull == PULL_DOWN) {
			header.setText(distance >= threshold ? "松开刷新" : "下拉刷新");
			header.setVisibility(View.VISIBLE);
		} else if (pull == PULL_UP) {
			footer.setText(-distance >= threshold ? "松开加载更多" : "上拉加载更多");
			footer.setVisibility(View.VISIBLE);
		}
	}

	/** On release the distance of the last move decides; the listener is called once. */
	private void release() {
		if (pull == PULL_DOWN) {
			if (distance >= threshold && headerListener != null) {
				state = REFRESHING;
				header.setText("正在刷新...");
				headerListener.onHeaderRefresh(this);
			} else {
				header.setVisibility(View.GONE);
			}
		} else if (pull == PULL_UP) {
			if (-distance >= threshold && footerListener != null) {
				state = LOADING;
				footer.setText("正在加载...");
				footerListener.onFooterLoad(this);
			} else {
				footer.setVisibility(View.GONE);
			}
		}
		pull = PULL_NONE;
	}

	private boolean atTop() {
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean atBottom() {
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
