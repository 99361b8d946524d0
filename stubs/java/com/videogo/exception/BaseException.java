/* Stand-in for the Ezviz (videogo) open SDK: an error from the camera cloud, with its code.
 * Failures without a numeric code from the cloud (connection error, non-2xx reply, unreadable
 * reply, non-numeric code) use ERROR_UNKNOWN. */
package com.videogo.exception;

public class BaseException extends Exception {

    public static final int ERROR_UNKNOWN = -1;

    private final int errorCode;

    public BaseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
