/* Stand-in for xUtils 2's ResponseInfo (no registry serves xUtils): carries the response body in result. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
