/*
 * Declares the Retrofit endpoints this library calls; each returns an RxJava Observable of
 * HttpResponse for HttpRxObservable to unwrap. Every method sends its map entries as URL query
 * parameters through @QueryMap, including report, which is a POST.
 */
package com.selnelor.cameralib.utils.okhttp.Api;

import com.selnelor.cameralib.utils.okhttp.retrofit.HttpResponse;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import java.util.Map;

import io.reactivex.Observable;

public interface Api {

    /**
     * Only this call and updateApp declare the JSON content-type header. This path is the bare
     * "device" rather than an index.php route.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("device")
    Observable<HttpResponse> getSpeechActivateId(@QueryMap Map<String, Object> body);

    // 查询是否授权
    @GET("index.php?r=api/package/get-sanction")
    Observable<HttpResponse> getSanction(@QueryMap Map<String, Object> body);

    // app版本升级检查
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("index.php?r=api/package/check-update")
    Observable<HttpResponse> updateApp(@QueryMap Map<String, Object> body);

    // 提交反馈
    @POST("index.php?r=api/feedback/report")
    Observable<HttpResponse> report(@QueryMap Map<String, Object> body);

    // 查询所有幻灯片
    @GET("index.php?r=api/slide/get-device-slides")
    Observable<HttpResponse> getSlides(@QueryMap Map<String, Object> body);

    @GET("index.php?r=api/watch/auth")
    Observable<HttpResponse> adasAuth(@QueryMap Map<String, Object> body);

}
