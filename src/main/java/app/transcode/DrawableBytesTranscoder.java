/*
 * Converts a drawable resource into bytes by passing it to one of two wrapped transcoders, chosen
 * by the drawable's runtime type.
 */
package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    /**
     * Given to BitmapResource.obtain, so a BitmapDrawable's bitmap is passed on as a pool-backed
     * resource.
     */
    public final BitmapPool pool;
    public final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    public final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(
            BitmapPool pool,
            ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
            ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.pool = pool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    /**
     * A BitmapDrawable's bitmap is wrapped in a new resource, so the bitmap transcoder recycles
     * that wrapper, not toTranscode. A GifDrawable resource is passed on as is, and the unchecked
     * double cast matches the instanceof test. Any other drawable yields null, which callers must
     * handle.
     */
    @Override
    public final Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            return bitmapTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), pool), options);
        } else if (drawable instanceof GifDrawable) {
            return gifTranscoder.transcode(
                    (Resource<GifDrawable>) (Resource<?>) toTranscode, options);
        } else {
            // Other drawables are not supported
            return null;
        }
    }
}
