/*
 * Converts dp or sp to pixels, rounding by adding 0.5 before truncating: 3 dp at density 1.5 is
 * 4.5, which gives 5.
 */
package com.seltatro.xiancaoyuan.util;

import android.content.Context;

public class DisplayUtils {

	public static int dip2px(float dpValue, Context context) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(float spValue, Context context) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
