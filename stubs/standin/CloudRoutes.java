// Stand-in for the vendor cloud's HTTP front (not a library): routes the app API (index.php?r=...),
// the speech-activation server (always refuses), package and slide downloads and the log upload host.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Dispatches each request by path: index.php to the API, where r (repeated slashes collapsed)
 * selects check-update, device slides or feedback report; paths ending in /device to the speech
 * handler; /files/ and /slides/ to files resolved by CloudPackages or CloudSlides, 404 when they
 * give null; /oss/ to the upload store in CloudInbox. The query and body are read first, and the
 * finally block closes the exchange on every branch. Handled API routes answer HTTP 200 with a
 * Gson code/message/result map whose code carries 200, 400, 403 or 1011; with the garbled flag
 * set, only the first half of that JSON is sent.
 */
final class CloudRoutes implements HttpHandler {
    static final String CHECK_UPDATE = "api/package/check-update";
    static final String SLIDES = "api/slide/get-device-slides";
    static final String REPORT = "api/feedback/report";
    /** The app's HttpResponse code for success; 1011 means "nothing newer on the server". */
    static final int OK = 200;
    static final int NO_NEWER = 1011;
    static final int BAD_REQUEST = 400;
    static final int REFUSED = 403;

    private final CloudStandIn cloud;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    CloudRoutes(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith("/index.php")) {
                api(ex, params, body);
            } else if (path.equals("/device") || path.endsWith("/device")) {
                speech(ex, params);
            } else if (path.startsWith("/files/")) {
                sendFile(ex, cloud.packages().file(path.substring("/files/".length())));
            } else if (path.startsWith("/slides/")) {
                sendFile(ex, cloud.slides().file(path.substring("/slides/".length())));
            } else if (path.startsWith("/oss/")) {
                oss(ex, path.substring("/oss/".length()), body);
            } else {
                sendBytes(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    // index.php?r=<route>&...: the app API; every reply is the {code, message, result} wrapper.
    private void api(HttpExchange ex, Map<String, String> params, byte[] body) throws IOException {
        String route = params.containsKey("r") ? params.get("r").replaceAll("/+", "/") : "";
        if (route.equals(CHECK_UPDATE)) {
            checkUpdate(ex, params);
        } else if (route.equals(SLIDES)) {
            slides(ex, params);
        } else if (route.equals(REPORT)) {
            params.putAll(parseBody(body));
            report(ex, params);
        } else {
            sendJson(ex, 404, wrap(404, "unknown route r=" + route, null));
        }
    }

    private void checkUpdate(HttpExchange ex, Map<String, String> params) throws IOException {
        String pkg = params.get("package");
        if (pkg == null || pkg.isEmpty()) {
            sendJson(ex, 200, wrap(BAD_REQUEST, "package missing", null));
            return;
        }
        CloudPackages.Entry e = cloud.packages().newest(pkg);
        if (e == null) {
            sendJson(ex, 200, wrap(NO_NEWER, "no version of " + pkg + " on the server", null));
            return;
        }
        // A client that names its own version code is told when it already has the newest.
        Integer clientCode = parseInt(params.get("version_code"));
        if (clientCode != null && clientCode >= e.versionCode) {
            sendJson(ex, 200, wrap(NO_NEWER, pkg + " " + clientCode + " is the newest", null));
            return;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("package", e.pkg);
        result.put("version_code", e.versionCode);
        result.put("version", e.version);
        result.put("app_desc", e.desc);
        result.put("path", cloud.baseUrl() + "files/" + e.relUrl());
        result.put("size", e.size());
        result.put("md5", e.md5());
        result.put("update_time", e.file.lastModified());
        sendJson(ex, 200, wrap(OK, "ok", result));
    }

    private void slides(HttpExchange ex, Map<String, String> params) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (CloudSlides.Slide s : cloud.slides().forDevice(params.get("device"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("url", cloud.baseUrl() + "slides/" + s.imageName);
            m.put("title", s.title);
            m.put("type", s.type);
            list.add(m);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("slides", list);
        sendJson(ex, 200, wrap(OK, "ok", result));
    }

    private void report(HttpExchange ex, Map<String, String> fields) throws IOException {
        fields.remove("r");
        String desc = fields.get("problemDesc");
        if (desc == null || desc.trim().isEmpty()) {
            sendJson(ex, 200, wrap(BAD_REQUEST, "problemDesc missing", null));
            return;
        }
        int id = cloud.inbox().addReport(fields);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", id);
        result.put("fields", fields.size());
        sendJson(ex, 200, wrap(OK, "ok", result));
    }

    // The speech-activation licence server: every request is recorded and refused.
    private void speech(HttpExchange ex, Map<String, String> params) throws IOException {
        cloud.inbox().addSpeechRequest(params);
        String who = params.isEmpty() ? "this device" : params.toString();
        sendJson(ex, 200, wrap(REFUSED, "error: speech activation refused for " + who + ": no licence", null));
    }

    // The log upload host: PUT (or POST) stores the object under its key, GET gives it back.
    private void oss(HttpExchange ex, String key, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        if (key.isEmpty()) {
            sendBytes(ex, 400, "text/plain", "object key missing".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("PUT") || method.equals("POST")) {
            cloud.inbox().putUpload(key, body);
            ex.getResponseHeaders().add("ETag", "\"" + CloudPackages.md5Hex(body).toUpperCase() + "\"");
            ex.getResponseHeaders().add("x-oss-request-id", "cloud-" + cloud.inbox().uploads().size()
                    + "-" + Integer.toHexString(key.hashCode()));
            ex.sendResponseHeaders(200, -1);
        } else {
            byte[] data = cloud.inbox().upload(key);
            if (data == null) {
                sendBytes(ex, 404, "text/plain", ("no object " + key).getBytes(StandardCharsets.UTF_8));
            } else {
                sendBytes(ex, 200, "application/octet-stream", data);
            }
        }
    }

    private static void sendFile(HttpExchange ex, File f) throws IOException {
        if (f == null) {
            sendBytes(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().add("Content-Length", String.valueOf(f.length()));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        // A fixed length makes the server send Content-Length, which the downloaders read.
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }

    private Map<String, Object> wrap(int code, String message, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("result", result);
        return m;
    }

    private void sendJson(HttpExchange ex, int status, Map<String, Object> reply) throws IOException {
        byte[] data = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        if (cloud.isGarbled()) {
            // Fault mode for tests: the real reply cut in half, so it no longer parses.
            byte[] cut = new byte[data.length / 2];
            System.arraycopy(data, 0, cut, 0, cut.length);
            data = cut;
        }
        sendBytes(ex, status, "application/json;charset=UTF-8", data);
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** A form body (a=b&c=d) or a JSON object body, as strings. */
    private static Map<String, String> parseBody(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        Map<String, String> out = new LinkedHashMap<>();
        if (text.startsWith("{")) {
            try {
                JsonObject obj = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                    JsonElement v = e.getValue();
                    out.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (RuntimeException ignored) {
                // Not JSON after all: nothing is taken from it.
            }
            return out;
        }
        return parseForm(text);
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static Integer parseInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
