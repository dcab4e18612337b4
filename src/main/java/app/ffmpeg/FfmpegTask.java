/*
 * One queued FFmpeg command line, plus the output path CallbackListener deletes when the command
 * fails.
 */
package app.ffmpeg;

public final class FfmpegTask {
    public String cmd = null;
    public String outputPath = null;
    public FfmpegTask(){}
}
