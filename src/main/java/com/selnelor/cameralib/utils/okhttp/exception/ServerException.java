package com.selnelor.cameralib.utils.okhttp.exception;

/**
 * The server answered, but with an error code in its reply (see ServerResultFunction).
 */
public class ServerException extends RuntimeException {
    private final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
