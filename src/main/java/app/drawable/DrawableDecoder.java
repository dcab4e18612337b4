/*
 * Passes an already loaded Drawable through as a GenericDrawableResource without changing it. Null
 * data yields a null resource.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

public final class DrawableDecoder implements ResourceDecoder {
    @Override // ResourceDecoder
    public final Resource decode(Object data, int width, int height, Options options) {
        Drawable drawable = (Drawable) data;
        if (drawable != null) {
            return new GenericDrawableResource(drawable);
        }
        return null;
    }

    @Override // ResourceDecoder
    public final boolean handles(Object data, Options options) {
        // Accepts any data, so this decoder claims every input it is offered.
        return true;
    }
}
