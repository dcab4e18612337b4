// Stand-in for the com.frank.ffmpeg wrapper (not served, native): hands the command line to
// Debian's ffmpeg program and reads progress from its log.
package com.frank.ffmpeg;

import com.frank.ffmpeg.listener.OnHandleListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FFmpegCmd {
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private FFmpegCmd() {
    }

    /** Runs the command on a new thread; the listener hears of it on that thread. */
    public static void execute(final String[] commands, final OnHandleListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runCommand(commands, listener);
            }
        }, "ffmpeg");
        thread.start();
    }

    /** Runs the command on the calling thread and returns ffmpeg's exit code (-1 if it could not run). */
    public static int executeSync(String[] commands) {
        return runCommand(commands, null);
    }

    private static int runCommand(String[] commands, OnHandleListener listener) {
        List<String> line = new ArrayList<>();
        line.add(FFMPEG);
        line.add("-nostdin");
        for (int i = 0; i < commands.length; i++) {
            // The command may start with the program's own name, and split strings leave empty entries.
            if ((i == 0 && "ffmpeg".equals(commands[i])) || commands[i].isEmpty()) {
                continue;
            }
            line.add(commands[i]);
        }
        if (listener != null) {
            listener.onBegin();
        }
        int code;
        String last = "";
        try {
            Process process = new ProcessBuilder(line).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            last = readLog(process.getErrorStream(), listener);
            code = process.waitFor();
        } catch (IOException e) {
            code = -1;
            last = String.valueOf(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            code = -1;
            last = "interrupted";
        }
        if (listener != null) {
            listener.onEnd(code, last);
        }
        return code;
    }

    /** Reads ffmpeg's log (lines end in \n, progress lines in \r) and returns the last log line. */
    private static String readLog(InputStream stream, OnHandleListener listener) throws IOException {
        Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
        StringBuilder current = new StringBuilder();
        String last = "";
        long durationMs = 0;
        int c;
        while (true) {
            c = reader.read();
            if (c != -1 && c != '\n' && c != '\r') {
                current.append((char) c);
                continue;
            }
            String text = current.toString().trim();
            current.setLength(0);
            if (!text.isEmpty()) {
                Matcher time = TIME.matcher(text);
                if (time.find() && text.contains("size=")) {
                    if (listener != null && durationMs > 0) {
                        int percent = (int) Math.min(100, Math.max(0, toMillis(time) * 100 / durationMs));
                        listener.onProgress(percent, (int) durationMs);
                    }
                } else {
                    Matcher duration = DURATION.matcher(text);
                    if (durationMs == 0 && duration.find()) {
                        durationMs = toMillis(duration);
                    }
                    last = text;
                    if (listener != null) {
                        listener.onMsg(text);
                    }
                }
            }
            if (c == -1) {
                return last;
            }
        }
    }

    private static long toMillis(Matcher m) {
        double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
        return (long) (seconds * 1000);
    }
}
