package app.callback;

/** The outcome of one factory-test request: success flag, HTTP status code and reply text. */
public interface ResultCallback {
    void onResult(boolean success, int code, String message);
}
