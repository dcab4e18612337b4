package com.selnelor.cameralib.utils.okhttp.retrofit;

/**
 * The reply every {@code Api} call gets, read by Gson from the JSON body
 * {@code {"code": int, "message": String, "result": any}}. Code 200 means success; any other code
 * is the server's error code (1011: nothing newer on the server).
 */
public class HttpResponse {
    public static final int SUCCESS = 200;

    private int code;
    private String message;
    private Object result;

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + code + ", message=" + message + ", result=" + result + "}";
    }
}
