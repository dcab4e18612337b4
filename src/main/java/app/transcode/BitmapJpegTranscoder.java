/*
 * Turns a Bitmap resource into JPEG bytes held in memory, at quality 100.
 */
package app.transcode;

import android.graphics.Bitmap;

import app.bytes.ByteArrayResource;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

public final class BitmapJpegTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    public final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    public final int quality;

    public BitmapJpegTranscoder() {
        quality = 100;
    }

    /**
     * Compresses before recycling, since the bitmap must stay valid while it is encoded; callers
     * must not use toTranscode afterwards.
     */
    @Override
    public final Resource<byte[]> transcode(Resource<Bitmap> toTranscode, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        toTranscode.get().compress(format, quality, os);
        toTranscode.recycle();
        return new ByteArrayResource(os.toByteArray());
    }
}
