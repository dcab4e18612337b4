package com.selnelor.cameralib.utils.okhttp.exception;

import retrofit2.HttpException;

/**
 * Turns any failure of a request into an ApiException carrying a code.
 */
public final class ExceptionEngine {

    public static Throwable handleException(Throwable e) {
        if (e instanceof ApiException) {
            return e;
        }
        if (e instanceof ServerException) {
            return new ApiException(e, ((ServerException) e).getCode());
        }
        if (e instanceof HttpException) {
            return new ApiException(e, ((HttpException) e).code());
        }
        return new ApiException(e, ApiException.UNKNOWN);
    }
}
