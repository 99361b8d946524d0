/*
 * Declares Android-Log-style logging at verbose, debug, info, warn and error levels, each taking a
 * tag and message, optionally a Throwable.
 */
package com.seltatro.xiancaoyuan.widget.log;

/**
 * Logger.
 *
 */
public interface Logger {

	int v(String tag, String msg);

	int v(String tag, String msg, Throwable tr);

	int d(String tag, String msg);

	int d(String tag, String msg, Throwable tr);

	int i(String tag, String msg);

	int i(String tag, String msg, Throwable tr);

	int w(String tag, String msg);

	int w(String tag, String msg, Throwable tr);

	int e(String tag, String msg);

	int e(String tag, String msg, Throwable tr);
}
