/* Stand-in for xUtils 2's HttpException (no registry serves xUtils): the failure handed to RequestCallBack.onFailure. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private final int exceptionCode;

	/** code is the HTTP status, or 0 when the request failed before a status was read. */
	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
