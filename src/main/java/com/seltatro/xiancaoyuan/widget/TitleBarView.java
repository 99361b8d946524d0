/*
 * Builds an app title bar from the actionbar_index layout: a title, a back button and a publish
 * button. Only the (Context, AttributeSet) constructor, used when the view comes from XML,
 * inflates the children and wires the listeners. The setters depend on the views it creates. Back
 * finishes the hosting Activity. Publish starts WhenZhenAddActivity and passes the id last stored
 * by setFaBuButton.
 */
package com.seltatro.xiancaoyuan.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.activity.WhenZhenAddActivity;

public class TitleBarView extends RelativeLayout {

	private String id;
	public TitleBarView(Context context) {
		super(context);
	}

	private Context context;
	private LayoutInflater inflater;
	private View view;
	private ImageButton backBtn;
	private ImageButton fabuBtn;
	private TextView titleTv;
	private RelativeLayout relativeLayout;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as the root, the layout's children are attached to this bar, and the returned
		// view is the bar itself.
		view = inflater.inflate(R.layout.actionbar_index, this);
		backBtn = (ImageButton) view.findViewById(R.id.back_btn);
		fabuBtn = (ImageButton) view.findViewById(R.id.fabu_btn);
		titleTv = (TextView) view.findViewById(R.id.title_tv);
		relativeLayout = (RelativeLayout) findViewById(R.id.relative_root);
		backBtn.setOnClickListener(listener);
		fabuBtn.setOnClickListener(listener);

	}

	public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setTitleText(String title) {
		titleTv.setText(title);
	}

	/**
	 * The id is stored only when flag is true. For example, setFaBuButton(true, "7") followed by
	 * setFaBuButton(false, null) still keeps "7" for a later click.
	 */
	public void setFaBuButton(boolean flag,String id) {
		if (flag) {
			fabuBtn.setVisibility(VISIBLE);
			this.id=id;
			Log.i("tag", "id=" + id+"************setFaBuButton************");
		} else {
			fabuBtn.setVisibility(GONE);
		}
	}

	public void setBackButton(boolean flag) {
		if (flag) {
			backBtn.setVisibility(VISIBLE);
		} else {
			backBtn.setVisibility(GONE);
		}
	}

	/**
	 * true makes the back button and bar background transparent; false restores the button's
	 * selector drawable and the title_green bar colour.
	 */
	public void setTouming(boolean flag) {
		if (flag) {
			backBtn.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			relativeLayout.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		} else {
			backBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_title_selector));
			relativeLayout.setBackgroundColor(getResources().getColor(
					R.color.title_green));
		}
	}

	View.OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				((Activity) context).finish();
				break;
			case R.id.fabu_btn:
				Intent i = new Intent(context, WhenZhenAddActivity.class);
				// The "id" extra is added only when an id has been stored.
				if (id != null) {
					i.putExtra("id", id);
				}
				context.startActivity(i);
				break;
			}
		}

	};
}
