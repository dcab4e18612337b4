// Stand-in for the com.frank.ffmpeg wrapper's command builders (not served): command lines in
// ffmpeg's own syntax, run by FFmpegCmd.
package com.frank.ffmpeg.util;

public final class FFmpegUtil {
    private FFmpegUtil() {
    }

    /** Rewraps a camera clip (.ts, .mov...) as an mp4: the video is copied, the audio made AAC. */
    public static String[] transformVideo(String inputPath, String outputPath) {
        return new String[]{"ffmpeg", "-y", "-i", inputPath, "-c:v", "copy", "-c:a", "aac", outputPath};
    }

    /** Writes the first video frame of inputPath (file or URL) as a JPEG image to outputPath. */
    public static String[] getVideoThm(String inputPath, String outputPath) {
        return new String[]{"ffmpeg", "-y", "-i", inputPath, "-frames:v", "1", "-f", "image2", "-c:v", "mjpeg", outputPath};
    }
}
