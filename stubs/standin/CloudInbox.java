// Stand-in for what the vendor cloud keeps from the app (not a library): feedback reports, uploaded
// log objects and the refused speech-activation requests, kept for tests to read.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CloudInbox {
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final List<Map<String, String>> speechRequests = new ArrayList<>();

    /** Stores a report; returns its number (1 for the first). */
    public synchronized int addReport(Map<String, String> fields) {
        reports.add(Collections.unmodifiableMap(new LinkedHashMap<>(fields)));
        return reports.size();
    }

    public synchronized void putUpload(String key, byte[] data) {
        uploads.put(key, data.clone());
    }

    public synchronized void addSpeechRequest(Map<String, String> params) {
        speechRequests.add(Collections.unmodifiableMap(new LinkedHashMap<>(params)));
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** Object key to content, in upload order; a key uploaded again holds the last content. */
    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(uploads);
    }

    public synchronized byte[] upload(String key) {
        byte[] data = uploads.get(key);
        return data == null ? null : data.clone();
    }

    public synchronized List<Map<String, String>> speechRequests() {
        return new ArrayList<>(speechRequests);
    }
}
