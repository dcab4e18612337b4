package request;

import android.util.Log;

/** Remembers the last device request sent for a thumbnail, and how many were sent. */
public final class RequestRecorder {
    private static final RequestRecorder INSTANCE = new RequestRecorder();

    public String lastUrl;
    public long lastTime;
    public int count;

    public static RequestRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void record(String url) {
        lastUrl = url;
        lastTime = System.currentTimeMillis();
        count++;
        Log.d("RequestRecorder", count + " " + url);
    }
}
