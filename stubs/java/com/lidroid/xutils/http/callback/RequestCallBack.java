/* Stand-in for xUtils 2's RequestCallBack (no registry serves xUtils): every method is called on the main thread. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	/** Called before the request goes out. */
	public void onStart() {
	}

	/** Called for a 2xx status, with the body in responseInfo.result. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** Called for any other status or an I/O error; msg is the status line or the error message. */
	public abstract void onFailure(HttpException error, String msg);
}
