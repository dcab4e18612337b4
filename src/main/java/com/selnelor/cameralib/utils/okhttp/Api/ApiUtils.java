package com.selnelor.cameralib.utils.okhttp.Api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit {@link Api} on the vendor's app API. The base URL is the system property
 * "cloud.base.url" (tests and the start command point it at the cloud stand-in); without it the
 * address the feedback screen posts to is used.
 */
public final class ApiUtils {
    public static final String DEFAULT_BASE_URL = "https://appapi.vendor.example/watch/";

    private static String baseUrl;
    private static Api api;

    public static synchronized Api getApi() {
        String url = System.getProperty("cloud.base.url", DEFAULT_BASE_URL);
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        // Rebuilt only when the setting changed since the last call.
        if (api == null || !url.equals(baseUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(url)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Api.class);
            baseUrl = url;
        }
        return api;
    }
}
