/*
 * Unwraps each HttpResponse. If isSuccess() is false, it throws a ServerException carrying the
 * response's code and message, and RxJava delivers that as an error. Otherwise it returns the
 * result.
 */
package com.selnelor.cameralib.utils.okhttp.function;

import io.reactivex.functions.Function;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.utils.okhttp.exception.ServerException;
import com.selnelor.cameralib.utils.okhttp.retrofit.HttpResponse;

import com.google.gson.Gson;

public class ServerResultFunction implements Function<HttpResponse, Object> {
    @Override
    public Object apply(HttpResponse httpResponse) {
        g_2.n("ServerResultFunction", "ServerResultFunction " + httpResponse.toString());
        if (!httpResponse.isSuccess()) {
            throw new ServerException(httpResponse.getCode(), httpResponse.getMessage());
        }
        g_2.n("ServerResultFunction", "ServerResultFunction code = ");
        // The payload is serialized back to JSON, so subscribers receive a String rather than the
        // result object.
        return new Gson().toJson(httpResponse.getResult());
    }
}
