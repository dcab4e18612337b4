package http;

import app.net.UrlRecorder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP requests to the camera. A reply's lines are joined without separators; a request
 * that gets no reply gives statusCode -1 and the exception text as content. HiSilicon CGI replies
 * carry lines of the form var key="value"; (fetchMap) and "Success" for commands (sendCommand).
 */
public final class HttpClient {

    public static final int DEFAULT_TIMEOUT = 5000;

    /** sendCommand result when the camera did not answer. */
    public static final int NO_REPLY = -2222;

    public static HttpResponse2 get(String url) {
        return getWithTimeout(url, DEFAULT_TIMEOUT);
    }

    public static HttpResponse2 fetch(String url) {
        return get(url);
    }

    public static HttpResponse2 execute(String url) {
        return get(url);
    }

    /** GET with the given connect and read timeout in milliseconds. */
    public static HttpResponse2 getWithTimeout(String u, int timeout) {
        HttpResponse2 result = new HttpResponse2();
        UrlRecorder.getInstance().record(u);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(u).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            result.statusCode = connection.getResponseCode();
            if (result.statusCode == 200) {
                result.content = readLines(connection.getInputStream());
            } else {
                result.content = result.statusCode + "";
            }
        } catch (Exception e) {
            result.statusCode = -1;
            result.content = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * GETs a HiSilicon CGI and puts each var key="value"; of the reply into out. Returns 0 on a
     * 200 reply, -1 otherwise.
     */
    public static int fetchMap(String url, Map<String, String> out) {
        HttpResponse2 response = get(url);
        if (response.statusCode != 200) {
            return -1;
        }
        parseVars(response.content, out);
        return 0;
    }

    public static int getParams(String url, Map out) {
        return fetchMap(url, out);
    }

    public static int requestInto(String url, Map<String, String> out) {
        return fetchMap(url, out);
    }

    public static int request(String url, Map<String, String> out) {
        return fetchMap(url, out);
    }

    /** The value of one var key="value"; in a CGI reply, or null without a reply or that key. */
    public static String fetchValue(String url, String key) {
        java.util.HashMap<String, String> values = new java.util.HashMap<>();
        if (fetchMap(url, values) != 0) {
            return null;
        }
        return values.get(key);
    }

    /**
     * Sends a CGI command: 0 when the 200 reply contains "Success", NO_REPLY (-2222) when no 200
     * reply came, -1 otherwise.
     */
    public static int sendCommand(String url) {
        HttpResponse2 response = get(url);
        if (response.statusCode != 200) {
            return NO_REPLY;
        }
        return response.content != null && response.content.contains("Success") ? 0 : -1;
    }

    /**
     * POSTs the file as multipart/form-data (one part named "file") and returns the reply text.
     */
    public static String uploadFile(String u, File file) throws IOException {
        UrlRecorder.getInstance().record(u);
        String boundary = "----DashcamBoundary" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(u).openConnection();
        try {
            connection.setConnectTimeout(DEFAULT_TIMEOUT);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setChunkedStreamingMode(64 * 1024);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.flush();
            out.close();
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new IOException("HTTP " + code);
            }
            return readLines(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /** POSTs the bytes as the raw request body; returns the reply (statusCode -1 on failure). */
    public static HttpResponse2 post(String u, byte[] body, int length, int timeout) {
        HttpResponse2 result = new HttpResponse2();
        UrlRecorder.getInstance().record(u);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(u).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setFixedLengthStreamingMode(length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.getOutputStream().write(body, 0, length);
            connection.getOutputStream().close();
            result.statusCode = connection.getResponseCode();
            result.content = result.statusCode == 200 ? readLines(connection.getInputStream()) : result.statusCode + "";
        } catch (Exception e) {
            result.statusCode = -1;
            result.content = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    static String readLines(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
        try {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } finally {
            reader.close();
        }
    }

    /** Puts each var key="value"; found in text into out. */
    static void parseVars(String text, Map<String, String> out) {
        if (text == null) {
            return;
        }
        int pos = 0;
        while ((pos = text.indexOf("var ", pos)) >= 0) {
            int eq = text.indexOf('=', pos);
            int open = text.indexOf('"', eq + 1);
            int close = open < 0 ? -1 : text.indexOf('"', open + 1);
            if (eq < 0 || open < 0 || close < 0) {
                return;
            }
            out.put(text.substring(pos + 4, eq).trim(), text.substring(open + 1, close));
            pos = close + 1;
        }
    }
}
