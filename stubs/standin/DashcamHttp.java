// Stand-in for the dashcam device (not a library): a small HTTP/1.1 server loop for one tunnelled
// connection on port 80, handing each request to DashcamReplies.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DashcamHttp {

    /** One request: the camera address asked for, path, query pairs in order, headers, body. */
    static final class Req {
        String host;
        String method;
        String path;
        String rawQuery = "";
        final List<String[]> query = new ArrayList<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        /** First value of a query parameter, or null. */
        String q(String key) {
            for (String[] kv : query) {
                if (kv[0].equals(key)) {
                    return kv[1];
                }
            }
            return null;
        }

        /** All values of a query parameter, in order. */
        List<String> all(String key) {
            List<String> out = new ArrayList<>();
            for (String[] kv : query) {
                if (kv[0].equals(key)) {
                    out.add(kv[1]);
                }
            }
            return out;
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** One response. */
    static final class Resp {
        final int code;
        final String type;
        final byte[] body;

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Resp text(int code, String type, String body) {
            return new Resp(code, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Resp ok(String type, String body) {
            return text(200, type, body);
        }

        static Resp notFound() {
            return text(404, "text/plain", "404 Not Found");
        }
    }

    private DashcamHttp() {
    }

    /** Serves requests on one connection until the peer closes it or asks to close. */
    static void serve(Socket socket, String host, DashcamReplies replies) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        while (true) {
            Req req = read(in, out, host);
            if (req == null) {
                return;
            }
            Resp resp;
            try {
                resp = replies.handle(req);
            } catch (RuntimeException e) {
                resp = Resp.text(500, "text/plain", "500 " + e);
            }
            boolean close = "close".equalsIgnoreCase(req.header("connection"));
            write(out, req, resp, close);
            if (close) {
                return;
            }
        }
    }

    private static Req read(InputStream in, OutputStream out, String host) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            return null;
        }
        Req req = new Req();
        req.method = parts[0].toUpperCase(Locale.ROOT);
        String target = parts[1];
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int c = h.indexOf(':');
            if (c > 0) {
                req.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
        }
        req.host = host != null ? host : stripPort(req.header("host"));
        if (target.startsWith("http://")) {
            int slash = target.indexOf('/', 7);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int qm = target.indexOf('?');
        req.path = decode(qm < 0 ? target : target.substring(0, qm));
        if (qm >= 0) {
            req.rawQuery = target.substring(qm + 1);
            for (String pair : req.rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                req.query.add(new String[]{decode(k), decode(v)});
            }
        }
        if ("100-continue".equalsIgnoreCase(req.header("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        if ("chunked".equalsIgnoreCase(req.header("transfer-encoding"))) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) {
                    break;
                }
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                        // trailers are ignored
                    }
                    break;
                }
                bos.write(readFully(in, n));
                readLine(in);
            }
            req.body = bos.toByteArray();
        } else if (req.header("content-length") != null) {
            req.body = readFully(in, Integer.parseInt(req.header("content-length").trim()));
        }
        return req;
    }

    private static void write(OutputStream out, Req req, Resp resp, boolean close) throws IOException {
        int code = resp.code;
        byte[] body = resp.body;
        String extra = "";
        String range = req.header("range");
        if (code == 200 && range != null && range.startsWith("bytes=") && body.length > 0) {
            String[] se = range.substring(6).split(",")[0].split("-", -1);
            long start;
            long end;
            if (se[0].isEmpty()) {
                start = Math.max(0, body.length - Long.parseLong(se[1]));
                end = body.length - 1;
            } else {
                start = Long.parseLong(se[0]);
                end = se.length > 1 && !se[1].isEmpty() ? Math.min(Long.parseLong(se[1]), body.length - 1) : body.length - 1;
            }
            if (start >= body.length || start > end) {
                code = 416;
                extra = "Content-Range: bytes */" + body.length + "\r\n";
                body = new byte[0];
            } else {
                byte[] part = new byte[(int) (end - start + 1)];
                System.arraycopy(body, (int) start, part, 0, part.length);
                extra = "Content-Range: bytes " + start + "-" + end + "/" + body.length + "\r\n";
                body = part;
                code = 206;
            }
        }
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(code).append(' ').append(reason(code)).append("\r\n");
        head.append("Content-Type: ").append(resp.type).append("\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        head.append(extra);
        head.append(close ? "Connection: close\r\n" : "Connection: keep-alive\r\n");
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!req.method.equals("HEAD")) {
            out.write(body);
        }
        out.flush();
    }

    private static String reason(int code) {
        switch (code) {
            case 200:
                return "OK";
            case 206:
                return "Partial Content";
            case 400:
                return "Bad Request";
            case 404:
                return "Not Found";
            case 416:
                return "Range Not Satisfiable";
            default:
                return "Error";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                bos.write(c);
            }
        }
        if (c == -1 && bos.size() == 0) {
            return null;
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(buf, off, n - off);
            if (r < 0) {
                break;
            }
            off += r;
        }
        return buf;
    }

    private static String stripPort(String host) {
        if (host == null) {
            return "";
        }
        int c = host.lastIndexOf(':');
        return c > 0 && host.indexOf(']') < c ? host.substring(0, c) : host;
    }

    /** Percent-decoding only; '+' stays '+', as the devices' CGI parsers keep it. */
    static String decode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                bos.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bos.write(b, 0, b.length);
            }
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
