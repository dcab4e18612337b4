package app.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/** Media file facts read with MediaMetadataRetriever. */
public final class MediaUtils {

    /** Duration of the video at path in milliseconds, or 0 when it cannot be read. */
    public static long getVideoDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0L : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
