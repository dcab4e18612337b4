/*
 * Decodes animated WebP, and animated AVIF on API 31 and later, into Glide resources wrapping a
 * platform AnimatedImageDrawable. The two nested ResourceDecoder adapters hold the outer decoder
 * and share its header parsers and array pool. Their handles methods sniff the header type. Their
 * decode methods turn a ByteBuffer or an InputStream into an ImageDecoder.Source and pass it to
 * the outer decode, which does the actual decoding. Any result that is not an
 * AnimatedImageDrawable is reported as an IOException.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.DefaultOnHeaderDecodedListener;
import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class AnimatedImageDecoder {
    /**
     * Glide resource holding one AnimatedImageDrawable. Its size estimate is used by Glide's
     * memory accounting.
     */
    public static final class AnimatedImageDrawableResource implements Resource {
        public final AnimatedImageDrawable drawable;

        public AnimatedImageDrawableResource(AnimatedImageDrawable animatedImageDrawable) {
            this.drawable = animatedImageDrawable;
        }

        @Override // Resource
        public final Object get() {
            // Returns the same drawable instance on every call, so all callers share one animation
            // state.
            return this.drawable;
        }

        @Override // Resource
        public final Class<Drawable> getResourceClass() {
            // Reports the general Drawable class rather than AnimatedImageDrawable.
            return Drawable.class;
        }

        @Override // Resource
        public final int getSize() {
            // Intrinsic pixel count times the value Util.getBytesPerPixel gives for ARGB_8888, doubled. For
            // example, 100x50 with a value of 4 gives 4 * 5000 * 2 = 40,000.
            return Util.getBytesPerPixel(Bitmap.Config.ARGB_8888) * (this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight()) * 2;
        }

        @Override // Resource
        public final void recycle() {
            // Stops playback before clearing the callbacks, so the drawable no longer animates or
            // notifies listeners once Glide releases it.
            this.drawable.stop();
            this.drawable.clearAnimationCallbacks();
        }
    }

    /**
     * Adapter for ByteBuffer input. The buffer is handed straight to ImageDecoder without copying
     * it into a stream.
     */
    public static final class ByteBufferAnimatedDecoder implements ResourceDecoder {
        public final AnimatedImageDecoder decoder;

        public ByteBufferAnimatedDecoder(AnimatedImageDecoder animatedImageDecoder) {
            this.decoder = animatedImageDecoder;
        }

        @Override // ResourceDecoder
        public final Resource decode(Object data, int width, int height, Options options) throws IOException {
            return this.decoder.decode(ImageDecoder.createSource((ByteBuffer) data), width, height, options);
        }

        @Override // ResourceDecoder
        public final boolean handles(Object data, Options options) throws IOException {
            ByteBuffer byteBuffer = (ByteBuffer) data;
            // Reads the image type from the buffer's header using the shared parser list.
            ImageHeaderParser.ImageType type = ImageHeaderParserUtils.getType(this.decoder.parsers, byteBuffer);
            // Only animated formats are accepted, AVIF just from API 31. A static WebP returns
            // false here, which leaves it to other decoders.
            return type == ImageHeaderParser.ImageType.ANIMATED_WEBP || (Build.VERSION.SDK_INT >= 31 && type == ImageHeaderParser.ImageType.ANIMATED_AVIF);
        }
    }

    /**
     * Adapter for InputStream input. It shares the type check with the buffer adapter but reads
     * the data differently.
     */
    public static final class StreamAnimatedDecoder implements ResourceDecoder {
        public final AnimatedImageDecoder decoder;

        public StreamAnimatedDecoder(AnimatedImageDecoder animatedImageDecoder) {
            this.decoder = animatedImageDecoder;
        }

        @Override // ResourceDecoder
        public final Resource decode(Object data, int width, int height, Options options) throws IOException {
            // The whole stream is read into a ByteBuffer first, and the source is built from that
            // buffer.
            return this.decoder.decode(ImageDecoder.createSource(ByteBufferUtil.fromStream((InputStream) data)), width, height, options);
        }

        @Override // ResourceDecoder
        public final boolean handles(Object data, Options options) throws IOException {
            InputStream inputStream = (InputStream) data;
            AnimatedImageDecoder animatedImageDecoder = this.decoder;
            // The array pool supplies the scratch buffers the parsers use to read the stream
            // header.
            ImageHeaderParser.ImageType type = ImageHeaderParserUtils.getType(animatedImageDecoder.parsers, inputStream, animatedImageDecoder.arrayPool);
            return type == ImageHeaderParser.ImageType.ANIMATED_WEBP || (Build.VERSION.SDK_INT >= 31 && type == ImageHeaderParser.ImageType.ANIMATED_AVIF);
        }
    }

    /**
     * Header parsers consulted in list order by both handles methods.
     */
    public final List<ImageHeaderParser> parsers;

    public final ArrayPool arrayPool;

    public AnimatedImageDecoder(List<ImageHeaderParser> list, ArrayPool arrayPool) {
        this.parsers = list;
        this.arrayPool = arrayPool;
    }

    public final Resource<Drawable> decode(ImageDecoder.Source source, int width, int height, Options options) throws IOException {
        // DefaultOnHeaderDecodedListener applies the requested width, height and options once
        // ImageDecoder has read the header.
        Drawable drawable = ImageDecoder.decodeDrawable(source, new DefaultOnHeaderDecodedListener(width, height, options));
        if (drawable instanceof AnimatedImageDrawable) {
            return new AnimatedImageDrawableResource((AnimatedImageDrawable) drawable);
        }
        throw new IOException("Received unexpected drawable type for animated image, failing: " + drawable);
    }
}
