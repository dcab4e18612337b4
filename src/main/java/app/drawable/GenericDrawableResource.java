/*
 * Resource for any drawable with no recycling of its own. It reports the drawable's runtime class
 * and a size estimate based on 4 bytes per intrinsic pixel.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

public final class GenericDrawableResource extends DrawableResource<Drawable> {
    public GenericDrawableResource(Drawable drawable) {
        super(drawable);
    }

    @Override // Resource
    public final Class<Drawable> getResourceClass() {
        // Returns the concrete runtime class, for example BitmapDrawable, not just Drawable.
        return (Class<Drawable>) this.drawable.getClass();
    }

    @Override // Resource
    public final int getSize() {
        // For 10x20 this gives 10 * 20 * 4 = 800. For an intrinsic width of -1 and a height of 20
        // the product is -80, so the result is clamped to 1.
        return Math.max(1, this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight() * 4);
    }

    /**
     * Nothing to release, because the drawable is not owned or pooled here.
     */
    @Override // Resource
    public final void recycle() {
    }
}
