package app.transcode;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

/**
 * Z is the input resource type and R the output; an implementation may return null for input it
 * does not handle.
 */
public interface ResourceTranscoder<Z, R> {
    /**
     * Transcodes a resource of one type to a resource of another type.
     *
     * @param toTranscode The resource to transcode.
     * @param options     The set of options to apply.
     * @return The transcoded resource.
     */
    Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
