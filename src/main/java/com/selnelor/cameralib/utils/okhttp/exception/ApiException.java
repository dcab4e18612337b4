package com.selnelor.cameralib.utils.okhttp.exception;

/**
 * What an HttpRxObserver gets on failure: the cause (its text is in toString()) and a code, the
 * server's error code, the HTTP status, or UNKNOWN for a failure without one (no network, bad body).
 */
public class ApiException extends Exception {
    public static final int UNKNOWN = -1;

    private final int code;

    public ApiException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
