/*
 * Wraps an AlertDialog that appears as soon as it is constructed, cannot be closed by an outside
 * touch and shows the custom_progress_dialog layout. The constructor calls show() first, then sets
 * the window to a fixed width from DisplayUtils.dip2px(300, …) with wrapped height and installs
 * the inflated view. After that, callers only dismiss it, change cancelability, query isShowing or
 * replace the title text.
 */
package com.seltatro.xiancaoyuan.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.R;
import com.seltatro.xiancaoyuan.util.DisplayUtils;

public class CustomProgressAlertDialog implements View.OnClickListener {

	private Dialog mDialog;
	private TextView title;

	public CustomProgressAlertDialog(Context instance) {
		mDialog = new AlertDialog.Builder(instance).create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.getWindow().setLayout(DisplayUtils.dip2px(300.0F, instance),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(instance).inflate(
				R.layout.custom_progress_dialog, null);
		title = (TextView) view.findViewById(R.id.title);
		mDialog.setContentView(view);
		System.out.println("-----show");
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public void setCancelable(boolean Cancelable) {
		mDialog.setCancelable(Cancelable);
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	/**
	 * Writes to the TextView with id title inside the custom layout.
	 */
	public void setTitle(String titleString) {
		title.setText(titleString);

	}

    @Override
    public void onClick(View v) {
    }
	public static interface MyDialogInt {
		public void onClick(View v);
	}
}
