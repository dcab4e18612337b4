/*
 * Base Glide resource for a non-null drawable. When the drawable has a constant state, get returns
 * a fresh copy each time; otherwise it returns the shared instance. Subclasses supply the size,
 * the resource class and recycling.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.util.Objects;

public abstract class DrawableResource<T extends Drawable> implements Resource, Initializable {
    public final T drawable;

    public DrawableResource(T drawable) {
        // A null drawable fails here with a NullPointerException carrying this message.
        Objects.requireNonNull(drawable, "Argument must not be null");
        this.drawable = drawable;
    }

    @Override // Resource
    public final Object get() {
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        // A new drawable from the constant state shares its backing data but has its own bounds
        // and state. Drawables with no constant state are returned as is.
        return constantState == null ? this.drawable : constantState.newDrawable();
    }

    /**
     * Only BitmapDrawable and GifDrawable have their bitmap prepared. Any other drawable is left alone.
     */
    @Override // Initializable
    public void initialize() {
        Bitmap bitmap;
        T current = this.drawable;
        if (current instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) current).getBitmap();
        } else {
            if (!(current instanceof GifDrawable)) {
                return;
            }
            bitmap = ((GifDrawable) current).getFirstFrame();
        }
        // Prepares the bitmap ahead of its first draw, using the first frame for a GIF.
        bitmap.prepareToDraw();
    }
}
