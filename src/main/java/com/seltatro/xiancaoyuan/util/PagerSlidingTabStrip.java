/*
 * Tab strip above a ViewPager. setViewPager builds one TextView per page title in a horizontal
 * LinearLayout and listens to the pager. Scrolling updates currentPosition and
 * currentPositionOffset, moves the strip and redraws; selecting a page restyles the tabs. onDraw
 * uses those two fields to slide the indicator between neighbouring tabs and draws the dividers.
 * The setters change colours or sizes, then redraw or restyle.
 */
package com.seltatro.xiancaoyuan.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling row of the ViewPager's page titles. The selected one has the selected
 * text colour and an indicator line under it; dividers stand between the tabs; tapping a tab
 * selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private ViewPager pager;
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int indicatorColor = 0xFF666666;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int indicatorHeight;
	private int dividerPadding;
	private int tabPadding;
	private int tabTextSize;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		// Makes sure onDraw runs, since the indicator and dividers are painted here rather than by
		// child views.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Default sizes in pixels for this screen: a 3 dp indicator, dividers inset 12 dp from top
		// and bottom, 24 dp side padding and 14 sp text.
		indicatorHeight = DisplayUtils.dip2px(3, context);
		dividerPadding = DisplayUtils.dip2px(12, context);
		tabPadding = DisplayUtils.dip2px(24, context);
		tabTextSize = DisplayUtils.sp2px(14, context);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				currentPosition = position;
				currentPositionOffset = offset;
				View tab = tabsContainer.getChildAt(position);
				if (tab != null) {
					// Keeps the moving indicator point a third of the way into the strip. With a
					// tab at 300 px, 200 px wide, offset 0.5 and a 900 px strip, the target is 300
					// + 100 - 300 = 100.
					smoothScrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - getWidth() / 3, 0);
				}
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateTabStyles();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Tabs are rebuilt from the adapter's current titles, so the pager must already have an
		// adapter when this is called.
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		// Before a pager is attached, currentPosition serves as the selected index.
		int selected = pager == null ? currentPosition : pager.getCurrentItem();
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setTextColor(i == selected ? selectedTextColor : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		View current = tabsContainer.getChildAt(currentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// Moves both edges toward the next tab. With left 0, the next tab's left at 200 and offset
		// 0.25, left becomes 50. The last tab has no next tab, so it is skipped.
		if (currentPositionOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left += currentPositionOffset * (next.getLeft() - left);
			right += currentPositionOffset * (next.getRight() - right);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		paint.setColor(dividerColor);
		// Draws count - 1 dividers, one at the right edge of each tab except the last.
		for (int i = 0; i < count - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, paint);
		}
	}

	/**
	 * The colour setters take resource ids. Indicator and divider colours need only a redraw, but
	 * the selected text colour must be pushed into every TextView by updateTabStyles.
	 */
	public void setIndicatorColorResource(int resId) {
		indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		dividerColor = getResources().getColor(resId);
		invalidate();
	}

	public void setSelectedTextColorResource(int resId) {
		selectedTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setTabPaddingLeftRight(int paddingPx) {
		tabPadding = paddingPx;
		updateTabStyles();
	}

	public void setTextSize(int textSizePx) {
		tabTextSize = textSizePx;
		updateTabStyles();
	}
}
