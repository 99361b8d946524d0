package com.seltatro.xiancaoyuan.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the tab fragments: a support Fragment with a short toast helper.
 */
public class BaseFragment extends Fragment {

	public void tomessageMark(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
