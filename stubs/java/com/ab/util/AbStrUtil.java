/* Stand-in for andbase's AbStrUtil (no registry serves andbase): only the empty-string check the app uses. */
package com.ab.util;

public class AbStrUtil {
	/** True for null or a string that is blank after trim(). */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
